/*
 * Does the database work around saving and deleting navigation criteria, walking the criteria of a
 * collection and storing or removing what belongs to each one. Owners default to the session
 * principal. Config specs are saved and kept as an ordered stored list in which persistable specs
 * become references. Filters are linked to their criteria and saved, and stored filters that are
 * no longer on the criteria are deleted. filtersOf finds stored filters by the criteria's id, and
 * finds none for a criteria that is not yet persistent.
 */
package wt.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.PersistableConfigSpec;

/** Stores and removes what belongs to navigation criteria: owners, config specs and filters. */
public class NavCriteriaPersistenceHelper {
	/** Criteria without an owner are owned by the session's user. */
	public void populateOwners(WTCollection navCriteriaColl) throws WTException {
		for (Iterator it = navCriteriaColl.persistableIterator(NavigationCriteria.class, true); it.hasNext();) {
			NavigationCriteria nc = (NavigationCriteria) it.next();
			// A criteria that already has an owner keeps it. The session principal must be a
			// NavigationCriteriaOwner for the cast to succeed.
			if (nc.getOwnerReference() == null) {
				try {
					nc.setOwner((NavigationCriteriaOwner) SessionHelper.manager.getPrincipal());
				} catch (WTPropertyVetoException e) {
					throw new WTException(e);
				}
			}
		}
	}

	/**
	 * Stores the config specs (persistable ones as objects of their own) and the filters of the
	 * saved criteria; filters no longer on a criteria are removed.
	 */
	public void saveRelatedData(WTCollection navCriteriaColl) throws WTException {
		for (Iterator it = navCriteriaColl.persistableIterator(NavigationCriteria.class, true); it.hasNext();) {
			NavigationCriteria nc = (NavigationCriteria) it.next();
			// Keeps the specs' order. A persistable spec is saved and stored as a reference to
			// what save returned, and any other spec is stored as it is.
			// NavigationCriteriaServerHelper.getConfigSpecs resolves those references again.
			List<Object> stored = new ArrayList<Object>();
			for (ConfigSpec cs : nc.getConfigSpecs()) {
				if (cs instanceof PersistableConfigSpec) {
					stored.add(ObjectReference.newObjectReference(PersistenceHelper.manager.save((PersistableConfigSpec) cs)));
				} else {
					stored.add(cs);
				}
			}
			nc.setStoredConfigSpecs(stored);
			PersistenceServerHelper.manager.update(nc, false);

			// keep holds the filters as saved. The query below runs after the saves, so it also
			// returns the new filters, and keep spares them. For example, with stored A and B and
			// current A and C, the code saves A and C and deletes B.
			WTSet keep = new WTHashSet();
			for (NavigationFilter2 filter : nc.getFilters()) {
				try {
					// Linking the filter before saving is what lets filtersOf find it by the
					// criteria's id.
					filter.setNavCriteria(nc);
				} catch (WTPropertyVetoException e) {
					throw new WTException(e);
				}
				keep.add(PersistenceHelper.manager.save(filter));
			}
			for (NavigationFilter2 old : filtersOf(nc)) {
				if (!keep.contains(old)) {
					PersistenceHelper.manager.delete(old);
				}
			}
		}
	}

	/** Removes the stored persistable config specs of the criteria. */
	public void deleteConfigSpecs(WTCollection navCriteriaColl) throws WTException {
		for (Iterator it = navCriteriaColl.persistableIterator(NavigationCriteria.class, true); it.hasNext();) {
			NavigationCriteria nc = (NavigationCriteria) it.next();
			// Reads the specs stored in the database, not the in-memory list. Inline specs, and
			// specs never stored, are left alone.
			for (ConfigSpec cs : NavigationCriteriaServerHelper.getConfigSpecs(nc)) {
				if (cs instanceof PersistableConfigSpec && PersistenceHelper.isPersistent(cs)) {
					PersistenceHelper.manager.delete((Persistable) cs);
				}
			}
		}
	}

	/** Removes the given filters, and the stored filters of the given criteria. */
	public void deleteFilters(WTCollection coll) throws WTException {
		for (Iterator it = coll.persistableIterator(); it.hasNext();) {
			Object o = it.next();
			// A criteria loses all of its stored filters. A filter is deleted only if it is
			// persistent, and any other object is ignored.
			if (o instanceof NavigationCriteria) {
				for (NavigationFilter2 filter : filtersOf((NavigationCriteria) o)) {
					PersistenceHelper.manager.delete(filter);
				}
			} else if (o instanceof NavigationFilter2 && PersistenceHelper.isPersistent(o)) {
				PersistenceHelper.manager.delete((Persistable) o);
			}
		}
	}

	private static List<NavigationFilter2> filtersOf(NavigationCriteria nc) throws WTException {
		List<NavigationFilter2> result = new ArrayList<NavigationFilter2>();
		// A criteria that has never been stored has no id to query on, so the list stays empty.
		if (!PersistenceHelper.isPersistent(nc)) {
			return result;
		}
		QuerySpec qs = new QuerySpec(NavigationFilter2.class);
		// Matches filters whose criteria reference holds this criteria's id. The index 0 points at
		// the only class in the query.
		qs.appendWhere(new SearchCondition(NavigationFilter2.class, "navCriteriaReference.key.id", "=", PersistenceHelper.getObjectIdentifier(nc).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
		while (qr.hasMoreElements()) {
			result.add((NavigationFilter2) qr.nextElement());
		}
		return result;
	}
}
