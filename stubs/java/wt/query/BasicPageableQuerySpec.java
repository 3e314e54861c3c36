// Stand-in for the platform's pageable query: opens a paging session over the rows of its primary
// statement and answers the first page.
package wt.query;

import java.util.List;

import wt.pds.StatementSpec;
import wt.util.WTPropertyVetoException;

public class BasicPageableQuerySpec implements PageableQuerySpec {
	private static final long serialVersionUID = 1L;

	private StatementSpec primaryStatement;
	private int offset;
	private int range = -1;
	private boolean backgroundThreadEnabled = true;
	private int pageThreshold;
	private int pagingSnapshotQueryLimit = -1;
	private boolean advancedQueryEnabled;

	public StatementSpec getPrimaryStatement() {
		return primaryStatement;
	}

	public void setPrimaryStatement(StatementSpec primaryStatement) throws WTPropertyVetoException {
		if (primaryStatement == null) {
			throw new WTPropertyVetoException("wt.query.queryResource", "PRIMARY_STATEMENT_REQUIRED", null, null);
		}
		this.primaryStatement = primaryStatement;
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

	public boolean isBackgroundThreadEnabled() {
		return backgroundThreadEnabled;
	}

	public void setBackgroundThreadEnabled(boolean enabled) {
		this.backgroundThreadEnabled = enabled;
	}

	public int getPageThreshold() {
		return pageThreshold;
	}

	public void setPageThreshold(int pageThreshold) throws WTPropertyVetoException {
		this.pageThreshold = pageThreshold;
	}

	public int getPagingSnapshotQueryLimit() {
		return pagingSnapshotQueryLimit;
	}

	/** The most rows the session keeps (-1: all). */
	public void setPagingSnapshotQueryLimit(int limit) throws WTPropertyVetoException {
		this.pagingSnapshotQueryLimit = limit;
	}

	public void setAdvancedQueryEnabled(boolean enabled) {
		this.advancedQueryEnabled = enabled;
	}

	@Override
	public boolean isSingleSelect() {
		return primaryStatement.isSingleSelect();
	}

	/** The rows of the primary statement, as many as the snapshot limit allows. */
	@Override
	public List<Object[]> evaluate() throws QueryException {
		// Offset and range are stored but not applied here, so every row up to the snapshot limit
		// comes back rather than one page as in the platform; a limit of 0, like -1, keeps all
		// rows.
		List<Object[]> rows = primaryStatement.evaluate();
		if (pagingSnapshotQueryLimit > 0 && rows.size() > pagingSnapshotQueryLimit) {
			rows = new java.util.ArrayList<>(rows.subList(0, pagingSnapshotQueryLimit));
		}
		return rows;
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
