package wt.ixb.epm.handlers.forclasses;

import java.util.Iterator;
import java.util.List;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.epm.build.EPMBuildRuleSequence;
import wt.epm.modelitems.ModelItem;
import wt.fc.BinaryLink;
import wt.fc.PersistenceHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.SequencePool;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.part.WTPart;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * The build rules behind imported build histories: the rule id a source and target pair keeps (the
 * id of the rule or history already between them, else a new one from the rule id sequence), the
 * rules between targets and their sources, and the rules, histories and rule associations from a
 * source (or an iteration of a source master) to a child part master.
 */
public class ExpImpLinkHelper {
	private static final SequencePool RULE_IDS = new SequencePool(EPMBuildRuleSequence.class);

	private static Object sourceKey(Persistable source) {
		return source instanceof ModelItem ? ((ModelItem) source).getMaster() : source;
	}

	private static boolean sameSource(Persistable source, Persistable other) {
		return other != null && PersistenceHelper.isEquivalent((Persistable) sourceKey(source), (Persistable) sourceKey(other));
	}

	private static List<Object> stored(Class linkClass) throws WTException {
		java.util.ArrayList<Object> links = new java.util.ArrayList<Object>();
		for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(linkClass)); qr.hasMoreElements();) {
			links.add(qr.nextElement());
		}
		return links;
	}

	/**
	 * For target to sources: [target to (document to rule id), target to (model item master to rule
	 * id)].
	 */
	public static Object[] getUniqueIds(WTKeyedMap targetSources) throws WTException {
		WTKeyedMap forDocs = new WTKeyedHashMap();
		WTKeyedMap forModelItems = new WTKeyedHashMap();
		List<Object> rules = stored(EPMBuildRule.class);
		List<Object> histories = stored(EPMBuildHistory.class);
		for (Iterator it = targetSources.wtKeySet().persistableIterator(); it.hasNext();) {
			Persistable target = (Persistable) it.next();
			WTKeyedMap docIds = new WTKeyedHashMap();
			WTKeyedMap itemIds = new WTKeyedHashMap();
			for (Iterator s = ((WTCollection) targetSources.get(target)).persistableIterator(); s.hasNext();) {
				Persistable source = (Persistable) s.next();
				Long id = null;
				for (Object o : rules) {
					EPMBuildRule rule = (EPMBuildRule) o;
					if (id == null && PersistenceHelper.isEquivalent(target, rule.getBuildTarget()) && sameSource(source, rule.getBuildSource())) {
						id = rule.getUniqueID();
					}
				}
				for (Object o : histories) {
					EPMBuildHistory history = (EPMBuildHistory) o;
					if (id == null && PersistenceHelper.isEquivalent(target, history.getBuilt()) && sameSource(source, history.getBuiltBy())) {
						id = history.getBuildRuleID();
					}
				}
				if (id == null) {
					id = RULE_IDS.next();
				}
				if (source instanceof ModelItem) {
					itemIds.put(((ModelItem) source).getMaster(), id);
				} else {
					docIds.put(source, id);
				}
			}
			forDocs.put(target, docIds);
			forModelItems.put(target, itemIds);
		}
		return new Object[] { forDocs, forModelItems };
	}

	/** For target to sources: [target to (document to rule), target to (model item to rule)]. */
	public static Object[] getRules(WTKeyedMap targetSources) throws WTException {
		WTKeyedMap docRules = new WTKeyedHashMap();
		WTKeyedMap itemRules = new WTKeyedHashMap();
		List<Object> rules = stored(EPMBuildRule.class);
		for (Iterator it = targetSources.wtKeySet().persistableIterator(); it.hasNext();) {
			Persistable target = (Persistable) it.next();
			for (Iterator s = ((WTCollection) targetSources.get(target)).persistableIterator(); s.hasNext();) {
				Persistable source = (Persistable) s.next();
				for (Object o : rules) {
					EPMBuildRule rule = (EPMBuildRule) o;
					if (PersistenceHelper.isEquivalent(target, rule.getBuildTarget()) && PersistenceHelper.isEquivalent(source, rule.getBuildSource())) {
						WTKeyedMap map = (WTKeyedMap) (source instanceof EPMDocument ? docRules : itemRules).get(target);
						if (map == null) {
							map = new WTKeyedHashMap();
							(source instanceof EPMDocument ? docRules : itemRules).put(target, map);
						}
						map.put(source, rule);
					}
				}
			}
		}
		return new Object[] { docRules, itemRules };
	}

	/**
	 * For each [source or source master, model item master or null, child part master, flag]: the
	 * rules, histories and rule associations from that source (an iteration of it, for a master) to
	 * an iteration of the child part master, keyed by the first entry.
	 */
	public static WTKeyedMap getAssociations(List entries) throws WTException {
		WTKeyedMap result = new WTKeyedHashMap();
		List<Object> links = stored(EPMBuildRule.class);
		links.addAll(stored(EPMBuildHistory.class));
		links.addAll(stored(EPMBuildRuleAssociationLink.class));
		for (Object e : entries) {
			Object[] entry = (Object[]) e;
			Persistable source = (Persistable) entry[0];
			Persistable childMaster = (Persistable) entry[2];
			for (Object o : links) {
				BinaryLink link = (BinaryLink) o;
				Persistable from = link.getRoleAObject();
				Persistable to = link.getRoleBObject();
				boolean fromSource = PersistenceHelper.isEquivalent(source, from)
						|| (from instanceof Iterated && PersistenceHelper.isEquivalent(source, ((Iterated) from).getMaster()));
				if (fromSource && to instanceof WTPart && PersistenceHelper.isEquivalent(childMaster, ((WTPart) to).getMaster())) {
					WTHashSet set = (WTHashSet) result.get(source);
					if (set == null) {
						set = new WTHashSet();
						result.put(source, set);
					}
					set.add(link);
				}
			}
		}
		return result;
	}
}
