// Stand-in for the type model's identifier helper: an object's type is its class.
package com.ptc.core.meta.common;

public class TypeIdentifierHelper {
   public static TypeIdentifier getType(Object object) {
      return new ClassTypeIdentifier(object.getClass().getName());
   }

   /** The identifier of the type named (a class name). */
   public static TypeIdentifier getTypeIdentifier(String typename) {
      return new ClassTypeIdentifier(typename);
   }

   private static final class ClassTypeIdentifier implements TypeIdentifier {
      private static final long serialVersionUID = 1L;
      private final String typename;

      ClassTypeIdentifier(String typename) {
         this.typename = typename;
      }

      @Override
      public String getTypename() {
         return typename;
      }

      @Override
      public String getTableClassName() {
         return typename;
      }

      @Override
      public boolean equals(Object o) {
         return o instanceof ClassTypeIdentifier && ((ClassTypeIdentifier) o).typename.equals(typename);
      }

      @Override
      public int hashCode() {
         return typename.hashCode();
      }

      /** The external form of the type: "WCTYPE|" and the class name. */
      @Override
      public String toString() {
         return "WCTYPE|" + typename;
      }
   }
}
