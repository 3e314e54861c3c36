// Stand-in for the platform's delegate service lookup: finds the implementation registered for a service class, a selector and the requestor's class.
package wt.services.applicationcontext;

public interface ApplicationContextServices extends ApplicationContext {
   /**
    * The delegate registered for serviceClass and selector (null: none) under the class of
    * requestor (a Class, or an object whose class is used; null: any), walking up its superclasses
    * and interfaces.
    */
   Object getService(Object caller, Object requestor, Class serviceClass, String selector) throws UnableToCreateServiceException;

   Object getService(Object caller, Object requestor, String serviceClassName, String selector) throws UnableToCreateServiceException;

   /**
    * The resource registered for serviceName and selector under the requestor's class (lines
    * wt.services/rsc/default/&lt;service&gt;/&lt;selector&gt;/&lt;requestor class|null&gt;/&lt;priority&gt;=&lt;resource&gt;).
    */
   String getServiceImplementationName(Object caller, Class requestor, String serviceName, String selector) throws ServiceNotFoundException;
}
