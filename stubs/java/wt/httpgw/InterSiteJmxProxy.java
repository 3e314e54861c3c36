// Stand-in for the platform's inter-site JMX proxy servlet (<site>/InterSiteJmxProxy): a request whose URL carries a
// valid site signature (URLAuthenticator) runs the posted MBean server connection call on the server its jmxurl
// names (ptcinprocess: this method server, ptcdsm: its server manager) and answers the result or the exception.
package wt.httpgw;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import com.sun.net.httpserver.HttpExchange;

import wt.intersvrcom.URLAuthenticator;
import wt.jmx.core.MBeanRegistry;
import wt.method.MethodContext;
import wt.util.jmx.JmxConnectUtil;

public class InterSiteJmxProxy {
	public static final String PATH = "/InterSiteJmxProxy";

	public static void handle(HttpExchange exchange) throws IOException {
		HTTPRequest request = new HTTPRequest("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int status = HttpURLConnection.HTTP_OK;
		MethodContext context = new MethodContext(null, null);
		try {
			if (!URLAuthenticator.checkAuthentication(request)) {
				status = HttpURLConnection.HTTP_FORBIDDEN;
			} else {
				Object[] call = (Object[]) new ObjectInputStream(exchange.getRequestBody()).readObject();
				String[] typeNames = (String[]) call[1];
				Class<?>[] types = new Class<?>[typeNames.length];
				for (int i = 0; i < types.length; i++) {
					types[i] = Class.forName(typeNames[i]);
				}
				Method method = MBeanServerConnection.class.getMethod((String) call[0], types);
				Object[] answer;
				JMXConnector serverManager = request.splitQueryString().getProperty("jmxurl", "").startsWith("service:jmx:ptcdsm:")
						? JmxConnectUtil.getDefaultServerManagerLocalConnector() : null;
				try {
					answer = new Object[] { true, method.invoke(serverManager != null ? serverManager.getMBeanServerConnection()
							: MBeanRegistry.getMBeanServer(), (Object[]) call[2]) };
				} catch (java.lang.reflect.InvocationTargetException e) {
					answer = new Object[] { false, e.getTargetException() };
				} finally {
					if (serverManager != null) {
						serverManager.close();
					}
				}
				try (ObjectOutputStream out = new ObjectOutputStream(body)) {
					out.writeObject(answer);
				}
			}
		} catch (Exception e) {
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			body.reset();
			body.write(String.valueOf(e).getBytes("UTF-8"));
		} finally {
			context.unregister(null);
		}
		exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}
}
