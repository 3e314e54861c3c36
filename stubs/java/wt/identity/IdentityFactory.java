// Stand-in for the platform's display identity factory: the type and identity of an object as a localizable message.
package wt.identity;

import java.util.Locale;

import wt.util.LocalizableMessage;

public class IdentityFactory {
   public static LocalizableMessage getDisplayIdentity(final Object o) {
      return new DisplayIdentity(o);
   }

   /** The display name of an object's type (its class's simple name). */
   public static LocalizableMessage getDisplayType(final Object o) {
      final String text = o == null ? "null" : o.getClass().getSimpleName();
      return new LocalizableMessage() {
         public String getLocalizedMessage(Locale locale) {
            return text;
         }
      };
   }

   public static String getDisplayIdentifier(Object o) {
      return String.valueOf(identifier(o));
   }

   static Object identifier(Object o) {
      if (o == null) {
         return null;
      }
      try {
         java.lang.reflect.Method m = o.getClass().getMethod("getName");
         Object name = m.invoke(o);
         if (name != null) {
            return name;
         }
      } catch (ReflectiveOperationException e) {
         // objects without a name show their own text
      }
      return o.toString();
   }

   static final class DisplayIdentity implements LocalizableMessage, java.io.Serializable {
      private static final long serialVersionUID = 1L;
      private final String text;

      DisplayIdentity(Object o) {
         Object id = identifier(o);
         this.text = o == null ? "null" : o.getClass().getSimpleName() + " - " + id;
      }

      @Override
      public String getLocalizedMessage(Locale locale) {
         return text;
      }

      @Override
      public String toString() {
         return text;
      }
   }
}
