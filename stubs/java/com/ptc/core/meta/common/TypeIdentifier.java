// Stand-in for the type model's identifier of a type.
package com.ptc.core.meta.common;

public interface TypeIdentifier extends java.io.Serializable {
   String getTypename();

   /** The class whose table holds objects of the type. */
   String getTableClassName();

   /** The type's internal name (its type name). */
   default String getTypeInternalName() {
      return getTypename();
   }
}
