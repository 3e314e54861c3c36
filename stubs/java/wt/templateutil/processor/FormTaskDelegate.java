// Stand-in for the platform's form task delegate: the form data, context object and action of an HTML form request, and the
// messages returned in the response headers.
package wt.templateutil.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import wt.content.ContentHTTPStream;

public abstract class FormTaskDelegate {
	private Properties formData = new Properties();
	private Properties contextProperties;
	private Object contextObj;
	private String contextAction;
	private final List<Object> responseHeaders = new ArrayList<>();

	public abstract void processAction(ContentHTTPStream httpIS) throws Exception;

	public Properties getFormData() {
		return formData;
	}

	public void setFormData(Properties formData) {
		this.formData = formData;
	}

	public Properties getContextProperties() {
		return contextProperties;
	}

	public void setContextProperties(Properties contextProperties) {
		this.contextProperties = contextProperties;
	}

	public Object getContextObj() {
		return contextObj;
	}

	public void setContextObj(Object contextObj) {
		this.contextObj = contextObj;
	}

	public String getContextAction() {
		return contextAction;
	}

	public void setContextAction(String contextAction) {
		this.contextAction = contextAction;
	}

	public void addToResponseHeaders(Object message) {
		responseHeaders.add(message);
	}

	public List<Object> getResponseHeaders() {
		return responseHeaders;
	}
}
