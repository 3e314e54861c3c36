// Stand-in for the platform's client authentication: the switch for user interaction, and the
// user a tool logs in as (the setting wt.auth.user, else the local account), which its calls to
// the method server carry.
package wt.auth;

public class Authentication {
	private static volatile boolean defaultAllowUserInteraction = true;

	public static void setDefaultAllowUserInteraction(boolean allow) {
		defaultAllowUserInteraction = allow;
	}

	public static boolean getDefaultAllowUserInteraction() {
		return defaultAllowUserInteraction;
	}

	/** Logs the tool in, if it is not yet, and answers the name of its user. */
	public static String getUserName() {
		wt.method.RemoteMethodServer server = wt.method.RemoteMethodServer.getDefault();
		if (server.getUserName() == null) {
			server.setUserName(System.getProperty("wt.auth.user", System.getProperty("user.name")));
		}
		return server.getUserName();
	}
}
