// Stand-in for the platform's composite where expression: conditions joined by AND or OR.
package wt.query;

import java.util.ArrayList;
import java.util.List;

public class CompositeWhereExpression implements WhereExpression {
	private static final long serialVersionUID = 1L;
	private final LogicalOperator operator;
	private final List<WhereExpression> expressions = new ArrayList<>();
	private final List<int[]> indices = new ArrayList<>();

	public CompositeWhereExpression(LogicalOperator operator) {
		this.operator = operator;
	}

	public void append(WhereExpression expression) {
		append(expression, null);
	}

	public void append(WhereExpression expression, int[] fromIndices) {
		expressions.add(expression);
		indices.add(fromIndices);
	}

	public int getExpressionCount() {
		return expressions.size();
	}

	/** Each expression's operands from index on take the positions. */
	@Override
	public void setFromIndicies(int[] fromIndices, int index) {
		for (WhereExpression e : expressions) {
			e.setFromIndicies(fromIndices, index);
		}
	}

	@Override
	public Class[] getOperandClasses() {
		List<Class> classes = new ArrayList<>();
		for (WhereExpression e : expressions) {
			for (Class c : e.getOperandClasses()) {
				classes.add(c);
			}
		}
		return classes.toArray(new Class[0]);
	}

	@Override
	public List<ClassAttribute> getClassAttributes() {
		List<ClassAttribute> list = new ArrayList<>();
		for (WhereExpression e : expressions) {
			list.addAll(e.getClassAttributes());
		}
		return list;
	}

	@Override
	public boolean matches(Object[] row, int[] outer, QuerySpec spec) throws QueryException {
		boolean and = operator == LogicalOperator.AND;
		for (int i = 0; i < expressions.size(); i++) {
			int[] idx = indices.get(i) != null ? indices.get(i) : spec.bind(expressions.get(i), null);
			boolean m = expressions.get(i).matches(row, idx, spec);
			if (and && !m) {
				return false;
			}
			if (!and && m) {
				return true;
			}
		}
		return and;
	}
}
