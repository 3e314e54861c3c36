// Stand-in for the platform's workflow collection helper of business administrative changes: a workflow template's dependents
// are the process templates its sub-process activities run (a master stands for its latest iteration), and theirs in turn.
package wt.workflow.definer.bac;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.folder.Cabinet;
import wt.util.WTException;
import wt.workflow.definer.WfDefinerHelper;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.WfProcessTemplateMaster;

public class WorkflowCollectionHelper {
	public static WTCollection getWFDependents(WfProcessTemplate template) throws WTException {
		WTHashSet dependents = new WTHashSet();
		addDependents(template, dependents);
		return dependents;
	}

	private static void addDependents(WfProcessTemplate template, WTHashSet dependents) throws WTException {
		for (ObjectReference ref : template.getSubProcessTemplates()) {
			Persistable object = ref.getObject();
			WfProcessTemplate sub = object instanceof WfProcessTemplateMaster ? WfDefinerHelper.service.getLatestIteration((WfProcessTemplateMaster) object)
					: (WfProcessTemplate) object;
			if (sub != null && dependents.add(sub)) {
				addDependents(sub, dependents);
			}
		}
	}

	/** Whether the template lies in a cabinet named "System". */
	public static boolean isInSystemCabinet(WfProcessTemplate template) {
		return template.getCabinet() != null && template.getCabinet().getObject() instanceof Cabinet
				&& "System".equals(((Cabinet) template.getCabinet().getObject()).getName());
	}
}
