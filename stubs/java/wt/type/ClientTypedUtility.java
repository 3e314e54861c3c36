// Stand-in for the platform's typed utility: the Java class name a type identifier stands for.
package wt.type;

import com.ptc.core.meta.common.TypeIdentifier;

public class ClientTypedUtility {
   public static String getClassname(TypeIdentifier type) {
      return type.getTypename();
   }
}
