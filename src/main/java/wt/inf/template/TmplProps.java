package wt.inf.template;

import wt.util.WTProperties;

/**
 * Settings of the container template service.
 */
public final class TmplProps {
   /** wt.inf.template.verbose: the template service and loaders log what they do. */
   public static final boolean VERBOSE;

   static {
      try {
         VERBOSE = WTProperties.getLocalProperties().getProperty("wt.inf.template.verbose", false);
      } catch (Throwable t) {
         throw new ExceptionInInitializerError(t);
      }
   }

   private TmplProps() {
   }
}
