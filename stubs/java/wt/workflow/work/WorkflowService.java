// Stand-in for the platform's work list service (the parts the slice calls).
package wt.workflow.work;

import java.util.Vector;

import wt.org.WTPrincipalReference;
import wt.util.WTException;

public interface WorkflowService {
	/** Completes the work item as the principal, with the chosen routing events. */
	void workComplete(WorkItem item, WTPrincipalReference principal, Vector events) throws WTException;
}
