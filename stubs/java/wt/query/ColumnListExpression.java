// Stand-in for the platform's column list expression: several columns compared as one tuple.
package wt.query;

import java.util.ArrayList;
import java.util.List;

public class ColumnListExpression implements ColumnExpression {
	private static final long serialVersionUID = 1L;
	private final List<ColumnExpression> columns = new ArrayList<>();

	public void addColumn(ColumnExpression column) {
		columns.add(column);
	}

	@Override
	public Class getContextClass() {
		return columns.isEmpty() ? null : columns.get(0).getContextClass();
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) throws QueryException {
		List<Object> values = new ArrayList<>();
		for (ColumnExpression c : columns) {
			values.add(c.value(row, index, spec));
		}
		return values;
	}
}
