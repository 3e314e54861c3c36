package wt.facade.persistedcollection;

import java.util.ListResourceBundle;

/**
 * The value set of PersistedCollectionDeleteAction (keys only; the display text is the key).
 */
public class PersistedCollectionDeleteActionRB extends ListResourceBundle {
   @Override
   protected Object[][] getContents() {
      return new Object[][] {
         { "REMOVE.order", "10" },
         { "REMOVE.defaultValue", "true" },
      };
   }
}
