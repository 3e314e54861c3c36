// Stand-in for the platform's HTTP gateway: a request to <site URL>/servlet/WindchillGW/<class>/<method>[/<path>]
// runs the static handler <class>.<method>(HTTPRequest, HTTPResponse) in a method context (a POST first
// runs <method>(HTTPRequest, HTTPResponse, InputStream) with the body) and sends its status, headers and body.
package wt.httpgw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import wt.method.MethodContext;

public class HTTPGateway {
	/** The path of the gateway under a site's URL. */
	public static final String PATH = "/servlet/WindchillGW/";

	public static boolean isGatewayRequest(HttpExchange exchange) {
		return exchange.getRequestURI().getRawPath().contains(PATH);
	}

	public static void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		String path = exchange.getRequestURI().getRawPath();
		String pathInfo = path.substring(path.indexOf(PATH) + PATH.length() - 1);
		String[] parts = pathInfo.split("/", 4);
		HTTPRequest request = new HTTPRequest("http://" + exchange.getRequestHeaders().getFirst("Host") + uri);
		request.setProperty("cgi.path_info", pathInfo);
		request.setProperty("cgi.request_method", exchange.getRequestMethod());
		String agent = exchange.getRequestHeaders().getFirst("User-Agent");
		if (agent != null) {
			request.setProperty("cgi.http_user_agent", agent);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		HTTPResponse response = new HTTPResponse(body);
		MethodContext context = new MethodContext(null, null);
		try (InputStream in = exchange.getRequestBody()) {
			if (parts.length < 3) {
				throw new NoSuchMethodException(pathInfo);
			}
			Class<?> handler = Class.forName(parts[1]);
			if (request.isPostRequest()) {
				handler.getMethod(parts[2], HTTPRequest.class, HTTPResponse.class, InputStream.class).invoke(null, request, response, in);
			}
			handler.getMethod(parts[2], HTTPRequest.class, HTTPResponse.class).invoke(null, request, response);
		} catch (Exception e) {
			Throwable t = e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
			if (response.getStatus() < 400) {
				response.setStatus(500);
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
