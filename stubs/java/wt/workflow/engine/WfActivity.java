// Stand-in for the platform's workflow activity: a step of a workflow process.
package wt.workflow.engine;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

public class WfActivity extends WTObject {
	private static final long serialVersionUID = 1L;

	private ObjectReference parentProcessReference;

	public WfProcess getParentProcess() {
		return parentProcessReference == null ? null : (WfProcess) parentProcessReference.getObject();
	}

	public void setParentProcess(WfProcess process) throws WTException {
		parentProcessReference = process == null ? null : ObjectReference.newObjectReference(process);
	}
}
