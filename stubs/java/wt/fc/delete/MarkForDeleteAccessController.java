// Stand-in for the platform's access controller that drops objects marked for delete from query results.
package wt.fc.delete;

import wt.fc.Persistable;
import wt.pds.SurrogateAccessController;

public class MarkForDeleteAccessController extends SurrogateAccessController {
   private static final long serialVersionUID = 1L;

   public static final MarkForDeleteAccessController MARK_FOR_DELETE_ACCESS_CONTROLLER = new MarkForDeleteAccessController();

   @Override
   public boolean isAccessible(Persistable object) {
      return object.getPersistInfo() == null || object.getPersistInfo().getMarkForDelete() <= 0;
   }
}
