// Stand-in for the platform's deserialization check: installs the JVM-wide filter pattern named
// by wt.deserialization.filter (java.io.ObjectInputFilter syntax) when one is set.
package wt.tools.deserialize;

import java.io.ObjectInputFilter;

public class DeserializationCheck {
	private static boolean installed;

	public static synchronized void installInstrumentation() {
		String pattern = System.getProperty("wt.deserialization.filter");
		if (installed || pattern == null || ObjectInputFilter.Config.getSerialFilter() != null) {
			return;
		}
		ObjectInputFilter.Config.setSerialFilter(ObjectInputFilter.Config.createFilter(pattern));
		installed = true;
	}
}
