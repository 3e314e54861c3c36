// Stand-in for the platform's role helper: the profile facade's access of roles.
package wt.facade.netmarkets;

public class RoleHelper {

	public static ProfileFacade getFacade() {
		return ProfileHelper.getFacade();
	}
}
