// Stand-in for the platform's batch update: sets columns of the target's rows that satisfy the where expression.
package wt.fc.batch;

import wt.query.ClassTableExpression;
import wt.query.WhereExpression;
import wt.util.WTPropertyVetoException;

public class UpdateBatchSpec extends AbstractBatchSpec {
	static final long serialVersionUID = 1;

	private UpdateColumnExpression[] updateColumns = new UpdateColumnExpression[0];

	public UpdateBatchSpec() {
	}

	public UpdateBatchSpec(ClassTableExpression target, WhereExpression where, UpdateColumnExpression[] updateColumns)
			throws WTPropertyVetoException {
		super(target, where);
		setUpdateColumns(updateColumns);
	}

	public UpdateColumnExpression[] getUpdateColumns() {
		return updateColumns;
	}

	public void setUpdateColumns(UpdateColumnExpression[] updateColumns) throws WTPropertyVetoException {
		if (updateColumns == null || updateColumns.length == 0) {
			throw new WTPropertyVetoException("wt.fc.batch.batchResource", "NO_UPDATE_COLUMNS", null, null);
		}
		this.updateColumns = updateColumns;
	}
}
