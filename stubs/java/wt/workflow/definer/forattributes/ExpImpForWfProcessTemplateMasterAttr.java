// Stand-in for the platform's import/export handler of workflow template masters: a WfProcessTemplateMaster element with
// the master's local id, BAC info and name; on import the name and the container its objectContainerPath names.
package wt.workflow.definer.forattributes;

import wt.facade.ixb.IxbElement;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;
import wt.workflow.definer.WfProcessTemplateMaster;
import wt.workflow.handlers.forclasses.WorkflowIXHelper;

public class ExpImpForWfProcessTemplateMasterAttr extends AttributeExporterImporterTemplate {

	@Override
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
		WfProcessTemplateMaster master = (WfProcessTemplateMaster) object;
		IxbElement masterElement = element.addElement("WfProcessTemplateMaster");
		masterElement.addValue("ObjectID/localId", master.getPersistInfo().getObjectIdentifier().toString());
		BACIXBHelper.exportBACInfo(master, masterElement, exporter);
		masterElement.addValue("name", master.getName());
	}

	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		WfProcessTemplateMaster master = (WfProcessTemplateMaster) object;
		master.setName(element.getValue("name"));
		master.setContainerReference(WorkflowIXHelper.readContainerPath(element));
		return master;
	}
}
