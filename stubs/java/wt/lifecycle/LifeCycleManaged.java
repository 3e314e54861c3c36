// Stand-in for the platform's life-cycle-managed interface: an object in a life cycle state of a template, with its team.
package wt.lifecycle;

import wt.fc.Persistable;

public interface LifeCycleManaged extends Persistable, wt.team.TeamManaged {
	State getLifeCycleState();

	LifeCycleState getState();
}
