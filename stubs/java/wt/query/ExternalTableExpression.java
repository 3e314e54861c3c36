// Stand-in for the platform's from-clause table named directly: the persistable class whose simple
// name is the table name.
package wt.query;

import java.util.List;

public class ExternalTableExpression implements TableExpression {
	private static final long serialVersionUID = 1L;
	private final String tableName;

	public ExternalTableExpression(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public Class getTableClass() {
		return wt.fc.StandardPersistenceManager.datastore().classOfTable(tableName);
	}

	@Override
	public List<Object> rows(boolean descendants) throws QueryException {
		Class c = getTableClass();
		return c == null ? new java.util.ArrayList<>() : wt.fc.StandardPersistenceManager.datastore().objectsOf(c, false);
	}
}
