/*
 * This is the remote interface of the container team operations: finding a container's local or
 * shared team, finding the groups in a team's holders, adding members and guests, and setting up
 * shared domains, access and the link between shared and local teams. Most lookups have one
 * overload that takes a team and one that takes a container; in StandardContainerTeamService, the
 * container overload resolves the container's local team first.
 */
package wt.inf.team;

import java.util.Enumeration;

import wt.inf.container.OrgContainer;
import wt.method.RemoteInterface;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.project.Role;
import wt.util.WTException;

/**
 * Container teams: the teams of team-managed containers, the shared teams of organisations, and
 * the groups a team holds. Implemented by StandardContainerTeamService.
 */
@RemoteInterface
public interface ContainerTeamService {
   ContainerTeam getContainerTeam(ContainerTeamManaged container) throws WTException;

   /**
    * With shared true the container's shared team is returned, otherwise its local team; either is
    * null when no reference is set.
    */
   ContainerTeam getContainerTeam(ContainerTeamManaged container, boolean shared) throws WTException;

   /**
    * In StandardContainerTeamService, a null holder searches every holder of the team, and a
    * holder whose own name equals groupName is returned itself.
    */
   WTGroup findContainerTeamGroup(ContainerTeam team, String holder, String groupName) throws WTException;

   WTGroup findContainerTeamGroup(ContainerTeamManaged container, String holder, String groupName) throws WTException;

   Enumeration findContainerTeamGroups(ContainerTeam team, String holder) throws WTException;

   Enumeration findContainerTeamGroups(ContainerTeamManaged container, String holder) throws WTException;

   ContainerTeam getSharedTeamByName(OrgContainer org, String name) throws WTException;

   WTGroup findSharedTeamCreatorGroup(OrgContainer org) throws WTException;

   WTGroup findNFTCreatorGroup(OrgContainer org) throws WTException;

   /**
    * In StandardContainerTeamService, a null principal only makes sure the role's group and the
    * "teamMembers" group exist.
    */
   void addMember(ContainerTeam team, Role role, WTPrincipal principal) throws WTException;

   void addMembers(ContainerTeam team, Role role, java.util.List<WTPrincipal> principals) throws WTException;

   void addGuestMembers(ContainerTeam team, java.util.List<WTPrincipal> principals) throws WTException;

   wt.admin.AdministrativeDomain getSharedDomain(ContainerTeam sharedTeam) throws WTException;

   ContainerTeamManaged initializeSystemAccess(ContainerTeamManaged container, ContainerTeamReference team) throws WTException;

   ContainerTeamManaged initializeSystemFolders(ContainerTeamManaged container, ContainerTeamReference team) throws WTException;

   /**
    * Every element of the Vector must be a ContainerTeamManaged.
    */
   void associateSharedAndLocalTeam(java.util.Vector containers) throws WTException;
}
