// Stand-in for the platform's default service lookup: the delegate registered in the settings for
// a service class, a selector and the requestor's class, or null when none is registered.
package wt.services.ac;

import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.UnableToCreateServiceException;

public class DefaultServices {
	public static Object getService(Object requestor, Class serviceClass, String selector) {
		try {
			return ApplicationContextFactory.getDefaultApplicationContextServices().getService(null, requestor,
					serviceClass, selector);
		} catch (UnableToCreateServiceException e) {
			return null;
		}
	}
}
