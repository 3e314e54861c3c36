/*
 * Writes the path of an object's container as the objectContainerPath value on export and leaves
 * the object unchanged on import. When the export has a delta manager, it first collects the
 * container reference of each delta object and passes them to
 * IxbHndHelper.registerEmbeddedObjects.
 */
package wt.ixb.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.Iterator;

import wt.facade.ixb.IxbElement;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

@ExportableType(handlerType = "Attribute", className = WTContained.class, generateCode = false)
public class ExpImpForContainerPathAttr extends _ExpImpForContainerPathAttr {

  @Override
  public void exportAttribute(Object ao, IxbElement cxml ,Exporter exporter)
  throws WTException {

    WTContained wtc = (WTContained)ao;
    String path = null;
    WTContainerRef wcRef = wtc.getContainerReference();

    // Without access to the container, a fixed placeholder string is written in place of the real
    // path.
    if (!IxbHndHelper.hasAccess(wcRef,exporter))
      path = "(Secured information)";
    else
      path = IxbHndHelper.getPathOfContainer(wcRef);

    IxbElement elem = cxml.addValue("objectContainerPath",path);

    // The element is also registered as a common attribute under this handler's class name.
    exporter.addCommonAttribute(this.getClass().getName() , elem );
  }

  @Override
  public Object importAttribute(Object ao, IxbElement cxml ,Importer importer)
  throws WTException {
    return ao;
  }

  @Override
  public void prepareAttributeForExport ( WTCollection base , Exporter exporter )
    throws WTException {

    // Only exports that have a delta manager register containers; others return here.
    if ( null == exporter.getDeltaManager() ) return;

    WTKeyedMap dStorage = new WTKeyedHashMap ();
    Iterator ditr = exporter.getDeltaObjectsToBeExported().iterator();

    while ( ditr.hasNext() )
    {
      ObjectReference oref = (ObjectReference)ditr.next();
      // Each qualifying object maps to its own one-element list; objects that are not WTContained
      // or have a null container get no entry.
      WTArrayList containerRefList = new WTArrayList();
      Persistable pp = oref.getObject();
      if ( pp instanceof WTContained )
      {
          WTContained wtc = (WTContained) pp;
          WTContainerRef wcRef = wtc.getContainerReference() ;
          if ( wcRef != null )
          {
            containerRefList.add ( wcRef );
            dStorage.put ( oref , containerRefList );
          }
      }
    }
    IxbHndHelper.registerEmbeddedObjects ( exporter , dStorage );
  }
}
