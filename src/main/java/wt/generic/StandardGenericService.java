/*
 * Provides the generic-part service. It registers event listeners at startup and answers queries
 * about default-baseline links, external logic links and whether a part or master has a
 * configurable generic type. performStartupProcess wires these listeners: check-out copies
 * template links to the working copy, new iterations duplicate the predecessor's external logic
 * links, post-copy copies external logic links onto copies, and pre-store runs link validation,
 * usage-link validation and a collapsible-attribute check. Default-baseline lookups all pass
 * through getDefaultBaselineLinks, which joins links to WTPart by master and optionally by version
 * id. Configurability is decided by reading a master's genericType and matching it against three
 * GenericType values.
 */
package wt.generic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.enterprise.EnterpriseServiceEvent;
import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.log4j.LogR;
import wt.part.WTPart;
import wt.pds.StatementSpec;
import wt.pom.DBProperties;
import wt.query.ArrayExpression;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.VersionControlServiceEvent;
import wt.vc.VersionReference;
import wt.vc.Versioned;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.ManagedBaseline;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.vc.wip.Workable;

public class StandardGenericService extends StandardManager implements GenericService, Serializable {

	private static final String RESOURCE = "wt.generic.genericResource";
	private static final String CLASSNAME = StandardGenericService.class.getName();
	private static final Logger log = LogR.getLogger(CLASSNAME);

	/**
	 * Read once when the class loads; it only decides whether the IN list that
	 * buildDefaultBaselineGPMap builds for several baselines uses bind optimization.
	 */
	private static boolean isInClauseUseBindOptimization = DBProperties.IN_CLAUSE_USE_BIND_OPTIMIZATION;
	
    @Override
	public String getConceptualClassname() {
        return CLASSNAME;
    }

    @Override
	protected void performStartupProcess() throws ManagerException {
        // The base startup runs first, so getManagerService() is available for the listener
        // registrations that follow.
        super.performStartupProcess();
        copyGenericizableTemplateLink();
        addCopyExternalLogicLinkListener();
        addExternalLogicLinkListener();
        // Vetoes storing a WTPartUsageLink that would close a loop of external logic references;
        // see WTPartUsageLinkListener.
        getManagerService().addEventListener(new WTPartUsageLinkListener(CLASSNAME), PersistenceManagerEvent.generateEventKey("PRE_STORE"));
        addCollapsibleAttributeValidation();

        ServiceEventListenerAdapter seladapter = new ServiceEventListenerAdapter(CLASSNAME) {

            @Override
			public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
                // The target is a keyed map; each Genericizable key is kept with its mapped value,
                // and only configurable ones go into con2Old.
                WTKeyedMap new2Old = (WTKeyedMap) ((KeyedEvent) event).getEventTarget();
                WTCollection genCol = new2Old.wtKeySet().subCollection(Genericizable.class, true);
                WTKeyedMap con2Old = new WTKeyedHashMap();
                for (Iterator it = genCol.persistableIterator(); it.hasNext();) {
                    Genericizable gen = (Genericizable) it.next();
                    if (GenericHelper.isConfigurable(gen)) {
                        con2Old.put(gen, new2Old.get(gen));
                    }
                }
                // With no configurable generic in the event, no query is run.
                if (!con2Old.isEmpty()) {
                    // Links reached from the kept keys through the "references" role are passed to
                    // copyLinks with the "referencedBy" role and the same map.
                    QueryResult qr = PersistenceServerHelper.expand(con2Old.wtKeySet(), "references", ExternalLogicLink.class);
                    PersistenceServerHelper.copyLinks(qr, "referencedBy", con2Old);
                }

            }
        };
        // Registered for POST_COPY, so it sees objects that have already been copied.
        getManagerService().addEventListener(seladapter, EnterpriseServiceEvent.generateEventKey("POST_COPY"));
    }

    public static StandardGenericService newStandardGenericService() throws WTException {
        StandardGenericService inst = new StandardGenericService();
        // initialize() must run before the instance is used; the factory exists so that callers
        // always get an initialized service.
        inst.initialize();
        return inst;
    }


 


	@Override
	public void setDefaultBaseline(Baseline baseline, Genericizable genericizable) throws WTException {
    	DefaultBaselineLink link = null;
    	// Links are matched by master and version id, so links held by any iteration of this
    	// version are found, not only those of this exact object.
    	List links = getDefaultBaselineLinks(genericizable, false);
    	if(links.size() == 0) {
    		if(log.isDebugEnabled()) {
    			log.debug("No link exists between the given baseline " + baseline + " and GP " + genericizable);
    		}
    		// Both branches build the same new link, so link is never null below. If version B
    		// already linked to baseline X, setting Y deletes the X link and then stores the Y
    		// link, leaving one link per version.
    		link = DefaultBaselineLink.newDefaultBaselineLink(baseline, genericizable);
    	} else {
    		for(Iterator it = links.iterator(); it.hasNext(); ) {
    			// Each old link is deleted one by one before the new one is stored, so a failed
    			// store leaves the version without a default baseline.
    			PersistenceHelper.manager.delete((Persistable)it.next());
    		}
    		link = DefaultBaselineLink.newDefaultBaselineLink(baseline, genericizable);
    	}
    	
    	if(link != null) {
    		PersistenceHelper.manager.store(link);
    		if(log.isDebugEnabled()) {
    			log.debug("New link formed between the baseline " + baseline + " and GP " + genericizable);
    		}
    	}
    }
    
	@Override
	public void unsetDefaultBaseline(Genericizable gp, Baseline blngp) throws WTException {
    	// Only the first link found between the pair is deleted. If the pair has no link, the
    	// method does nothing.
    	QueryResult result = getDefaultBaselineLink(gp, blngp);
    	if(result.hasMoreElements()) {
    		DefaultBaselineLink link = (DefaultBaselineLink) result.nextElement();
    		PersistenceHelper.manager.delete(link);
    		if(log.isDebugEnabled()) {
    			log.debug("The Link between " + gp + " and " + blngp + " has been deleted" );
    		}
    	}
    }
    
	@Override
	public Baseline getDefaultBaseline(Genericizable genericizable) throws WTException {
    	// Follows DefaultBaselineLink from the part to its "Baseline" role. Only the first
    	// baseline found is returned, and null means the part has no default.
    	QueryResult result = PersistenceHelper.manager.navigate(genericizable, "Baseline", DefaultBaselineLink.class);
    	if(result.hasMoreElements()) {
    		Baseline blngp = (Baseline) result.nextElement();
    		if(log.isDebugEnabled()) {
    			log.debug("The default baseline for the GP " + genericizable + " is " + blngp);
    		}
    		return blngp;
    	}
    	return null;
    }
    
	@Override
	public boolean isBaselineDefaultForGenericizable(Baseline baseline, Genericizable genericizable) throws WTException {
    	Baseline defaultBaseline = getDefaultBaseline(genericizable);
    	// The default found above is null when no link exists, and that null is what gets
    	// compared.
    	return PersistenceHelper.isEquivalent(defaultBaseline, baseline);
    }
    
	@Override
	public boolean isBaselineDefault(Baseline baseline) throws WTException {
    	// The false flag asks for the link objects themselves. A single link from any
    	// Genericizable is enough to make the baseline a default.
    	QueryResult result = PersistenceHelper.manager.navigate(baseline, "Genericizable", DefaultBaselineLink.class, false);
    	if(result.hasMoreElements()) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    
	@Override
	public Genericizable getDefaultGenericizable(Genericizable gp) throws WTException {
    	List links = null;
    	links = getDefaultBaselineLinks(gp, false);
    	if(links != null && links.size() != 0) {
    		// The link is found by master and version, so the part returned can be another
    		// iteration of gp's version rather than gp itself.
    		return ((DefaultBaselineLink)links.get(0)).getGenericizable();
    	}
    	return null;
    }
    
	@Override
	public Map<Baseline, Genericizable> getDefaultBaselineGPMapForGivenRevision(Genericizable genericizable) throws WTException {
    	// Covers only links on gp's own version, for example only version B.
    	return getDefaultBaselineGPMap(genericizable, false);
    }
    
	@Override
	public Map<Baseline, Genericizable> getDefaultBaselineGPMapForAllRevisions(Genericizable genericizable) throws WTException {
    	// Covers links on every version of gp's master, for example A and B.
    	return getDefaultBaselineGPMap(genericizable, true);
    }
    
    
	@Override
	public Map<Baseline, List> buildDefaultBaselineGPMap(Collection<Baseline> baselines) throws WTException
	{
		// Builds baseline to list of WTParts from one three-way join of link, ManagedBaseline and
		// WTPart. Rows whose baseline is not a ManagedBaseline or whose part is not a WTPart drop
		// out of the join.
		Map<Baseline, List> map = new HashMap();
		/*select DBL.roleAObjectRef.key.id, DBL.roleBObjectRef.key.id from DefaultBaselineLink DBL, Baseline BL, WTPart PT where DBL.roleAObjectRef.key.id in (59500, 65569, 53383) and DBL.roleAObjectRef.key.id = BL.thePersistInfo.theObjectIdentifier.id and DBL.roleBObjectRef.key.id = PT.thePersistInfo.theObjectIdentifier.id*/
		QuerySpec query = new QuerySpec();
		Class<DefaultBaselineLink> cls1 = DefaultBaselineLink.class;
		Class<ManagedBaseline> cls2 = ManagedBaseline.class;
		Class<WTPart> cls3 = WTPart.class;
		String propertyId1 = "roleAObjectRef.key.id";
		String propertyId2 = "roleBObjectRef.key.id";
		// The link class is joined but not selected, so each result row holds only the baseline
		// and the part, in that order.
		int idx1 = query.appendClassList(cls1, false);
		int idx2 = query.appendClassList(cls2, true);
		int idx3 = query.appendClassList(cls3, true);
		// A null or empty input returns an empty map without querying; the class list built above
		// is then simply discarded.
		if(baselines == null || baselines.isEmpty())
		{
			return map;
		}
		String baselinesId[] = new String[baselines.size()];
		int b = 0;
		for(Baseline baseline : baselines)
		{
			// Ids are collected as strings for ArrayExpression; the single-id branch parses them
			// back to long.
			baselinesId[b++] = baseline.getPersistInfo().getObjectIdentifier().idAsString();
		}

		SearchCondition sc1 = null;
		// One id uses "=" and several use IN. For ids 100 and 200 the condition becomes roleA id
		// IN (100, 200).
		if(baselinesId.length == 1)
		{
			sc1 = new SearchCondition(cls1, propertyId1, "=", Long.parseLong(baselinesId[0]));
		}
		else
		{
			ArrayExpression ae = new ArrayExpression(baselinesId);
			try {
				ae.setBindOptimizationEnabled(isInClauseUseBindOptimization);
			} catch (WTPropertyVetoException e) {
				// A veto on the bind flag is only logged, and the IN condition is built anyway.
				log.error(e);
			}
			sc1 = new SearchCondition(new ClassAttribute(cls1, propertyId1), "IN", ae);
		}
		query.appendWhere(sc1, new int[] { idx1});

		query.appendAnd();
		// These two joins tie the link's role A to the baseline and role B to the part.
		SearchCondition sc2 = new SearchCondition(cls1, propertyId1, cls2, "thePersistInfo.theObjectIdentifier.id");
		query.appendWhere(sc2, new int[] { idx1, idx2});

		query.appendAnd();
		SearchCondition sc3 = new SearchCondition(cls1, propertyId2, cls3, "thePersistInfo.theObjectIdentifier.id");
		query.appendWhere(sc3, new int[] { idx1, idx3});

		QueryResult qr = PersistenceHelper.manager.find((StatementSpec) query);
		while(qr.hasMoreElements())
		{
			// Rows come back as arrays in select order: index 0 is the baseline and index 1 is the
			// part.
			Persistable pArr[] = (Persistable[])qr.nextElement();
			Baseline baseline = (Baseline)pArr[0];
			Genericizable genParts = (Genericizable)pArr[1];
			// Parts are grouped per baseline. Rows (B100,P1), (B100,P2), (B200,P3) give
			// {B100:[P1,P2], B200:[P3]}.
			if(map.containsKey(baseline))
			{
				ArrayList collection = (ArrayList)map.get(baseline);
				collection.add(genParts);
				map.put(baseline, collection);
			}
			else
			{
				ArrayList collection = new ArrayList();
				collection.add(genParts);
				map.put(baseline, collection);
			}
		}
		return map;
	}
    
    
	@Override
	public QueryResult getExternalLogicLinks(Genericizable gp) throws WTException {
        // The false flag returns the ExternalLogicLink objects held in gp's "references" role, not
        // the objects at the other end.
        return PersistenceHelper.manager.navigate(gp, "references", ExternalLogicLink.class, false);
    }

	@Override
	public ExternalLogicLink getExternalLogicLink(Genericizable gp, String linkName) throws WTException {
        QueryResult qrLinks = getExternalLogicLinks(gp);
        ExternalLogicLink link = null;
        // Every link is scanned with no early exit, so if several links share linkName the last
        // one returned wins. Null means no match.
        while (qrLinks.hasMoreElements()) {
            ExternalLogicLink current = (ExternalLogicLink) qrLinks.nextElement();
            if (current.getReference().equals(linkName)) {
                link = current;
            }
        }
        return link;
    }

	@Override
	public QueryResult getWhereUsedExternalLogicLink(GenericizableMaster master, boolean latestIterationOnly) throws WTException {
        // Selects ExternalLogicLinks whose role B is the given master. Genericizable is joined but
        // not selected, so each row holds only a link.
        QuerySpec qset = new QuerySpec(ExternalLogicLink.class);
        qset.appendClassList(Genericizable.class, false);
        qset.appendWhere(new SearchCondition(ExternalLogicLink.class, "roleBObjectRef.key", "=", PersistenceHelper.getObjectIdentifier(master)), new int[] { 0 });
        qset.appendAnd();
        // Joins the link's role A to a Genericizable, so that the latest-iteration filter below
        // can apply to the referencing object.
        qset.appendWhere(new SearchCondition(Genericizable.class, "thePersistInfo.theObjectIdentifier.id", ExternalLogicLink.class, "roleAObjectRef.key.id"), new int[] { 1, 0 });
        if (latestIterationOnly) {
            qset.appendAnd();
            qset.appendWhere(VersionControlHelper.getSearchCondition(Genericizable.class, true), new int[] { 1 });
        }
        return PersistenceServerHelper.manager.query(qset);
    }
    
    
	@Override
	public boolean isConfigurablePart(WTReference partRef) throws WTException {
        // Fails for any reference that is neither an ObjectReference nor a VersionReference.
        ObjectReference objRef = getObjRef(partRef);

        QuerySpec qs = new QuerySpec();
        // Lets the spec select a bare attribute column, genericType, instead of whole objects.
        qs.setAdvancedQueryEnabled(true);
        Class prtCls = objRef.getReferencedClass();
        long prtId = ((ObjectIdentifier) objRef.getKey()).getId();

        // Neither class is selectable, so each row is an array holding only the master's
        // genericType.
        int iPart = qs.appendClassList(prtCls, false);
        int iGenMas = qs.appendClassList(GenericizableMaster.class, false);

        qs.appendSelect(new ClassAttribute(GenericizableMaster.class, "genericType"),
                        new int[] { iGenMas },
                        false);

        qs.appendWhere(new SearchCondition(prtCls, "thePersistInfo.theObjectIdentifier.id", new long[] { prtId }),
                       new int[] { iPart });
        qs.appendAnd();
        // Joins the part to its master through masterReference, so the type is read from the
        // master of this one part.
        qs.appendWhere(new SearchCondition(prtCls, "masterReference.key.id", GenericizableMaster.class, "thePersistInfo.theObjectIdentifier.id"),
                       new int[] { iPart, iGenMas });

        QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);

        // An id matching no row gives a null type, which counts as not configurable.
        return isConfigurableType(qr);
    }

	@Override
	public boolean isConfigurablePartMaster(WTReference partMstrRef) throws WTException {
        ObjectReference objRef = getObjRef(partMstrRef);

        QuerySpec qs = new QuerySpec();
        qs.setAdvancedQueryEnabled(true);
        Class prtMstrCls = objRef.getReferencedClass();
        int iPart = qs.appendClassList(prtMstrCls, false);
        long prtMstrId = ((ObjectIdentifier) objRef.getKey()).getId();

        // The master class is itself queried for genericType, so no second class is needed and
        // both indexes point at the same entry.
        int iGenMas = iPart;
        qs.appendSelect(new ClassAttribute(prtMstrCls, "genericType"),
                        new int[] { iGenMas },
                        false);

        qs.appendWhere(new SearchCondition(prtMstrCls, "thePersistInfo.theObjectIdentifier.id", new long[] { prtMstrId }),
                       new int[] { iGenMas });

        QueryResult qr = PersistenceServerHelper.manager.query(qs);

        return isConfigurableType(qr);
    }

    private static ObjectReference getObjRef(WTReference wRef) throws WTException {
        ObjectReference objRef = null;
        if (wRef instanceof ObjectReference) {
            objRef = (ObjectReference) wRef;
        } else if (wRef instanceof VersionReference) {
            // A VersionReference is resolved to its object, which is then wrapped, so this branch
            // loads the object.
            objRef = ObjectReference.newObjectReference(wRef.getObject());
        } else {
            throw new WTException("The reference '" + wRef + "' should be an ObjectReference or VersionReference.");
        }
        return objRef;
    }

    private static boolean isConfigurableType(QueryResult qr) {
        String genericType = null;
        // Only the first row is read. With no row the type stays null and the result is false.
        if (qr.hasMoreElements()) {
            Object resultSet[] = (Object[]) qr.nextElement();
            if (resultSet.length > 0) {
                genericType = (resultSet[0]).toString();
            }
        }
        return isConfigurableType(genericType);
    }

	@Override
	public boolean isConfigurableUsageLink(GenericizableUsageLink usageLink) throws WTException {
        // Role A of the usage link is the parent part, so the link counts as configurable exactly
        // when its parent does.
        return isConfigurablePart(usageLink.getRoleAObjectRef());
    }

    private static boolean isConfigurableType(String genericType) {
        // The constants are the receivers of equals, so a null genericType yields false instead of
        // throwing.
        return (GenericType.DYNAMIC.toString().equals(genericType)) ||
               (GenericType.GENERIC.toString().equals(genericType)) ||
               (GenericType.CONFIGURABLE_GENERIC.toString().equals(genericType));
    }

    /**
     * Returns the defaultBaselineLink between a baseline and GP  
     */
    private static QueryResult getDefaultBaselineLink(Genericizable gp, Baseline blngp) throws WTException {
    	// Finds DefaultBaselineLinks that join this particular baseline and this particular part.
    	return PersistenceHelper.manager.find(DefaultBaselineLink.class, blngp, "Baseline", gp);
    }
    
    /**
     * Returns the default baseline links of the given GP's version, or of all its revisions.
     */
    private static List<Persistable> getDefaultBaselineLinks(Genericizable genericizable, boolean forAllRevisions) throws WTException {
    	List<Persistable> list = new ArrayList<Persistable>();
    	// Requires a Versioned part, because the cast fails otherwise. The version id is computed
    	// even when it goes unused for all revisions.
    	String vidId = VersionControlHelper.getVersionIdentifier((Versioned) genericizable).getValue();
    	QuerySpec qs = new QuerySpec();
    	// Only the link is selectable, so arr[0] below is the link. Joining WTPart means only
    	// WTPart-based parts can match.
    	int dblIdx = qs.appendClassList(DefaultBaselineLink.class, true);
    	int partIdx = qs.appendClassList(WTPart.class, false);
    	try {
			qs.getFromClause().setAliasPrefix("C");
		} catch (WTPropertyVetoException e) {
			e.printStackTrace();
			// A failure to set the alias prefix is printed and then rethrown as WTException, which
			// aborts the query.
			throw new WTException(e);
		}
    	qs.appendWhere(new SearchCondition(DefaultBaselineLink.class, "roleBObjectRef.key.id", WTPart.class, "thePersistInfo.theObjectIdentifier.id"), new int[]{dblIdx, partIdx});
    	qs.appendAnd();
    	qs.appendWhere(new SearchCondition(WTPart.class, "masterReference.key", "=", PersistenceHelper.getObjectIdentifier(genericizable.getMaster())), new int[]{partIdx});
    	if(!forAllRevisions) {
    		qs.appendAnd();
            // Limits the match to this version's id. Without it, links on every revision of the
            // master match.
            qs.appendWhere(new SearchCondition(WTPart.class, "versionInfo.identifier.versionId", "=", vidId), new int[]{partIdx});
    	}
    	QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
    	while(qr.hasMoreElements()) {
    		Persistable arr[] = (Persistable [])qr.nextElement();
    		list.add(arr[0]);
    	}
    	return list;
    }

    /**
     * Copies the GenericizableTemplateLinks of a checked-out configurable generic to its working copy.
     * @throws ManagerException
     */
    private void copyGenericizableTemplateLink() throws ManagerException {

        ServiceEventListenerAdapter seladapter = new ServiceEventListenerAdapter(CLASSNAME) {

            @Override
			public void notifyVetoableEvent(Object anEvent) throws WTException {
                // Fires after check-out. Originals that are not Genericizable or not configurable
                // are left alone.
                WorkInProgressServiceEvent wipEvent = (WorkInProgressServiceEvent) anEvent;
                Workable objectToBeCheckedOut = (wt.vc.wip.Workable) wipEvent.getOriginalCopy();

                if (!(objectToBeCheckedOut instanceof Genericizable)) {
                    return;
                }

                Genericizable gParent = (Genericizable) objectToBeCheckedOut;
                if (GenericHelper.isConfigurable(gParent)) {
                    Genericizable gChild = (Genericizable) wipEvent.getWorkingCopy();
                    QueryResult qr = getGenericizableTemplateLink(gParent);
                    while (qr.hasMoreElements()) {
                        GenericizableTemplateLink link = (GenericizableTemplateLink) qr.nextElement();
                        // Each template link on the original is copied so that the working copy
                        // takes its "generic" role.
                        PersistenceServerHelper.manager.copyLink(link, gChild, "generic", null);
                    }
                }
            }

        };
        getManagerService().addEventListener(seladapter, WorkInProgressServiceEvent.generateEventKey("POST_CHECKOUT"));
    }

    private QueryResult getGenericizableTemplateLink(Genericizable genericizableRef) throws WTException {
        QuerySpec qs = new QuerySpec(GenericizableTemplateLink.class);
        long gId = PersistenceHelper.getObjectIdentifier(genericizableRef).getId();
        // Finds template links whose role B is the given part's id.
        qs.appendWhere(new SearchCondition(GenericizableTemplateLink.class, "roleBObjectRef.key.id", "=", gId), new int[] { 0 });

        QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
        return qr;
    }

    private Map<Baseline, Genericizable> getDefaultBaselineGPMap(Genericizable genericizable, boolean forAllRevisions) throws WTException {
    	List links = getDefaultBaselineLinks(genericizable, forAllRevisions);
    	// Keyed by baseline. When links from two revisions point to the same baseline, put keeps
    	// whichever one the query returns last.
    	Map<Baseline, Genericizable> map = new HashMap<Baseline, Genericizable>(links.size());
    	for(Iterator it = links.iterator(); it.hasNext(); ) {
    		DefaultBaselineLink link = (DefaultBaselineLink) it.next();
    		map.put(link.getBaseline(), link.getGenericizable());
    	}
    	return map;
    }

    /**
     * Copies the ExternalLogicLinks of the predecessor to each new iteration of a configurable generic.
     * @throws ManagerException
     */
    private void addCopyExternalLogicLinkListener() throws ManagerException {
        ServiceEventListenerAdapter seladapter = new ServiceEventListenerAdapter(CLASSNAME) {
        	
            @Override
			public void notifyVetoableMultiObjectEvent(Object anEvent) throws WTException {
                VersionControlServiceEvent vcEvent = (VersionControlServiceEvent) anEvent;
                // Collection members are iterated as ObjectReferences and resolved with
                // getObject().
                WTCollection collection = (WTCollection) vcEvent.getEventTarget();

                if (!collection.containsInstance(Genericizable.class)) {
                    return;
                }

                WTCollection genericizableCol = collection.subCollection(Genericizable.class, true);
                WTCollection refObjCol = new WTArrayList();
                for (Iterator it = genericizableCol.iterator(); it.hasNext();) {

                    ObjectReference objRef = (ObjectReference) it.next();
                    Genericizable genericizableNew = (Genericizable) objRef.getObject();
                    if (GenericHelper.isConfigurable(genericizableNew)) {
                        // A part without a predecessor gets no links copied.
                        Genericizable genericizableOld = (Genericizable) VersionControlHelper.service.predecessorOf(genericizableNew);
                        if (genericizableOld != null) {
                            QueryResult qrGet = getExternalLogicLinks(genericizableOld);
                            while (qrGet.hasMoreElements()) {
                                ExternalLogicLink referenceOld = (ExternalLogicLink) qrGet.nextElement();
                                // Each predecessor link is duplicated and re-pointed at the new
                                // iteration, so the old iteration keeps its own links.
                                ExternalLogicLink referenceNew = (ExternalLogicLink) referenceOld.duplicate();
                                try{
                                referenceNew.setReferencedBy(genericizableNew);
                                }
                                catch(WTPropertyVetoException wtpve)
                                {
                                	throw new WTException(wtpve);
                                }
                                refObjCol.add(referenceNew);
                            }
                        }
                    }
                }
                if (!refObjCol.isEmpty()){
                	// All duplicated links are saved in one call, and only when at least one
                	// exists.
                	PersistenceHelper.manager.save(refObjCol);
                }
            }
        };
        // Registered for NEW_ITERATION, a multi-object event, which is why
        // notifyVetoableMultiObjectEvent is overridden.
        getManagerService().addEventListener(seladapter, VersionControlServiceEvent.generateEventKey("NEW_ITERATION"));
    }

    private void addExternalLogicLinkListener() {
        // Pre-store checks of ExternalLogicLinks are delegated to ExternalLogicLinkListener.
        getManagerService().addEventListener(new ExternalLogicLinkListener(CLASSNAME), PersistenceManagerEvent.generateEventKey("PRE_STORE"));
    }
    
    
    private void addCollapsibleAttributeValidation() {
    	
            ServiceEventListenerAdapter seladapter = new ServiceEventListenerAdapter(getConceptualClassname()) {

            @Override
			public void notifyVetoableMultiObjectEvent(Object anEvent) throws WTException {
                KeyedEvent event = (KeyedEvent) anEvent;
                // Only the WTParts in the pre-store batch are checked, and the check is skipped
                // when there are none.
                WTCollection collectionParts = ((WTCollection) event.getEventTarget()).subCollection(WTPart.class);

                if (collectionParts.isEmpty() == false) {
                    validateCollapsibleAttribute(collectionParts);
                }
            }
        };
        getManagerService().addEventListener(seladapter, PersistenceManagerEvent.generateEventKey("PRE_STORE"));
	}
    
    protected void validateCollapsibleAttribute(WTCollection collectionParts) throws WTException {
    	
    	// Members may be references or parts. Any other type leaves part null and is skipped.
    	for (Object obj : collectionParts) {

    		WTPart part = null;
            if (obj instanceof ObjectReference) {
                part = (WTPart) ((ObjectReference) obj).getObject();
            } else if (obj instanceof WTPart) {
                part = (WTPart) obj;
            }
            if(part != null) {
	            // A collapsible part must be configurable. The first offender throws resource
	            // message 160, which vetoes the store.
	            if (part.isCollapsible() && !GenericHelper.isConfigurable(part)) {
	                throw new WTException(RESOURCE, "160", new Object[] {});
	            }
            }
        }
		
	}
}
