/*
 * Writes script templates to an output stream, writing each scriptID at most once per manager
 * instance. The Properties overload reads the ID and the processing flag, then calls the main
 * addScript. That method builds an HTML template through a new DefaultHTMLTemplateFactory, records
 * the ID in scriptRegistry, and runs the template with or without a DefaultTemplateProcessor.
 */
package wt.htmlutil;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import wt.services.applicationcontext.implementation.UnableToLoadServiceProperties;
import wt.templateutil.processor.AbstractHTMLTemplateFactory;
import wt.templateutil.processor.DefaultHTMLTemplateFactory;
import wt.templateutil.processor.DefaultTemplateProcessor;
import wt.util.WTException;

public class JavaScriptManager {
	// Property names
	private final static String SCRIPTID = "scriptID";
	private final static String NEEDSPROCESSING = "needsProcessing";
	private final static String TRUE = "true";
	private final static String FALSE = "false";

	private final static String versionID = "$Header: /Windchill/current/wt/htmltuil/JavaScriptManager.java 01 8/05/99 1:00p devuser $";
	public static String ID = "JavaScriptManager";

	/**
	 * Holds each scriptID already passed to addScript; nothing removes entries, so a repeated ID
	 * stays skipped for the manager's whole lifetime.
	 */
	private Vector scriptRegistry = new Vector();

	/**
	 Writes the script's template to out, processed or unprocessed.  A scriptID
	 is written only once per manager; later calls with the same scriptID do nothing.
	**/

	public void addScript(String scriptID, Locale locale, OutputStream out, boolean processing) throws WTException {
		if (scriptRegistry.contains(scriptID)) {
			return;
		} else {
			AbstractHTMLTemplateFactory htmlTFactory = this.getHTMLTemplateFactory();
			htmlTFactory.setContextAction(scriptID);
			htmlTFactory.setLocale(locale);
			HTMLTemplate processedTemplate = htmlTFactory.getHTMLTemplate();
			// The ID is registered before processing, so if process throws, a later call with the
			// same ID writes nothing.
			scriptRegistry.addElement(scriptID);
			if (processing) {
				processedTemplate.process(out, new DefaultTemplateProcessor());
			} else {
				processedTemplate.process(out, null);
			}
		}
	}

	public void addScript(Properties params, Locale locale, OutputStream out) throws WTException {
		boolean processing = false;
		String scriptID = params.getProperty(SCRIPTID);

		if (scriptID == null) {
			throw new WTException("addScript: no property " + SCRIPTID + " found in params.");
		}

		String value = params.getProperty(NEEDSPROCESSING);

		// Processing defaults to on: a missing value, "true" or "TRUE" enables it, while any other
		// value, such as "True" or "false", disables it.
		if ((TRUE.equals(value))||(TRUE.toUpperCase().equals(value))||(value == null))processing = true;

		this.addScript(scriptID, locale, out, processing);
	}

	public AbstractHTMLTemplateFactory getHTMLTemplateFactory() throws WTException {
		try {
			return (AbstractHTMLTemplateFactory)(new DefaultHTMLTemplateFactory());
		} catch (UnableToLoadServiceProperties e) {
			throw new WTException(e, "getHTMLTemplateFactory : trying to load the default HTMLTemplateFactory");
		}
	}
}
