// Stand-in for the platform's composite query access controller: an object passes when every component lets it.
package wt.pds;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.util.WTException;

public class CompositeAccessController extends SurrogateAccessController {
   private static final long serialVersionUID = 1L;

   private final List<SurrogateAccessController> components = new ArrayList<>();

   public void addComponent(SurrogateAccessController component) {
      components.add(component);
   }

   @Override
   public boolean isAccessible(Persistable object) throws WTException {
      for (SurrogateAccessController c : components) {
         if (!c.isAccessible(object)) {
            return false;
         }
      }
      return true;
   }
}
