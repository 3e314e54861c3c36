package wt.locks;

import java.sql.Timestamp;

import wt.fc.Persistable;
import wt.org.WTPrincipalReference;
import wt.util.WTPropertyVetoException;

/**
 * A business object that carries a {@link Lock}; StandardLockService seizes and releases it and
 * vetoes modification of a seized object by anyone but its locker.
 */
public interface Lockable extends Persistable {
   String LOCK = "lock";
   String LOCKER = "lock.locker";
   String LOCK_NOTE = "lock.note";
   String LOCK_DATE = "lock.date";

   Lock getLock();

   void setLock(Lock lock) throws WTPropertyVetoException;

   /**
    * The locker of the object's lock, or null when it has no lock.
    */
   WTPrincipalReference getLocker();

   String getLockNote();

   /** True when the object's lock is seized. */
   default boolean isLocked() {
      return getLock() != null && getLock().isSeized();
   }

   Timestamp getLockDate();
}
