package wt.locks;

import wt.org.WTPrincipalReference;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Entry to the lock service and the plain lock operations on objects not yet persisted.
 */
public class LockHelper {
   public static final LockService service = ServiceFactory.getService(LockService.class);

   /**
    * True when the object's lock is seized.
    */
   public static boolean isLocked(Lockable lockable) throws WTException {
      return lockable.getLock() != null && lockable.getLock().isSeized();
   }

   /**
    * The locker of the object, or null when it is not locked.
    */
   public static WTPrincipalReference getLocker(Lockable lockable) throws WTException {
      return isLocked(lockable) ? lockable.getLock().getLocker() : null;
   }

   /**
    * Seizes the lock of an object in memory (no refresh, access check, events or update).
    */
   static void assignLock(Lockable lockable, WTPrincipalReference lockerRef, String note)
         throws WTException, LockException, WTPropertyVetoException {
      if (lockable.getLock() == null) {
         lockable.setLock(Lock.newLock());
      }
      lockable.getLock().seize(lockerRef, note);
   }

   /**
    * Releases the lock of an object in memory.
    */
   static void releaseLock(Lockable lockable) throws WTException, LockException, WTPropertyVetoException {
      if (lockable.getLock() == null) {
         lockable.setLock(Lock.newLock());
      }
      lockable.getLock().release();
   }
}
