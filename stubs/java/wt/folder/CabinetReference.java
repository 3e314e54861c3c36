// Stand-in for the platform's reference to a cabinet (the root folder of a container).
package wt.folder;

import wt.fc.ObjectReference;
import wt.util.WTException;

public class CabinetReference extends ObjectReference {
   private static final long serialVersionUID = 1L;

   public static CabinetReference newCabinetReference(CabinetReference other) throws WTException {
      CabinetReference ref = new CabinetReference();
      ref.setKey(other.getKey());
      return ref;
   }

   public static CabinetReference newCabinetReference(Cabinet cabinet) throws WTException {
      CabinetReference ref = new CabinetReference();
      ref.setObject(cabinet);
      return ref;
   }
}
