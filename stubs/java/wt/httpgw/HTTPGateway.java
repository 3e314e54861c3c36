// Stand-in for the platform's HTTP gateway: a request to <site URL>/<class>/<method>[/<path>] (the site's URL is
// its gateway's) runs the static handler <class>.<method>(HTTPRequest, HTTPResponse) in a method context (a POST first
// runs <method>(HTTPRequest, HTTPResponse, InputStream) with the body, where there is one) and sends its status,
// headers and body. A request runs as the user it authenticates as (HTTP Basic: the user name a web server in front
// hands on as REMOTE_USER; the password is the web server's to check), else with no user.
package wt.httpgw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import wt.method.MethodContext;

public class HTTPGateway {
	/** The index of the path segment that names a handler class followed by a method; -1 when none does. */
	private static int handlerSegment(String[] segments) {
		for (int i = 0; i + 1 < segments.length; i++) {
			if (segments[i].indexOf('.') > 0 && !segments[i + 1].isEmpty()) {
				try {
					Class.forName(segments[i], false, HTTPGateway.class.getClassLoader());
					return i;
				} catch (ClassNotFoundException | LinkageError e) {
					// not a class: a path segment of the site's URL
				}
			}
		}
		return -1;
	}

	/** The user name of the request's HTTP Basic authorization; null when it has none. */
	private static String remoteUser(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		try {
			String user = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), java.nio.charset.StandardCharsets.UTF_8).split(":", 2)[0];
			return user.isEmpty() ? null : user;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static boolean isGatewayRequest(HttpExchange exchange) {
		return handlerSegment(exchange.getRequestURI().getPath().split("/")) >= 0;
	}

	public static void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		String[] segments = exchange.getRequestURI().getPath().split("/");
		int at = handlerSegment(segments);
		String pathInfo = "/" + String.join("/", java.util.Arrays.copyOfRange(segments, at, segments.length));
		HTTPRequest request = new HTTPRequest("http://" + exchange.getRequestHeaders().getFirst("Host") + uri);
		request.setProperty("cgi.path_info", pathInfo);
		request.setProperty("cgi.request_method", exchange.getRequestMethod());
		String agent = exchange.getRequestHeaders().getFirst("User-Agent");
		if (agent != null) {
			request.setProperty("cgi.http_user_agent", agent);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		HTTPResponse response = new HTTPResponse(body);
		MethodContext context = new MethodContext(remoteUser(exchange), null);
		try (InputStream in = exchange.getRequestBody()) {
			Class<?> handler = Class.forName(segments[at]);
			if (request.isPostRequest()) {
				try {
					handler.getMethod(segments[at + 1], HTTPRequest.class, HTTPResponse.class, InputStream.class).invoke(null, request, response, in);
				} catch (NoSuchMethodException e) {
					// a handler without a POST variant does not read the body
				}
			}
			handler.getMethod(segments[at + 1], HTTPRequest.class, HTTPResponse.class).invoke(null, request, response);
		} catch (Exception e) {
			Throwable t = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
			if (response.getStatus() < 400) {
				response.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
			}
			body.reset();
			body.write(String.valueOf(t.getLocalizedMessage()).getBytes("UTF-8"));
		} finally {
			context.unregister(null);
		}
		for (Map.Entry<String, String> h : response.getHeaders().entrySet()) {
			if (h.getValue() != null && !h.getKey().equalsIgnoreCase("Content-Length")) {
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			}
		}
		exchange.sendResponseHeaders(response.getStatus(), body.size() == 0 ? -1 : body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}
}
