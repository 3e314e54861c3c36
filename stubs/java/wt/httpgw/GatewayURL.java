// Stand-in for the platform's HTTP gateway URL builder: gateway URLs under wt.server.codebase and path infos of helper methods.
package wt.httpgw;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import wt.util.WTException;
import wt.util.WTProperties;

public class GatewayURL {
	private final String gatewayPath;

	private GatewayURL(String gatewayPath) {
		this.gatewayPath = gatewayPath;
	}

	/** The gateway that serves requests without a login; the factory is not read. */
	public static GatewayURL getAnonymousGateway(URLFactory factory) {
		return new GatewayURL("/servlet/WindchillGW");
	}

	/** The gateway URL under wt.server.codebase, followed by the path info when one is given. */
	public URL getURL(String pathInfo) throws WTException {
		try {
			String codebase = WTProperties.getLocalProperties().getProperty("wt.server.codebase", "http://localhost:8080/wt");
			return new URL(codebase + gatewayPath + (pathInfo == null ? "" : (pathInfo.startsWith("/") ? "" : "/") + pathInfo));
		}
		catch (MalformedURLException e) {
			throw new WTException(e);
		}
		catch (IOException e) {
			throw new WTException(e);
		}
	}

	/**
	 * The URL of the helper class followed by the method and the file name (URL-encoded), and the
	 * extra path element when one is given: base/method/fileName[/extra].
	 */
	public static String buildPathInfo(String base, String method, String fileName, String extra) {
		StringBuilder sb = new StringBuilder(base);
		if (method != null)
			sb.append('/').append(method);
		if (fileName != null)
			sb.append('/').append(WTURLEncoder.encode(fileName));
		if (extra != null)
			sb.append('/').append(extra);
		return sb.toString();
	}
}
