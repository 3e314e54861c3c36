// Stand-in for the platform's set operators of a compound query.
package wt.query;

import java.io.Serializable;

public final class SetOperator implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final SetOperator UNION = new SetOperator("UNION");
	public static final SetOperator UNION_ALL = new SetOperator("UNION ALL");
	public static final SetOperator INTERSECT = new SetOperator("INTERSECT");
	public static final SetOperator MINUS = new SetOperator("MINUS");

	private final String name;

	private SetOperator(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	Object readResolve() {
		for (SetOperator o : new SetOperator[] { UNION, UNION_ALL, INTERSECT, MINUS }) {
			if (o.name.equals(name)) {
				return o;
			}
		}
		return this;
	}
}
