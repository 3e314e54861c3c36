// Stand-in for the platform's cabinet: a named root folder of a container.
package wt.folder;

import wt.fc.WTObject;

public class Cabinet extends WTObject implements Folder {
   private static final long serialVersionUID = 1L;

   private String name;
   private boolean personalCabinet;

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public boolean isPersonalCabinet() {
      return personalCabinet;
   }

   public void setPersonalCabinet(boolean personalCabinet) {
      this.personalCabinet = personalCabinet;
   }

   /** A cabinet is a root folder: its path is its name below the root. */
   public String getFolderPath() {
      return "/" + name;
   }

   private wt.inf.container.WTContainerRef containerReference;

   public wt.inf.container.WTContainerRef getContainerReference() {
      return containerReference;
   }

   public void setContainerReference(wt.inf.container.WTContainerRef containerReference) {
      this.containerReference = containerReference;
   }
}
