/*
 * Checks that UpdateSharedContainerMapAdHocACLs gives a project's role holders access to a map
 * shared into the project. Running as the administrator, the test builds a project whose MEMBERS
 * role maps to a group that contains gina, then stores a map that targets the project. It runs the
 * utility twice, first as gina and then as an administrator. Access is checked after each run, and
 * only the administrator's run changes it.
 */
package wt.inf.sharing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.PersistenceHelper;
import wt.inf.container.DirectoryHelperSvr;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTUser;
import wt.project.Role;
import wt.projmgmt.admin.Project2;
import wt.services.PartServices;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.team.TeamHelper;

/** UpdateSharedContainerMapAdHocACLs grants the project's roles access to the maps shared into it. */
class SharingJobTest {
	@RegisterExtension
	static final PartServices services = new PartServices("60");

	@Test
	void projectRolesGetAccessToSharedMaps() throws Exception {
		PartServices.asAdministrator(() -> {
			// The exchange is created only when none exists, so the test works whether or not one
			// was made before.
			if (WTContainerHelper.getExchangeRef() == null) {
				WTContainerServerHelper.service.createExchange();
			}
			Project2 project = Project2.newProject2();
			project.setName("Shared Project");
			project.setPseudoType(1);
			project = (Project2) WTContainerHelper.service.create(project);
			// The group is saved inside the project and mapped to the MEMBERS role, so adding gina
			// to it gives her that role.
			WTGroup members = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup("members"), project);
			TeamHelper.service.addRolePrincipalMap(Role.toRole("MEMBERS"), members, project);
			WTUser gina = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("gina"));
			OrganizationServicesHelper.manager.addMember(members, gina);

			SharedContainerMap map = SharedContainerMap.newSharedContainerMap();
			map.setTargetContainerRef(WTContainerRef.newWTContainerRef(project));
			map.setContainerReference(WTContainerHelper.getExchangeRef());
			map = (SharedContainerMap) PersistenceHelper.manager.store(map);
			// Before the utility has run, gina cannot read the map.
			assertFalse(AccessControlHelper.manager.hasAccess(gina, map, AccessPermission.READ));

			// only exchange administrators may run it: anyone else changes nothing
			SessionContext.setEffectivePrincipal(gina);
			new UpdateSharedContainerMapAdHocACLs.Server().execute();
			assertFalse(AccessControlHelper.manager.hasAccess(gina, map, AccessPermission.READ));

			// Switching back to the administrator lets the same call take effect.
			SessionHelper.manager.setAdministrator();
			new UpdateSharedContainerMapAdHocACLs.Server().execute();
			// The check asks for MODIFY, so the granted entry covers more than the READ checked
			// before.
			assertTrue(AccessControlHelper.manager.hasAccess(gina, map, AccessPermission.MODIFY));
		});
	}
}
