// Stand-in for the platform's sub-select: the values of the first selected item of a nested query.
package wt.query;

import java.util.ArrayList;
import java.util.List;

import wt.pds.StatementSpec;

public class SubSelectExpression implements RelationalExpression {
	private static final long serialVersionUID = 1L;
	private final StatementSpec subQuery;

	public SubSelectExpression(StatementSpec subQuery) {
		this.subQuery = subQuery;
	}

	public StatementSpec getSubQuery() {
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
}
