// Stand-in for the platform's EXISTS expression: true when the sub-query has rows.
package wt.query;

import wt.pds.StatementSpec;

public class ExistsExpression implements WhereExpression {
	private static final long serialVersionUID = 1L;
	private final StatementSpec subQuery;

	public ExistsExpression(StatementSpec subQuery) {
		this.subQuery = subQuery;
	}

	@Override
	public Class[] getOperandClasses() {
		return new Class[0];
	}

	@Override
	public boolean matches(Object[] row, int[] indices, QuerySpec spec) throws QueryException {
		if (subQuery instanceof QuerySpec) {
			((QuerySpec) subQuery).bindOuter(spec, row);
		}
		return !subQuery.evaluate().isEmpty();
	}
}
