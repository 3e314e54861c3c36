// Stand-in for the platform's HTTP server handler of the gateway: its ping (<site URL>/wt.httpgw.HTTPServer/ping)
// answers OK while the method server serves the gateway.
package wt.httpgw;

import java.net.HttpURLConnection;

public class HTTPServer {
	public static void ping(HTTPRequest request, HTTPResponse response) {
		response.setStatus(HttpURLConnection.HTTP_OK);
	}
}
