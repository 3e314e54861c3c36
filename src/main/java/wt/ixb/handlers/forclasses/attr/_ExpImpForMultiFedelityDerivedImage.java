/*
 * Abstract export/import handler for a representation-based class that adds a per-object attribute
 * hook after the parent's own attribute handling. On import, importObjectsAttributes runs the
 * parent pass and then calls importAttribute for each element/object pair. On export,
 * exportAttributes runs the parent pass and then calls exportAttribute. As written here both hooks
 * do nothing, so subclasses supply the real work and must also define getImportPriority.
 */
package wt.ixb.handlers.forclasses.attr;

import wt.facade.ixb.IxbElement;
import wt.ixb.automation.registry.ClientRegistryHandler;
import wt.ixb.handlers.forclasses.ExpImpForRepresentation;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

public abstract class _ExpImpForMultiFedelityDerivedImage extends ExpImpForRepresentation {
	
    public String className = "wt.viewmarkup.MultiFidelityDerivedImage";

    protected ClientRegistryHandler clientRegistryHandler = new ClientRegistryHandler();

    @Override
    public java.util.List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(java.util.List<IxbHndHelper.ElementObjectPair> objectElementDeferPairs,
		  wt.ixb.publicforapps.Importer importer)   		  
		  throws WTException {

       // The parent pass runs first, so importAttribute always sees an object whose inherited
       // attributes are already set.
       super.importObjectsAttributes(objectElementDeferPairs, importer);
       
       for (IxbHndHelper.ElementObjectPair objectElementDeferPair : objectElementDeferPairs)  {
           Object object = objectElementDeferPair.object;  		  
		  
           IxbElement thisElement = objectElementDeferPair.element;

           // The return value of importAttribute is ignored, so a hook cannot replace the object
           // in the pair.
           importAttribute(object, thisElement, importer);
       }
		  
       // The same list comes back unchanged; no pair is dropped or added.
       return objectElementDeferPairs;
    }     


    @Override
    public java.util.List<IxbHndHelper.ElementObjectPair> importObjectsAttributesAfterStore(java.util.List<IxbHndHelper.ElementObjectPair> objectElementDeferPairs,
		  wt.ixb.publicforapps.Importer importer) throws WTException {
		  
    	// After storing, only the parent's processing runs; no per-object hook is called at this
    	// stage.
    	super.importObjectsAttributesAfterStore(objectElementDeferPairs, importer);
    	return objectElementDeferPairs;
    }     
    


    @Override
    public void exportAttributes(Object o, IxbElement thisElement, wt.ixb.publicforapps.Exporter exporter)
        throws WTException
	  {

        super.exportAttributes(o, thisElement, exporter);

        exportAttribute(o, thisElement, exporter);


    }

    
    @Override
    public void checkConflicts(java.util.List<IxbElement> allRootElements,
		   wt.ixb.publicforapps.Importer importer)
		   throws WTException {

           // The conflict check is only the existing-object lookup over all root elements; no
           // further test is added here.
           this._findAmongExistingObjects(allRootElements,importer);
    	
    }


    @Override
    protected String getRootTag()  {
        return "Representation";		
    }

     
    @Override
    public abstract int getImportPriority() throws WTException;
    
    @Override
    public void exportAttribute(Object o, IxbElement thisElement, wt.ixb.publicforapps.Exporter exporter)
		  throws WTException {



    }
    


    @Override
    public Object importAttribute( Object o, IxbElement thisElement, wt.ixb.publicforapps.Importer importer)  
	   		  throws WTException {
    	
           // Identity hook: the object passes through untouched.
           return o;
    }
    
}
