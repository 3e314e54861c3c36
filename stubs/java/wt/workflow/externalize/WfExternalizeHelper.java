// Stand-in for the platform's workflow externalize helper: a workflow template cannot be written out while it is checked out.
package wt.workflow.externalize;

import wt.util.WTException;
import wt.vc.wip.WorkInProgressState;

public class WfExternalizeHelper {
	public static final WfExternalizeService service = (template, reason, throwException) -> {
		WorkInProgressState state = template.getCheckoutInfo().getState();
		boolean fails = WorkInProgressState.CHECKED_OUT.equals(state) || WorkInProgressState.WORKING.equals(state);
		if (fails && throwException) {
			throw new WTException(reason + template.getName() + ": " + state);
		}
		return fails;
	};
}
