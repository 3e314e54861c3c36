package wt.locks;

import com.ptc.windchill.annotations.metadata.GenAsObjectMappable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;

import java.io.IOException;
import java.io.ObjectInput;
import java.sql.Timestamp;

import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Generates the date, note and locker properties with protected setters; the listed version value
 * is the one readVersion_1572645052858684233L is named after, and the note is limited to 2000.
 */
@GenAsObjectMappable(
    versions={-1572645052858684233L},
    properties={
        @GeneratedProperty(
            name="date",
            type=Timestamp.class,
            javaDoc="The date when a lock had been placed on an object.",
            accessors=@PropertyAccessors(
                setAccess=SetAccess.PROTECTED
            )
        ),
        @GeneratedProperty(
            name="note",
            type=String.class,
            initialValue="\"\"",
            javaDoc="The note explaining why the object was locked.",
            accessors=@PropertyAccessors(
                setAccess=SetAccess.PROTECTED
            ),
            constraints=@PropertyConstraints(
                upperLimit = 2000
            )
        ),
        @GeneratedProperty (
            name = "locker",
            type = WTPrincipalReference.class,
            javaDoc = "The reference to a persisted principal who placed the lock on " +
                      "the object.",
            accessors=@PropertyAccessors(
                setAccess = SetAccess.PROTECTED
            ),
            constraints=@PropertyConstraints(
                required=true
            )
        )
    }
)
/**
* The Lock object represents the basic lock information to be set on a business object
* that is Lockable.
* See {@link com.ptc.windchill.annotations.metadata.GenAsObjectMappable @GenAsObjectMappable}
*/
public final class Lock extends _Lock {


  /**
   * Locks an object with the specified principal and note.
   *
   * @param lockerRef The reference to the principal acquiring the lock.
   * @param note A hopefully helpful note describing why we are locking the object.
   * @exception LockException
   * @exception WTPropertyVetoException
   * @exception WTException
   **/
  public void seize( WTPrincipalReference lockerRef, String note )
           throws WTException, LockException, WTPropertyVetoException {
    // Only a free lock can be seized; seizing a held lock throws rather than replacing the current
    // locker.
    if ( !isSeized() ) {
      try {
        setDate( new Timestamp( System.currentTimeMillis() ) );
        setNote( note );
        // Stores a new reference built from the principal rather than lockerRef itself; a null
        // lockerRef fails here after date and note are already set.
        setLocker( WTPrincipalReference.newWTPrincipalReference( lockerRef.getPrincipal() ) );
      }
      catch ( WTException e ) {
        // Rewrapped so callers see a LockException.
        throw new LockException( e );
      }
    } else {
      throw new LockException( "wt.locks.locksResource", "3", null );
    }
  }

  /**
   * Releases this lock.
   *
   * @exception LockException
   * @exception WTPropertyVetoException
   * @exception WTException
   **/
  public void release() throws WTException, LockException, WTPropertyVetoException {
    if ( isSeized() ) {
      try {
        setDate( null );
        setNote( "" );
        // Resets to the same empty state initialize sets up, so a released lock matches a new one.
        setLocker( WTPrincipalReference.newWTPrincipalReference() );
      }
      catch ( WTException wte ) {}
    } else {
      throw new LockException( "wt.locks.locksResource", "4", null );
    }
  }

  /**
   * Returns true if this Lock is currently seized.
   **/
  public boolean isSeized() {
    // The locker key alone marks a seized lock; date and note are not consulted.
    return ( getLocker().getKey() != null );
  }

  /**
   * Constructs a new <code>Lock</code> Object.
   *
   * @exception WTException
   **/
  public static Lock newLock() throws WTException {
    // Use this factory rather than the constructor, since initialize gives the locker a non-null
    // reference that isSeized relies on.
    Lock lk = new Lock();
    lk.initialize();
    return lk;
  }

  /**
   * Initializes the necessary attributes of an instance of <code>Lock</code>
   *
   * @exception WTException
   **/
  protected void initialize() throws WTException {
    try {
      setDate( null );
      setNote( "" );
      setLocker( WTPrincipalReference.newWTPrincipalReference() );
    }
    catch ( WTPropertyVetoException pve )  {}
    catch ( WTException wte )  {}
  }

  /**

   * Reads the fields written for this class version from the stream.

   */
  boolean readVersion_1572645052858684233L(ObjectInput in, long v, boolean passSuperIn) throws IOException, ClassNotFoundException {
    // Reads in the order date, locker, note, which must match how this version was written.
    date = (java.sql.Timestamp) in.readObject();
    locker = (WTPrincipalReference) in.readObject();
    note = (String) in.readObject();
    return true;
  }

  /**
    Serial version UID
  */
  static final long serialVersionUID = 1;


}
