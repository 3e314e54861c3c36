package wt.facade.persistedcollection;

import java.util.ListResourceBundle;

/**
 * The value set of PersistedCollectionState (keys only; the display text is the key).
 */
public class PersistedCollectionStateRB extends ListResourceBundle {
   @Override
   protected Object[][] getContents() {
      return new Object[][] {
         { "CHECKED_IN.order", "10" },
         { "CHECKED_IN.defaultValue", "true" },
         { "CHECKED_OUT.order", "20" },
         { "FROZEN.order", "30" },
      };
   }
}
