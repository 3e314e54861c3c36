// Stand-in for the platform's where clause of a query: its expressions in the order appended.
package wt.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WhereClause implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<WhereExpression> expressions;

	WhereClause(List<WhereExpression> expressions) {
		this.expressions = new ArrayList<>(expressions);
	}

	public int getCount() {
		return expressions.size();
	}

	public WhereExpression getWhereExpression(int index) {
		return index < expressions.size() ? expressions.get(index) : null;
	}
}
