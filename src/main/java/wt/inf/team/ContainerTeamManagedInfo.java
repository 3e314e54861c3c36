package wt.inf.team;

import wt.util.WTPropertyVetoException;

/**
 * The team part of a team-managed container: its local team, the shared team it uses, and
 * whether the local team extends the shared one.
 */
public class ContainerTeamManagedInfo implements java.io.Serializable {
   static final long serialVersionUID = 1;

   ContainerTeamReference localTeamReference;
   ContainerTeamReference sharedTeamReference;
   boolean extendable;

   public ContainerTeamReference getLocalTeamReference() {
      return localTeamReference;
   }

   public void setLocalTeamReference(ContainerTeamReference ref) throws WTPropertyVetoException {
      this.localTeamReference = ref;
   }

   public ContainerTeamReference getSharedTeamReference() {
      return sharedTeamReference;
   }

   public void setSharedTeamReference(ContainerTeamReference ref) throws WTPropertyVetoException {
      this.sharedTeamReference = ref;
   }

   public void setSharedTeamId(ContainerTeamReference ref) throws WTPropertyVetoException {
      setSharedTeamReference(ref);
   }

   public boolean isExtendable() {
      return extendable;
   }

   public void setExtendable(boolean extendable) throws WTPropertyVetoException {
      this.extendable = extendable;
   }
}
