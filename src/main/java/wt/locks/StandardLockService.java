package wt.locks;

import java.util.Iterator;
import java.util.Map;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.StandardPersistenceManager;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.org.WTPrincipalReference;
import wt.pom.PersistenceException;
import wt.pom.Transaction;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.ServiceEventListenerAdapter;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;

/**
* @exclude
**/

public class StandardLockService extends wt.services.StandardManager implements LockService, java.io.Serializable
{


	private static final String RESOURCE           = "wt.locks.locksResource";
	private static final String CLASSNAME          = StandardLockService.class.getName();	
	/**
	 * Passed to every update so locking and unlocking leave the object's modify date unchanged.
	 */
	private static final boolean LEAVE_MODIFY_DATE = false; 


   /**
	* Returns classname for <B>STANDARD</B> implementation.
	**/
	public String getConceptualClassname() {
	  return CLASSNAME;
	}

	/**
	 * Registers locking events.
	 */
	public void registerEvents( ManagerService caller ) {
		// These keys must match the event types dispatched by lock and unlock.
		caller.addEventBranch( LockServiceEvent.generateEventKey( "PRE_LOCK" ),    LockServiceEvent.class.getName(), "PRE_LOCK" );
		caller.addEventBranch( LockServiceEvent.generateEventKey( "POST_LOCK" ),   LockServiceEvent.class.getName(), "POST_LOCK" );
		caller.addEventBranch( LockServiceEvent.generateEventKey( "PRE_UNLOCK" ),  LockServiceEvent.class.getName(), "PRE_UNLOCK" );
		caller.addEventBranch( LockServiceEvent.generateEventKey( "POST_UNLOCK" ), LockServiceEvent.class.getName(), "POST_UNLOCK" );
	}

	protected void dispatchVetoableEvent( String event_type, Lockable lockable ) throws WTException, WTPropertyVetoException {
	  LockServiceEvent event = new LockServiceEvent( this, event_type, (wt.fc.WTObject) lockable );
	  getManagerService().dispatchVetoableEvent( event, event.getEventKey() );
	}

	protected void dispatchVetoableMultiObjectEvent( String event_type, wt.fc.collections.WTCollection collection ) throws WTException, WTPropertyVetoException {
	  LockServiceEvent event = new LockServiceEvent( this, event_type, collection );
	  getManagerService().dispatchVetoableMultiObjectEvent( event, event.getEventKey() );
	}

	/**
	 * Adds vetoable listeners for persistence events that validate that a
	 * seized Lockable can't be mutated, inflate lockers of found Lockables
	 * and move locks to predecessors before delete.
	 **/
	protected void performStartupProcess() throws ManagerException {

	  /**
	   * STEP #1:
	   *
	   * Disallow mutation on Lockable when Locked.
	   **/
	  getManagerService().addEventListener( new ServiceEventListenerAdapter(
	    getConceptualClassname() ) {
	      // Runs on both PREPARE_FOR_MODIFICATION and PRE_MODIFY so a seized Lockable is vetoed at
	      // either point.
	      public void notifyVetoableEvent( Object obj ) throws WTException {
	        PersistenceManagerEvent eventObj = (PersistenceManagerEvent) obj;
	        if ( eventObj.getTarget() instanceof Lockable ) {
	          validateLock( (Lockable) eventObj.getTarget() );
	        }
	      }
	    }, PersistenceManagerEvent.generateEventKey( "PREPARE_FOR_MODIFICATION" ) );

	  getManagerService().addEventListener( new ServiceEventListenerAdapter(
	    getConceptualClassname() ) {
	      public void notifyVetoableEvent( Object obj ) throws WTException {
	        PersistenceManagerEvent eventObj = (PersistenceManagerEvent) obj;
	        if ( eventObj.getTarget() instanceof Lockable ) {
	          validateLock( (Lockable) eventObj.getTarget() );
	        }
	      }
	    }, PersistenceManagerEvent.generateEventKey( "PRE_MODIFY" ) );

	  /**
	   * STEP #2:
	   *
	   * The "locker" is an ObjectReference to a persisted principal.
	   * We'll inflate the locker when Lockables are found.
	   **/
	  getManagerService().addEventListener( new ServiceEventListenerAdapter(
	    getConceptualClassname() ) {
	      public void notifyVetoableEvent( Object obj ) throws WTException {
	        PersistenceManagerEvent qbeFindEvent = (PersistenceManagerEvent) obj;
	        QueryResult results = qbeFindEvent.getQueryResult();

	        // Inflates only when the display attributes need wt.locks data.
	        if ( StandardPersistenceManager.requiresInflate( "wt.locks", qbeFindEvent.getDisplayAttributes() ) ) {

	          while ( results.hasMoreElements() ) {
	            Object nextElement = results.nextElement();

	            if ( nextElement instanceof Lockable ) {
	              Lockable lockable = (Lockable) nextElement;
	              lockable.getLocker().inflate();
	            }
	          }
	          // Rewinds the result so later consumers iterate from the start.
	          results.reset();
	        }
	      }
	   },PersistenceManagerEvent.generateEventKey("INFLATE_RESULT"));
	   
	   /**
	   * STEP #3:
	   *
	   * Before delete of an iterated object, move any Locks to predecessor objects.
       *
	   **/
	  getManagerService().addEventListener( new ServiceEventListenerAdapter(
	    getConceptualClassname() ) {
	      public void notifyVetoableMultiObjectEvent( Object obj ) throws WTException {
	        PersistenceManagerEvent eventObj  = (PersistenceManagerEvent) obj;
	        WTCollection collection = (WTCollection) eventObj.getEventTarget();

	        if ( collection.containsInstance( Lockable.class ) ) {
	          // Only Lockables that are also Iterated have a predecessor to move the lock to.
	          WTCollection iteratedColl = collection.subCollection( Lockable.class ).subCollection( Iterated.class );
	          moveLockToPredecessor( iteratedColl );
	        }
	      }
	    }, PersistenceManagerEvent.generateEventKey( "PRE_DELETE" ) );
	}


	/**
	 * A missing or free lock always passes; a held lock passes only when its locker key equals the
	 * session principal's identifier.
	 */
	protected void validateLock( Lockable lockable ) throws WTException, LockException {
	  // Only the locker of a seized Lockable may modify it.
	  if ( ( lockable.getLock() != null ) && ( lockable.getLock().isSeized() )
	       && !lockable.getLock().getLocker().getKey().equals( PersistenceHelper.getObjectIdentifier( SessionHelper.manager.getPrincipal() ) ) ) {
	    throw new LockException( RESOURCE, "5", null );
	  }
	}

	public static StandardLockService newStandardLockService()
	            throws WTException
	  {
	    StandardLockService lm = new StandardLockService();
	    lm.initialize();
	    return lm;
	  }


	/**
	  * Lock a Lockable with a note.  If the Locker reference or its principal
	  * is null, we use the session user as the Locker reference for the lock.
	  *
	 * @exception WTException
	 * @exception LockException
	 * @exception WTPropertyVetoException
   * @exception PersistenceException
	**/
	public Lockable lock( Lockable lockable , WTPrincipalReference lockerRef , String note ) throws WTException, LockException, WTPropertyVetoException, PersistenceException {
	  // Created up front but started only around the update, so refresh, checks and events run
	  // outside it.
	  Transaction transaction = new Transaction();

	  /* If you don't pass in a locker to lock on, assume the session user is the right one. */
	  if ( ( lockerRef == null ) || ( lockerRef.getPrincipal() == null ) ) {
	    lockerRef = SessionHelper.manager.getPrincipalReference();
	  }

	  if ( lockable.getLock() == null ) {
	    // Gives the Lockable a Lock so the seized check below cannot hit null.
	    lockable.setLock( Lock.newLock() );
	  }

	  if ( PersistenceHelper.isPersistent( lockable ) ) {
	    // The refreshed object replaces the argument, so the seized check sees stored state;
	    // callers must use the return value.
	    lockable = (Lockable) PersistenceHelper.manager.refresh( lockable );

	    if ( lockable.getLock().isSeized() ) {
	      throw new LockException( RESOURCE, "3", null );
	    }

	    /* If the user does not have MODIFY rights, then throw a lock-permission exception. */
	    if ( !AccessControlHelper.manager.hasAccess( lockerRef.getPrincipal(), lockable, AccessPermission.MODIFY) ) {
	      throw new LockException( RESOURCE, "6", null );
	    }
	    // Dispatched before seize, so a veto stops the lock before anything is stored.
	    dispatchVetoableEvent( "PRE_LOCK", lockable );
	    lockable.getLock().seize( lockerRef, note );

	    try {
	      transaction.start();
	      // update without changing the modify date
	      PersistenceServerHelper.manager.update( lockable, LEAVE_MODIFY_DATE );
	      transaction.commit();
	      // Clearing the transaction marks success; any failure in update or commit leaves it set
	      // and rolls back.
	      transaction = null;
	    }
	    finally {
	      if ( transaction!=null ) transaction.rollback();
	    }

	    dispatchVetoableEvent( "POST_LOCK", lockable );

	  } else {
	    // Objects not yet persisted get the lock assigned with no refresh, access check or events.
	    LockHelper.assignLock( lockable, lockerRef, note );
	  }

	  return lockable;
	}


  /**
	 * Locks the passed Lockables with notes.  Throws if a persistent
   * Lockable is already locked.
   *
   * @param references the Lockables to be locked, mapped to their locker references.
   * @param notes the notes
	* @exception WTException
	* @exception LockException
	 * @exception WTPropertyVetoException
   * @exception PersistenceException
   **/
  public void lock( WTKeyedMap references, Map<Lockable, String> notes )
                throws WTException, LockException, WTPropertyVetoException, PersistenceException
  {
    CollectionsHelper.validate( references.wtKeySet(), Lockable.class );
    // MODIFY is checked for the session user over all keys at once, not for each mapped locker.
    AccessControlHelper.manager.checkAccess( references.wtKeySet(), AccessPermission.MODIFY );
    WTSet lockeds = new WTHashSet();
    WTPrincipalReference lockerRef = SessionHelper.manager.getPrincipalReference();

    // No refresh and no Lock creation here, so each Lockable must already carry a Lock in its
    // current state.
    for ( Iterator iter = references.wtKeySet().persistableCollection().iterator(); iter.hasNext(); ) {
      Lockable nextLockable = (Lockable) iter.next();
      // A key mapped to null is locked by the session user.
      WTPrincipalReference lockerRef2 = (WTPrincipalReference)references.get( nextLockable );

      if ( lockerRef2 == null ) {
        lockerRef2 = lockerRef;
      }
      // A Lockable with no note entry is seized with a null note.
      String note = notes.get( nextLockable );

      if ( PersistenceHelper.isPersistent( nextLockable ) ) {
        // Throws before any update, so one held lock aborts the whole batch.
        if ( nextLockable.getLock().isSeized() ) {
          throw new LockException( RESOURCE, "3", null );
        }
        nextLockable.getLock().seize( lockerRef2, note );
        lockeds.add( nextLockable );

      } else {
        LockHelper.assignLock( nextLockable, lockerRef2, note );
      }
    }

    // Both events fire even when nothing persistent was seized.
    dispatchVetoableMultiObjectEvent( "PRE_LOCK", lockeds );
    if ( lockeds.size() > 0 ) {
     PersistenceServerHelper.manager.update( lockeds, LEAVE_MODIFY_DATE );
    }
    dispatchVetoableMultiObjectEvent( "POST_LOCK", lockeds );
  }

  /**
  Lock a <code>Lockable</code> with the principal identified in the the
  <code>WTPrincipalReference</code> supplied as the second parameter.
  @exception WTException
  @exception LockException
  @exception WTPropertyVetoException
  @exception PersistenceException
  **/
  public Lockable lock( Lockable lockable, WTPrincipalReference ref ) throws WTException, LockException, WTPropertyVetoException, PersistenceException {
    return ( lock( lockable , ref, null ) );
  }

  /**
  Lock a <code>Lockable</code> with the provided note.
  @exception WTException
  @exception LockException
  @exception WTPropertyVetoException
  @exception PersistenceException
  **/
  public Lockable lock( Lockable lockable, String note ) throws WTException, LockException, WTPropertyVetoException, PersistenceException {
    return ( lock( lockable , null, note ) );
  }

  /**
  Lock a <code>Lockable</code>.
  @exception WTException
  @exception LockException
  @exception WTPropertyVetoException
  @exception PersistenceException
  **/
  public Lockable lock( Lockable lockable ) throws WTException, LockException, WTPropertyVetoException, PersistenceException {
    return ( lock( lockable , null, null ) );
  }


  /**
  * Unlock a lock. The caller must be the owner of the lock or
  * be an admin by having ADMINISTRATIVE permission.
  *
  * @exception WTException
  * @exception LockException
  * @exception WTPropertyVetoException
  * @exception PersistenceException
  **/
public Lockable unlock( Lockable lockable , WTPrincipalReference userRef ) throws WTException, LockException, WTPropertyVetoException, PersistenceException {
	  Transaction transaction = new Transaction();

	  if ( userRef == null ) {
	    userRef = SessionHelper.manager.getPrincipalReference();
	  }

	  if ( PersistenceHelper.isPersistent( lockable ) ) {
	    lockable = (Lockable) PersistenceHelper.manager.refresh( lockable );
	  }

	  if ( lockable.getLock() == null ) {
	    lockable.setLock( Lock.newLock() );
	  }

	  // Allowed when the user is the current locker or holds ADMINISTRATIVE on the object;
	  // otherwise fails.
	  if ( ( lockable.getLock().getLocker().getKey() != null ) && ( lockable.getLock().getLocker().getKey().equals( PersistenceHelper.getObjectIdentifier( userRef.getPrincipal() ) ) )
	       ||

	       AccessControlHelper.manager.hasAccess( userRef.getPrincipal(), lockable, AccessPermission.ADMINISTRATIVE ) )
	  {
	    if ( PersistenceHelper.isPersistent( lockable ) ) {
	      // Refreshed before the ownership check, so both checks use stored state.
	      if ( !lockable.getLock().isSeized() ) {
	        throw new LockException( RESOURCE, "4", null );
	      }

	      /* If the user does not have MODIFY rights, then throw a lock-permission exception. */
	      if ( !AccessControlHelper.manager.hasAccess( userRef.getPrincipal(), lockable, AccessPermission.MODIFY) ) {
	        throw new LockException( RESOURCE, "6", null );
	      }
	      dispatchVetoableEvent( "PRE_UNLOCK", lockable );
	      lockable.getLock().release();
	      try {
	        transaction.start();
	        // update without changing the modify date
	        PersistenceServerHelper.manager.update( lockable, LEAVE_MODIFY_DATE );
	        transaction.commit();
	        transaction = null;
	      }
	      finally {
	        if ( transaction!=null ) transaction.rollback();
	      }
	      dispatchVetoableEvent( "POST_UNLOCK", lockable );
	    } else {
	      // Objects not yet persisted are released with no events.
	      LockHelper.releaseLock( lockable );
	    }
	  } else {
	    throw new LockException( RESOURCE, "7", null );
	  }

	  return lockable;
	}

	/**
	 * Unlock a List of Lockables. A user must be the owner
      of the Lockable locks or the session user must
      be an administrator to unlock Lockables that he/she
      does not own.
	 * @param lockeds the collection of referencess to be unlocked.
	 * @exception WTException
	 * @exception LockException
	 * @exception WTPropertyVetoException
	 * @exception PersistenceException
   **/
  public void unlock( WTSet lockeds )
	        throws WTException, LockException, WTPropertyVetoException, PersistenceException
	{
	  CollectionsHelper.validate( lockeds, Lockable.class );
	  // Ownership is checked for the whole set before any lock is released.
	  validateUnlockPermissions( lockeds );
	  WTSet objectsCollection = new WTHashSet();
	  for ( Iterator iter = lockeds.persistableCollection().iterator(); iter.hasNext(); ) {
	    Lockable nextLockable = (Lockable) iter.next();

	    if ( PersistenceHelper.isPersistent( nextLockable ) ) {
	      if ( nextLockable.getLock().isSeized() ) {
	        nextLockable.getLock().release();
	        objectsCollection.connect( nextLockable, lockeds );
	      } else {
	        // Any free persistent Lockable aborts the batch before events or updates.
	        throw new LockException( RESOURCE, "4", null );
	      }

	    } else {
	      LockHelper.releaseLock( nextLockable );
	    }
	  }

	  dispatchVetoableMultiObjectEvent( "PRE_UNLOCK", objectsCollection );
	  if ( objectsCollection.size() > 0 ) {
	    // MODIFY is checked for the session user over the whole batch, after PRE_UNLOCK listeners
	    // have run.
	    if ( !AccessControlHelper.manager.hasAccess( objectsCollection, AccessPermission.MODIFY ) ) {
	      throw new LockException( RESOURCE, "6", null );
	    }
	    PersistenceServerHelper.manager.update(  objectsCollection, LEAVE_MODIFY_DATE );
	  }
	  dispatchVetoableMultiObjectEvent( "POST_UNLOCK", objectsCollection );
	}

  /**
  UnLock a <code>Lockable</code>.
  @exception WTException
  @exception LockException
  @exception WTPropertyVetoException
  @exception PersistenceException
  **/
  public Lockable unlock( Lockable lockable ) throws WTException, LockException, WTPropertyVetoException, PersistenceException {
    return ( unlock( lockable, null ) );
  }

  /**
   * For each locked object being deleted, locks its predecessor with the same locker, so the lock
   * survives the delete.
   */
  protected void moveLockToPredecessor( wt.fc.collections.WTCollection coll ) throws WTException {
	  Iterator iter = coll.persistableIterator();

	  while ( iter.hasNext() ) {
	    Lockable lockedObj = (Lockable) iter.next();

	    if ( LockHelper.isLocked( lockedObj ) ) {
	      ObjectReference pred = VersionControlHelper.getPredecessor( (Iterated) lockedObj );

	      // Skipped when there is no predecessor or it is being deleted in the same batch.
	      if ( ( pred.getKey() != null ) && !coll.contains( pred ) ) {
	        Lockable predLkble = (Lockable) pred.getObject();

	        if ( !LockHelper.isLocked( predLkble ) ) {
	          try {
	            // Goes through lock, so the predecessor is refreshed, checked for MODIFY by that
	            // locker and gets lock events.
	            lock( predLkble, lockedObj.getLocker() );
	          }
	          catch ( WTPropertyVetoException e ) {
	            throw new LockException( e );
	          }
	        }

	      }
	    }
	  }
	}

	/**
	  * This method will throw a LockException if the session principal is not the
	  * locker of some of the objects and lacks Administrative privileges on them.
	  */
	private void validateUnlockPermissions( WTSet unlockables ) throws WTException {
	  WTPrincipalReference user = SessionHelper.manager.getPrincipalReference();
	  WTCollection lockables = new WTHashSet();

	  for ( Iterator iter = unlockables.persistableCollection().iterator(); iter.hasNext(); ) {
	    Lockable lockable = (Lockable) iter.next();

	    // Only locks held by another principal need ADMINISTRATIVE; free locks and the session
	    // user's own locks pass.
	    if ( ( lockable.getLock().getLocker().getKey() != null ) && !( lockable.getLock().getLocker().getKey().equals( PersistenceHelper.getObjectIdentifier( user.getPrincipal() ) ) ) ) {
	      lockables.add( lockable );
	    }
	  }
	  if ( lockables.size() > 0 ) {
	    if ( !AccessControlHelper.manager.hasAccess( lockables, AccessPermission.ADMINISTRATIVE ) ) {
	      throw new LockException( RESOURCE, "7", null );
	    }
	  }
	}

}
