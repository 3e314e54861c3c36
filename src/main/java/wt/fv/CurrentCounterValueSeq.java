package wt.fv;

/**
 * The datastore sequence of the counter values of the vault cleanup audit; PersistenceHelper.manager.getNextSequence(CurrentCounterValueSeq.class) draws
 * its next value.
 */
public class CurrentCounterValueSeq {
	private CurrentCounterValueSeq() {
	}
}
