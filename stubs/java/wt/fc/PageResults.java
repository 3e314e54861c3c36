// Stand-in for the platform's page results table: one row per result row of a paging session,
// holding the ids of the row's objects (one column per selected class), its position (rowOrder,
// 1-based) and the position of its group (groupOrder).
package wt.fc;

public class PageResults extends WTObject {
	private static final long serialVersionUID = 1L;
	public static final String[] OID_NAMES = { "oid0", "oid1", "oid2", "oid3", "oid4" };

	long sessionId;
	long oid0;
	long oid1;
	long oid2;
	long oid3;
	long oid4;
	int rowOrder;
	int groupOrder;

	public long getSessionId() {
		return sessionId;
	}

	public long getOid0() {
		return oid0;
	}

	public long getOid1() {
		return oid1;
	}

	public long getOid2() {
		return oid2;
	}

	public long getOid3() {
		return oid3;
	}

	public long getOid4() {
		return oid4;
	}

	public int getRowOrder() {
		return rowOrder;
	}

	public int getGroupOrder() {
		return groupOrder;
	}

	void setOid(int index, long id) {
		switch (index) {
		case 0: oid0 = id; break;
		case 1: oid1 = id; break;
		case 2: oid2 = id; break;
		case 3: oid3 = id; break;
		case 4: oid4 = id; break;
		default: break;
		}
	}
}
