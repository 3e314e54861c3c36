package wt.facade.platformstructures;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.facade.esi.ESIFacade;
import wt.method.RemoteMethodServer;
import wt.org.LicenseGroups;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTUser;
import wt.services.StandardServicesHandler;
import wt.session.SessionHelper;
import wt.util.WTException;

/** Job I1: the platform structures licence is granted by membership of the licence group only; optional modules answer "not installed". */
class FacadesJobTest {
	private static final String INSTALLED = "wt.installed.Windchill.PlatformStructures";
	private static StandardServicesHandler handler;
	private static boolean serverFlag;

	@BeforeAll
	static void start() throws Exception {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "facades");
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
		System.clearProperty(INSTALLED);
		System.clearProperty("wt.codebase.location");
		wt.util.WTProperties.reset();
		RemoteMethodServer.ServerFlag = serverFlag;
	}

	@Test
	void licenceByGroupMembershipAndModulesNotInstalled() throws Exception {
		SessionHelper.manager.setAdministrator();
		WTUser carol = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("carol"));
		WTUser dave = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("dave"));
		WTGroup licence = (WTGroup) OrganizationServicesHelper.manager.createPrincipal(WTGroup.newWTGroup(LicenseGroups.PLATFORM_STRUCTURES.getGroupName()));
		OrganizationServicesHelper.manager.addMember(licence, carol);

		assertFalse(PlatformStructuresFacade.isPlatformStructuresUser(carol)); // not installed
		System.setProperty(INSTALLED, "true");
		wt.util.WTProperties.reset();
		assertTrue(PlatformStructuresFacade.isPlatformStructuresUser(carol));
		assertFalse(PlatformStructuresFacade.isPlatformStructuresUser(dave));

		assertFalse(ESIFacade.isInstalled());
		assertThrows(WTException.class, () -> ESIFacade.assignTargets(carol, java.util.List.of()));
	}
}
