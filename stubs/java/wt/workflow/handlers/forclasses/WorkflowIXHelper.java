// Stand-in for the platform's workflow import/export helper: the workflow process template an element names by name and container
// path (objectContainerPath): its latest iteration, or with latestOnly false any stored iteration of that name there.
package wt.workflow.handlers.forclasses;

import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.Importer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.workflow.definer.WfProcessTemplate;

public class WorkflowIXHelper {
	public static Persistable getContainerTemplateByInfo(IxbElement element, Importer importer, boolean latestOnly) throws WTException {
		String path = element.getValue("objectContainerPath");
		QuerySpec qs = new QuerySpec(WfProcessTemplate.class);
		qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "name", SearchCondition.EQUAL, element.getValue("name")), new int[] { 0 });
		Persistable found = null;
		for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
			WfProcessTemplate template = (WfProcessTemplate) qr.nextElement();
			if (path != null && (template.getContainerReference() == null || !path.equals(WTContainerHelper.getPath(template.getContainerReference())))) {
				continue;
			}
			if (template.isLatestIteration()) {
				return template;
			}
			if (!latestOnly) {
				found = template;
			}
		}
		return found;
	}
}
