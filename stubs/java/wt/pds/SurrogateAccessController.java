// Stand-in for the platform's query access controller: decides which found objects a query result keeps; the standard one keeps what the session principal may read.
package wt.pds;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.Persistable;
import wt.util.WTException;

public class SurrogateAccessController implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   public static final SurrogateAccessController STANDARD_ACCESS_CONTROLLER = new SurrogateAccessController();

   /** True when the result may hold the object. */
   public boolean isAccessible(Persistable object) throws WTException {
      return AccessControlHelper.manager.hasAccess(object, AccessPermission.READ);
   }
}
