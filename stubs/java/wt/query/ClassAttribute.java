// Stand-in for the platform's class attribute expression: an attribute of a class in the from clause.
package wt.query;

public class ClassAttribute implements ColumnExpression {
	private static final long serialVersionUID = 1L;
	private Class contextClass;
	private String attributeName;

	public ClassAttribute() {
	}

	public ClassAttribute(Class contextClass, String attributeName) {
		this.contextClass = contextClass;
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	@Override
	public Class getContextClass() {
		return contextClass;
	}

	public Class getTargetClass() {
		return contextClass;
	}

	private String columnAlias;

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	public void setContextClass(Class contextClass) {
		this.contextClass = contextClass;
	}

	/** The name of the Java type of the attribute, found through the getters of the context class. */
	public String getJavaType() throws QueryException {
		Class type = contextClass;
		for (String segment : attributeName.split("\\.")) {
			Class next = null;
			String cap = Character.toUpperCase(segment.charAt(0)) + segment.substring(1);
			for (String g : new String[] { "get" + cap, segment.startsWith("the") ? "get" + segment.substring(3) : null, "is" + cap }) {
				try {
					next = g == null ? null : type.getMethod(g).getReturnType();
				} catch (NoSuchMethodException e) {
					// try the next form
				}
				if (next != null) {
					break;
				}
			}
			if (next == null) {
				throw new QueryException("wt.query.queryResource", "ATTRIBUTE_NOT_FOUND", new Object[] { segment, type.getName() });
			}
			type = next;
		}
		return type.getName();
	}

	/**
	 * Here the value is read from the row's object in memory, whereas the platform class only
	 * names a column for the SQL that the database runs.
	 */
	@Override
	public Object value(Object[] row, int index, QuerySpec spec) throws QueryException {
		int i = index >= 0 ? index : spec.positionOf(contextClass);
		if (i < 0 || i >= row.length) {
			throw new QueryException("wt.query.queryResource", "CLASS_NOT_IN_FROM", new Object[] { contextClass, attributeName });
		}
		return row[i] == null ? null : QueryValues.read(row[i], attributeName);
	}

	@Override
	public String toString() {
		return (contextClass == null ? "" : contextClass.getName() + ".") + attributeName;
	}
}
