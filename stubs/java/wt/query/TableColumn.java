// Stand-in for the platform's table column expression: a column of the table with the given alias
// (or of the first table when the alias is null).
package wt.query;

public class TableColumn implements ColumnExpression {
	private static final long serialVersionUID = 1L;
	private String tableAlias;
	private String columnName;

	public TableColumn() {
	}

	public TableColumn(String tableAlias, String columnName) {
		this.tableAlias = tableAlias;
		this.columnName = columnName;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	/** The alias of the table in the from clause. */
	public void setTableName(String tableName) {
		this.tableAlias = tableName;
	}

	private String javaType;

	public void setJavaType(String javaType) {
		this.javaType = javaType;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getColumnName() {
		return columnName;
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) throws QueryException {
		int i = tableAlias != null ? spec.getFromClause().positionOfAlias(tableAlias) : (index >= 0 ? index : 0);
		if (i < 0 || i >= row.length) {
			throw new QueryException("wt.query.queryResource", "ALIAS_NOT_IN_FROM", new Object[] { tableAlias, columnName });
		}
		return row[i] == null ? null : QueryValues.read(row[i], QueryValues.attributeOfColumn(columnName));
	}
}
