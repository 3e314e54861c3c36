package wt.inf.team;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.inf.container.DirectoryHelperSvr;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerServerHelper;
import wt.inf.library.WTLibrary;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTUser;
import wt.project.Role;
import wt.services.StandardServicesHandler;
import wt.session.SessionHelper;
import wt.team.TeamHelper;

/** Job F6: CreateContextOrgGroups REPORT then CREATE over the stored container teams. */
class TeamToolsJobTest {
	private static StandardServicesHandler handler;

	@BeforeAll
	static void start() throws Exception {
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "teams");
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
		wt.session.SessionContext.setEffectivePrincipal(null);
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty("wt.codebase.location");
		wt.util.WTProperties.reset();
	}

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
		MethodContext context = new MethodContext(null, null);
		try {
			SessionHelper.manager.setAdministrator();
			if (WTContainerHelper.getExchangeRef() == null) {
				WTContainerServerHelper.service.createExchange();
			}
			WTLibrary lib = WTLibrary.newWTLibrary();
			lib.setName("Parts Library");
			lib = (WTLibrary) WTContainerHelper.service.create(lib);

			ContainerTeam team = ContainerTeam.newContainerTeam("Parts Library", false);
			team.setContainer(lib);
			team = (ContainerTeam) PersistenceHelper.manager.store(team);
			WTGroup roleGroups = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup("roleGroups"), lib);
			TeamHelper.service.addRolePrincipalMap(Role.toRole("roleGroups"), roleGroups, team);
			WTGroup members = DirectoryHelperSvr.saveInternalGroup(WTGroup.newWTGroup("MEMBERS"), lib);
			OrganizationServicesHelper.manager.addMember(roleGroups, members);
			WTUser dave = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("dave"));
			OrganizationServicesHelper.manager.addMember(members, dave);
			WTOrganization acme = (WTOrganization) OrganizationServicesHelper.manager.createPrincipal(WTOrganization.newWTOrganization("Acme Corp"));
			OrganizationServicesHelper.manager.addMember(acme, dave);

			String report = run(Boolean.TRUE);
			assertTrue(report.contains("No orgs group for local team ContainerTeam[Parts Library]"), report);
			assertNull(ContainerTeamHelper.service.findContainerTeamGroup(team, null, "orgs"));

			String create = run(Boolean.FALSE);
			assertTrue(create.contains("Creating orgs group for local team"), create);
			WTGroup orgs = ContainerTeamHelper.service.findContainerTeamGroup(team, "orgs", "orgs");
			assertNotNull(orgs);
			WTGroup acmeGroup = ContainerTeamHelper.service.findContainerTeamGroup(team, "orgs", "Acme Corp");
			assertNotNull(acmeGroup, create);
			assertTrue(OrganizationServicesHelper.manager.isMember(acmeGroup, dave));

			assertTrue(run(Boolean.TRUE).contains("Found orgs group for team"));
		} finally {
			context.unregister();
		}
	}
}
