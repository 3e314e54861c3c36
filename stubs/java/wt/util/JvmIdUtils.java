// Stand-in for the platform's JVM identity helpers.
package wt.util;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

/**
 * Takes the JVM id and host from the runtime bean's name.
 */
public class JvmIdUtils {
	public static String getJvmId() {
		return ManagementFactory.getRuntimeMXBean().getName();
	}

	public static String getJvmHost() {
		String id = getJvmId();
		int at = id.indexOf('@');
		return at >= 0 ? id.substring(at + 1) : id;
	}

	public static String getCanonicalHostname() {
		try {
			return InetAddress.getLocalHost().getCanonicalHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
