// Stand-in for the platform's statement specification: a query the persistence manager answers.
package wt.pds;

import java.util.List;

public interface StatementSpec extends java.io.Serializable, Cloneable {
	/** The rows of the statement; each row holds one value per selected item. */
	List<Object[]> evaluate() throws wt.query.QueryException;

	/** True when a row of a single selected class is returned as the object itself. */
	boolean isSingleSelect();

	Object clone();

	/** Enables the advanced query forms for the SQL generator; the in-memory evaluator answers every form. */
	default void setAdvancedQueryEnabled(boolean enabled) {
	}
}
