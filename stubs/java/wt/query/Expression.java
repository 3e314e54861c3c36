// Stand-in for the platform's SQL expression: here each expression computes its value from a row
// of bound objects (one per from-clause position).
package wt.query;

import java.io.Serializable;

public interface Expression extends Serializable {
	/** The value for a row; index is the from-clause position this expression is bound to (-1 if none). */
	Object value(Object[] row, int index, QuerySpec spec) throws QueryException;
}
