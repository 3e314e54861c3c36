package wt.lifecycle;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A transition from one phase template (role A) to another (role B), named by its transition.
 */
public class PhaseSuccession extends ObjectToObjectLink {
	private static final long serialVersionUID = 1L;

	private Transition name;

	public static PhaseSuccession newPhaseSuccession(PhaseTemplate from, PhaseTemplate to) throws WTException {
		PhaseSuccession link = new PhaseSuccession();
		link.initialize(from, to);
		return link;
	}

	public Transition getName() {
		return name;
	}

	public void setName(Transition name) throws WTPropertyVetoException {
		this.name = name;
	}
}
