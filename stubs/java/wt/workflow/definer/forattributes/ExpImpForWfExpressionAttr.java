// Stand-in for the platform's import/export handler of workflow expressions: a WfExpression element (name, expression) per
// expression of the template; on import (after the template is stored) the template's expressions are those of the
// elements, and the template is saved.
package wt.workflow.definer.forattributes;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;
import wt.workflow.definer.WfProcessTemplate;

public class ExpImpForWfExpressionAttr extends AttributeExporterImporterTemplate {

	@Override
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
		ExpImpForWfVariableAttr.write(((WfProcessTemplate) object).getExpressions(), element, "WfExpression", "expression");
	}

	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		WfProcessTemplate template = (WfProcessTemplate) object;
		ExpImpForWfVariableAttr.read(template.getExpressions(), element, "WfExpression", "expression");
		return PersistenceHelper.manager.save(template);
	}
}
