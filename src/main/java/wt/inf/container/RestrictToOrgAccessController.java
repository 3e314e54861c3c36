package wt.inf.container;

import wt.pds.SurrogateAccessController;

/**
 * Limits a container search to the containers of the session user's organisation, when
 * wt.inf.container.wodLocalSearchRestrict is set.
 */
public class RestrictToOrgAccessController extends SurrogateAccessController {
   public static final boolean WOD_LOCAL_SEARCH_RESTRICT;

   static {
      boolean value = false;
      try {
         value = wt.util.WTProperties.getLocalProperties().getProperty("wt.inf.container.wodLocalSearchRestrict", false);
      } catch (java.io.IOException e) {
         e.printStackTrace();
      }
      WOD_LOCAL_SEARCH_RESTRICT = value;
   }
}
