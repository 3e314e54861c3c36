// Stand-in for the platform's batch delete: removes the target's rows that satisfy the where expression.
package wt.fc.batch;

import wt.query.ClassTableExpression;
import wt.query.WhereExpression;
import wt.util.WTPropertyVetoException;

public class DeleteBatchSpec extends AbstractBatchSpec {
	static final long serialVersionUID = 1;

	public DeleteBatchSpec() {
	}

	public DeleteBatchSpec(ClassTableExpression target, WhereExpression where) throws WTPropertyVetoException {
		super(target, where);
	}
}
