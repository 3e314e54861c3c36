// Stand-in for the platform's debug trace writer: enter/exit/report lines to the log of the traced class.
package wt.util;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Sends enter, exit and report lines to the log4j logger of the given name at debug level, and
 * errors at error level.
 */
public class DebugWriter {
   private final Logger logger;

   public DebugWriter(String name) {
      this.logger = Logger.getLogger(name);
   }

   public void enter(String className, String method, Object args) {
      logger.debug("enter " + className + "." + method + " " + render(args));
   }

   public void exit(String className, String method) {
      logger.debug("exit " + className + "." + method);
   }

   public void exit(String className, String method, Object result) {
      logger.debug("exit " + className + "." + method + " -> " + render(result));
   }

   public void report(String message) {
      logger.debug(message);
   }

   public void println(Object message) {
      logger.debug(message);
   }

   public void error(String message, Throwable t) {
      logger.error(message, t);
   }

   public boolean isDebugEnabled() {
      return logger.isDebugEnabled();
   }

   public void debug(Object message) {
      logger.debug(message);
   }

   private static String render(Object o) {
      return o instanceof Object[] ? Arrays.toString((Object[]) o) : String.valueOf(o);
   }
}
