// Stand-in for the business administrative change framework's delete processor base for iterated objects: it locates the
// iterations an incoming delete names (by class of the source's local id, name, container path and iteration), records the
// conflicting objects per conflict code (a non latest iteration by its master, checked out objects) and keeps one row per
// located object in the method context's delete report cache ("331" for an object in conflict).
package com.ptc.windchill.bac.delegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ptc.windchill.bac.BACResource;
import com.ptc.windchill.bac.delete.conflict.DeleteConflictResolver;

import wt.clients.ixb.ixbResource;
import wt.conflict.ConflictElement;
import wt.conflict.ConflictType;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fedInfra.FederationActionRequest;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.ixb.bac.ImportReportData;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.method.MethodContext;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public abstract class BACIteratedObjectDeleteProcessor implements BACDeleteProcessor {
	public static final String LOCAL_ID = "localId";
	public static final String NAME = "name";
	public static final String CONTAINER_PATH = "containerPath";
	public static final String ITERATION = "iteration";
	public static final String DELETE_REPORT_CACHE = "DELETE_REPORT_CACHE";

	private final Map<ConflictType, WTCollection> conflictInformation = new HashMap<>();

	@Override
	public int getDeletePriority() {
		return 100;
	}

	protected Map<ConflictType, WTCollection> getConflictInformation() {
		return conflictInformation;
	}

	protected void addConflictInformation(ConflictType type, WTCollection objects) {
		conflictInformation.computeIfAbsent(type, t -> new WTHashSet()).addAll(objects);
	}

	protected DeleteConflictResolver getDeleteConflictResolver(ConflictType type, String className, IXApplicationContext context) {
		return new DeleteConflictResolver(type, className, context);
	}

	/**
	 * The iterations the identity maps name, by master; the named iteration (the latest when none is named). With
	 * checkNonLatest an iteration that is not the latest is a conflict of nonLatestType (recorded by its master, added to
	 * conflicts unless null).
	 */
	protected Map<String, WTArrayList> findIteratedObjects(FederationActionRequest request, List<Map<String, String>> idInfos, boolean checkNonLatest,
			List<ConflictElement> conflicts, ConflictType nonLatestType) throws WTException {
		Map<String, WTArrayList> located = new LinkedHashMap<>();
		WTHashSet nonLatestMasters = new WTHashSet();
		for (Map<String, String> idInfo : idInfos) {
			Iterated found = locate(idInfo);
			if (found == null) {
				continue;
			}
			String key = PersistenceHelper.getObjectIdentifier(found.getMaster()).getStringValue();
			located.computeIfAbsent(key, k -> new WTArrayList()).add(found);
			if (checkNonLatest && !found.isLatestIteration()) {
				nonLatestMasters.add(found.getMaster());
			}
		}
		if (!nonLatestMasters.isEmpty()) {
			addConflictInformation(nonLatestType, nonLatestMasters);
			if (conflicts != null) {
				DeleteConflictResolver resolver = getDeleteConflictResolver(nonLatestType, Iterated.class.getName(), context(request));
				conflicts.add(new ConflictElement(nonLatestType, resolver.getAllResolutions(), resolver.getDefaultResolution(),
						MethodContext.getContext().get("RECEIVED_DELIVERY"),
						new WTMessage(BACResource.class.getName(), "DELETE_CONFLICT_NON_LATEST", new Object[] { identities(nonLatestMasters) })));
			}
		}
		return located;
	}

	private Iterated locate(Map<String, String> idInfo) throws WTException {
		Class c;
		try {
			c = Class.forName(ObjectIdentifier.newObjectIdentifier(idInfo.get(LOCAL_ID)).getClassname());
		} catch (ClassNotFoundException e) {
			throw new WTException(e);
		}
		QuerySpec qs = new QuerySpec(c);
		qs.appendWhere(new SearchCondition(c, "master>name", SearchCondition.EQUAL, idInfo.get(NAME)), new int[] { 0 });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		String path = idInfo.get(CONTAINER_PATH);
		String iteration = idInfo.get(ITERATION);
		while (qr.hasMoreElements()) {
			Iterated candidate = (Iterated) qr.nextElement();
			if (path != null && !path.equals(WTContainerHelper.getPath(((WTContained) candidate).getContainerReference()))) {
				continue;
			}
			if (iteration == null ? candidate.isLatestIteration() : iteration.equals(candidate.getIterationInfo().getIdentifier().getValue())) {
				return candidate;
			}
		}
		return null;
	}

	/** Checked out objects (and working copies) are conflicts of the type, one conflict element for all of them. */
	protected void checkForCheckoutConflicts(List<ConflictElement> conflicts, WTArrayList objects, IXApplicationContext context, ConflictType type)
			throws WTException {
		WTHashSet checkedOut = new WTHashSet();
		for (Iterator it = objects.persistableIterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Workable && (WorkInProgressHelper.isCheckedOut((Workable) o) || WorkInProgressHelper.isWorkingCopy((Workable) o))) {
				checkedOut.add(o);
			}
		}
		if (!checkedOut.isEmpty()) {
			DeleteConflictResolver resolver = getDeleteConflictResolver(type, Workable.class.getName(), context);
			conflicts.add(new ConflictElement(type, resolver.getAllResolutions(), resolver.getDefaultResolution(),
					MethodContext.getContext().get("RECEIVED_DELIVERY"),
					new WTMessage(BACResource.class.getName(), "DELETE_CONFLICT_CHECKED_OUT", new Object[] { identities(checkedOut) })));
			addConflictInformation(type, checkedOut);
		}
	}

	protected boolean isCheckedout(Persistable object, ConflictType type) {
		WTCollection objects = conflictInformation.get(type);
		return objects != null && objects.contains(object);
	}

	protected boolean isNonLatestIteration(Mastered master, ConflictType type) {
		WTCollection masters = conflictInformation.get(type);
		return masters != null && masters.contains(master);
	}

	/** One delete report row per located object: in conflict ("331") when any of the types recorded it or its master. */
	protected void processConflictsForDeleteCache(Map<String, WTArrayList> located, WTArrayList objects, ConflictType... types) throws WTException {
		Map<String, ImportReportData> cache = reportCache(true);
		for (Iterator it = objects.persistableIterator(); it.hasNext();) {
			Iterated object = (Iterated) it.next();
			boolean conflict = false;
			for (ConflictType type : types) {
				WTCollection recorded = conflictInformation.get(type);
				conflict |= recorded != null && (recorded.contains(object) || recorded.contains(object.getMaster()));
			}
			ImportReportData row = new ImportReportData(identityWithoutIteration(object));
			row.setObjType(getObjType());
			row.setStatus(new WTMessage(conflict ? ixbResource.class.getName() : BACResource.class.getName(), conflict ? "331" : "OBJECT_DELETED", null)
					.getLocalizedMessage(SessionHelper.getLocale()));
			cache.put(row.getIdentity(), row);
		}
	}

	/** Removes the object's row (keyed by its identity without iteration) from the delete report cache. */
	protected void removeIdentitiesWithOutIterationFromCache(Iterated object) throws WTException {
		Map<String, ImportReportData> cache = reportCache(false);
		if (cache != null) {
			cache.remove(identityWithoutIteration(object));
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, ImportReportData> reportCache(boolean create) {
		MethodContext mc = MethodContext.getContext();
		Map<String, ImportReportData> cache = (Map<String, ImportReportData>) mc.get(DELETE_REPORT_CACHE);
		if (cache == null && create) {
			cache = new LinkedHashMap<>();
			mc.put(DELETE_REPORT_CACHE, cache);
		}
		return cache;
	}

	private static String identityWithoutIteration(Iterated object) throws WTException {
		String identity = IdentityFactory.getDisplayIdentifier(object.getMaster());
		return object instanceof WTContained ? identity + " (" + WTContainerHelper.getPath(((WTContained) object).getContainerReference()) + ")" : identity;
	}

	private static String identities(WTCollection objects) {
		StringBuilder text = new StringBuilder();
		for (Iterator it = objects.persistableIterator(); it.hasNext();) {
			text.append(text.length() == 0 ? "" : ", ").append(IdentityFactory.getDisplayIdentifier(it.next()));
		}
		return text.toString();
	}

	private static IXApplicationContext context(FederationActionRequest request) {
		IXApplicationContext context = (IXApplicationContext) request.getAttribute("APPLICAITION_CONTEXT");
		return context == null ? null : context.getSubContext();
	}
}
