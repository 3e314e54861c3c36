// Stand-in for the platform's work list helper: completing a work item marks it complete and stores it.
package wt.workflow.work;

import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.workflow.engine.TransitionNotAllowedException;

public class WorkflowHelper {
	public static final WorkflowService service = new WorkflowService() {
		@Override
		public void workComplete(WorkItem item, WTPrincipalReference principal, Vector events) throws WTException {
			if (item.isComplete()) {
				throw new TransitionNotAllowedException("The work item is already complete: " + item);
			}
			item.setComplete(true);
			PersistenceHelper.manager.modify(item);
		}
	};
}
