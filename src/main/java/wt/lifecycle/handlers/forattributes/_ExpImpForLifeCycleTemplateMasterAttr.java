/*
 * Declares the export and import hooks for one attribute element, handing the object, the XML
 * element and the exporter or importer on to the inherited template code unchanged.
 */
package wt.lifecycle.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;

/**
 * Both overrides pass straight through to AttributeExporterImporterTemplate. Any handling specific
 * to LifeCycleTemplateMaster comes from a subclass.
 */
public abstract class _ExpImpForLifeCycleTemplateMasterAttr extends AttributeExporterImporterTemplate {

    @Override
    public void exportAttribute(Object object, IxbElement xmlElement, Exporter exporter) throws WTException {
        super.exportAttribute(object, xmlElement, exporter);
    }

    @Override
    public Object importAttribute(Object object, IxbElement xmlElement, Importer importer) throws WTException {
       // The template's result comes back as is, so callers get exactly what the template import
       // returns.
       return super.importAttribute(object, xmlElement, importer);
    }
}
