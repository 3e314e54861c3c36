/*
 * Persists a deferred event as its event key, the identifier of the object the event targets, and
 * the StandardEventNotificationDelegate that will handle it, stored as a BLOB column. The
 * composite index on the target's id supports lookups by target. One factory fills all three
 * properties from a key and a delegate; the other returns an initialized record with nothing set.
 */
package wt.notify;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ColumnType;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;
import com.ptc.windchill.annotations.metadata.TableProperties;

import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.ObjectIdentifier;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@GenAsPersistable(
    superClass=WTObject.class,
    serializable=Serialization.EXTERNALIZABLE_BASIC,
    properties={
        @GeneratedProperty(name="eventKey",       type=String.class),
        @GeneratedProperty(name="eventTargetOID", type=ObjectIdentifier.class),
        @GeneratedProperty(
            name="eventDelegate",
            type=StandardEventNotificationDelegate.class,
            columnProperties=@ColumnProperties(columnType=ColumnType.BLOB)
        )
    },
    tableProperties=
        @TableProperties(
            compositeIndex2="eventTargetOID.id"
        )
)
public class DeferredEventNotification extends _DeferredEventNotification
{
    static final long serialVersionUID = 1;


    public static DeferredEventNotification newDeferredEventNotification( String aKey,
                                                                          StandardEventNotificationDelegate aDelegate )
        throws WTException
    {
        DeferredEventNotification n = new DeferredEventNotification();
        // initialize must run before any setter so the persistable base state exists before the
        // properties are filled.
        n.initialize();

        try
        {
            n.setEventKey( aKey );
            // The target identifier is taken from the delegate, so the indexed column and the
            // stored delegate refer to the same object.
            n.setEventTargetOID( aDelegate.getObjectID() );
            n.setEventDelegate( aDelegate );
        }
        catch (WTPropertyVetoException e)
        {
            // A property veto is printed with its stack trace and then rethrown wrapped, so
            // callers only ever see a WTException.
            System.out.println( "***** newDeferredEventNotification() caught exception: " + e );
            e.printStackTrace();
            throw new WTException( e );
        }

        return n;
    }

    // Leaves key, target and delegate unset for the caller to fill in afterwards.
    public static DeferredEventNotification newDeferredEventNotification()
        throws WTException
    {
        DeferredEventNotification n = new DeferredEventNotification();
        n.initialize();
        return n;
    }
}
