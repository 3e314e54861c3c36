// Stand-in for the platform's inter-site shipping over HTTP: an item is POSTed (serialized, a
// stream payload's bytes after it) to the site's URL; the receiving method server, which listens
// on wt.wrmf.http.port, runs the item's method (or pull handler) and writes the answer back. The
// same port serves the HTTP gateway (wt.httpgw.HTTPGateway): <site URL>/<class>/<method>, and the inter-site JMX
// proxy (wt.httpgw.InterSiteJmxProxy).
package wt.wrmf.delivery;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTProperties;

public class StandardShippingService extends StandardManager implements ShippingService {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger("wt.wrmf.delivery");

	/** Path under a site's URL that shipments are posted to. */
	public static final String SHIPPING_PATH = "/wt.wrmf.delivery";

	private static final StandardShippingService SENDER = new StandardShippingService();

	private transient HttpServer server;

	public static StandardShippingService newStandardShippingService() throws WTException {
		return new StandardShippingService();
	}

	static StandardShippingService getSender() {
		return SENDER;
	}

	@Override
	public ActionShippingItem createActionShippingItem() {
		return new ActionShippingItem();
	}

	@Override
	public PayloadShippingItem createPayloadShippingItem() {
		return new PayloadShippingItem();
	}

	@Override
	public ActionPullItem createActionPullItem() {
		return new ActionPullItem();
	}

	@Override
	public void sendImmediateItem(ShippingItem item, SiteAddress address, TransportType transport) throws WTException {
		try (InputStream in = sendImmediateItem(item, address, transport, 1)) {
			Object answer = new ObjectInputStream(in).readObject();
			if (answer instanceof AlertItem) {
				throw new WTDeliveryException(((AlertItem) answer).getAlert());
			}
			if (answer instanceof ShippingItem && ((ShippingItem) answer).getDesc() != null) {
				// the other site's call back
				((ShippingItem) answer).getDesc().invoke(null);
			}
		} catch (WTException e) {
			throw e;
		} catch (Exception e) {
			throw new WTDeliveryException(e);
		}
	}

	@Override
	public InputStream sendImmediateItem(ShippingItem item, SiteAddress address, TransportType transport, int priority)
			throws WTException {
		if (address == null || address.getAddress() == null) {
			throw new WTDeliveryException("No site address to ship " + item + " to");
		}
		if (item instanceof ActionPullItem && ((ActionPullItem) item).getFullUrl() != null) {
			// a pull request goes to the site's pipe (<site URL>/<pipe class>/performPullIS?<query>, as sites sign their
			// pull URLs), signed by this site, which it names, unless it is signed already
			ActionPullItem pull = (ActionPullItem) item;
			try {
				if (pull.getFullUrl().startsWith("?")) {
					pull.setFullUrl(address.getAddress() + "/" + wt.wrmf.transport.PipeFactory.createPipe(
							transport == null ? null : transport.getTransportType()).getClass().getName() + "/performPullIS" + pull.getFullUrl());
				}
				if (!pull.getFullUrl().contains("sign=")) {
					pull.setFullUrl(wt.intersvrcom.URLAuthenticator.sign(pull.getFullUrl(), null, null));
				}
			} catch (wt.util.WTPropertyVetoException e) {
				throw new WTDeliveryException(e);
			}
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(address.getAddress() + SHIPPING_PATH).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setChunkedStreamingMode(64 * 1024);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = c.getOutputStream()) {
				ObjectOutputStream oos = new ObjectOutputStream(out);
				oos.writeObject(item);
				oos.flush();
				PayloadInputStreamDesc payload = item instanceof PayloadShippingItem ? ((PayloadShippingItem) item).getPayload() : null;
				InputStream data = payload == null ? null : payload.getInputStream();
				if (data != null) {
					try (InputStream in = data) {
						in.transferTo(out);
					}
				}
			}
			int status = c.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				InputStream err = c.getErrorStream();
				String text = err == null ? "" : new String(err.readAllBytes(), "UTF-8");
				throw new WTDeliveryException("Site " + address.getAddress() + " answered " + status + ": " + text);
			}
			return new BufferedInputStream(c.getInputStream());
		} catch (IOException e) {
			throw new WTDeliveryException(e);
		}
	}

	// ---------------- receiving side ----------------

	@Override
	protected void performStartupProcess() throws ManagerException {
		super.performStartupProcess();
		int port;
		try {
			port = WTProperties.getLocalProperties().getProperty("wt.wrmf.http.port", 0);
		} catch (IOException e) {
			throw new ManagerException(e, getClass().getName());
		}
		if (port <= 0) {
			logger.info("wt.wrmf.http.port not set: this site receives no shipments");
			return;
		}
		try {
			String host = WTProperties.getLocalProperties().getProperty("wt.rmi.server.hostname", "127.0.0.1");
			server = HttpServer.create(new InetSocketAddress(host, port), 0);
			server.createContext("/", this::receive);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			logger.info("Receiving shipments on http://" + host + ":" + port);
		} catch (IOException e) {
			throw new ManagerException(e, getClass().getName());
		}
	}

	@Override
	protected void performShutdownProcess() throws ManagerException {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		super.performShutdownProcess();
	}

	/** Runs one shipment and writes the answer; a gateway request goes to the HTTP gateway. */
	void receive(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().endsWith(wt.httpgw.InterSiteJmxProxy.PATH)) {
			wt.httpgw.InterSiteJmxProxy.handle(exchange);
			return;
		}
		if (wt.httpgw.HTTPGateway.isGatewayRequest(exchange)) {
			wt.httpgw.HTTPGateway.handle(exchange);
			return;
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		int status = HttpURLConnection.HTTP_OK;
		try (InputStream in = exchange.getRequestBody()) {
			ShippingItem item = (ShippingItem) new ObjectInputStream(in).readObject();
			if (item instanceof ActionPullItem) {
				ActionPullItem pull = (ActionPullItem) item;
				String pullMethod = pull.getPullMethod();
				int slash = pullMethod == null ? -1 : pullMethod.indexOf('/');
				if (slash <= 0) {
					throw new WTDeliveryException("Bad pull method " + pullMethod);
				}
				// the pull handler (a PullStream) writes the content the query names
				Object handler = Class.forName(pullMethod.substring(0, slash)).getDeclaredConstructor().newInstance();
				handler.getClass().getMethod("runPull", String.class, String.class, OutputStream.class).invoke(handler,
						pullMethod.substring(slash + 1), pull.getFullUrl(), answer);
			} else {
				boolean streamPayload = item instanceof PayloadShippingItem
						&& ((PayloadShippingItem) item).getPayload() != null
						&& !(((PayloadShippingItem) item).getPayload() instanceof ObjectIS);
				Object result;
				// the item's method runs in a method context of its own, as a server call does
				wt.method.MethodContext context = new wt.method.MethodContext(null, null);
				try {
					result = item.getDesc() == null ? null : item.getDesc().invoke(streamPayload ? in : null);
				} catch (Exception e) {
					logger.error("Running " + item.getDesc() + " failed", e);
					result = new AlertItem(e);
				} finally {
					context.unregister(null);
				}
				writeAnswer(result, answer);
			}
		} catch (Exception e) {
			logger.error("Receiving a shipment failed", e);
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			answer.reset();
			answer.write(String.valueOf(e).getBytes("UTF-8"));
		}
		exchange.sendResponseHeaders(status, answer.size() == 0 ? -1 : answer.size());
		try (OutputStream out = exchange.getResponseBody()) {
			answer.writeTo(out);
		}
	}

	private static void writeAnswer(Object result, OutputStream out) throws IOException {
		ShippingItem answer = result instanceof ShippingItem ? (ShippingItem) result : new PayloadShippingItem();
		ObjectOutputStream first = new ObjectOutputStream(out);
		first.writeObject(answer);
		first.flush();
		if (answer instanceof PayloadShippingItem) {
			PayloadInputStreamDesc payload = ((PayloadShippingItem) answer).getPayload();
			if (payload instanceof ObjectIS) {
				ObjectOutputStream second = new ObjectOutputStream(out);
				second.writeObject(((ObjectIS) payload).getObject());
				second.flush();
			} else if (payload != null) {
				try (InputStream data = payload.getInputStream()) {
					if (data != null) {
						data.transferTo(out);
					}
				}
			} else if (!(result instanceof ShippingItem)) {
				ObjectOutputStream second = new ObjectOutputStream(out);
				second.writeObject(result);
				second.flush();
			}
		}
	}
}
