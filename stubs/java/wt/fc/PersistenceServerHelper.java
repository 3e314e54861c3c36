// Stand-in for the platform's server-side persistence helper: the low-level manager (no events,
// no access checks) and its shortcuts.
package wt.fc;

import wt.util.WTException;

public class PersistenceServerHelper {
	public static final PersistenceManagerSvr manager = StandardPersistenceManager.getInstance();

	public static QueryResult expand(Persistable obj, String role, wt.query.QuerySpec spec, boolean onlyOtherSide) throws WTException {
		return manager.expand(obj, role, spec, onlyOtherSide);
	}

	/** The links of the class that hold one of the objects on one side and another object in the named role. */
	public static ExpandResult expand(wt.fc.collections.WTCollection objs, String role, Class linkClass) throws WTException {
		ObjectVector v = new ObjectVector();
		ExpandResult result = new ExpandResult(v);
		java.util.Set<Object> seen = new java.util.HashSet<>();
		for (java.util.Iterator it = objs.persistableIterator(); it.hasNext();) {
			Persistable obj = (Persistable) it.next();
			QueryResult qr = manager.expand(obj, role, linkClass, false);
			while (qr.hasMoreElements()) {
				Object link = qr.nextElement();
				result.addLink(obj, (Persistable) link);
				if (seen.add(PersistenceHelper.getObjectIdentifier((Persistable) link))) {
					v.addElement(link);
				}
			}
		}
		return result;
	}

	/**
	 * Stores a copy of each link whose object in the named role is a key of the map, with that
	 * role set to the key's value; the other role and the link's attributes are kept.
	 */
	public static void copyLinks(QueryResult links, String role, wt.fc.collections.WTKeyedMap map) throws WTException {
		while (links.hasMoreElements()) {
			BinaryLink link = (BinaryLink) links.nextElement();
			Object target = map.get(StandardPersistenceManager.roleObjectOf(link, role));
			if (target instanceof WTReference) {
				target = ((WTReference) target).getObject();
			}
			if (target != null) {
				manager.copyLink(link, (Persistable) target, role, null);
			}
		}
	}

	public static void modify(Persistable obj) throws WTException {
		manager.update(obj);
	}

	/** Writes the objects as they are, each with the modify stamp the map gives it (when it gives one). */
	public static void modify(wt.fc.collections.WTCollection objs, java.util.Map stamps) throws WTException {
		for (Object o : objs.persistableCollection()) {
			Persistable p = (Persistable) o;
			Object stamp = stamps == null ? null : stamps.get(p);
			if (stamp != null) {
				p.getPersistInfo().setModifyStamp((java.sql.Timestamp) stamp);
			}
			manager.update(p, stamp == null);
		}
	}
}
