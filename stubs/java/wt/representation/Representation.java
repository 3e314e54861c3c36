// Stand-in for the platform's representation: a visualization of a representable object, held by reference.
package wt.representation;

import wt.fc.ObjectReference;

public class Representation extends wt.fc.WTObject {
   private static final long serialVersionUID = 1L;
   private ObjectReference representableReference;

   public ObjectReference getRepresentableReference() {
      return representableReference;
   }

   public void setRepresentableReference(ObjectReference representableReference) {
      this.representableReference = representableReference;
   }
}
