// Stand-in for the platform's logical operators of a where clause.
package wt.query;

import java.io.Serializable;

public final class LogicalOperator implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final LogicalOperator AND = new LogicalOperator("AND");
	public static final LogicalOperator OR = new LogicalOperator("OR");

	private final String name;

	private LogicalOperator(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	Object readResolve() {
		return name.equals("AND") ? AND : OR;
	}
}
