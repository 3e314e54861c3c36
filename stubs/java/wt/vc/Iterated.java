// Stand-in for the platform's iterated (versioned) object: an iteration of a master.
package wt.vc;

import wt.fc.Persistable;

public interface Iterated extends Persistable {
	Mastered getMaster();

	IterationInfo getIterationInfo();

	boolean isLatestIteration();

	/** The iteration's identifier, from its iteration info. */
	default IterationIdentifier getIterationIdentifier() {
		return new IterationIdentifier(getIterationInfo().getIdentifier());
	}
}
