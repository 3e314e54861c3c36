/*
 * Imports and exports preference instances along two paths, chosen by BACIXBHelper.isBAC on the
 * exporter or importer. In BAC mode, export writes the definition name plus a BACInfo child
 * holding the owner, client, value, lock flag and definition id. BAC import finds existing
 * instances by id and then by business identity, raises conflicts, and builds or updates instances
 * through setAttributes. It then saves them in bulk through
 * PreferenceHelper.createOrUpdatePreferenceInstance and writes each element's modify stamp back
 * onto the saved rows. Outside BAC mode, export writes a flat element, importElement sets the
 * value in the importer's target container through the preference service, and the other import
 * steps defer to the superclass. The instance type codes that setInstanceType assigns (16, 8, 4,
 * 2) are the same codes exportBACSpecificAttributes reads to decide whether to write a user name
 * or a container path.
 */
package wt.ixb.handlers.netmarkets;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.clients.ixb.ixbResource;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIXHandlerIfc;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.preference.PreferenceClient;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceHelper;
import wt.preference.PreferenceInstance;
import wt.preference.PreferenceIxbHelper;
import wt.preference.PreferenceUtilityForExpImp;
import wt.preference.PreferenceValueHandler;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/************************************************************************************
 * Import/Export Handler for Preference Instance object.
 ************************************************************************************/
@ExportableType(handlerType = "Class", 
                className    = PreferenceInstance.class, 
                generateCode = true, rootTag = "PreferenceInstance")
public class PreferenceInstanceIXHandler extends _PreferenceInstanceIXHandler implements
        BACIXHandlerIfc {
    /**
     * Resource bundle that supplies the message thrown by importElement when the named preference
     * definition cannot be found.
     */
    private static final String RESOURCE = "wt.ixb.handlers.netmarkets.NMIxResources";
    private static final Logger logger = LogR.getLogger(PreferenceInstanceIXHandler.class.getName());
    /**
     * Keys of the map built by findAmongExistingObjectsInternalForBAC. That map keeps id matches,
     * business-identity matches and their union apart, so that checkConflictsForBAC can treat each
     * group differently.
     */
    private static final String FOUNDBYID = "FOUNDBYID";
    private static final String FOUNDBYBUSINESSID = "FOUNDBYBUSINESSID";
    private static final String ALLFOUNDOBJECTS = "ALLFOUNDOBJECTS";

    /**
     * Picks the attribute layout from the exporter's mode. BAC exports get the BACInfo layout
     * needed for later conflict checks, and all others get the flat layout that importElement
     * reads back.
     */
    @Override
    public void exportAttributes(Object objectToExport, IxbElement element, Exporter exporter)
            throws WTException {
        logger.info("PreferenceInstanceIXHandler.exportAttributes - Start");
        PreferenceInstance preferenceInstance = (PreferenceInstance) objectToExport;
        if (BACIXBHelper.isBAC(exporter)) {
            exportBACSpecificAttributes(preferenceInstance, element, exporter);
        } else {
            exportPreferenceInstanceObject(preferenceInstance, element, exporter);
        }
        logger.info("PreferenceInstanceIXHandler.exportAttributes - End");
    }

    /**
     * Writes the definition name on the element itself and every other value into the BACInfo
     * child returned by PreferenceIxbHelper.setBACInfo. The definition oid is written so that
     * id-based lookup on import can match the same row.
     */
    private void exportBACSpecificAttributes(PreferenceInstance preferenceInstance,
            IxbElement element, Exporter exporter) throws WTException {
        logger.info("PreferenceInstanceIXHandler.exportBACSpecificAttributes - Start");
        element.addValue("name",
                preferenceInstance.getPreferenceDefinition().getName());
        IxbElement BACInfo = PreferenceIxbHelper.setBACInfo(element, preferenceInstance, exporter);
        // Set PreferenceDefinition OID
        BACInfo.addValue("definitionOid",
                preferenceInstance.getPreferenceDefinition().getPersistInfo().getObjectIdentifier()
                        .getStringValue());
        String comments = preferenceInstance.getComments();
        if (comments != null) {
            BACInfo.addValue("comments", comments);
        }
        // The owner written depends on the instance type: 16 writes the user name, and 8 or 4
        // write the container path. Any other type writes neither, and on import setInstanceType
        // turns that absence into type 2. For example, an instance of type 8 exports
        // objectContainerPath, and setInstanceType later maps that path back to 8 when the path
        // names an application container.
        if (preferenceInstance.getInstanceType().intValue() == 16) {
            BACInfo.addValue("username", preferenceInstance.getWTUser().getName());
        } else if (preferenceInstance.getInstanceType().intValue() == 8
                || preferenceInstance.getInstanceType().intValue() == 4) {
            BACInfo.addValue("objectContainerPath",
                    WTContainerHelper.getPath(WTContainerRef
                            .newWTContainerRef(preferenceInstance.getWTContainer())));
        }
        // The client is optional here, and both its name and oid are written only when one is set.
        if (preferenceInstance.getClient() != null) {
            BACInfo.addValue("clientName", preferenceInstance.getClient()
                    .getName());
            BACInfo.addValue(
                    "clientOid",
                    preferenceInstance.getClient().getPersistInfo().getObjectIdentifier()
                            .getStringValue());
        }
        // A null value is written as an empty string, so the value field is always present in
        // BACInfo.
        if (preferenceInstance.getValue() == null) {
            BACInfo.addValue("value", "");
        } else {
            BACInfo.addValue("value", preferenceInstance.getValue());
        }
        BACInfo.addValue("locked", preferenceInstance.getLocked().toString());
        logger.info("PreferenceInstanceIXHandler.exportBACSpecificAttributes - End");
    }

    /**
     * Only BAC imports build an object here, and all others return null. The new instance goes
     * through setAttributes with toBeCreated set, so that its type, definition, client, container
     * and user are filled in as well as its comments, lock flag and value.
     */
    @Override
    public Object createObject(IxbElement element, Importer importer) throws WTException {
        if (!BACIXBHelper.isBAC(importer)) {
            return null;
        }
        return setAttributes(PreferenceInstance.newPreferenceInstance(), element, true);
    }

    /**
     * BAC update path: applies the incoming element values to each existing instance, records the
     * import status per element, and saves the whole batch in a single call. The pairs list is
     * then rewritten in place to hold the saved objects, and the modify stamps are restored
     * afterward.
     */
    @Override
    public WTList updateObjects(List<IxbHndHelper.ElementObjectPair> elementObjectPairs, Importer importer)
            throws WTException {
        logger.info("PreferenceInstanceIXHandler.updateObjects - Start");
        if (!BACIXBHelper.isBAC(importer)) {
            return super.updateObjects(elementObjectPairs, importer);
        }
        // A null list is treated as empty, so neither loop runs.
        int size = (elementObjectPairs == null) ? 0 : elementObjectPairs.size();
        // Message 325 of the ixbResource bundle is used as the action status recorded for every
        // updated element.
        String actionStatus = new WTMessage(ixbResource.class.getName(),
                "325", null).getLocalizedMessage();
        String summaryStatus = "UPDATE_SUCCESSFUL";
        List<PreferenceInstance> list = new ArrayList<PreferenceInstance>();
        for (int i = 0; i < size; i++) {
            IxbHndHelper.ElementObjectPair pair = elementObjectPairs.get(i);
            PreferenceInstance preferenceInstance = (PreferenceInstance) pair.object;
            list.add(preferenceInstance);
            IxbElement element = pair.element;
            // Passing false keeps the existing definition, client, owner and type, and changes
            // only comments, lock flag and value.
            setAttributes(preferenceInstance, element, false);
            populateStatusObjTypeInImportReport(element, actionStatus, summaryStatus);
        }
        // The returned list is indexed by the same position as the input pairs in the next loop.
        // This relies on it keeping the input order and size.
        List<PreferenceInstance> updatedList = PreferenceHelper
                .createOrUpdatePreferenceInstance(list);
        if (logger.isDebugEnabled()) {
            logger.debug("Preference Instances updated : " + updatedList);
        }
        // Replaces each pair with one holding the saved instance, so that callers and
        // updateModifystamp work on the persisted objects rather than the pre-save copies.
        for (int i = 0; i < size; i++) {
            PreferenceInstance preferenceInstance = updatedList.get(i);
            IxbElement element = elementObjectPairs.get(i).element;
            elementObjectPairs.set(i,
                    new IxbHndHelper.ElementObjectPair(element, preferenceInstance));
        }
        // Restores the modify stamps from the import file after saving, because saving would
        // otherwise leave the rows with new stamps. checkConflictForModifyStamp compares against
        // these stamps on a later import.
        if (BACIXBHelper.isBAC(importer)) {
            updateModifystamp(elementObjectPairs, importer);
        }
        logger.info("PreferenceInstanceIXHandler.updateObjects - End");
        return new WTArrayList(updatedList);
    }

    /************************************************************************************
     * This is a helper method. It updates the Preference Instance object with the values coming
     * from the XML file.
     * @param preferenceInstance - A PreferenceInstance object.
     * @param element - The value of the attributes.
     * @param toBeCreated - Whether the instance is new and needs its type, definition, client,
     *            container and user set.
     * @return PreferenceInstance object.
     **************************************************************************************/
    private PreferenceInstance setAttributes(PreferenceInstance preferenceInstance,
            IxbElement element, boolean toBeCreated) throws WTException {
        logger.info("PreferenceInstanceIXHandler.setAttributes - Start");
        // Each field is read as a string and may be null when absent. A null comments or value is
        // passed straight to the setters below.
        String name = element.getValue("name");
        String comments = element.getValue("comments");
        String userName = element.getValue("username");
        String objectContainerPath = element.getValue("objectContainerPath");
        String clientName = element.getValue("clientName");
        String value = element.getValue("value");
        String locked = element.getValue("locked");
        try {
            // Creation fields are set only for new instances. The type is set first, from whether
            // a user name or container path is present. The definition and client are then looked
            // up by name, and the container and user are set only when their field was given.
            if (toBeCreated) {
                preferenceInstance = setInstanceType(preferenceInstance, userName,
                        objectContainerPath);
                preferenceInstance.setPreferenceDefinition(PreferenceHelper.service
                        .getPreferenceDefinition(name));
                preferenceInstance.setClient(PreferenceHelper.service
                        .getPreferenceClient(clientName));
                if (objectContainerPath != null) {
                    preferenceInstance.setWTContainer(WTContainerHelper.service
                            .getByPath(objectContainerPath).getReferencedContainer());
                }
                if (userName != null) {
                    preferenceInstance.setWTUser(PreferenceUtilityForExpImp.getUser(userName));
                }
            }
            preferenceInstance.setComments(comments);
            // Boolean.valueOf yields true only for "true" in any letter case, so a missing or
            // malformed locked field stores false.
            preferenceInstance.setLocked(Boolean.valueOf(locked));
            preferenceInstance.setValue(value);
        } catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }
        logger.info("PreferenceInstanceIXHandler.setAttributes - end");
        return preferenceInstance;
    }

    /**
     * BAC store path: saves every paired object in one createOrUpdatePreferenceInstance call,
     * swaps each pair's object for the saved instance, and records a create status per element.
     * Non-BAC imports use the superclass.
     */
    @Override
    public List<IxbHndHelper.ElementObjectPair> storeObjects(List<IxbHndHelper.ElementObjectPair> elementObjectPairs,
            Importer importer) throws WTException {
        logger.info("PreferenceInstanceIXHandler.storeObjects - start");
        if (!BACIXBHelper.isBAC(importer)) {
            return super.storeObjects(elementObjectPairs, importer);
        }
        int size = (elementObjectPairs == null) ? 0 : elementObjectPairs.size();
        List<PreferenceInstance> list = new ArrayList<PreferenceInstance>();
        List<IxbElement> elementsList = new ArrayList<IxbElement>();
        for (IxbHndHelper.ElementObjectPair pair : elementObjectPairs) {
            elementsList.add(pair.element);
            list.add((PreferenceInstance) pair.object);
        }
        // Instances are paired back to elements by index in the loop below. This relies on the
        // returned list matching the input order.
        List<PreferenceInstance> listOfPreferenceInstances = PreferenceHelper
                .createOrUpdatePreferenceInstance(list);
        logger.debug("Preference Instances Created : " + listOfPreferenceInstances);
        // Message 324 of the ixbResource bundle is used as the action status recorded for every
        // created element.
        String actionStatus = new WTMessage(ixbResource.class.getName(),
                "324", null).getLocalizedMessage();
        String summaryStatus = "CREATE_SUCCESSFUL";
        for (int i = 0; i < size; i++) {
            PreferenceInstance preferenceInstance = listOfPreferenceInstances.get(i);
            IxbElement element = elementObjectPairs.get(i).element;
            elementObjectPairs.set(i,
                    new IxbHndHelper.ElementObjectPair(element, preferenceInstance));
            populateStatusObjTypeInImportReport(element, actionStatus, summaryStatus);
        }
        if (BACIXBHelper.isBAC(importer)) {
            updateModifystamp(elementObjectPairs, importer);
        }
        logger.info("PreferenceInstanceIXHandler.storeObjects - end");
        return elementObjectPairs;
    }

    /**
     * Records action status, object type and summary status in the import cache, all three keyed
     * by the identity that BACIXBHelper derives from the element with the PreferenceInstance
     * selector.
     */
    private void populateStatusObjTypeInImportReport(IxbElement element, String actionStatus,
            String summaryStatus) throws WTException {
        logger
                .info("PreferenceInstanceIXHandler.populateStatusObjTypeInImportReport - Start");
        String selector = getSelectorForIdentityDelegate();
        String objType = getObjectType();
        String identity = BACIXBHelper.getIdentityFromElement(element, selector);
        BACIXBHelper.setImportStatusInImportCache(identity, actionStatus);
        BACIXBHelper.setObjectTypeInImportCache(identity, objType);
        BACIXBHelper.setImportSummaryInImportCache(identity, summaryStatus);
        logger.info("PreferenceInstanceIXHandler.populateStatusObjTypeInImportReport - end");
    }

    /**
     * Outside conflict checking, BAC lookup always runs the business-identity search on elements
     * not matched by id, and returns the combined list.
     */
    @Override
    protected List<IxbHndHelper.ElementObjectPair> findAmongExistingObjectsInternal(
            List<IxbElement> elementsList, Importer importer) throws WTException {
        if (BACIXBHelper.isBAC(importer)) {
            Map<String, List<IxbHndHelper.ElementObjectPair>> map =
                    findAmongExistingObjectsInternalForBAC(elementsList, importer, false);
            return map.get(ALLFOUNDOBJECTS);
        } else {
            return super.findAmongExistingObjectsInternal(elementsList, importer);
        }
    }

    /**
     * Matches elements to stored instances in two stages. Elements that findAdminObjects cannot
     * match by id go into missedElements, and those are then matched by business identity. When
     * isConflictCheck is set, the business-identity search runs only for the INDEPENDENT_SYSTEM or
     * SELECTIVEMODE subcontexts. Otherwise each missed element is paired with null, so it counts
     * as not found.
     */
    @SuppressWarnings("unused")
    private Map<String, List<IxbHndHelper.ElementObjectPair>> findAmongExistingObjectsInternalForBAC(
            List<IxbElement> elementsList, Importer importer, boolean isConflictCheck)
            throws WTException {
        logger
                .info("PreferenceInstanceIXHandler.findAmongExistingObjectsInternalForBAC - Start");
        Map<String, List<IxbHndHelper.ElementObjectPair>> map =
                new HashMap<String, List<IxbHndHelper.ElementObjectPair>>();
        List<IxbElement> missedElements = new ArrayList<IxbElement>();
        List<IxbHndHelper.ElementObjectPair> foundByIdList = new ArrayList<IxbHndHelper.ElementObjectPair>();
        List<IxbHndHelper.ElementObjectPair> foundByBusinessIdList = new ArrayList<IxbHndHelper.ElementObjectPair>();
        List<IxbHndHelper.ElementObjectPair> alllFoundObjects = new ArrayList<IxbHndHelper.ElementObjectPair>();
        // Access enforcement is switched off so that lookups see instances whatever the current
        // user may read. The finally block puts back the previous setting even if a lookup throws.
        boolean oldValue = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            foundByIdList = IxbHndHelper.findAdminObjects(elementsList, importer,
                    missedElements, this);
            map.put(FOUNDBYID, foundByIdList);
            if (isConflictCheck) {
                IXApplicationContext appContext = importer.getContextData()
                        .getIXApplicationContext();
                IXApplicationContext chidContext = appContext.getSubContext();
                if (chidContext != null
                        && (chidContext
                                .equals(IXApplicationContext.INDEPENDENT_SYSTEM) || chidContext
                                .equals(IXApplicationContext.SELECTIVEMODE))) {
                    foundByBusinessIdList.addAll(findObjectByBusinessIdentity(missedElements,
                            importer));
                } else {
                    for (int i = 0; i < missedElements.size(); i++) {
                        foundByBusinessIdList.add(new IxbHndHelper.ElementObjectPair(missedElements.get(i),
                                null));
                    }
                }
            } else {
                foundByBusinessIdList.addAll(findObjectByBusinessIdentity(missedElements,
                        importer));
            }
            map.put(FOUNDBYBUSINESSID, foundByBusinessIdList);
            // The list is placed in the map before it is filled. This works because the map holds
            // the same list reference, so the entries added next are visible through the
            // ALLFOUNDOBJECTS key. Business-identity pairs come first, followed by id pairs.
            map.put(ALLFOUNDOBJECTS, alllFoundObjects);
            alllFoundObjects.addAll(foundByBusinessIdList);
            alllFoundObjects.addAll(foundByIdList);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(oldValue);
        }
        logger.info("PreferenceInstanceIXHandler.findAmongExistingObjectsInternalForBAC - end");
        return map;
    }

    /**
     * Delegates the search to PreferenceIxbHelper. Only pairs whose object was found get the
     * search-mechanism entry (message 330 of ixbResource) in the import report cache, while
     * unmatched pairs are returned unchanged with a null object.
     */
    private Collection<? extends IxbHndHelper.ElementObjectPair> findObjectByBusinessIdentity(
            List<IxbElement> missedElements, Importer importer) throws WTException {
        logger.info("PreferenceInstanceIXHandler.findObjectByBusinessIdentity - Start");
        Collection<IxbHndHelper.ElementObjectPair> colection = PreferenceIxbHelper
                .findPreferenceInstanceByBusinessIdentity(missedElements);
        // If found populate action status and objectype
        String objectType = new WTMessage(ixbResource.class.getName(),
                "330", null)
                .getLocalizedMessage();
        for (IxbHndHelper.ElementObjectPair elementObjectPairObj : colection) {
            if (elementObjectPairObj.object != null) {
                IxbElement element = elementObjectPairObj.element;
                IxbHndHelper.populateSearchMechObjTypeInImportReportCache(element,
                        objectType, this);
            }
        }
        logger.info("PreferenceInstanceIXHandler.findObjectByBusinessIdentity - end");
        return colection;
    }

    /**
     * BAC imports get the preference-specific checks, and all other imports use the superclass
     * checks.
     */
    @Override
    public void checkConflicts(List<IxbElement> elementsList, Importer importer)
            throws WTException {
        if (BACIXBHelper.isBAC(importer)) {
            checkConflictsForBAC(elementsList, importer);
        } else {
            super.checkConflicts(elementsList, importer);
        }
    }

    /**
     * Records the object type for the element's identity in the import cache and returns that
     * identity, so that conflicts raised for the element can be keyed to the same identity.
     */
    private String setObjectTypeInImportCache(IxbElement element) throws WTException {
        String selector = getSelectorForIdentityDelegate();
        String identity = BACIXBHelper.getIdentityFromElement(element, selector);
        String objectTypeSelector = getObjectType();
        BACIXBHelper.setObjectTypeInImportCache(identity, objectTypeSelector);
        return identity;
    }

    /**
     * Raises conflicts in two passes. The first pass covers every found pair: a lock conflict and,
     * for id matches, a modify-stamp conflict when an object exists, plus checks that the
     * definition, client, and container or user named in the element exist. The second pass raises
     * an already-exists conflict for each instance matched only by business identity.
     */
    private void checkConflictsForBAC(List<IxbElement> elementsList, Importer importer)
            throws WTException {
        logger.info("PreferenceInstanceIXHandler.checkConflictsForBAC - start");
        Map<String, List<IxbHndHelper.ElementObjectPair>> map = findAmongExistingObjectsInternalForBAC(
                elementsList, importer, true);
        List<IxbHndHelper.ElementObjectPair> foundObjects = map.get(ALLFOUNDOBJECTS);
        List<IxbHndHelper.ElementObjectPair> foundObjectById = map.get(FOUNDBYID);
        // Pairs with a null object still reach the existence checks below, so a missing
        // definition, client, container or user is reported even when no stored instance matched.
        for (IxbHndHelper.ElementObjectPair elementObjectPair : foundObjects) {
            IxbElement element = elementObjectPair.element;
            String identity = setObjectTypeInImportCache(element);
            if (elementObjectPair.object != null) {
                // The element is marked in the method context while its conflicts are added, and
                // the mark is removed at the end of each element's pass.
                MethodContext.getContext().put(element, Boolean.TRUE);
                PreferenceInstance preferenceInstance = (PreferenceInstance) elementObjectPair.object;
                // The modify-stamp check applies only to instances matched by id, because only
                // those are the same row the export came from.
                if (foundObjectById.contains(elementObjectPair)) {
                    checkConflictForModifyStamp(element, preferenceInstance, importer, identity);
                }
                // A stored instance that is locked always raises a lock conflict, whether it was
                // matched by id or by business identity.
                if (preferenceInstance.getLocked()) {
                    IXBImpConflict conflict = new IXBImpConflict(
                            "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                            "PREFERENCE_INSTANCE_LOCKED",
                            new Object[] { preferenceInstance.getLocked() }, "locked",
                            preferenceInstance.getLocked(), identity, true);
                    importer.generalConflictSet.addConflict(
                            IXBConflictType.PREFERENCE_INSTANCE_LOCKED, conflict, element,
                            importer, null);
                }
            }
            String preferenceDefName = element.getValue("name");
            PreferenceDefinition preferenceDefinition = PreferenceHelper.service
                    .getPreferenceDefinition(preferenceDefName);
            if (preferenceDefinition == null) {
                IXBImpConflict conflict = new IXBImpConflict(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                        "PREFERENCE_DEFINITION_DOES_NOT_EXIST", new Object[] { preferenceDefName },
                        "name", preferenceDefName, identity, true);
                importer.generalConflictSet.addConflict(
                        IXBConflictType.PREFERENCE_DEFINITION_DOES_NOT_EXIST, conflict, element,
                        importer, null);
            }
            String preferenceClient = element.getValue("clientName");
            PreferenceClient thePreferenceClient = PreferenceHelper.service
                    .getPreferenceClient(preferenceClient);
            if (thePreferenceClient == null) {
                IXBImpConflict conflict = new IXBImpConflict(
                        "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                        "PREFERENCE_CLIENT_DOES_NOT_EXIST",
                        new Object[] { preferenceClient }, "name", preferenceClient, identity, true);
                importer.generalConflictSet.addConflict(
                        IXBConflictType.PREFERENCE_CLIENT_DOES_NOT_EXIST, conflict, element,
                        importer, null);
            }
            String userName = element.getValue("username");
            // An empty user name is treated like a missing one, so the container path is checked
            // instead.
            if (userName == null || userName.equals("")) {
                String objectContainerPath = element.getValue("objectContainerPath");
                WTContainerRef theObjectContainerRef = null;
                // When no container path is given either, no owner conflict is raised.
                if (objectContainerPath != null) {
                    try {
                        theObjectContainerRef = WTContainerHelper.service
                                .getByPath(objectContainerPath);
                    } catch (WTException e) {
                        logger.error("Invalid container path : " + objectContainerPath, e);
                    }
                    if (theObjectContainerRef == null) {
                        IXBImpConflict conflict = new IXBImpConflict(
                                "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "CONTAINER_DOES_NOT_EXIST",
                                new Object[] { objectContainerPath }, "name", objectContainerPath,
                                identity, true);
                        importer.generalConflictSet.addConflict(
                                IXBConflictType.CONTAINER_DOES_NOT_EXIST, conflict, element,
                                importer, null);
                    }
                }
            } else {
                if (PreferenceUtilityForExpImp.getUser(userName) == null) {
                    IXBImpConflict conflict = new IXBImpConflict(
                            "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                            "USER_DOES_NOT_EXIST", new Object[] { userName }, "name", userName,
                            identity, true);
                    importer.generalConflictSet.addConflict(IXBConflictType.USER_DOES_NOT_EXIST,
                            conflict, element, importer, null);
                }
            }
            MethodContext.getContext().remove(element);
        }
        List<IxbHndHelper.ElementObjectPair> foundbyBusinessIdLst = new ArrayList<IxbHndHelper.ElementObjectPair>();
        // Business-identity candidates are the input elements minus those already matched by id.
        // For example, with elements A, B and C where only A matched by id, just B and C are
        // checked.
        List<IxbElement> elementsToBeCheckedForBusinessId = new ArrayList<IxbElement>(
                elementsList);
        for (int i = 0; i < foundObjectById.size(); i++) {
            elementsToBeCheckedForBusinessId.remove(foundObjectById.get(i).element);
        }
        foundbyBusinessIdLst = new ArrayList<IxbHndHelper.ElementObjectPair>();
        // In synchronized mode the business-identity search is run again on the remaining
        // elements. Otherwise the result gathered earlier under FOUNDBYBUSINESSID is reused, and
        // that result may hold only null objects when the subcontext skipped the search.
        if (BACIXBHelper.isSynchronized(importer)) {
            foundbyBusinessIdLst = (List) findObjectByBusinessIdentity(
                    elementsToBeCheckedForBusinessId, importer);
        } else {
            foundbyBusinessIdLst = map.get(FOUNDBYBUSINESSID);
        }
        // Drops any pair that also appears among the id matches, so that an instance matched by id
        // never receives an already-exists conflict as well.
        foundbyBusinessIdLst.removeAll(foundObjectById);
        for (IxbHndHelper.ElementObjectPair pair : foundbyBusinessIdLst) {
            IxbElement element = pair.element;
            // Add conflict to all the objects found by businessIdentity
            PreferenceInstance preferenceInstance = (PreferenceInstance) pair.object;
            // Pairs without a stored instance had no business-identity match and raise no
            // conflict.
            if (preferenceInstance != null) {
                String preferenceName = preferenceInstance.getPreferenceDefinition().getName();
                String client = preferenceInstance.getClient().getName();
                MethodContext.getContext().put(element, Boolean.TRUE);
                String identity = setObjectTypeInImportCache(element);
                String preferenceInstanceType = PreferenceIxbHelper
                        .getStringValueOfInstanceType(preferenceInstance);
                importer.generalConflictSet.addConflict(
                        IXBConflictType.PREFERENCE_INSTANCE_ALREADY_EXISTS,
                        new IXBImpConflict(
                                "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                                "PREFERENCE_INSTANCE_ALREADY_EXISTS", new Object[] {
                                        preferenceName, client, preferenceInstanceType }, "name",
                                preferenceInstanceType, identity, true), element, importer, null);
                MethodContext.getContext().remove(element);
            }
        }
        logger.info("PreferenceInstanceIXHandler.checkConflictsForBAC - end");
    }

    /**
     * Compares the stored instance's modify stamp with BACInfo/modifyStamp from the import file,
     * which must be in Timestamp.valueOf form (yyyy-[m]m-[d]d hh:mm:ss[.f...]). A conflict is
     * raised only when the stored stamp is strictly later, so equal stamps pass. For example, a
     * target stamp one second after the file's stamp raises OBJECT_ON_TARGET_HAS_BEEN_UPDATED.
     */
    private void checkConflictForModifyStamp(IxbElement element,
            PreferenceInstance preferenceInstance, Importer importer, String identity)
            throws WTException {
        logger.info("PreferenceInstanceIXHandler.checkConflictForModifyStamp - start");
        IxbElement BACElement = element.getElement("BACInfo/modifyStamp");
        String importObjModifyTime = BACElement.getValue();
        Timestamp importObjModifyTimeStamp = Timestamp.valueOf(importObjModifyTime);
        Timestamp objectToUpdateModifyStamp = preferenceInstance.getPersistInfo().getModifyStamp();
        if (objectToUpdateModifyStamp.after(importObjModifyTimeStamp)) {
            String preferenceName = preferenceInstance.getPreferenceDefinition().getName();
            String client = preferenceInstance.getClient().getName();
            String preferenceInstanceType = PreferenceIxbHelper
                    .getStringValueOfInstanceType(preferenceInstance);
            IXBImpConflict conflict = new IXBImpConflict(
                    "wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
                    "PREFERENCE_INSTANCE_VALUE_MODIFIED_ON_TARGET", new Object[] { preferenceName,
                            client, preferenceInstanceType }, "name", preferenceInstanceType,
                    identity, true);
            importer.generalConflictSet.addConflict(
                    IXBConflictType.OBJECT_ON_TARGET_HAS_BEEN_UPDATED, conflict, element, importer,
                    null);
        }
        logger.info("PreferenceInstanceIXHandler.checkConflictForModifyStamp - end");
    }

    /**
     * Derives the instance type from which owner field is present. A user name gives 16 and takes
     * precedence over any path. A container path gives 8 when it names an application container,
     * or 4 when it names only an organization container, and neither field gives 2. If a path
     * yields neither container kind, the type is left as it was.
     */
    private PreferenceInstance setInstanceType(PreferenceInstance preferenceInstance,
            String username, String containerPath) throws WTException,
            WTPropertyVetoException {
        logger.info("PreferenceInstanceIXHandler.setInstanceType - start");
        if (username != null) {
            preferenceInstance.setInstanceType(16);
        } else if (containerPath != null) {
            Map<String, String> map = IxbHndHelper
                    .getContainerNameMapFromContainerPath(containerPath);
            String appContainer = map.get("APP_CONTAINER");
            String orgContainer = map.get("ORG_CONTAINER");
            if (appContainer != null) {
                preferenceInstance.setInstanceType(8);
            } else if (orgContainer != null) {
                preferenceInstance.setInstanceType(4);
            }
        } else {
            preferenceInstance.setInstanceType(2);
        }
        logger.info("PreferenceInstanceIXHandler.setInstanceType - end");
        return preferenceInstance;
    }

    /**
     * Non-BAC import of a single element. It is skipped when the action is "Ignore", and fails
     * with an exception when the named definition or the client is missing. Otherwise the value is
     * stored for the importer's target container through PreferenceHelper.service.setValue, and
     * the stored instance is read back to set its comments.
     */
    @Override
    public Object importElement(IxbElement element, Importer importer) throws WTException {
        if (BACIXBHelper.isBAC(importer)) {
            return super.importElement(element, importer);
        }
        if ("Ignore".equals(IxbHndHelper.getActionName(element, importer))) {
            setObjectIgnored(true);
            return null;
        }
        Object returnValue = null;
        WTContainerRef contextContainerRef = importer.getTargetContainerRef();
        WTContainer theTargetContainer = contextContainerRef.getReferencedContainer();
        String theContainer = null;
        String preferenceName = element.getValue("name");
        PreferenceDefinition preferenceDefinition = PreferenceHelper.service
                .getPreferenceDefinition(preferenceName);
        if (preferenceDefinition != null) {
            PreferenceInstance preferenceInstance = PreferenceInstance.newPreferenceInstance();
            String preferenceClientName = element.getValue("preferenceClient");
            PreferenceClient preferenceClient = PreferenceHelper.service
                    .getPreferenceClient(preferenceClientName);
            if (preferenceClient == null) {
                throw new WTException("Preference client does not exist : " + preferenceClientName);
            }
            String theClient = preferenceClient.getName();
            String locked = element.getValue("locked");
            // An absent or empty locked field means unlocked. Any other text is true only when it
            // reads "true" in any letter case.
            Boolean islocked = new Boolean(false);
            if (locked != null && locked.length() != 0) {
                islocked = new Boolean(locked);
            }
            Object theValue = null;
            String theComments = element.getValue("comments");
            PreferenceValueHandler preferenceValueHandler = null;
            try {
                preferenceValueHandler = preferenceDefinition.theHandler();
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
            // The stored value is converted from its string form by the definition's own value
            // handler, so its type matches what the definition expects.
            theValue = preferenceValueHandler.stringToObject(element.getValue("value"));
            PreferenceHelper.service.setValue(preferenceDefinition.getName(), theClient, theValue,
                    islocked, theTargetContainer);
            // The instance is fetched again after setValue so that the returned object is the one
            // the service stored for this definition, client and container.
            preferenceInstance = PreferenceHelper.service.getPreferenceInstance(
                    preferenceDefinition.getName(), theClient, theTargetContainer, theContainer);
            try {
                preferenceInstance.setComments(theComments);
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
            returnValue = preferenceInstance;
        } else {
            // A missing definition aborts this element with message 124 from RESOURCE, which takes
            // the preference name as its argument.
            Object[] args = { element.getValue("name") };
            String message = WTMessage.getLocalizedMessage(RESOURCE,
                    "124", args);
            throw new WTException(message);
        }
        return returnValue;
    }

    @Override
    public String getObjectType() throws WTException {
        return "Preference";
    }

    @Override
    public String getSelectorForIdentityDelegate() throws WTException {
        return "PreferenceInstance";
    }

    @Override
    public int getImportPriority() throws WTException {

        return 55;
    }

    /************************************************************************************
     * This is a helper static method. It goes through all the preference instances of the source
     * container and exports each one by calling exportPreferenceInstanceObject method.
     * @param folderElement - The IxbElement to which the preference instance elements are added.
     * @param exporter - The exporter providing the source container.
     **************************************************************************************/
    public static void exportPreferenceInstances(IxbElement folderElement, Exporter exporter)
            throws WTException {
        QueryResult queryResult = findPreferences(exporter.getSourceContainerRef());
        for (; queryResult.hasMoreElements();) {
            PreferenceInstance preferenceInstance = (PreferenceInstance) queryResult
                    .nextElement();
            IxbElement pelement = folderElement
                    .addElement("PreferenceInstance");
            exportPreferenceInstanceObject(preferenceInstance, pelement, exporter);
        }
    }

    /************************************************************************************
     * This is a helper static method. It exports the Preference Instance object at the time of
     * export.
     * @param preferenceInstance - A PreferenceInstance object.
     * @param pelement - The IxbElement into which the Attributes are to be written.
     **************************************************************************************/
    private static void exportPreferenceInstanceObject(PreferenceInstance preferenceInstance,
            IxbElement pelement, Exporter exporter) throws WTException {
        // A PreferenceInstance child is added only when the given element does not already have
        // that tag. This lets both exportAttributes and exportPreferenceInstances call the method
        // without nesting a second element.
        if (!pelement.getTag().equals("PreferenceInstance")) {
            pelement = pelement.addElement("PreferenceInstance");
        }
        pelement.addValue("name", preferenceInstance.getPreferenceDefinition()
                .getName());
        String comments = preferenceInstance.getComments();
        comments = (comments == null) ? "" : comments;
        pelement.addValue("comments", comments);
        pelement.addValue("value", preferenceInstance.getValue());
        pelement.addValue("preferenceClient", preferenceInstance.getClient().getName());
        pelement.addValue("locked", preferenceInstance.getLocked().toString());
    }

    /************************************************************************************
     * This is a helper static method. It queries the database to find the Preference Instance
     * objects of a container.
     * @param container - A WTContainerRef object.
     * @return QueryResult
     **************************************************************************************/
    public static QueryResult findPreferences(WTContainerRef container) throws WTException {
        // Selects the instances whose container reference key equals the object identifier of the
        // referenced container.
        WTContainer wtContainer = container.getReferencedContainer();
        QuerySpec qs = new QuerySpec(PreferenceInstance.class);
        SearchCondition sc = new SearchCondition(PreferenceInstance.class,
                "theWTContainerReference.key", "=",
                PersistenceHelper.getObjectIdentifier(wtContainer));
        qs.appendWhere(sc, new int[] {});
        return PersistenceHelper.manager.find(qs);
    }

    /**
     * Sets the modifyStamp of each imported object to the value given in its BACInfo element.
     * @throws WTException
     **/
    private void updateModifystamp(List<IxbHndHelper.ElementObjectPair> elementObjectPairs,
            Importer importer) throws WTException {
        int size = (elementObjectPairs == null) ? 0 : elementObjectPairs.size();
        Map<Persistable, Timestamp> pToStampMap = new HashMap<Persistable, Timestamp>();
        WTSet pSet = new WTHashSet();
        for (int i = 0; i < size; i++) {
            IxbHndHelper.ElementObjectPair pair = elementObjectPairs.get(i);
            IxbElement element = pair.element;
            PreferenceInstance preferenceInstance = (PreferenceInstance) pair.object;
            IxbElement BACElement = element.getElement("BACInfo/modifyStamp");
            String importObjModifyTime = BACElement.getValue();
            Timestamp timeStamp = Timestamp.valueOf(importObjModifyTime);
            preferenceInstance.getPersistInfo().setModifyStamp(timeStamp);
            pToStampMap.put(preferenceInstance, timeStamp);
            pSet.add(preferenceInstance);
        }
        Transaction trx = new Transaction();
        try {
            trx.start();
            PersistenceServerHelper.modify(pSet, pToStampMap);
            trx.commit();
            // Clearing the reference after commit stops the finally block from rolling back. If
            // modify or commit throws, the reference is still set and the transaction is rolled
            // back.
            trx = null;
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
    }

}
