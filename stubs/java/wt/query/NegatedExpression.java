// Stand-in for the platform's negated where expression (NOT ...).
package wt.query;

public class NegatedExpression implements WhereExpression {
	private static final long serialVersionUID = 1L;
	private final WhereExpression expression;

	public NegatedExpression(WhereExpression expression) {
		this.expression = expression;
	}

	@Override
	public void setFromIndicies(int[] fromIndices, int index) {
		expression.setFromIndicies(fromIndices, index);
	}

	@Override
	public int[] getFromIndicies() {
		return expression.getFromIndicies();
	}

	@Override
	public Class[] getOperandClasses() {
		return expression.getOperandClasses();
	}

	@Override
	public java.util.List<ClassAttribute> getClassAttributes() {
		return expression.getClassAttributes();
	}

	@Override
	public boolean matches(Object[] row, int[] indices, QuerySpec spec) throws QueryException {
		// Negation is two-valued here, whereas SQL's NOT leaves a comparison with null unknown and
		// drops the row.
		return !expression.matches(row, indices, spec);
	}
}
