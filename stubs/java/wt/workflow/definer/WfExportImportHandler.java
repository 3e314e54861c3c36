// Stand-in for the platform's workflow template exporter to load-file form: a template as the comma-separated lines of
// the workflow loader (the template, its variables, its sub-process templates).
package wt.workflow.definer;

import java.util.Map;

import wt.fc.ObjectReference;
import wt.inf.container.WTContainerHelper;
import wt.util.WTException;

public class WfExportImportHandler {

	public static StringBuffer exportTemplateAsStringBuffer(WfProcessTemplate template, StringBuffer buffer) throws WTException {
		buffer.append("WfProcessTemplateBegin,").append(template.getName()).append(',')
				.append(template.getDescription() == null ? "" : template.getDescription()).append(',')
				.append(WTContainerHelper.getPath(template.getContainerReference())).append(',').append(template.isEnabled()).append('\n');
		for (Map.Entry<String, String> variable : template.getVariables().entrySet()) {
			buffer.append("WfVariable,").append(variable.getKey()).append(',').append(variable.getValue() == null ? "" : variable.getValue()).append('\n');
		}
		for (ObjectReference ref : template.getSubProcessTemplates()) {
			Object sub = ref.getObject();
			buffer.append("WfSubProcess,").append(sub instanceof WfProcessTemplateMaster ? ((WfProcessTemplateMaster) sub).getName()
					: ((WfProcessDefinition) sub).getName()).append('\n');
		}
		buffer.append("WfProcessTemplateEnd\n");
		return buffer;
	}
}
