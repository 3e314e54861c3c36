/*
 * Answers an HTTP request by resolving the optional oid query parameter to an object through
 * ReferenceFactory, storing it as the context object, and writing a fixed attribute-properties
 * template to the response stream. The template's locale is chosen from the request's
 * Accept-Language header, and this processor is passed to the template as its argument.
 */
package wt.htmlutil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import wt.enterprise.BasicTemplateProcessor;
import wt.fc.ReferenceFactory;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.httpgw.LanguagePreference;
import wt.util.WTException;

public class JavaScriptTemplateProcessor extends BasicTemplateProcessor {
	private static String RESOURCE = "wt.htmlutil.htmlutilResource";
	private static boolean DEBUG = false;
	private Vector preferences = null;
	private Object contextObject = null;

	public void handleRequest(HTTPRequest request, HTTPResponse response) throws WTException {
		int i = 1;
		//get the object that the template will act on.
		String classname = new String();
		String oid = parameterValue(request.splitQueryString(), "oid");
		if (oid == null) {
			i = 0;
			classname += " oid:" + oid;
		}
		// With no oid the context object is null, so the template runs without one.
		contextObject = (oid == null) ? null : (new ReferenceFactory()).getReference(oid).getObject();
		this.setContextObj(contextObject);
		String header = request.getProperty("cgi.http_accept_language");
		System.out.println(header);
		Vector locales = LanguagePreference.getAcceptLanguagePreferences(header);

		try {
			OutputStream out = response.getOutputStream();
			getTemplate(locales).process(out, this);
		} catch (IOException e) {
			throw new WTException(e);
		}
	}

	public HTMLTemplate getTemplate(Vector locales) throws WTException {
		if (DEBUG) {
			System.out.println("IBADefinitionManagerProcessor.getTemplate()");
		}
		// The template path is fixed; the locales only choose which localized variant of it init
		// loads.
		HTMLTemplate tmpl = new HTMLTemplate("templates/IBA/AttributeProperties");
		HTMLTemplate.setDebug(true);
		tmpl.init(locales);
		return tmpl;
	}

	public void testMethod(Properties props, Locale loc, OutputStream out) {}
}
