// Stand-in for the platform's HTTP helpers: the time a GET of a URL takes; -1 when it fails.
package wt.httpgw;

import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPUtils {
	public static long pingMillis(URL url, int connectTimeoutMillis, int readTimeoutMillis) {
		long start = System.currentTimeMillis();
		try {
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(connectTimeoutMillis);
			c.setReadTimeout(readTimeoutMillis);
			int code = c.getResponseCode();
			c.disconnect();
			return code >= 200 && code < 400 ? System.currentTimeMillis() - start : -1L;
		} catch (Exception e) {
			return -1L;
		}
	}
}
