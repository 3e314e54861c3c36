/*
 * Enables the lifecycle history action only for LifeCycleManaged objects and reports the service
 * name "LIFECYCLEHISTORY". Its stream form is only a version long: writeExternal writes the
 * current one, and readExternal passes the number read to readVersion. That method accepts the
 * current or the old format, neither of which carries fields, and throws for anything else. The
 * URL subclass builds on this stream layout.
 */
package wt.lifecycle;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.enterprise.ActionDelegate;
import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTMessage;

public class LifeCycleHistoryActionDelegate
implements ActionDelegate, Externalizable
{
    private static final String RESOURCE = "wt.lifecycle.lifecycleResource";
    private static final String CLASSNAME = LifeCycleHistoryActionDelegate.class.getName();
    public static final String CONTEXT_SERVICE_NAME = "LIFECYCLEHISTORY";
    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;


    protected static final long OLD_FORMAT_VERSION_UID = -2148961308954869082L;

    public LifeCycleHistoryActionDelegate() {
        super();
    }

    /**
     * The stream form is only this number; there are no instance fields to write.
     */
    public void writeExternal(ObjectOutput output) throws IOException
    {
        output.writeLong( EXTERNALIZATION_VERSION_UID );
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        long ver = input.readLong();
        readVersion(this, input, ver, false, false);
    }

    protected boolean readVersion(LifeCycleHistoryActionDelegate o, ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
            throws IOException, ClassNotFoundException
    {
        boolean superSuccess = true;


        // The current format carries no fields, so it returns without requesting a rewrite.
        if (version == EXTERNALIZATION_VERSION_UID) {
            return readVersion957977401221134810L(input, version, skipSuper);
        } else {
            superSuccess = readOldVersion(input, version, superCalledFromChild, skipSuper);
        }

        // Reached only for OLD_FORMAT_VERSION_UID, because readOldVersion throws for every other
        // number.
        if (input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return superSuccess;
    }


    private boolean readOldVersion(ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
            throws IOException, ClassNotFoundException
    {
        boolean superSuccess = true;

        // Unlike the history record, there is no fallback to a superclass here; any unmatched
        // number ends in InvalidClassException.
        if ( version == OLD_FORMAT_VERSION_UID )
        {
            // the old format carries no fields
        }
        else
        {
            throw new InvalidClassException( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }

        return superSuccess;
    }

    public Boolean valid(Object vobject)
    {
        return new Boolean ((vobject instanceof LifeCycleManaged));
    }

    /**
     * Never returns false: an object that is not LifeCycleManaged raises a WTException, with
     * message key "107" wrapping the localized "115" text.
     */
    public Boolean enableable(Object lobject) throws WTException
    {
        if (!valid(lobject))
        {
            String message = WTMessage.getLocalizedMessage(RESOURCE, "115", null);
            Object[] arguments = {message};
            throw new WTException(RESOURCE, "107", arguments);
        }

        return new Boolean(true);
    }

    public String getContextServiceName()
    {
        return CONTEXT_SERVICE_NAME;
    }

    protected void setContextServiceName(String str)
    {
    }

    /**
     * Consumes nothing beyond the version long already read.
     */
    private boolean readVersion957977401221134810L(ObjectInput input, long version, boolean skipSuper)
            throws IOException, ClassNotFoundException
    {
        boolean superSuccess = true;
        return superSuccess;
    }

}
