// Stand-in for the platform's map of string names to string values, kept in one string column:
// its string form is "name=value" pairs joined by '&', names and values URL-encoded.
package wt.fc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class WTStringMap extends Hashtable<String, String> {
	private static final long serialVersionUID = 1L;

	public WTStringMap() {
	}

	/** The map of a string form made by toString(). */
	public WTStringMap(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		try {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized String toString() {
		StringBuilder b = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : new TreeMap<>(this).entrySet()) {
				if (b.length() > 0) {
					b.append('&');
				}
				b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}
}
