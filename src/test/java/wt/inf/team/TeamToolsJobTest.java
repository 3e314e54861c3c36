/*
 * Tests three team utilities, each run as the administrator through PartServices.
 * CreateContextOrgGroups runs through run(), which captures what it prints: report mode only
 * prints, while create mode builds an orgs group with one group per organisation of the team's
 * members. DeleteLocalTeamAndMoveMembers and AddSharedTeamToContexts each read a file of container
 * paths, one per line, and answer a text result that the tests search for messages. The tests then
 * check group membership and each library's team references.
 */
package wt.inf.team;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.PersistenceHelper;
import wt.inf.container.DirectoryHelperSvr;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerServerHelper;
import wt.inf.library.WTLibrary;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTUser;
import wt.project.Role;
import wt.services.PartServices;
import wt.session.SessionHelper;
import wt.team.TeamHelper;

/** CreateContextOrgGroups REPORT then CREATE over the stored container teams. */
class TeamToolsJobTest {
	/**
	 * The extension starts the services that every test of the class uses.
	 */
	@RegisterExtension
	static final PartServices services = new PartServices("60");

	/**
	 * processContextOrgGroups prints its results, so System.out is swapped for an auto-flushing
	 * buffer and restored in finally, even when the call throws.
	 */
	private static String run(Boolean report) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			CreateContextOrgGroups.CreateContextOrgGroupsServer.processContextOrgGroups(report);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void reportThenCreateContextOrgGroups() throws Exception {
		PartServices.asAdministrator(() -> {
			if (WTContainerHelper.getExchangeRef() == null) {
				WTContainerServerHelper.service.createExchange();
			}
			WTLibrary lib = WTLibrary.newWTLibrary();
			lib.setName("Parts Library");
			lib = (WTLibrary) WTContainerHelper.service.create(lib);

			// This team is stored with the library as its container, but the library is never
			// updated to refer to it.
			ContainerTeam team = ContainerTeam.newContainerTeam("Parts Library", false);
			team.setContainer(lib);
			team = (ContainerTeam) PersistenceHelper.manager.store(team);
			WTGroup roleGroups = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup("roleGroups"), lib);
			// The role group roleGroups holds MEMBERS, and dave is in MEMBERS, so dave reaches the
			// team only through a nested group.
			TeamHelper.service.addRolePrincipalMap(Role.toRole("roleGroups"), roleGroups, team);
			WTGroup members = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup("MEMBERS"), lib);
			OrganizationServicesHelper.manager.addMember(roleGroups, members);
			WTUser dave = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("dave"));
			OrganizationServicesHelper.manager.addMember(members, dave);
			// dave also belongs to the organisation Acme Corp, which is the organisation the orgs
			// group is expected to reflect.
			WTOrganization acme = (WTOrganization) OrganizationServicesHelper.manager.createPrincipal(WTOrganization.newWTOrganization("Acme Corp"));
			OrganizationServicesHelper.manager.addMember(acme, dave);

			// Report mode (TRUE) only prints: afterwards the orgs group still does not exist.
			String report = run(Boolean.TRUE);
			assertTrue(report.contains("No orgs group for local team ContainerTeam[Parts Library]"), report);
			assertNull(ContainerTeamHelper.service.findContainerTeamGroup(team, null, "orgs"));

			// Create mode (FALSE) builds the orgs group and, inside it, a group named after each
			// organisation of the team's members.
			String create = run(Boolean.FALSE);
			assertTrue(create.contains("Creating orgs group for local team"), create);
			WTGroup orgs = ContainerTeamHelper.service.findContainerTeamGroup(team, "orgs", "orgs");
			assertNotNull(orgs);
			WTGroup acmeGroup = ContainerTeamHelper.service.findContainerTeamGroup(team, "orgs", "Acme Corp");
			assertNotNull(acmeGroup, create);
			// dave is found in the Acme Corp group even though he reached the team only through
			// nested groups.
			assertTrue(OrganizationServicesHelper.manager.isMember(acmeGroup, dave));

			// A third run in report mode now finds the group it created.
			assertTrue(run(Boolean.TRUE).contains("Found orgs group for team"));
		});
	}

	@Test
	void deleteLocalTeamMovesMembersToSharedTeam() throws Exception {
		PartServices.asAdministrator(() -> {
			if (WTContainerHelper.getExchangeRef() == null) {
				WTContainerServerHelper.service.createExchange();
			}
			wt.inf.container.OrgContainer org = (wt.inf.container.OrgContainer) WTContainerHelper.service
					.create(wt.inf.container.OrgContainer.newOrgContainer("Shared Org", null));
			WTLibrary lib = WTLibrary.newWTLibrary();
			lib.setName("Team Library");
			lib.setContainer(org);
			lib = (WTLibrary) WTContainerHelper.service.create(lib);

			// The shared team belongs to the organisation and the local team to the library; the
			// boolean passed to newContainerTeam differs between the two.
			ContainerTeam shared = ContainerTeam.newContainerTeam("Shared Team", true);
			shared.setContainer(org);
			shared = (ContainerTeam) PersistenceHelper.manager.store(shared);
			ContainerTeam local = ContainerTeam.newContainerTeam("Team Library", false);
			local.setContainer(lib);
			local = (ContainerTeam) PersistenceHelper.manager.store(local);
			WTUser erin = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("erin"));
			WTUser frank = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("frank"));
			// erin holds a role on the local team and frank is a guest, so both kinds of
			// membership have to be moved.
			ContainerTeamHelper.service.addMember(local, Role.toRole("MEMBERS"), erin);
			ContainerTeamHelper.service.addGuestMembers(local, java.util.List.of(frank));
			// The library refers to both teams and is marked extendable before the utility runs,
			// and the update stores that state.
			lib.getContainerTeamManagedInfo().setSharedTeamReference(ContainerTeamReference.newContainerTeamReference(shared));
			lib.getContainerTeamManagedInfo().setLocalTeamReference(ContainerTeamReference.newContainerTeamReference(local));
			lib.getContainerTeamManagedInfo().setExtendable(true);
			wt.fc.PersistenceServerHelper.manager.update(lib);

			Path input = Files.createTempFile(Path.of("target"), "contexts", ".txt");
			// The input holds the library's path, an empty line, and a path that does not exist.
			Files.writeString(input, WTContainerHelper.getPath(lib) + "\n\n/wt.inf.container.OrgContainer=Nowhere\n");
			String result = DeleteLocalTeamAndMoveMembers.Server.runUtility(input.toString());
			assertTrue(result.contains("has successfully had the local team removed"), result);
			// An unknown path gives an ERROR line in the result, while the library listed before
			// it is still processed.
			assertTrue(result.contains("ERROR: No container could be found for the line: /wt.inf.container.OrgContainer=Nowhere"), result);
			// erin ends up in the shared team's MEMBERS role group and frank in its GUEST group.
			assertTrue(OrganizationServicesHelper.manager.isMember(ContainerTeamHelper.service.findContainerTeamGroup(shared, "roleGroups", "MEMBERS"), erin));
			assertTrue(OrganizationServicesHelper.manager.isMember(ContainerTeamHelper.service.findContainerTeamGroup(shared, "GUEST", "GUEST"), frank));
			// Read back from the store, the library has no container team reference and is no
			// longer extendable.
			WTLibrary after = (WTLibrary) PersistenceHelper.manager.refresh(lib);
			assertNull(after.getContainerTeamReference());
			assertTrue(!after.getContainerTeamManagedInfo().isExtendable());
		});
	}

	/** A library of the organisation with its local team. */
	private static WTLibrary library(wt.inf.container.OrgContainer org, String name) throws Exception {
		WTLibrary lib = WTLibrary.newWTLibrary();
		lib.setName(name);
		lib.setContainer(org);
		lib = (WTLibrary) WTContainerHelper.service.create(lib);
		ContainerTeam local = ContainerTeam.newContainerTeam(name, false);
		local.setContainer(lib);
		// The team can only be stored after the library is created, because the library is its
		// container.
		local = (ContainerTeam) PersistenceHelper.manager.store(local);
		lib.getContainerTeamManagedInfo().setLocalTeamReference(ContainerTeamReference.newContainerTeamReference(local));
		// The update stores the library's new local team reference.
		wt.fc.PersistenceServerHelper.manager.update(lib);
		return lib;
	}

	@Test
	void addSharedTeamToContexts() throws Exception {
		PartServices.asAdministrator(() -> {
			if (WTContainerHelper.getExchangeRef() == null) {
				WTContainerServerHelper.service.createExchange();
			}
			wt.inf.container.OrgContainer org = (wt.inf.container.OrgContainer) WTContainerHelper.service
					.create(wt.inf.container.OrgContainer.newOrgContainer("Team Org", null));
			WTLibrary lib = library(org, "Project Library");
			WTLibrary lib2 = library(org, "Second Library");
			// The local team is read back through the service from the reference that library()
			// stored.
			ContainerTeam local = ContainerTeamHelper.service.getContainerTeam(lib);

			ContainerTeam shared = ContainerTeam.newContainerTeam("Customer_Shared_Team_1", true);
			shared.setContainer(org);
			shared = (ContainerTeam) PersistenceHelper.manager.store(shared);
			WTUser gina = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("gina"));
			// gina holds the administrator role of ContainerTeam on the shared team.
			ContainerTeamHelper.service.addMember(shared, WTContainerHelper.getAdminRole(ContainerTeam.class), gina);
			// REVIEWER is added with no principal, so the shared team has that role but no member
			// in it.
			ContainerTeamHelper.service.addMember(shared, Role.toRole("REVIEWER"), null);

			Path input = Files.createTempFile(Path.of("target"), "shared", ".txt");
			// The first line names the shared team after the SharedTeam: prefix; each following
			// line gives one context path.
			Files.writeString(input, "SharedTeam:Customer_Shared_Team_1\n" + WTContainerHelper.getPath(lib) + "\n" + WTContainerHelper.getPath(lib2) + "\n");
			String result = AddSharedTeamToContexts.Server.runUtility(input.toString());
			// The result text is passed as the failure message, so a failure shows the utility's
			// output.
			assertNotNull(((WTLibrary) PersistenceHelper.manager.refresh(lib2)).getSharedTeamReference(), result);
			WTLibrary after = (WTLibrary) PersistenceHelper.manager.refresh(lib);
			assertNotNull(after.getSharedTeamReference());
			assertTrue(after.getContainerTeamManagedInfo().isExtendable());
			// the shared team's managers administer the context; its roles extend the local team; its members participate in the org
			assertTrue(WTContainerHelper.service.isAdministrator(wt.inf.container.WTContainerRef.newWTContainerRef(after), gina));
			// The REVIEWER role reaches the library's local team as a role group even though
			// nobody holds it.
			assertNotNull(ContainerTeamHelper.service.findContainerTeamGroup(local, "roleGroups", "REVIEWER"));
			// gina becomes a participating member of the organisation through the shared team.
			assertTrue(OrganizationServicesHelper.manager.isMember(WTContainerHelper.service.getAllParticipatingMembersGroup(org), gina));
			// a second run finds the context already associated
			assertTrue(AddSharedTeamToContexts.Server.runUtility(input.toString()).contains("is already associated to the shared team"));
		});
	}
}
