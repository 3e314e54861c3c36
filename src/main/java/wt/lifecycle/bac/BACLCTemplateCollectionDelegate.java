/*
 * Gathers lifecycle templates for BAC collection, together with the workflow process templates
 * their phases and gates point to, and gathers the matching delete records. collect queries
 * latest, checked-in or working templates in System cabinets, narrowed by optional name and
 * container filters. It then expands each result through getDependentsInternal and
 * getValidDependents and drops any template whose workflow dependents fail the export check.
 * collectDeleted queries lifecycle-template delete records and follows phase-link delete records
 * to the workflow template delete records tied to them. getDependents returns nothing because
 * dependents are already folded into the result of collect.
 */
package wt.lifecycle.bac;

import com.ptc.windchill.bac.BACCollectionSpec;
import com.ptc.windchill.bac.BACCollectionSvrHelper;
import com.ptc.windchill.bac.BACRawCollectionSpec;
import com.ptc.windchill.bac.delegates.BACCollectionDelegate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.folder.Cabinet;
import wt.lifecycle.LifeCycleHelper;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.PhaseTemplate;
import wt.log4j.LogR;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressState;
import wt.workflow.definer.WfDefinerHelper;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.WfProcessTemplateMaster;
import wt.workflow.definer.bac.BACWfTemplateDeleteRecord;
import wt.workflow.definer.bac.WorkflowCollectionHelper;
import wt.workflow.externalize.WfExternalizeHelper;

/**
 * Delegate for collecting LifeCycleTemplate objects, together with the workflow process templates they
 * depend on, as part of BAC operations.
 *
 * @see com.ptc.windchill.bac.delegates.BACCollectionDelegate
 */
public class BACLCTemplateCollectionDelegate implements BACCollectionDelegate {

    private static Logger logger = LogR.getLogger(BACLCTemplateCollectionDelegate.class.getName());


    /**
     * Collect LifeCycleTemplate objects as part of configuration spec contains container+name
     * combinations.
     *
     * @param configSpec the config spec
     * @return the collection
     * @throws WTException the WT exception
     */
    public WTCollection collect(BACCollectionSpec configSpec) throws WTException {
        logger.debug(" collect starts");
        List list = (List) configSpec.getAttributes().get("name");
        WTHashSet containerSet = configSpec != null ? configSpec.getContainers() : new WTHashSet();
        WTCollection collection = new WTHashSet();

        // Only the object id column is selected; the helper turns the selected ids into an oid
        // collection of LifeCycleTemplate.
        QuerySpec qs = new QuerySpec();
        int idx = qs.addClassList(LifeCycleTemplate.class, false);
        qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idx, false);

        // Only the latest iteration of each template is matched, so older iterations never enter
        // the result.
        SearchCondition sc = new SearchCondition(LifeCycleTemplate.class, "iterationInfo.latest", "TRUE");
        qs.appendWhere(sc, new int[] { idx });

		/*
		 * Restrict to checked-in or working iterations.
		 */
        qs.appendAnd();
        // The parentheses keep the OR between checked-in and working scoped, so it is ANDed as one
        // term with the latest-iteration condition instead of splitting the whole where clause.
        qs.appendOpenParen();
        qs.appendWhere(new SearchCondition(LifeCycleTemplate.class, "checkoutInfo.state", "=", WorkInProgressState.CHECKED_IN), new int[] { idx });
        qs.appendOr();
        qs.appendWhere(new SearchCondition(LifeCycleTemplate.class, "checkoutInfo.state", "=", WorkInProgressState.WORKING), new int[] { idx });
        qs.appendCloseParen();


        // A null or empty name list adds no condition, so every template name matches; the names
        // are compared against the master's name.
        if (list != null && !list.isEmpty()) {
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(LifeCycleTemplate.class, "master>name", (String[]) list.toArray(new String[list.size()]), false, false), new int[] { idx });
        }

        // Container ids are matched on the master's container reference; index 0 is the same as
        // idx here because LifeCycleTemplate is the only class in the query.
        if (containerSet != null && !containerSet.isEmpty()) {
            long[] containerOids = containerSet.toIdArray();
            SearchCondition containedInSc = new SearchCondition(LifeCycleTemplate.class, "master>containerReference.key.id", containerOids);
            qs.appendAnd();
            qs.appendWhere(containedInSc, new int[] { 0 });
        }

        //restrict to system cabinet
        long[] systemCabinetIDs = getSystemCabinetIDs();
        SearchCondition cabinetSC = new SearchCondition(LifeCycleTemplate.class, "folderingInfo.cabinet.key.id", systemCabinetIDs);
        qs.appendAnd();
        qs.appendWhere(cabinetSC, new int[] { 0 });

        if (logger.isDebugEnabled()) {
            logger.debug(" Query " + qs);
        }
        collection.addAll(BACCollectionSvrHelper.getOidCollectionFromQuery(qs, LifeCycleTemplate.class));
        logger.debug("Initial query output : " + collection.toIdArray());

        // Excluded templates are only gathered inside the loop and removed afterward, so the
        // collection being iterated is not changed while its iterator is open.
        WTCollection LCTThatShouldNotBeExported = new WTHashSet();
        WTCollection collectedDependents = new WTHashSet();
        for (Iterator iterator = collection.persistableIterator(); iterator.hasNext(); ) {
            LifeCycleTemplate lct = (LifeCycleTemplate) iterator.next();

            WTCollection dependentCollection = getDependentsInternal(lct);
            // A template with no workflow dependents is kept as is. For one with dependents, an
            // empty result from getValidDependents means at least one failed, and the template is
            // dropped; e.g. if template A has an invalid gate workflow and template B has valid
            // ones, the result holds B and its workflows but not A.
            if (!dependentCollection.isEmpty()) {
                WTCollection validDependentsCollection = getValidDependents(dependentCollection);
                if (validDependentsCollection.isEmpty()) {
                    logger.debug("Some or all dependents of LCT " + lct.getName() + "localId:" + lct.getPersistInfo().getObjectIdentifier()
                            .getId() + " are not valid. So excluding it from collection.");
                    LCTThatShouldNotBeExported.add(lct);

                } else {
                    logger.debug("Dependents collected for LCT " + lct.getName() + "localId:" + lct.getPersistInfo().getObjectIdentifier()
                            .getId() + ": " + validDependentsCollection.toIdArray());
                    collectedDependents.addAll(validDependentsCollection);
                }

            }
        }

        collection.removeAll(LCTThatShouldNotBeExported);
        // Dependents shared by several templates appear only once, since the result is a set.
        collection.addAll(collectedDependents);
        logger.debug(" collect ends");
        return collection;
    }

    /**
     *
     * @param collection
     * @return the formed dependent collection to be exported or an emptyset if any of the dependent is not valid
     * @throws WTException
     */
    private WTCollection getValidDependents(WTCollection collection) throws WTException {
        // All-or-nothing expansion: each WfProcessTemplate in the input contributes itself and its
        // workflow dependents, and the whole set is returned only if every process template in it
        // passes the export check, otherwise an empty set. Entries that are not WfProcessTemplate
        // are skipped by the filtered iterator and are not copied.
        WTCollection afterAddingDependents = new WTHashSet();
        for (Iterator templates = collection.persistableIterator(WfProcessTemplate.class, false); templates.hasNext(); ) {
            WfProcessTemplate processTemplate = (WfProcessTemplate) templates.next();
            afterAddingDependents.addAll(WorkflowCollectionHelper.getWFDependents(processTemplate));
            afterAddingDependents.add(processTemplate);
        }

        return dependentsValidForExport(afterAddingDependents) ? afterAddingDependents : new WTHashSet();
    }

    private boolean dependentsValidForExport(WTCollection dependents) throws WTException {
        // Objects that are not process templates are not checked. A process template fails if it
        // is outside the System cabinet or if validatePreconditionsForExtern returns true for it;
        // the first failure ends the scan with false.
        for (Iterator objectIterator = dependents.persistableIterator(); objectIterator.hasNext(); ) {
            Persistable object = (Persistable) objectIterator.next();
            if(object instanceof WfProcessTemplate) {
                if((
                        !WorkflowCollectionHelper.isInSystemCabinet((WfProcessTemplate) object)
                            || WfExternalizeHelper.service.validatePreconditionsForExtern((WfProcessTemplate) object, "", false)
                    )) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     *
     * @return Array of system cabinet object IDs
     * @throws WTException
     */
    private long[] getSystemCabinetIDs() throws WTException {
        QuerySpec cabinetQS = new QuerySpec();
        int cabIdx = cabinetQS.addClassList(Cabinet.class, false);
        cabinetQS.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", cabIdx, false);
        cabinetQS.appendWhere(new SearchCondition(Cabinet.class, "name", "=", "System"), new int[] { cabIdx });

        QueryResult cabQR = PersistenceServerHelper.manager.query(cabinetQS);
        List cabinetIds = new ArrayList();
        // Each row is an Object array whose first item is the selected id, returned as a
        // BigDecimal and narrowed to long. Several cabinets can share the name, so all matching
        // ids are kept.
        while (cabQR.hasMoreElements()) {
            Object[] obj = (Object[]) cabQR.nextElement();
            cabinetIds.add(((BigDecimal) obj[0]).longValue());
        }
        // The boxed Long list is unboxed into the primitive array the search condition takes.
        return ArrayUtils.toPrimitive((Long[]) cabinetIds.toArray(new Long[cabinetIds.size()]));
    }

    /**
     * Collect deleted records.
     *
     * @param rawSpec the raw spec
     * @return the collection
     * @throws WTException the WT exception
     */
    public WTCollection collectDeleted(BACRawCollectionSpec rawSpec) throws WTException {
        logger.debug(" collectDeleted starts");
        List nameList = (List) rawSpec.getAttributes().get("name");
        WTHashSet containerSet = rawSpec != null ? rawSpec.getContainers() : new WTHashSet();

        QuerySpec qs = new QuerySpec();
        int idx = qs.addClassList(BACLCTDeleteRecord.class, false);
        qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idx, false);
        // prev records whether a condition is already in the where clause, so AND is appended only
        // between two conditions; with no names and no containers no condition is added and every
        // lifecycle-template delete record matches.
        boolean prev = false;
        if (nameList != null && !nameList.isEmpty()) {
            qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "name",
                    (String[]) nameList.toArray(new String[nameList.size()]), false, false), new int[] { idx });
            prev = true;
        }

        if (containerSet != null && !containerSet.isEmpty()) {
            // Delete records are matched by their stored containerPath, so the containers are
            // first turned into path strings.
            List containerPaths = BACCollectionSvrHelper.getContainerPaths(containerSet);
            SearchCondition containedInSc = new SearchCondition(BACLCTDeleteRecord.class, "containerPath",
                    (String[]) containerPaths.toArray(new String[containerPaths.size()]), false, false);
            if (prev) {
                qs.appendAnd();
            }
            qs.appendWhere(containedInSc, new int[] { idx });
        }

        if (logger.isDebugEnabled()) {
            logger.debug(" Query for collect delete records " + qs);
        }
        WTCollection deleteCollections = BACCollectionSvrHelper.getOidCollectionFromQuery(qs, BACLCTDeleteRecord.class);
        // Workflow template delete records reached through phase-link delete records are added to
        // the same result.
        deleteCollections.addAll(getDependentDeleteRecords(deleteCollections));
        logger.debug("No of delete records collected: " + deleteCollections.size());

        return deleteCollections;
    }

    /**
     * Chains two lookups: the string forms of each record's object reference select phase-link
     * delete records, whose phase and gate workflow ids then select workflow template delete
     * records. The length check skips the lookup when there are no records, so no empty IN list is
     * built.
     */
    private Collection getDependentDeleteRecords(WTCollection deleteRecords) throws WTException {
        List rawObjects = new ArrayList();
        for (Iterator ite = deleteRecords.persistableIterator(); ite.hasNext(); ) {
            BACLCTDeleteRecord record = (BACLCTDeleteRecord) ite.next();
            rawObjects.add(record.getObjectRef().toString());
        }
        String[] rawObjectRefs = (String[]) rawObjects.toArray(new String[rawObjects.size()]);

        WTHashSet wfTemplateRef = new WTHashSet();
        if (rawObjectRefs.length != 0) {
            WTCollection deletePhaseRecords = getDependentPhaseAndGateWFs(rawObjectRefs);
            if (!deletePhaseRecords.isEmpty()) {
                Collection wftDeleteRecords = getDependentWFTDeleteRecords(deletePhaseRecords);
                wfTemplateRef.addAll(wftDeleteRecords);
            }

        }
        return wfTemplateRef;
    }

    private Collection getDependentWFTDeleteRecords(WTCollection objects) throws WTException {
        QuerySpec qs = new QuerySpec();
        int idx = qs.addClassList(BACWfTemplateDeleteRecord.class, false);
        qs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", idx, false);

        // The workflow object identifiers are matched by their numeric ids against the reference
        // key of each workflow template delete record.
        qs.appendWhere(
                new SearchCondition(BACWfTemplateDeleteRecord.class, "objectRef.key.id", objects.toIdArray()), new int[0]);

        return BACCollectionSvrHelper.getOidCollectionFromQuery(qs, BACWfTemplateDeleteRecord.class);

    }


    /**
     * Phase-link delete records hold lifecycle template and workflow ids as strings, so templates
     * are matched with the reference strings and each non-null phase or gate workflow id string is
     * parsed back into an ObjectIdentifier; a row may carry either, both or neither.
     */
    private WTCollection getDependentPhaseAndGateWFs(String[] objectRefs) throws WTException {
        WTHashSet collection = new WTHashSet();
        QuerySpec qs = new QuerySpec();
        int idx = qs.addClassList(BACPhaseLinkDeleteRecord.class, false);
        qs.appendSelectAttribute("phaseWorkFlowId", idx, false);
        qs.appendSelectAttribute("gateWorkFlowId", idx, false);

        qs.appendWhere(new SearchCondition(new ClassAttribute(BACPhaseLinkDeleteRecord.class, "lifeCycleTemplateId"), "IN",
                new ArrayExpression(objectRefs)), new int[0]);

        QueryResult qr = PersistenceServerHelper.manager.query(qs);
        while (qr.hasMoreElements()) {
            Object[] obj = (Object[]) qr.nextElement();
            if (obj[0] != null) {
                collection.add(ObjectIdentifier.newObjectIdentifier((String) obj[0]));
            }
            if (obj[1] != null) {
                collection.add(ObjectIdentifier.newObjectIdentifier((String) obj[1]));
            }
        }

        return collection;

    }

    /**
     * Returns an empty collection; dependents are gathered during collection instead.
     *
     * @param baseObjects the base objects
     * @return an empty collection
     * @throws WTException the WT exception
     */
    @Override
    public WTCollection getDependents(WTCollection baseObjects) throws WTException {
        return new WTHashSet();
    }

    /**
     * Resolves the phase and gate workflows of every phase template of the given lifecycle
     * template. A reference to a WfProcessTemplateMaster is replaced by its latest iteration, a
     * WfProcessTemplate is taken as is, and null references or other object types are ignored.
     */
    private WTCollection getDependentsInternal(LifeCycleTemplate baseObjects) throws WTException {


        WTCollection collection = new WTHashSet();
        Vector phaseTemplates = LifeCycleHelper.service.getPhaseTemplates(baseObjects);
        for (Iterator iterator = phaseTemplates.iterator(); iterator.hasNext(); ) {
            PhaseTemplate phaseTemplate = (PhaseTemplate) iterator.next();
            ObjectReference phaseWorkFlowReference = phaseTemplate.getPhaseWorkflowIdReference();
            if (phaseWorkFlowReference != null) {
                Persistable object = phaseWorkFlowReference.getObject();
                if (object != null && object instanceof WfProcessTemplateMaster) {
                    collection.add(WfDefinerHelper.service.getLatestIteration((WfProcessTemplateMaster) object));
                } else if (object != null && object instanceof WfProcessTemplate) {
                    collection.add(object);
                }
            }

            ObjectReference gateWorkFlowReference = phaseTemplate.getGateWorkflowIdReference();
            if (gateWorkFlowReference != null) {
                Persistable object = gateWorkFlowReference.getObject();
                if (object != null && object instanceof WfProcessTemplateMaster) {
                    collection.add(WfDefinerHelper.service.getLatestIteration((WfProcessTemplateMaster) object));
                } else if (object != null && object instanceof WfProcessTemplate) {
                    collection.add(object);
                }
            }

        }

        // Each process template's own workflow dependents are added to the same set, so a copy of
        // the set is iterated.
        for (Iterator templates = new WTHashSet(collection).persistableIterator(); templates.hasNext(); ) {
            WfProcessTemplate processTemplate = (WfProcessTemplate) templates.next();
            collection.addAll(WorkflowCollectionHelper.getWFDependents(processTemplate));
        }

        if (logger.isDebugEnabled()) {
            logger.debug(" Workflow Process templates collected as dependents " + collection);
        }
        return collection;


    }

}
