// Stand-in for the platform's sub-select: the values of the first selected item of a nested query;
// in a from clause, a table of its rows.
package wt.query;

import java.util.ArrayList;
import java.util.List;

import wt.pds.StatementSpec;

public class SubSelectExpression implements RelationalExpression, TableExpression {
	private static final long serialVersionUID = 1L;
	private final StatementSpec subQuery;

	public SubSelectExpression(StatementSpec subQuery) {
		this.subQuery = subQuery;
	}

	public StatementSpec getSubQuery() {
		return subQuery;
	}

	public StatementSpec getSubSelect() {
		return subQuery;
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) throws QueryException {
		List<Object> values = new ArrayList<>();
		for (Object[] r : subQuery.evaluate()) {
			values.add(r.length == 0 ? null : r.length == 1 ? r[0] : java.util.Arrays.asList(r));
		}
		return values;
	}

	/**
	 * As a table: the first selected item of each row of the nested query; a row of several
	 * columns is a map of the columns by name (column alias), read by table columns.
	 */
	public List<Object> rows(boolean descendants) throws QueryException {
		List<Object> rows = new ArrayList<>();
		List<String> names = null;
		for (Object[] r : subQuery.evaluate()) {
			if (r.length > 1) {
				if (names == null) {
					names = columnNames();
				}
				java.util.Map<String, Object> columns = new java.util.LinkedHashMap<>();
				for (int i = 0; i < r.length; i++) {
					columns.put(i < names.size() ? names.get(i) : "C" + i, r[i]);
				}
				rows.add(columns);
			} else {
				rows.add(r.length == 0 ? null : r[0]);
			}
		}
		return rows;
	}

	/** The column names of the nested query (of its first component for a compound query). */
	private List<String> columnNames() {
		StatementSpec q = subQuery;
		if (q instanceof CompoundQuerySpec && !((CompoundQuerySpec) q).getAllComponentQuerySpecs().isEmpty()) {
			q = (StatementSpec) ((CompoundQuerySpec) q).getAllComponentQuerySpecs().get(0);
		}
		return q instanceof QuerySpec ? ((QuerySpec) q).columnNames() : new ArrayList<>();
	}

	public Class getTableClass() {
		return (subQuery instanceof QuerySpec && ((QuerySpec) subQuery).getFromClause().getCount() > 0)
				? ((QuerySpec) subQuery).getClassAt(0) : Object.class;
	}
}
