package wt.intersvrcom;

import wt.util.WTProperties;

/**
 * The charset in which signed text is turned into bytes; both sides of a signature must use the
 * same one (wt.intersvrcom.signingCharset, UTF-8 by default).
 */
public class CharsetHelper {
	public static String getCharSetNameForSigning() {
		try {
			return WTProperties.getServerProperties().getProperty("wt.intersvrcom.signingCharset", "UTF-8");
		} catch (java.io.IOException e) {
			return "UTF-8";
		}
	}
}
