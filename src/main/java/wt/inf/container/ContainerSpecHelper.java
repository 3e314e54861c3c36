/*
 * Reads the allowed container nesting depth once, when the class loads, into the shared
 * QueryConfig that callers read.
 */
package wt.inf.container;

/**
 * Settings of container queries: how deep containers nest below the exchange
 * (wt.inf.container.maxLevels, default 5).
 */
final class ContainerSpecHelper {
   static final QueryConfig queryConfig = new QueryConfig();

   static final class QueryConfig {
      private final int maxLevels;

      QueryConfig() {
         int value = 5;
         try {
            value = wt.util.WTProperties.getLocalProperties().getProperty("wt.inf.container.maxLevels", 5);
         } catch (java.io.IOException e) {
            // If the local properties cannot be read, the trace is printed and value keeps the
            // default of 5.
            e.printStackTrace();
         }
         maxLevels = value;
      }

      int getMaxLevels() {
         return maxLevels;
      }
   }

   private ContainerSpecHelper() {
   }
}
