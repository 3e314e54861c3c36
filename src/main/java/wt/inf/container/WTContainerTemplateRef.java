/*
 * References a container template by its object identifier. The factory also sets the template as
 * the referenced object, and getTemplate returns it cast to WTContainerTemplate.
 */
package wt.inf.container;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * A reference to a container template.
 */
public class WTContainerTemplateRef extends ObjectReference {
   static final long serialVersionUID = 1;

   public WTContainerTemplateRef() {
   }

   protected WTContainerTemplateRef(ObjectIdentifier key) {
      super(key);
   }

   public static WTContainerTemplateRef newWTContainerTemplateRef(WTContainerTemplate template) throws WTException {
      // A null template gives a null reference, not an empty one, the same as
      // WTContainerRef.newWTContainerRef.
      if (template == null) {
         return null;
      }
      WTContainerTemplateRef ref = new WTContainerTemplateRef(PersistenceHelper.getObjectIdentifier(template));
      ref.setObject(template);
      return ref;
   }

   public WTContainerTemplate getTemplate() {
      return (WTContainerTemplate) getObject();
   }
}
