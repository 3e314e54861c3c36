package wt.inf.container;

import wt.fc.IdentificationObject;
import wt.fc.Identified;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The identity of a container: its name and its parent. A container is unique by the two; a
 * change of either goes through the identity service (POST_CHANGE_IDENTITY).
 */
public class WTContainerIdentity extends IdentificationObject {
   static final long serialVersionUID = 1;

   String name;
   WTContainerRef containerReference;

   public static WTContainerIdentity newWTContainerIdentity(WTContainer container) throws WTException {
      WTContainerIdentity identity = new WTContainerIdentity();
      identity.name = container.getName();
      identity.containerReference = container.getContainerReference();
      return identity;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) throws WTPropertyVetoException {
      this.name = name;
   }

   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   public void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException {
      this.containerReference = containerReference;
   }

   /**
    * Gives the container this identity's name and parent.
    */
   @Override
   protected void setToObject(Identified obj) throws WTException {
      WTContainer container = (WTContainer) obj;
      try {
         container.setName(name);
         container.setContainerReference(containerReference);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
   }

   @Override
   public String getIdentity() {
      return name;
   }
}
