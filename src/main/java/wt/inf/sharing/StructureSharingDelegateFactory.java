/*
 * Looks up StructureSharingDelegate implementations by key class through the default application
 * context services, and carries an application context as an ApplicationContextChild.
 */
package wt.inf.sharing;

import java.io.Serializable;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class StructureSharingDelegateFactory
  implements ApplicationContextChild, Serializable
{
  protected StructureSharingDelegate get(Class key)
    throws WTException
  {
    StructureSharingDelegate delegate = null;
    try {
      // Any lookup exception is wrapped in a WTException naming the key class. A null result is
      // treated as a failure too, so callers never receive null.
      delegate = (StructureSharingDelegate)this.services.getService(this, key, StructureSharingDelegate.class, null);
    }
    catch (Exception e) {
      throw new WTException(e, "Unable to find delegate for: " + key.getName());
    }
    if (delegate == null) {
      throw new WTException("Unable to find delegate for: " + key.getName());
    }
    return delegate;
  }

  protected StructureSharingDelegateFactory()
  {
    // The services field is initialized before this body runs, so the default services also become
    // the initial application context; get keeps using the services field whatever
    // setApplicationContext later stores.
    this.applicationContext = this.services;
  }

  public ApplicationContext getApplicationContext() {
    return this.applicationContext;
  }

  public void setApplicationContext(ApplicationContext applicationContext)
    throws WTPropertyVetoException
  {
    this.applicationContext = applicationContext;
  }

  private static final long serialVersionUID = -7659729207304976021L;
  private ApplicationContext applicationContext;
  private ApplicationContextServices services = ApplicationContextFactory.getDefaultApplicationContextServices();
}
