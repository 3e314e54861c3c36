// Stand-in for the platform's base processor of template requests: the object a template acts on,
// and the request's query parameters.
package wt.enterprise;

import java.util.Properties;

import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.util.WTException;

public class BasicTemplateProcessor {
	private Object contextObj;

	public Object getContextObj() {
		return contextObj;
	}

	public void setContextObj(Object contextObj) {
		this.contextObj = contextObj;
	}

	/** The value of the named query parameter; null when absent. */
	public static String parameterValue(Properties query, String name) {
		return query == null ? null : query.getProperty(name);
	}

	/** Answers the request; a processor of a kind of request overrides this. */
	public void handleRequest(HTTPRequest request, HTTPResponse response) throws WTException {
		throw new WTException(getClass().getName() + " handles no request");
	}
}
