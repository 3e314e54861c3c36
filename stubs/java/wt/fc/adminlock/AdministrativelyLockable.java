// Stand-in for the platform's administratively lockable objects: objects that carry an administrative lock.
package wt.fc.adminlock;

import wt.fc.Persistable;
import wt.util.WTPropertyVetoException;

public interface AdministrativelyLockable extends Persistable {
	AdministrativeLockType getAdministrativeLock();

	void setAdministrativeLock(AdministrativeLockType lock) throws WTPropertyVetoException;
}
