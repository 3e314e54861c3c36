/*
 * Declares the remote lock operations. Single-object forms return a Lockable; collection forms
 * take a keyed map with notes for locking or a set for unlocking, and return nothing. The shorter
 * overloads leave out the locker, the note, or both.
 */
package wt.locks;

import java.util.Map;

import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.method.RemoteInterface;
import wt.org.WTPrincipalReference;
import wt.pom.PersistenceException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Locks and unlocks Lockable objects. Implemented by StandardLockService; reached through
 * {@link LockHelper#service}.
 */
@RemoteInterface
public interface LockService {
   Lockable lock(Lockable lockable, WTPrincipalReference lockerRef, String note)
         throws WTException, LockException, WTPropertyVetoException, PersistenceException;

   /**
    * Collection form: notes maps each Lockable to its own lock note in place of a single note
    * argument.
    */
   void lock(WTKeyedMap references, Map<Lockable, String> notes)
         throws WTException, LockException, WTPropertyVetoException, PersistenceException;

   Lockable lock(Lockable lockable, WTPrincipalReference ref)
         throws WTException, LockException, WTPropertyVetoException, PersistenceException;

   Lockable lock(Lockable lockable, String note)
         throws WTException, LockException, WTPropertyVetoException, PersistenceException;

   Lockable lock(Lockable lockable) throws WTException, LockException, WTPropertyVetoException, PersistenceException;

   /**
    * Unlock form that names a principal reference alongside the object.
    */
   Lockable unlock(Lockable lockable, WTPrincipalReference userRef)
         throws WTException, LockException, WTPropertyVetoException, PersistenceException;

   void unlock(WTSet lockeds) throws WTException, LockException, WTPropertyVetoException, PersistenceException;

   Lockable unlock(Lockable lockable) throws WTException, LockException, WTPropertyVetoException, PersistenceException;
}
