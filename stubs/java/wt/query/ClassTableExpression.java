// Stand-in for the platform's from-clause table of a persistable class.
package wt.query;

import java.util.List;

public class ClassTableExpression implements TableExpression {
	private static final long serialVersionUID = 1L;
	private final Class tableClass;

	public ClassTableExpression(Class tableClass) {
		this.tableClass = tableClass;
	}

	@Override
	public Class getTableClass() {
		return tableClass;
	}

	@Override
	public List<Object> rows(boolean descendants) throws QueryException {
		return wt.fc.StandardPersistenceManager.datastore().objectsOf(tableClass, descendants);
	}

	@Override
	public String toString() {
		return tableClass.getName();
	}
}
