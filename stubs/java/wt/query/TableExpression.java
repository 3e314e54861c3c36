// Stand-in for the platform's table expression in a from clause.
package wt.query;

import java.io.Serializable;
import java.util.List;

public interface TableExpression extends Serializable {
	/** The candidate objects of this table. */
	List<Object> rows(boolean descendants) throws QueryException;

	Class getTableClass();
}
