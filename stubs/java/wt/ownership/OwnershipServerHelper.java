// Stand-in for the platform's server-side ownership service: sets the owner and stores the change.
package wt.ownership;

import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.org.WTPrincipal;
import wt.util.WTException;

public class OwnershipServerHelper {
	public static final Service service = new Service();

	public static class Service {
		/** Makes the principal the owner of the stored object (the flag is not used: no access control here). */
		public Ownable changeOwner(Ownable ownable, WTPrincipal principal, boolean flag) throws WTException {
			ownable.setOwnership(Ownership.newOwnership(principal));
			return (Ownable) PersistenceHelper.manager.modify(ownable);
		}

		/** Makes the principal the owner of every object of the collection. */
		public WTCollection changeOwnership(WTCollection ownables, WTPrincipal principal, boolean flag) throws WTException {
			for (Iterator it = ownables.persistableIterator(); it.hasNext();) {
				changeOwner((Ownable) it.next(), principal, flag);
			}
			return ownables;
		}
	}
}
