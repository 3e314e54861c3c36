/*
 * Checks that the platform structures licence depends on both an installed flag and membership in
 * the licence group. The test creates two users and puts only one in the group, then sets the flag
 * and checks both users. It also checks that the ESI facade answers as not installed and refuses
 * to assign targets.
 */
package wt.facade.platformstructures;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.facade.esi.ESIFacade;
import wt.org.LicenseGroups;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTUser;
import wt.services.PartServices;
import wt.session.SessionHelper;
import wt.util.WTException;

/** The platform structures licence is granted by membership of the licence group only; optional modules answer "not installed". */
class FacadesJobTest {
	/**
	 * The system property that marks the module as installed; the test reads it back through
	 * WTProperties.
	 */
	private static final String INSTALLED = "wt.installed.Windchill.PlatformStructures";
	@RegisterExtension
	static final PartServices services = new PartServices("60");

	@AfterAll
	static void stop() {
		// Clearing the property keeps later tests from seeing the module as installed.
		System.clearProperty(INSTALLED);
	}

	@Test
	void licenceByGroupMembershipAndModulesNotInstalled() throws Exception {
		// The session runs as administrator before creating principals and adding group members.
		SessionHelper.manager.setAdministrator();
		WTUser carol = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("carol"));
		WTUser dave = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("dave"));
		// The group takes the name LicenseGroups gives for the platform structures licence, so
		// membership in it is what grants the licence.
		WTGroup licence = (WTGroup) OrganizationServicesHelper.manager.createPrincipal(WTGroup.newWTGroup(LicenseGroups.PLATFORM_STRUCTURES.getGroupName()));
		OrganizationServicesHelper.manager.addMember(licence, carol);

		// Even a group member is refused while the installed property is absent.
		assertFalse(PlatformStructuresFacade.isPlatformStructuresUser(carol)); // not installed
		System.setProperty(INSTALLED, "true");
		// WTProperties is reset so that the system property set above is read again.
		wt.util.WTProperties.reset();
		assertTrue(PlatformStructuresFacade.isPlatformStructuresUser(carol));
		// dave is not in the licence group, so he is refused although the module is now installed.
		assertFalse(PlatformStructuresFacade.isPlatformStructuresUser(dave));

		assertFalse(ESIFacade.isInstalled());
		// assignTargets throws WTException even for an empty list while ESI is not installed.
		assertThrows(WTException.class, () -> ESIFacade.assignTargets(carol, java.util.List.of()));
	}
}
