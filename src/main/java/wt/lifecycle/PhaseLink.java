package wt.lifecycle;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

/**
 * Links a lifecycle template (role A) to one of its phase templates (role B).
 */
public class PhaseLink extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static PhaseLink newPhaseLink(LifeCycleTemplate template, PhaseTemplate phaseTemplate) throws WTException {
		PhaseLink link = new PhaseLink();
		link.initialize(template, phaseTemplate);
		return link;
	}

	public LifeCycleTemplate getLifeCycleTemplate() {
		return (LifeCycleTemplate) getRoleAObject();
	}

	public PhaseTemplate getPhaseTemplate() {
		return (PhaseTemplate) getRoleBObject();
	}
}
