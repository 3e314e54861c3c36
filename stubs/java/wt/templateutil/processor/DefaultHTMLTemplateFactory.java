// Stand-in for the platform's default template factory: the template of a context action is the
// resource registered as wt.services/rsc/default/wt.templateutil.DefaultHTMLTemplate/<action>/java.lang.Object/<priority>.
package wt.templateutil.processor;

import wt.htmlutil.HTMLTemplate;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.ServiceNotFoundException;
import wt.services.applicationcontext.implementation.UnableToLoadServiceProperties;
import wt.util.WTException;

public class DefaultHTMLTemplateFactory extends AbstractHTMLTemplateFactory {
	public static final String TEMPLATE_SERVICE = "wt.templateutil.DefaultHTMLTemplate";
	private final ApplicationContextServices context;

	public DefaultHTMLTemplateFactory() throws UnableToLoadServiceProperties {
		try {
			context = ApplicationContextFactory.getDefaultApplicationContextServices();
		} catch (RuntimeException e) {
			throw new UnableToLoadServiceProperties(e);
		}
	}

	@Override
	public HTMLTemplate getHTMLTemplate() throws WTException {
		String name;
		try {
			name = context.getServiceImplementationName(this, Object.class, TEMPLATE_SERVICE, getContextAction());
		} catch (ServiceNotFoundException e) {
			throw new WTException(e);
		}
		HTMLTemplate template = new HTMLTemplate(name);
		template.init(getLocale());
		return template;
	}
}
