/*
 * Exports and imports EPMBuildHistory links, which tie a built WTPart to the EPMDocument or
 * ModelItem it was built from, along with the build marks on the part's usage links, occurrences
 * and deleted build references. prepareForExport fills a per-thread ExportCache with bulk queries,
 * and exportAttributes reads it for each link to write the source and target references plus
 * builtLink and deletedBuildReference elements. On import, prepareForCheckConflicts must run first
 * on the thread to build the ImportCache that checkConflicts, prepareForImport and
 * createLinkObject read. After storing, updateBuildHistory reapplies build references in bulk,
 * drawing new build rule IDs from a sequence pool when nothing matches.
 */
package wt.ixb.epm.handlers.forclasses;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.build.BuildHelper;
import wt.build.BuildReference;
import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.build.BuildableOccurrence;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.epm.build.EPMBuildRuleSequence;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.EPMStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.EPMHelper;
import wt.epm.util.log.EPMLogger;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.SequencePool;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.introspection.ClassDisplayName;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.epm.handlers.EPMHndHelper;
import wt.ixb.epm.handlers.PackageHelper;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForLinkObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.ixb.publicforhandlers.LogHelper;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.occurrence.OccurrenceHelper;
import wt.occurrence.UsesOccurrence;
import wt.part.BuildStatus;
import wt.part.PartUsesOccurrence;
import wt.part.QuantityUnit;
import wt.part.SyncedWithCADStatus;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.part.build.DBRCADSynchronized;
import wt.part.build.DeletedBuildReference;
import wt.part.build.WTPartBuildHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.ufid.Federatable;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.struct.StructHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Handler registered for EPMBuildHistory under the EPMBuildHistory root tag. It keeps no
 * per-instance state; everything shared between phases lives in the thread-local ExportCache and
 * ImportCache or in the static sequence pool.
 */
@ExportableType(handlerType = "Class", className = EPMBuildHistory.class, 
                generateCode = false, superClass = ExpImpForLinkObject.class, rootTag = "EPMBuildHistory")
public class ExpImpForEPMBuildHistory extends _ExpImpForEPMBuildHistory
{
    private static final EPMLogger logger = EPMLogger.getLogger(ExpImpForEPMBuildHistory.class);

    private static final String ROOT_TAG = "EPMBuildHistory";
    
    /**
     * Resource bundle for the conflict raised in checkConflicts and for the dangling-link warnings
     * in logWarningMessageForDanglingLinks.
     */
    private static final String RESOURCE = "wt.ixb.epm.EPMResource";
    
    /**
     * Sequence pool on EPMBuildRuleSequence. Each getApplicationTag overload draws the next value
     * when no existing rule, history or association link matches, and builds a tag of the form
     * "wt.epm.build.EPMBuildRule:" followed by that value. Drawing a number consumes it even if
     * the tag is never stored.
     */
    private static final SequencePool epmBuildRuleIDPool;
    
    /**
     * Batch data for one export run. cacheData gathers it once so that exportAttributes can answer
     * each link from memory instead of querying per link. Instances are created only through
     * getCache(WTCollection, Exporter) and stay in a thread-local slot until resetCache.
     */
    private static final class ExportCache
    {
        /**
         * One cache per thread, so exports on different threads never see each other's batch;
         * prepareForExport clears and rebuilds it for each queue.
         */
        private static final ThreadLocal<ExportCache> thBatchCache = new ThreadLocal<ExportCache>();
 
        /**
         * Private copy of the queued links, which cacheData walks to decide what to prefetch.
         */
        private WTCollection objsToExport = null;

        private Exporter exporter = null;

        /**
         * Maps each non-working-copy target part of a build-structure link to its collection of
         * WTPartUsageLink objects. exportAttributes reads it twice per link: once for the
         * builtLink elements and once to map occurrence identifiers for deleted references.
         */
        WTKeyedMap usageLinks = null;
        /**
         * Maps each of those usage links to its uses-occurrences; a usage link absent here is
         * treated as having none.
         */
        WTKeyedMap link2Occurrences = null;
        /**
         * Maps each target part to its DeletedBuildReference objects, whose child part masters
         * were added to the ufid request.
         */
        WTKeyedMap deletedBuildReferences = null;
        /**
         * Maps every prefetched inner object (usage links, uses masters, member links, model item
         * links, child masters) to its ufid string. The build source and target of each link are
         * removed, because exportAttributes gets their ufids directly from the exporter.
         */
        WTKeyedMap ufids = null;
        /**
         * Keyed by an EPMDocument reference. Each value is a HashMap from a unique link ID string
         * to the list of EPMMemberLink rows sharing that ID, sorted by identifier with nulls last,
         * so "first" in getMatchingMemberLink means the lowest identifier.
         */
        WTKeyedMap memberLinks = null;
        /**
         * Keyed by the role A reference of ModelItemLink rows, which is a document's root item or
         * a model item. Each value maps a unique id string to a single link; a later row with the
         * same id replaces the earlier one.
         */
        WTKeyedMap modelItemLinks = null;
        /**
         * Maps an EPMDocumentMaster to the EPMBuildHistory links exported from its iterations,
         * plus the document-level EPMBuildRule links of masters reached only through member links.
         * getMatchingMemberLink uses it to find which member link leads to the part that a usage
         * link uses.
         */
        WTKeyedMap sourceMaster2Links = null;

        /**
         * Returns the current thread's cache, or null when none has been built; callers report a
         * null result through LogHelper.devExc.
         */
        static ExportCache getCache() throws WTException
        {
            return thBatchCache.get();
        }

        /**
         * Builds a cache only when the slot is empty, so an existing cache is returned as is even
         * for a different collection. prepareForExport and the archive-restore path in
         * exportAttributes therefore call resetCache first to get data for the objects they pass.
         */
        static ExportCache getCache(WTCollection objsToExport, Exporter exporter) throws WTException
        {
            if (thBatchCache.get() == null)
            {
                ExportCache cache = newCache(objsToExport, exporter);
                thBatchCache.set(cache);
            }
            return thBatchCache.get();
        }

        /**
         * Empties the slot so that the next getCache with arguments rebuilds.
         */
        static void resetCache() throws WTException
        {
            thBatchCache.set(null);
        }

        /**
         * Copies the queue into a new WTHashSet before cacheData runs, so later changes to the
         * caller's collection do not alter what this cache prefetches.
         */
        private static ExportCache newCache(WTCollection objsToExport, Exporter exporter) throws WTException
        {
            ExportCache cache = new ExportCache();
            cache.exporter = exporter;
            cache.objsToExport = new WTHashSet();
            cache.objsToExport.addAll(objsToExport);
            cache.cacheData();
            return cache;
        }

        /**
         * Prefetches in a fixed order: target usage links, then their occurrences and deleted
         * build references, then member links of document sources (with extra build rules for
         * masters no exported link covers), then model item links, and finally one bulk ufid
         * lookup. Every map is reset to an empty map first, so a batch without build-structure
         * links still leaves non-null maps for exportAttributes to read.
         */
        protected void cacheData() throws WTException
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering cacheData");
            }
            try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_ExportCache_cacheDataToBeExported"))
            {
                usageLinks = new WTKeyedHashMap();
                link2Occurrences = new WTKeyedHashMap();
                deletedBuildReferences = new WTKeyedHashMap();
                ufids = new WTKeyedHashMap();
                memberLinks = new WTKeyedHashMap();
                modelItemLinks = new WTKeyedHashMap();
                sourceMaster2Links = new WTKeyedHashMap();

                WTHashSet epmDocuments = new WTHashSet();
                WTHashSet modelItems = new WTHashSet();
                WTHashSet objs = new WTHashSet();
                WTHashSet released = new WTHashSet();

                WTValuedHashMap batchBuildSources = new WTValuedHashMap();

                // First pass over the queued links. Endpoints of non-working-copy targets go into
                // objs and released. Build-structure links also record their target in
                // batchBuildSources and sort their sources into documents and model items. Every
                // link with a document source is indexed by that document's master.
                for (Iterator iter = objsToExport.persistableIterator(); iter.hasNext();)
                {
                    EPMBuildHistory link = (EPMBuildHistory) iter.next();
                    Object built = link.getBuilt();
                    // Working-copy targets are left out of every prefetch; exportAttributes
                    // returns before writing anything for them.
                    if (!WorkInProgressHelper.isWorkingCopy((WTPart) built))
                    {
                        Object builtFrom = link.getBuiltBy();
                        objs.add(built);
                        objs.add(builtFrom);
                        released.add(builtFrom);
                        released.add(built);
                        if (link.isBuildStructureRole())
                        {
                            // Only the key set of batchBuildSources is read later, so when one
                            // target has several sources it does not matter which source value the
                            // map keeps.
                            batchBuildSources.put(built, builtFrom);
                            if (builtFrom instanceof EPMDocument)
                            {
                                epmDocuments.add(builtFrom);
                            }
                            if (builtFrom instanceof ModelItem)
                            {
                                modelItems.add(builtFrom);
                            }
                        }
                    }
                    // This step runs for working copies too, so their histories still count when
                    // getMatchingMemberLink searches sourceMaster2Links by document master.
                    Object builtFrom = link.getBuiltBy();
                    if (builtFrom instanceof EPMDocument)
                    {
                        EPMDocument doc = (EPMDocument) builtFrom;
                        WTHashSet set = (WTHashSet) sourceMaster2Links.get(doc.getMaster());
                        if (set == null)
                        {
                            set = new WTHashSet();
                            sourceMaster2Links.put(doc.getMaster(), set);
                        }
                        set.add(link);
                    }
                }

                // All structure lookups hang off the build-structure targets; with none, the
                // usage, occurrence, deleted-reference, member-link and model-item maps stay
                // empty.
                if (!batchBuildSources.isEmpty())
                {
                    // The values are read as collections of WTPartUsageLink per target part. Each
                    // link and the master it uses join objs, so their ufids are fetched with the
                    // rest.
                    usageLinks = StructHelper.service.navigateUses(batchBuildSources.wtKeySet(), false);
                    WTHashSet batchUsageLinks = new WTHashSet();
                    for (Iterator itr = usageLinks.wtKeySet().persistableIterator(); itr.hasNext();)
                    {
                        Object key = itr.next();
                        for (Iterator itrt = ((WTCollection) usageLinks.get(key)).persistableIterator(); itrt.hasNext();)
                        {
                            WTPartUsageLink link = (WTPartUsageLink) itrt.next();
                            batchUsageLinks.add(link);
                            objs.add(link);
                            objs.add(link.getUses());
                        }
                    }

                    // The occurrence lookup uses the single-argument getOccurrences, which passes
                    // the usage links to OccurrenceHelper as occurrence contexts.
                    if (!batchUsageLinks.isEmpty())
                    {
                        link2Occurrences = getOccurrences(batchUsageLinks);
                    }
                    // The child part masters of deleted references are needed as childPartMaster
                    // ufids in the export.
                    deletedBuildReferences = WTPartBuildHelper.service.getDeletedBuildReferences2(batchBuildSources.wtKeySet());
                    for (Iterator iter = deletedBuildReferences.wtKeySet().persistableIterator(); iter.hasNext();)
                    {
                        Object key = iter.next();
                        for (Iterator itrt = ((WTCollection) deletedBuildReferences.get(key)).persistableIterator(DeletedBuildReference.class, true); itrt
                                .hasNext();)
                        {
                            DeletedBuildReference link = (DeletedBuildReference) itrt.next();
                            objs.add(link.getChildPartMaster());
                        }
                    }

                    if (!epmDocuments.isEmpty())
                    {
                        // Member links are grouped per document and per unique link ID. Each link
                        // and its uses master join objs, and the uses masters are also collected
                        // for the inactive-master step below.
                        memberLinks = getEPMMemberLinks(epmDocuments);

                        WTHashSet inactiveMastersIter = new WTHashSet();
                        for (Iterator itrt = memberLinks.values().iterator(); itrt.hasNext();)
                        {
                            HashMap map = (HashMap) itrt.next();
                            for (Iterator itr = map.values().iterator(); itr.hasNext();)
                            {
                                ArrayList linkList = (ArrayList) itr.next();
                                for (Iterator linkItr = linkList.iterator(); linkItr.hasNext();)
                                {
                                    EPMMemberLink link = (EPMMemberLink) linkItr.next();
                                    objs.add(link);
                                    objs.add(link.getUses());
                                    inactiveMastersIter.add(link.getUses());
                                }
                                // Sorts each same-ID list by identifier in ascending order with
                                // null identifiers last; two nulls, or non-member entries, compare
                                // equal. For identifiers 5, null and 2 the list becomes 2, 5,
                                // null, which settles which link the "first" fallbacks in
                                // getMatchingMemberLink return.
                                Collections.sort(linkList, new Comparator()
                                {
                                    @Override
                                    public int compare(Object o1, Object o2)
                                    {
                                        if (o1 instanceof EPMMemberLink && o2 instanceof EPMMemberLink)
                                        {
                                            EPMMemberLink lhs = (EPMMemberLink) o1;
                                            EPMMemberLink rhs = (EPMMemberLink) o2;
                                            Integer lhsSeq = lhs.getIdentifier();
                                            Integer rhsSeq = rhs.getIdentifier();
                                            if (lhsSeq != null && rhsSeq != null)
                                            {
                                                return lhsSeq.intValue() - rhsSeq.intValue();
                                            }
                                            if (lhsSeq != null && rhsSeq == null)
                                            {
                                                return -1;
                                            }
                                            if (lhsSeq == null && rhsSeq != null)
                                            {
                                                return 1;
                                            }
                                        }
                                        return 0;
                                    }
                                });
                            }
                        }

                        // Keeps only uses masters that no queued history is built from. For those,
                        // document-level build rules are looked up so that sourceMaster2Links can
                        // still tell where their member links lead.
                        inactiveMastersIter.removeAll(sourceMaster2Links.wtKeySet());
                        if (!inactiveMastersIter.isEmpty())
                        {
                            WTHashSet inactiveIter = new WTHashSet();
                            // Collects every iteration of those masters, because a build rule may
                            // hang off any of them.
                            for (QueryResult qr = VersionControlHelper.service.allIterationsOf(inactiveMastersIter, true); qr.hasMoreElements();)
                            {
                                inactiveIter.add(qr.nextElement());
                            }
                            inactiveIter.deflate();

                            // Gathers the EPMBuildRule links reached from those iterations; the
                            // collector returns the links themselves, which the loop casts to
                            // EPMBuildRule.
                            WTHashSet brs = (WTHashSet) EPMSrvStructureHelper.service.expand(inactiveIter, EPMBuildRule.class, "buildTarget", null,
                                    new NavigateCollectors.LinksObjects(new WTHashSet()));

                            for (Iterator iter = brs.persistableIterator(); iter.hasNext();)
                            {
                                EPMBuildRule buildRule = (EPMBuildRule) iter.next();
                                // Rules that carry a model item master key are skipped, so only
                                // document-level rules are indexed under their source document's
                                // master.
                                if (buildRule.getModelItemMasterReference() != null && buildRule.getModelItemMasterReference().getKey() != null)
                                {
                                    continue;
                                }
                                EPMDocument doc = (EPMDocument) buildRule.getBuildSource();
                                WTHashSet set = (WTHashSet) sourceMaster2Links.get(doc.getMaster());
                                if (set == null)
                                {
                                    set = new WTHashSet();
                                    sourceMaster2Links.put(doc.getMaster(), set);
                                }
                                set.add(buildRule);
                            }
                        }
                    }
                    // Model item links are needed both for documents, through their root item, and
                    // for model item sources.
                    if (!epmDocuments.isEmpty() || !modelItems.isEmpty())
                    {
                        WTHashSet sources = new WTHashSet();
                        sources.addAll(epmDocuments);
                        sources.addAll(modelItems);

                        modelItemLinks = getModelItemLinks(sources);

                        // Every link and its child master get ufids, because builtFromLink and the
                        // occurrence references point at them.
                        for (Iterator itrt = modelItemLinks.values().iterator(); itrt.hasNext();)
                        {
                            HashMap map = (HashMap) itrt.next();
                            for (Iterator itr = map.values().iterator(); itr.hasNext();)
                            {
                                ModelItemLink link = (ModelItemLink) itr.next();
                                objs.add(link);
                                objs.add(link.getChildMaster());
                            }
                        }
                    }
                }
                // One bulk ufid lookup covers all gathered objects. The link endpoints held in
                // released are then removed from the result, so the private getUfidString only
                // serves inner objects.
                if (!objs.isEmpty())
                {
                    released.inflate();
                    ufids = IxbHndHelper.getUfidStrings(objs, this.exporter);

                    for (Iterator rItr = released.persistableIterator(); rItr.hasNext();)
                    {
                        ufids.remove(rItr.next());
                    }
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("usageLinks " + usageLinks);
                    logger.debug("link2Occurrences " + link2Occurrences);
                    logger.debug("deletedBuildReferences " + deletedBuildReferences);
                    logger.debug("ufids " + ufids);
                    logger.debug("memberLinks " + memberLinks);
                    logger.debug("modelItemLinks " + modelItemLinks);
                    logger.debug("sourceMaster2Links " + sourceMaster2Links);
                }
            }
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving cacheDataToBeExported");
            }
        }

        /**
         * Scans the EPMDocumentMaster keys of ufids one by one, comparing each master's object id
         * in decimal form with id. For id "1234" it returns the master whose object id is 1234, or
         * null if no such master was prefetched. Document masters become keys only as uses of
         * member links, so other masters are not found here.
         */
        public EPMDocumentMaster findDocumentMaster(String id) throws WTException
        {
            for (Iterator iter = ufids.wtKeySet().persistableIterator(EPMDocumentMaster.class, true); iter.hasNext();)
            {
                EPMDocumentMaster doc = (EPMDocumentMaster) iter.next();
                String docID = "" + PersistenceHelper.getObjectIdentifier(doc).getId();
                if (docID.equals(id))
                {
                    return doc;
                }
            }
            return null;
        }

        /**
         * Same scan over the ModelItemMaster keys, which come only from the child masters of
         * prefetched model item links.
         */
        public ModelItemMaster findModelItemMaster(String id) throws WTException
        {
            for (Iterator iter = ufids.wtKeySet().persistableIterator(ModelItemMaster.class, true); iter.hasNext();)
            {
                ModelItemMaster doc = (ModelItemMaster) iter.next();
                String modelItemID = "" + PersistenceHelper.getObjectIdentifier(doc).getId();
                if (modelItemID.equals(id))
                {
                    return doc;
                }
            }
            return null;
        }

        /**
         * Loads the member links of the given documents that are neither suppressed nor
         * substitutes, and groups them first by owning document reference and then by unique link
         * ID. Several links can share one ID, which is why each ID maps to a list; cacheData sorts
         * these lists afterwards.
         */
        private WTKeyedMap getEPMMemberLinks(WTCollection collection) throws WTException
        {
            try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_ExportCache_getEPMMemberLinks"))
            {
                QuerySpec spec = new QuerySpec(EPMMemberLink.class);
                spec.appendWhere(new SearchCondition(EPMMemberLink.class, "suppressed", "FALSE"), 0);
                spec.appendAnd();
                spec.appendWhere(new SearchCondition(EPMMemberLink.class, "substitute", "FALSE"), 0);

                QueryResult qr = EPMStructureHelper.service.navigateMasterToIteration(EPMHelper.toQueryResult(collection), EPMMemberLink.class, spec, false,
                        null);
                WTKeyedMap linksMap = new WTKeyedHashMap();
                if (qr != null && qr.hasMoreElements())
                {
                    while (qr.hasMoreElements())
                    {
                        // Each result row is an array whose first element is the member link.
                        Persistable[] links = (Persistable[]) qr.nextElement();
                        EPMMemberLink link = (EPMMemberLink) links[0];
                        // String keys let exportAttributes look up links with the unique id text
                        // taken from the build reference of a usage link or an occurrence.
                        String childNumber = "" + link.getUniqueLinkID();
                        HashMap linkMap = (HashMap) linksMap.get(link.getRoleAObjectRef());
                        if (linkMap == null)
                        {
                            linkMap = new HashMap();
                            linksMap.put(link.getRoleAObjectRef(), linkMap);
                        }
                        ArrayList list = (ArrayList) linkMap.get(childNumber);
                        if (list == null)
                        {
                            list = new ArrayList();
                            linkMap.put(childNumber, list);
                        }
                        list.add(link);
                    }
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("getEPMMemberLinks result = " + linksMap);
                }
                return linksMap;
            }
        }

        /**
         * Loads the ModelItemLink rows below the root items of the given documents and below the
         * given model items; documents without a root item contribute nothing. Results are grouped
         * by role A reference and unique id, with one link per id.
         */
        private WTKeyedMap getModelItemLinks(WTCollection collection) throws WTException
        {
            try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_ExportCache_getModelItemLinks"))
            {
                WTKeyedMap linksMap = new WTKeyedHashMap();
                QueryResult qr = new QueryResult();
                for (Iterator iter = collection.persistableIterator(); iter.hasNext();)
                {
                    Persistable obj = (Persistable) iter.next();
                    if (obj instanceof EPMDocument)
                    {
                        EPMDocument doc = (EPMDocument) obj;
                        if (doc.getRootItem() != null)
                        {
                            qr.getObjectVectorIfc().getVector().add(doc.getRootItem());
                        }
                    }
                    else if (obj instanceof ModelItem)
                    {
                        qr.getObjectVectorIfc().getVector().add(obj);
                    }
                }

                // Skips the navigation when no root item or model item was found, and returns an
                // empty map.
                if (qr.size() != 0)
                {
                    QuerySpec spec = new QuerySpec(ModelItemLink.class);
                    qr = EPMStructureHelper.service.navigate(qr, ModelItemLink.class, "childMaster", spec, false);
                    if (qr != null && qr.hasMoreElements())
                    {
                        while (qr.hasMoreElements())
                        {
                            ModelItemLink link = (ModelItemLink) qr.nextElement();
                            String key = "" + link.getUniqueId();
                            HashMap linkMap = (HashMap) linksMap.get(link.getRoleAObjectRef());
                            if (linkMap == null)
                            {
                                linkMap = new HashMap();
                                linksMap.put(link.getRoleAObjectRef(), linkMap);
                            }
                            linkMap.put(key, link);
                        }
                    }
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("getModelItemLinks result = " + linksMap);
                }
                return linksMap;
            }
        }
    }

    /**
     * Batch data for one import run. prepareForCheckConflicts builds it, and checkConflicts,
     * prepareForImport and createLinkObject read it on the same thread.
     */
    private final static class ImportCache
    {
        private static final ThreadLocal<ImportCache> thBatchCache = new ThreadLocal<ImportCache>();

        /**
         * The elements this cache was built from; only cacheData reads them.
         */
        private List<IxbElement> ixbElementLst = null;
        private Importer importer = null;
        /**
         * Maps each target part to a map from document source to its Long build rule ID, taken
         * from the first result of ExpImpLinkHelper.getUniqueIds. It stays null when no link
         * resolved both ends.
         */
        WTKeyedMap idsForDocs = null;
        /**
         * Maps each target part to a map from model item master to its Long build rule ID, taken
         * from the second result of ExpImpLinkHelper.getUniqueIds.
         */
        WTKeyedMap idsForModelItems = null;
        /**
         * Holds one Object[] per element: the source reference element, the target reference
         * element, the Integer status and the element itself, in that order. Every reader indexes
         * these positions.
         */
        private ArrayList linksInfo = null;
        /**
         * The resolved persistable for each source and target reference element. Elements that did
         * not resolve give null, and every reader skips their links.
         */
        private Map<IxbElement, Persistable> objCache = null;
        /**
         * Maps each target part to one source of an existing build history; when a target has
         * several histories, the last one iterated is kept.
         */
        WTValuedHashMap target2BuiltFromSource = null;
        /**
         * Maps each target part to an Object[2]. Position 0 maps document sources to their
         * existing history, and position 1 does the same for model item sources.
         */
        WTKeyedHashMap target2SourcesAndHistories = null;

        /**
         * Returns the current thread's cache, or null.
         */
        static ImportCache getCache() throws WTException
        {
            return thBatchCache.get();
        }

        /**
         * Builds only when the slot is empty; prepareForCheckConflicts resets the slot first so
         * each batch gets its own data.
         */
        static ImportCache getCache(List<IxbElement> ixbElementLst, Importer importer) throws WTException
        {
            if (thBatchCache.get() == null)
            {
                thBatchCache.set(newCache(ixbElementLst, importer));
            }
            return thBatchCache.get();
        }

        /**
         * Builds a cache for the given elements without storing it in the thread-local slot.
         */
        static ImportCache getNonCachedInstance(List<IxbElement> ixbElementLst, Importer importer) throws WTException
        {
            return newCache(ixbElementLst, importer);
        }

        /**
         * Empties the slot.
         */
        static void resetCache() throws WTException
        {
            thBatchCache.set(null);
        }

        private static ImportCache newCache(List<IxbElement> ixbElementLst, Importer importer) throws WTException
        {
            ImportCache cache = new ImportCache();
            cache.ixbElementLst = ixbElementLst;
            cache.importer = importer;
            cache.cacheData();
            return cache;
        }

        /**
         * Resolves all link endpoints in one call, records which sources build each target, loads
         * the existing build histories of non-working-copy targets and asks ExpImpLinkHelper for
         * build rule IDs. In an archive restore no endpoint is resolved, so the ID step is skipped
         * and idsForDocs and idsForModelItems stay null; getBuildRuleID then reads the IDs from
         * the element instead.
         */
        private void cacheData() throws WTException
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering ImportCache.cacheData with ixbElementLst " + ixbElementLst);
            }
            try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_ImportCache_cacheData"))
            {
                linksInfo = new ArrayList();
                target2BuiltFromSource = new WTValuedHashMap();
                target2SourcesAndHistories = new WTKeyedHashMap();

                // These tags are the same paths that getLinkRoleATag and getLinkRoleBTag return.
                String roleATag = "buildSource/ObjectReference";
                String roleBTag = "buildTarget/ObjectReference";
                List referenceList = new ArrayList();
                WTKeyedHashMap builtBySet = new WTKeyedHashMap();

                if (!ArchiveHelper.isArchiveRestoreContext(importer))
                {
                    for (Iterator<IxbElement> iterator = ixbElementLst.iterator(); iterator.hasNext();)
                    {
                        IxbElement ixbElement = iterator.next();
                        IxbElement roleA = ixbElement.getElement(roleATag);
                        IxbElement roleB = ixbElement.getElement(roleBTag);
                        Integer status = ixbElement.getIntValue("status");
                        referenceList.add(roleA);
                        referenceList.add(roleB);
                        linksInfo.add(new Object[]
                        { roleA, roleB, status, ixbElement });
                    }

                    // One bulk resolution covers every endpoint element, instead of one lookup per
                    // link.
                    objCache = IxbHndHelper.getObjectByObjectReferenceElement(referenceList, importer);

                    WTHashSet builtFromSet = new WTHashSet();
                    for (Iterator iter = linksInfo.iterator(); iter.hasNext();)
                    {
                        Object object[] = (Object[]) iter.next();
                        IxbElement roleA = (IxbElement) object[0];
                        IxbElement roleB = (IxbElement) object[1];
                        Persistable builtFrom = objCache.get(roleA);
                        Persistable built = objCache.get(roleB);
                        // A link missing either end is left out of builtBySet, so it gets no build
                        // rule ID entry.
                        if (built != null && builtFrom != null)
                        {
                            WTCollection builtCol = (WTCollection) builtBySet.get(built);
                            if (builtCol == null)
                            {
                                builtCol = new WTHashSet();
                                builtBySet.put(built, builtCol);
                            }
                            builtCol.add(builtFrom);
                            // Working-copy targets are not searched for existing histories here;
                            // prepareForImport removes the histories on working copies instead.
                            if (!WorkInProgressHelper.isWorkingCopy((Workable) built))
                            {
                                builtFromSet.add(built);
                            }
                        }
                    }

                    if (!builtFromSet.isEmpty())
                    {
                        // Finds the existing histories of the resolved targets through the builtBy
                        // role; the result is cast to a set of EPMBuildHistory links.
                        WTHashSet existingLinks = (WTHashSet) EPMSrvStructureHelper.service.expand(builtFromSet, EPMBuildHistory.class, "builtBy", null,
                                new NavigateCollectors.LinksObjects(new WTHashSet()));

                        for (Iterator iter = existingLinks.persistableIterator(); iter.hasNext();)
                        {
                            EPMBuildHistory link = (EPMBuildHistory) iter.next();
                            BuildSource builtFrom = link.getBuiltBy();
                            BuildTarget built = link.getBuilt();
                            // The pair of maps is allocated once per target and then filled for
                            // each of its histories.
                            Object[] tmpMap = (Object[]) target2SourcesAndHistories.get(built);
                            if (tmpMap == null)
                            {
                                tmpMap = new Object[]
                                { new WTValuedHashMap(existingLinks.size(), 2, 1), new WTValuedHashMap() };

                                target2SourcesAndHistories.put(built, tmpMap);
                            }

                            // A source that is neither a document nor a model item is recorded
                            // only in target2BuiltFromSource.
                            if (builtFrom instanceof EPMDocument)
                            {
                                ((WTValuedHashMap) tmpMap[0]).put(builtFrom, link);
                            }
                            else if (builtFrom instanceof ModelItem)
                            {
                                ((WTValuedHashMap) tmpMap[1]).put(builtFrom, link);
                            }
                            // Overwritten for each history, so only the last source seen for a
                            // target remains; prepareForImport compares against it.
                            target2BuiltFromSource.put(built, builtFrom);
                        }
                    }
                }

                // The helper returns an array whose first element holds the document IDs and whose
                // second holds the model item master IDs; getBuildRuleID reads them from these
                // positions.
                if (!builtBySet.isEmpty())
                {
                    Object[] keysForObjects = ExpImpLinkHelper.getUniqueIds(builtBySet);
                    idsForDocs = (WTKeyedMap) keysForObjects[0];
                    idsForModelItems = (WTKeyedMap) keysForObjects[1];
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("idsForDocs " + idsForDocs);
                    logger.debug("idsForModelItems " + idsForModelItems);
                    logger.debug("objCache " + objCache);
                    logger.debug("target2SourcesAndHistories " + target2SourcesAndHistories);
                    logger.debug("target2BuiltFromSource " + target2BuiltFromSource);
                }
            }
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving ImportCache.cacheData");
            }
        }
    }

    /**
     * A failure to create the pool becomes ExceptionInInitializerError, so the class cannot load
     * and no handler call runs without a pool.
     */
    static
    {
        try
        {
            epmBuildRuleIDPool = new SequencePool(EPMBuildRuleSequence.class);
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }
    
    @Override
    protected String getRootTag()
    {
        return ROOT_TAG;
    }

    /**
     * Lets the superclass prepare first. It then discards any cache left on this thread and builds
     * one for exactly this queue, which exportAttributes reads back through
     * ExportCache.getCache().
     */
    @Override
    public void prepareForExport(WTCollection queue, Exporter exporter) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering prepareForExport with " + queue);
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_prepareForExport"))
        {
            super.prepareForExport(queue, exporter);
            ExportCache.resetCache();
            ExportCache.getCache(queue, exporter);
        }
        if (logger.isTraceEnabled())
        {
            logger.trace("Leaving prepareForExport");
        }
    }

    /**
     * Looks up a ufid only in the prefetched map. An object that cacheData did not gather is
     * reported through LogHelper.devExc with the object named.
     */
    private String getUfidString(ExportCache cache, Federatable object) throws WTException
    {
        String ufid = (String) cache.ufids.get(object);
        if (ufid == null)
        {
            LogHelper.devExc(new WTException("UFID not cached for object " + object), 
                    "ExpImpForEPMBuildHistory.getUfidString. UFID not found for " + object);
        }
        return ufid;
    }

    /**
     * Runs after prepareForCheckConflicts on the same thread and, outside archive restores,
     * removes existing histories in two steps. First it removes all histories of working-copy
     * targets among the resolved links. Then, for each link with status 2, it removes the existing
     * history from the same source when that source is not the one target2BuiltFromSource recorded
     * for the target.
     */
    @Override
    public void prepareForImport(List<IxbElement> ixbElementLst, Importer importer) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering prepareForImport with ixbElementLst " + ixbElementLst);
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_prepareForImport"))
        {
            super.prepareForImport(ixbElementLst, importer);
            if (!ArchiveHelper.isArchiveRestoreContext(importer))
            {
                ImportCache importCache = ImportCache.getCache();
                if (importCache == null)
                {
                    LogHelper.devExc(new WTException("Import cache is not available."), 
                            "Import cache is not available. Should not happen.");
                }
                // Despite its name, this set collects the target parts that are working copies.
                WTHashSet builtFromSet = new WTHashSet();
                for (Iterator iter = importCache.linksInfo.iterator(); iter.hasNext();)
                {
                    Object object[] = (Object[]) iter.next();
                    IxbElement roleA = (IxbElement) object[0];
                    IxbElement roleB = (IxbElement) object[1];
                    Persistable builtFrom = importCache.objCache.get(roleA);
                    Persistable built = importCache.objCache.get(roleB);
                    if (built != null && builtFrom != null)
                    {
                        // Only working copies qualify here, the reverse of cacheData, which looks
                        // up the histories of non-working-copy targets.
                        if (WorkInProgressHelper.isWorkingCopy((Workable) built))
                        {
                            builtFromSet.add(built);
                        }
                    }
                }

                if (!builtFromSet.isEmpty())
                {
                    WTHashSet existingLinks = (WTHashSet) EPMSrvStructureHelper.service.expand(builtFromSet, EPMBuildHistory.class, "builtBy", null,
                            new NavigateCollectors.LinksObjects(new WTHashSet()));
                    if (!existingLinks.isEmpty())
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Deleting build histories for workign copies " + existingLinks);
                        }
                        // Deleted directly through the server persistence manager in one call.
                        PersistenceServerHelper.manager.remove(existingLinks);
                    }
                }

                WTHashSet linksToDelete = new WTHashSet();
                for (Iterator iter = importCache.linksInfo.iterator(); iter.hasNext();)
                {
                    Object[] objArr = (Object[]) iter.next();
                    IxbElement roleA = (IxbElement) objArr[0];
                    IxbElement roleB = (IxbElement) objArr[1];
                    Integer importStatus = (Integer) objArr[2];
                    Persistable builtBy = importCache.objCache.get(roleA);
                    Persistable built = importCache.objCache.get(roleB);
                    if (built != null && builtBy != null)
                    {
                        // Only elements whose status value is 2 can cause the removal below.
                        if (importStatus.intValue() == 2)
                        {
                            Object[] tmpMap = (Object[]) importCache.target2SourcesAndHistories.get(built);
                            if (tmpMap != null)
                            {
                                WTValuedHashMap buildSourceMap = null;
                                if (builtBy instanceof EPMDocument)
                                {
                                    buildSourceMap = (WTValuedHashMap) tmpMap[0];
                                }
                                else if (builtBy instanceof ModelItem)
                                {
                                    buildSourceMap = (WTValuedHashMap) tmpMap[1];
                                }
                                if (buildSourceMap != null)
                                {
                                    // Removes the existing history from builtBy when the target's
                                    // recorded source is a different object. Example: target P has
                                    // histories from D1 and D2, and D2 was iterated last, so
                                    // target2BuiltFromSource holds D2. A status-2 element from D1
                                    // then removes the P-D1 history, while one from D2 leaves it
                                    // in place.
                                    if (buildSourceMap.containsKey(builtBy)
                                            && 
                                        !PersistenceHelper.isEquivalent(importCache.target2BuiltFromSource.getPersistable(built), builtBy))
                                    {
                                        linksToDelete.add((EPMBuildHistory) buildSourceMap.getPersistable(builtBy));
                                    }
                                }
                            }
                        }
                    }
                }
                if (!linksToDelete.isEmpty())
                {
                    PersistenceServerHelper.manager.remove(linksToDelete);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Deleting build histories for reverse built histories " + linksToDelete);
                    }
                }
            }
        }
        if (logger.isTraceEnabled())
        {
            logger.trace("LEaving prepareForImport ");
        }
    }

    /**
     * Writes one history element: local id, source and target ufids with container paths, build
     * type, status and build rule ID. For build-structure links it adds the builtLink elements of
     * each built usage link and the deletedBuildReference elements of the target. Everything
     * beyond the endpoints comes from the ExportCache built by prepareForExport, or from a
     * one-link cache in an archive restore.
     */
    @Override
    protected void exportAttributes(Object eachObj, IxbElement ixbElement, Exporter exporter) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering exportAttributes with " + eachObj);
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_exportAttributes"))
        {
            EPMBuildHistory link = (EPMBuildHistory) eachObj;
            WTPart built = (WTPart) link.getBuilt();
            // A working-copy target produces an element with no values; cacheData also left these
            // links out.
            if (WorkInProgressHelper.isWorkingCopy(built))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("ignoring workign copy of part");
                }
                return;
            }

            // In an archive restore each link gets a fresh cache holding only itself, replacing
            // whatever batch cache the thread had.
            if (ArchiveHelper.isArchiveRestoreContext(exporter))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("caching data for archive restore");
                }
                ExportCache.resetCache();
                ExportCache.getCache(new WTHashSet(Arrays.asList((Persistable) eachObj)), exporter);
            }

            ExportCache exportCache = ExportCache.getCache();
            if (exportCache == null)
            {
                LogHelper.devExc(new WTException("Export cache is not available."), 
                        "Export cache is not available. Should not happen.");
            }

            if (logger.isDebugEnabled())
            {
                logger.debug("exporting " + IxbHndHelper.getDisplayIdentityForIxb(link));
            }

            IxbHndHelper.exportAttribute(ExpImpForLocalIdAttr.class, eachObj, ixbElement, exporter);

            BuildSource builtFrom = link.getBuiltBy();
            // Document sources also carry their container path; model item sources carry only
            // their ufid.
            if (builtFrom instanceof EPMDocument)
            {
                String ufid = IxbHndHelper.getUfidString((EPMDocument) builtFrom, exporter);
                String path = IxbHndHelper.getPathOfContainer((((WTContained) builtFrom).getContainerReference()));
                ixbElement.addValue("buildSource/ObjectReference/ufid", ufid);
                IxbHndHelper.exportContainerPathAttribute(exporter, ixbElement, "buildSource/ObjectReference/objectContainerPath", path);
            }
            else if (builtFrom instanceof ModelItem)
            {
                String itemUfid = IxbHndHelper.getUfidString((ModelItem) builtFrom, exporter);
                ixbElement.addValue("buildSource/ObjectReference/ufid", itemUfid);
            }
            String targetUfid = IxbHndHelper.getUfidString(built, exporter);
            String path = IxbHndHelper.getPathOfContainer((((WTContained) built).getContainerReference()));
            ixbElement.addValue("buildTarget/ObjectReference/ufid", targetUfid);
            IxbHndHelper.exportContainerPathAttribute(exporter, ixbElement, "buildTarget/ObjectReference/objectContainerPath", path);
            ixbElement.addValue("buildType", link.getBuildType());
            ixbElement.addValue("status", link.getStatus());

            // Only build-structure links carry usage, occurrence and deleted-reference details.
            if (link.isBuildStructureRole())
            {
                // Holds the member links already claimed by a deleted build reference of this
                // history. It is filled only in the deleted-reference loop below, so it is still
                // empty while the builtLink elements are written.
                WTHashSet dbrUsageLinks = new WTHashSet();
                WTCollection coll = (WTCollection) exportCache.usageLinks.get(built);
                if (coll != null)
                {
                    for (Iterator linkIter = coll.persistableIterator(); linkIter.hasNext();)
                    {
                        WTPartUsageLink uLink = (WTPartUsageLink) linkIter.next();
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("exporting built details of " + uLink);
                        }
                        boolean isAdditionalLink = false;
                        // Only usage links whose build reference has an application tag, that is,
                        // links marked as built, are exported.
                        if (uLink.getSourceIdentification() != null
                                        && uLink.getSourceIdentification().getApplicationTag() != null)
                        {
                            // A usage link with no cached occurrences is processed with an empty
                            // set, so no occurrence elements are written for it.
                            WTCollection occurrences = (WTCollection) exportCache.link2Occurrences.get(uLink);
                            if (occurrences == null)
                            {
                                occurrences = new WTHashSet();
                            }
                            IxbElement childIxb = ixbElement.addElement("builtLink");
                            String ufidRef = getUfidString(exportCache, uLink);
                            childIxb.addValue("builtBuildableLink/ObjectReference/ufid", ufidRef);
                            // This is the unique id of the usage link's build reference; the part
                            // before "&&" is compared with the uses master's object id. Example:
                            // with id "4711&&X" and a uses master whose object id is 4711, the
                            // link is an additional link, which matches the format
                            // markAdditionalLinkAsBuilt writes on import.
                            String masterNumber = uLink.getSourceIdentification().getUniqueId();
                            String usesMasterNumber = "" + PersistenceHelper.getObjectIdentifier(uLink.getUses()).getId();
                            String tmpMaster = masterNumber;
                            int index = tmpMaster.indexOf("&&");
                            if (index != -1)
                            {
                                tmpMaster = tmpMaster.substring(0, index);
                            }
                            if (usesMasterNumber.equals(tmpMaster))
                            {
                                if (logger.isDebugEnabled())
                                {
                                    logger.debug("additional link");
                                }
                                isAdditionalLink = true;
                                // An additional link records only its uses master, and its
                                // occurrences are written without a builtFromLink.
                                childIxb.addValue("additionalLink/ObjectReference/ufid", getUfidString(exportCache, uLink.getUses()));
                            }
                            else
                            {
                                // Non-bulk links point at the build source master whose object id
                                // is masterNumber. Bulk links instead point at the member link or
                                // model item link whose unique id is masterNumber.
                                boolean isBulkItem = isBulkItem(uLink, occurrences);
                                if (logger.isDebugEnabled())
                                {
                                    logger.debug("bulok item = " + isBulkItem + " buildSource = " + builtFrom);
                                }
                                if (builtFrom instanceof EPMDocument)
                                {
                                    if (!isBulkItem)
                                    {
                                        // A document source is searched first as a document master
                                        // and then as a model item master, and only among the
                                        // prefetched masters.
                                        EPMDocumentMaster docMstr = exportCache.findDocumentMaster(masterNumber);
                                        if (docMstr != null)
                                        {
                                            ufidRef = getUfidString(exportCache, docMstr);
                                            childIxb.addValue("builtFromBuildSourceMaster/ObjectReference/ufid", ufidRef);
                                        }
                                        else
                                        {
                                            ModelItemMaster miMstr = exportCache.findModelItemMaster(masterNumber);
                                            if (miMstr != null)
                                            {
                                                ufidRef = getUfidString(exportCache, miMstr);
                                                childIxb.addValue("builtFromBuildSourceMaster/ObjectReference/ufid", ufidRef);
                                            }
                                            else
                                            {
                                                LogHelper.devExc(new WTException("Object with id " + childIxb + " not found."), 
                                                        "ExpImpForEPMBuildHistory.exportAttributes. should not happen");
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // No occurrence is passed, so the member link is chosen
                                        // among same-ID links by the usage link's uses master.
                                        EPMMemberLink memberLink = getMatchingMemberLink(exportCache, dbrUsageLinks, 
                                                (EPMDocument) builtFrom, masterNumber, uLink, null);

                                        if (memberLink != null)
                                        {
                                            ufidRef = getUfidString(exportCache, memberLink);
                                            childIxb.addValue("builtFromLink/ObjectID/ufid", ufidRef);
                                            // Long.parseLong throws NumberFormatException unless
                                            // masterNumber is a plain decimal number, and it
                                            // writes the value back without leading zeros, so
                                            // "007" becomes "7".
                                            childIxb.addValue("builtFromLink/uniqueLinkID", "" + Long.parseLong(masterNumber));
                                        }
                                        else
                                        {
                                            // When no member link matches, the model item links
                                            // under the document's root item are tried with the
                                            // same unique id.
                                            ModelItemLink link1 = null;
                                            if (((EPMDocument) builtFrom).getRootItem() != null)
                                            {
                                                HashMap map = (HashMap) exportCache.modelItemLinks.get(((EPMDocument) builtFrom).getRootItem());
                                                link1 = (map != null) ? (ModelItemLink) map.get(masterNumber) : null;
                                            }
                                            if (link1 != null)
                                            {
                                                ufidRef = getUfidString(exportCache, link1);
                                                childIxb.addValue("builtFromLink/ObjectID/ufid", ufidRef);
                                                childIxb.addValue("builtFromLink/uniqueLinkID", "" + masterNumber);
                                            }
                                            else
                                            {
                                                LogHelper.devExc(new WTException("Object with id " + childIxb + " not found."), 
                                                        "ExpImpForEPMBuildHistory.exportAttributes. should not happen");
                                            }
                                        }
                                    }
                                }
                                else if (builtFrom instanceof ModelItem)
                                {
                                    // Unlike the document branch, a model item source whose master
                                    // is not found writes nothing and reports nothing.
                                    if (!isBulkItem)
                                    {
                                        ModelItemMaster miMstr = exportCache.findModelItemMaster(masterNumber);
                                        if (miMstr != null)
                                        {
                                            ufidRef = getUfidString(exportCache, miMstr);
                                            childIxb.addValue("builtFromBuildSourceMaster/ObjectReference/ufid", ufidRef);
                                        }
                                    }
                                    else
                                    {
                                        HashMap map = (HashMap) exportCache.modelItemLinks.get(builtFrom);
                                        ModelItemLink link1 = (map != null) ? (ModelItemLink) map.get(masterNumber) : null;

                                        if (link1 != null)
                                        {
                                            ufidRef = getUfidString(exportCache, link1);
                                            childIxb.addValue("builtFromLink/ObjectID/ufid", ufidRef);
                                            childIxb.addValue("builtFromLink/uniqueLinkID", "" + masterNumber);
                                        }
                                        else
                                        {
                                            LogHelper.devExc(new WTException("Object with id " + childIxb + " not found."), 
                                                    "ExpImpForEPMBuildHistory.exportAttributes. should not happen");
                                        }
                                    }
                                }
                                else
                                {
                                    LogHelper.devExc(new WTException("Object with id " + childIxb + " not found."), 
                                            "ExpImpForEPMBuildHistory.exportAttributes. should not happen");
                                }
                            }
                            // Writes each occurrence of the usage link whose own build reference
                            // has an application tag. For an additional link only the global id is
                            // written; otherwise a pair holds the occurrence and the member link
                            // or model item link it was built from.
                            for (Iterator occIter = occurrences.persistableIterator(); occIter.hasNext();)
                            {
                                PartUsesOccurrence occurrence = (PartUsesOccurrence) occIter.next();
                                if (logger.isDebugEnabled())
                                {
                                    logger.debug("exporting built details of " + occurrence);
                                }
                                BuildReference occRef = ((BuildableOccurrence) occurrence).getSourceIdentification();
                                if (occRef != null && occRef.getApplicationTag() != null)
                                {
                                    if (isAdditionalLink)
                                    {
                                        IxbElement occElement = childIxb.addElement("builtOccurrence");
                                        occElement.addValue("usesOccurrenceGlobalId", occurrence.getUsesOccurrenceGlobalId());
                                    }
                                    else
                                    {
                                        IxbElement occElement = childIxb.addElement("builtOccurrencePair");
                                        IxbElement occurrenceElement = occElement.addElement("builtOccurrence");
                                        occurrenceElement.addValue("usesOccurrenceGlobalId", occurrence.getUsesOccurrenceGlobalId());
                                        if (builtFrom instanceof EPMDocument)
                                        {
                                            // The occurrence is passed so that its name can pick
                                            // among member links sharing the unique id of the
                                            // occurrence's build reference.
                                            EPMMemberLink memberLink = getMatchingMemberLink(exportCache, dbrUsageLinks, (EPMDocument) builtFrom, 
                                                    "" + occRef.getUniqueId().trim(), uLink, occurrence);
                                            if (memberLink != null)
                                            {
                                                ufidRef = getUfidString(exportCache, memberLink);
                                                occElement.addValue("builtFromLink/ObjectID/ufid", ufidRef);
                                                occElement.addValue("builtFromLink/uniqueLinkID", "" + Long.parseLong(occRef.getUniqueId().trim()));
                                            }
                                            else
                                            {
                                                // Falls back to the model item links under the
                                                // document's root item, keyed by the occurrence's
                                                // trimmed unique id.
                                                String tmpOccMaster = occRef.getUniqueId().trim();
                                                ModelItemLink link1 = null;
                                                if (((EPMDocument) builtFrom).getRootItem() != null)
                                                {
                                                    HashMap map = (HashMap) exportCache.modelItemLinks.get(((EPMDocument) builtFrom).getRootItem());
                                                    link1 = (ModelItemLink) ((map != null) ? map.get(tmpOccMaster) : null);
                                                    ufidRef = getUfidString(exportCache, link1);
                                                    occElement.addValue("builtFromLink/ObjectID/ufid", ufidRef);
                                                    occElement.addValue("builtFromLink/uniqueLinkID", "" + tmpOccMaster);
                                                }
                                            }
                                        }
                                        else if (builtFrom instanceof ModelItem)
                                        {
                                            String tmpOccMaster = occRef.getUniqueId().trim();
                                            HashMap map = (HashMap) exportCache.modelItemLinks.get(builtFrom);
                                            ModelItemLink link1 = (ModelItemLink) ((map != null) ? map.get(tmpOccMaster) : null);
                                            ufidRef = getUfidString(exportCache, link1);
                                            occElement.addValue("builtFromLink/ObjectID/ufid", ufidRef);
                                            occElement.addValue("builtFromLink/uniqueLinkID", "" + tmpOccMaster);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Maps the uses-occurrence identifier of each of the target's occurrences to that
                // occurrence, so that a deleted reference's identifier can be exported as the
                // occurrence's global id.
                HashMap occurrenceMap = new HashMap();
                WTCollection usageLinks = (WTCollection) exportCache.usageLinks.get(built);
                if (usageLinks != null)
                {
                    for (Iterator linkIter = usageLinks.persistableIterator(); linkIter.hasNext();)
                    {
                        WTPartUsageLink uLink = (WTPartUsageLink) linkIter.next();
                        WTCollection occurrences = (WTCollection) exportCache.link2Occurrences.get(uLink);
                        if (occurrences != null)
                        {
                            for (Iterator occIter = occurrences.persistableIterator(); occIter.hasNext();)
                            {
                                PartUsesOccurrence occurrence = (PartUsesOccurrence) occIter.next();
                                Long id = occurrence.getUsesOccurrenceIdentifier();
                                if (id != null)
                                {
                                    occurrenceMap.put(id, occurrence);
                                }
                            }
                        }
                    }
                }

                WTCollection deletedBuildReferences = (WTCollection) exportCache.deletedBuildReferences.get(built);
                if (deletedBuildReferences != null)
                {
                    for (Iterator linkIter = deletedBuildReferences.persistableIterator(DeletedBuildReference.class, true); linkIter.hasNext();)
                    {
                        DeletedBuildReference deleteRef = (DeletedBuildReference) linkIter.next();
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("exporting deleted build reference " + deleteRef);
                        }
                        BuildReference ptBuildRef = deleteRef.getSourceIdentification();
                        String ufidRef = null;
                        String masterNumber = null;
                        if (builtFrom instanceof EPMDocument)
                        {
                            // The chosen member link is added to dbrUsageLinks, so a later deleted
                            // reference with the same unique id picks another link. Example: two
                            // deleted references with id "12" and same-ID member links L1 and L2
                            // of one master; the first reference gets L1, and the second skips L1
                            // and gets L2.
                            EPMMemberLink memberLink = getMatchingMemberLink(exportCache, dbrUsageLinks, (EPMDocument) builtFrom, 
                                    "" + ptBuildRef.getUniqueId().trim(), deleteRef);

                            if (memberLink != null)
                            {
                                ufidRef = getUfidString(exportCache, memberLink);
                                masterNumber = "" + Long.parseLong(ptBuildRef.getUniqueId().trim());

                                dbrUsageLinks.add(memberLink);
                            }
                            else
                            {
                                masterNumber = ptBuildRef.getUniqueId().trim();
                                ModelItemLink link1 = null;
                                if (((EPMDocument) builtFrom).getRootItem() != null)
                                {
                                    HashMap map = (HashMap) exportCache.modelItemLinks.get(((EPMDocument) builtFrom).getRootItem());
                                    link1 = (ModelItemLink) ((map != null) ? map.get(masterNumber) : null);
                                    ufidRef = getUfidString(exportCache, link1);
                                }
                            }
                        }
                        else if (builtFrom instanceof ModelItem)
                        {
                            masterNumber = ptBuildRef.getUniqueId().trim();
                            HashMap map = (HashMap) exportCache.modelItemLinks.get(builtFrom);
                            ModelItemLink link1 = (ModelItemLink) ((map != null) ? map.get(masterNumber) : null);
                            ufidRef = getUfidString(exportCache, link1);
                        }

                        // A deleted reference is written only when a ufid was found for its source
                        // link.
                        if (ufidRef != null)
                        {
                            IxbElement occElement = ixbElement.addElement("deletedBuildReference");
                            occElement.addValue("builtFromLink/ObjectID/ufid", ufidRef);
                            occElement.addValue("builtFromLink/uniqueLinkID", masterNumber);
                            // Written as text; importDeletedBuildReference turns it back into a
                            // value with DBRCADSynchronized.toDBRCADSynchronized.
                            occElement.addValue("cadSynchronizedStatus", deleteRef.getCadSynchronized().toString());
                            WTPartMaster childMaster = deleteRef.getChildPartMaster();
                            WTContainerRef object = ((WTContained) childMaster).getContainerReference();
                            occElement.addValue("childPartMaster/ObjectReference/ufid", getUfidString(exportCache, childMaster));
                            occElement.addValue("childPartMaster/ObjectReference/objectContainerPath",
                                    IxbHndHelper.getPathOfContainer(object));

                            // The global id is written only when the stored identifier still
                            // matches one of the target's occurrences.
                            Long usesOccurrenceIdentifier = deleteRef.getUsesOccurrenceIdentifier();
                            if (usesOccurrenceIdentifier != null)
                            {
                                PartUsesOccurrence occurrence = (PartUsesOccurrence) occurrenceMap.get(usesOccurrenceIdentifier);
                                if (occurrence != null)
                                {
                                    occElement.addValue("usesOccurrenceGlobalId", occurrence.getUsesOccurrenceGlobalId());
                                }
                            }
                        }
                    }
                }
            }
            // getBuildRuleID reads this value back only in an archive restore; other imports
            // compute IDs through ExpImpLinkHelper.
            ixbElement.addValue("buildRuleID", link.getBuildRuleID());
        }
        if (logger.isTraceEnabled())
        {
            logger.trace("Leaving exportAttributes");
        }
    }

    /**
     * Checks conflicts for links that already exist through EPMHndHelper, then makes sure a build
     * rule ID can be found for each link whose ends resolved. A WTException from that lookup
     * becomes a default conflict with message key "10" from RESOURCE, naming the source and
     * target; other exception types are not caught here.
     */
    @Override
    public void checkConflicts(List<IxbElement> ixbElementLst, Importer importer) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering checkConflicts");
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_checkConflicts"))
        {
            ImportCache importCache = ImportCache.getCache();
            if (importCache == null)
            {
                LogHelper.devExc(new WTException("Import cache is not available."), 
                        "Import cache is not available. Should not happen.");
            }
            List<ElementObjectPair> existingLinks = _findAmongExistingObjects(ixbElementLst, importer);
            for (Iterator iter = existingLinks.iterator(); iter.hasNext();)
            {
                ElementObjectPair pair = (ElementObjectPair) iter.next();
                EPMHndHelper.checkConflictsForLink(pair.element, importer, (BinaryLink) pair.object);
            }
            for (Iterator iter = importCache.linksInfo.iterator(); iter.hasNext();)
            {
                Object object[] = (Object[]) iter.next();
                IxbElement roleA = (IxbElement) object[0];
                IxbElement roleB = (IxbElement) object[1];
                Persistable builtFrom = importCache.objCache.get(roleA);
                Persistable built = importCache.objCache.get(roleB);
                IxbElement thisLink = (IxbElement) object[3];
                if (built != null && builtFrom != null)
                {
                    try
                    {
                        // Only whether a WTException is thrown matters here; the returned ID is
                        // discarded.
                        getBuildRuleID(thisLink, (BuildSource) builtFrom, (WTPart) built, importCache, importer);
                    }
                    catch (WTException e)
                    {
                        IXBImpConflict conflict = new IXBImpConflict(RESOURCE, "10", new Object[]
                        { builtFrom, built }, importer.generalConflictSet.getCurrentObjectID(), false);
                        importer.generalConflictSet.addConflict(IXBConflictType.DEFAULT_IXB_CONFLICT, conflict, thisLink, importer, null);
                    }
                }
            }
        }
        if (logger.isTraceEnabled())
        {
            logger.trace("Leaving checkConflicts");
        }
    }

    /**
     * Must run before checkConflicts, prepareForImport and createLinkObject on the same thread. It
     * discards any cache left from an earlier batch and builds one for this element list.
     */
    @Override
    public void prepareForCheckConflicts(List<IxbElement> ixbElementLst, Importer importer) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering prepareForCheckConflicts");
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_prepareForCheckConflicts"))
        {
            super.prepareForCheckConflicts(ixbElementLst, importer);
            ImportCache.resetCache();
            ImportCache.getCache(ixbElementLst, importer);
        }
        if (logger.isTraceEnabled())
        {
            logger.trace("Leaving prepareForCheckConflicts");
        }
    }

    /**
     * Each missing end logs its own user error, so both are logged when both ends are null.
     */
    @Override
    protected void logMissingEndpointsError(Persistable roleAObject, Persistable roleBObject) throws WTException
    {
        Object[] errorMsgParams = new Object[]
        {};
        if (roleAObject == null)
        {
            LogHelper.userError("91", errorMsgParams);
        }
        if (roleBObject == null)
        {
            LogHelper.userError("92", errorMsgParams);
        }
    }

    /**
     * Builds an unsaved EPMBuildHistory from the resolved ends and the element's build type and
     * status. Outside archive restores, a status-1 element is dropped (null is returned) when the
     * target already has a history from the same source with status 0 or 2. Any exception is
     * passed to LogHelper.devExc, after which null is returned.
     */
    @Override
    protected Object createLinkObject(IxbElement ixbElement, Importer importer, Persistable roleAObject, Persistable roleBObject) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering createLinkObject with source = " + roleAObject + " tagret = " + roleBObject);
        }
        try
        {
            ImportCache importCache = null;
            if (!ArchiveHelper.isArchiveRestoreContext(importer))
            {
                importCache = ImportCache.getCache();
                if (importCache == null)
                {
                    LogHelper.devExc(new WTException("Import cache is not available."), 
                            "Import cache is not available. Should not happen.");
                }

                int status = ixbElement.getIntValue("status").intValue();
                if (status == 1)
                {
                    // Only status-1 elements are checked, and the test uses the existing histories
                    // that ImportCache gathered for the target.
                    Object[] tmpMap = (Object[]) importCache.target2SourcesAndHistories.get(roleBObject);
                    if (tmpMap != null)
                    {
                        WTValuedHashMap buildSourceMap = null;
                        if (roleAObject instanceof EPMDocument)
                        {
                            buildSourceMap = (WTValuedHashMap) tmpMap[0];
                        }
                        else if (roleAObject instanceof ModelItem)
                        {
                            buildSourceMap = (WTValuedHashMap) tmpMap[1];
                        }
                        if (buildSourceMap != null)
                        {
                            if (buildSourceMap.containsKey(roleAObject))
                            {
                                EPMBuildHistory link = (EPMBuildHistory) buildSourceMap.getPersistable(roleAObject);
                                // An existing history with status 0 or 2 stops the new one; any
                                // other status lets it be created.
                                if (link.getStatus() == 0 || link.getStatus() == 2)
                                {
                                    if (logger.isDebugEnabled())
                                    {
                                        logger.debug("ignoring the link (target edited) as already imported built/reverse built history exists");
                                    }
                                    return null;
                                }
                            }
                        }
                    }
                }
            }

            // In an archive restore importCache is still null at this point; getBuildRuleID then
            // reads the ID from the element and never touches the cache.
            if (roleAObject instanceof EPMDocument)
            {
                long tmpId = getBuildRuleID(ixbElement, (BuildSource) roleAObject, (WTPart) roleBObject, importCache, importer);
                EPMBuildHistory link = EPMBuildHistory.newEPMBuildHistory((EPMDocument) roleAObject, (WTPart) roleBObject, tmpId, ixbElement
                        .getIntValue("buildType").intValue(), ixbElement.getIntValue("status").intValue());
                if (logger.isTraceEnabled())
                {
                    logger.trace("Leaving  createLinkObject with link with unique ID " + tmpId + " link " + link);
                }
                return link;
            }
            else if (roleAObject instanceof ModelItem)
            {
                long tmpId = getBuildRuleID(ixbElement, (BuildSource) roleAObject, (WTPart) roleBObject, importCache, importer);
                EPMBuildHistory link = EPMBuildHistory.newEPMBuildHistory((ModelItem) roleAObject, (WTPart) roleBObject, tmpId, ixbElement
                        .getIntValue("buildType").intValue(), ixbElement.getIntValue("status").intValue());
                if (logger.isTraceEnabled())
                {
                    logger.trace("Leaving  createLinkObject with link with unique ID " + tmpId + " link " + link);
                }
                return link;
            }
            // A source that is neither a document nor a model item yields no link.
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving  createLinkObject with link = null");
            }
        }
        catch (Exception e)
        {
            LogHelper.devExc(e, "ExpImpForEPMBuildHistory: could not create a EPMBuildHistory");
        }

        return null;
    }

    /**
     * Archive restores take the ID that exportAttributes wrote, read as an int and widened to
     * long. Otherwise documents are looked up by target and then by document, and model items by
     * target and then by model item master, in the maps produced by ExpImpLinkHelper.getUniqueIds.
     */
    protected Long getBuildRuleID(IxbElement ixbElement, BuildSource source, WTPart target, ImportCache importCache, Importer importer)
            throws WTException
    {
        Object tmp = null;
        if (ArchiveHelper.isArchiveRestoreContext(importer))
        {
            return (long) ixbElement.getIntValue("buildRuleID").intValue();
        }
        if (source instanceof EPMDocument)
        {
            return (Long) ((WTKeyedMap) importCache.idsForDocs.get(target)).get(source);
        }
        else if (source instanceof ModelItem)
        {
            return (Long) ((WTKeyedMap) importCache.idsForModelItems.get(target)).get(((ModelItem) source).getMaster());
        }
        LogHelper.devExc(new WTException("Build Rule Id not found."), "Build Rule Id not found. Should not happen.");
        return null;
    }

    /**
     * Prefers the matched rule's own tag. Without a rule it builds "wt.epm.build.EPMBuildRule:"
     * plus the history's build rule ID, for example "wt.epm.build.EPMBuildRule:42" for ID 42.
     */
    protected String getApplicationTag(EPMBuildHistory link, EPMBuildRule rule) throws WTException
    {
        String id = null;

        if (rule != null)
        {
            id = rule.getApplicationTag();
        }
        else
        {
            id = EPMBuildRule.class.getName() + ":" + link.getBuildRuleID();
        }

        return id;
    }

    /**
     * Keeps the input order: ignored elements come back paired with null, the others keep their
     * history, and all kept histories are inserted in one call. A failure is passed to
     * LogHelper.devExc and null is returned.
     */
    @Override
    public List<ElementObjectPair> persistLinkObject(List<ElementObjectPair> pairList, Importer importer) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering persistLinkObject");
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_persistLinkObject"))
        {
            try
            {
                List lst = new ArrayList();
                WTArrayList objsToStore = new WTArrayList();
                for (Iterator iter = pairList.iterator(); iter.hasNext();)
                {
                    ElementObjectPair pair = (ElementObjectPair) iter.next();
                    IxbElement ixbElement = pair.element;
                    if (isLinkIgnored(ixbElement, importer))
                    {
                        ElementObjectPair newPair = new ElementObjectPair(ixbElement, null);
                        lst.add(newPair);
                    }
                    else
                    {
                        EPMBuildHistory persistObj = (EPMBuildHistory) pair.object;
                        lst.add(pair);
                        objsToStore.add(persistObj);
                    }
                }
                PersistenceServerHelper.manager.insert(objsToStore);
                if (logger.isDebugEnabled())
                {
                    logger.debug("persisting objsToStore = " + objsToStore);
                }
                if (logger.isTraceEnabled())
                {
                    logger.trace("Leaving persistLinkObject with pairList = " + lst);
                }
                return lst;
            }
            catch (Exception ex)
            {
                LogHelper.devExc(ex, "ExpImpForEPMBuildHistory.persistLinkObject: could not store an object");
            }
        }
        return null;
    }

    /**
     * After the superclass step, pairs whose element is ignored are returned with a null object so
     * that later steps skip them.
     */
    @Override
    public List<ElementObjectPair> importObjectsAttributes(List<ElementObjectPair> pairList, Importer importer) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_importObjectsAttributes"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering importObjectsAttributes");
            }
            super.importObjectsAttributes(pairList, importer);
            List<ElementObjectPair> lst = new ArrayList<ElementObjectPair>();
            int pairCnt = pairList == null ? 0 : pairList.size();
            for (int indx = 0; indx < pairCnt; indx++)
            {
                ElementObjectPair pair = pairList.get(indx);
                IxbElement ixbElement = pair.element;
                if (isLinkIgnored(ixbElement, importer))
                {
                    ElementObjectPair newPair = new ElementObjectPair(ixbElement, null);
                    lst.add(newPair);
                }
                else
                {
                    lst.add(pair);
                }
            }
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving importObjectsAttributes with pairList = " + lst);
            }
            return lst;
        }
    }

    /**
     * Runs after the histories are stored, so updateBuildHistory can attach build references to
     * persisted links. Ignored pairs pass through with null objects and are left out of the
     * update.
     */
    @Override
    public List<ElementObjectPair> importObjectsAttributesAfterStore(List<ElementObjectPair> pairList, Importer importer) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_importObjectsAttributesAfterStore"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering importObjectsAttributesAfterStore");
            }
            super.importObjectsAttributesAfterStore(pairList, importer);
            List<ElementObjectPair> lst = new ArrayList<ElementObjectPair>();
            ArrayList<ElementObjectPair> lst1 = new ArrayList<ElementObjectPair>();

            int pairCnt = pairList == null ? 0 : pairList.size();
            for (int indx = 0; indx < pairCnt; indx++)
            {
                ElementObjectPair pair = pairList.get(indx);
                IxbElement ixbElement = pair.element;
                if (isLinkIgnored(ixbElement, importer))
                {
                    ElementObjectPair newPair = new ElementObjectPair(ixbElement, null);
                    lst.add(newPair);
                }
                else
                {
                    lst1.add(pair);
                    lst.add(pair);
                }
            }
            if (!lst1.isEmpty())
            {
                updateBuildHistory(lst1, importer);
            }
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving importObjectsAttributesAfterStore with pairList =" + lst);
            }
            return lst;
        }
    }

    /**
     * Reapplies build marks in three passes over the pairs. The first pass parses each element's
     * builtLink, builtOccurrencePair and deletedBuildReference children into lookup maps and
     * collects every reference element; one bulk resolution, one rule lookup and one occurrence
     * query follow. The second pass builds tuples for ExpImpLinkHelper.getAssociations, and the
     * third marks usage links and occurrences as built and updates them in bulk. Deleted
     * references and status changes are handled last.
     */
    private void updateBuildHistory(List<ElementObjectPair> pairList, Importer importer) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering updateBuildHistory with list =" + pairList);
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_updateBuildHistory"))
        {
            int size = pairList == null ? 0 : pairList.size();
            // Collects every reference element to resolve, so that referenceCache can be filled in
            // one call.
            ArrayList importedRefList = new ArrayList();
            // Maps each target part to the set of its sources; this is the input to
            // ExpImpLinkHelper.getRules.
            WTKeyedMap targetSourceMap = new WTKeyedHashMap();
            // Maps each history to its builtLink elements, which the second and third passes read.
            WTKeyedMap elementLinkMap = new WTKeyedHashMap();
            WTHashSet allTargets = new WTHashSet();
            WTKeyedMap deletedRefMap = new WTKeyedHashMap();

            // The HashMaps below are keyed by element. They map a builtLink to its usage link
            // reference, a deleted reference to its source link and child master references, a
            // builtLink to its occurrence pairs, an occurrence pair to its builtFromLink
            // reference, and a builtLink to its build source master or builtFromLink reference.
            HashMap linkRefMap = new HashMap();
            HashMap deletedRefLinkRefMap = new HashMap();
            HashMap deletedRefChildRefMap = new HashMap();
            HashMap occurrenceElementMap = new HashMap();
            HashMap occurrenceRefMap = new HashMap();
            HashMap builtFromRefMap = new HashMap();
            HashMap builtFromLinkMap = new HashMap();

            for (int index = 0; index < size; index++)
            {
                ElementObjectPair pair = pairList.get(index);
                EPMBuildHistory link = (EPMBuildHistory) pair.object;
                IxbElement sibling = pair.element;
                BuildTarget target = link.getBuilt();
                BuildSource source = link.getBuiltBy();
                if (logger.isDebugEnabled())
                {
                    logger.debug("History = " + link + " target = " + target + " source = " + source);
                }
                WTCollection sourceCol = (WTCollection) targetSourceMap.get(target);
                if (sourceCol == null)
                {
                    sourceCol = new WTHashSet();
                    targetSourceMap.put(target, sourceCol);
                }
                sourceCol.add(source);

                Enumeration eEnum = sibling.getElements("builtLink");
                ArrayList thisList = new ArrayList();
                elementLinkMap.put(link, thisList);
                while (eEnum.hasMoreElements())
                {
                    IxbElement ixbElement = (IxbElement) eEnum.nextElement();
                    IxbElement linkElement = ixbElement.getElement("builtBuildableLink/ObjectReference");
                    importedRefList.add(linkElement);
                    thisList.add(ixbElement);
                    linkRefMap.put(ixbElement, linkElement);
                    // An occurrence pair without a builtFromLink reference stays in the list but
                    // gets no entry in occurrenceRefMap, so buildOccurrencesAndLink finds no link
                    // for it and skips it.
                    Enumeration e1Enum = ixbElement.getElements("builtOccurrencePair");
                    ArrayList lst1 = new ArrayList();
                    while (e1Enum.hasMoreElements())
                    {
                        IxbElement otRef = (IxbElement) e1Enum.nextElement();
                        lst1.add(otRef);
                        IxbElement occRef = otRef.getElement("builtFromLink/ObjectID");
                        if (occRef != null)
                        {
                            occurrenceRefMap.put(otRef, occRef);
                            importedRefList.add(occRef);
                        }
                    }
                    // Every builtLink gets a list, possibly empty, so buildOccurrencesAndLink
                    // always finds one.
                    occurrenceElementMap.put(ixbElement, lst1);

                    // A non-bulk link carries a build source master reference and a bulk link
                    // carries a builtFromLink reference; each is recorded when present.
                    IxbElement buildFrom = ixbElement.getElement("builtFromBuildSourceMaster/ObjectReference");
                    if (buildFrom != null)
                    {
                        builtFromRefMap.put(ixbElement, buildFrom);
                        importedRefList.add(buildFrom);
                    }

                    IxbElement builtFromLink = ixbElement.getElement("builtFromLink/ObjectID");
                    if (builtFromLink != null)
                    {
                        builtFromLinkMap.put(ixbElement, builtFromLink);
                        importedRefList.add(builtFromLink);
                    }
                }
                // Every target feeds both the deleted-reference lookup and the occurrence query.
                allTargets.add(target);

                // The deletedBuildReference elements are read the same way, and both of their
                // reference elements are queued for resolution.
                eEnum = sibling.getElements("deletedBuildReference");
                ArrayList dbrLst = new ArrayList();
                // Keyed by history, so each history keeps its own deleted references even when
                // several histories share a target.
                deletedRefMap.put(link, dbrLst);
                while (eEnum.hasMoreElements())
                {
                    IxbElement dbrElement = (IxbElement) eEnum.nextElement();
                    IxbElement linkRef = dbrElement.getElement("builtFromLink/ObjectID");
                    IxbElement partRef = dbrElement.getElement("childPartMaster/ObjectReference");
                    importedRefList.add(linkRef);
                    importedRefList.add(partRef);
                    dbrLst.add(dbrElement);
                    deletedRefLinkRefMap.put(dbrElement, linkRef);
                    deletedRefChildRefMap.put(dbrElement, partRef);
                }
            }

            WTKeyedMap deletedBuildReferences = new WTKeyedHashMap();
            // The targets' existing deleted references, which importDeletedBuildReference uses to
            // skip duplicates.
            if (!allTargets.isEmpty())
            {
                deletedBuildReferences = WTPartBuildHelper.service.getDeletedBuildReferences2(allTargets);
            }

            Map<IxbElement, Persistable> referenceCache = IxbHndHelper.getObjectByObjectReferenceElement(importedRefList, importer);
            // The helper returns document rules first and model item rules second, each keyed by
            // target part and then by source.
            Object[] deletedObj = ExpImpLinkHelper.getRules(targetSourceMap);
            WTKeyedMap docRuleMap = (WTKeyedMap) deletedObj[0];
            WTKeyedMap modelItemRuleMap = (WTKeyedMap) deletedObj[1];
            WTHashSet allLinks = new WTHashSet();
            // Resolved usage links are collected for the occurrence query; the element keys are
            // not needed.
            for (Iterator iter = referenceCache.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iter.next();
                IxbElement element = (IxbElement) entry.getKey();
                Object object = entry.getValue();
                if (object instanceof WTPartUsageLink)
                {
                    allLinks.add(object);
                }
            }
            WTKeyedMap linkAndOccurrences = new WTKeyedHashMap();
            if (!allTargets.isEmpty())
            {
                // Passes the targets as occurrence contexts; the two-argument getOccurrences
                // groups the results per usage link reference.
                linkAndOccurrences = ExpImpForEPMBuildHistory.getOccurrences(allTargets, allLinks);
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("rulesForDocs = " + docRuleMap);
                logger.debug("rulesForModelItems = " + modelItemRuleMap);
                logger.debug("dbrCache = " + deletedBuildReferences);
                logger.debug("objCache = " + referenceCache);
                logger.debug("linkAndOccurrences = " + linkAndOccurrences);
            }

            // Each tuple holds the source key later used to read rulesForChild (the member link's
            // uses master, or the history's source for model item links), the model item child
            // master or null, the child part master, and Boolean.FALSE.
            ArrayList lst3 = new ArrayList();
            for (int index = 0; index < size; index++)
            {
                ElementObjectPair pair = pairList.get(index);
                EPMBuildHistory link = (EPMBuildHistory) pair.object;
                IxbElement sibling = pair.element;
                ArrayList listForElements = (ArrayList) elementLinkMap.get(link);
                if (listForElements != null)
                {
                    for (Iterator iterator = listForElements.iterator(); iterator.hasNext();)
                    {
                        IxbElement ixbElement = (IxbElement) iterator.next();
                        ArrayList occLst = (ArrayList) occurrenceElementMap.get(ixbElement);
                        IxbElement linkRef = (IxbElement) linkRefMap.get(ixbElement);
                        WTPartUsageLink uLink = (WTPartUsageLink) referenceCache.get(linkRef);
                        // A builtLink whose usage link did not resolve adds no tuples.
                        if (uLink == null)
                        {
                            continue;
                        }
                        // Each occurrence pair adds a tuple that pairs its member link's master,
                        // or its model item child master, with the usage link's uses master.
                        for (int j = 0; j < occLst.size(); j++)
                        {
                            IxbElement ot = (IxbElement) occLst.get(j);
                            IxbElement occLinkRef = (IxbElement) occurrenceRefMap.get(ot);
                            Object object = referenceCache.get(occLinkRef);
                            if (object instanceof EPMMemberLink)
                            {
                                EPMMemberLink memberLink = (EPMMemberLink) object;
                                lst3.add(new Object[] { memberLink.getUses(), null, uLink.getUses(), Boolean.FALSE });
                            }
                            else if (object instanceof ModelItemLink)
                            {
                                ModelItemLink miLink = (ModelItemLink) object;
                                lst3.add(new Object[] { link.getBuiltBy(), miLink.getChildMaster(), uLink.getUses(), Boolean.FALSE });
                            }
                        }
                    }
                }
                // Deleted references add tuples with their child master in place of the usage
                // link's uses master.
                ArrayList dbrLst = (ArrayList) deletedRefMap.get(link);
                if (dbrLst != null)
                {
                    for (Iterator iterator = dbrLst.iterator(); iterator.hasNext();)
                    {
                        IxbElement dbrElement = (IxbElement) iterator.next();
                        IxbElement linkRef = (IxbElement) deletedRefLinkRefMap.get(dbrElement);
                        IxbElement childRef = (IxbElement) deletedRefChildRefMap.get(dbrElement);
                        WTPartMaster childMaster = (WTPartMaster) referenceCache.get(childRef);
                        Object object = referenceCache.get(linkRef);
                        if (object instanceof EPMMemberLink)
                        {
                            EPMMemberLink memberLink = (EPMMemberLink) object;
                            lst3.add(new Object[] { memberLink.getUses(), null, childMaster, Boolean.FALSE });
                        }
                        else if (object instanceof ModelItemLink)
                        {
                            ModelItemLink miLink = (ModelItemLink) object;
                            lst3.add(new Object[] { link.getBuiltBy(), miLink.getChildMaster(), childMaster, Boolean.FALSE });
                        }
                    }
                }
            }
            WTKeyedMap additionalUsageRefs = new WTKeyedHashMap();
            if (!lst3.isEmpty())
            {
                // With no tuples the map stays empty, and every per-occurrence and
                // deleted-reference tag lookup falls through to a new pool number.
                additionalUsageRefs = ExpImpLinkHelper.getAssociations(lst3);
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("rulesForChild = " + additionalUsageRefs);
            }

            // Third pass: finds the rule for this history's target and source, derives its
            // application tag, and marks each resolved usage link either as an additional link or
            // through its built occurrences.
            WTHashSet objsToUpdate = new WTHashSet();
            for (int index = 0; index < size; index++)
            {
                ElementObjectPair pair = pairList.get(index);
                EPMBuildHistory link = (EPMBuildHistory) pair.object;
                IxbElement sibling = pair.element;
                BuildTarget target = link.getBuilt();
                BuildSource source = link.getBuiltBy();
                // With no matching rule, getApplicationTag falls back to the history's own build
                // rule ID.
                EPMBuildRule rule = null;
                if (source instanceof EPMDocument)
                {
                    WTKeyedMap tempRulMap = (WTKeyedMap) docRuleMap.get(target);
                    if (tempRulMap != null)
                    {
                        rule = (EPMBuildRule) tempRulMap.get(source);
                    }
                }
                else if (source instanceof ModelItem)
                {
                    WTKeyedMap tempRulMap = (WTKeyedMap) modelItemRuleMap.get(target);
                    if (tempRulMap != null)
                    {
                        rule = (EPMBuildRule) tempRulMap.get(source);
                    }
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("History = " + link + " target = " + target + " source = " + source + " rule = " + rule);
                }
                // This tag marks the usage links; occurrences and deleted references get tags of
                // their own from additionalUsageRefs.
                String applicationTag = getApplicationTag(link, rule);
                if (logger.isDebugEnabled())
                {
                    logger.debug("applicationTag = " + applicationTag);
                }

                ArrayList listForElements = (ArrayList) elementLinkMap.get(link);
                if (listForElements != null)
                {
                    for (Iterator iterator = listForElements.iterator(); iterator.hasNext();)
                    {
                        IxbElement ixbElement = (IxbElement) iterator.next();
                        IxbElement linkRef = (IxbElement) linkRefMap.get(ixbElement);
                        WTPartUsageLink uLink = (WTPartUsageLink) referenceCache.get(linkRef);
                        // An unresolved usage link is reported as a user error, except in a
                        // package import, where it is skipped without a message.
                        if (uLink == null && !PackageHelper.isPackageImport(importer))
                        {
                            LogHelper.userError("95", new Object[0]);
                        }
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("usagelink = " + uLink);
                        }
                        if (uLink != null)
                        {
                            WTCollection occCol = (WTCollection) linkAndOccurrences.get(uLink);
                            IxbElement additionalElement = ixbElement.getElement("additionalLink");
                            if (additionalElement != null)
                            {
                                objsToUpdate.addAll(markAdditionalLinkAsBuilt(ixbElement, uLink, applicationTag, rule, link, occCol, importer));
                            }
                            else
                            {
                                objsToUpdate.addAll(buildOccurrencesAndLink(ixbElement, uLink, applicationTag, rule, link, occCol, referenceCache,
                                        occurrenceElementMap, occurrenceRefMap, builtFromRefMap, builtFromLinkMap, additionalUsageRefs, importer));
                            }
                        }
                    }
                }
            }
            // Splits the changed objects by type and issues one update per type.
            if (!objsToUpdate.isEmpty())
            {
                WTCollection links = objsToUpdate.subCollection(WTPartUsageLink.class, true);
                WTCollection occurrences = objsToUpdate.subCollection(PartUsesOccurrence.class, true);
                if (!links.isEmpty())
                {
                    PersistenceServerHelper.manager.update(links);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("updatedUsageLinks  = " + links);
                    }
                }
                if (!occurrences.isEmpty())
                {
                    PersistenceServerHelper.manager.update(occurrences);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("updatedOccs  = " + occurrences);
                    }
                }
            }
            // Runs after the usage links and occurrences are updated. Deleted references reuse
            // referenceCache and linkAndOccurrences instead of querying again.
            importDeletedBuildReference(pairList, importer, deletedRefMap, deletedBuildReferences, referenceCache, linkRefMap, deletedRefLinkRefMap,
                    deletedRefChildRefMap, additionalUsageRefs, linkAndOccurrences);

            // Last, any stored history whose status differs from the element's status is changed,
            // and all such histories are updated in one call.
            WTHashSet buildHistoriesToUpdate = new WTHashSet();

            for (int index = 0; index < size; index++)
            {
                ElementObjectPair pair = pairList.get(index);
                EPMBuildHistory link = (EPMBuildHistory) pair.object;
                Integer status = pair.element.getIntValue("status");
                int currentStatus = link.getStatus();
                if (currentStatus != status.intValue())
                {
                    try
                    {
                        link.setStatus(status);
                        buildHistoriesToUpdate.add(link);
                    }
                    catch (WTPropertyVetoException e)
                    {
                        LogHelper.devExc(e, "ExpImpForEPMBuildHistory.updateBuildHistory. unable to set status on hisotry");
                    }
                }
            }
            if (buildHistoriesToUpdate.size() > 0)
            {
                PersistenceServerHelper.manager.update(buildHistoriesToUpdate);
                if (logger.isDebugEnabled())
                {
                    logger.debug("modifiedHistories  = " + buildHistoriesToUpdate);
                }
            }
        }
        if (logger.isTraceEnabled())
        {
            logger.trace("Leaving updateBuildHistory");
        }
    }

    /**
     * Recreates each history's deletedBuildReference elements on its target. The build reference
     * is rebuilt from the referenced member link or model item link, with an application tag from
     * additionalUsageRefs. A reference equal to one already on the target for the same child
     * master is skipped, and the new references are saved together at the end.
     */
    private void importDeletedBuildReference(List<ElementObjectPair> pairList, Importer importer, WTKeyedMap deletedRefMap, WTKeyedMap deletedBuildReferences,
            Map<IxbElement, Persistable> referenceCache, HashMap linkRefMap, HashMap deletedRefLinkRefMap, HashMap deletedRefChildRefMap,
            WTKeyedMap additionalUsageRefs, WTKeyedMap linkAndOccurrences) throws WTException
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Entering importDeletedBuildReference");
        }
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_importDeletedBuildReference"))
        {
            // Maps each usage link's role A reference to a HashMap from occurrence global id to
            // occurrence. It is read with the target part when a global id has to be turned into
            // an occurrence identifier.
            WTKeyedMap globalId2Occurrences = new WTKeyedHashMap();
            for (Iterator itr = linkAndOccurrences.wtKeySet().persistableIterator(); itr.hasNext();)
            {
                WTPartUsageLink link = (WTPartUsageLink) itr.next();
                WTCollection occColl = (WTCollection) linkAndOccurrences.get(link);
                WTReference ref = link.getRoleAObjectRef();
                HashMap occMap = (HashMap) globalId2Occurrences.get(ref);
                if (occMap == null)
                {
                    occMap = new HashMap();
                    globalId2Occurrences.put(ref, occMap);
                }

                for (Iterator oItr = occColl.persistableIterator(); oItr.hasNext();)
                {
                    PartUsesOccurrence occurrence = (PartUsesOccurrence) oItr.next();
                    occMap.put(occurrence.getUsesOccurrenceGlobalId(), occurrence);
                }
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("globalId2Occurrences = " + globalId2Occurrences);
            }

            WTHashSet dbrs2Save = new WTHashSet();
            int size = pairList == null ? 0 : pairList.size();
            for (int indx = 0; indx < size; indx++)
            {
                ElementObjectPair pair = pairList.get(indx);
                EPMBuildHistory link = (EPMBuildHistory) pair.object;
                WTPart target = (WTPart) link.getBuilt();
                ArrayList dbrLst = (ArrayList) deletedRefMap.get(link);
                if (dbrLst != null)
                {
                    for (Iterator iter = dbrLst.iterator(); iter.hasNext();)
                    {
                        IxbElement element = (IxbElement) iter.next();
                        IxbElement linkRef = (IxbElement) deletedRefLinkRefMap.get(element);
                        Object object = referenceCache.get(linkRef);
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("linkRef = " + linkRef);
                            logger.debug("linkObj = " + object);
                        }

                        // A deleted reference whose source link did not resolve is skipped, with a
                        // developer log outside package imports.
                        if (object != null)
                        {
                            String cadSyncedStatus = element.getValue("cadSynchronizedStatus");
                            String usesOccGlobalId = element.getValue("usesOccurrenceGlobalId");
                            IxbElement childPartRef = (IxbElement) deletedRefChildRefMap.get(element);
                            WTPartMaster childMaster = (WTPartMaster) referenceCache.get(childPartRef);
                            // A child master that did not resolve skips the reference without any
                            // log.
                            if (childMaster != null)
                            {
                                DeletedBuildReference deletedBR = null;
                                BuildReference ptBRef = null;
                                if (object instanceof EPMMemberLink)
                                {
                                    EPMMemberLink memberLink = (EPMMemberLink) object;

                                    // The tag is looked up for the member link's uses master and
                                    // the child master, and the unique id is the member link's
                                    // unique link ID, the same form buildOccurrencesAndLink uses
                                    // for occurrences.
                                    String appTag = getApplicationTag((EPMDocumentMaster) memberLink.getUses(), childMaster, additionalUsageRefs);

                                    ptBRef = BuildReference.newBuildReference(appTag, "" + memberLink.getUniqueLinkID());
                                    if (logger.isDebugEnabled())
                                    {
                                        logger.debug("appTag = " + appTag);
                                        logger.debug("memberLink.getUniqueLinkID() = " + memberLink.getUniqueLinkID());
                                    }
                                }
                                else if (object instanceof ModelItemLink)
                                {
                                    ModelItemLink miLink = (ModelItemLink) object;
                                    String appTag = null;
                                    // For a model item link, the tag lookup depends on whether the
                                    // history's source is a document or a model item.
                                    if (link.getBuiltBy() instanceof EPMDocument)
                                    {
                                        appTag = getApplicationTag((EPMDocument) link.getBuiltBy(), miLink.getChildMaster(), childMaster, additionalUsageRefs);
                                    }
                                    else
                                    {
                                        appTag = getApplicationTag((ModelItem) link.getBuiltBy(), miLink.getChildMaster(), childMaster, additionalUsageRefs);
                                    }
                                    ptBRef = BuildReference.newBuildReference(appTag, "" + miLink.getUniqueId());
                                    if (logger.isDebugEnabled())
                                    {
                                        logger.debug("appTag = " + appTag);
                                        logger.debug("miLink.getUniqueId() = " + miLink.getUniqueId());
                                    }
                                }

                                // Treated as a duplicate when the child master is the same and the
                                // source identification is equal.
                                boolean dbrAlreadyImported = false;
                                WTCollection alreadyExisting = (WTCollection) deletedBuildReferences.get(target);
                                if (alreadyExisting != null)
                                {
                                    for (Iterator iter1 = alreadyExisting.persistableIterator(); iter1.hasNext();)
                                    {
                                        DeletedBuildReference dbr = (DeletedBuildReference) iter1.next();
                                        if (PersistenceHelper.isEquivalent(dbr.getChildPartMaster(), childMaster))
                                        {
                                            if (dbr.getSourceIdentification().equals(ptBRef))
                                            {
                                                dbrAlreadyImported = true;
                                            }
                                        }
                                    }
                                }
                                if (logger.isDebugEnabled())
                                {
                                    logger.debug("dbrAlreadyImported = " + dbrAlreadyImported);
                                }
                                if (!dbrAlreadyImported)
                                {
                                    deletedBR = DeletedBuildReference.newDeletedBuildReference();
                                    try
                                    {
                                        deletedBR.setParentAssembly(target);
                                        deletedBR.setSourceIdentification(ptBRef);
                                        deletedBR.setChildPartMaster(childMaster);
                                        deletedBR.setCadSynchronized(DBRCADSynchronized.toDBRCADSynchronized(cadSyncedStatus));
                                        // The occurrence identifier is set only when a global id
                                        // was exported and one of the target's occurrences carries
                                        // it.
                                        if (usesOccGlobalId != null)
                                        {
                                            PartUsesOccurrence occurrence = getOccurrenceByUsesOccurrenceGlobalId(globalId2Occurrences, target,
                                                    usesOccGlobalId);
                                            if (occurrence != null)
                                            {
                                                deletedBR.setUsesOccurrenceIdentifier(occurrence.getUsesOccurrenceIdentifier());
                                            }
                                        }
                                    }
                                    catch (WTPropertyVetoException e)
                                    {
                                        LogHelper
                                                .devExc(e,
                                                        "ExpImpForEPMBuildHistory.importDeletedBuildReference. unable to set parent assembly/ build reference/ child master or cad sync status on DBR");
                                    }
                                    dbrs2Save.add(deletedBR);
                                }
                                else
                                {
                                    LogHelper.devLog("Existing DBR found on parent for child " + childMaster + " ref = " + ptBRef);
                                }
                            }
                        }
                        else
                        {
                            if (!PackageHelper.isPackageImport(importer))
                            {
                                LogHelper.devLog("ExpImpForEPMBuildHistory.Unable to locate the link for the DeletedBuildReference");
                            }
                        }
                    }
                }
            }
            if (!dbrs2Save.isEmpty())
            {
                // Saved through PersistenceHelper.manager in one call.
                PersistenceHelper.manager.save(dbrs2Save);
                if (logger.isDebugEnabled())
                {
                    logger.debug("dbrs2Save = " + dbrs2Save);
                }
            }
        }
        if (logger.isTraceEnabled())
        {
            logger.trace("Leaving importDeletedBuildReference");
        }
    }

    /**
     * Resolves the builtFromBuildSourceMaster reference. A model item master is returned as
     * resolved; anything else is turned into its master and cast to EPMDocumentMaster.
     */
    protected static Persistable determineBuildSourceMaster(IxbElement ixbElement, Importer importer) throws WTException
    {

        Persistable buildSourceMaster = IxbHndHelper.getObjectByObjectReferenceElement(ixbElement.getElement("builtFromBuildSourceMaster/ObjectReference"),
                importer);
        if (buildSourceMaster instanceof ModelItemMaster)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("determineBuildSourceMaster buildSource = " + buildSourceMaster);
            }
            return buildSourceMaster;
        }

        buildSourceMaster = (EPMDocumentMaster) IxbHndHelper.makeSureItIsMaster(buildSourceMaster);
        if (logger.isDebugEnabled())
        {
            logger.debug("determineBuildSourceMaster builtFrom = " + buildSourceMaster);
        }
        return buildSourceMaster;
    }

    /**
     * Resolves the builtFromLink reference to the member link or model item link it names.
     */
    protected static Persistable determineCADLink(IxbElement ixbElement, Importer importer) throws WTException
    {
        Persistable link = IxbHndHelper.getObjectByObjectReferenceElement(ixbElement.getElement("builtFromLink/ObjectID"), importer);
        if (logger.isDebugEnabled())
        {
            logger.debug("determineCADLink link = " + link);
        }
        return link;
    }

    /**
     * Marks an additional usage link: its build reference gets applicationTag and the unique id
     * "<uses master object id>&&<quantity unit>", and each listed occurrence is marked as well.
     * Example: a uses master with object id 4711 gives "4711&&" followed by the unit, which
     * exportAttributes recognises as additional because the part before "&&" equals the uses
     * master id. The returned set holds the occurrences and the link for the caller's bulk update.
     */
    protected WTCollection markAdditionalLinkAsBuilt(IxbElement ixbElement, Persistable object, String applicationTag, EPMBuildRule rule, EPMBuildHistory link,
            WTCollection coll, Importer importer) throws WTException
    {

        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_markAdditionalLinkAsBuilt"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering markAdditionalLinkAsBuilt");
            }
            WTHashSet objsToUpdate = new WTHashSet();
            try
            {
                String masterNumber = String.valueOf(((WTPartUsageLink) object).getUses().getPersistInfo().getObjectIdentifier().getId());
                BuildReference ptBRef = BuildReference.newBuildReference(applicationTag, "" + masterNumber + "&&"
                        + ((WTPartUsageLink) object).getQuantity().getUnit());
                ((WTPartUsageLink) object).setSourceIdentification(ptBRef);
                objsToUpdate.addAll(buildOccurrencesOnAdditionalLink(ixbElement, (WTPartUsageLink) object, rule, link, applicationTag, coll, importer));
                objsToUpdate.add((WTPartUsageLink) object);
            }
            catch (WTPropertyVetoException e)
            {
                // A vetoed property logs user error "97" and returns whatever was gathered before
                // the veto.
                LogHelper.userError("97", new Object[0]);
            }
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving markAdditionalLinkAsBuilt with objectsToUpdate " + objsToUpdate);
            }
            return objsToUpdate;
        }
    }

    /**
     * Fixed priority value handed to the import framework.
     */
    @Override
    public int getImportPriority() throws WTException
    {
        return 90;
    }

    /**
     * Sends the text both to the developer log, prefixed with the class name, and to debug
     * logging.
     */
    protected static void printout(String outStr)
    {
        LogHelper.devLog("ExpImpForEPMBuildHistory." + outStr);
        logger.debug(outStr);
    }

    /**
     * Queries the uses-occurrences whose context id is among the ids of occurrenceContexts and
     * groups them by link reference. The link references are first gathered, connected to
     * usageLinks and inflated in bulk; the query result is then reset and walked again to do the
     * grouping. An empty context collection returns an empty map without querying.
     */
    public static WTKeyedMap getOccurrences(WTCollection occurrenceContexts, WTCollection usageLinks) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getOccurrences"))
        {
            WTKeyedMap linkAndOccurrences = new WTKeyedHashMap();
            if (!occurrenceContexts.isEmpty())
            {
                QuerySpec spec = new QuerySpec(UsesOccurrence.class);
                spec.appendWhere(new SearchCondition(UsesOccurrence.class, "contextReference.key.id", occurrenceContexts.toArray(new long[occurrenceContexts
                        .size()])), 0);
                QueryResult qr = PersistenceHelper.manager.find(spec);

                WTArrayList usageLinksCol = new WTArrayList();
                while (qr.hasMoreElements())
                {
                    UsesOccurrence o1 = (UsesOccurrence) qr.nextElement();
                    usageLinksCol.add(o1.getLinkReference());
                }
                usageLinksCol.connectAll(usageLinks);
                usageLinksCol.inflate();

                qr.reset();
                while (qr.hasMoreElements())
                {
                    UsesOccurrence o1 = (UsesOccurrence) qr.nextElement();
                    WTHashSet thisSet = (WTHashSet) linkAndOccurrences.get(o1.getLinkReference());
                    if (thisSet == null)
                    {
                        thisSet = new WTHashSet();
                        linkAndOccurrences.put(o1.getLinkReference(), thisSet);
                    }
                    thisSet.add(o1);
                }
                if (logger.isDebugEnabled())
                {
                    logger.debug("getOccurrences result " + linkAndOccurrences);
                }
            }
            return linkAndOccurrences;
        }
    }

    /**
     * Delegates to OccurrenceHelper with the given contexts; cacheData passes usage links as the
     * contexts.
     */
    public static WTKeyedMap getOccurrences(WTCollection occurrenceContexts) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getOccurrences"))
        {
            WTKeyedMap usesOccurrences = OccurrenceHelper.service.getUsesOccurrences(occurrenceContexts);
            if (logger.isDebugEnabled())
            {
                logger.debug("getOccurrences result " + usesOccurrences);
            }
            return usesOccurrences;
        }
    }

    /**
     * Returns the first occurrence whose name equals occName. When there is no match, or the
     * collection or name is null, it logs user error "98" with the name and returns null.
     */
    public static PartUsesOccurrence getOccurrenceByName(WTCollection occurrences, WTPartUsageLink usageLink, String occName) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getOccurrenceByName"))
        {
            PartUsesOccurrence occ = null;
            if (occurrences != null && occName != null)
            {
                for (Iterator itr = occurrences.persistableIterator(); itr.hasNext();)
                {
                    PartUsesOccurrence thisOcc = (PartUsesOccurrence) itr.next();
                    if (occName.equals(thisOcc.getName()))
                    {
                        occ = thisOcc;
                        break;
                    }
                }
            }
            if (occ == null)
            {
                LogHelper.userError("98", new Object[]
                { occName });
                if (logger.isDebugEnabled())
                {
                    logger.debug(" getOccurrenceByName  occ = null");
                }
                return null;
            }
            if (logger.isDebugEnabled())
            {
                logger.debug(" getOccurrenceByName occ = " + occ);
            }
            return occ;
        }
    }

    /**
     * Same search by uses-occurrence global id, logging USES_OCCURRENCE_GLOBAL_ID_NOT_FOUND when
     * nothing matches.
     */
    private static PartUsesOccurrence getOccurrenceByUsesOccurrenceGlobalId(WTCollection occurrences, WTPartUsageLink usageLink, String globalId)
            throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getOccurrenceByUsesOccurrenceGlobalId"))
        {
            PartUsesOccurrence occ = null;
            if (occurrences != null && globalId != null)
            {
                for (Iterator itr = occurrences.persistableIterator(); itr.hasNext();)
                {
                    PartUsesOccurrence thisOcc = (PartUsesOccurrence) itr.next();
                    if (globalId.equals(thisOcc.getUsesOccurrenceGlobalId()))
                    {
                        occ = thisOcc;
                        break;
                    }
                }
            }
            if (occ == null)
            {
                LogHelper.userError("USES_OCCURRENCE_GLOBAL_ID_NOT_FOUND", new Object[]
                { globalId });
                if (logger.isDebugEnabled())
                {
                    logger.debug(" getOccurrenceByUsesOccurrenceGlobalId  occ = null");
                }
                return null;
            }
            if (logger.isDebugEnabled())
            {
                logger.debug(" getOccurrenceByUsesOccurrenceGlobalId  occ = " + occ);
            }
            return occ;
        }
    }

    /**
     * Looks the id up in the table built by importDeletedBuildReference; a miss returns null
     * without a user error.
     */
    private static PartUsesOccurrence getOccurrenceByUsesOccurrenceGlobalId(WTKeyedMap globalId2Occurrences, WTPart part, String globalId) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getOccurrenceByUsesOccurrenceGlobalId"))
        {
            PartUsesOccurrence occ = null;
            if (globalId2Occurrences != null && globalId != null)
            {
                HashMap globalId2OccurrenceMap = (HashMap) globalId2Occurrences.get(part);
                if (globalId2OccurrenceMap != null)
                {
                    occ = (PartUsesOccurrence) globalId2OccurrenceMap.get(globalId);
                }
            }
            return occ;
        }
    }

    /**
     * Marks one builtLink. Each builtOccurrencePair finds its occurrence by global id, or else by
     * name, and is marked built with a reference made from the member link or model item link it
     * came from. The usage link is then marked with applicationTag and a unique id: the build
     * source master's object id for non-bulk links, or the builtFromLink's unique id for bulk
     * links. Returns the changed occurrences and link for one bulk update by the caller.
     */
    private static WTCollection buildOccurrencesAndLink(IxbElement ixbElement, WTPartUsageLink uLink, String applicationTag, EPMBuildRule rule,
            EPMBuildHistory link, WTCollection coll, Map<IxbElement, Persistable> objCache, HashMap linkOcc, HashMap occLinks, HashMap buildFrom,
            HashMap builtFromLinkMap, WTKeyedMap additionalUsageRefs, Importer importer) throws WTException
    {

        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_buildOccurrencesAndLink"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering buildOccurrencesAndLink");
            }
            WTHashSet objsToUpdate = new WTHashSet();
            try
            {
                Object buildFrom1 = null;
                WTHashSet updatedOccs = new WTHashSet();

                // The list always exists for elements coming from updateBuildHistory, which stores
                // one for every builtLink.
                ArrayList occList = (ArrayList) linkOcc.get(ixbElement);
                for (Iterator itr = occList.iterator(); itr.hasNext();)
                {
                    IxbElement pairElement = (IxbElement) itr.next();
                    IxbElement occurrenceRef = pairElement.getElement("builtOccurrence");
                    String globalId = occurrenceRef.getValue("usesOccurrenceGlobalId");
                    String occName = occurrenceRef.getValue("name");
                    Object linkRef = objCache.get((IxbElement) occLinks.get(pairElement));
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("linkObj = " + linkRef);
                    }
                    if (linkRef instanceof EPMMemberLink)
                    {
                        EPMMemberLink memberLink = (EPMMemberLink) linkRef;
                        PartUsesOccurrence occ = null;
                        if (globalId != null)
                        {
                            occ = getOccurrenceByUsesOccurrenceGlobalId(coll, uLink, globalId);
                        }
                        else
                        {
                            occ = getOccurrenceByName(coll, uLink, occName);
                        }
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("processing occ = " + occ);
                        }
                        // In a package import, an occurrence that was not found, or that already
                        // has a build reference, is left alone.
                        if (PackageHelper.isPackageImport(importer) && (occ == null || occ.getSourceIdentification() != null))
                        {
                            if (logger.isDebugEnabled())
                            {
                                logger.debug("ignoring occ = " + occ);
                            }
                            continue;
                        }

                        // The occurrence reference uses the member link's unique link ID, together
                        // with an application tag looked up for the member link's uses master and
                        // the usage link's uses master.
                        String appTag = getApplicationTag((EPMDocumentMaster) memberLink.getUses(), uLink.getUses(), additionalUsageRefs);

                        BuildReference ptBRef = BuildReference.newBuildReference(appTag, "" + memberLink.getUniqueLinkID());
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("childAppTag = " + appTag);
                            logger.debug("memberLink.getUniqueLinkID() = " + memberLink.getUniqueLinkID());
                        }
                        // Marking the occurrence with the reference and setting its build status
                        // to BUILT are separate steps; both changes go into the bulk update.
                        BuildHelper.markAsBuilt(occ, ptBRef);

                        occ.setBuildStatus(BuildStatus.BUILT);
                        updatedOccs.add(occ);
                        // The occurrence's own link replaces uLink, so the bulk test and the link
                        // marking below act on the link that owns the last processed occurrence.
                        uLink = (WTPartUsageLink) occ.getLink();
                    }
                    else if (linkRef instanceof ModelItemLink)
                    {
                        ModelItemLink miLink = (ModelItemLink) linkRef;
                        PartUsesOccurrence occ = null;
                        if (globalId != null)
                        {
                            occ = getOccurrenceByUsesOccurrenceGlobalId(coll, uLink, globalId);
                        }
                        else
                        {
                            occ = getOccurrenceByName(coll, uLink, occName);
                        }
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("processing occ = " + occ);
                        }
                        if (PackageHelper.isPackageImport(importer) && (occ == null || occ.getSourceIdentification() != null))
                        {
                            if (logger.isDebugEnabled())
                            {
                                logger.debug("ignoring occ = " + occ);
                            }
                            continue;
                        }

                        String appTag = null;
                        if (link.getBuiltBy() instanceof EPMDocument)
                        {
                            appTag = getApplicationTag((EPMDocument) link.getBuiltBy(), miLink.getChildMaster(), uLink.getUses(), additionalUsageRefs);
                        }
                        else
                        {
                            appTag = getApplicationTag((ModelItem) link.getBuiltBy(), miLink.getChildMaster(), uLink.getUses(), additionalUsageRefs);
                        }
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("childAppTag = " + appTag);
                            logger.debug("memberLink.getUniqueLinkID() = " + miLink.getUniqueId());
                        }
                        BuildHelper.markAsBuilt(occ, BuildReference.newBuildReference(appTag, "" + miLink.getUniqueId()));

                        occ.setBuildStatus(BuildStatus.BUILT);
                        updatedOccs.add(occ);
                        uLink = (WTPartUsageLink) occ.getLink();
                    }
                    else
                    {
                        if (!PackageHelper.isPackageImport(importer))
                        {
                            LogHelper.devLog("ExpImpForEPMBuildHistory.Unable to locate the link from which occurrence was built");
                        }
                        continue;
                    }

                }
                if (!updatedOccs.isEmpty())
                {
                    objsToUpdate.addAll(updatedOccs);
                }

                String masterNumber = null;

                // The bulk test sees only the occurrences marked in this call. Example: an EA
                // usage link with two marked occurrences of 1 EA each is not bulk and takes the
                // master's object id, while a single occurrence of 2 EA makes it bulk, so it takes
                // the link's unique id.
                boolean isBulkItem = isBulkItem(uLink, updatedOccs);
                if (logger.isDebugEnabled())
                {
                    logger.debug(" bulkItem = " + isBulkItem);
                }
                if (!isBulkItem)
                {
                    // In the non-bulk case the build source master is used: a model item master
                    // directly, and any other object turned into its document master.
                    Persistable tmp = objCache.get((IxbElement) buildFrom.get(ixbElement));
                    Object buildFromObj = null;
                    if (tmp instanceof ModelItemMaster)
                    {
                        buildFromObj = tmp;
                    }
                    else
                    {
                        buildFromObj = (EPMDocumentMaster) IxbHndHelper.makeSureItIsMaster(tmp);
                    }
                    if (buildFromObj != null)
                    {
                        masterNumber = String.valueOf(((Persistable) buildFromObj).getPersistInfo().getObjectIdentifier().getId());
                    }
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("builtFrom = " + buildFromObj);
                        logger.debug("uniqueId = " + masterNumber);
                    }
                }
                else
                {
                    Object builtFromObj = objCache.get((IxbElement) builtFromLinkMap.get(ixbElement));
                    if (builtFromObj != null)
                    {
                        if (builtFromObj instanceof EPMMemberLink)
                        {
                            EPMMemberLink memberLink = (EPMMemberLink) builtFromObj;
                            masterNumber = String.valueOf(memberLink.getUniqueLinkID());
                        }
                        else if (builtFromObj instanceof ModelItemLink)
                        {
                            ModelItemLink miLink = (ModelItemLink) builtFromObj;
                            masterNumber = String.valueOf(miLink.getUniqueId());
                        }
                    }
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("builtFrom = " + builtFromObj);
                        logger.debug("uniqueId = " + masterNumber);
                    }
                }
                // Everything from "&&" on is cut off, so "4711&&X" becomes "4711" before the usage
                // link is marked.
                if (masterNumber != null)
                {
                    int index = masterNumber.indexOf("&&");
                    if (index != -1)
                    {
                        masterNumber = masterNumber.substring(0, index);
                    }
                    BuildReference ptBRef = BuildReference.newBuildReference(applicationTag, masterNumber);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("applicationTag = " + applicationTag);
                        logger.debug("uniqueId = " + masterNumber);
                    }
                    // The usage link is also flagged as synchronized with CAD.
                    uLink.setSourceIdentification(ptBRef);
                    uLink.setCadSynchronized(SyncedWithCADStatus.YES);
                    objsToUpdate.add(uLink);
                }
                else
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("cannot mark link as built");
                    }
                    // Without a unique id the link cannot be marked; this is a user error except
                    // in package imports.
                    if (!PackageHelper.isPackageImport(importer))
                    {
                        LogHelper.userError("97", new Object[0]);
                    }
                }
            }
            catch (WTPropertyVetoException e)
            {
                LogHelper.userError("97", new Object[0]);
            }
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving buildOccurrencesAndLink with objectsToUpdate " + objsToUpdate);
            }
            return objsToUpdate;
        }
    }

    /**
     * Marks each builtOccurrence under an additional link. The occurrence is found by global id,
     * or else by name, and marked with applicationTag and the unique id "<uses master object
     * id>&&<occurrence name>", for example "4711&&A" for an occurrence named A. Occurrences that
     * are not found are skipped, and the marked ones are returned.
     */
    private static WTCollection buildOccurrencesOnAdditionalLink(IxbElement ixbElement, WTPartUsageLink uLink, EPMBuildRule rule, EPMBuildHistory link,
            String applicationTag, WTCollection coll, Importer importer) throws WTException, WTPropertyVetoException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_buildOccurrencesOnAdditionalLink"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering buildOccurrencesOnAdditionalLink");
            }
            WTHashSet objsToUpdate = new WTHashSet();
            Enumeration ocReferences = ixbElement.getElements("builtOccurrence");

            while (ocReferences.hasMoreElements())
            {
                IxbElement ref = (IxbElement) ocReferences.nextElement();
                String globalId = ref.getValue("usesOccurrenceGlobalId");
                String occurName = ref.getValue("name");

                PartUsesOccurrence occ = null;
                if (globalId != null)
                {
                    occ = getOccurrenceByUsesOccurrenceGlobalId(coll, uLink, globalId);
                }
                else
                {
                    occ = getOccurrenceByName(coll, uLink, occurName);
                }
                if (occ == null)
                {
                    continue;
                }
                String masterNumber = String.valueOf(uLink.getUses().getPersistInfo().getObjectIdentifier().getId());
                BuildReference ptBRef = BuildReference.newBuildReference(applicationTag, "" + masterNumber + "&&" + occ.getName());
                if (logger.isDebugEnabled())
                {
                    logger.debug("occ = " + occ);
                    logger.debug("childId = " + masterNumber);
                    logger.debug("applicationTag = " + applicationTag);
                    logger.debug("occ.getName() = " + occ.getName());
                }

                BuildHelper.markAsBuilt(occ, ptBRef);
                objsToUpdate.add(occ);
            }
            if (logger.isTraceEnabled())
            {
                logger.trace("Leaving buildOccurrencesOnAdditionalLink with objectsToUpdate " + objsToUpdate);
            }
            return objsToUpdate;
        }
    }

    /**
     * A usage link is a single-unit item only when its unit is EA and every occurrence in occColl
     * has amount 1.0 in EA. Any other unit makes it bulk without looking at the occurrences, and
     * an EA link with no occurrences is not bulk.
     */
    private static boolean isBulkItem(WTPartUsageLink uLink, WTCollection occColl) throws WTException
    {
        boolean isBulkItem = false;
        if (uLink.getQuantity().getUnit().equals(QuantityUnit.EA))
        {
            for (Iterator itr = occColl.persistableIterator(); itr.hasNext();)
            {
                PartUsesOccurrence occ = (PartUsesOccurrence) itr.next();
                if (occ.getQuantity().getAmount() != 1.0 || !occ.getQuantity().getUnit().equals(QuantityUnit.EA))
                {
                    isBulkItem = true;
                    break;
                }
            }
        }
        else
        {
            isBulkItem = true;
        }
        return isBulkItem;
    }

    /**
     * When both ends are missing it logs warning "6". Otherwise a document or model item source is
     * named in warning "7", and failing that a WTPart target is named instead. A source of any
     * other type with a null target logs nothing.
     */
    @Override
    protected void logWarningMessageForDanglingLinks(Persistable from, Persistable to) throws WTException
    {
        ClassDisplayName cdn = new ClassDisplayName(EPMBuildHistory.class.getName());
        String className = cdn.toString();

        if (from == null && to == null)
        {
            LogHelper.userWarning(RESOURCE, "6", new Object[0]);
        }
        else if (from != null && (from instanceof EPMDocument || from instanceof ModelItem))
        {
            String identity = null;
            if (from instanceof EPMDocument)
                identity = ((EPMDocument) from).getDisplayIdentity().toString();
            else if (from instanceof ModelItem)
                identity = ((ModelItem) from).getDisplayIdentity().toString();

            LogHelper.userWarning(RESOURCE, "7", new Object[]
            { identity, className });
        }
        else if (to != null && to instanceof WTPart)
        {
            LogHelper.userWarning(RESOURCE, "7", new Object[]
            { ((WTPart) to).getDisplayIdentity().toString(), className });
        }
    }

    @Override
    protected Class getLinkClass()
    {
        return EPMBuildHistory.class;
    }

    /**
     * These role tags are the same paths that cacheData reads and exportAttributes writes.
     */
    @Override
    protected String getLinkRoleATag()
    {
        String roleATag = "buildSource/ObjectReference";
        return roleATag;
    }

    @Override
    protected String getLinkRoleBTag()
    {
        String roleBTag = "buildTarget/ObjectReference";
        return roleBTag;
    }

    /**
     * Both ends are resolved by getEndOftheLink with these tags.
     */
    @Override
    protected Map<IxbElement, Persistable> getRoleAObject(List<IxbElement> ixbElementLst, Importer importer) throws WTException
    {
        return IxbHndHelper.getEndOftheLink(ixbElementLst, importer, getLinkRoleATag(), false, null);
    }

    @Override
    protected Map<IxbElement, Persistable> getRoleBObject(List<IxbElement> ixbElementLst, Importer importer) throws WTException
    {
        return IxbHndHelper.getEndOftheLink(ixbElementLst, importer, getLinkRoleBTag(), false, null);
    }

    /**
     * NONE is the ownership type handed to the link-store step.
     */
    @Override
    protected ExpImpForLinkObject.LinkStoreOwnershipType getLinkStoreOwnershipType()
    {
        return ExpImpForLinkObject.LinkStoreOwnershipType.NONE;
    }

    /**
     * Returns true for every element, whatever its content.
     */
    @Override
    protected boolean isDanglingLinkAllowed(IxbElement ixbElement, Importer importer)
    {
        return true;
    }

    /**
     * EPMHndHelper.isActionSupported runs first and its return value is not used; the superclass
     * decides whether the element is ignored.
     */
    @Override
    protected boolean isLinkIgnored(IxbElement ixbElement, Importer importer) throws WTException
    {
        EPMHndHelper.isActionSupported(ixbElement);
        return super.isLinkIgnored(ixbElement, importer);
    }

    /**
     * Returns the pairs unchanged; existing histories get no attribute update here.
     */
    @Override
    public List<ElementObjectPair> updateObjectsAttributes(List<ElementObjectPair> pairList, Importer importer) throws WTException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("updateObjectsAttributes list = " + pairList);
        }
        return pairList;
    }

    /**
     * Collects each pair's object, in order, as the update result without changing any object.
     */
    @Override
    public WTList updateObjects(List<ElementObjectPair> pairList, Importer importer) throws WTException
    {
        WTList objectList = new WTArrayList();
        for (Iterator iter = pairList.iterator(); iter.hasNext();)
        {
            ElementObjectPair pair = (ElementObjectPair) iter.next();
            objectList.add(pair.object);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("updateObjects objectList = " + objectList);
        }
        return objectList;
    }

    /**
     * Finds the application tag for a child built through a model item master by searching the
     * collection that rulesForChild holds for doc, in three stages. First, an EPMBuildRule with
     * the same model item master and a target of the same part master gives its own tag. Next, an
     * EPMBuildHistory from a model item of that master to that part master, and then an
     * EPMBuildRuleAssociationLink of the same kind, each give "wt.epm.build.EPMBuildRule:" plus
     * their build rule ID. With no match, a new number is drawn from epmBuildRuleIDPool.
     */
    public static String getApplicationTag(EPMDocument doc, ModelItemMaster miMaster, WTPartMaster partMaster, WTKeyedMap rulesForChild) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getApplicationTag_1"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering getApplicationTag with container " + doc + " miMaster = " + miMaster + " partMaster = " + partMaster
                        + " rulesForChild = " + rulesForChild);
            }

            WTHashSet coll = (WTHashSet) rulesForChild.get(doc);
            if (coll != null)
            {
                for (Iterator iter = coll.persistableIterator(EPMBuildRule.class, true); iter.hasNext();)
                {
                    EPMBuildRule thisRule = (EPMBuildRule) iter.next();
                    if (PersistenceHelper.isEquivalent(miMaster, thisRule.getModelItemMaster()))
                    {
                        WTPartMaster master = ((WTPart) thisRule.getBuildTarget()).getMaster();
                        if (PersistenceHelper.isEquivalent(partMaster, master))
                        {
                            if (logger.isTraceEnabled())
                            {
                                logger.trace("Leaving getApplicationTag with rule.getApplicationTag() " + thisRule.getApplicationTag());
                            }
                            return thisRule.getApplicationTag();
                        }
                    }
                }

                for (Iterator iter = coll.persistableIterator(EPMBuildHistory.class, true); iter.hasNext();)
                {
                    EPMBuildHistory link = (EPMBuildHistory) iter.next();
                    BuildSource source = link.getBuiltBy();
                    if (source instanceof ModelItem)
                    {
                        ModelItem item = (ModelItem) source;
                        if (PersistenceHelper.isEquivalent(item.getMaster(), miMaster))
                        {
                            WTPartMaster master = (WTPartMaster) ((WTPart) link.getBuilt()).getMaster();
                            if (PersistenceHelper.isEquivalent(partMaster, master))
                            {
                                if (logger.isTraceEnabled())
                                {
                                    logger.trace("Leaving getApplicationTag with history.getBuildRuleID() " + link.getBuildRuleID());
                                }
                                return EPMBuildRule.class.getName() + ":" + link.getBuildRuleID();
                            }
                        }
                    }
                }

                for (Iterator iter = coll.persistableIterator(EPMBuildRuleAssociationLink.class, true); iter.hasNext();)
                {
                    EPMBuildRuleAssociationLink rule = (EPMBuildRuleAssociationLink) iter.next();
                    WTPartMaster master = (WTPartMaster) rule.getBuildTarget().getMaster();
                    BuildSource buildSource = rule.getBuildSource();
                    if (buildSource instanceof ModelItem)
                    {
                        ModelItem item = (ModelItem) buildSource;
                        ModelItemMaster ruleMiMaster = (ModelItemMaster) item.getMaster();
                        if (PersistenceHelper.isEquivalent(ruleMiMaster, miMaster))
                        {
                            if (PersistenceHelper.isEquivalent(partMaster, master))
                            {
                                if (logger.isTraceEnabled())
                                {
                                    logger.trace("Leaving getApplicationTag with assocLink.getBuildRuleID() " + rule.getBuildRuleID());
                                }
                                return EPMBuildRule.class.getName() + ":" + rule.getBuildRuleID();
                            }
                        }
                    }
                }
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("new id generated");
            }

            return EPMBuildRule.class.getName() + ":" + epmBuildRuleIDPool.next();
        }
    }

    /**
     * Same three-stage search for a document master, matching only on the target part master: a
     * rule's own tag, then a history's or an association link's build rule ID, then a new pool
     * number. Rules are searched first, so when a rule and a history both point at the part, the
     * rule's tag is returned.
     */
    private static String getApplicationTag(EPMDocumentMaster doc, WTPartMaster partMaster, WTKeyedMap rulesForChild) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getApplicationTag_2"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering getApplicationTag with docMaster " + doc + " partMaster = " + partMaster + " rulesForChild = " + rulesForChild);
            }

            WTHashSet coll = (WTHashSet) rulesForChild.get(doc);
            if (coll != null)
            {
                for (Iterator iter = coll.persistableIterator(EPMBuildRule.class, true); iter.hasNext();)
                {
                    EPMBuildRule thisRule = (EPMBuildRule) iter.next();
                    WTPartMaster master = ((WTPart) thisRule.getBuildTarget()).getMaster();
                    if (PersistenceHelper.isEquivalent(partMaster, master))
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace("Leaving getApplicationTag with rule.getApplicationTag() " + thisRule.getApplicationTag());
                        }
                        return thisRule.getApplicationTag();
                    }
                }

                for (Iterator iter = coll.persistableIterator(EPMBuildHistory.class, true); iter.hasNext();)
                {
                    EPMBuildHistory link = (EPMBuildHistory) iter.next();

                    WTPartMaster master = (WTPartMaster) ((WTPart) link.getBuilt()).getMaster();
                    if (PersistenceHelper.isEquivalent(partMaster, master))
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace("Leaving getApplicationTag with history.getBuildRuleID() " + link.getBuildRuleID());
                        }
                        return EPMBuildRule.class.getName() + ":" + link.getBuildRuleID();
                    }
                }

                for (Iterator iter = coll.persistableIterator(EPMBuildRuleAssociationLink.class, true); iter.hasNext();)
                {
                    EPMBuildRuleAssociationLink rule = (EPMBuildRuleAssociationLink) iter.next();
                    WTPartMaster master = (WTPartMaster) rule.getBuildTarget().getMaster();
                    if (PersistenceHelper.isEquivalent(partMaster, master))
                    {
                        if (logger.isTraceEnabled())
                        {
                            logger.trace("Leaving getApplicationTag with assocLink.getBuildRuleID() " + rule.getBuildRuleID());
                        }
                        return EPMBuildRule.class.getName() + ":" + rule.getBuildRuleID();
                    }
                }
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("new id generated");
            }

            return EPMBuildRule.class.getName() + ":" + epmBuildRuleIDPool.next();
        }
    }

    /**
     * Same search as the document form, except that rulesForChild is keyed by the model item
     * source.
     */
    private static String getApplicationTag(ModelItem doc, ModelItemMaster miMaster, WTPartMaster partMaster, WTKeyedMap rulesForChild) throws WTException
    {
        try (ProfilePoint prof = ProfilePoint.profileAction("ProfAction_ExpImpForEPMBuildHistory_getApplicationTag_3"))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Entering getApplicationTag with modelItem " + doc + " miMaster = " + miMaster + " partMaster = " + partMaster
                        + " rulesForChild = " + rulesForChild);
            }

            WTHashSet coll = (WTHashSet) rulesForChild.get(doc);
            if (coll != null)
            {
                for (Iterator iter = coll.persistableIterator(EPMBuildRule.class, true); iter.hasNext();)
                {
                    EPMBuildRule link = (EPMBuildRule) iter.next();
                    if (PersistenceHelper.isEquivalent(miMaster, link.getModelItemMaster()))
                    {
                        WTPartMaster master = ((WTPart) link.getBuildTarget()).getMaster();
                        if (PersistenceHelper.isEquivalent(partMaster, master))
                        {
                            if (logger.isTraceEnabled())
                            {
                                logger.trace("Leaving getApplicationTag with rule.getApplicationTag() " + link.getApplicationTag());
                            }
                            return link.getApplicationTag();
                        }
                    }
                }

                for (Iterator iter = coll.persistableIterator(EPMBuildHistory.class, true); iter.hasNext();)
                {
                    EPMBuildHistory link = (EPMBuildHistory) iter.next();
                    BuildSource source = link.getBuiltBy();
                    if (source instanceof ModelItem)
                    {
                        ModelItem item = (ModelItem) source;
                        ModelItemMaster ruleMiMaster = (ModelItemMaster) item.getMaster();
                        if (PersistenceHelper.isEquivalent(ruleMiMaster, miMaster))
                        {
                            WTPartMaster master = (WTPartMaster) ((WTPart) link.getBuilt()).getMaster();
                            if (PersistenceHelper.isEquivalent(partMaster, master))
                            {
                                if (logger.isTraceEnabled())
                                {
                                    logger.trace("Leaving getApplicationTag with history.getBuildRuleID() " + link.getBuildRuleID());
                                }
                                return EPMBuildRule.class.getName() + ":" + link.getBuildRuleID();
                            }
                        }
                    }
                }

                for (Iterator iter = coll.persistableIterator(EPMBuildRuleAssociationLink.class, true); iter.hasNext();)
                {
                    EPMBuildRuleAssociationLink link = (EPMBuildRuleAssociationLink) iter.next();
                    WTPartMaster master = (WTPartMaster) link.getBuildTarget().getMaster();
                    BuildSource buildSource = link.getBuildSource();
                    if (buildSource instanceof ModelItem)
                    {
                        ModelItem item = (ModelItem) buildSource;
                        ModelItemMaster ruleMiMaster = (ModelItemMaster) item.getMaster();
                        if (PersistenceHelper.isEquivalent(ruleMiMaster, miMaster))
                        {
                            if (PersistenceHelper.isEquivalent(partMaster, master))
                            {
                                if (logger.isTraceEnabled())
                                {
                                    logger.trace("Leaving getApplicationTag with assocLink.getBuildRuleID() " + link.getBuildRuleID());
                                }
                                return EPMBuildRule.class.getName() + ":" + link.getBuildRuleID();
                            }
                        }
                    }
                }
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("new id generated");
            }
            return EPMBuildRule.class.getName() + ":" + epmBuildRuleIDPool.next();
        }
    }

    /**
     * Picks the member link behind a usage link or occurrence from the member links prefetched for
     * buildSource under unique link ID masterNumber, and returns a single candidate directly. With
     * an occurrence, a name match wins, else the first; without a name, the first whose uses
     * master has a history or rule building the usage link's uses master. Without an occurrence,
     * links already in dbrUsageLinks are passed over. Returns null when nothing is cached, when
     * uLink is null with several candidates, or when all are claimed.
     */
    private EPMMemberLink getMatchingMemberLink(ExportCache exportCache, WTHashSet dbrUsageLinks, EPMDocument buildSource, String masterNumber,
            WTPartUsageLink uLink, PartUsesOccurrence occurrence) throws WTException
    {
        HashMap map = (HashMap) exportCache.memberLinks.get(buildSource);
        if (map != null)
        {
            ArrayList listCol = (ArrayList) map.get(masterNumber);
            if (listCol != null)
            {
                if (listCol.size() == 1)
                {
                    EPMMemberLink memberLink = (EPMMemberLink) listCol.iterator().next();
                    return memberLink;
                }
                else if (uLink != null && occurrence != null)
                {
                    String occName = occurrence.getName();
                    if (occName != null)
                    {
                        for (Iterator unique = listCol.iterator(); unique.hasNext();)
                        {
                            EPMMemberLink memberLink = (EPMMemberLink) unique.next();
                            if (occName.equals(memberLink.getName()))
                            {
                                return memberLink;
                            }
                        }
                        return (EPMMemberLink) listCol.iterator().next();
                    }
                    else
                    {
                        WTHashSet masterCol = new WTHashSet();
                        for (Iterator unique = listCol.iterator(); unique.hasNext();)
                        {
                            EPMMemberLink memberLink = (EPMMemberLink) unique.next();
                            masterCol.add(memberLink.getUses());
                        }
                        // When all candidates use one master, the first one, with the lowest
                        // identifier, is returned.
                        if (masterCol.size() == 1)
                        {
                            return (EPMMemberLink) listCol.iterator().next();
                        }
                        for (Iterator unique = listCol.iterator(); unique.hasNext();)
                        {
                            EPMMemberLink memberLink = (EPMMemberLink) unique.next();
                            EPMDocumentMaster docMaster = (EPMDocumentMaster) memberLink.getUses();
                            WTHashSet links = (WTHashSet) exportCache.sourceMaster2Links.get(docMaster);
                            if (links != null)
                            {
                                for (Iterator itr = links.persistableIterator(); itr.hasNext();)
                                {
                                    Object thisObj = itr.next();
                                    WTPartMaster partMaster = null;
                                    if (thisObj instanceof EPMBuildRule)
                                    {
                                        partMaster = (WTPartMaster) ((WTPart) ((EPMBuildRule) thisObj).getBuildTarget()).getMaster();
                                    }
                                    else if (thisObj instanceof EPMBuildHistory)
                                    {
                                        partMaster = ((WTPart) ((EPMBuildHistory) thisObj).getBuilt()).getMaster();
                                    }
                                    if (PersistenceHelper.isEquivalent(partMaster, uLink.getUses()))
                                    {
                                        return memberLink;
                                    }
                                }
                            }

                        }
                        return (EPMMemberLink) listCol.iterator().next();
                    }
                }
                else if (uLink != null && occurrence == null)
                {
                    WTHashSet masterCol = new WTHashSet();
                    for (Iterator unique = listCol.iterator(); unique.hasNext();)
                    {
                        EPMMemberLink memberLink = (EPMMemberLink) unique.next();
                        masterCol.add(memberLink.getUses());
                    }
                    // With one shared master, the first candidate not yet claimed by a deleted
                    // reference is returned. If all are claimed, the search falls through and ends
                    // with null.
                    if (masterCol.size() == 1)
                    {
                        for (Iterator linkItr = listCol.iterator(); linkItr.hasNext();)
                        {
                            EPMMemberLink memberLink = (EPMMemberLink) linkItr.next();
                            if (!dbrUsageLinks.contains(memberLink))
                            {
                                return memberLink;
                            }
                        }
                    }
                    // Otherwise the first unclaimed candidate is chosen whose uses master appears
                    // in sourceMaster2Links with a history or rule targeting the usage link's uses
                    // master.
                    for (Iterator unique = listCol.iterator(); unique.hasNext();)
                    {
                        EPMMemberLink memberLink = (EPMMemberLink) unique.next();
                        if (dbrUsageLinks.contains(memberLink))
                        {
                            continue;
                        }
                        else
                        {
                            EPMDocumentMaster docMaster = (EPMDocumentMaster) memberLink.getUses();
                            WTHashSet links = (WTHashSet) exportCache.sourceMaster2Links.get(docMaster);
                            if (links != null)
                            {
                                for (Iterator itr = links.persistableIterator(); itr.hasNext();)
                                {
                                    Object thisObj = itr.next();
                                    WTPartMaster partMaster = null;
                                    if (thisObj instanceof EPMBuildRule)
                                    {
                                        partMaster = (WTPartMaster) ((WTPart) ((EPMBuildRule) thisObj).getBuildTarget()).getMaster();
                                    }
                                    else if (thisObj instanceof EPMBuildHistory)
                                    {
                                        partMaster = ((WTPart) ((EPMBuildHistory) thisObj).getBuilt()).getMaster();
                                    }
                                    if (PersistenceHelper.isEquivalent(partMaster, uLink.getUses()))
                                    {
                                        return memberLink;
                                    }
                                }
                            }
                            else
                            {
                                continue;
                            }
                        }
                    }

                    // Last resort: the first unclaimed candidate in identifier order.
                    for (Iterator linkItr = listCol.iterator(); linkItr.hasNext();)
                    {
                        EPMMemberLink memberLink = (EPMMemberLink) linkItr.next();
                        if (!dbrUsageLinks.contains(memberLink))
                        {
                            return memberLink;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Deleted-reference form of the search, which returns a single candidate directly. Otherwise
     * unclaimed candidates are tried, preferring one whose uses master has a history or rule
     * targeting the deleted reference's child part master, then any unclaimed one, and finally
     * null. The caller adds the result to dbrUsageLinks.
     */
    private EPMMemberLink getMatchingMemberLink(ExportCache exportCache, WTHashSet dbrUsageLinks, EPMDocument buildSource, String masterNumber,
            DeletedBuildReference ptBRef) throws WTException
    {
        HashMap map = (HashMap) exportCache.memberLinks.get(buildSource);
        if (map != null)
        {
            ArrayList listCol = (ArrayList) map.get(masterNumber);
            if (listCol != null)
            {
                if (listCol.size() == 1)
                {
                    EPMMemberLink memberLink = (EPMMemberLink) listCol.iterator().next();
                    return memberLink;
                }
                else
                {
                    WTHashSet masterCol = new WTHashSet();
                    for (Iterator unique = listCol.iterator(); unique.hasNext();)
                    {
                        EPMMemberLink memberLink = (EPMMemberLink) unique.next();
                        masterCol.add(memberLink.getUses());
                    }
                    if (masterCol.size() == 1)
                    {
                        for (Iterator linkItr = listCol.iterator(); linkItr.hasNext();)
                        {
                            EPMMemberLink memberLink = (EPMMemberLink) linkItr.next();
                            if (!dbrUsageLinks.contains(memberLink))
                            {
                                return memberLink;
                            }
                        }
                    }
                    for (Iterator unique = listCol.iterator(); unique.hasNext();)
                    {
                        EPMMemberLink memberLink = (EPMMemberLink) unique.next();
                        if (dbrUsageLinks.contains(memberLink))
                        {
                            continue;
                        }
                        else
                        {
                            EPMDocumentMaster docMaster = (EPMDocumentMaster) memberLink.getUses();
                            WTHashSet links = (WTHashSet) exportCache.sourceMaster2Links.get(docMaster);
                            if (links != null)
                            {
                                for (Iterator itr = links.persistableIterator(); itr.hasNext();)
                                {
                                    Object thisObj = itr.next();
                                    WTPartMaster partMaster = null;
                                    if (thisObj instanceof EPMBuildRule)
                                    {
                                        partMaster = (WTPartMaster) ((WTPart) ((EPMBuildRule) thisObj).getBuildTarget()).getMaster();
                                    }
                                    else if (thisObj instanceof EPMBuildHistory)
                                    {
                                        partMaster = ((WTPart) ((EPMBuildHistory) thisObj).getBuilt()).getMaster();
                                    }
                                    if (PersistenceHelper.isEquivalent(partMaster, ptBRef.getChildPartMaster()))
                                    {
                                        return memberLink;
                                    }
                                }
                            }
                            else
                            {
                                continue;
                            }
                        }
                    }

                    for (Iterator linkItr = listCol.iterator(); linkItr.hasNext();)
                    {
                        EPMMemberLink memberLink = (EPMMemberLink) linkItr.next();
                        if (!dbrUsageLinks.contains(memberLink))
                        {
                            return memberLink;
                        }
                    }
                }
            }
        }
        return null;
    }
}
