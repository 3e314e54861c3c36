// Stand-in for the platform's per-container enumerations: answers the value of an enumeration class for a key (roles are open key sets).
package wt.fc.dynamicenum;

import wt.util.WTException;

public class DynamicEnumerationHelper {
   /**
    * The value of the enumeration class for the key in the container's context, or null when the
    * class has no value for it.
    */
   public static Object getEnumeratedType(Object context, String enumClassName, String key) throws WTException {
      if (key == null) {
         return null;
      }
      try {
         Class c = Class.forName(enumClassName);
         String simple = c.getSimpleName();
         return c.getMethod("to" + simple, String.class).invoke(null, key);
      } catch (java.lang.reflect.InvocationTargetException e) {
         return null;
      } catch (ReflectiveOperationException e) {
         throw new WTException(e);
      }
   }
}
