// Stand-in for the platform's paging session statement: a further page of an open paging session.
package wt.query;

import java.util.List;

import wt.util.WTPropertyVetoException;

public class PagingSessionSpec implements PageableQuerySpec {
	private static final long serialVersionUID = 1L;

	private final long sessionId;
	private int offset;
	private int range = -1;

	public PagingSessionSpec(long sessionId) {
		this.sessionId = sessionId;
	}

	public long getSessionId() {
		return sessionId;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public void setOffset(int offset) throws WTPropertyVetoException {
		if (offset < 0) {
			throw new WTPropertyVetoException("wt.query.queryResource", "INVALID_OFFSET", new Object[] { offset }, null);
		}
		this.offset = offset;
	}

	@Override
	public int getRange() {
		return range;
	}

	@Override
	public void setRange(int range) throws WTPropertyVetoException {
		this.range = range;
	}

	@Override
	public boolean isSingleSelect() {
		return false;
	}

	/** The rows are those the session keeps; the persistence manager answers this spec from its session cache. */
	@Override
	public List<Object[]> evaluate() throws QueryException {
		throw new QueryException("wt.query.queryResource", "PAGING_SESSION_SPEC", new Object[] { sessionId });
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
