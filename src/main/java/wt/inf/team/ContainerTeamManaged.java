/*
 * A container that exposes its team settings through ContainerTeamManagedInfo. The defaults read
 * the local team, the shared team and the default domain through it, and each default returns null
 * when the info or the reference is missing.
 */
package wt.inf.team;

import wt.inf.container.WTContainer;

/**
 * A container whose members are managed through a container team (products, libraries,
 * projects).
 */
public interface ContainerTeamManaged extends WTContainer {
   ContainerTeamManagedInfo getContainerTeamManagedInfo();

   default ContainerTeamReference getSharedTeamReference() {
      return getContainerTeamManagedInfo() == null ? null : getContainerTeamManagedInfo().getSharedTeamReference();
   }

   default wt.admin.AdministrativeDomain getDefaultDomain() {
      return getDefaultDomainReference() == null ? null : (wt.admin.AdministrativeDomain) getDefaultDomainReference().getObject();
   }

   /**
    * The container team is the info's local team, as opposed to the shared one.
    */
   default ContainerTeamReference getContainerTeamReference() {
      return getContainerTeamManagedInfo() == null ? null : getContainerTeamManagedInfo().getLocalTeamReference();
   }
}
