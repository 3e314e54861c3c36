// Stand-in for the platform's workflow exception refusing a transition of an activity or work item.
package wt.workflow.engine;

import wt.util.WTException;

public class TransitionNotAllowedException extends WTException {
	private static final long serialVersionUID = 1L;

	public TransitionNotAllowedException(String message) {
		super(message);
	}
}
