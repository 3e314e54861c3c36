package wt.inf.sharing;

import wt.inf.container.WTContainer;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.util.WTException;

/**
 * Finds the data sharing delegate registered in the service settings for a target container's class.
 */
public class DataSharingDelegateFactory {
   public DataSharingDelegate get(WTContainer target) throws WTException {
      try {
         return (DataSharingDelegate) ApplicationContextFactory.getDefaultApplicationContextServices().getService(this, target, DataSharingDelegate.class, null);
      } catch (Exception e) {
         throw new WTException(e, "Unable to find delegate for: " + target.getClass().getName());
      }
   }
}
