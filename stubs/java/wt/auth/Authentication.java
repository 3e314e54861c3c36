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
}
