/*
 * Runs two checks on effective-user handling. The first writes a JCEKS keystore holding a fresh
 * 128-bit AES key, names it in the settings through system properties, and serves an echo servlet
 * behind the auth filter in an embedded Jetty server. Requests then show an encoded assertion
 * arriving decoded while a plain value passes through. The second checks that an identity key maps
 * back to its user once and then gives null.
 */
package wt.idp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.EnumSet;

import javax.crypto.KeyGenerator;
import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

import wt.manager.RemoteServerManager;
import wt.util.WTProperties;

/** An encoded effective-user parameter is decoded by the filter in a servlet container; identity keys resolve once. */
class IdpEncodedUserJobTest {

	/**
	 * Sends a GET to the echo servlet on the loopback address and returns the body as UTF-8 text;
	 * the query is appended as given, so callers must URL-encode values themselves.
	 */
	private static String get(int port, String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/who?" + query).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void filterDecodesEncodedUserParameter() throws Exception {
		String home = WTProperties.getLocalProperties().getProperty("wt.home");
		File jks = new File(home, "target/idp.jceks");
		jks.getParentFile().mkdirs();
		KeyStore ks = KeyStore.getInstance("JCEKS");
		// Loading with a null stream creates an empty keystore to fill.
		ks.load(null, null);
		KeyGenerator gen = KeyGenerator.getInstance("AES");
		gen.init(128);
		// The entry password is the same as the store password that wt.idp.jksAuth names below.
		ks.setEntry("windchillidp", new KeyStore.SecretKeyEntry(gen.generateKey()), new KeyStore.PasswordProtection("idp-secret".toCharArray()));
		try (FileOutputStream out = new FileOutputStream(jks)) {
			ks.store(out, "idp-secret".toCharArray());
		}
		// The path is relative, matching the file written under wt.home above; the settings are
		// reset after the properties change here and again after they are cleared in the finally
		// block.
		System.setProperty("wt.idp.jks", "target/idp.jceks");
		System.setProperty("wt.idp.jksAuth", "idp-secret");
		WTProperties.reset();

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so Jetty binds a free port on start, which getLocalPort reads back.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		// The filter covers every path for plain requests, so it runs before the servlet reads any
		// parameter.
		context.addFilter(new FilterHolder(new IdpEncodedUserAuthFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
				// Echoes both parameters joined by a bar; a missing parameter prints as null.
				resp.getWriter().print(req.getParameter("wt.effectiveUid") + "|" + req.getParameter("other"));
			}
		}), "/who");
		server.setHandler(context);
		server.start();
		try {
			int port = connector.getLocalPort();
			String assertion = KeyEncodingUtility.createAssertion("ann");
			// The assertion must differ from the plain user name, or the next check could not show
			// that the filter decoded it.
			assertNotEquals("ann", assertion);
			// The assertion is URL-encoded for the query, and the second parameter must come
			// through the filter unchanged, giving name|x.
			assertEquals("ann|x", get(port, "wt.effectiveUid=" + URLEncoder.encode(assertion, "UTF-8") + "&other=x"));
			// A value that is not an encoded assertion passes through as is, and the absent other
			// parameter prints as null.
			assertEquals("jo.smith|null", get(port, "wt.effectiveUid=jo.smith"));
		} finally {
			server.stop();
			System.clearProperty("wt.idp.jks");
			System.clearProperty("wt.idp.jksAuth");
			WTProperties.reset();
		}
	}

	@Test
	void identityKeyResolvesOnce() {
		// The flag is set back to false in the finally block.
		RemoteServerManager.ServerFlag = true;
		try {
			String key = UserIdentityKeyProvider.getIdentityKey("bob");
			// Two calls for the same user give two different keys.
			assertNotEquals(key, UserIdentityKeyProvider.getIdentityKey("bob"));
			assertEquals("bob", UserIdentityKeyProvider.getUser(key));
			// A key that has already been resolved gives null the second time.
			assertNull(UserIdentityKeyProvider.getUser(key));
		} finally {
			RemoteServerManager.ServerFlag = false;
		}
	}
}
