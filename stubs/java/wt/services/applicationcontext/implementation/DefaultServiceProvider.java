// Stand-in for the platform's default service provider: the delegate registered for a service class in the default application context.
package wt.services.applicationcontext.implementation;

import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.UnableToCreateServiceException;

public class DefaultServiceProvider {
   public static Object getService(Class serviceClass) throws UnableToCreateServiceException {
      return ApplicationContextFactory.getDefaultApplicationContextServices().getService(null, null, serviceClass, null);
   }

   /** The service registered for the class under the selector; null when none is registered. */
   public static Object getService(Class serviceClass, String selector) {
      try {
         return ApplicationContextFactory.getDefaultApplicationContextServices().getService(null, null, serviceClass, selector);
      } catch (UnableToCreateServiceException e) {
         return null;
      }
   }

   /** The delegate registered for the service class under the selector, for the requestor's class. */
   public static Object getService(Class serviceClass, String selector, Object requestor) throws UnableToCreateServiceException {
      return ApplicationContextFactory.getDefaultApplicationContextServices().getService(null, requestor, serviceClass, selector);
   }
}
