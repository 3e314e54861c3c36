// Stand-in for the platform's client authentication switch.
package wt.auth;

public class Authentication {
	private static volatile boolean defaultAllowUserInteraction = true;

	public static void setDefaultAllowUserInteraction(boolean allow) {
		defaultAllowUserInteraction = allow;
	}

	public static boolean getDefaultAllowUserInteraction() {
		return defaultAllowUserInteraction;
	}

	/** The name of the user this JVM runs tools as: the setting wt.auth.userName, else the OS user. */
	public static String getUserName() {
		try {
			return wt.util.WTProperties.getLocalProperties().getProperty("wt.auth.userName", System.getProperty("user.name"));
		} catch (java.io.IOException e) {
			return System.getProperty("user.name");
		}
	}
}
