// Stand-in for the platform's application context child: an object that finds its delegates through a context.
package wt.services.applicationcontext;

import wt.util.WTPropertyVetoException;

public interface ApplicationContextChild {
   ApplicationContext getApplicationContext();

   void setApplicationContext(ApplicationContext context) throws WTPropertyVetoException;
}
