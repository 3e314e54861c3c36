/*
 * Holds a filter type string and a reference to the container it belongs to, and reaches the
 * container only through that reference. getContainer and getContainerName resolve the reference
 * and return null when none is set. setContainer builds a new reference and turns a failure into a
 * property veto. Both fields are serialised after the superclass state, in a fixed order.
 */
package wt.inf.container;

import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The filter of one container for one type of filterable object; its ContainerFilterLinks say
 * which objects are filtered.
 */
public class WTContainerFilter extends WTObject implements WTContained {
   static final long serialVersionUID = 1;

   public static final String FILTER_TYPE = "filterType";

   String filterType;
   WTContainerRef containerReference;

   public static WTContainerFilter newWTContainerFilter() throws WTException {
      return new WTContainerFilter();
   }

   public String getFilterType() {
      return filterType;
   }

   public void setFilterType(String filterType) throws WTPropertyVetoException {
      this.filterType = filterType;
   }

   public WTContainerRef getContainerReference() {
      return containerReference;
   }

   public void setContainerReference(WTContainerRef containerReference) throws WTPropertyVetoException {
      this.containerReference = containerReference;
   }

   public WTContainer getContainer() {
      // With no reference set, this returns null instead of dereferencing. A filter made by
      // newWTContainerFilter with no container gives null here and in getContainerName.
      return containerReference == null ? null : containerReference.getReferencedContainer();
   }

   public void setContainer(WTContainer container) throws WTPropertyVetoException {
      try {
         // WTContainerRef.newWTContainerRef returns null for a null container, so passing null
         // clears the reference.
         this.containerReference = WTContainerRef.newWTContainerRef(container);
      } catch (WTException e) {
         throw new WTPropertyVetoException(e);
      }
   }

   public String getContainerName() {
      WTContainer c = getContainer();
      return c == null ? null : c.getName();
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      // The order here (filterType, then containerReference, after the superclass state) must
      // match readExternal exactly.
      output.writeObject(filterType);
      output.writeObject(containerReference);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      filterType = (String) input.readObject();
      containerReference = (WTContainerRef) input.readObject();
   }
}
