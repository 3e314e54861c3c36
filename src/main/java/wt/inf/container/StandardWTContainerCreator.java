package wt.inf.container;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.PersistenceHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Creates a container of any class: puts it in the exchange when it names no parent, makes its
 * default domain (below the parent's default domain, or the site's default domain for a container
 * directly in the exchange) and its system domain, stores it, then makes its administrators group
 * with the creator as member and its two holders of enabled and disabled profile groups (internal
 * groups mapped to the roles PROFILE_GROUPS and DISABLED_PROFILE_GROUPS). An organisation container without an organisation gets one of its
 * name. Registered in service.properties as the WTContainerCreator of WTContainer.
 */
public class StandardWTContainerCreator implements WTContainerCreator {
   @Override
   public WTContainer create(WTContainerCreateRequest request) throws WTException {
      WTContainer container = request.getContainer();
      WTPrincipal creator = SessionHelper.manager.getPrincipal();
      try {
         if (container.getContainerReference() == null) {
            container.setContainerReference(WTContainerHelper.getExchangeRef());
         }
         WTContainerInfo info = container.getContainerInfo();
         if (info.getCreator() == null) {
            info.setCreator(WTPrincipalReference.newWTPrincipalReference(creator));
         }
         if (info.getOwner() == null) {
            info.setOwner(WTPrincipalReference.newWTPrincipalReference(creator));
         }
         if (container instanceof OrgContainer && ((OrgContainer) container).getOrganization() == null) {
            WTOrganization org = (WTOrganization) OrganizationServicesHelper.manager.getPrincipal(container.getName());
            if (org == null) {
               org = (WTOrganization) OrganizationServicesHelper.manager.createPrincipal(WTOrganization.newWTOrganization(container.getName()));
            }
            ((OrgContainer) container).setOrganization(org);
         }
         if (container.getDefaultDomainReference() == null) {
            WTContainer parent = container.getContainer();
            AdminDomainRef parentDomain = parent == null || parent.getDefaultDomainReference() == null || WTContainerHelper.isExchangeContainer(parent)
                  ? AdministrativeDomainHelper.getGlobalDomainRef(AdministrativeDomainHelper.DEFAULT_DOMAIN)
                  : parent.getDefaultDomainReference();
            AdministrativeDomain domain = AdministrativeDomain.newAdministrativeDomain(container.getName(), parentDomain, null);
            domain = (AdministrativeDomain) PersistenceHelper.manager.store(domain);
            container.setDefaultDomainReference(AdminDomainRef.newAdminDomainRef(domain));
         }
      } catch (WTPropertyVetoException e) {
         throw new WTContainerException(e);
      }

      container = (WTContainer) PersistenceHelper.manager.store(container);
      WTContainerRef ref = WTContainerRef.newWTContainerRef(container);

      try {
         AdministrativeDomain domain = (AdministrativeDomain) container.getDefaultDomainReference().getObject();
         domain.setContainerReference(ref);
         PersistenceHelper.manager.modify(domain);
         AdministrativeDomain system = AdministrativeDomain.newAdministrativeDomain("System", container.getDefaultDomainReference(), ref);
         system = (AdministrativeDomain) PersistenceHelper.manager.store(system);
         container.setSystemDomainReference(AdminDomainRef.newAdminDomainRef(system));

         WTGroup admins = WTGroup.newWTGroup("Administrators");
         admins.setDescription("Administrators of " + container.getName());
         admins = DirectoryHelperSvr.saveInternalGroup(admins, container);
         admins.addMember(creator);
         container.setAdministrators(admins);
         if (container instanceof OrgContainer) {
            mapInternalGroup(WTContainerHelper.ALL_PARTICIPATING_MEMBERS_NAME, container);
         }
         mapInternalGroup(WTContainerHelper.PROFILE_GROUPS, container);
         mapInternalGroup(WTContainerHelper.DISABLED_PROFILE_GROUPS, container);
      } catch (WTPropertyVetoException e) {
         throw new WTContainerException(e);
      }
      return (WTContainer) PersistenceHelper.manager.modify(container);
   }

   /** Makes the container's internal group of the name and maps it to the role of that name in the container. */
   private static void mapInternalGroup(String name, WTContainer container) throws WTException {
      WTGroup group = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup(name), container);
      wt.team.TeamHelper.service.addRolePrincipalMap(wt.project.Role.toRole(name), group, (wt.team.WTRoleHolder2) container);
   }
}
