// Stand-in for the platform's paged query result: one page of the rows of a paging session.
package wt.fc;

public class PagingQueryResult extends QueryResult {
	private static final long serialVersionUID = 1L;

	private final long sessionId;
	private final int totalSize;
	private final int offset;

	public PagingQueryResult(ObjectVectorIfc page, long sessionId, int totalSize, int offset) {
		super(page);
		this.sessionId = sessionId;
		this.totalSize = totalSize;
		this.offset = offset;
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getOffset() {
		return offset;
	}
}
