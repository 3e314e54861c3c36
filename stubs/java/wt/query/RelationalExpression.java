// Stand-in for the platform's relational expression: an operand of a search condition.
package wt.query;

public interface RelationalExpression extends Expression {
	/** The class the expression reads from, or null for a constant. */
	default Class getContextClass() {
		return null;
	}
}
