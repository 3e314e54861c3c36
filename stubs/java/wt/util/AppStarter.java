// Stand-in for the platform's start-up of a command-line application: loads the settings
// (wt.properties of wt.codebase.location) and takes -Dname=value arguments as system properties.
package wt.util;

import java.io.IOException;

public final class AppStarter {
	private AppStarter() {
	}

	public static void setupProperties(String[] args) throws IOException {
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (arg.startsWith("-D") && eq > 2) {
				System.setProperty(arg.substring(2, eq), arg.substring(eq + 1));
			}
		}
		WTProperties.getLocalProperties();
	}
}
