// Stand-in for the platform's preference service: a site-level preference is the setting wt.preference.<name> (the same for every client).
package wt.preference;

import wt.util.WTException;
import wt.util.WTProperties;

public class PreferenceHelper {
   public static final PreferenceService service = new PreferenceService() {
      @Override
      public Object getValue(String name, String client) throws WTException {
         try {
            return WTProperties.getLocalProperties().getProperty("wt.preference." + name);
         } catch (java.io.IOException e) {
            throw new WTException(e);
         }
      }
   };
}
