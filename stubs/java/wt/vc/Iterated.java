// Stand-in for the platform's iterated (versioned) object: an iteration of a master.
package wt.vc;

import wt.fc.Persistable;

public interface Iterated extends Persistable {
	Mastered getMaster();

	IterationInfo getIterationInfo();

	boolean isLatestIteration();

	/** The iteration's identifier, from its iteration info. */
	default IterationIdentifier getIterationIdentifier() {
		return getIterationInfo().getIdentifier();
	}

	/** A reference to the iteration's master. */
	default wt.fc.ObjectReference getMasterReference() throws wt.util.WTException {
		return getMaster() == null ? null : wt.fc.ObjectReference.newObjectReference(getMaster());
	}

	/** The principal that made the iteration, from its iteration info. */
	default wt.org.WTPrincipalReference getCreator() {
		return getIterationInfo().getCreator();
	}

	/** The principal that last changed the iteration, from its iteration info. */
	default wt.org.WTPrincipalReference getModifier() {
		return getIterationInfo().getModifier();
	}
}
