/*
 * Imports and exports versioned objects, meaning iterations that hang off a shared master, and
 * exposes hooks that subclasses fill in. On import, importElements either calls a subclass's
 * importElement for each element or runs the batch path. The batch path resolves masters
 * (getMasters), creates the objects through an actor cached per action and tag, splits them into
 * creates and updates, stores them in one transaction and then finalizes them (postStoreSteps).
 * Three sets of found masters are shared across these steps; they drive isMasterNew and are
 * cleared after each batch and in finalizeImport. On export, prepareForExport adds master
 * references and registers each iteration's creator and modifier as embedded objects.
 */
package wt.ixb.publicforhandlers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.facade.ixb.tag.IxTagType;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.iba.value.IBAHolder;
import wt.iba.value.service.MultiObjIBAValueDBService;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.actor.ActorFactory;
import wt.ixb.actor.ActorTemplateForVersioned;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.handlers.forattributes.ExpImpForUfidAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.FederationContextType;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforapps.contextData.ImportContextData;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.ixb.publicforhandlers.imp.IXBImpConflictRB;
import wt.ixb.util.IXBVersionHelper;
import wt.method.MethodContext;
import wt.org.OrganizationOwned;
import wt.org.OrganizationOwnedVersion;
import wt.org.WTOrganization;
import wt.pom.Transaction;
import wt.type.TypedUtility;
import wt.ufid.Federatable;
import wt.ufid.FederatableServerHelper;
import wt.ufid.Ufid;
import wt.ufid.UfidException;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.StandardVersionControlService;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public abstract class ExpImpForVersionedObject extends ClassExporterImporterTemplate
{
    /**
     * Resource bundle name passed to WTMessage in outputLog to build the localized sync message
     * for updated objects.
     */
    private static final String IXB_RESOURCE = ixbResource.class.getName();

    /**
     * Maps each element to the master that findMasters or validateMasterExistingObjFromTag settled
     * on, including null values for elements whose master is known to be new. containsKey, not a
     * null check, is what separates "already looked up" from "not yet looked up". The map is
     * replaced with an empty one at the end of each batch and in finalizeImport.
     */
    private Map<IxbElement, Mastered> foundMasterCache = new HashMap<>();
    /**
     * Object identifiers of masters that already exist in the repository and were found during the
     * current batch. isMasterNew reports true for any master not in this set, so anything that
     * finds a master must add it here before new or existing handling is decided.
     */
    private HashSet<ObjectIdentifier> foundMasters = new HashSet<>();
    /**
     * Identifiers of masters found by the number search rather than by masterUfid.
     * checkForValidTypeID compares the incoming type with the predecessor's type only for these
     * masters.
     */
    private HashSet<ObjectIdentifier> foundMastersWithNumber = new HashSet<>();
    /**
     * Display strings of the form "name (number) version.iteration", built for elements whose
     * action is Ignore. outputLog compares an object's display identity against this set to count
     * and log ignored objects.
     */
    private final HashSet<String> ignored = new HashSet<>();

    /**
     * Actor cache, keyed first by action name and then by element tag. getActor fills it lazily,
     * so every element that shares an action and a tag is handled by the same actor instance.
     */
    private final HashMap<String, Map<String, ActorTemplateForVersioned>> actionTagMap = new HashMap<>();

    /**
     * Read once at class load from the local property wt.ixb.handlers.debug, which defaults to
     * false. It only gates printDebug output to standard out.
     */
    protected static final boolean DEBUG;
    /**
     * Collects every non-null object that passes through postStoreSteps, persisted or not.
     * finalizeImport sends each one to the application import handler and then starts a fresh
     * vector.
     */
    protected Vector<Object> targetObjs = new Vector<>();

    protected final static String NUMBER = "number";

    /**
     * Held as an Object but compared with equals against action strings, so it matches an action
     * equal to "PickExistingObject". postStoreSteps also compares against the same literal
     * directly.
     */
    private static final Object PICK_EXISTING_OBJECT_ACTION ="PickExistingObject";

    static {
        // A failure while reading the debug property is logged and rethrown as
        // ExceptionInInitializerError, so the class fails to initialize rather than running with
        // an undefined DEBUG.
        try {
            DEBUG = WTProperties.getLocalProperties()
                    .getProperty("wt.ixb.handlers.debug", false);
        } catch (Throwable t) {
            String message = "ExpImpForWTPart : Error reading wt.ixb.handlers.debug properties";
            LOGGER.error(message, t);
            throw new ExceptionInInitializerError(t);
        }
    }

    /**
     * Falls back to priority 0 when the inherited computation throws WTException. Any other
     * exception type still propagates to the caller.
     */
    public int getAdditionalExportPriority(Object object) throws WTException
    {
        try
        {
            return super.getAdditionalExportPriority(object);
        }
        catch (WTException exc)
        {
            return 0;
        }
    }

    /**
     * Checks conflicts for a single element. An element whose action is Ignore is skipped
     * entirely; otherwise the actor cached for its action and tag performs the check.
     */
    public void _checkConflicts( IxbElement element, Importer importer) throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_checkConflicts2" ) )
        {
            String action = IxbHndHelper.getActionName(element, importer);
            if (!"Ignore".equals(action)) {
                ActorTemplateForVersioned actor = getActor(action, element.getTag());
                actor._checkConflicts(this, element,importer);
            }
        }
    }

    /**
     * The inherited preparation runs first. Master references are then added only if the
     * prerequisites hold no Mastered instance at all, so a collection that already carries any
     * master gets none added. Creator and modifier principals are registered as embedded objects
     * in every case.
     */
    public void prepareForExport(WTCollection prerequisites,
                                 Exporter exporter) throws WTException {
        super.prepareForExport(prerequisites, exporter);
        if ( !prerequisites.containsInstance( Mastered.class ) )
        {
            prerequisites.addAll( getMasterReferences( prerequisites, exporter ) );
        }
        registerPrincipalReferencesAsEmbeddedObjects( prerequisites, exporter );
    }

    /**
     * Batch version of the conflict check. The caller supplies a single action and tag, and these
     * apply to every element in the list.
     */
    public void _checkConflicts(List<IxbElement> elements, Importer importer, String actionName, String actionTag) throws WTException {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_checkConflicts4" ) )
        {
            if (!"Ignore".equals(actionName)) {
                ActorTemplateForVersioned actor = getActor(actionName, actionTag);
                actor._checkConflicts(this, elements, importer);
            }
        }
    }

    /**
     * Import the given element XML image to a given object.
     * @deprecated
     */
    @Deprecated
    public Object importElement(IxbElement element, Importer importer)
            throws WTException
    {
        LOGGER_DEPRECATION.warn(IxbHndHelper.getDeprecatedApiLogMsg("importElement", this.getClass().getName()));
        // Wraps the element in a one-element list and calls the batch default directly, without
        // checking for overrides. It returns the object paired with the element at index 0.
        return importElementsBatchDefault(Arrays.asList(element),importer,IxbHndHelper.getActionName(element, importer),element.getTag()).get(0).object;
    }

    /**
     * Chooses between two import paths. If a subclass overrides importElement(IxbElement,
     * Importer), each element goes through that override and the action and tag arguments are not
     * used. Otherwise the whole list goes through importElementsBatchDefault with the given action
     * and tag.
     */
    public List<IxbHndHelper.ElementObjectPair> importElements(List<IxbElement> elements, Importer importer,
                                                               String action, String tag)
            throws WTException
    {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("ExpImpForVersionedObject.importElements() start");
        }
        List<IxbHndHelper.ElementObjectPair> result = null;
        boolean code;
        try
        {
            // isOverridden works by reflection on the runtime class, and any reflection failure is
            // rethrown as WTException before any element is imported.
            code = IxbHndHelper.isOverridden(
                    ExpImpForVersionedObject.class, getClass(),
                    "importElement",
                    IxbElement.class, Importer.class);

        }
        catch (Exception ex)
        {
            throw new WTException(ex);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExpImpForVersionedObject.importElements(): overriden=" + code + " size=" + elements.size());
        }
        if (code == true)
        {
            result = new ArrayList<>();
            for (IxbElement element : elements) {
                // The importer's current object id is set before each element so that conflicts
                // raised during its import are attributed to it. The id is reset to null once the
                // loop ends.
                importer.setCurrentObjId(element);
                result.add(new IxbHndHelper.ElementObjectPair(element, importElement(element, importer)));
            }
            importer.setCurrentObjId(null);
        }
        else
        {
            result = importElementsBatchDefault(elements, importer,action,tag);
        }
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("ExpImpForVersionedObject.importElements() end");
        }
        return result;
    }

    /**
     * Runs the batch import for elements that share one action and tag. Elements whose action is
     * Ignore are only recorded. The rest are paired with their masters and imported in up to two
     * passes that differ in the deferred-IBA flag. The per-batch master caches are cleared before
     * returning.
     */
    private List<IxbHndHelper.ElementObjectPair> importElementsBatchDefault(List<IxbElement> elements, Importer importer,
                                                                            String action,String tag)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_importElementsBatchDefault" ) )
        {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("ExpImpForVersionedObject.importElementsBatchDefault() start");
            }
            // For Ignore, each element's display string is recorded and null is returned instead
            // of a list, so callers must handle a null result. For example, name Bolt, number B-1,
            // version A and iteration 3 give "Bolt (B-1) A.3".
            if (action.equals("Ignore"))
            {
                for (IxbElement element : elements)
                {
                    ignored.add(element.getValue("name") + " (" + element.getValue(NUMBER) + ") "
                            + element.getValue("versionInfo/versionId") + '.'
                            + element.getValue("versionInfo/iterationId"));
                }
                return null;
            }
            ActorTemplateForVersioned actor = getActor(action, tag);
            List<IxbHndHelper.ElementObjectPair> result = new ArrayList<>();

            List<IxbHndHelper.ElementObjectPair> eopIBANotImported = new ArrayList<>();
            List<IxbHndHelper.ElementObjectPair> eopIBAImported = new ArrayList<>();
            // Each pair holds the element and its existing master, or null when no master was
            // found.
            List<IxbHndHelper.ElementObjectPair> findMasters = getMasters(elements, importer);
            for (IxbHndHelper.ElementObjectPair pair : findMasters)
            {
                // The flag stays true, which puts the pair in the "already imported" group, unless
                // a master was found, skip-copy-forward is off and the context data holds no
                // object for the element's ufid. Pairs without a master therefore always land in
                // the second group.
                boolean isIBAImportedBefore = true;
                if ((pair.object) != null)
                {
                    IxbElement element = pair.element;
                    String elementUfid = element.getValue("ObjectID/ufid");
                    if (importer.isSkipCopyForwardIBAs()) {
                    } else if(importer.getContextData().getObjectForUfid(elementUfid) == null) {
                        isIBAImportedBefore = false;
                    }
                }

                if (!isIBAImportedBefore) {
                    eopIBANotImported.add(pair);
                } else {
                    eopIBAImported.add(pair);
                }
            }
            // Pairs whose IBAs were not imported before are processed first with deferred IBA
            // import switched on. The remaining pairs follow with it switched off. Each flag is
            // set just before its pass because the importer reads it while that pass runs.
            if (!eopIBANotImported.isEmpty())
            {
                importer.setDeferredIBAImport(true);
                result.addAll(importElementsForMasters(eopIBANotImported, action, actor, importer));
            }
            if (!eopIBAImported.isEmpty())
            {
                importer.setDeferredIBAImport(false);
                result.addAll(importElementsForMasters(eopIBAImported, action, actor, importer));
            }
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("ExpImpForVersionedObject.importElementsBatchDefault() end");
            }

            // Clearing the master caches here makes the next batch query masters again instead of
            // reusing identifiers from this one.
            this.foundMasters = new HashSet<>();
            this.foundMastersWithNumber = new HashSet<>();
            this.foundMasterCache = new HashMap<>();

            return result;
        }
    }

    /**
     * Runs the full create-or-update pipeline for one group of element/master pairs. Objects are
     * created, split into new imports and updates, and given attributes. Missing container
     * references are then filled in, and the objects are pre-stored, stored and finished in
     * postStoreSteps. Each later stage runs only while the working list is non-empty.
     */
    private List<IxbHndHelper.ElementObjectPair> importElementsForMasters(List<IxbHndHelper.ElementObjectPair> masters, String action,
                                                                          ActorTemplateForVersioned actor,
                                                                          Importer importer)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_importElementsForMasters" ) )
        {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ExpImpForVersionedObject.importElementsForMasters(): actor="
                        + actor.getClass().getName() + " size=" + masters.size());
            }
            // Remembers the found master for each element so that postStoreMaster can be given the
            // master that matches an element later in this method.
            Map<IxbElement, Mastered> elementMasterMap = new HashMap<>();
            List<IxbElement> elements = new ArrayList<>();
            for (IxbHndHelper.ElementObjectPair pair : masters)
            {
                if ((pair.object) != null) {
                    elementMasterMap.put(pair.element, (Mastered) pair.object);
                }
                elements.add(pair.element);
            }
            List<IxbHndHelper.ElementObjectPair> createdObjects = createObjects(elements, importer);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ExpImpForVersionedObject.importElementsForMasters(): createSize=" + createdObjects.size());
            }

            // During an archive restore, only objects that are new go on; objects that already
            // exist are dropped from every later step.
            if (ArchiveHelper.isArchiveRestoreContext(importer))
            {
                List<IxbHndHelper.ElementObjectPair> createdArchivedObjects = new ArrayList<>();
                for (IxbHndHelper.ElementObjectPair pair : createdObjects)
                {
                    if (isObjectNew(pair.object))
                    {
                        createdArchivedObjects.add(pair);
                    }
                }
                createdObjects = createdArchivedObjects;
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ExpImpForVersionedObject.importElementsForMasters(): size=" + createdObjects.size());
            }
            // The actor picks which created pairs are really updates of existing objects. Those
            // pairs are taken out of createdObjects, so attribute import and attribute update each
            // see a separate set of pairs before the two lists are merged again.
            List<IxbHndHelper.ElementObjectPair> objectsToUpdate = actor._getObjectsToUpdate(this, createdObjects, importer);
            if ((objectsToUpdate != null) && (!objectsToUpdate.isEmpty()))
            {
                createdObjects.removeAll(objectsToUpdate);
            }


            String exAndImpClass = this.getClass().getName();

            if (!createdObjects.isEmpty()) {
                // The profiling label includes the concrete handler's class name, so timings are
                // reported per subclass.
                try (ProfilePoint p_LabelImport = ProfilePoint.profileAction( "ProfAction_"+exAndImpClass+"_importObjectsAttributes" ) )
                {
                    createdObjects = actor._importObjectsAttributes(this, createdObjects, importer);
                }
            }

            if ((objectsToUpdate != null) && (!objectsToUpdate.isEmpty())) {
                try (ProfilePoint p_LabelUpdate = ProfilePoint.profileAction( "ProfAction_"+exAndImpClass+"_updateObjectsAttributes" ) )
                {
                    objectsToUpdate = actor._updateObjectsAttributes(this, objectsToUpdate, importer);
                }
            }

            // A null update list from the actor is treated as empty so the merge below always
            // succeeds.
            objectsToUpdate = objectsToUpdate == null ? new ArrayList<>() : objectsToUpdate;
            createdObjects.addAll(objectsToUpdate);


            for (IxbHndHelper.ElementObjectPair pair : createdObjects)
            {
                if (pair.object != null)
                {
                    // Container handling is skipped for an existing object picked under
                    // PickExistingObject and for every object under SubstituteObject, so those
                    // objects keep whatever references they already have.
                    if(!(PICK_EXISTING_OBJECT_ACTION.equals(action) && !isObjectNew(pair.object))) {
                        if (action.equals("SubstituteObject")) {
                            continue;
                        }

                        IxbElement element = pair.element;
                        WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(element, importer);

                        // A container reference is filled in only when the object has none, so a
                        // container already set during creation is kept.
                        if (((WTContained) pair.object).getContainerReference() == null) {
                            try {
                                ((WTContained) pair.object).setContainerReference(containerRef);
                            } catch (WTPropertyVetoException e) {
                                throw new WTException(e);
                            }
                        }
                        // The master gets the container only when it is not yet persisted;
                        // setMasterContainerReference also requires that the master was not found
                        // during lookup.
                        if (isObjectNew(((Iterated) pair.object).getMaster())) {
                            setMasterContainerReference(((Iterated) pair.object).getMaster(), containerRef);
                        }
                        // For masters that already existed, the actor's postStoreMaster runs here,
                        // before the store. postStoreSteps calls it again for existing masters
                        // after the store.
                        if (!isMasterNew((Iterated) pair.object)) {
                            actor.postStoreMaster(elementMasterMap.get(pair.element), pair.element, importer, true);
                        }
                    }
                }
            }

            if (!createdObjects.isEmpty()) {
                // preStoreBatch may replace each pair's object, so the list it returns is the one
                // that is stored.
                createdObjects = preStoreBatch(createdObjects, importer);
            }
            if (!createdObjects.isEmpty()) {
                createdObjects = storeObjects(createdObjects, importer);
            }
            if (!createdObjects.isEmpty()) {
                postStoreSteps(createdObjects, importer, action, actor);
            }

            return createdObjects;
        }
    }

    /**
     * Groups the pairs by the actor for each element's action and tag. Each group is first
     * finalized by the inherited implementation and then by its actor. The result is ordered by
     * group, following HashMap iteration, so it need not match the input order.
     */
    public List<IxbHndHelper.ElementObjectPair> finalizeImportObjects(boolean isNew, List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
        List<IxbHndHelper.ElementObjectPair> versioned = new ArrayList<>();

        Map<ActorTemplateForVersioned, List<IxbHndHelper.ElementObjectPair>> element = getActor(pairs, importer);
        for (ActorTemplateForVersioned actor : element.keySet()) {
            versioned.addAll(actor._finalizeImportObject(this, isNew, super.finalizeImportObjects(isNew, element.get(actor), importer), importer));
        }

        return versioned;
    }

    /**
     * Delegates to the master overload, so an iteration counts as having a new master exactly when
     * its master was not found.
     */
    public boolean isMasterNew(Iterated t)
    {
        return isMasterNew(t.getMaster());
    }

    public boolean isMasterNew(Mastered m)
    {
        // "New" here only means the master's identifier was not recorded in foundMasters during
        // this batch. It does not query the database.
        return !this.foundMasters.contains(m.getPersistInfo().getObjectIdentifier());
    }

    /**
     * Records a master as found so that later isMasterNew calls return false for it. A null master
     * is ignored.
     */
    public void addFoundMaster(Mastered m)
    {
        if (m != null) {
            this.foundMasters.add(m.getPersistInfo().getObjectIdentifier());
        }
    }

    /**
     * Returns the cached actor for the action and tag, creating and caching one on first use. For
     * example, two calls with action "PickExistingObject" and the same tag return the same
     * instance.
     */
    private ActorTemplateForVersioned getActor(String action, String tag) throws WTException
    {
        Map<String, ActorTemplateForVersioned> tagMap = actionTagMap.get(action);
        if (tagMap == null)
        {
            tagMap = new HashMap<>();
            actionTagMap.put(action, tagMap);
        }

        ActorTemplateForVersioned actor = tagMap.get(tag);
        if (actor == null)
        {
            actor = ActorFactory.createVersionedActor(action, tag, false);
            tagMap.put(tag, actor);
        }
        return actor;
    }

    /**
     * Groups pairs by the actor chosen from each element's own action and tag, so one list can be
     * split across several actors.
     */
    private Map<ActorTemplateForVersioned, List<IxbHndHelper.ElementObjectPair>> getActor(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException
    {
        Map<ActorTemplateForVersioned, List<IxbHndHelper.ElementObjectPair>> result = new HashMap<>();
        for (IxbHndHelper.ElementObjectPair pair : pairs) {
            // The raw Map cast lets the generic multimap helper accept this typed map.
            addObjToListAsValInMap(pair, getActor(IxbHndHelper.getActionName(pair.element, importer), pair.element.getTag()), (Map) result);
        }
        return result;
    }

    /**
     * Sets the container only for masters that were not found in the repository during lookup,
     * leaving existing masters' containers untouched. A property veto is rethrown as WTException.
     */
    protected void setMasterContainerReference(Mastered master, WTContainerRef containerRef) throws WTException
    {
        if (isMasterNew(master)) {
            try
            {
                ((WTContained) master).setContainerReference(containerRef);
            }
            catch (WTPropertyVetoException ex)
            {
                throw new WTException(ex);
            }
        }
    }

    /**
     * Runs after the objects are stored. It checks types, imports post-store attributes for
     * persisted objects and fixes foreign keys under PickExistingObject. It then either records
     * birth ufids for new masters or calls postStoreMaster for existing ones, and finalizes new
     * and old objects separately. Finally it clears the pairs' ufids from the context data.
     */
    private void postStoreSteps(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer, String action, ActorTemplateForVersioned actor) throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_postStoreSteps" ) )
        {
            List<Mastered> newMasters = new ArrayList<>();
            List<IxbElement> elementsForNewMasters = new ArrayList<>();
            List<IxbHndHelper.ElementObjectPair> pairsWithVersionedPersistance = new ArrayList<>();
            for (IxbHndHelper.ElementObjectPair pair : pairs)
            {
                Object obj = pair.object;
                // The type check runs on every non-null pair, before the persistence filter below.
                if (obj != null) {
                    checkForValidTypeID((Iterated) obj, pair.element, importer);
                }
                // Only objects that really reached the database get post-store attribute import
                // and master handling below.
                if ((obj != null) && (isPersistent((Persistable) obj)))
                {
                    pairsWithVersionedPersistance.add(pair);
                }
            }
            actor.importObjectsAttributesAfterStore(this, pairsWithVersionedPersistance, importer);


            // Updating the correct reference of foreign key attributes(objects under container)
            if (PICK_EXISTING_OBJECT_ACTION.equals(action)) {
                // Only objects that the actor found to need a changed derivedFrom or predecessor
                // reference are written back, in a single update call.
                WTCollection objectsWithForeignKeyAttrToUpdate = updateForeignKeyReferences(importer, pairs);
                if (!objectsWithForeignKeyAttrToUpdate.isEmpty()) {
                    PersistenceServerHelper.manager.update(objectsWithForeignKeyAttrToUpdate, false);
                }
            }
            // Foreign Key References attributes update end

            for (IxbHndHelper.ElementObjectPair pair : pairsWithVersionedPersistance)
            {
                Object object = pair.object;
                IxbElement element = pair.element;

                // Existing objects picked under PickExistingObject and all SubstituteObject
                // results keep their masters as they are, so neither birth ufids nor
                // postStoreMaster are applied to them.
                if ((action.equals("PickExistingObject")) && (!isObjectNew(object)))
                {
                    continue;
                }
                if (action.equals("SubstituteObject"))
                {
                    continue;
                }
                Versioned vo = (Versioned) object;
                Mastered m = vo.getMaster();
                if (isMasterNew(m))
                {
                    newMasters.add(m);
                    elementsForNewMasters.add(element);
                }
                else
                {
                    actor.postStoreMaster(m, element, importer, true);
                }
            }
            if (!newMasters.isEmpty()) {
                // newMasters and elementsForNewMasters are filled in the same loop and so stay
                // aligned by index. This lets the helper pair each master with its element in one
                // call.
                IxbHndHelper.storeObjectsBirthUfidForMaster(newMasters, elementsForNewMasters, importer);
            }

            // Every non-null object is added to targetObjs for notification in finalizeImport. New
            // and existing objects are finalized separately so that each batch is passed the
            // matching isNew flag.
            List<IxbHndHelper.ElementObjectPair> newObjects = new ArrayList<>();
            List<IxbHndHelper.ElementObjectPair> oldObjects = new ArrayList<>();
            for (IxbHndHelper.ElementObjectPair pair : pairs) {
                if (pair.object != null) {
                    this.targetObjs.add(pair.object);
                    if (isObjectNew(pair.object)) {
                        newObjects.add(pair);
                    } else {
                        oldObjects.add(pair);
                    }
                }
            }
            if (!newObjects.isEmpty()) {
                rememberNewObjectsInfo(finalizeImportObjects(true, newObjects, importer), true, importer);
            }
            if (!oldObjects.isEmpty()) {
                rememberNewObjectsInfo(finalizeImportObjects(false, oldObjects, importer), false, importer);
            }

            // The ufids held in the context data for these pairs are cleared once the pairs are
            // done.
            importer.getContextData().clearUfids(pairs);
        }
    }

    /**
     * Reads the derivedFrom and predecessor ufids from each element's versionInfo. For each ufid
     * it collects references to the imported objects that point at it, then lets
     * resolveForeignKeyRefsViaUfids set the matching local objects as the new references. Elements
     * without either reference, or whose ufid image does not parse, add nothing.
     */
    private WTCollection updateForeignKeyReferences(final Importer importer, List<IxbHndHelper.ElementObjectPair> pairs) throws UfidException, WTException {
        // containers used to populate after parsed through xml objects
        final HashMap<Ufid, WTSet /*<ObjectReference>*/> derivedFromReferencesMap = new HashMap<>();
        final HashMap<Ufid, WTSet /*<ObjectReference>*/> predecessorReferencesMap = new HashMap<>();

        for (IxbHndHelper.ElementObjectPair pair : pairs) {
            Versioned vo = (Versioned) pair.object;
            IxbElement element = pair.element;

            // Process DerivedFrom references
            IxbElement derivedFromRefElement = element.getElement("versionInfo/derivedFrom/ObjectReference");
            if (derivedFromRefElement != null) {
                Ufid ufid = IxbHndHelper.getUfidOfUfidXmlImage(derivedFromRefElement.getValue("ufid"));
                if (ufid != null) {
                    recordRef(ufid, ObjectReference.newObjectReference(vo), derivedFromReferencesMap);
                }
            }

            // Process Predecessor references
            IxbElement predecessorRefElement = element.getElement("versionInfo/predecessor/ObjectReference");
            if (predecessorRefElement != null) {
                Ufid ufid = IxbHndHelper.getUfidOfUfidXmlImage(predecessorRefElement.getValue("ufid"));
                if (ufid != null) {
                    recordRef(ufid, ObjectReference.newObjectReference(vo), predecessorReferencesMap);
                }
            }
        }

        // FK Setter for DerivedFrom
        final ForeignKeyReferenceSetter derivedFrom = new ForeignKeyReferenceSetter() {
            @Override
            public Map<Ufid, WTSet> getReferencesMap() {
                return derivedFromReferencesMap;
            }

            @Override
            public ObjectReference getForeignKeyRef(Versioned vo) {
                return VersionControlHelper.getDerivedFrom(vo);
            }

            @Override
            public void setForeignKeyRef(Versioned vo, ObjectReference objRef) throws WTException {
                VersionControlHelper.setDerivedFrom(vo, objRef);

            }
        };

        // FK Setter for Predecessor
        final ForeignKeyReferenceSetter predecessor = new ForeignKeyReferenceSetter() {
            @Override
            public Map<Ufid, WTSet> getReferencesMap() {
                return predecessorReferencesMap;
            }

            @Override
            public ObjectReference getForeignKeyRef(Versioned vo) {
                return VersionControlHelper.getPredecessor(vo);
            }

            @Override
            public void setForeignKeyRef(Versioned vo, ObjectReference objRef) throws WTException {
                VersionControlHelper.setPredecessor(vo, objRef);
            }
        };

        // derivedFrom is resolved before predecessor. When both change on the same object, the
        // second setter works on the cached instance that the first one already modified.
        List<ForeignKeyReferenceSetter> references = new ArrayList<>();
        references.add(derivedFrom);
        references.add(predecessor);

        // actual updating of the FK References attributes.
        return resolveForeignKeyRefsViaUfids(references);
    }

    /**
     * Adds the reference to the set stored under the ufid, creating the set on first use. For
     * example, two imported iterations derived from the same ufid U end up as one entry, U →
     * {ref1, ref2}.
     */
    private void recordRef(Ufid ufid, ObjectReference ref, Map<Ufid, WTSet> referencesMap) {
        WTSet refs = referencesMap.get(ufid);
        if (refs != null) {
            refs.add(ref);
        } else {
            WTSet ts = new WTHashSet();
            ts.add(ref);
            referencesMap.put(ufid, ts);
        }
    }

    /**
     * All ufids from both setters are looked up in one call. The found objects are set as
     * references on the in-memory objects, and the affected objects are then refreshed from the
     * database. The resolved foreign keys are copied onto the refreshed copies, which are returned
     * for the update, so nothing else that changed in memory is written back.
     */
    private WTCollection resolveForeignKeyRefsViaUfids(List<ForeignKeyReferenceSetter> setters) throws WTException, UfidException {

        //find all the ufids in the incoming referenced objects
        Set<Ufid> ufidSet = new HashSet<>();
        for (ForeignKeyReferenceSetter setter : setters) {
            ufidSet.addAll(setter.getReferencesMap().keySet());
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExpImpForVersionedObject.resolveForeignKeyRefsViaUfids(): ufidSet.size() - " + ufidSet.size());
        }

        //Map UFIDs to Corresponding objects in the system
        Vector ufidVector = new Vector(ufidSet);
        // The service takes a Vector of ufids and maps each ufid to its local object.
        // resolveForeignKeyRefs skips entries whose object is null.
        Map<Ufid, Federatable> ufidsToObjects = FederatableServerHelper.service.findCorrespondingObjectSet(ufidVector);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExpImpForVersionedObject.resolveForeignKeyRefsViaUfids(): ufidsToObjects.size() - " + ufidsToObjects.size());
        }

        //Resolve foreign key references
        WTArrayList objectsToStore = resolveForeignKeyRefs(setters, ufidsToObjects, false);
        // The clone is refreshed while objectsToStore keeps the resolved values. The copy loop
        // pairs index i of one list with index i of the other, so it relies on refresh keeping the
        // entries in the same positions.
        WTArrayList originalFCHEntries = (WTArrayList) objectsToStore.clone();
        CollectionsHelper.manager.refresh(originalFCHEntries);

        for (int i = 0; i < objectsToStore.size(); i++) {
            Versioned origVersioned = (Versioned) originalFCHEntries.getPersistable(i);
            Versioned currVersioned = (Versioned) objectsToStore.getPersistable(i);

            for (ForeignKeyReferenceSetter foreignKeyReferenceSetter : setters) {
                // Copy the resolved foreign key onto the refreshed entry
                foreignKeyReferenceSetter.setForeignKeyRef(origVersioned, foreignKeyReferenceSetter.getForeignKeyRef(currVersioned));
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExpImpForVersionedObject.resolveForeignKeyRefsViaUfids(): returning " + originalFCHEntries.size() + " objects to update");
        }

        return originalFCHEntries;
    }

    /**
     * Walks every found ufid and every setter, and sets the found object as the foreign key on
     * each referencing object whose current value differs. Objects are collected in a map keyed by
     * their own reference, so an object whose two foreign keys both change is returned only once.
     * When the flag is true the objects are only collected and nothing is set; the one caller
     * shown passes false.
     */
    private WTArrayList resolveForeignKeyRefs(Collection<ForeignKeyReferenceSetter> setters, Map<Ufid, Federatable> ufidsToObjects, boolean onlyKeepFirstForFCHObject) throws WTException, ObjectNoLongerExistsException {

        WTValuedMap objectsToUpdate = new WTValuedHashMap();

        //steps through the mapping of ufids to objects, assigning the FK references
        for (Map.Entry<Ufid, Federatable> entry : ufidsToObjects.entrySet()) {
            Ufid ufid = entry.getKey();
            Federatable object = entry.getValue(); // object for the above ufid

            for (ForeignKeyReferenceSetter foreignKeyReferenceSetter : setters) {
                WTSet nonResolvedReferences = foreignKeyReferenceSetter.getReferencesMap().get(ufid); // references for the above ufid for this particular setter
                if (nonResolvedReferences != null) {
                    for (Versioned versionedWithForeignKeyRef : (Collection<Versioned>) nonResolvedReferences.persistableCollection()) {
                        ObjectReference versionedObjRef = ObjectReference.newObjectReference(versionedWithForeignKeyRef);
                        ObjectReference oldForeignKeyRef = foreignKeyReferenceSetter.getForeignKeyRef(versionedWithForeignKeyRef);
                        ObjectReference newForeignKeyRef = (entry.getValue() != null ? ObjectReference.newObjectReference(object) : null);

                        // if the new value is null or equal to the old one, then don't bother
                        if (newForeignKeyRef == null || newForeignKeyRef.equals(oldForeignKeyRef))
                            continue;

                        // Either only remember the object, or set the new foreign key value on it and put it into the cache
                        if (onlyKeepFirstForFCHObject) {
                            objectsToUpdate.put(versionedObjRef, versionedWithForeignKeyRef);
                        } else {
                            // pull from the collection map in case the object is already there
                            Versioned persistable = (Versioned) objectsToUpdate.getPersistable(versionedObjRef);

                            if (persistable != null) {
                                // set the value on the cached instance and put it back in the cache in case other FKs need it
                                foreignKeyReferenceSetter.setForeignKeyRef(persistable, newForeignKeyRef);
                                objectsToUpdate.put(versionedObjRef, persistable);
                            } else {
                                foreignKeyReferenceSetter.setForeignKeyRef(versionedWithForeignKeyRef, newForeignKeyRef);
                                objectsToUpdate.put(versionedObjRef, versionedWithForeignKeyRef);
                            }

                        }
                    }
                }
            }
        }

        // Only the changed objects are returned; objects whose references already matched never
        // enter the map.
        return new WTArrayList(objectsToUpdate.wtValues().persistableCollection());
    }

    /**
     * Runs only when the master was found by number and the iteration has a resolvable
     * predecessor. The type names of the predecessor and the incoming iteration are compared, and
     * a difference, such as predecessor type A against incoming type B, adds a conflict that
     * carries both names. A null type name on either side suppresses the check.
     */
    private void checkForValidTypeID(Iterated iterated, IxbElement element, Importer importer) throws WTException
    {
        ObjectIdentifier masterObjectIdentifier = iterated.getMaster().getPersistInfo().getObjectIdentifier();
        if (foundMastersWithNumber.contains(masterObjectIdentifier) && (iterated.getIterationInfo().getPredecessor() != null) && iterated.getIterationInfo().getPredecessor().getObject() != null)
        {
            Persistable maybeExisting = iterated.getIterationInfo().getPredecessor().getObject();
            String existingTypeName = TypedUtility.getTypeIdentifier(maybeExisting).getTypename();
            String currentTypeName = TypedUtility.getTypeIdentifier(iterated).getTypename();
            if ((existingTypeName != null) && (currentTypeName != null) && (!existingTypeName.equals(currentTypeName)))
            {
                String objectDisplayID = importer.generalConflictSet.getCurrentObjectID();
                IXBImpConflict conflict = new IXBImpConflict(IXBImpConflictRB.class.getName(), "incompartible_type_id", new Object[]{existingTypeName, currentTypeName}, null, currentTypeName, objectDisplayID, false);
                importer.generalConflictSet.addConflict(
                        IXBConflictType.EXISTING_OBJECT_ATTRIBUTE_CONFLICT, conflict, element, importer, null);
            }
        }
    }

    /**
     * Classifies the object in a fixed order and updates one importer counter for each call. A
     * display id in the ignored set counts as ignored. A new object counts as checked out if it is
     * a checked-out Workable and as new otherwise. An object for which isUpdateObject holds counts
     * as updated, and anything else counts as old.
     */
    public void outputLog(Object object, Importer importer) throws WTException
    {
        String displayId = null;
        if (object != null) {
            displayId = IxbHndHelper.getDisplayIdentityForIxb(object);
        }
        if ((displayId != null) && this.ignored.contains(displayId))
        {
            importer.increaseCountOfIgnoredObjects();
            LogHelper.userLog("109", displayId, 10);
        }
        else if (isObjectNew(object))
        {
            if ((object instanceof Workable) && WorkInProgressHelper.isCheckedOut((Workable) object))
            {
                importer.increaseCountOfCheckedOutObjects();
                LogHelper.userLog("checkout_object", displayId, 10);
            }
            else
            {
                importer.increaseCountOfNewObjects();
                LogHelper.userLog("54", displayId, 10);
            }
        }
        else if (isUpdateObject(object))
        {
            importer.increaseCountOfUpdatedObjects();
            LogHelper.userLog("175", displayId, 10);
            // Updated objects also produce a second log entry whose map carries the localized
            // message under the key "message".
            Map syncInfo = new HashMap();
            syncInfo.put("message", WTMessage.getLocalizedMessage(IXB_RESOURCE, "175", new Object[]{displayId}));
            LogHelper.userLog("SyncInfo", syncInfo, null, null, null);
        }
        else
        {
            importer.increaseCountOfOldObjects();
            LogHelper.userLog("55", displayId, 10);
        }
    }

    /**
     * Subclasses build the concrete versioned object for an element here.
     */
    public abstract Versioned createNewObject(IxbElement element,
                                              Importer importer) throws WTException;

    /**
     * Returns null by default; subclasses override it to supply an empty object for the given
     * master.
     */
    public Versioned createEmptyObject(IxbElement element, Importer importer, Mastered master)
            throws WTException
    {
        return null;
    }

    /**
     * For an element marked Ignore, the element is given skipped status and null is returned.
     * Otherwise creation is delegated to the actor for the element's action and tag.
     */
    public Object createObject(IxbElement element, Importer importer)
            throws WTException
    {
        String action = IxbHndHelper.getActionName(element, importer);
        if ("Ignore".equals(action))
        {
            IxbHndHelper.setSkippedStatus(element, importer);
            return null;
        }
        ActorTemplateForVersioned actor = getActor(action, element.getTag());
        return createObject(element, importer, actor);
    }

    /**
     * Lets the actor create the object, records mappings from old ids to new objects, and imports
     * the ufid attribute. Any exception is logged and turns the result into null, so one failing
     * element does not abort the batch and the caller receives a null object for it.
     */
    private Object createObject(IxbElement element, Importer importer, ActorTemplateForVersioned actor)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_createObject" ) )
        {
            Versioned result = null;
            try {
                result = (Versioned) actor._createObject(this, element, importer);
                String localId = element.getValue("ObjectID/localId");
                String ufidBeforeImportAttr = element.getValue("ObjectID/ufid");
                if ((ufidBeforeImportAttr != null) && (!isObjectNew()) && ArchiveHelper.isArchiveRestoreContext(importer)) {
                    IxbHndHelper.rememberNewObjectInfoForOldObjectId(result, false, ufidBeforeImportAttr, importer);
                }

                if ((localId != null) && (!isObjectNew()) && ArchiveHelper.isArchiveRestoreContext(importer)) {
                    IxbHndHelper.rememberNewObjectInfoForOldObjectId(result, isObjectNew(result), localId, importer);
                }
                // When the element carries a masterUfid, the mapping is made for the master and
                // localId is not mapped here; localId maps the object itself only when masterUfid
                // is absent.
                String value1 = element.getValue("masterUfid");
                if (value1 != null) {
                    IxbHndHelper.rememberNewObjectInfoForOldObjectId(result.getMaster(), isMasterNew(result), value1, importer);
                } else if(localId != null) {
                    IxbHndHelper.rememberNewObjectInfoForOldObjectId(result, isObjectNew(result), localId, importer);
                }

                // The ufid attribute is imported last, onto the created object, through the
                // ExpImpForUfidAttr handler; the importAttribute call may return a different
                // instance, which then becomes the result.
                Class attribute = ExpImpForUfidAttr.class;
                result = (Versioned) IxbHndHelper.importAttribute(attribute, result, element, importer);
            } catch (Exception exc) {
                result = null;
                LogHelper.devExc(exc, "ExpImpForVersionedObject.createObject: could not create object");
            }
            return result;
        }
    }

    /**
     * Hook that runs just before storage; the default returns the object unchanged.
     */
    protected Object preStore(Object object, IxbElement element, Importer importer)
            throws WTException
    {
        return object;
    }

    /**
     * Calls preStore on each pair in list order and stores the returned object back into the same
     * pair, so an override can replace objects.
     */
    protected List<IxbHndHelper.ElementObjectPair> preStoreBatch(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_preStoreBatch" ) )
        {
            for (IxbHndHelper.ElementObjectPair pair : pairs) {
                pair.object = preStore(pair.object, pair.element, importer);
            }
            return pairs;
        }
    }

    /**
     * If a subclass overrides the deprecated storeObject, each pair is stored through it one at a
     * time. Otherwise the pairs go through storeVersionedObjects. In that path an IxbUserException
     * is logged and rethrown unchanged, and any other exception is wrapped in a WTException.
     */
    public List<IxbHndHelper.ElementObjectPair> storeObjects(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_storeObjects" ) )
        {
            boolean code = true;
            try
            {
                code = IxbHndHelper.isOverridden(
                        ExpImpForVersionedObject.class, getClass(),
                        "storeObject",
                        Object.class, IxbElement.class, Importer.class);

            }
            catch (Exception ex)
            {
                throw new WTException(ex);
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("ExpImpForVersionedObject.storeObjects(): overriden=" + code + " size=" + pairs.size());
            }
            if (code == true)
            {
                for (IxbHndHelper.ElementObjectPair pair : pairs)
                {
                    pair.object = storeObject(pair.object, pair.element, importer);
                }
            }
            else
            {
                try
                {
                    return storeVersionedObjects(pairs, importer);
                }
                catch (LogHelper.IxbUserException userExc)
                {
                    LogHelper.devExc(userExc, userExc.getMessage());
                    throw userExc;
                }
                catch (Exception exc)
                {
                    LogHelper.devExc(exc, "storeObject: could not store the object");
                    throw new WTException(exc);
                }
            }
        }
        return pairs;
    }

    /**
     * Performs the specific data store for the given object.
     * @deprecated
     */
    @Deprecated
    public Object storeObject(Object object,
                              IxbElement element, Importer importer)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_storeObject" ) )
        {
            LOGGER_DEPRECATION.warn(IxbHndHelper.getDeprecatedApiLogMsg("storeObject", this.getClass().getName()));
            // Stores the single pair through the batch default directly, so it does not go through
            // the override checks in storeObjects or storeVersionedObjects.
            return storeVersionedObjectsBatchDefault(Arrays.asList(new IxbHndHelper.ElementObjectPair(element, object)), importer).get(0).object;
        }
    }

    /**
     * @deprecated
     */
    @Deprecated
    public Object storeVersionedObject(Object object, IxbElement element,
                                       Importer importer) throws WTException
    {
        // Same single-pair route into the batch default as storeObject.
        return storeVersionedObjectsBatchDefault(Arrays.asList(new IxbHndHelper.ElementObjectPair(element, object)), importer).get(0).object;
    }

    /**
     * Per-pair storage through an overridden storeVersionedObject takes precedence over the batch
     * default, and the override check uses the same reflection test as storeObjects.
     */
    public List<IxbHndHelper.ElementObjectPair> storeVersionedObjects(List<IxbHndHelper.ElementObjectPair> eoPairs, Importer importer) throws WTException
    {
        boolean code = true;
        try {
            code = IxbHndHelper.isOverridden(ExpImpForVersionedObject.class, getClass(), "storeVersionedObject",
                    Object.class, IxbElement.class, Importer.class);
        }
        catch (ReflectiveOperationException ex) {
            throw new WTException(ex);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExpImpForVersionedObject.storeVersionedObjects(): overriden=" + code);
        }

        if (code) {
            for (IxbHndHelper.ElementObjectPair e : eoPairs) {
                e.object = storeVersionedObject(e.object, e.element, importer);
            }
        } else {
            eoPairs = storeVersionedObjectsBatchDefault(eoPairs, importer);
        }

        return eoPairs;
    }

    /**
     * Stores every pair in one transaction, grouped first by tag and then by action, with each
     * group handled by its actor. For each group it registers a commit listener, saves masters
     * first unless restoring an archive, and sets the context and global-map keys the store reads.
     * After the actor stores the group, the stored objects are copied back into their pairs. A
     * failure anywhere rolls the whole transaction back.
     */
    protected List<IxbHndHelper.ElementObjectPair> storeVersionedObjectsBatchDefault(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {

        List<IxbHndHelper.ElementObjectPair> result = new ArrayList<>();
        Map<String, Map<String, List<IxbHndHelper.ElementObjectPair>>> tagActionMap = IxbHndHelper.buildTagActionMap(pairs, false, importer);

        Transaction transaction = new Transaction();
        MethodContext context = MethodContext.getContext();
        try {
            transaction.start();

            for (Map.Entry<String, Map<String, List<IxbHndHelper.ElementObjectPair>>> tagActionEntry : tagActionMap.entrySet()) {
                String tag = tagActionEntry.getKey();
                for (Map.Entry<String, List<IxbHndHelper.ElementObjectPair>> actionPairsEntry : tagActionEntry.getValue().entrySet()) {
                    String action = actionPairsEntry.getKey();
                    List<IxbHndHelper.ElementObjectPair> actionPairs = actionPairsEntry.getValue();

                    WTArrayList objects = new WTArrayList();
                    for (IxbHndHelper.ElementObjectPair pair : actionPairs) {
                        objects.add(pair.object);
                    }

                    // Commit listener injection
                    Transaction.addTransactionListener(new ClassExporterImporterTemplate.ContentHolderCommitListener(objects));

                    ActorTemplateForVersioned actor = getActor(action, tag);

                    // Masters are saved first, except when restoring from an archive
                    if(!ArchiveHelper.isArchiveRestoreContext(importer)) {
                        saveTheMasters(actor, actionPairs,importer);
                    }

                    // The objects being stored are published in the method context under this key
                    // while the actor stores them; the key is removed only on rollback.
                    context.put("ixb_store_object_context/key", objects);
                    //if needed, tell this stored objects to ignore signalPersistenceOf list!
                    if (importer.isIgnoreSignalPersistenceOf()) {
                        Transaction.getGlobalMap().put(StandardVersionControlService.SVCS_SIGNAL_PERSISTENCE_OF_IGNORE_KEY, Boolean.TRUE);
                    }
                    // Under skip-copy-forward, the IBA holders in the group are placed in the
                    // transaction's global map so the IBA service can tell which objects not to
                    // copy forward.
                    if (importer.isSkipCopyForwardIBAs()) {
                        WTCollection iBAObjs = objects.subCollection(IBAHolder.class);
                        if (!iBAObjs.isEmpty()) {
                            Transaction.getGlobalMap().put(MultiObjIBAValueDBService.DO_NOT_COPY_FORWARD_IBAS_KEY, iBAObjs);
                        }
                    }

                    actor._storeObjects(this, objects, actionPairs, importer);
                    // Pairs are updated by index, so the actor must leave objects in the same
                    // order as actionPairs; the stored instance replaces the pre-store one.
                    for (int i = 0; i < objects.size(); ++i) {
                        IxbHndHelper.ElementObjectPair pair = actionPairs.get(i);
                        pair.object = objects.getPersistable(i);
                        Object obj = pair.object;

                        if (isPersistent((Persistable) obj)) {
                            String localId = getLocalId(pair.element);
                            if (localId != null) {
                                // Maps the element's localId to the string form of the new object
                                // identifier in the importer's general context, for later lookups
                                // during the import.
                                importer.generalContext.put(localId, ((Persistable) obj).getPersistInfo().getObjectIdentifier().toString());
                            }
                        }
                        result.add(pair);
                    }
                }
            }
            transaction.commit();
            // Setting the transaction to null marks the commit as done so the finally block skips
            // the rollback.
            transaction = null;

        } catch (LogHelper.IxbUserException userExc) {
            LogHelper.devExc(userExc, userExc.getMessage());
            throw userExc;
        } catch (WTException exc) {
            String message = exc.getMessage();

            LOGGER.error(message, exc);

            LogHelper.devExc(exc, "Exception when store the object.");
            throw exc;
        } finally {
            //remove signalPersistenceOf ignore when complete
            Transaction.getGlobalMap().remove(StandardVersionControlService.SVCS_SIGNAL_PERSISTENCE_OF_IGNORE_KEY);

            if (transaction != null) {
                transaction.rollback();
                context.remove("ixb_store_object_context/key");
            }
        }
        return result;
    }

    /**
     * If the actor overrides the single-master saveTheMaster, that method is called once per
     * distinct master, with the master's and object's new or update state; otherwise the actor's
     * batch saveTheMasters handles the list. For example, three iterations that share one master
     * lead to a single saveTheMaster call, because duplicates are caught with the list's contains.
     */
    private void saveTheMasters(ActorTemplateForVersioned actor, List<IxbHndHelper.ElementObjectPair> actionPairs, Importer importer) throws WTException {
        boolean code = true;
        try
        {
            code = IxbHndHelper.isOverridden(
                    ActorTemplateForVersioned.class, actor.getClass(),
                    "saveTheMaster",
                    Mastered.class, IxbElement.class, Importer.class, boolean.class, boolean.class, boolean.class);

        }
        catch (ReflectiveOperationException ex)
        {
            throw new WTException(ex);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExpImpForVersionObject.saveTheMasters(): ovverriden=" + code);
        }

        if (code) {
            List<Mastered> actionMasters = new ArrayList<>();
            for (IxbHndHelper.ElementObjectPair actionPair : actionPairs) {
                Versioned object = (Versioned) actionPair.object;
                Mastered master = object.getMaster();
                if (!actionMasters.contains(master)) {
                    actor.saveTheMaster(master, actionPair.element, importer, isMasterNew(master), isObjectNew(object), isUpdateObject(object));
                    actionMasters.add(master);
                }
            }
        } else {
            actor.saveTheMasters(this, actionPairs, importer);
        }
    }


    /**
     * Returns the localId under ObjectID, or null when the element has no ObjectID child.
     */
    public static String getLocalId(IxbElement element) throws WTException
    {
        String localId = null;

        IxbElement objectIdElement = element.getElement("ObjectID");

        if (objectIdElement != null) {
            localId = objectIdElement.getValue("localId");
        }
        return localId;
    }

    public void removeAllLinks(Object obj) throws WTException
    {
    }

    private static void printDebug(String s)
    {
        // Writes to standard out rather than the logger, and only when DEBUG is set.
        if (DEBUG) {
            System.out.println("ExpImpForVersionedObject: " + s);
        }
    }

    /**
     * Previews one element through its actor. Ignore elements are only recorded, in the same
     * display format as the batch import. Any exception from the preview is logged and swallowed,
     * so previewing continues with the next element.
     */
    public void previewElement(IxbElement element,
                               Importer importer) throws WTException
    {
        String actorName = IxbHndHelper.getActionName(element, importer);

        printDebug("previewElement - Actor Name : " + actorName);

        if (actorName.equals("Ignore"))
        {
            this.ignored.add(element.getValue("name") + " (" + element.getValue(NUMBER) + ") "
                    + element.getValue("versionInfo/versionId") + '.'
                    + element.getValue("versionInfo/iterationId"));
            return;
        }
        try
        {
            ActorTemplateForVersioned actor = getActor(actorName, element.getTag());
            actor._previewObject(this, element, importer);
        }
        catch (Exception exc)
        {
            LOGGER.error(exc.getLocalizedMessage(), exc);
            String number = element.getValue(NUMBER);
            LogHelper.devExc(exc, "ExpImpForVersionedObject.createObject: could not create part with number=<" + number + ">");
        }
    }

    /**
     * Finds an existing object for one element in a fixed order. First comes a ufid search within
     * the element's container, skipped under SubstituteObject and CreateNewObject, with a
     * repository-wide ufid search added in a collaboration-aware context. Next comes the search
     * for an already imported version, and last a master lookup. The master lookup never supplies
     * the result; it only raises a secured-info conflict when the master's container is not
     * readable. A found object is recorded and its master cached by masterUfid.
     */
    protected Object findAmongExistingObjectsDefault(IxbElement element, Importer importer)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_findAmongExistingObjectsDefault" ) )
        {
            String classNameAttr = getObjectClassName();
            String classMasterNameAttr = getObjectMasterClassName();

            printDebug("findObjectByUfid class: " + classNameAttr + "master class: " + classMasterNameAttr);

            Object foundObject = null;
            Object foundObjectMaster = null;

            Class objectClass = Class.forName(classNameAttr);
            Class masterClass = Class.forName(classMasterNameAttr);
            Object resultObject = null;
            String ufidString = element.getValue("ObjectID/ufid");
            String action = IxbHndHelper.getActionName(element, importer);
            WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(element, importer);

            // A missing container reference is treated as a broken importer state and aborts the
            // search.
            if (containerRef == null) {
                throw new IllegalStateException("Null Container reference in importer.");
            }
            // Try to find locale object by ufid.
            if ((!action.equals("SubstituteObject")) && (!action.equals("CreateNewObject")))
            {
                if (ufidString != null)
                {
                    resultObject = IxbHndHelper.getObjectOfUfidString(ufidString, importer, containerRef);


                    if (resultObject == null && importer.getContextData().isInFederationContext(FederationContextType.COLLABORATION_AWARE)) {
                        try (ProfilePoint p1 = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_findAmongExistingObjectsDefault_getObjectOfUfid" ) )
                        {
                            resultObject = IxbHndHelper.getObjectOfUfid(ufidString);
                        }
                    }

                    printDebug("Found by ufid :" + resultObject);
                }
            }

            if (resultObject == null)
            {
                try
                {
                    resultObject = IxbHndHelper.findAlreadyImportedVersionedObject(objectClass,
                            masterClass, element, importer);

                }
                catch (LogHelper.IxbNumberConflictException e)
                {
                    String objectDisplayID = importer.generalConflictSet.getCurrentObjectID();
                    importer.generalConflictSet.addConflict(
                            IXBConflictType.NUMBER_NOT_FOUND_CONFLICT,
                            new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                    "111",
                                    new Object[]{objectDisplayID},
                                    objectDisplayID, true), element, importer, null);
                }
                printDebug("Found by BI and containerRef :" + resultObject);
            }

            if (resultObject == null)
            {
                // try to find cached master by masterUfid
                //if this doesn't work, try to find object by masterUfid
                //if we can't get masterUfid, fall back to container and universal ufid
                foundObjectMaster = getMaster(element, importer, containerRef);

                if (foundObjectMaster != null)
                {
                    WTContainerRef ref = ((WTContained) foundObjectMaster).getContainerReference();
                    if ((ref != null)
                            && (!AccessControlHelper.manager.hasAccess(ref, AccessPermission.READ)))
                    {
                        String objectDisplayID = importer.generalConflictSet.getCurrentObjectID();
                        // The conflict set's current object id is used when present; a blank one
                        // falls back to an id built from the element.
                        if ((objectDisplayID == null) || (objectDisplayID.trim().isEmpty())) {
                            objectDisplayID = getObjectDisplayID(element, importer);
                        }
                        importer.generalConflictSet.addConflict(
                                IXBConflictType.SECURED_INFO_CONFLICT,
                                new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                        "SECURED_INFO_CONFLICT",
                                        new Object[]{objectDisplayID},
                                        null, null, objectDisplayID, true), element, importer, null);
                    }
                }
            }
            else
            {
                addFoundObject(resultObject);
                String masterUfid1 = element.getValue("masterUfid");
                if ((masterUfid1 != null) && (importer.getCachedMasterContainerRef(masterUfid1) == null)) {
                    importer.cacheTheMaster(masterUfid1, (Mastered) ((Iterated) resultObject).getMaster());
                }
            }
            foundObject = resultObject;
            return foundObject;
        }
        catch (ClassNotFoundException cnfExc)
        {
            throw new WTException(cnfExc);
        }
    }

    /**
     * Batch search for existing objects. If a subclass overrides the single-element search, each
     * element goes through that override. Otherwise elements are grouped by container and searched
     * by ufid, then repository-wide when collaboration-aware, then by number and version.
     * Remaining elements are checked for read access on their masters. Only elements with a
     * container reference are searched in the batch path.
     */
    @Override
    protected List<IxbHndHelper.ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> elements, Importer importer)
            throws WTException
    {
        List<IxbHndHelper.ElementObjectPair> result = new ArrayList<>();
        try
        {
            if (IxbHndHelper.isOverridden(ClassExporterImporterTemplate.class, this.getClass(), "findAmongExistingObjectsInternal", IxbElement.class, Importer.class))
            {
                for (IxbElement element : elements)
                {
                    Object anExistingObj = findAmongExistingObjectsInternal(element, importer);
                    result.add(new IxbHndHelper.ElementObjectPair(element,
                            anExistingObj));
                    importer.setCurrentObjId(element);
                    if (anExistingObj != null)
                    {
                        addFoundObject(anExistingObj);
                    }
                    importer.setCurrentObjId(null);
                }
            }
            else
            {
                try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_findAmongExistingObjectsInternal" ) )
                {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("findAmongExistingObjectsInternal(): size=" + elements.size());
                    }
                    // The action of the first element is applied to every element, so the list
                    // must be non-empty and its elements are expected to share one action.
                    String action = IxbHndHelper.getActionName(elements.get(0), importer);
                    Map<String, IxbElement> ufidMap = new HashMap<>();
                    Map<WTContainerRef, List<String>> containerRefToUfids = new HashMap<>();
                    Map<WTContainerRef, List<IxbElement>> noContainerRefToElements = new HashMap<>();
                    for (IxbElement elem : elements)
                    {
                        String ufid = elem.getValue("ObjectID/ufid");
                        WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(elem,
                                importer);
                        if (containerRef != null) {
                            // Elements that are not searched by ufid go straight to the number
                            // search; the others are grouped by container for a batched ufid
                            // query, keeping ufidMap to map results back to elements.
                            if ((action.equals("SubstituteObject")) || (action.equals("CreateNewObject")) || (ufid == null))
                            {
                                addObjToListAsValInMap(elem, containerRef, (Map) noContainerRefToElements);
                            }
                            else
                            {
                                addObjToListAsValInMap(ufid, containerRef, (Map) containerRefToUfids);
                                ufidMap.put(ufid, elem);
                            }
                        }
                    }

                    HashSet<String> noContainerRefUfids = new HashSet<>();
                    Map<String, Federatable> ufidPersistableMap;
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("findAmongExistingObjectsInternal(): ufids" + containerRefToUfids);
                    }
                    for (Map.Entry<WTContainerRef, List<String>> entry : containerRefToUfids.entrySet()) {
                        ufidPersistableMap = IxbHndHelper.getObjectsOfUfidStrings(entry.getValue(), importer, entry.getKey());
                        // A size mismatch means some ufids were not returned at all. Those ufids,
                        // together with any returned with a null object, make up the leftover set.
                        if (ufidPersistableMap.size() != entry.getValue().size()) {
                            noContainerRefUfids.addAll(CollectionUtils.subtract(entry.getValue(), ufidPersistableMap.keySet()));
                        }
                        for (Map.Entry<String, Federatable> entryUfidPersistable : ufidPersistableMap.entrySet()) {
                            String ufid1 = entryUfidPersistable.getKey();
                            Federatable object = entryUfidPersistable.getValue();
                            if (object == null) {
                                noContainerRefUfids.add(ufid1);
                            } else {
                                result.add(new IxbHndHelper.ElementObjectPair(ufidMap.get(ufid1), object));
                                addFoundObject(object);
                            }
                        }
                    }

                    Map<String, Federatable> ufidPersistableCollabMap;

                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("findAmongExistingObjectsInternal(): remaining=" + noContainerRefUfids);
                    }
                    // Leftover ufids are searched repository-wide only in a collaboration-aware
                    // context, and only from this branch do they reach the number search below.
                    if (!noContainerRefUfids.isEmpty() && importer.getContextData().isInFederationContext(FederationContextType.COLLABORATION_AWARE)) {
                        try (ProfilePoint p1 = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_findAmongExistingObjectsInternal_getObjectsOfUfids" ) )
                        {
                            ufidPersistableCollabMap = IxbHndHelper.getObjectsOfUfids(noContainerRefUfids);
                        }

                        for (String ufid1 : noContainerRefUfids) {
                            IxbElement element = ufidMap.get(ufid1);
                            Federatable persistable = ufidPersistableCollabMap.get(ufid1);
                            if (persistable == null) {
                                addObjToListAsValInMap(element, IxbHndHelper.getContainerRefFromImporter(element, importer), (Map) noContainerRefToElements);
                            } else {
                                result.add(new IxbHndHelper.ElementObjectPair(element, persistable));
                                addFoundObject(persistable);
                            }
                        }
                    }

                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("findAmongExistingObjectsInternal(): notFound=" + noContainerRefToElements);
                    }

                    // For each container, elements not found by ufid are matched against already
                    // imported versions. updateObjectResultLists adds a pair for every element,
                    // with a null object for misses, and collects the misses as remaining.
                    Map<WTContainerRef, List<IxbElement>> remainingContainerMap = new HashMap<>();
                    ArrayList<IxbElement> remaining;
                    for (Map.Entry<WTContainerRef, List<IxbElement>> entry : noContainerRefToElements.entrySet()) {
                        WTContainerRef key = entry.getKey();
                        List<IxbElement> value = entry.getValue();
                        remaining = new ArrayList<>();

                        String classNameAttr = getObjectClassName();
                        String classMasterNameAttr = getObjectMasterClassName();
                        Class objectClass = Class.forName(classNameAttr);
                        Class masterClass = Class.forName(classMasterNameAttr);
                        updateObjectResultLists(objectClass, masterClass, value, IxbHndHelper.findAlreadyImportedVersionedObjects(objectClass, masterClass, elements, importer), importer, result, remaining);

                        if (!remaining.isEmpty()) {
                            remainingContainerMap.put(key, remaining);
                        }
                    }
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("findAmongExistingObjectsInternal(): notFoundContainer=" + remainingContainerMap);
                    }

                    // For elements still unmatched, masters are looked up only to raise
                    // secured-info conflicts on unreadable containers. getMasters also records the
                    // found masters in the shared sets.
                    for (Map.Entry<WTContainerRef, List<IxbElement>> entry : remainingContainerMap.entrySet()) {
                        WTContainerRef key = entry.getKey();
                        List<IxbElement> value = entry.getValue();
                        List<IxbHndHelper.ElementObjectPair> pairs = getMasters(value, importer, key);
                        for (IxbHndHelper.ElementObjectPair pair : pairs) {
                            Mastered m = (Mastered) pair.object;
                            if (m != null) {
                                WTContainerRef ref = ((WTContained) m).getContainerReference();
                                if ((ref != null)
                                        && (!AccessControlHelper.manager.hasAccess(ref, AccessPermission.READ))) {
                                    String objectDisplayID = getObjectDisplayID(pair.element, importer);
                                    importer.generalConflictSet.addConflict(
                                            IXBConflictType.SECURED_INFO_CONFLICT,
                                            new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                                    "SECURED_INFO_CONFLICT",
                                                    new Object[]{objectDisplayID},
                                                    null, null, objectDisplayID, true), pair.element, importer, null);
                                }
                            }
                        }
                    }
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info("findAmongExistingObjectsInternal() end");
                    }
                }
            }
            return result;
        }
        catch (ClassNotFoundException | NoSuchMethodException exc)
        {
            throw new WTException(exc);
        }
    }

    /**
     * For each element it builds a key from number, version, iteration, view and one-off version,
     * and scans the candidates stored under that key. A candidate matches when its container
     * resolves to the same master namespace as the element's container. For organization-owned
     * versions with a usable organizationId, the organization must also be equal. The first match
     * is paired and recorded as found; an element with no match gets a null pair and is added to
     * notFound.
     */
    private void updateObjectResultLists(Class objectClass, Class masterClass, List<IxbElement> elements, HashMap<String, List<Object>> objectsExisting, Importer importer, List<IxbHndHelper.ElementObjectPair> result, ArrayList<IxbElement> notFound)
            throws WTException
    {
        for (IxbElement elem : elements)
        {
            String key = buildObjectKey(objectClass, elem, importer);
            boolean notFoundFlag = true;
            if (key != null)
            {
                WTContainerRef containerRef1 = IxbHndHelper.getContainerRefFromImporter(elem, importer);
                List<Object> list1 = objectsExisting.get(key);
                if (list1 != null) {
                    for (Object obj : list1)
                    {
                        WTOrganization refOrg = null;
                        if (OrganizationOwnedVersion.class.isAssignableFrom(objectClass))
                        {
                            String orgId = elem.getValue("organizationId");
                            // An organizationId equal to the secured-information placeholder is
                            // ignored, so no organization filter applies.
                            if ((orgId != null) && (!orgId.equals("(Secured information)"))) {
                                refOrg = IxbHndHelper.getOrganizationByGlobalOrgId(orgId);
                            }
                        }
                        WTContainerRef objectContainerRef = null;
                        WTOrganization objectOrg = null;

                        if ((obj instanceof WTContained)) {
                            objectContainerRef = ((WTContained) obj).getContainerReference();
                        }

                        if ((obj instanceof OrganizationOwned)) {
                            objectOrg = ((OrganizationOwned) obj).getOrganization();
                        }
                        // Without a container reference for the element no namespace can be
                        // compared, so every candidate is skipped and the element ends up not
                        // found.
                        if (containerRef1 == null)
                        {
                            continue;
                        }
                        WTContainer masterNamespace = WTContainerHelper.service.getNamespace(masterClass, containerRef1.getReferencedContainer());

                        WTContainerRef masterContainerRef = null;
                        WTContainer objectMasterNamespace = null;
                        WTContainerRef objectNsContainerRef = null;
                        if (masterNamespace != null) {
                            masterContainerRef = importer.newWTContainerRef(masterNamespace);
                        }
                        if (objectContainerRef != null) {
                            objectMasterNamespace = WTContainerHelper.service.getNamespace(masterClass, objectContainerRef.getReferencedContainer());
                        }
                        if (objectMasterNamespace != null) {
                            objectNsContainerRef = importer.newWTContainerRef(objectMasterNamespace);
                        }
                        // A missing namespace on the element's side, or a different namespace on
                        // the candidate's side, rules the candidate out.
                        if ((masterContainerRef == null) || (!masterContainerRef.equals(objectNsContainerRef)))
                        {
                            continue;
                        }
                        boolean isSameOrg = true;
                        if (refOrg != null) {
                            isSameOrg = refOrg.equals(objectOrg);
                        }
                        if (isSameOrg)
                        {
                            result.add(new IxbHndHelper.ElementObjectPair(elem, obj));
                            addFoundObject(obj);
                            notFoundFlag = false;
                            break;
                        }
                    }
                }
            }
            if (notFoundFlag)
            {
                notFound.add(elem);
                result.add(new IxbHndHelper.ElementObjectPair(elem, null));
            }
        }
    }

    /**
     * Builds the lookup key for one element. When versionId is absent, a version id is derived
     * from versionPosition for the object class and container. If that derivation throws, null is
     * returned and the caller treats the element as not found. An empty or missing versionPosition
     * leaves versionId null in the key.
     */
    private String buildObjectKey(Class objectClass, IxbElement element, Importer importer)
            throws WTException
    {
        WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(element,
                importer);


        String number = element.getValue(NUMBER);
        String versionId = element.getValue("versionInfo/versionId");
        if (versionId == null) {
            try
            {
                String versionPositionAttr = element.getValue("versionInfo/versionPosition");
                if(null != versionPositionAttr && !"".equalsIgnoreCase(versionPositionAttr)){
                    versionId = IXBVersionHelper.getVersionIdBasedOnVersionPosition(objectClass, containerRef, versionPositionAttr);
                }
            }
            catch (WTException ex)
            {
                return null;
            }
        }
        String iterationIdBasedOnIterationPosition = IxbHndHelper.getIterationIdBasedOnIterationPosition(element, importer);

        return IxbHndHelper.buildObjectKeyFromAttributes(number, versionId, iterationIdBasedOnIterationPosition,
                element.getValue("view"), element.getValue("versionInfo/oneOffVersionId"));
    }

    /**
     * Class name loaded with Class.forName by the existing-object searches; subclasses return
     * their concrete versioned class.
     */
    public String getObjectClassName()
    {
        return Versioned.class.getName();
    }

    /**
     * Also loaded with Class.forName by findMasters and the existing-object searches, so a
     * subclass that reaches those paths must return a loadable master class name.
     */
    public String getObjectMasterClassName()
    {
        return null;
    }

    /**
     * Hook for master attribute import; the default leaves the master unchanged and returns it.
     */
    public Object importObjectMasterAttributes(Object master, IxbElement element, Importer importer)
            throws WTException
    {
        return master;
    }

    public  Mastered getMaster (IxbElement element,
                                Importer importer)
            throws WTException
    {
        // Uses the container reference that the importer assigns to the element.
        return  getMaster(element, importer, IxbHndHelper.getContainerRefFromImporter(element, importer) );
    }

    /**
     * Gets the master object for the given import XML image. This method looks for the
     * master in the import context data, the importer cache, by its ufid and finally
     * by its number in the given container.
     * Important - The default implementation of this method doesn't create a new master.
     */
    public  Mastered getMaster (IxbElement element, Importer importer, WTContainerRef containerRef )
            throws WTException
    {
        Mastered m = null;
        String masterUfid = element.getValue("masterUfid");

        // The context data is checked before anything else, including the null-container check, so
        // a masterUfid that getMasters already resolved returns the stored value, even null,
        // without another search.
        if (importer.getContextData().containsUfid(masterUfid)) {
            return (Mastered) importer.getContextData().getObjectForUfid(masterUfid);
        }
        //first, try to get the master from importer's cache
        //if fails, try to get it by ufid of master

        if (containerRef == null) {
            throw new IllegalStateException("Null Container reference in importer.");
        }

        // The importer's cache is tried before the ufid query; the cache is keyed by the XML
        // masterUfid string.
        if (masterUfid != null) {
            m = importer.getCachedMaster(masterUfid);
            if ( m == null) {
                m = (Mastered) IxbHndHelper.getObjectOfUfidString(masterUfid, importer, containerRef);
            }
            printDebug("Found Master by Ufid string:" + m);
        }

        if (m == null) {
            m = findMaster(element, importer, containerRef);
        }

        // Finding a master marks it as existing for isMasterNew and sets the importer's
        // create-operation flag to false; no master sets the flag to true.
        if (m != null)
        {
            foundMasters.add(m.getPersistInfo().getObjectIdentifier());
            importer.setIsCreateOperation(false);
            if ((masterUfid != null) && (importer.getCachedMasterContainerRef(masterUfid) == null)) {
                //masterUfid string from xml is keys though not same as m.ufid string forms,
                // so cache with xml masterUfid string as keys
                importer.cacheTheMaster(masterUfid, m);
            }
        }
        else
        {
            importer.setIsCreateOperation(true);
        }
        return m;
    }

    /**
     * Groups the elements by their importer container, resolves each group through the container
     * overload, and handles elements without a container as one group under a null container. The
     * result is ordered by group, not by input order.
     */
    public final List<IxbHndHelper.ElementObjectPair> getMasters(final Collection<IxbElement> elements, final Importer importer)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_getMasters2" ) )
        {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getMasters() start");
                LOGGER.debug("getMasters(): size=" + elements.size());
            }
            Map<WTContainerRef, List<IxbElement>> containerRefToElements = new HashMap<>();
            List<IxbElement> noContainerRefElements = new ArrayList<>();

            for (IxbElement element : elements) {
                WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(element, importer);
                if (containerRef == null) {
                    noContainerRefElements.add(element);
                } else {
                    addObjToListAsValInMap(element, containerRef, (Map) containerRefToElements);
                }
            }

            List<IxbHndHelper.ElementObjectPair> result = new ArrayList<>();
            for (Map.Entry<WTContainerRef, List<IxbElement>> entry : containerRefToElements.entrySet()) {
                WTContainerRef key = entry.getKey();
                List<IxbElement> list = entry.getValue();
                List<IxbHndHelper.ElementObjectPair> pairs = getMasters(list, importer, key);
                result.addAll(pairs);
            }

            if (!noContainerRefElements.isEmpty()) {
                List<IxbHndHelper.ElementObjectPair> pairs = getMasters(noContainerRefElements, importer, null);
                result.addAll(pairs);
            }
            return result;
        }
    }

    /**
     * Returns exactly one pair for every element. Elements are first looked up in one query by
     * masterUfid, and those not found drop to the number search. That search is batched through
     * findMasters, or made one element at a time when a subclass overrides findMaster. In a
     * package import, a master found by number whose ufid differs from the element's masterUfid
     * raises a conflict, sets the element's action to Ignore and pairs it with null.
     */
    protected List<IxbHndHelper.ElementObjectPair> getMasters(final Collection<IxbElement> elements, final Importer importer, final WTContainerRef containerRef)
            throws WTException
    {
        try (ProfilePoint p = ProfilePoint.profileAction( "ProfAction_ExpImpForVersionedObject_getMasters3" ) )
        {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getMasters(WTContainerRef) start");
                LOGGER.debug("getMasters(WTContainerRef): size=" + elements.size() + " container=" + containerRef);
            }

            // find the master obj by mastersUfids.
            final HashSet<String> mastersUfids = new HashSet<>();
            ArrayList<IxbHndHelper.ElementObjectPair> masterObjPairs = new ArrayList<>();
            ArrayList<IxbElement> elemsIXBHasNoMastersUfids = new ArrayList<>();

            for (IxbElement eachElem : elements) {
                final String mastersUfid = eachElem.getValue("masterUfid");
                if (mastersUfid == null) {
                    elemsIXBHasNoMastersUfids.add(eachElem);
                } else {
                    mastersUfids.add(mastersUfid);
                    masterObjPairs.add(new IxbHndHelper.ElementObjectPair(eachElem, null));
                }
            }

            ImportContextData contextData = importer.getContextData();
            // Master objPairs which is needed to return from this method
            final List<IxbHndHelper.ElementObjectPair> result = new ArrayList<>();

            if (!mastersUfids.isEmpty()) {
                // Get the master objects by ufid
                Map<String, Federatable> ufidStringMap = IxbHndHelper.getObjectsOfUfidStrings(mastersUfids, importer, containerRef);

                // Updating the masterObjPairs with existing masterObjs searching by Ufids.
                for (IxbHndHelper.ElementObjectPair eoPair : masterObjPairs) {
                    final IxbElement eachElem = eoPair.element;
                    final String masterUfid = eachElem.getValue("masterUfid");
                    Federatable masterObj = ufidStringMap.get(masterUfid);

                    if (masterObj == null) {
                        // not found by ufid, look it up by number below
                        elemsIXBHasNoMastersUfids.add(eachElem);
                        continue;
                    }
                    eoPair.object = masterObj;
                    result.add(eoPair);
                    // Masters found by ufid are recorded as existing and stored in the context
                    // data under the element's masterUfid, where getMaster looks first.
                    foundMasters.add(masterObj.getPersistInfo().getObjectIdentifier());
                    contextData.putObjectForUfid(masterUfid, masterObj);
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.debug("getMasters() adding: ufid=" + masterUfid);
                    }
                }
            }

            {
                // Sometime masters' objs ( foundMaster descendants ) have overriding findMaster(elem, importer) to search
                // relative to their needs. (Ex: part foundMaster by number). So skip this batch process for those descendants
                // to not allow them miss to search the master objs according to their needs.
                boolean canSkipBatchForFindMaster = false;
                try
                {
                    canSkipBatchForFindMaster = IxbHndHelper.isOverridden(
                            ExpImpForVersionedObject.class, getClass(),
                            "findMaster",
                            IxbElement.class, Importer.class, WTContainerRef.class);
                }
                catch (Exception ex)
                {
                    // If the override check itself fails, the runtime class is checked for its own
                    // declaration of findMaster. getDeclaredMethod either returns a method or
                    // throws, so reaching the null test means it is declared.
                    try {
                        Method m = getClass().getDeclaredMethod("findMaster", IxbElement.class, Importer.class, WTContainerRef.class);
                        if (m != null) {
                            canSkipBatchForFindMaster = true;
                        }
                    }
                    catch (ReflectiveOperationException ex2) {
                    }
                }
                Map<IxbElement, Mastered> masters = new HashMap<>();
                if (!canSkipBatchForFindMaster) {
                    masters.putAll(findMasters(elemsIXBHasNoMastersUfids, importer, containerRef));
                }
                for (IxbElement elem : elemsIXBHasNoMastersUfids) {
                    Mastered master = null;

                    if (!canSkipBatchForFindMaster) {
                        master = masters.get(elem);
                    } else {
                        master = findMaster(elem, importer, containerRef);
                    }

                    boolean isSkipMasterConflict = false;
                    if (master != null) {
                        // A master found by number is recorded here even when the ufid check below
                        // then rejects it, so checkForValidTypeID still treats it as found by
                        // number.
                        foundMastersWithNumber.add(master.getPersistInfo().getObjectIdentifier());

                        if ((master instanceof Federatable) && IXApplicationContext.PACKAGE.equals(importer.getContextData().getIXApplicationContext())) {
                            String masterUfidFromPV = IxbHndHelper.getUfidOfObject((Federatable) master);
                            String masterUfidFromPF = elem.getValue("masterUfid");
                            if ((masterUfidFromPV != null) && (!masterUfidFromPV.equals(masterUfidFromPF))) {
                                String objectDisplayID = importer.generalConflictSet.getCurrentObjectID();
                                if ((objectDisplayID == null) || (objectDisplayID.isEmpty())) {
                                    objectDisplayID = getObjectDisplayID(elem, importer);
                                }

                                isSkipMasterConflict = true;

                                // Whether the master lives in the local repository selects which
                                // of the two conflict messages is raised; both carry the
                                // masterUfid from the file as the conflicting value.
                                if (FederatableServerHelper.isLocalRepository((Federatable) master)) {
                                    importer.generalConflictSet.addConflict(IXBConflictType.EXISTING_OBJECT_ATTRIBUTE_CONFLICT,
                                            new IXBImpConflict(IXBImpConflictRB.class.getName(), "116",
                                                    new Object[]{objectDisplayID}, "masterUfid", masterUfidFromPF, objectDisplayID, false), elem, importer, null);

                                } else {
                                    importer.generalConflictSet.addConflict(
                                            IXBConflictType.EXISTING_OBJECT_ATTRIBUTE_CONFLICT,
                                            new IXBImpConflict("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                                    "117",
                                                    new Object[]{objectDisplayID},
                                                    "masterUfid", masterUfidFromPF, objectDisplayID, false), elem, importer, null);
                                }

                                //without resolution of the conflicts user cannot move forward, so IGNORE the object
                                String action = "Ignore";
                                if (elem.getElement("actionInfo/action") != null) {
                                    elem.setValue("actionInfo/action", action);
                                } else {
                                    elem.addValue("actionInfo/action", action);
                                }
                            }
                        }
                    }
                    if (isSkipMasterConflict) {
                        //if conflict occurred, use "null" as master object
                        master = null;
                    } else {
                        if (master != null) {
                            //if not conflict, and master object is not-null, then remember it in memory and create iteration of it.
                            foundMasters.add(master.getPersistInfo().getObjectIdentifier());
                        }
                    }

                    result.add(new IxbHndHelper.ElementObjectPair(elem, master));

                    // The outcome is stored under the element's masterUfid even when the master is
                    // null, so getMaster later sees the same answer without searching again.
                    contextData.putObjectForUfid(elem.getValue("masterUfid"), master);

                }
            }

            return result;
        }
    }

    /**
     * Returns a Mastered object relative to the given container ref.
     * This method attempts to get the master relative to the given element's ObjectRef/Number
     * and container in a specific way
     * @return the Mastered object
     */
    protected Mastered findMaster(IxbElement elem, Importer importer, WTContainerRef containerRef) throws WTException
    {
        // validateMasterExistingObjFromTag may already have cached null for an element whose
        // master is known to be new, so that element skips the repository query.
        validateMasterExistingObjFromTag(elem, importer);

        if(foundMasterCache.containsKey(elem)) {
            return foundMasterCache.get(elem);
        } else {
            return findMasters(Arrays.asList(elem), importer, containerRef).get(elem);
        }
    }

    /**
     * For each element not yet cached, collects the number, the container and an organization into
     * lookup details. The organization is taken from organizationId, or from organizationName when
     * that id is missing or secured, and left null when neither is usable. All uncached elements
     * are then queried in one call, and the combined results are written into foundMasterCache.
     */
    protected Map<IxbElement, Mastered> findMasters(List<IxbElement> elems, Importer importer, WTContainerRef containerRef) throws WTException
    {
        Map<IxbElement, Mastered> result = new HashMap<>();
        Map<IxbElement, IxbHndHelper.MasterObjectDetails> elemObjectDetailsMap = new HashMap<>();

        Class mclass = null;
        String classMasterNameAttr = getObjectMasterClassName();

        try
        {
            mclass = Class.forName(classMasterNameAttr);
        }
        catch (ClassNotFoundException ex) {
            throw new WTException(ex);
        }
        for (IxbElement elem : elems) {
            validateMasterExistingObjFromTag(elem, importer);

            if (foundMasterCache.containsKey(elem)) {
                result.put(elem, foundMasterCache.get(elem));
            } else {
                IxbHndHelper.MasterObjectDetails masterObjectDetails = new IxbHndHelper.MasterObjectDetails();

                // try to find this master obj with by elem objectRef-number attr
                String number = elem.getValue(NUMBER);
                String orgIdInNeededOrganizable = elem.getValue("organizationId");
                WTOrganization org = null;
                if (orgIdInNeededOrganizable != null && !orgIdInNeededOrganizable.equals("(Secured information)")) {
                    org = IxbHndHelper.getOrganizationByGlobalOrgId(orgIdInNeededOrganizable);
                } else {
                    String orgNameInNeeded = elem.getValue("organizationName");
                    if (orgNameInNeeded != null && !orgNameInNeeded.equals("(Secured information)")) {
                        org = IxbHndHelper.getWTOrganizationByName(orgNameInNeeded);
                    }
                }

                masterObjectDetails.setMasterObjectClassName(mclass);
                masterObjectDetails.setNumber(number);
                masterObjectDetails.setContainerRef(containerRef);
                masterObjectDetails.setOrg(org);

                elemObjectDetailsMap.put(elem, masterObjectDetails);
            }
        }
        // Cached entries placed in result earlier are merged with the query results and written
        // back to the cache along with them.
        result.putAll(IxbHndHelper.getMasterObjectsOfNumbers(mclass, elemObjectDetailsMap, NUMBER, containerRef, importer));
        foundMasterCache.putAll(result);

        return result;
    }

    /**
     * When the element's tag says no existing master can share its number and the helper reports
     * the master as new, null is cached for the element so that findMaster and findMasters skip
     * the repository query.
     */
    private boolean validateMasterExistingObjFromTag(IxbElement elem, Importer importer) throws WTException
    {
        // Can Master obj exists with SAME number element tagName, before finding the same in repo.
        boolean shouldQueryForMasterObj = IxbHndHelper.shouldQueryForObject(elem, importer, IxTagType.MASTER_EXISTS);

        boolean noNeedToFindMaster = false;
        if (!shouldQueryForMasterObj) {
            // We know there can be NO master objs, with the same number, that exists in repo.
            // Search in the created masters for the master objs which are NEW.
            noNeedToFindMaster = IxbHndHelper.isNewMaster(elem, importer);
        }
        if (noNeedToFindMaster) {
            foundMasterCache.put(elem, null);
        }
        return noNeedToFindMaster;
    }

    /**
     * Picks a key for the master: getNumber if it returns non-null, otherwise getName, otherwise
     * toString. For example, a master whose getNumber returns null but whose getName returns
     * "Bracket" gets the key "Bracket". A null master gives a null key.
     */
    public String getMasterKey(Mastered master)
            throws WTException
    {
        String key = null;

        if (master != null)
        {
            Class mClass = master.getClass();

            key = getMasterKey(mClass, "getNumber", master);
            if (key == null) {
                key = getMasterKey(mClass, "getName", master);
            }
            if (key == null) {
                key = master.toString();
            }
        }
        return key;
    }

    /**
     * Calls the named no-argument method by reflection. A missing method, an access failure or an
     * exception thrown by the method all give null, so the caller moves on to the next option.
     */
    private String getMasterKey(Class mClass, String method, Mastered master)
    {
        String key = null;
        try
        {
            Method m = IxbHndHelper.getMethod(mClass, method);
            if (m != null)
            {
                Object valObj = m.invoke(master);
                if (valObj != null) {
                    key = valObj.toString();
                }
            }
        }
        catch (IllegalAccessException | InvocationTargetException excrx) {
        }
        return key;
    }

    public Folder getCheckoutFolder(String name, WTContainerRef containerref) throws WTException
    {
        // The name and container arguments are not used; the work-in-progress service's checkout
        // folder is returned in every case.
        return WorkInProgressHelper.service.getCheckoutFolder();
    }

    /**
     * Runs the inherited finalization, then notifies the application import handler about every
     * object gathered in targetObjs. After that it discards the list and the per-batch master sets
     * so that the next import starts empty.
     */
    public void finalizeImport(Importer importer) throws WTException
    {
        super.finalizeImport(importer);

        for (Object object : this.targetObjs)
        {
            importer.getApplicationImportHandler().finalizeImportObjectNotification(object);
        }
        this.targetObjs = new Vector<>();

        this.foundMasters = new HashSet<>();
        this.foundMastersWithNumber = new HashSet<>();
        this.foundMasterCache = new HashMap<>();
    }

    protected boolean isPersistent(Persistable obj)
    {
        // Overridable wrapper used by postStoreSteps and the batch store to decide which objects
        // really reached the database.
        return PersistenceHelper.isPersistent(obj);
    }

    /**
     * Combines the version level and version position into one priority, with the level shifted
     * into the bits above the low eight. For example, level 2 and position 3 give 2 << 8 = 512,
     * then 512 | 3 = 515. Ordering by level holds while positions stay below 256. Missing or empty
     * values count as 0, and a non-numeric value throws NumberFormatException.
     */
    public int getAdditionalImportPriority(IxbElement element)
            throws WTException
    {
        String lev = element.getValue("versionInfo/versionLevel");
        String ver = element.getValue("versionInfo/versionPosition");
        int levInt = 0;
        int verInt = 0;
        if ((lev != null) && (!lev.isEmpty())) {
            levInt = Integer.parseInt(lev);
        }
        if ((ver != null) && (!ver.isEmpty())) {
            verInt = Integer.parseInt(ver);
        }
        return levInt << 8 | verInt;
    }

    /**
     * For each iteration among the prerequisites, its creator and modifier are registered as
     * embedded objects under the iteration's reference, so they travel with it in the export.
     */
    private void registerPrincipalReferencesAsEmbeddedObjects( WTCollection downs, Exporter exporter ) throws WTException
    {
        WTCollection iterateds = downs.subCollection( Iterated.class );
        WTKeyedMap embeds = new WTKeyedHashMap();
        Iterator iterator = iterateds.persistableIterator();
        while ( iterator.hasNext() )
        {
            Iterated iterated = (Iterated) iterator.next();
            WTArrayList principals = new WTArrayList();
            principals.add( iterated.getCreator() );
            principals.add( iterated.getModifier() );
            embeds.put( ObjectReference.newObjectReference( iterated ), principals );
        }
        IxbHndHelper.registerEmbeddedObjects( exporter, embeds );
    }

    /**
     * Returns the master reference of every iteration among the prerequisites and also registers
     * each master as an embedded object of its iteration.
     */
    private WTCollection getMasterReferences( WTCollection downs, Exporter exporter ) throws WTException
    {
        WTCollection iterateds = downs.subCollection( Iterated.class );
        WTCollection references = new WTArrayList();
        WTKeyedMap embeds = new WTKeyedHashMap();
        Iterator iterator = iterateds.persistableIterator();
        while ( iterator.hasNext() )
        {
            Iterated iterated = (Iterated) iterator.next();
            references.add( iterated.getMasterReference() );
            WTArrayList entries = new WTArrayList();
            entries.add( ObjectReference.newObjectReference( iterated.getMaster() ) );
            embeds.put( ObjectReference.newObjectReference( iterated ), entries );
        }
        IxbHndHelper.registerEmbeddedObjects( exporter, embeds );
        return references;
    }

    public List<IxbHndHelper.ElementObjectPair> updateObjectsAttributes( List<IxbHndHelper.ElementObjectPair> list, Importer importer )
            throws WTException
    {
        // Updates reuse the attribute import path, so subclasses that need different update
        // behavior override this method.
        return importObjectsAttributes(list, importer);
    }

    /**
     * Multimap helper that appends obj to the list stored under key, creating the list on first
     * use. For example, adding e1 and then e2 under container C gives C → [e1, e2].
     */
    private <T> void addObjToListAsValInMap(Object obj, T key, Map<Object, List> map) {
        List listAsVal = map.get(key);
        if (listAsVal == null) {
            listAsVal = new ArrayList<>();
            map.put(key, listAsVal);
        }
        listAsVal.add(obj);
    }

    /**
     * Couples one kind of version reference with its pending ufid-to-referencing-objects map, so
     * resolveForeignKeyRefs can read and set derivedFrom and predecessor in the same way.
     */
    private interface ForeignKeyReferenceSetter {
        Map<Ufid, WTSet /*<ObjectReference>*/> getReferencesMap();
        ObjectReference getForeignKeyRef(Versioned vo);

        void setForeignKeyRef(Versioned vo, ObjectReference objRef) throws WTException;
    }
}
