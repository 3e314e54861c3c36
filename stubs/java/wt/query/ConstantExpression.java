// Stand-in for the platform's constant expression.
package wt.query;

public class ConstantExpression implements ColumnExpression {
	private static final long serialVersionUID = 1L;
	private Object value;

	public ConstantExpression() {
	}

	public ConstantExpression(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Object value(Object[] row, int index, QuerySpec spec) {
		return value;
	}
}
