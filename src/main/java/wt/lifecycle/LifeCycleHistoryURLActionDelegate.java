/*
 * Adds a URL, a label and two stored strings to the lifecycle history action. Its stream nests the
 * parent's: its own version long, then the parent's version long, then actionName and classURL.
 * readVersion lets the current version read the parent block through super.readExternal. Other
 * numbers go to readOldVersion, which can hand the number to the parent and then read this class's
 * own version. URL checks the object with the inherited enableable and builds the link with
 * HistoryProcessor.
 */
package wt.lifecycle;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

import wt.enterprise.URLActionDelegate;
import wt.fc.EvolvableHelper;
import wt.fc.Persistable;
import wt.introspection.PropertyDisplayName;
import wt.lifecycle.history.HistoryProcessor;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class LifeCycleHistoryURLActionDelegate extends LifeCycleHistoryActionDelegate implements URLActionDelegate, Externalizable
{
    private static final String RESOURCE = "wt.lifecycle.lifecycleResource";
    private static final String CLASSNAME = LifeCycleHistoryURLActionDelegate.class.getName();

    /**
     * Each string may be null and, when set through its setter, may be at most 200 characters.
     */
    private String actionName = null;
    private String classURL = null;

    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = 7214059167058550227L;

    protected static final long OLD_FORMAT_VERSION_UID = 5312418505840608347L;

    public LifeCycleHistoryURLActionDelegate()
    {
        super();
    }

    public void writeExternal(ObjectOutput output) throws IOException
    {
        output.writeLong( EXTERNALIZATION_VERSION_UID );
        // The parent writes its own version long here, so the stream holds two version numbers
        // before the two strings.
        super.writeExternal(output);
        output.writeObject(actionName);
        output.writeObject(classURL);
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        long ver = input.readLong();

        readVersion(this, input, ver, false, false);
    }

    /**
     * This overloads rather than overrides the parent's readVersion because the first parameter
     * type differs, so the parent's readExternal and super.readVersion still reach the parent's
     * logic.
     */
    protected boolean readVersion(LifeCycleHistoryURLActionDelegate o, ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
            throws IOException, ClassNotFoundException
    {
        boolean superSuccess = true;


        if (version == EXTERNALIZATION_VERSION_UID) {
            return readVersion7214059167058550227L(input, version, skipSuper);
        } else {
            superSuccess = readOldVersion(input, version, superCalledFromChild, skipSuper);
        }

        if (input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return superSuccess;
    }


    /**
     * Example: a stream starting with the parent's OLD_FORMAT_VERSION_UID goes to
     * super.readVersion, which reads nothing and returns true. The next long, for instance
     * 7214059167058550227L, is then read and dispatched with skipSuper true, so only actionName
     * and classURL are read.
     */
    private boolean readOldVersion(ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
            throws IOException, ClassNotFoundException
    {
        boolean superSuccess = true;

        // This layout has no parent block; the two strings follow the version directly.
        if (version == OLD_FORMAT_VERSION_UID) {
            this.actionName = ((String)input.readObject());
            this.classURL = ((String)input.readObject());

        } else {

            if ( skipSuper )
            {
                throw new InvalidClassException( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
            }

            superSuccess = super.readVersion(this, input, version, false, false);


            if (superSuccess) {
                if (superCalledFromChild) return superSuccess;
                // When the number equals the parent's current version, no further version long or
                // strings are read here.
                if (version != LifeCycleHistoryActionDelegate.EXTERNALIZATION_VERSION_UID)
                {
                    long ver = input.readLong();

                    readVersion(this, input, ver, false, true);
                }
            }
        }
        return superSuccess;
    }

    public String getActionName()
    {
        return actionName;
    }
    public void setActionName(String newActionName)
            throws WTPropertyVetoException
    {
        // Validation runs before the assignment, so a vetoed value leaves the old one in place.
        actionNameValidate(newActionName);
        actionName = newActionName;
    }
    private void actionNameValidate(String theActionName)
            throws WTPropertyVetoException
    {
        // Null is allowed; 200 characters pass and 201 are rejected. The event carries the current
        // and proposed values. Stream readers assign the field directly without this check.
        if ( (theActionName != null) && (theActionName.length() > 200) )
        {
            Object args[] = new Object[2];
            args[0] = new PropertyDisplayName(CLASSNAME, "actionName");
            args[1] = "200";
            throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "20", args, new PropertyChangeEvent(this, "actionName", actionName, theActionName ));
        }
        return;
    }
    public String getClassURL()
    {
        return classURL;
    }
    public void setClassURL(String newClassURL)
            throws WTPropertyVetoException
    {
        classURLValidate(newClassURL);
        classURL = newClassURL;
    }
    private void classURLValidate(String theClassURL)
            throws WTPropertyVetoException
    {
        // Same 200-character rule as actionName; the veto event names the classURL property.
        if ( (theClassURL != null) && (theClassURL.length() > 200) )
        {
            Object args[] = new Object[2];
            args[0] = new PropertyDisplayName(CLASSNAME, "classURL");
            args[1] = "200";
            throw new WTPropertyVetoException( "wt.introspection.introspectionResource", "20", args, new PropertyChangeEvent(this, "classURL", classURL, theClassURL ));
        }
        return;
    }

    public String URL(Object object) throws WTException
    {
        Object[] params = { "Object" };

        // enableable either throws or returns true, so an object that is not LifeCycleManaged
        // fails there before the Persistable check.
        Boolean enableable = enableable(object);
        if ((enableable == null) || (!enableable.booleanValue()))
        {
            throw new WTException(RESOURCE, "1", params);
        }

        if (!(object instanceof Persistable))
            throw new WTException(RESOURCE, "1", params);

        // The cast relies on enableable having already confirmed LifeCycleManaged.
        return HistoryProcessor.buildHistoryUrl((LifeCycleManaged) object);
    }

    public String getURLLabel(Locale locale)
    {
        // Uses the same message key "115" that the parent uses to name this action in its error.
        return WTMessage.getLocalizedMessage(RESOURCE, "115", null, locale);
    }

    private boolean readVersion7214059167058550227L(ObjectInput input, long version, boolean skipSuper)
            throws IOException, ClassNotFoundException
    {
        boolean superSuccess = true;
        // With skipSuper false, super.readExternal consumes the parent's version long and its data
        // before the two strings.
        if ( !skipSuper )
            super.readExternal( input );
        this.actionName = ((String)input.readObject());
        this.classURL = ((String)input.readObject());
        return superSuccess;
    }

}
