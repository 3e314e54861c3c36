// Stand-in for the platform's query result access processor: applies an access controller to the objects of a result.
package wt.pds;

import wt.fc.Persistable;
import wt.util.WTException;

public class StandardACProcessor implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private final SurrogateAccessController controller;

   public StandardACProcessor(SurrogateAccessController controller) {
      this.controller = controller;
   }

   /** True when the row may stay in the result: every persistable in it passes the controller. */
   public boolean accept(Object row) throws WTException {
      if (row instanceof Persistable) {
         return controller.isAccessible((Persistable) row);
      }
      if (row instanceof Object[]) {
         for (Object o : (Object[]) row) {
            if (o instanceof Persistable && !controller.isAccessible((Persistable) o)) {
               return false;
            }
         }
      }
      return true;
   }
}
