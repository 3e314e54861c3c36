// Stand-in for the platform's typed utility: the Java class name a type identifier stands for.
package wt.type;

import com.ptc.core.meta.common.TypeIdentifier;

public class ClientTypedUtility {
   /** The identifier of the type named (a type identifier or a class name). */
   public static TypeIdentifier getTypeIdentifier(String type) {
      return TypedUtility.getTypeIdentifier(type);
   }

   public static String getClassname(TypeIdentifier type) {
      return type.getTypename();
   }
}
