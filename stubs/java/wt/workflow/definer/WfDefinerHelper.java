// Stand-in for the platform's workflow definer helper: the latest iteration of a workflow template master is the stored
// template of the master marked latest; a process definition is found by name in a container; overviews are the
// template's content, one file per locale.
package wt.workflow.definer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import wt.content.ApplicationData;
import wt.content.ContentServerHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class WfDefinerHelper {
	public static final WfDefinerService service = new WfDefinerService() {
		@Override
		public WfProcessTemplate getLatestIteration(WfProcessTemplateMaster master) throws WTException {
			QuerySpec qs = new QuerySpec(WfProcessTemplate.class);
			qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "masterReference.key", SearchCondition.EQUAL,
					PersistenceHelper.getObjectIdentifier(master)), new int[] { 0 });
			qs.appendAnd();
			qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "iterationInfo.latest", SearchCondition.IS_TRUE), new int[] { 0 });
			QueryResult qr = PersistenceHelper.manager.find(qs);
			return qr.hasMoreElements() ? (WfProcessTemplate) qr.nextElement() : null;
		}

		@Override
		public WfProcessDefinition getProcessDefinition(String name, WTContainerRef containerRef, boolean includeParents) throws WTException {
			for (WTContainerRef ref = containerRef; ref != null; ref = includeParents ? ref.getReferencedContainer().getContainerReference() : null) {
				QuerySpec qs = new QuerySpec(WfProcessTemplate.class);
				qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "name", SearchCondition.EQUAL, name), new int[] { 0 });
				for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
					WfProcessTemplate template = (WfProcessTemplate) qr.nextElement();
					if (template.isLatestIteration() && ref.equals(template.getContainerReference())) {
						return template;
					}
				}
			}
			return null;
		}

		@Override
		public WfProcessTemplate processOverviewAction(WfProcessTemplate template) throws WTException {
			Hashtable<String, Hashtable<String, String>> actions = template.getOverviewAction();
			if (actions == null) {
				return template;
			}
			for (Map.Entry<String, Hashtable<String, String>> action : actions.entrySet()) {
				ApplicationData old = template.getAllProcessOverviews().remove(action.getKey());
				try {
					if (old != null) {
						ContentServerHelper.service.deleteContent(template, old);
					}
					if ("add".equals(action.getValue().get("action"))) {
						ApplicationData data = ApplicationData.newApplicationData(template);
						data.setFileName(action.getValue().get("filename"));
						try (InputStream in = new FileInputStream(action.getValue().get("filepath"))) {
							ContentServerHelper.service.updateContent(template, data, in);
						}
						template.getAllProcessOverviews().put(action.getKey(), data);
					}
				} catch (IOException | wt.util.WTPropertyVetoException e) {
					throw new WTException(e);
				}
			}
			template.setOverviewAction(null);
			return template;
		}
	};
}
