package wt.inf.team;

import java.util.Enumeration;
import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.project.Role;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.team.RolePrincipalMap;
import wt.team.TeamHelper;
import wt.util.WTException;

/**
 * Container teams held as data: a team's holder groups are the principals its roles map to; the
 * team's groups are the members of a holder.
 */
public class StandardContainerTeamService extends StandardManager implements ContainerTeamService, java.io.Serializable {
   static final long serialVersionUID = 1;

   public static StandardContainerTeamService newStandardContainerTeamService() throws WTException {
      StandardContainerTeamService service = new StandardContainerTeamService();
      service.initialize();
      return service;
   }

   @Override
   public ContainerTeam getContainerTeam(ContainerTeamManaged container) throws WTException {
      return getContainerTeam(container, false);
   }

   @Override
   public ContainerTeam getContainerTeam(ContainerTeamManaged container, boolean shared) throws WTException {
      ContainerTeamReference ref = shared ? container.getSharedTeamReference() : container.getContainerTeamReference();
      return ref == null ? null : (ContainerTeam) ref.getObject();
   }

   /** The holder group the team maps the holder role to; null when none. */
   private WTGroup getHolder(ContainerTeam team, String holder) throws WTException {
      QueryResult qr = TeamHelper.service.findRolePrincipalMap(Role.toRole(holder), null, team);
      return qr.hasMoreElements() ? (WTGroup) ((RolePrincipalMap) qr.nextElement()).getPrincipalParticipant().getPrincipal() : null;
   }

   /**
    * The team's group of the name in the holder: the holder itself when it has that name, else
    * its member of that name. With no holder, every holder of the team is searched.
    */
   @Override
   public WTGroup findContainerTeamGroup(ContainerTeam team, String holder, String groupName) throws WTException {
      if (team == null) {
         return null;
      }
      if (holder == null) {
         QueryResult qr = TeamHelper.service.findRolePrincipalMap(null, null, team);
         while (qr.hasMoreElements()) {
            RolePrincipalMap map = (RolePrincipalMap) qr.nextElement();
            WTGroup found = findIn((WTGroup) map.getPrincipalParticipant().getPrincipal(), groupName);
            if (found != null) {
               return found;
            }
         }
         return null;
      }
      WTGroup holderGroup = getHolder(team, holder);
      return holderGroup == null ? null : findIn(holderGroup, groupName);
   }

   private WTGroup findIn(WTGroup holderGroup, String groupName) throws WTException {
      if (groupName.equals(holderGroup.getName())) {
         return holderGroup;
      }
      for (Enumeration e = OrganizationServicesHelper.manager.members(holderGroup, false); e.hasMoreElements();) {
         Object member = e.nextElement();
         if (member instanceof WTGroup && groupName.equals(((WTGroup) member).getName())) {
            return (WTGroup) member;
         }
      }
      return null;
   }

   @Override
   public WTGroup findContainerTeamGroup(ContainerTeamManaged container, String holder, String groupName) throws WTException {
      return findContainerTeamGroup(getContainerTeam(container), holder, groupName);
   }

   /** The groups in the team's holder; empty when the team has no such holder. */
   @Override
   public Enumeration findContainerTeamGroups(ContainerTeam team, String holder) throws WTException {
      Vector groups = new Vector();
      WTGroup holderGroup = team == null ? null : getHolder(team, holder);
      if (holderGroup != null) {
         for (Enumeration e = OrganizationServicesHelper.manager.members(holderGroup, false); e.hasMoreElements();) {
            Object member = e.nextElement();
            if (member instanceof WTGroup) {
               groups.add(member);
            }
         }
      }
      return groups.elements();
   }

   @Override
   public Enumeration findContainerTeamGroups(ContainerTeamManaged container, String holder) throws WTException {
      return findContainerTeamGroups(getContainerTeam(container), holder);
   }

   /** The organisation's shared team of the name; null when none. */
   @Override
   public ContainerTeam getSharedTeamByName(OrgContainer org, String name) throws WTException {
      QuerySpec qs = new QuerySpec(ContainerTeam.class);
      qs.appendWhere(new SearchCondition(ContainerTeam.class, ContainerTeam.NAME, SearchCondition.EQUAL, name), new int[] { 0 });
      qs.appendAnd();
      qs.appendWhere(WTContainerHelper.getWhereContainerIs(org), new int[] { 0 });
      QueryResult qr = PersistenceHelper.manager.find(qs);
      while (qr.hasMoreElements()) {
         ContainerTeam team = (ContainerTeam) qr.nextElement();
         if (team.isShared()) {
            return team;
         }
      }
      return null;
   }

   /** The organisation's creators group of shared teams. */
   @Override
   public WTGroup findSharedTeamCreatorGroup(OrgContainer org) throws WTException {
      return findOrgGroup(org, WTContainerHelper.getCreatorsRole(ContainerTeam.class).toString());
   }

   /** The organisation's creators group of the class named by wt.inf.team.nftCreatorClass; null when not set. */
   @Override
   public WTGroup findNFTCreatorGroup(OrgContainer org) throws WTException {
      try {
         String cls = wt.util.WTProperties.getLocalProperties().getProperty("wt.inf.team.nftCreatorClass");
         return cls == null ? null : findOrgGroup(org, WTContainerHelper.getCreatorsRole(Class.forName(cls)).toString());
      } catch (java.io.IOException | ClassNotFoundException e) {
         throw new WTException(e);
      }
   }

   /** The organisation's creators group of the name (a group its creators links name); null when none. */
   private WTGroup findOrgGroup(OrgContainer org, String name) throws WTException {
      for (wt.inf.container.CreatorsLink link : WTContainerHelper.service.getCreatorsMap(org).values()) {
         WTGroup group = (WTGroup) link.getRoleAObject();
         if (group != null && name.equals(group.getName())) {
            return group;
         }
      }
      return null;
   }

   /**
    * Adds the principal (none: only makes sure the role exists) to the team's group of the role,
    * held in the team's "roleGroups" holder, and to the team's "teamMembers" group; the holders and
    * groups are made when missing.
    */
   @Override
   public void addMember(ContainerTeam team, Role role, WTPrincipal principal) throws WTException {
      WTGroup[] groups = { getOrMakeGroup(team, "roleGroups", role.toString()), getOrMakeGroup(team, "teamMembers", "teamMembers") };
      for (WTGroup group : groups) {
         if (principal != null && !OrganizationServicesHelper.manager.isMember(group, principal)) {
            OrganizationServicesHelper.manager.addMember(group, principal);
         }
      }
   }

   @Override
   public void addMembers(ContainerTeam team, Role role, java.util.List<WTPrincipal> principals) throws WTException {
      for (WTPrincipal p : principals) {
         addMember(team, role, p);
      }
   }

   /** Adds the principals to the team's GUEST group (made when missing). */
   @Override
   public void addGuestMembers(ContainerTeam team, java.util.List<WTPrincipal> principals) throws WTException {
      WTGroup guests = getOrMakeGroup(team, "GUEST", "GUEST");
      for (WTPrincipal p : principals) {
         if (!OrganizationServicesHelper.manager.isMember(guests, p)) {
            OrganizationServicesHelper.manager.addMember(guests, p);
         }
      }
   }

   /** The team's group of the name in the holder; the holder (mapped to its role) and the group are made when missing. */
   private WTGroup getOrMakeGroup(ContainerTeam team, String holder, String groupName) throws WTException {
      WTGroup holderGroup = getHolder(team, holder);
      if (holderGroup == null) {
         holderGroup = wt.inf.container.DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup(holder), team.getContainer());
         TeamHelper.service.addRolePrincipalMap(Role.toRole(holder), holderGroup, team);
      }
      WTGroup group = findIn(holderGroup, groupName);
      if (group == null) {
         group = wt.inf.container.DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup(groupName), team.getContainer());
         OrganizationServicesHelper.manager.addMember(holderGroup, group);
      }
      return group;
   }

   /**
    * Puts each principal into its organisation's group in the team's "orgs" holder, making that
    * group (named after the organisation) when the holder has none yet.
    */
   public void reAddPrincipalsToOrgGroup(ContainerTeam team, java.util.List<WTPrincipal> principals) throws WTException {
      WTGroup holder = getHolder(team, "orgs");
      if (holder == null) {
         return;
      }
      for (WTPrincipal p : principals) {
         wt.org.WTOrganization org = p.getOrganization();
         if (org == null) {
            continue;
         }
         WTGroup orgGroup = findIn(holder, org.getName());
         if (orgGroup == null || orgGroup == holder) {
            orgGroup = wt.inf.container.DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup(org.getName()), team.getContainer());
            OrganizationServicesHelper.manager.addMember(holder, orgGroup);
         }
         if (!OrganizationServicesHelper.manager.isMember(orgGroup, p)) {
            OrganizationServicesHelper.manager.addMember(orgGroup, p);
         }
      }
   }

   /**
    * The domain of a shared team: a domain of the team's name below its organisation's default
    * domain, made when missing.
    */
   @Override
   public wt.admin.AdministrativeDomain getSharedDomain(ContainerTeam sharedTeam) throws WTException {
      wt.inf.container.WTContainer org = sharedTeam.getContainer();
      String path = wt.admin.AdministrativeDomainHelper.manager.getDomainPath(org.getDefaultDomainReference()) + "/" + sharedTeam.getName();
      wt.admin.AdministrativeDomain domain = wt.admin.AdministrativeDomainHelper.manager.getDomain(path);
      if (domain == null) {
         domain = wt.admin.AdministrativeDomain.newAdministrativeDomain(sharedTeam.getName(), org.getDefaultDomainReference(),
               wt.inf.container.WTContainerRef.newWTContainerRef(org));
         domain = (wt.admin.AdministrativeDomain) wt.fc.PersistenceHelper.manager.store(domain);
      }
      return domain;
   }

   /** Gives the team's members (its "teamMembers" group) read access to the container. */
   @Override
   public ContainerTeamManaged initializeSystemAccess(ContainerTeamManaged container, ContainerTeamReference teamRef) throws WTException {
      ContainerTeam team = teamRef == null ? null : (ContainerTeam) teamRef.getObject();
      WTGroup members = team == null ? null : findContainerTeamGroup(team, "teamMembers", "teamMembers");
      if (members != null) {
         wt.access.AccessControlServerHelper.manager.addPermission(container, wt.org.WTPrincipalReference.newWTPrincipalReference(members),
               wt.access.AccessPermission.READ, wt.access.AdHocAccessKey.WNC_TEAM);
      }
      return container;
   }

   /** The team's system folders live in the container's cabinets, which this build does not keep: the container is returned as it is. */
   @Override
   public ContainerTeamManaged initializeSystemFolders(ContainerTeamManaged container, ContainerTeamReference teamRef) throws WTException {
      return container;
   }

   /**
    * Lets each container's local team extend its shared team: every role group of the shared team
    * becomes a member of the local team's group of that role (made when missing).
    */
   @Override
   public void associateSharedAndLocalTeam(java.util.Vector containers) throws WTException {
      for (Object o : containers) {
         ContainerTeamManaged container = (ContainerTeamManaged) o;
         ContainerTeam shared = getContainerTeam(container, true);
         ContainerTeam local = getContainerTeam(container, false);
         if (shared == null || local == null) {
            continue;
         }
         for (Enumeration e = findContainerTeamGroups(shared, "roleGroups"); e.hasMoreElements();) {
            WTGroup sharedRole = (WTGroup) e.nextElement();
            WTGroup localRole = getOrMakeGroup(local, "roleGroups", sharedRole.getName());
            if (!OrganizationServicesHelper.manager.isMember(localRole, sharedRole)) {
               OrganizationServicesHelper.manager.addMember(localRole, sharedRole);
            }
         }
      }
   }
}
