/*
 * Writes shared container maps out as XML and rebuilds them from XML on import. On export,
 * exportObject creates a "shareMapSet" root and exportShareMapSet queries the exporter's source
 * container for its maps. exportShareMap then writes one "shareMap" element per map, holding its
 * spec, target reference, kind, revision data and folder path. On import, createObject calls
 * createShareMap to rebuild one map from its element, resolving the target object or picking an
 * iteration of the shared master, then setting folder and access. findAmongExistingObjectsInternal
 * pairs incoming map elements with maps already in the target container that have the same target
 * reference. A single ReferenceFactory converts references to and from the localId strings stored
 * in the XML.
 */
package wt.inf.sharing;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.EnumeratedType;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.folder.Folder;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.introspection.WTIntrospector;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.lifecycle.State;
import wt.log4j.LogR;
import wt.org.WTPrincipalReference;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.IterationIdentifier;
import wt.vc.VersionControlHelper;
import wt.vc.VersionForeignKey;
import wt.vc.VersionReference;

/**
 * XML import/export handler for the SharedContainerMap persistent class.
 */
@ExportableType(handlerType="Class", className = SharedContainerMap.class, generateCode = false, rootTag = "shareMapSet")
public class ShareMapIxHandler extends _ShareMapIxHandler
{
    private static final String CLASSNAME = ShareMapIxHandler.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);

    /**
     * Compared against the isVersion and isShortcut attributes on import, so any other value or a
     * missing attribute reads as false.
     */
    private static final String TRUE_STR = "true";

    /**
     * Shared by export and import to turn a reference into its localId string and to turn that
     * string back into a reference.
     */
    private ReferenceFactory rf = new ReferenceFactory();

    /**
     * The obj argument is not read; the content comes from the exporter's source container, and
     * the document is stored even when that container has no maps and the root stays empty.
     */
    public void exportObject(Object obj, Exporter exporter) throws WTException
    {
        IxbDocument doc = IxbHelper.newIxbDocument();
        IxbElement root = doc.createRootElement( "shareMapSet" );

        exportShareMapSet( root, exporter );
        exporter.storeDocument(doc);
    }

    public void exportShareMapSet( IxbElement root, Exporter exporter )
    throws WTException
    {
        WTContainerRef containerRef = exporter.getSourceContainerRef();
        QueryResult qr = DataSharingHelper.service.getContainerMaps( null, containerRef, 1);
        // Returning here keeps an empty nested "shareMapSet" element out of a caller-supplied
        // root.
        if ( ! qr.hasMoreElements() )
        {
            return;
        }
        // When the root is already the set element, as created by exportObject, maps go straight
        // into it; any other root gets a nested set element, so maps are never wrapped twice.
        IxbElement mapSetElem = root;
        if ( ! "shareMapSet".equals(root.getTag()) )
        {
            mapSetElem = root.addElement( "shareMapSet" );
        }
        while( qr.hasMoreElements() )
        {
            exportShareMap( (SharedContainerMap)qr.nextElement(), mapSetElem, exporter );
        }
    }

    public void exportShareMap( SharedContainerMap map, IxbElement root, Exporter exporter )
    throws WTException
    {
        if ( logger.isDebugEnabled() )
            logger.debug( "=> exportShareMap: "  + map );

        IxbElement mapElem = root.addElement( "shareMap" );
        IxbHndHelper.exportAttribute( ExpImpForLocalIdAttr.class, map, mapElem, exporter );
        // A type 1 map writes no "shareSpec"; on import a missing "shareSpec" sets type 1 and key
        // 0, so the default round-trips without the element.
        if ( map.getShareType() != 1 )
        {
            IxbElement specElem = mapElem.addElement( "shareSpec" );
            specElem.addValue( "shareType", Integer.toString(map.getShareType()) );
            specElem.addValue( "shareKey", Long.toString(map.getShareKey()) );
        }

        Persistable obj = null;
        IxbElement targetElem = mapElem.addElement( "shareTarget" );
        // A version share stores its version reference and an object share stores its object
        // reference; the isVersion attribute tells createShareMap which of the two setters to use.
        boolean isVersionShare = map.isVersionShare();
        WTReference ref =  null;
        if ( isVersionShare )
        {
            targetElem.addAttribute( "isVersion", "true" );
            ref = map.getSharedVersionRef();
        }
        else
        {
            targetElem.addAttribute( "isVersion", "false" );
            ref = map.getSharedObjectRef();
        }
        if ( map.isShortcut() )
        {
            targetElem.addAttribute( "isShortcut", "true" );
        }
        else
        {
            targetElem.addAttribute( "isShortcut", "false" );
        }
        if ( logger.isDebugEnabled() )
            logger.debug( "   target = " + ref );

        // An invalid reference leaves "shareTarget" without an "ObjectReference" child, so the
        // importer ends up with a null target reference and a null object.
        if (isValidRef(ref))
        {
            targetElem.addElement( "ObjectReference" ).addValue( "localId", rf.getReferenceString( ref ) );
        }
        // The iteration id is written only for version shares, matching the import branch that
        // reads it when isVersion is "true".
        if ( isVersionShare )
        {
            targetElem.addValue( "iterationId",  map.getIterationId().getValue() );
        }

        // The kind is written as its last dotted segment, which ShareKind.toShareKind parses back
        // on import.
        mapElem.addValue( "shareKind", getInternalValue( map.getShareKind() ) );
        // Revision shares, including state shares that pass this check, carry the source container
        // and the shared master. On import, the master drives the choice of iteration, and the
        // source container is used when the target object is gone. Only the STATE kind also adds
        // the lifecycle state that the iteration query filters on.
        if ( map.isRevisionShare() )
        {
            IxbElement auxDataElem = mapElem.addElement( "shareAuxData" );
            IxbElement sourceContainerElem = auxDataElem.addElement( "sourceContainer" );
            sourceContainerElem.addElement( "ObjectReference" ).addValue( "localId", rf.getReferenceString( map.getSourceContainerRef() ) );
            IxbElement masterElem = auxDataElem.addElement( "shareMaster" );
            masterElem.addElement( "ObjectReference" ).addValue( "localId", rf.getReferenceString( map.getSharedMasterRef() ) );
            if ( map.getShareKind().equals(ShareKind.STATE) )
            {
                auxDataElem.addValue( "lifecycleState", getInternalValue( map.getLcState() ) );
            }
        }
        // folder info is skipped for type 3 maps whose key is not their own id
        if (map.getShareType() == 3 && map.getShareKey() != getOid( map ).getId()) {
            //Do nothing.
        }
        else {
            // Reached for every map except type 3 maps whose key differs from their own id; on
            // import those get their folder from the target object instead.
            ObjectReference folderRef = map.getTargetFolderRef();

            // The key check keeps the folder from being loaded for an empty reference. The path is
            // resolved again against the target container on import.
            if (folderRef !=null && folderRef.getKey() != null) {
	            String path = ((Folder)folderRef.getObject()).getFolderPath();
	            mapElem.addValue( "folderPath", path );
            }
        }

        logger.debug( "   exportShareMap - OUT" );
    }

    /**
     * Rejects a null reference, a null key, an object id of 0 or a branch id of 0. Any other key
     * class throws WTRuntimeException, so the export stops rather than dropping the target.
     */
    private boolean isValidRef(WTReference ref)
        throws WTException
    {
        if (ref == null)
            return false;

        QueryKey key = ref.getKey();

        if (key == null)
            return false;

        if (key instanceof ObjectIdentifier)
        {
            if (((ObjectIdentifier)key).getId() == 0)
                return false;
        }
        else if (key instanceof VersionForeignKey)
        {
            if (((VersionForeignKey)key).getBranchId() == 0)
                return false;
        }
        else
        {
            throw new WTRuntimeException("Reference type not handled: " + ref);
        }
        return true;
    }

    // this returns the last <token> part of the <package>...<token>
    private String getInternalValue( EnumeratedType et )
    {
        String extValue = et.getStringValue();
        // For a string value "a.b.STATE", lastIndexOf gives 3 and the result is "STATE"; with no
        // dot, lastIndexOf is -1 and the whole string is returned.
        return extValue.substring( extValue.lastIndexOf(".") + 1 );
    }

    /**
     * The original id must be read before the map is built, because createShareMap compares it
     * with the exported share key. A null result from createShareMap, meaning the target or master
     * no longer exists, is returned without saving anything.
     */
    public Object createObject( IxbElement root, Importer importer )
    throws WTException
    {
        Long originalId = getOriginalMapId(root);
        SharedContainerMap map = null;

        map = createShareMap( root, importer, originalId.longValue() );

        if (map != null )
        {
            if ( logger.isDebugEnabled() )
                logger.debug( "Created SharedContainerMap: " + originalId );

            // For typed maps the exported key pointed at a map in the source system, so it is
            // replaced with the new map's own id and the map is saved again.
            if ( map.getShareType() != 1 )
            {
                map.setShareKey( getId( map ) );
                map = (SharedContainerMap)PersistenceHelper.manager.save( map );
            }
        }
        return map;
    }

    /**
     * Rebuilds an unsaved map from one "shareMap" element and grants the access. It returns null
     * when the referenced target or master object has been deleted.
     */
    private SharedContainerMap createShareMap(IxbElement root, Importer importer, long originalId)
        throws WTException
    {
        logger.debug( "=> createShareMap" );
        WTReference sharedReference = null;
        Persistable obj = null;
        // "shareTarget" is always written by exportShareMap, but its "ObjectReference" child is
        // absent when the exported reference was invalid.
        IxbElement targetElem = root.getElement( "shareTarget" );
        IxbElement targetElemRef = targetElem.getElement( "ObjectReference" );
        if ( targetElemRef != null )
        {
            String targetRef = targetElemRef.getValue( "localId" );
            if ( targetRef != null )
            {
                sharedReference = rf.getReference( targetRef );
                // Loading the object doubles as an existence check. A nested
                // ObjectNoLongerExistsException skips this map, while any other failure is
                // rethrown to abort the import.
                try {
                    obj = sharedReference.getObject();
                }
                catch (WTRuntimeException e) {
                    if ( e.getNestedThrowable() instanceof ObjectNoLongerExistsException ) {
                        logger.debug( "   importShareMap - OUT: null: target object not accessible or deleted" );
                        return null;
                    }
                    else {
                        throw e;
                    }
                }

            }
        }
        if ( logger.isDebugEnabled() )
            logger.debug( "   target object = " + obj );

        SharedContainerMap map = SharedContainerMap.newSharedContainerMap();
        String isVers = targetElem.getAttribute( "isVersion" );
        map.setShortcut( TRUE_STR.equals(targetElem.getAttribute( "isShortcut" )) );

        ShareKind importedKind = null;
        String shareKindStr = root.getValue( "shareKind" );

        WTContainerRef oldContainerRef = null;
        if ( shareKindStr != null )
        {
            importedKind = ShareKind.toShareKind( shareKindStr );
        }
        // The stored reference string is cast to a version reference here, so a version share
        // needs a reference that resolves to that type.
        if ( TRUE_STR.equals(isVers) )
        {
            map.setSharedVersionRef( (VersionReference)sharedReference );
            map.setIterationId(  IterationIdentifier.newIterationIdentifier( targetElem.getValue( "iterationId" ) ) );
        }
        else
        {
            // A missing kind is treated as an object share. An older iteration is swapped for the
            // latest, so the map points at the current iteration of the object.
            if ( importedKind == null || importedKind.equals( ShareKind.OBJECT ) )
            {
                if ( (obj instanceof Iterated) && ! VersionControlHelper.isLatestIteration( (Iterated)obj ) )
                {
                    obj = VersionControlHelper.getLatestIteration( (Iterated)obj, false );
                }
                map.setSharedObjectRef( ObjectReference.newObjectReference( obj ) );
            }
            else if ( importedKind.equals( ShareKind.REVISION ) || importedKind.equals( ShareKind.STATE ) )
            {
                IxbElement auxDataElem = root.getElement( "shareAuxData" );
                // The source container is read from the XML only when the target object is
                // missing; otherwise it is later taken from the object itself, overriding this
                // value.
                if ( obj == null )
                {
                    String oldContainerRefStr = auxDataElem.getElement( "sourceContainer" ).getElement( "ObjectReference" ).getValue( "localId" );
                    oldContainerRef = (WTContainerRef)rf.getReference(oldContainerRefStr);
                }
                IxbElement shareMasterElem = auxDataElem.getElement( "shareMaster" );
                String oldMasterRefStr = shareMasterElem.getElement( "ObjectReference" ).getValue( "localId" );
                ObjectReference oldMasterRef = (ObjectReference)rf.getReference( oldMasterRefStr );
                // Checks the master the same way as the target: if it has been deleted, no map is
                // created.
                try {
                    oldMasterRef.getObject();
                }
                catch (WTRuntimeException e) {
                    if ( e.getNestedThrowable() instanceof ObjectNoLongerExistsException ) {
                        logger.debug( "   importShareMap - OUT: null: master object not accessible or deleted" );
                        return null;
                    }
                    else {
                        throw e;
                    }
                }

                map.setSharedMasterRef( oldMasterRef );

                State importedState = null;
                if ( importedKind.equals( ShareKind.STATE ) )
                {
                    importedState = State.toState( auxDataElem.getValue( "lifecycleState" ) );
                    map.setLcState( importedState );
                }

                // Picks the iteration from the master; when the query finds none, the shared
                // object reference is left unset.
                Persistable selection = getSelectedIteration( obj, oldMasterRef, importedState );
                if ( selection != null )
                {
                    map.setSharedObjectRef( ObjectReference.newObjectReference( selection ) );
                }
            }
            // Object-style shares carry no iteration id; only version shares keep one.
            map.setIterationId( null );
        }
        WTContainerRef targetContainerRef = importer.getTargetContainerRef();
        map.setTargetContainerRef( targetContainerRef );

        if ( obj != null )
        {
            oldContainerRef = DataSharingHelper.getContainerReference( obj );
        }
        map.setSourceContainerRef( oldContainerRef );
        // The creator is the principal running the import, not the creator of the exported map.
        map.setCreatorRef( WTPrincipalReference.newWTPrincipalReference( SessionHelper.manager.getPrincipal() ) );

        long oldKey = 0;
        IxbElement specElem = root.getElement( "shareSpec" );
        if ( specElem == null )
        {
            map.setShareType( 1 );
        }
        else
        {
            map.setShareType( Integer.parseInt( specElem.getValue( "shareType" ) ) );
            oldKey = Long.parseLong( specElem.getValue( "shareKey" ) );
        }
        // The exported key is kept for now; createObject overwrites it for typed maps once the map
        // has an id.
        map.setShareKey( oldKey );
        String folderPath = root.getValue( "folderPath" );
        Folder folder = null;
        if ( folderPath != null )
        {
            // Resolves the exported path inside the importing container, so the folder must
            // already exist there.
            folder = FolderHelper.service.getFolder( folderPath, targetContainerRef );
            map.setTargetFolderRef( ObjectReference.newObjectReference( folder ) );
        }
        else if ( map.getShareType() == 3 && oldKey != originalId )
        {
            // Mirrors export, which writes no folder path for type 3 maps whose key differs from
            // their own id. Such a map gets the target object's own folder, but only when that
            // object is a folder entry.
            if ( obj instanceof FolderEntry )
            {
                folder = FolderHelper.getFolder( (FolderEntry)obj );
                map.setTargetFolderRef( ObjectReference.newObjectReference( folder ) );
            }
        }

        if ( logger.isDebugEnabled() )
            logger.debug( "   map = " + map + "\n   container = " + targetContainerRef );

        // The delegate is chosen for the target container. Map access is set first, and object
        // access is granted only for real shares, not shortcuts, using the folder found above,
        // which may be null.
        DataSharingDelegate delegate = new DataSharingDelegateFactory().get( (wt.inf.container.WTContainer)targetContainerRef.getObject() );
        delegate.setMapAccess( toWTCollection( map ) );
        if (!map.isShortcut()) {
            delegate.setObjectAccess( toWTCollection( obj ), (wt.inf.container.WTContainer)targetContainerRef.getObject(), map.isVersionShare(), folder, 1 );
        }
        if ( logger.isDebugEnabled() )
            logger.debug( "   importShareMap - OUT: " + map );
        return (SharedContainerMap)PersistenceHelper.manager.refresh(map);
    }

    /**
     * Wraps a single object, because the delegate calls take collections.
     */
    private WTCollection toWTCollection( Persistable obj )
    throws WTException
    {
        WTArrayList al = new WTArrayList();
        al.add( obj );
        return al;
    }

    /**
     * Queries the iterations of the given master. Without a state it returns only latest
     * iterations; with a state it returns iterations in that lifecycle state.
     * DataSharingHelper.getGreatestAndLatest then reduces the result to one iteration. When obj is
     * null, the class to query is derived from the master's class.
     */
    private Persistable getSelectedIteration( Persistable obj, ObjectReference targetOfMap, State state )
    throws WTException
    {
        if ( logger.isDebugEnabled() )
            logger.debug( "=> getSelectedIteration: " + getOid( obj ) + ", state = " + state );

        Class targetClass = ( obj != null ) ? obj.getClass() : getObjectClass( targetOfMap );

        QuerySpec qs = new QuerySpec( targetClass );
        // The master reference key is cast to ObjectIdentifier, so the reference must carry an
        // object id key.
        qs.appendWhere( new SearchCondition( targetClass, "masterReference.key", "=", (ObjectIdentifier)targetOfMap.getKey() ), new int[] { 0 } );
        // without a state restrict to latest iterations, otherwise to the given state
        if ( state == null )
        {
            qs.appendAnd();
            qs.appendWhere( VersionControlHelper.getSearchCondition( targetClass, true ), new int[] { 0 } );
        }
        else
        {
            qs.appendAnd();
            qs.appendWhere( new SearchCondition( targetClass, "state.state", "=", state ), new int[] { 0 } );
        }
        QueryResult qr = PersistenceHelper.manager.find( qs );
        if ( logger.isDebugEnabled() )
            logger.debug( "   qr.size = " + qr.size() );

        Iterated selectedIter = DataSharingHelper.getGreatestAndLatest( qr );
        if ( logger.isDebugEnabled() )
            logger.debug( "   getSelectedIteration - OUT: " + getOid( selectedIter ) );

        return selectedIter;
    }

    /**
     * Maps a master class to its iteration class through the introspected "iteration" role of the
     * master's class name.
     */
    private Class getObjectClass( ObjectReference targetOfMap )
    throws WTException
    {
        if ( logger.isDebugEnabled() )
            logger.debug( "=> getObjectClass: " + targetOfMap );

        Class clazz = WTIntrospector.getClassInfo( ((ObjectIdentifier)targetOfMap.getKey()).getClassname() ).getOtherSideRole( "iteration" ).getValidClass();
        if ( logger.isDebugEnabled() )
            logger.debug( "   getObjectClass - OUT: " + clazz.getName() );

        return clazz;
    }

    /**
     * Reads the exported map's own localId and returns the numeric id of the source map, which
     * createShareMap compares with the exported share key.
     */
    private Long getOriginalMapId(IxbElement root)
    throws WTException
    {
        String objIdStr = root.getValue( "ObjectID/localId" );
        return ((ObjectIdentifier)(rf.getReference( objIdStr ).getKey())).getId();
    }

    public int getImportPriority() throws WTException
    {
        return 42;
    }

    /**
     * Returns one pair for each incoming "shareMap" element that has a target reference. Elements
     * without a reference get no pair. A pair's object is the existing map in the target container
     * with an equal shared reference, or null when there is none. Matching uses references as
     * HashMap keys, so it depends on WTReference equality. If two existing maps share a reference,
     * the one read last wins. The result follows HashMap iteration order, not the input order.
     */
    protected List<IxbHndHelper.ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> objects, Importer importer) throws WTException {
        HashMap<IxbElement,WTReference> pending_shader_maps = new HashMap<IxbElement,WTReference>();

        Enumeration shareMapElements;

        // find all pending share map target references, keyed by share map element
        for (IxbElement elem: objects) {
          shareMapElements = elem.getElements("shareMap");

          while (shareMapElements.hasMoreElements()) {
            IxbElement map = (IxbElement)shareMapElements.nextElement();

            IxbElement target = map.getElement("shareTarget");
            IxbElement objReferenceElem = target.getElement( "ObjectReference" );

            if ( objReferenceElem != null )
              {
                String targetRefString = objReferenceElem.getValue( "localId" );

                if ( targetRefString != null )
                  {
                    WTReference targetRef = rf.getReference(targetRefString);
                    pending_shader_maps.put(map, targetRef);
                  }
              }
          }
        }

        // get the share maps in target container
        WTContainerRef targetContainerRef = importer.getTargetContainerRef();
        QueryResult qr = DataSharingHelper.service.getContainerMaps( null, targetContainerRef, 0);

        // index the target container's share maps by their shared reference
        HashMap<WTReference, SharedContainerMap> shared_map_index = new HashMap<WTReference,SharedContainerMap>();

        while( qr.hasMoreElements() )
          {
            SharedContainerMap map = (SharedContainerMap)qr.nextElement();
            WTReference ref = null;

            // Indexes each map by the same reference export would write: the version reference for
            // version shares and the object reference otherwise.
            if ( map.isVersionShare() )
              {
                ref = map.getSharedVersionRef();
              }
            else
              {
                ref =  map.getSharedObjectRef();
              }

            shared_map_index.put(ref, map);
          }

        List<IxbHndHelper.ElementObjectPair> result = new ArrayList<IxbHndHelper.ElementObjectPair>();

        Iterator<Map.Entry<IxbElement,WTReference>> i = pending_shader_maps.entrySet().iterator();

        while(i.hasNext())
          {
            Map.Entry<IxbElement,WTReference> e = i.next();
            IxbHndHelper.ElementObjectPair pair = new IxbHndHelper.ElementObjectPair();
            pair.element = e.getKey();

            if (shared_map_index.containsKey(e.getValue()) )
              {
                pair.object = shared_map_index.get(e.getValue());

                if ( logger.isDebugEnabled() )
                  logger.debug( "findAmongExistingObjectsInternal: found an existing SharedContainerMap " + shared_map_index.get(e.getValue()).getPersistInfo().getObjectIdentifier().toString());
              }

            result.add(pair);

          }

        return result;
    }

    /**
     * Returns null without storing anything; saving, where it happens, is done in createObject.
     */
    public Object storeObject( Object o, IxbElement element, Importer importer )
    throws WTException
    {
        return null;
    }


    /**
     * Returns the key of an object reference or the identifier of a persistable; returns null for
     * null and for any other type.
     */
    private ObjectIdentifier getOid( Object obj )
    throws WTException
    {
        ObjectIdentifier oId = null;

        if ( obj == null )
        {
            oId = null;
        }
        else if ( obj instanceof ObjectReference )
        {
            oId = (ObjectIdentifier)((ObjectReference)obj).getKey();
        }
        else if ( obj instanceof Persistable )
        {
            oId = PersistenceHelper.getObjectIdentifier( (Persistable)obj );
        }
        else
        {
            oId = null;
        }

        return oId;
    }

    /**
     * Supplies the new map's own id, which createObject writes into the share key.
     */
    private Long getId( Object obj )
    throws WTException
    {
        return (obj == null) ? null : new Long( getOid( obj ).getId() );
    }
}
