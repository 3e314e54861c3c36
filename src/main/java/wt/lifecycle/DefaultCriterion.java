package wt.lifecycle;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

/**
 * Links a phase template (role A) to one of its default criteria (role B, "criteria").
 */
public class DefaultCriterion extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	public static DefaultCriterion newDefaultCriterion(PhaseTemplate phaseTemplate, Criterion criterion) throws WTException {
		DefaultCriterion link = new DefaultCriterion();
		link.initialize(phaseTemplate, criterion);
		return link;
	}

	public Criterion getCriteria() {
		return (Criterion) getRoleBObject();
	}
}
