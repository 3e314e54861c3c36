/*
 * Builds a part with two iterations that share one team, a workflow process on the latest
 * iteration under that team, and a role map that gives a user the MEMBER role in the team. It then
 * runs the reassign cleanup on the latest iteration. The checks confirm that the earlier iteration
 * and the process no longer carry a team, and that no role maps or teams are left in the store.
 */
package wt.lifecycle.utility.reassign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.lifecycle.utility.UtilityLogger;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.query.QuerySpec;
import wt.session.SessionHelper;
import wt.team.RolePrincipalMap;
import wt.team.Team;
import wt.team.TeamReference;
import wt.workflow.engine.WfProcess;
import wt.services.PartServices;

/** Cleanup of a reassigned object: each step runs in its own started transaction and removes the advanced lifecycle data. */
class LCReassignCleanupTest {
	/**
	 * Static, so the server-side services are registered once for every test in the class.
	 */
	@RegisterExtension
	static final PartServices server = PartServices.serverSide();

	@Test
	void cleanupRemovesTeamRoleMapsAndProcessTeams() throws Exception {
		// The setup runs as the administrator, which then creates the user, team, role map, parts
		// and process below.
		SessionHelper.manager.setAdministrator();
		WTUser user = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("teammate"));
		Team team = (Team) PersistenceHelper.manager.store(Team.newTeam("P-300 team"));
		TeamReference teamRef = TeamReference.newTeamReference(team);
		PersistenceHelper.manager.store(RolePrincipalMap.newRolePrincipalMap(wt.project.Role.toRole("MEMBER"), user, team));

		WTPart first = WTPart.newWTPart("P-300", "Plate");
		first.setTeamId(teamRef);
		// The first iteration is stored as not latest, so the part stored next stands as the
		// latest iteration of the same master.
		first.getIterationInfo().setLatest(false);
		first = (WTPart) PersistenceHelper.manager.store(first);
		WTPart latest = new WTPart();
		latest.setMaster(first.getMaster());
		latest.setTeamId(teamRef);
		latest.getIterationInfo().setIdentifier("2");
		// The predecessor reference chains the second iteration to the first, so both belong to
		// one version history.
		latest.getIterationInfo().setPredecessor(ObjectReference.newObjectReference(first));
		latest = (WTPart) PersistenceHelper.manager.store(latest);
		WfProcess process = new WfProcess();
		process.setBusinessObjectReference(ObjectReference.newObjectReference(latest));
		process.setTeamId(teamRef);
		process = (WfProcess) PersistenceHelper.manager.store(process);

		// The same part is given for all three arguments; the assertions expect a count of 1 from
		// this run.
		int cleared = new LCReassignCleanup(new UtilityLogger(), true).doCleanup(latest, latest, latest);

		assertEquals(1, cleared);
		// Each object is refreshed, so the checks read what the cleanup wrote to the store and not
		// the copies held in memory.
		assertNull(((WTPart) PersistenceHelper.manager.refresh(first)).getTeamId());
		assertNull(((WfProcess) PersistenceHelper.manager.refresh(process)).getTeamId());
		// Empty queries over all RolePrincipalMap and Team rows show that the map and the team
		// were deleted, not only unlinked.
		assertEquals(0, PersistenceHelper.manager.find(new QuerySpec(RolePrincipalMap.class)).size());
		assertEquals(0, PersistenceHelper.manager.find(new QuerySpec(Team.class)).size());
	}
}
