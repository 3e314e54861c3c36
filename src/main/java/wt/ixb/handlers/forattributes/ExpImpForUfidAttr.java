package wt.ixb.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;

/**
 * The ufid attribute of an imported object: the object made or found for an element is remembered
 * in the import's context under the element's ufid, so later elements that name the ufid find it.
 */
public class ExpImpForUfidAttr extends AttributeExporterImporterTemplate {

	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		String ufid = element.getValue("ObjectID/ufid");
		if (ufid != null && object != null) {
			importer.getContextData().putObjectForUfid(ufid, object);
		}
		return object;
	}
}
