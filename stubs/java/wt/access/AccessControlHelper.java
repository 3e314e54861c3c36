// Stand-in for the platform's access control helper.
package wt.access;

public class AccessControlHelper {
	static final StandardAccessControlManager SERVICE = new StandardAccessControlManager();
	public static final AccessControlManager manager = SERVICE;
}
