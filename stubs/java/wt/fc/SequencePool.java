// Stand-in for the platform's pool of a sequence's values: the next value of the sequence class's
// datastore sequence.
package wt.fc;

import wt.util.WTException;

public class SequencePool {
	private final Class sequenceClass;

	public SequencePool(Class sequenceClass) {
		this.sequenceClass = sequenceClass;
	}

	public long next() throws WTException {
		return Long.parseLong(StandardPersistenceManager.getInstance().getNextSequence(sequenceClass));
	}
}
