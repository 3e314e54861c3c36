// Stand-in for the platform's paging session record: the stored row of an open paged query, its
// id the session id, its modify stamp the last use and its total count the number of rows (a
// negative count is a failure status).
package wt.fc;

public class PagingSession extends WTObject {
	private static final long serialVersionUID = 1L;
	public static final String TOTAL_COUNT = "totalCount";

	int totalCount;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public long getSessionId() {
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(this);
		return oid == null ? 0 : oid.getId();
	}
}
