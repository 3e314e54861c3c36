/*
 * A library container that carries its own ContainerTeamManagedInfo and serialises it after the
 * inherited container state. newWTLibrary calls initialize() before returning the library, which a
 * bare constructor call does not do.
 */
package wt.inf.library;

import wt.inf.container.AbstractWTContainer;
import wt.inf.team.ContainerTeamManaged;
import wt.inf.team.ContainerTeamManagedInfo;
import wt.util.WTException;

/**
 * A library container: a team-managed container for shared data; the classic container is one.
 */
public class WTLibrary extends AbstractWTContainer implements ContainerTeamManaged {
   static final long serialVersionUID = 1;

   ContainerTeamManagedInfo containerTeamManagedInfo = new ContainerTeamManagedInfo();

   public static WTLibrary newWTLibrary() throws WTException {
      WTLibrary library = new WTLibrary();
      library.initialize();
      return library;
   }

   @Override
   public ContainerTeamManagedInfo getContainerTeamManagedInfo() {
      return containerTeamManagedInfo;
   }

   @Override
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      super.writeExternal(output);
      // The team info is the last object written and must be the last one read in readExternal.
      output.writeObject(containerTeamManagedInfo);
   }

   @Override
   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      super.readExternal(input);
      containerTeamManagedInfo = (ContainerTeamManagedInfo) input.readObject();
   }
}
