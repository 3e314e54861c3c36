package wt.lifecycle;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

/**
 * The phase an object is in: the phase template it follows and the object it belongs to.
 */
public class Phase extends WTObject {
	private static final long serialVersionUID = 1L;

	private ObjectReference phaseTemplateReference;
	private ObjectReference lifeCycleManagedReference;

	public ObjectReference getPhaseTemplateReference() {
		return phaseTemplateReference;
	}

	public void setPhaseTemplateReference(ObjectReference phaseTemplateReference) {
		this.phaseTemplateReference = phaseTemplateReference;
	}

	public ObjectReference getLifeCycleManagedReference() {
		return lifeCycleManagedReference;
	}

	public void setLifeCycleManagedReference(ObjectReference lifeCycleManagedReference) {
		this.lifeCycleManagedReference = lifeCycleManagedReference;
	}
}
