package wt.fv;

/**
 * Content that the revaulting process can move to another vault; it remembers the revault
 * session that last handled it.
 */
public interface Revaultable extends wt.fc.Persistable {

	public long getRevaultSessionId();

	public void setRevaultSessionId(long revaultSessionId) throws wt.util.WTPropertyVetoException;

	public long getStreamId();
}
