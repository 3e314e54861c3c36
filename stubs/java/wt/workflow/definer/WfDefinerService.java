// Stand-in for the platform's workflow definer service (the parts the slice calls).
package wt.workflow.definer;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;

public interface WfDefinerService {
	WfProcessTemplate getLatestIteration(WfProcessTemplateMaster master) throws WTException;

	/** The latest template of that name in the container (with includeParents, else in the containers above it); null when none. */
	WfProcessDefinition getProcessDefinition(String name, WTContainerRef containerRef, boolean includeParents) throws WTException;

	/** Applies the template's overview actions (per locale: "add" the file at "filepath", "delete"); the caller stores the template. */
	WfProcessTemplate processOverviewAction(WfProcessTemplate template) throws WTException;
}
