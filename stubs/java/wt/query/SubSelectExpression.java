// Stand-in for the platform's sub-select: the values of the first selected item of a nested query.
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

	/** As a table: the first selected item of each row of the nested query. */
	public List<Object> rows(boolean descendants) throws QueryException {
		List<Object> rows = new ArrayList<>();
		for (Object[] r : subQuery.evaluate()) {
			rows.add(r.length == 0 ? null : r[0]);
		}
		return rows;
	}

	public Class getTableClass() {
		return (subQuery instanceof QuerySpec && ((QuerySpec) subQuery).getFromClause().getCount() > 0)
				? ((QuerySpec) subQuery).getClassAt(0) : Object.class;
	}
}
