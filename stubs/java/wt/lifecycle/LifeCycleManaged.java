// Stand-in for the platform's life-cycle-managed interface: an object in a life cycle state.
package wt.lifecycle;

import wt.fc.Persistable;

public interface LifeCycleManaged extends Persistable {
	State getLifeCycleState();
}
