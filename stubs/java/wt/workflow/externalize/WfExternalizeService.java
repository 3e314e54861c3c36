// Stand-in for the platform's workflow externalize service (the parts the slice calls).
package wt.workflow.externalize;

import wt.util.WTException;
import wt.workflow.definer.WfProcessTemplate;

public interface WfExternalizeService {
	/**
	 * Whether the template fails the preconditions for writing it out (it is checked out or a working copy); with
	 * throwException a failure is thrown instead, naming the template and the reason prefix.
	 */
	boolean validatePreconditionsForExtern(WfProcessTemplate template, String reason, boolean throwException) throws WTException;
}
