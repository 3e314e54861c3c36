// Stand-in for the platform's string signing helper: signs and verifies text with this site's shared MAC key.
package wt.intersvrcom;

import wt.util.WTException;

public class StringAuthenticationHelper {
	private StringAuthenticationHelper() {
	}

	public static String sign(String data) throws WTException {
		return new MacAuthenticator().sign(data);
	}

	public static boolean verify(String data, String signature) throws WTException {
		return new MacAuthenticator().verify(data, signature);
	}
}
