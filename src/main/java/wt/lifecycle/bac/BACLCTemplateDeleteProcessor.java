package wt.lifecycle.bac;

import com.ptc.windchill.bac.BACResource;
import com.ptc.windchill.bac.CollectionCategory;
import com.ptc.windchill.bac.delegate.BACIteratedObjectDeleteProcessor;
import com.ptc.windchill.bac.delete.conflict.DeleteConflictResolver;
import com.ptc.windchill.bac.delete.conflict.type.DeleteConflictType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictServerHelper;
import wt.conflict.ConflictType;
import wt.conflict.ResolutionType;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fedInfra.FederationActionRequest;
import wt.identity.IdentityFactory;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.lifecycle.LifeCycleException;
import wt.lifecycle.LifeCycleMethodHelper;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.util.LocaleIndependentMessage;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.wip.Workable;

/**
 * This class performs the following checks while deletion.
 * 
 * 1) LifeCycle has usage as primary business object (e.g., the lifecycle is applied to another object)
 * 
 * 2) check out check for the valid lifecycle template
 * 
 * 3) non latest iteration check for the lifecycle template
 *
 * A template without predecessor has all its iterations deleted, otherwise only its latest iteration is deleted.
 */

public class BACLCTemplateDeleteProcessor extends BACIteratedObjectDeleteProcessor {

    /**
     * The three conflict types are held as constants so that detection here and resolution in
     * getResolvedObject use the same keys. Conflict information recorded under a key during
     * detection is read back under that key at delete time.
     */
    private static final ConflictType LIFECYCLE_TEMPLATE_CHECKED_OUT = DeleteConflictType.LIFECYCLE_TEMPLATE_CHECKED_OUT;
    private static final ConflictType LIFECYCLE_TEMPLATE_IN_USE = DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE;
    private static final ConflictType LIFECYCLE_TEMPLATE_NON_LATEST = DeleteConflictType.LIFECYCLE_TEMPLATE_NON_LATEST;
    private static Logger logger = LogR.getLogger(BACLCTemplateDeleteProcessor.class.getName());

    /**
     * This method checks for the possible conflicts and adds them to the conflict list.
     * 
     * @param request
     *            FederationActionRequest for the action.
     * @param idInfos
     *            List of Map of object identities to be deleted.
     * 
     * @return List of ConflictElement which are possible conflicts.
     * 
     * @throws WTException
     *             WTException while processing.
     */
    @Override
    public List<ConflictElement> getConflictElements(FederationActionRequest request, List<Map<String, String>> idInfos) throws WTException {
        try (ProfilePoint point = ProfilePoint.profileAction("ProfAction_LifeCycleTemplateDelete_getConflictElements");) {
            List<ConflictElement> confElms = new ArrayList<>(idInfos.size());
            // The conflict list is handed to the lookup, and it is returned on every path below.
            // Any entries the lookup adds therefore stay in the result ahead of the where-used and
            // checkout conflicts.
            Map<String, WTArrayList> locatedObjects = findIteratedObjects(request, idInfos, true, confElms, LIFECYCLE_TEMPLATE_NON_LATEST);
            // Return confElms rather than a new empty list, so that conflicts added during the
            // lookup are still reported when nothing was located.
            if ((locatedObjects == null) || locatedObjects.isEmpty()) {
                if (logger.isInfoEnabled()) {
                    logger.info(" No locatable objects found in target ");
                }
                return confElms;
            }

            if (logger.isDebugEnabled()) {
                logger.debug(" Found objects " + locatedObjects);
            }

            // get the application context
            IXApplicationContext context = ((IXApplicationContext) request.getAttribute("APPLICAITION_CONTEXT")).getSubContext();
            // conflict resolver object which will operate on mastered ids which needs to be removed
            DeleteConflictResolver resolver = getDeleteConflictResolver(DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE, Object.class.getName(), context);
            // The located groups are flattened so each check below runs once as a single batch
            // over every located template.
            WTArrayList allObjects = new WTArrayList();
            for (WTArrayList objects : locatedObjects.values()) {
                allObjects.addAll(objects);
            }

            // Both checks must run before processConflictsForDeleteCache, which is given all three
            // conflict types and works on what the checks recorded.
            checkFoWhereUsedConflicts(confElms, resolver, allObjects);
            checkForCheckoutConflicts(confElms, allObjects, context, LIFECYCLE_TEMPLATE_CHECKED_OUT);
            processConflictsForDeleteCache(locatedObjects, allObjects, LIFECYCLE_TEMPLATE_CHECKED_OUT, LIFECYCLE_TEMPLATE_IN_USE,
                    LIFECYCLE_TEMPLATE_NON_LATEST);
            return confElms;
        }
    }

    /**
     * This method checks whether the life cycle templates are used as primary business object
     * 
     * @param confElms
     *            conflict list to which the where used conflict is added
     * @param resolver
     *            resolver for the where used conflict
     * @param allObjects
     *            all objects to be deleted
     * @throws WTException
     *             WTException while processing.
     * 
     */

    private void checkFoWhereUsedConflicts(List<ConflictElement> confElms, DeleteConflictResolver resolver, WTArrayList allObjects)
            throws WTException, LifeCycleException {
        // Keys are the located templates that are in use, and each value describes their users.
        // The map feeds both the conflict message and the recorded conflict information.
        WTKeyedHashMap usedLifecycleTemplatesMap = LifecycleCollectionHelper.findUsedTemplatesMap(allObjects);
        if (usedLifecycleTemplatesMap != null && !usedLifecycleTemplatesMap.isEmpty()) {
            if (logger.isInfoEnabled()) {
                logger.info("Following located templates are used by Primary business objects " + usedLifecycleTemplatesMap);
            }
            StringBuilder message = getWhereUsedConflictMessage(usedLifecycleTemplatesMap);
            if (!message.toString().isEmpty()) {
                // A single conflict element covers every used template, and its text lists them
                // all. It is tagged with the RECEIVED_DELIVERY context value, the same value
                // getResolvedObject uses to look up the chosen resolution.
                confElms.add(new ConflictElement(DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE, resolver.getAllResolutions(), resolver.getDefaultResolution(),
                        new LocaleIndependentMessage(message.toString()), MethodContext.getContext().get("RECEIVED_DELIVERY")));
            }
            // Records which templates are in use; isWhereUsed reads this set during delete to
            // decide which templates need the in-use resolution.
            addConflictInformation(DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE, usedLifecycleTemplatesMap.wtKeySet());
        }
    }

    /**
     * This method returns the conflict message if used in primary business object
     * 
     * @param usedLifecycleTemplatesMap
     *            , where used templates and the owners for which it is used
     * 
     * @return StringBuilder
     */

    private StringBuilder getWhereUsedConflictMessage(WTKeyedHashMap usedLifecycleTemplatesMap) throws WTException {
        StringBuilder message = new StringBuilder();
        // add the intro message
        message.append(WTMessage.getLocalizedMessage(BACResource.class.getName(), "DELETE_CONFLICT_WHERE_USED_TEMPLATES"));
        message.append("\n");
        fetchWhereUsedIdentities(usedLifecycleTemplatesMap, message);
        return message;
    }

    /**
     * This method constructs the conflict message for used templates and the owners for which it is used.
     * 
     * @param usedLifecycleTemplatesMap
     *            where used templates and the owners for which it is used
     * @param message
     *            message to which the identities are appended
     * 
     */

    private void fetchWhereUsedIdentities(WTKeyedHashMap usedLifecycleTemplatesMap, StringBuilder message) throws WTException {
        // Each used template adds one USED_IN line, built from its display identifier and its
        // value in the map, in key-set iteration order.
        Iterator<LifeCycleTemplate> wuIt = usedLifecycleTemplatesMap.wtKeySet().persistableIterator();
        while (wuIt.hasNext()) {
            LifeCycleTemplate currTemplate = wuIt.next();
            message.append(WTMessage.getLocalizedMessage(BACResource.class.getName(), "USED_IN",
                    new Object[] { IdentityFactory.getDisplayIdentifier(currTemplate), usedLifecycleTemplatesMap.get( currTemplate) }));
            message.append("\n");
        }
    }

    /**
     * This method gets the object type to be deleted.
     * 
     * @return object type of the object.
     */
    @Override
    public String getObjType() {
        return "LifeCycleTemplate";
    }

    /**
     * This method gets the object collection.
     * 
     * @return object collection to which this object belongs.
     */
    @Override
    public String getObjSelector() {
        return CollectionCategory.LIFECYCLETEMPLATE.toString();
    }

    /**
     * This method deletes the objects from the persistent store.
     * 
     * @param request
     *            FederationActionRequest for the action.
     * @param idInfos
     *            List of Map of object identities to be deleted.
     * 
     * @throws WTException
     *             WTException while reading and map the object.
     */
    @Override
    public void delete(FederationActionRequest request, List<Map<String, String>> idInfos) throws WTException {
        try (ProfilePoint point = ProfilePoint.profileAction("ProfAction_LifeCycleTemplateDelete_delete");) {
            // The lookup is repeated with a null conflict list because conflicts were already
            // reported by getConflictElements. The resolutions chosen for them are applied per
            // template below.
            Map<String, WTArrayList> mastereIndObjectMap = findIteratedObjects(request, idInfos, true, null, LIFECYCLE_TEMPLATE_NON_LATEST);
            if ((mastereIndObjectMap == null) || mastereIndObjectMap.isEmpty()) {
                logger.info("No objects located found to delete");
                return;
            }

            logger.info("The following objects are found for deletion" + mastereIndObjectMap.keySet());
            IXApplicationContext context = ((IXApplicationContext) request.getAttribute("APPLICAITION_CONTEXT")).getSubContext();

            for (Iterator<WTArrayList> itrObj = mastereIndObjectMap.values().iterator(); itrObj.hasNext();) {

                WTArrayList arr = itrObj.next();
                Iterator<LifeCycleTemplate> iterator = arr.persistableIterator();

                while (iterator.hasNext()) {
                    LifeCycleTemplate lifecycleTemep = iterator.next();
                    // The cache entry is removed before resolution, so it is removed even for
                    // templates that resolution then skips.
                    removeIdentitiesWithOutIterationFromCache(lifecycleTemep);
                    // Resolution may return a different template or null; null means this template
                    // is not deleted.
                    lifecycleTemep = getResolvedObject(lifecycleTemep, context);
                    if (lifecycleTemep == null) {
                        logger.warn("Skip the life cycle template from delete " + lifecycleTemep);
                    } else {
                        try {
                            // A template with no predecessor has all its iterations deleted.
                            // Otherwise only the latest iteration is removed and the earlier ones
                            // remain.
                            if (VersionControlHelper.service.predecessorOf(lifecycleTemep) == null) {
                                if (logger.isInfoEnabled()) {
                                    logger.info(" All the iterations of the object will be deleted " + lifecycleTemep.getName());
                                }
                                LifeCycleMethodHelper.service.deleteAllLCIterations(lifecycleTemep);
                            } else {
                                if (logger.isInfoEnabled()) {
                                    logger.info(" Following iteration will be deleted " + lifecycleTemep.getName() + " iteration "
                                            + lifecycleTemep.getIterationIdentifier().getValue());
                                }
                                LifeCycleMethodHelper.service.deleteLatestLCIteration(lifecycleTemep, lifecycleTemep);
                            }
                        } catch (WTPropertyVetoException we) {
                            we.printStackTrace();
                            // Wrapping keeps the WTException signature, and the first failure ends
                            // the whole deletion loop.
                            throw new WTException(we);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method returns if the lifecycle template is in use used as primary business object
     * 
     * @param lifecycleTemep
     *            the lifecycle template to check
     * @return true if the template has a where used conflict
     */

    private boolean isWhereUsed(LifeCycleTemplate lifecycleTemep) {
        // A null set means no in-use conflict was recorded, and the template is treated as not in
        // use.
        WTCollection whereUsedList = getConflictInformation().get(LIFECYCLE_TEMPLATE_IN_USE);
        return (whereUsedList != null && whereUsedList.contains(lifecycleTemep));
    }

    /**
     * This method will resolve the object for deletion
     * 
     * @param itObj
     *            the lifecycle template to resolve
     * @param context
     *            the application context
     * @return the resolved template, or null if it is not to be deleted
     */

    private LifeCycleTemplate getResolvedObject(LifeCycleTemplate itObj, IXApplicationContext context) throws WTException {
        // Checks run in this order: in use, then checked out, then non-latest. A template matching
        // several conditions gets only the first matching resolution.
        if (isWhereUsed(itObj)) {
            ResolutionType type = ConflictServerHelper.getResolution(MethodContext.getContext().get("RECEIVED_DELIVERY"), LIFECYCLE_TEMPLATE_IN_USE);
            if (logger.isInfoEnabled()) {
                logger.info(" Resolve conflict for object is in use " + itObj + " Resolution applied " + type);
            }

            // Each conflict type uses its own resolver class name: Object for in use (as in
            // getConflictElements), Workable for checked out, and Iterated for non-latest.
            DeleteConflictResolver resolver = getDeleteConflictResolver(LIFECYCLE_TEMPLATE_IN_USE, Object.class.getName(), context);
            return (LifeCycleTemplate) resolver.resolve(type, itObj);

        } else if (isCheckedout(itObj, LIFECYCLE_TEMPLATE_CHECKED_OUT)) {
            ResolutionType type = ConflictServerHelper.getResolution(MethodContext.getContext().get("RECEIVED_DELIVERY"),
                    LIFECYCLE_TEMPLATE_CHECKED_OUT);
            if (logger.isInfoEnabled()) {
                logger.info(" Resolve conflict for checkedout object " + itObj + " Resolution applied " + type);
            }
            DeleteConflictResolver deleteConfilictResolver = getDeleteConflictResolver(LIFECYCLE_TEMPLATE_CHECKED_OUT, Workable.class.getName(), context);
            return (LifeCycleTemplate) deleteConfilictResolver.resolve(type, itObj);

        } else if (isNonLatestIteration(itObj.getMaster(), LIFECYCLE_TEMPLATE_NON_LATEST)) {
            ResolutionType type = ConflictServerHelper.getResolution(MethodContext.getContext().get("RECEIVED_DELIVERY"), LIFECYCLE_TEMPLATE_NON_LATEST);
            if (logger.isInfoEnabled()) {
                logger.info(" Resolve conflict for non latest iteration " + itObj + " Resolution applied " + type);
            }

            DeleteConflictResolver deleteConfilictResolver = getDeleteConflictResolver(LIFECYCLE_TEMPLATE_NON_LATEST, Iterated.class.getName(), context);
            return (LifeCycleTemplate) deleteConfilictResolver.resolve(type, itObj);

        }
        // With no recorded conflict, the template is deleted as located.
        return itObj;

    }

}
