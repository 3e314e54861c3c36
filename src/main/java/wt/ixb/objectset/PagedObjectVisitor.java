package wt.ixb.objectset;

import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Receives the objects a generator produces and collects the accepted ones into a result set of
 * at most pageSize objects.
 */
public abstract class PagedObjectVisitor {
	private final WTHashSet resultSet;
	private final int pageSize;

	protected PagedObjectVisitor(WTHashSet resultSet, int pageSize) {
		this.resultSet = resultSet;
		this.pageSize = pageSize;
	}

	public WTHashSet getResultSet() {
		return resultSet;
	}

	public int getPageSize() {
		return pageSize;
	}

	public boolean isPageFull() {
		return resultSet.size() >= pageSize;
	}

	/**
	 * True when the object was added to the result set.
	 */
	public abstract boolean visit(Persistable pers) throws WTException;
}
