// Stand-in for the platform's deployment helper: tells whether the server runs inside a servlet
// container (system property wt.appserver.mode, which WTAppserverContextListener sets).
package wt.util;

public class WTAppServerPropertyHelper {
	public static boolean isAppServerDeployment() {
		return Boolean.getBoolean("wt.appserver.mode");
	}
}
