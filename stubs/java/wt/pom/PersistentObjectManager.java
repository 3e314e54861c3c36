// Stand-in for the platform's persistent object manager: the low-level access to stored objects
// and the connection the current method context holds.
package wt.pom;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.method.MethodContext;
import wt.util.WTException;

public class PersistentObjectManager {
	private static final PersistentObjectManager POM = new PersistentObjectManager();

	public static PersistentObjectManager getPom() {
		return POM;
	}

	public Persistable query(ObjectIdentifier oid) throws WTException {
		return PersistenceServerHelper.manager.restore(oid);
	}

	/** Gives back the connection the current method context holds, unless a transaction is using it. */
	public static void forceFreeUserConnection() {
		MethodContext context = MethodContext.getContext();
		if (context != null && !Transaction.isActiveTransaction()) {
			context.freeConnection();
		}
	}
}
