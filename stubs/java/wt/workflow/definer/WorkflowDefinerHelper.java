// Stand-in for the platform's workflow definer helper of template dependents: a template's dependents are the
// process templates its sub-process activities run, and theirs in turn.
package wt.workflow.definer;

import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.workflow.definer.bac.WorkflowCollectionHelper;

public class WorkflowDefinerHelper {
	public static WTCollection getDependents(WfProcessTemplate template) throws WTException {
		return WorkflowCollectionHelper.getWFDependents(template);
	}
}
