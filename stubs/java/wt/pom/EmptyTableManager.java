// Stand-in for the platform's empty-table cache: whether any object of a class is stored.
package wt.pom;

import wt.fc.PersistenceHelper;
import wt.query.QuerySpec;
import wt.util.WTException;

public class EmptyTableManager {
	private static final EmptyTableManager instance = new EmptyTableManager();

	public static EmptyTableManager getEmptyTableManager() {
		return instance;
	}

	public boolean isTableEmpty(String className) throws WTException {
		try {
			return PersistenceHelper.manager.find((wt.pds.StatementSpec) new QuerySpec(Class.forName(className))).size() == 0;
		} catch (ClassNotFoundException e) {
			throw new WTException(e);
		}
	}
}
