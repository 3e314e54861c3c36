// Stand-in for the platform's server-side work-in-progress helper: the per-transaction set of
// objects whose modification is allowed although they are not checked out.
package wt.vc.wip;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.pom.Transaction;
import wt.util.WTException;

public class WorkInProgressServerHelper {
	private static final String TX_KEY = WorkInProgressServerHelper.class.getName() + ".validateModifiable";

	/** Adds the objects to the current transaction's set (created on first use; kept only inside a transaction). */
	public static void putInTxMapForValidateModifiable(WTCollection objects) throws WTException {
		WTCollection set = getTxMapForValidateModifiable();
		if (set == null) {
			set = new WTHashSet();
			Transaction.getGlobalMap().put(TX_KEY, set);
		}
		set.addAll(objects);
	}

	/** The current transaction's set, or null when none was made. */
	public static WTCollection getTxMapForValidateModifiable() {
		return (WTCollection) Transaction.getGlobalMap().get(TX_KEY);
	}
}
