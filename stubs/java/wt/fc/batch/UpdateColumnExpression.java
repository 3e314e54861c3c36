// Stand-in for the platform's update column: an attribute of the target and its new value.
package wt.fc.batch;

import java.io.Serializable;

import wt.query.ClassAttribute;
import wt.query.ColumnExpression;

public class UpdateColumnExpression implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ClassAttribute target;
	private final ColumnExpression value;

	public UpdateColumnExpression(ClassAttribute target, ColumnExpression value) {
		this.target = target;
		this.value = value;
	}

	public ClassAttribute getTarget() {
		return target;
	}

	public ColumnExpression getValue() {
		return value;
	}
}
