// Stand-in for the platform's import/export handler of workflow variables: a WfVariable element (name, value) per variable
// of the template; on import the template's variables are those of the elements.
package wt.workflow.definer.forattributes;

import java.util.Enumeration;
import java.util.Map;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;
import wt.workflow.definer.WfProcessTemplate;

public class ExpImpForWfVariableAttr extends AttributeExporterImporterTemplate {

	@Override
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
		write(((WfProcessTemplate) object).getVariables(), element, "WfVariable", "value");
	}

	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		read(((WfProcessTemplate) object).getVariables(), element, "WfVariable", "value");
		return object;
	}

	/** An element of the tag (name, and the value under valueTag) per entry of the map. */
	static void write(Map<String, String> map, IxbElement element, String tag, String valueTag) throws WTException {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			IxbElement entryElement = element.addElement(tag);
			entryElement.addValue("name", entry.getKey());
			entryElement.addValue(valueTag, entry.getValue());
		}
	}

	/** The map's entries are those of the elements of the tag. */
	static void read(Map<String, String> map, IxbElement element, String tag, String valueTag) throws WTException {
		map.clear();
		for (Enumeration entries = element.getElements(tag); entries.hasMoreElements();) {
			IxbElement entry = (IxbElement) entries.nextElement();
			map.put(entry.getValue("name"), entry.getValue(valueTag));
		}
	}
}
