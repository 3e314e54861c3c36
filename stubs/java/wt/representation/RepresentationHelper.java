// Stand-in for the platform's representation helper: the representable is the object the representation refers to.
package wt.representation;

import wt.fc.ObjectReference;

public class RepresentationHelper {
   public static final RepresentationService service = representation -> {
      ObjectReference ref = representation.getRepresentableReference();
      return ref == null ? null : (Representable) ref.getObject();
   };
}
