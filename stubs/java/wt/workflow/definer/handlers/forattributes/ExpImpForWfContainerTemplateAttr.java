// Stand-in for the platform's import/export handler of workflow container templates: the template's object info (name,
// description), node info (enabled), variables and the sub-process templates its activities run (WfSubProcessTemplate:
// name, objectContainerPath); on import (after the templates are stored) the sub-process templates are found by name
// and container, and the template is saved.
package wt.workflow.definer.handlers.forattributes;

import java.util.Enumeration;

import wt.facade.ixb.IxbElement;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;
import wt.workflow.definer.WfDefinerHelper;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.WfProcessTemplateMaster;
import wt.workflow.definer.forattributes.ExpImpForWfVariableAttr;
import wt.workflow.handlers.forclasses.WorkflowIXHelper;

public class ExpImpForWfContainerTemplateAttr extends AttributeExporterImporterTemplate {

	@Override
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
		WfProcessTemplate template = (WfProcessTemplate) object;
		element.addValue("WfTemplateObjectInfo/name", template.getName());
		element.addValue("WfTemplateObjectInfo/description", template.getDescription());
		element.addValue("WfNodeTemplateInfo/enabled", template.isEnabled());
		IxbHndHelper.exportAttribute(ExpImpForWfVariableAttr.class, template, element, exporter);
		for (ObjectReference ref : template.getSubProcessTemplates()) {
			Persistable sub = ref.getObject();
			WfProcessTemplate subTemplate = sub instanceof WfProcessTemplateMaster
					? WfDefinerHelper.service.getLatestIteration((WfProcessTemplateMaster) sub) : (WfProcessTemplate) sub;
			IxbElement subElement = element.addElement("WfSubProcessTemplate");
			subElement.addValue("name", subTemplate.getName());
			subElement.addValue("objectContainerPath", WTContainerHelper.getPath(subTemplate.getContainerReference()));
		}
	}

	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		WfProcessTemplate template = (WfProcessTemplate) object;
		template.getSubProcessTemplates().clear();
		for (Enumeration subs = element.getElements("WfSubProcessTemplate"); subs.hasMoreElements();) {
			IxbElement sub = (IxbElement) subs.nextElement();
			Persistable subTemplate = WorkflowIXHelper.findByIdentity(sub.getValue("name"), sub.getValue("objectContainerPath"), null);
			if (subTemplate == null) {
				throw new WTException("No workflow template " + sub.getValue("name") + " in " + sub.getValue("objectContainerPath"));
			}
			template.getSubProcessTemplates().add(ObjectReference.newObjectReference(subTemplate));
		}
		return PersistenceHelper.manager.save(template);
	}
}
