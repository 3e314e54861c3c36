package wt.inf.sharing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.PersistenceHelper;
import wt.inf.container.DirectoryHelperSvr;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTUser;
import wt.project.Role;
import wt.projmgmt.admin.Project2;
import wt.services.StandardServicesHandler;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.team.TeamHelper;

/** Job F7: UpdateSharedContainerMapAdHocACLs grants the project's roles access to the maps shared into it. */
class SharingJobTest {
	private static StandardServicesHandler handler;

	@BeforeAll
	static void start() throws Exception {
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "sharing");
		Files.writeString(codebase.resolve("service.properties"),
				Files.readString(Path.of("codebase", "service.properties")).replaceAll("(?m)^wt\\.services\\.service\\.(?!60)\\d+=.*$", ""));
		System.setProperty("wt.codebase.location", codebase.toString());
		wt.util.WTProperties.reset();
		handler = new StandardServicesHandler();
		handler.start();
	}

	@AfterAll
	static void stop() throws Exception {
		handler.stop();
		SessionContext.setEffectivePrincipal(null);
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.codebase.location");
		wt.util.WTProperties.reset();
	}

	@Test
	void projectRolesGetAccessToSharedMaps() throws Exception {
		MethodContext context = new MethodContext(null, null);
		try {
			SessionHelper.manager.setAdministrator();
			if (WTContainerHelper.getExchangeRef() == null) {
				WTContainerServerHelper.service.createExchange();
			}
			Project2 project = Project2.newProject2();
			project.setName("Shared Project");
			project.setPseudoType(1);
			project = (Project2) WTContainerHelper.service.create(project);
			WTGroup members = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup("members"), project);
			TeamHelper.service.addRolePrincipalMap(Role.toRole("MEMBERS"), members, project);
			WTUser gina = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("gina"));
			OrganizationServicesHelper.manager.addMember(members, gina);

			SharedContainerMap map = SharedContainerMap.newSharedContainerMap();
			map.setTargetContainerRef(WTContainerRef.newWTContainerRef(project));
			map.setContainerReference(WTContainerHelper.getExchangeRef());
			map = (SharedContainerMap) PersistenceHelper.manager.store(map);
			assertFalse(AccessControlHelper.manager.hasAccess(gina, map, AccessPermission.READ));

			// only exchange administrators may run it: anyone else changes nothing
			SessionContext.setEffectivePrincipal(gina);
			new UpdateSharedContainerMapAdHocACLs.Server().execute();
			assertFalse(AccessControlHelper.manager.hasAccess(gina, map, AccessPermission.READ));

			SessionHelper.manager.setAdministrator();
			new UpdateSharedContainerMapAdHocACLs.Server().execute();
			assertTrue(AccessControlHelper.manager.hasAccess(gina, map, AccessPermission.MODIFY));
		} finally {
			context.unregister();
		}
	}
}
