// Stand-in for the platform's derived image (a viewable made from an object), kept in a container.
package wt.viewmarkup;

import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;

public class DerivedImage extends wt.representation.Representation implements wt.inf.container.WTContained {
   private static final long serialVersionUID = 1L;
   private WTContainerRef containerReference;

   @Override
   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   @Override
   public void setContainerReference(WTContainerRef containerReference) {
      this.containerReference = containerReference;
   }

   @Override
   public WTContainer getContainer() {
      return containerReference == null ? null : (WTContainer) containerReference.getObject();
   }

   @Override
   public void setContainer(WTContainer container) throws wt.util.WTException {
      this.containerReference = container == null ? null : WTContainerRef.newWTContainerRef(container);
   }

   @Override
   public String getContainerName() {
      WTContainer c = getContainer();
      return c == null ? null : c.getName();
   }
}
