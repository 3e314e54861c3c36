package wt.fv;

/**
 * The datastore sequence of stream ids (STREAMID_SEQ); PersistenceHelper.manager.getNextSequence(StreamIDSeq.class) draws
 * its next value.
 */
public class StreamIDSeq {
	private StreamIDSeq() {
	}
}
