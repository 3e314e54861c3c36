// Stand-in for the platform's team-managed object: an object that references its team.
package wt.team;

import wt.fc.Persistable;

public interface TeamManaged extends Persistable {
	TeamReference getTeamId();

	void setTeamId(TeamReference teamId);
}
