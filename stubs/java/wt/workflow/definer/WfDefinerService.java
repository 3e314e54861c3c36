// Stand-in for the platform's workflow definer service (the parts the slice calls).
package wt.workflow.definer;

import wt.util.WTException;

public interface WfDefinerService {
	WfProcessTemplate getLatestIteration(WfProcessTemplateMaster master) throws WTException;
}
