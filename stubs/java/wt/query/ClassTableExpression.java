// Stand-in for the platform's from-clause table of a persistable class.
package wt.query;

import java.util.List;

public class ClassTableExpression implements TableExpression {
	private static final long serialVersionUID = 1L;
	private final Class tableClass;
	private boolean descendantsIncluded = true;

	public ClassTableExpression(Class tableClass) {
		this.tableClass = tableClass;
	}

	@Override
	public Class getTableClass() {
		return tableClass;
	}

	public boolean isDescendantsIncluded() {
		return descendantsIncluded;
	}

	public void setDescendantsIncluded(boolean descendantsIncluded) {
		this.descendantsIncluded = descendantsIncluded;
	}

	/** This table and, when descendants are included, the tables of the stored subclasses. */
	public List<ClassTableExpression> getTables() {
		List<ClassTableExpression> tables = new java.util.ArrayList<>();
		tables.add(this);
		if (descendantsIncluded) {
			java.util.Set<Class> seen = new java.util.LinkedHashSet<>();
			for (Object o : wt.fc.StandardPersistenceManager.datastore().objectsOf(tableClass, true)) {
				if (o.getClass() != tableClass && seen.add(o.getClass())) {
					ClassTableExpression t = new ClassTableExpression(o.getClass());
					t.setDescendantsIncluded(false);
					tables.add(t);
				}
			}
		}
		return tables;
	}

	@Override
	public List<Object> rows(boolean descendants) throws QueryException {
		// Rows here are the objects in the in-memory store, not table rows read by SQL as in the
		// platform.
		return wt.fc.StandardPersistenceManager.datastore().objectsOf(tableClass, descendants && descendantsIncluded);
	}

	@Override
	public String toString() {
		return tableClass.getName();
	}
}
