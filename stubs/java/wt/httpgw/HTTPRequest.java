// Stand-in for the platform's gateway request: the full URL of a request to the server, its query
// arguments and its header properties.
package wt.httpgw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HTTPRequest {
	private final String fullURL;
	private final Properties properties = new Properties();
	private String encoding = "UTF-8";
	/** Data a handler parsed from the request (a POST body, new folder ids) for the next step. */
	public Object bizData;

	public HTTPRequest(String fullURL) {
		this.fullURL = fullURL;
	}

	public String getFullURL() {
		return fullURL;
	}

	public String getQueryString() {
		int q = fullURL.indexOf('?');
		return q < 0 ? "" : fullURL.substring(q + 1);
	}

	/** The query arguments, names and values URL-decoded; the last of a repeated name wins. */
	public Properties splitQueryString() {
		Properties args = new Properties();
		for (Map.Entry<String, List<String>> e : queryValues().entrySet()) {
			List<String> values = e.getValue();
			args.setProperty(e.getKey(), values.get(values.size() - 1));
		}
		return args;
	}

	/**
	 * The query arguments, names and values URL-decoded: a name given once maps to its value, a
	 * repeated name to a Vector of its values in order.
	 */
	public java.util.Hashtable splitQueryStringMultivalue() {
		java.util.Hashtable args = new java.util.Hashtable();
		for (Map.Entry<String, List<String>> e : queryValues().entrySet()) {
			List<String> values = e.getValue();
			args.put(e.getKey(), values.size() == 1 ? values.get(0) : new java.util.Vector<String>(values));
		}
		return args;
	}

	private Map<String, List<String>> queryValues() {
		Map<String, List<String>> args = new HashMap<>();
		for (String pair : getQueryString().split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = WTURLEncoder.decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : WTURLEncoder.decode(pair.substring(eq + 1));
			args.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
		return args;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/** A header property, or the default when the request does not carry it. */
	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	@SuppressWarnings("unchecked")
	public java.util.Enumeration getPropertyKeys() {
		return properties.propertyNames();
	}

	/** The query arguments as the servlet API gives them: each name with all its values. */
	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> params = new HashMap<>();
		for (Map.Entry<String, List<String>> e : queryValues().entrySet())
			params.put(e.getKey(), e.getValue().toArray(new String[0]));
		return params;
	}

	/** A request that carries a body: the gateway sets cgi.request_method from the HTTP method. */
	public boolean isPostRequest() {
		return "POST".equalsIgnoreCase(properties.getProperty("cgi.request_method"));
	}

	/** The URL up to (not including) the query string. */
	public String getBaseURL() {
		int q = fullURL.indexOf('?');
		return q < 0 ? fullURL : fullURL.substring(0, q);
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
