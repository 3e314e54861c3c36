// Stand-in for the platform's debug switches: wt.debug.<class>=true|trace|report in the settings turns tracing on for a class.
package wt.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads wt.debug.<name> from the local settings on every call; any value but false counts as on,
 * and a failed read counts as off.
 */
public class DebugProperties {
   private static final ConcurrentHashMap<String, DebugWriter> writers = new ConcurrentHashMap<>();

   private static String level(String name) {
      try {
         return WTProperties.getLocalProperties().getProperty("wt.debug." + name);
      } catch (java.io.IOException e) {
         return null;
      }
   }

   public static boolean isDebugOn(String name) {
      String level = level(name);
      return level != null && !level.equalsIgnoreCase("false");
   }

   public static DebugWriter getWriter(String name) {
      return writers.computeIfAbsent(name, DebugWriter::new);
   }

   private static String nameOf(Object o) {
      return o instanceof Class ? ((Class) o).getName() : o instanceof String ? (String) o : o.getClass().getName();
   }

   public static boolean isTrace(Object o) {
      String level = level(nameOf(o));
      return level != null && (level.equalsIgnoreCase("trace") || level.equalsIgnoreCase("true"));
   }

   public static boolean isReport(Object o) {
      String level = level(nameOf(o));
      return level != null && !level.equalsIgnoreCase("false");
   }
}
