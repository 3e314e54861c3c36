// Stand-in for the platform's import/export handler of representations (the "Representation" root tag):
// the class template's export and import, with the per-attribute hooks its generated subclasses implement.
package wt.ixb.handlers.forclasses;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.util.WTException;

public abstract class ExpImpForRepresentation extends ClassExporterImporterTemplate {
	public abstract void exportAttribute(Object o, IxbElement element, Exporter exporter) throws WTException;

	public abstract Object importAttribute(Object o, IxbElement element, Importer importer) throws WTException;
}
