// Stand-in for the platform's pull-stream handler: a class named in a pull URL
// ("class/findStream") writes the requested stream into the response. The receiving site's
// shipping service runs a pull item through runPull, which refuses a URL not signed by the site it names.
package wt.wrmf.transport.httptransport;

import java.io.OutputStream;

import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.util.WTException;

public abstract class PullStream {
	protected abstract void findStream(HTTPRequest req, HTTPResponse resp) throws WTException;

	/** Runs the pull method (findStream) on the signed request URL (or query), writing the content into out. */
	public void runPull(String method, String url, OutputStream out) throws WTException {
		if (!"findStream".equals(method)) {
			throw new WTException("Unknown pull method " + method);
		}
		HTTPRequest request = new HTTPRequest(url);
		if (!wt.intersvrcom.URLAuthenticator.checkAuthentication(request)) {
			throw new WTException("Authorization failed for the pull " + url);
		}
		findStream(request, new HTTPResponse(out));
	}
}
