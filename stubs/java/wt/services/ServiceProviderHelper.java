// Stand-in for the platform's delegate lookup helper: the implementation registered for a service
// class and selector in the default application context, or null when none is registered.
package wt.services;

import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.UnableToCreateServiceException;

public class ServiceProviderHelper {
	public static Object getService(Class serviceClass, String selector) {
		try {
			return ApplicationContextFactory.getDefaultApplicationContextServices().getService(null, null, serviceClass, selector);
		} catch (UnableToCreateServiceException e) {
			return null;
		}
	}
}
