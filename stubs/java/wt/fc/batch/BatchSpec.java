// Stand-in for the platform's batch statement: an update or delete of the rows of a table that
// satisfy a where expression.
package wt.fc.batch;

import wt.query.ClassTableExpression;
import wt.query.WhereExpression;
import wt.util.WTException;

public interface BatchSpec {
	ClassTableExpression getTarget();

	WhereExpression getWhere();

	String getTargetTableName() throws WTException;
}
