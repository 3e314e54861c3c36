// Stand-in for the platform's factory of the HTML template for a context action and locale.
package wt.templateutil.processor;

import java.util.Locale;

import wt.htmlutil.HTMLTemplate;
import wt.util.WTException;

public abstract class AbstractHTMLTemplateFactory {
	private String contextAction;
	private Locale locale;

	public String getContextAction() {
		return contextAction;
	}

	public void setContextAction(String contextAction) {
		this.contextAction = contextAction;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** The template for the context action, initialised for the locale. */
	public abstract HTMLTemplate getHTMLTemplate() throws WTException;
}
