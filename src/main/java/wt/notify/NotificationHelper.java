/*
 * Gives static access to the NotificationManager service, which ServiceFactory supplies when the
 * class is first initialized, plus a query condition on Notifiable objects. Its Externalizable
 * form holds no fields: writeExternal stores only a version number, and readExternal accepts the
 * current number or one older format number. Reading the older format from a PDSObjectInput asks
 * EvolvableHelper to rewrite the stored blob; any other number is rejected.
 */
package wt.notify;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.query.SearchCondition;
import wt.query.WhereExpression;
import wt.services.ServiceFactory;
import wt.util.WTException;

public class NotificationHelper implements Externalizable
{
    private static final String RESOURCE = "wt.notify.notifyResource";
    private static final String CLASSNAME = NotificationHelper.class.getName();

    /**
     * Looked up once during class initialization and shared by every caller.
     */
    public static final NotificationManager manager = (NotificationManager) ServiceFactory.getService( NotificationManager.class );

    static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    protected static final long OLD_FORMAT_VERSION_UID = -7697108530885815646L;


    /**
     * Empty constructor.
     */
    public NotificationHelper()
    {

    }

    /*** Externalizable support ***/

    public void writeExternal( ObjectOutput output ) throws IOException
    {
        // Only the version marker is written, because the helper has no state of its own.
        output.writeLong( EXTERNALIZATION_VERSION_UID );
    }

    public void readExternal( ObjectInput input ) throws IOException, ClassNotFoundException
    {
        long version = input.readLong();
        // The version read here selects which reader, if any, accepts the rest of the stream.
        readVersion( this, input, version, false, false );
    }

    /**
     * The current version reads nothing more; any other number is passed to readOldVersion, which
     * throws unless it knows the number, so the blob rewrite is requested only after an accepted
     * older version.
     */
    protected boolean readVersion( NotificationHelper helper, ObjectInput input, long theVersion, boolean skipSuper, boolean skipBase )
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        if ( theVersion == EXTERNALIZATION_VERSION_UID )
        {
            return readVersion957977401221134810L( input, theVersion, skipBase );
        }

        boolean result = readOldVersion( input, theVersion, skipSuper, skipBase );

        if ( input instanceof PDSObjectInput )
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();

        return result;
    }

    /**
     * The older format carries no data, so accepting it just returns true; any other number throws
     * InvalidClassException giving both the stream's and the local version.
     */
    private boolean readOldVersion( ObjectInput input, long theVersion, boolean skipSuper, boolean skipBase ) throws IOException, ClassNotFoundException
    {
        boolean result = true;

        if ( theVersion == OLD_FORMAT_VERSION_UID )
        {
            return result;
        }

        throw new InvalidClassException(
                CLASSNAME,
                "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + theVersion + " " +
                "local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }

    private boolean readVersion957977401221134810L( ObjectInput input, long theVersion, boolean superAlreadyRead )
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        return true;
    }

    /**
     * Builds a search condition on the eventSet attribute of Notifiable; any failure is printed
     * and rethrown wrapped in WTException.
     */
    public static WhereExpression getWhereEventSetIsNotNull()
        throws WTException
    {
        try
        {
            SearchCondition sc = new SearchCondition( Notifiable.class, "eventSet", false );
            return sc;
        }
        catch (Exception e)
        {
            System.out.println( "**** getWhereEventSetIsNotNull caught exception: " + e );
            throw new WTException( e );
        }
    }
}
