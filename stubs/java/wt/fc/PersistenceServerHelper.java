// Stand-in for the platform's server-side persistence helper: the low-level manager (no events,
// no access checks) and its shortcuts.
package wt.fc;

import wt.util.WTException;

public class PersistenceServerHelper {
	public static final PersistenceManagerSvr manager = StandardPersistenceManager.getInstance();

	public static QueryResult expand(Persistable obj, String role, wt.query.QuerySpec spec, boolean onlyOtherSide) throws WTException {
		return manager.expand(obj, role, spec, onlyOtherSide);
	}

	public static void modify(Persistable obj) throws WTException {
		manager.update(obj);
	}
}
