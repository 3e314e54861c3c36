// Stand-in for the platform's foldering information (the folder an object is placed in: its cabinet).
package wt.folder;

public class FolderingInfo implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   private CabinetReference cabinet;

   public CabinetReference getCabinet() {
      return cabinet;
   }

   public void setCabinet(CabinetReference cabinet) {
      this.cabinet = cabinet;
   }
}
