// Stand-in for the platform's work item: a task of a user, made by an activity (its source).
package wt.workflow.work;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class WorkItem extends WTObject {
	private static final long serialVersionUID = 1L;

	private ObjectReference source;
	private boolean complete;

	public ObjectReference getSource() {
		return source;
	}

	public void setSource(ObjectReference source) {
		this.source = source;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
