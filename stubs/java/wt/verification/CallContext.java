// Stand-in for the platform's call verification context: an RMI call into the method server is
// untrusted unless it comes from a host listed in wt.method.trustedHosts (default: this machine).
package wt.verification;

import java.net.InetAddress;

import wt.method.MethodContext;
import wt.util.WTProperties;

public class CallContext {
	/**
	 * False only inside an RMI call from an untrusted host; outside a method context the answer
	 * is the given default.
	 */
	public static boolean isNotInUntrustedRmiCall(boolean defaultValue) throws java.io.IOException {
		MethodContext context = MethodContext.getContext();
		if (context == null) {
			return defaultValue;
		}
		if (!context.mbean.isRMICall() || context.getClientHost() == null) {
			return true;
		}
		return isTrustedHost(context.getClientHost());
	}

	/** True for hosts listed in wt.method.trustedHosts (default: loopback addresses). */
	public static boolean isTrustedHost(String host) {
		try {
			String trusted = WTProperties.getLocalProperties().getProperty("wt.method.trustedHosts");
			if (trusted == null) {
				return InetAddress.getByName(host).isLoopbackAddress();
			}
			for (String t : trusted.split("[ ,]+")) {
				if (t.equalsIgnoreCase(host)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
