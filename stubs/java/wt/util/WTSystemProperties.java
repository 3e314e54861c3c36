// Stand-in for the platform's installer of system properties: copies the wt.properties entries
// named in wt.system.properties (space separated) into the JVM's system properties.
package wt.util;

import java.io.IOException;
import java.util.StringTokenizer;

public class WTSystemProperties {
	public static void install() throws IOException {
		WTProperties p = WTProperties.getLocalProperties();
		String names = p.getProperty("wt.system.properties", "");
		for (StringTokenizer t = new StringTokenizer(names, " ,"); t.hasMoreTokens();) {
			String name = t.nextToken();
			String value = p.getProperty(name);
			if (value != null && System.getProperty(name) == null) {
				System.setProperty(name, value);
			}
		}
	}
}
