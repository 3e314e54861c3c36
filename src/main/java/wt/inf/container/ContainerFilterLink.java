/*
 * Builds and serializes the link between a container filter and a filterable object. The factory
 * fixes the two roles, and the single filtered flag travels with the link's externalized form
 * after the superclass state.
 */
package wt.inf.container;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Links a container filter (role A) to a filterable object (role B); filtered says whether the
 * object is hidden in the filter's container.
 */
public class ContainerFilterLink extends ObjectToObjectLink {
   static final long serialVersionUID = 1;

   public static final String FILTERED = "filtered";

   boolean filtered;

   public static ContainerFilterLink newContainerFilterLink(WTContainerFilter filter, WTContainedFilterable object)
         throws WTException {
      // The filtered flag starts false; the factory never sets it, so callers must call
      // setFiltered separately.
      ContainerFilterLink link = new ContainerFilterLink();
      try {
         link.setRoleAObject(filter);
         link.setRoleBObject(object);
      } catch (WTPropertyVetoException e) {
         // A veto from either role setter is rethrown wrapped, so callers handle only WTException.
         throw new WTException(e);
      }
      return link;
   }

   public boolean isFiltered() {
      return filtered;
   }

   public void setFiltered(boolean filtered) throws WTPropertyVetoException {
      this.filtered = filtered;
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      output.writeBoolean(filtered);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      // Must read in the same order writeExternal writes, after the superclass state, or the
      // boolean comes from the wrong bytes.
      filtered = input.readBoolean();
   }
}
