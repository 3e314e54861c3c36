// Stand-in for the platform's reference to a team.
package wt.team;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

public class TeamReference extends ObjectReference {
	private static final long serialVersionUID = 1L;

	public TeamReference() {
	}

	protected TeamReference(ObjectIdentifier key) {
		super(key);
	}

	public static TeamReference newTeamReference(Team team) throws WTException {
		TeamReference ref = new TeamReference(PersistenceHelper.getObjectIdentifier(team));
		ref.setObject(team);
		return ref;
	}
}
