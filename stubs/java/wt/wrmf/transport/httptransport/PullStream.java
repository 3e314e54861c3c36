// Stand-in for the platform's pull-stream handler: a class named in a pull URL
// ("class/findStream") writes the requested stream into the response.
package wt.wrmf.transport.httptransport;

import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.util.WTException;

public abstract class PullStream {
	protected abstract void findStream(HTTPRequest req, HTTPResponse resp) throws WTException;
}
