/*
 * Deletes imported locatable objects in bulk, with one BACDeleteProcessor per object type.
 * performAction strips retry resolutions and groups the objects' attributes by object type. It
 * passes their containers and administrative domains to BACCollectionSvrHelper, then runs each
 * type's processor in ascending delete-priority order, deleting only while no gathered conflict
 * lacks a resolution. The steps share state through MethodContext keys: RESOLUTIONS_STORE,
 * RECEIVED_DELIVERY, CONTAINERS_MAP_KEY, DELETE_CONFLICT_ELEMENTS, DELETE_REPORT_CACHE and
 * IS_DELETE_SUCCESSFUL. A WTException raised after retry stripping marks the package failed in the
 * response instead of propagating.
 */
package wt.fedInfra;

import com.ptc.windchill.bac.BACCollectionSvrHelper;
import com.ptc.windchill.bac.BACServerHelper;
import com.ptc.windchill.bac.delegate.BACDeleteProcessor;
import com.ptc.windchill.bac.delegates.BACLocatableObjectTypeDelegate;
import com.ptc.windchill.bac.delete.conflict.resolution.DeleteResolution;
import com.ptc.windchill.bac.specfile.jaxb.ContainerType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.clients.ixb.ixbResource;
import wt.conflict.ConflictElement;
import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.conflict.ConflictType;
import wt.conflict.ResolutionType;
import wt.fc.ObjectIdentifier;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fedInfra.schema.federationAction.jaxb.FedParameter;
import wt.fedInfra.schema.federationAction.jaxb.LocatableFedActionObject;
import wt.fedInfra.schema.federationAction.jaxb.LocatableFedActionPackage;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.bac.ImportReportData;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.logging.FedInfraLogHelper;
import wt.ixb.logging.LoggableAction;
import wt.ixb.logging.MainLogHelper;
import wt.method.MethodContext;
import wt.services.ac.DefaultServices;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.EnumeratorVector;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * The action is used for BAC functionality and responsible for managing Delete of locatable objects received from import
 * It performs bulk delegate calls for getting the conflicting element and deleting the object into target system.
 * It sets a flag in the method context IS_DELETE_SUCCESSFUL, which is FALSE if a conflict without resolution
 * is seen or a delete fails.
 */
public class BACLocatableDelete extends AbstractLocatableAction {

    /**
     * Name of this action.
     */
    final static String ACTION_NAME = "BACLocatableDelete";

    /**
     * Resource for Conflict messages
     */
    private static final String CONFLICT_RESOURCE = "wt.conflict.conflictResource";

    /**
     * Name of the key used for localId attribute for the object
     */
    public static final String LOCAL_ID = "localId";

    /**
     * Name used when reporting failed objects in the response.
     */
    public String getActionName() {
        return ACTION_NAME;
    }

    private static final Logger logger = LogHelper.getLogger();

    @Override
    public void performAction(FederationActionRequest request, FederationActionResponse response) throws WTException {

        // Runs outside the try, so a WTException here propagates to the caller rather than being
        // recorded as a failed package.
        removeRetryConflictResolutions();
        List locatablePackage = request.getCurrentAction().getLocatablePackage();

        try {
            // Attributes of every type are pooled so containers and domains are gathered once for
            // the whole action.
            Map<String, List<Map<String, String>>> objectTypeToAttrs = createObjectTypeToAttrMap(locatablePackage);
            List<Map<String, String>> allAttrs = new ArrayList<Map<String, String>>();
            for (List<Map<String, String>> attrs : objectTypeToAttrs.values()) {
                allAttrs.addAll(attrs);
            }
            generateContainerCache(allAttrs);
            generateDomainCache();

            List<ConflictElement> allConflictElements = new ArrayList<ConflictElement>();

            Map<String, BACDeleteProcessor> objectTypeToProcessor = new HashMap<String, BACDeleteProcessor>();
            final Map<String, Integer> objTypeDeletePriorityMap = new HashMap<String, Integer>();
            BACDeleteProcessor delegate = null;
            for (String objectType : objectTypeToAttrs.keySet()) {
                // Object types with no registered processor never enter the priority map, so their
                // objects are skipped without deletion or logging.
                delegate = (BACDeleteProcessor) DefaultServices.getService(null, BACDeleteProcessor.class, objectType);
                if (delegate != null) {
                    objectTypeToProcessor.put(objectType, delegate);
                    objTypeDeletePriorityMap.put(objectType, delegate.getDeletePriority());
                }
            }

            // Lower priority values run first: with priorities 10 and 20, the type with 10 is
            // deleted first.
            Comparator<String> priorityComparator = new Comparator<String>() {
                @Override
                public int compare(String arg0, String arg1) {
                    return (objTypeDeletePriorityMap.get(arg0) - objTypeDeletePriorityMap.get(arg1));
                }
            };

            List<String> objectTypes = new ArrayList<String>(objTypeDeletePriorityMap.keySet());
            Collections.sort(objectTypes, priorityComparator);

            for (String objectType : objectTypes) {
                List<Map<String, String>> attrs = objectTypeToAttrs.get(objectType);
                if (attrs == null) {
                    continue;
                }
                delegate = objectTypeToProcessor.get(objectType);
                if (delegate == null) {
                    continue;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Executing delegate : " + delegate.getClass().getName());
                }

                List<ConflictElement> conflicts = null;
                try {
                	if(logger.isDebugEnabled()) {
                		logger.debug(" **** Invoke getConflictElements *** ");		
                	}
                    // A null result adds no conflicts; a WTException is logged and rethrown to the
                    // outer catch.
                    conflicts = delegate.getConflictElements(request, attrs);
                    if (conflicts != null) {
                        allConflictElements.addAll(conflicts);
                    }
                } catch (WTException e) {
                    logger.error("Error ocuured while fetching conflicting elements for object type : " + objectType, e);
                    throw e;
                }

                // Checks the conflicts accumulated over all types so far, not only this type's, so
                // an unresolved conflict found for an earlier type also blocks deletion of every
                // later type.
                List<ConflictElement> conflictElements = getConflictElementsForConflictsWithoutResolutions(allConflictElements);               

                // Also publishes the conflict elements under DELETE_CONFLICT_ELEMENTS as a side
                // effect.
                boolean doesAllConflictsInDeleteHaveResolutions = doAllConflictsInDeleteHaveResolutions(conflictElements);
                if (!doesAllConflictsInDeleteHaveResolutions) {
                    for (ConflictElement conflict : conflictElements) {
                        logDeleteConflict(conflict);
                    }
                    // The flag is set to FALSE but the loop continues, so later types still gather
                    // their conflicts.
                    MethodContext.getContext().put("IS_DELETE_SUCCESSFUL", Boolean.FALSE);
                }

                // Deletion needs both no unresolved conflict so far and at least one object of
                // this type.
                if (doesAllConflictsInDeleteHaveResolutions && (attrs != null && (!attrs.isEmpty()))) {
                    try {
                    	if(logger.isDebugEnabled()) {
                    		logger.debug(" **** Invoke delete *** ");		
                    	}
                        delegate.delete(request, attrs);
                    } catch (WTException e) {
                        logger.error("Error ocuured while Deleting the objects:", e);
                        // A failed delete marks the flag FALSE and rethrows to the outer catch, so
                        // remaining types are not processed.
                        MethodContext.getContext().put("IS_DELETE_SUCCESSFUL", Boolean.FALSE);
                        throw e;
                    }
                }
            }
            // TRUE only when nothing set the flag; any value already present, including one put
            // before this call, leads instead to pruning the delete report cache.
            if (MethodContext.getContext().get("IS_DELETE_SUCCESSFUL") == null) {
                MethodContext.getContext().put("IS_DELETE_SUCCESSFUL", Boolean.TRUE);
            } else {
                removeNonConflictingObjectInfoFromCache();
            }
        } catch (WTException e) {
            logger.error("Error ocuured while Deleting the objects:", e);
            response.addFailedLocatableObjects(ACTION_NAME, locatablePackage, 45, e.getLocalizedMessage());
            logger.warn(ACTION_NAME + ": Action failed.");
        }
    }

    /**
     * Removes the entries of the delete report cache whose status differs from the
     * localized status message "331".
     * @throws WTException
     */
    private void removeNonConflictingObjectInfoFromCache() throws WTException {
        // Reads the shared report cache of the current method context; a missing or empty cache
        // leaves nothing to do.
        @SuppressWarnings("unchecked")
        Map<String, ImportReportData> mapL = (Map<String, ImportReportData>) MethodContext.getContext().get(
                "DELETE_REPORT_CACHE");
        if (mapL != null && !(mapL.isEmpty())) {

            // Keys are collected first and removed after the loop, since removing from the map
            // while iterating its entry set would break the iteration.
            Set<String> keysToRemove = new HashSet<String>();

            // The wanted status is the session-locale text of message 331 from ixbResource, so
            // entries are matched by localized text.
            String expectedStatus = new WTMessage(ixbResource.class.getName(), "331",
                    null).getLocalizedMessage(SessionHelper.getLocale());

            Set<Map.Entry<String, ImportReportData>> set = mapL.entrySet();

            for (Map.Entry<String, ImportReportData> entry : set) {
                ImportReportData value = entry.getValue();

                if (!expectedStatus.equals(value.getStatus())) {
                    keysToRemove.add(entry.getKey());
                }

            }

            // Removing through the key-set view deletes those entries from the cached map itself.
            mapL.keySet().removeAll(keysToRemove);
        }

    }

    /**
     * Returns true only when the list of unresolved conflicts is empty. Either way it publishes
     * the resolution-derived elements followed by the unresolved ones: two stored resolutions and
     * one unresolved conflict give a three-element array and false.
     */
    private boolean doAllConflictsInDeleteHaveResolutions(List<ConflictElement> conflictElements)
            throws WTException {

        boolean doesAllConflictsInDeleteHaveResolutions = true;

        if (!conflictElements.isEmpty()) {
            doesAllConflictsInDeleteHaveResolutions = false;
        }

        List<ConflictElement> allConflictElements = null;
        if (doesAllConflictsInDeleteHaveResolutions) {
            allConflictElements = getConflictsForResolutionsProvided();
        } else {
            allConflictElements = getConflictsForResolutionsProvided();
            allConflictElements.addAll(conflictElements);
        }

        ConflictElement[] conflictsToBeSet = allConflictElements.toArray(new ConflictElement[allConflictElements
                                                                                            .size()]);

        //It needs to take care of case where object do not have conflict and no resolutions need to be set in that case this will setup an empty Conflict Element Array    		
        MethodContext.getContext().put("DELETE_CONFLICT_ELEMENTS", conflictsToBeSet);
        return doesAllConflictsInDeleteHaveResolutions;
    }

    /**
     * Find and return conflict elements which do not have resolution associated with them.
     * @param conflictElements
     * @return
     */
    @SuppressWarnings("deprecation")
    private List<ConflictElement> getConflictElementsForConflictsWithoutResolutions(
            List<ConflictElement> conflictElements) {
        // Keeps each conflict for which ConflictServerHelper finds no resolution for its code
        // against the RECEIVED_DELIVERY object; null or empty input gives an empty list, and order
        // is preserved.
        List<ConflictElement> resultElements = new ArrayList<ConflictElement>();

        if (conflictElements != null && !conflictElements.isEmpty()) {
            for (ConflictElement conflictElement : conflictElements) {

                ConflictResolution resolution = ConflictServerHelper.getResolution(
                        MethodContext.getContext().get("RECEIVED_DELIVERY"),
                        (ConflictType) (Object) conflictElement.getCode());

                if (resolution == null) {
                    resultElements.add(conflictElement);
                }
            }
        }
        return resultElements;
    }

    /**
     * Log the conflict occured for delete
     * @param conflict
     * @throws WTException
     */
    private void logDeleteConflict(ConflictElement conflict) throws WTException {
        // Logs an action entry for the delete, then the conflict's code, message and resolver
        // choices to the Conflict logger.
        FedInfraLogHelper.getLogger(BACLocatableDelete.class).getLogger("Action").logAction(
                "BACLocatableDelete.logDeleteConflict()", "", "",
                LoggableAction.LocatableObjectType.OBJECT_TO_DELETE);

        Map data = new HashMap();
        data.put("conflictType", conflict.getCode());
        data.put("message", conflict.getMessage().toString());
        ResolutionType[] resolutions = conflict.getResolverSet();        
        StringBuilder sb = new StringBuilder();
        // Joins resolver display names with a pipe: two types A and B give A|B once the trailing
        // pipe is dropped.
        for (int i = 0; i < resolutions.length; i++) {

            sb.append(resolutions[i].getDisplay());
            sb.append("|");
        }

        // Drops the trailing pipe, which requires at least one resolver type in the set.
        sb.deleteCharAt(sb.length() - 1);
        data.put("resolution", sb.toString());
        MainLogHelper.getLogger(BACLocatableDelete.class).getLogger("Conflict").logData(data, null,
                null, null);
    }

    /**
     * Collect resolution and create conflict elements for those resolutions.
     * @return
     */
    private ArrayList getConflictsForResolutionsProvided() {
        // RESOLUTIONS_STORE maps a string key to a Vector of ConflictResolution; each resolution
        // becomes one ConflictElement whose resolver set holds just the chosen resolver.
        @SuppressWarnings("unchecked")
        HashMap<String, Vector> map = (HashMap<String, Vector>) MethodContext.getContext().get(
                "RESOLUTIONS_STORE");

        // A fresh mutable list, which doAllConflictsInDeleteHaveResolutions appends unresolved
        // conflicts to; with no store it stays empty.
        ArrayList<ConflictElement> list = new ArrayList();

        if (map != null) {
            for (Vector resolutionVec : map.values()) {
                Enumeration e = resolutionVec.elements();

                while (e.hasMoreElements()) {
                    ConflictResolution resolution = (ConflictResolution) e.nextElement();
                    ConflictType code = resolution.getConflictCode();
                    ResolutionType rt = resolution.getResolverCode();
                    ResolutionType[] rset = new ResolutionType[1];
                    rset[0] = rt;
                    WTCollection conflicting = resolution.getObjectCollection();
                    // Every element gets the same generic message, key 0 of the conflict resource.
                    WTMessage m = new WTMessage(CONFLICT_RESOURCE, "0", null);
                    ConflictElement conflictElement = new ConflictElement(code, rset, rt, conflicting, m);
                    list.add(conflictElement);
                }
            }
        }
        return list;
    }

    /**
     * Load all the domains for container caching.
     * @throws WTException
     */
    private void generateDomainCache() throws WTException {
        // Without a method context no domain cache is built.
        MethodContext context = MethodContext.getContext();
        if (context != null) {
            // Reads the container map stored under CONTAINERS_MAP_KEY; performAction calls this
            // after generateContainerCache.
            Map<String, WTContainer> containerMap = (Map<String, WTContainer>) context.get("CONTAINERS_MAP_KEY");
            Map<String, AdministrativeDomain> domainMap = new HashMap<String, AdministrativeDomain>();
            // Access enforcement is off so every domain of each container is read regardless of
            // the session user's rights; the finally restores the previous setting even if a
            // lookup throws.
            boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
            try {
                for (WTContainer container : containerMap.values()) {
                    EnumeratorVector adminDomainRefs = AdministrativeDomainHelper.manager
                            .allDomainRefs(WTContainerRef.newWTContainerRef(container), false);
                    while (adminDomainRefs.hasMoreElements()) {
                        AdminDomainRef adminDomainRef = (AdminDomainRef) adminDomainRefs.nextElement();
                        // Keyed by domain path; a path seen in two containers keeps the last
                        // domain found.
                        domainMap.put(AdministrativeDomainHelper.manager.getDomainPath(adminDomainRef),
                                (AdministrativeDomain) adminDomainRef.getObject());
                    }
                }
            } finally {
                SessionServerHelper.manager.setAccessEnforced(accessEnforced);
            }

            BACCollectionSvrHelper.addDomainsToContext(domainMap);
        }
    }

    /**
     * generates the container cache once per action
     * @param objectAttrs attributes of locatable objects, holding their container paths
     * @throws WTException
     */
    private void generateContainerCache(List<Map<String, String>> objectAttrs) throws WTException {
        // Sorts container paths into org names and per-type app names so each group is looked up
        // in one bulk call instead of one per object.
        List<String> orgContainers = new ArrayList<String>();
        Map<String, HashMap<String, String>> appContainers = new HashMap<String, HashMap<String, String>>();
        Map<String, WTContainer> containers = new HashMap<String, WTContainer>();

        for (Map<String, String> attrs : objectAttrs) {
            String containerPath = attrs.get("containerPath");
            // Objects without a containerPath contribute nothing.
            if (containerPath == null) {
                continue;
            }

            // The root path maps straight to the exchange container.
            if (containerPath.equals("/")) {
                containers.put(containerPath, WTContainerHelper.service.getExchangeContainer());
                continue;
            }

            Map<String, String> containerNameMap = BACServerHelper
                    .getContainerNameMapFromContainerPath(containerPath);
            // The helper splits the path into the app container name, its class name and the org
            // container name.
            String appContainerName = containerNameMap.get(BACServerHelper.APP_CONTAINER);
            String appContainerType = containerNameMap.get(BACServerHelper.APP_CONTAINER_TYPE);
            String orgContainerName = containerNameMap.get(BACServerHelper.ORG_CONTAINER);

            // A path with no app container names an org container only.
            if (appContainerName == null) {
                orgContainers.add(orgContainerName);
                continue;
            }

            String appContainerTypeName = null;

            // Unlisted container types leave appContainerTypeName null and are grouped under a
            // null key.
            switch (appContainerType) {
            case "wt.pdmlink.PDMLinkProduct":
                appContainerTypeName = ContainerType.PRODUCT.value();
                break;
            case "wt.projmgmt.admin.Project2":
                appContainerTypeName = ContainerType.PROJECT.value();
                break;
            case "java.lang.Object":
                appContainerTypeName = ContainerType.PROGRAM.value();
                break;
            case "wt.inf.library.WTLibrary":
                appContainerTypeName = ContainerType.LIBRARY.value();
                break;
            }

            HashMap<String, String> appConts = appContainers.get(appContainerTypeName);
            if (appConts == null) {
                appConts = new HashMap<String, String>();
                appContainers.put(appContainerTypeName, appConts);
            }
            // Repeated app container names collapse to one entry, with the last org name winning.
            appConts.put(appContainerName, orgContainerName);
        }

        // Org containers are fetched in one call, then one findAppContainers call is made per app
        // container type; all results are handed over together.
        containers.putAll(BACCollectionSvrHelper.getOrgContainers(orgContainers));
        for (Map.Entry<String, HashMap<String, String>> appContainersOfType : appContainers.entrySet()) {
            containers.putAll(BACCollectionSvrHelper.findAppContainers(appContainersOfType.getKey(),
                    appContainersOfType.getValue()));
        }

        BACCollectionSvrHelper.addContainersToContext(containers);
    }

    @Override
    protected Map<Object, WTReference> validateAndGetObjects(FederationActionRequest request,
            List<LocatableFedActionPackage> packages) throws WTException {
        return null;
    }

    /**
     * Create groups the input objects by object type. Within a single object type they are retain their order in the
     * locatable package (LFP).
     * @param lfps : locatable packages holding the input objects @return Map of object type to list of object attributes
     * @throws WTException
     */
    private Map<String, List<Map<String, String>>> createObjectTypeToAttrMap(List<LocatableFedActionPackage> lfps)
            throws WTException {
        Map<String, List<Map<String, String>>> objectTypeToAttrs = new HashMap<String, List<Map<String, String>>>();
        List<LocatableFedActionObject> objects = new ArrayList<LocatableFedActionObject>();

        // Flattening keeps package order, which keeps the order within each type.
        for (LocatableFedActionPackage lfp : lfps) {
            objects.addAll(lfp.getObject());
        }

        for (LocatableFedActionObject object : objects) {
            Map<String, String> attrs = new HashMap<String, String>();
            String localId = object.getLocalId();
            String objectType = getObjectType(localId);

            attrs.put(LOCAL_ID, localId);
            // Parameters are put after the id, so a parameter named localId replaces it; a
            // repeated parameter name keeps its last value.
            for (FedParameter param : object.getParameters()) {
                attrs.put(param.getName(), param.getValue());
            }

            List<Map<String, String>> attrList = objectTypeToAttrs.get(objectType);
            if (attrList == null) {
                attrList = new ArrayList<Map<String, String>>();
            }
            attrList.add(attrs);

            objectTypeToAttrs.put(objectType, attrList);
        }

        return objectTypeToAttrs;
    }

    /**
     * Get the object type of the input locatable Object Id.
     * Uses delegates to get the associated object type for each class.
     * @param localId
     * @return
     * @throws WTException
     */
    private String getObjectType(String localId) throws WTException {
        // The class name comes from parsing localId as an ObjectIdentifier; a
        // BACLocatableObjectTypeDelegate registered for that class can replace it with its own
        // object type, so objects of different classes can fall under one type and processor.
        ObjectIdentifier id = ObjectIdentifier.newObjectIdentifier(localId);
        String className = id.getClassname();
        BACLocatableObjectTypeDelegate object = (BACLocatableObjectTypeDelegate) DefaultServices.getService(
                null, BACLocatableObjectTypeDelegate.class, className);

        if (object != null) {
            className = object.getObjectType();
        }

        return className;
    }

    /**
     * Removes the "RETRY" and "RETRY_IMPORT" conflict resolutions from the input conflict resolutions.
     * @throws WTException
     */
    private void removeRetryConflictResolutions() throws WTException {

        // Gathers every stored resolution and hands all but the RETRY and RETRY_IMPORT ones to
        // setInputConflictResolutions; this method does not edit RESOLUTIONS_STORE itself.
        Map<String, Vector> map = new HashMap<String, Vector>();
        Object mapInContext = MethodContext.getContext().get("RESOLUTIONS_STORE");
        
        if (mapInContext != null) {
            
            map = (Map<String, Vector>) mapInContext;
            
            List<ConflictResolution> list = new ArrayList<ConflictResolution>();
            
            for (Vector resList : map.values()) {
                list.addAll(resList);
            }
            
            // With no store or no stored resolutions, the input resolutions are left as they were.
            if (list.size() > 0) {
                
                List<ConflictResolution> conflictResolutionsList = new ArrayList<ConflictResolution>();
                
                for (ConflictResolution conflictResolution : list) {
                    ResolutionType resolverCode = conflictResolution.getResolverCode();
                    if (!DeleteResolution.RETRY.equals(resolverCode)
                            && !IXBConflictResolution.RETRY_IMPORT.equals(resolverCode)) {
                        conflictResolutionsList.add(conflictResolution);
                    }
                }
                
                ConflictServerHelper.setInputConflictResolutions(conflictResolutionsList
                        .toArray(new ConflictResolution[conflictResolutionsList.size()]));
            }
        }
    }
    
	/**
	 * Does nothing; performAction already reports its failures through the response.
	 */
	@Override
	public void handleError(FederationActionRequest request, FederationActionResponse response) throws WTException {
	}

}
