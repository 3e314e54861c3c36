// Stand-in for the platform's profile helper: the profile facade.
package wt.facade.netmarkets;

public class ProfileHelper {
	private static final ProfileFacade FACADE = new ProfileFacade();

	public static ProfileFacade getFacade() {
		return FACADE;
	}
}
