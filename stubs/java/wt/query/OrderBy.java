// Stand-in for the platform's order-by item: an expression and the direction.
package wt.query;

import java.io.Serializable;
import java.util.Locale;

public class OrderBy implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ColumnExpression expression;
	private final boolean descending;

	public OrderBy(ColumnExpression expression, boolean descending) {
		this.expression = expression;
		this.descending = descending;
	}

	public OrderBy(ColumnExpression expression, boolean descending, Locale locale) {
		this(expression, descending);
	}

	public ColumnExpression getExpression() {
		return expression;
	}

	public boolean isDescending() {
		return descending;
	}
}
