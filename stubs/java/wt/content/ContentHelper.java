// Stand-in for the platform's content helper: the content items each holder carries, kept in memory.
package wt.content;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ContentHelper {
	private static final Map<ContentHolder, Vector<ContentItem>> CONTENTS = new ConcurrentHashMap<>();

	public static final Service service = new Service();

	/** The file name URL-encoded in the charset (UTF-8 when none is given), spaces as %20. */
	public static String encode(String name, String charset) {
		try {
			return java.net.URLEncoder.encode(name, charset == null ? "UTF-8" : charset).replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			return java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
		}
	}

	public static class Service {
		public ContentHolder getContents(ContentHolder holder) {
			return holder;
		}

		/** The holders of the map with their contents read (here the holders carry them already). */
		public java.util.Map getContents(java.util.Map holders) throws wt.util.WTException, java.beans.PropertyVetoException {
			return holders;
		}
	}

	public static Vector getContentListAll(ContentHolder holder) {
		Vector<ContentItem> items = CONTENTS.get(holder);
		return items == null ? new Vector<>() : new Vector<>(items);
	}
}
