// Stand-in for the platform's administrative lock service: sets the lock on an object and stores it.
package wt.fc.adminlock;

import wt.fc.PersistenceHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class AdministrativeLockServerHelper {
	public static AdministrativelyLockable setAdministrativeLock(AdministrativelyLockable object, AdministrativeLockType lock)
			throws WTException, WTPropertyVetoException {
		object.setAdministrativeLock(lock);
		return PersistenceHelper.isPersistent(object) ? (AdministrativelyLockable) PersistenceHelper.manager.modify(object) : object;
	}
}
