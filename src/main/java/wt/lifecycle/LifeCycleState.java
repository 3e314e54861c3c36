package wt.lifecycle;

import java.io.Serializable;

/**
 * The lifecycle part of a lifecycle-managed object: the template it runs (lifeCycleId) and its
 * current state.
 */
public class LifeCycleState implements Serializable {
	private static final long serialVersionUID = 1L;

	private LifeCycleTemplateReference lifeCycleId;
	private State state;

	public LifeCycleTemplateReference getLifeCycleId() {
		return lifeCycleId;
	}

	public void setLifeCycleId(LifeCycleTemplateReference lifeCycleId) {
		this.lifeCycleId = lifeCycleId;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
