// Stand-in for the platform's HTTP pipe client: pulls (part of) the content a pull URL names.
package wt.wrmf.transport.httptransport;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPPipeAdapter {
	/** Pulls that resume after a broken connection are not supported here. */
	public static final boolean RECONN_SUPPORTED = false;

	/**
	 * The content at the URL; range "a-b", "a-" or "-n" (bytes), null for all of it.
	 */
	public static InputStream pullInPartial(String url, String range) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			c.setRequestProperty("Range", "bytes=" + range);
		}
		int status = c.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
			throw new IOException("Pull of " + url + " answered " + status);
		}
		return new BufferedInputStream(c.getInputStream());
	}

	/**
	 * As pullInPartial(url, range); content encrypted for a delegate cannot be pulled here.
	 */
	public static InputStream pullInPartial(String url, String range, String delegate, String dataCipher)
			throws IOException {
		if (dataCipher != null && !dataCipher.isEmpty()) {
			throw new IOException("Encrypted content transfer is not available");
		}
		return pullInPartial(url, range);
	}
}
