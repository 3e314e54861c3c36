// Stand-in for the platform's reflection helper: calls a static method of a class named at run time.
package wt.introspection;

import java.lang.reflect.InvocationTargetException;

import wt.util.WTException;

public class ReflectionHelper {
   /** Calls the public static method of className; its exception (or a missing class or method) is thrown as a WTException. */
   public static Object dynamicInvoke(String className, String methodName, Class[] argTypes, Object[] args) throws WTException {
      try {
         return Class.forName(className).getMethod(methodName, argTypes).invoke(null, args);
      } catch (InvocationTargetException e) {
         Throwable t = e.getTargetException();
         throw t instanceof WTException ? (WTException) t : new WTException(t);
      } catch (ReflectiveOperationException e) {
         throw new WTException(e);
      }
   }
}
