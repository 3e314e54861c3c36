/*
 * Abstract base for a class-level export/import handler of preference instances, keyed to the
 * PreferenceInstance root tag. On import it runs the base attribute step for the whole batch, then
 * calls the per-object importAttribute hook on each pair. On export it likewise runs the base
 * step, then the exportAttribute hook. Both hooks are no-ops here, and subclasses must supply the
 * import priority.
 */
package wt.ixb.handlers.netmarkets;

import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.ixb.automation.registry.ClientRegistryHandler;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

public abstract class _PreferenceInstanceIXHandler extends ClassExporterImporterTemplate {

    public String className = "wt.preference.PreferenceInstance";
    
    protected ClientRegistryHandler clientRegistryHandler = new ClientRegistryHandler();
        
    @Override
    public List<IxbHndHelper.ElementObjectPair>  importObjectsAttributes(List<IxbHndHelper.ElementObjectPair> oes, Importer importer) throws WTException {
        // The base step covers the whole list first; the hook then runs once per pair, in list
        // order.
        super.importObjectsAttributes(oes, importer);
        
        // for every preference instance to import
        for (IxbHndHelper.ElementObjectPair p : oes) {
            importAttribute(p.object, p.element, importer);
        }
        
        // Returns the list it was given; whatever importAttribute returns is not used.
        return oes;
    }
    
    @Override
    public List<IxbHndHelper.ElementObjectPair>  importObjectsAttributesAfterStore(List<IxbHndHelper.ElementObjectPair> oes, Importer importer) throws WTException {
        super.importObjectsAttributesAfterStore(oes, importer);
        
        return oes;
    }
    

    
    @Override
    public void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException {
        _findAmongExistingObjects(elements, importer);
    }

    @Override
    protected String getRootTag() {
        return "PreferenceInstance";
    }
    
    @Override
    public abstract int getImportPriority() throws WTException;
    
    @Override
    public void exportAttributes(Object object, IxbElement element, Exporter exporter) throws WTException {
          super.exportAttributes(object, element, exporter);
          // Runs after the inherited attributes are written, so subclass output follows them in
          // the element.
          exportAttribute(object, element, exporter);
    }

    public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {

    }
    
    /**
     * The default returns the object unchanged, so a batch import without an override adds nothing
     * beyond the base step.
     */
    public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {

        return object;
    }    
}
