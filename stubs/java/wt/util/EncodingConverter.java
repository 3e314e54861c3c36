// Stand-in for the platform's URL text codec: UTF-8 URL encoding of values and names.
package wt.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EncodingConverter {
	public String encode(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public String decode(String s) {
		return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** A file name as it may stand in a URL path: encoded, spaces as %20. */
	public static String escape(String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
