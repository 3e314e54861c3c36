// Stand-in for the platform's import/export handler of representations (the "Representation" root tag):
// the class template's export and import, which the representation handlers of the slice extend.
package wt.ixb.handlers.forclasses;

import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;

public abstract class ExpImpForRepresentation extends ClassExporterImporterTemplate {
}
