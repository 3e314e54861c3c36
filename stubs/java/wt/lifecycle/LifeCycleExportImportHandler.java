// Stand-in for the platform's lifecycle template exporter to load-file form: a template as the
// comma-separated lines of the lifecycle loader (the template, then its phase templates).
package wt.lifecycle;

import java.util.Vector;

import wt.util.WTException;

public class LifeCycleExportImportHandler {

	public static StringBuffer exportTemplateAsStringBuffer(LifeCycleTemplate template, StringBuffer buffer) throws WTException {
		LifeCycleTemplateMaster master = (LifeCycleTemplateMaster) template.getMaster();
		buffer.append("LifeCycleTemplateBegin,").append(master.getName()).append(',')
				.append(master.getDescription() == null ? "" : master.getDescription()).append(',')
				.append(master.getSupportedClass()).append(',').append(template.getLocation()).append(',')
				.append(template.isEnabled()).append(',').append(template.isRouting()).append(',').append(template.isBasic()).append('\n');
		Vector phases = LifeCycleHelper.service.getPhaseTemplates(template);
		for (Object o : phases) {
			PhaseTemplate phase = (PhaseTemplate) o;
			buffer.append("PhaseTemplate,").append(phase.getName()).append(',').append(phase.getPhaseState()).append('\n');
		}
		buffer.append("LifeCycleTemplateEnd\n");
		return buffer;
	}
}
