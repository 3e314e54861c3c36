package wt.fv;

/**
 * Content whose bytes are identified by a stream id, which several contents may share (the
 * same file uploaded more than once); StreamIdentity keeps each shared stream id.
 */
public interface UniquelyIdentifiedContent extends wt.fc.Persistable {
	public long getStreamId();
}
