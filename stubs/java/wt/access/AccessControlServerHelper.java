// Stand-in for the platform's server-side access control helper.
package wt.access;

public class AccessControlServerHelper {
	public static final AccessControlManagerSvr manager = AccessControlHelper.SERVICE;
}
