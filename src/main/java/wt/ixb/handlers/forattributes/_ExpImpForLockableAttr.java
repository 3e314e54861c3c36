package wt.ixb.handlers.forattributes;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;

/**
 * Generated base (generateCode=true): both overrides pass straight through to
 * AttributeExporterImporterTemplate; the Lockable handling comes from the subclass.
 */
public abstract class _ExpImpForLockableAttr extends AttributeExporterImporterTemplate {

    @Override
    public void exportAttribute(Object object, IxbElement xmlElement, Exporter exporter) throws WTException {
        super.exportAttribute(object, xmlElement, exporter);
    }

    @Override
    public Object importAttribute(Object object, IxbElement xmlElement, Importer importer) throws WTException {
       return super.importAttribute(object, xmlElement, importer);
    }
}
