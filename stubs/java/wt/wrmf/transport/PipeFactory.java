// Stand-in for the platform's factory of transport pipes by name (HttpPipe, GZIPHttpPipe).
package wt.wrmf.transport;

import wt.wrmf.transport.httptransport.GZIPHttpPipe;
import wt.wrmf.transport.httptransport.HttpPipe;

public class PipeFactory {
	public static Pipe createPipe(String name) throws WTTransportException {
		if (name == null || "HttpPipe".equals(name) || HttpPipe.class.getName().equals(name)) {
			return new HttpPipe();
		}
		if ("GZIPHttpPipe".equals(name) || GZIPHttpPipe.class.getName().equals(name)) {
			return new GZIPHttpPipe();
		}
		throw new WTTransportException("Unknown pipe " + name);
	}
}
