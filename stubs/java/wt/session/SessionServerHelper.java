// Stand-in for the platform's server-side session helper.
package wt.session;

public class SessionServerHelper {
	public static final SessionManagerSvr manager = SessionHelper.SERVICE;
}
