package wt.inf.container;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * A reference to a container.
 */
public class WTContainerRef extends ObjectReference {
   static final long serialVersionUID = 1;

   public WTContainerRef() {
   }

   protected WTContainerRef(ObjectIdentifier key) {
      super(key);
   }

   public static WTContainerRef newWTContainerRef(WTContainer container) throws WTException {
      if (container == null) {
         return null;
      }
      WTContainerRef ref = new WTContainerRef(PersistenceHelper.getObjectIdentifier(container));
      ref.setObject(container);
      return ref;
   }

   /** A new reference to the same container. */
   public static WTContainerRef newWTContainerRef(WTContainerRef other) throws WTException {
      return other == null ? null : new WTContainerRef(other.getKey());
   }

   public static WTContainerRef newWTContainerRef(ObjectIdentifier oid) throws WTException {
      return new WTContainerRef(oid);
   }

   public WTContainer getReferencedContainer() {
      return (WTContainer) getObject();
   }

   public WTContainer getContainer() {
      return (WTContainer) getObject();
   }

   public WTContainer getReferencedContainerReadOnly() {
      return (WTContainer) getObject();
   }

   public String getName() {
      WTContainer container = getReferencedContainer();
      return container == null ? null : container.getName();
   }

   /** The reference to the container this container is in (null for the top one). */
   public WTContainerRef getParentRef() {
      WTContainer container = getReferencedContainer();
      return container == null ? null : container.getContainerReference();
   }

   /** Reads the referenced container, so that it is held by the reference. */
   public void inflate() throws WTException {
      getObject();
   }
}
