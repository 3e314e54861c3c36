/*
 * Holds the persistent state of a shared-container map: references to the shared object, version,
 * master, baseline member, source and target containers, target folder and creator, plus flags, a
 * share key and type, a lifecycle state, an ad hoc ACL entry set and the owning container
 * reference. Most attributes have a public name constant, a field and a plain getter and setter.
 * The state crosses two boundaries: Java externalization, where writeExternal writes a version UID
 * and then the fields in a fixed order that readVersion_4786760396285351357L mirrors, and the
 * persistence layer, where named columns are written and read through PersistentStoreIfc and
 * PersistentRetrieveIfc. readExternal reads the UID first and lets readVersion choose the matching
 * reader.
 */
package wt.inf.sharing;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.access.AclEntrySet;
import wt.access.AdHocControlled;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.Item;
import wt.fc.ObjectReference;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.lifecycle.State;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.IterationIdentifier;
import wt.vc.VersionReference;

public abstract class _SharedContainerMap extends Item
    implements  AdHocControlled, WTContained, Externalizable
{

    static final long serialVersionUID = 1;

    static final String RESOURCE = "wt.inf.sharing.sharingResource";
    /**
     * Conceptual class name returned by getConceptualClassname and used to label veto messages; it
     * names the concrete SharedContainerMap subclass, not this abstract base.
     */
    static final String CLASSNAME = SharedContainerMap.class.getName ();

    /**
     * Attribute name constants such as this one match the column names passed to the persistence
     * store in writeExternal(PersistentStoreIfc).
     */
    public static final String SHARED_OBJECT_REF = "sharedObjectRef";

    ObjectReference sharedObjectRef;

    public ObjectReference getSharedObjectRef ()
    {
        return sharedObjectRef;
    }
    public void setSharedObjectRef ( ObjectReference value )
    {
        this.sharedObjectRef = value;
    }
    public static final String SHARED_VERSION_REF = "sharedVersionRef";

    VersionReference sharedVersionRef;

    public VersionReference getSharedVersionRef ()
    {
        return sharedVersionRef;
    }
    public void setSharedVersionRef ( VersionReference value )
    {
        this.sharedVersionRef = value;
    }
    public static final String ITERATION_ID = "iterationId";

    IterationIdentifier iterationId;

    public IterationIdentifier getIterationId ()
    {
        return iterationId;
    }
    public void setIterationId ( IterationIdentifier value )
    {
        this.iterationId = value;
    }
    public static final String TARGET_CONTAINER_REF = "targetContainerRef";

    WTContainerRef targetContainerRef;

    public WTContainerRef getTargetContainerRef ()
    {
        return targetContainerRef;
    }
    public void setTargetContainerRef ( WTContainerRef value )
    {
        this.targetContainerRef = value;
    }
    public static final String SOURCE_CONTAINER_REF = "sourceContainerRef";

    WTContainerRef sourceContainerRef;

    public WTContainerRef getSourceContainerRef ()
    {
        return sourceContainerRef;
    }
    public void setSourceContainerRef ( WTContainerRef value )
    {
        this.sourceContainerRef = value;
    }
    public static final String TARGET_FOLDER_REF = "targetFolderRef";

    ObjectReference targetFolderRef;

    public ObjectReference getTargetFolderRef ()
    {
        return targetFolderRef;
    }
    public void setTargetFolderRef ( ObjectReference value )
    {
        this.targetFolderRef = value;
    }
    public static final String CREATOR_REF = "creatorRef";

    WTPrincipalReference creatorRef;

    public WTPrincipalReference getCreatorRef ()
    {
        return creatorRef;
    }
    public void setCreatorRef ( WTPrincipalReference value )
    {
        this.creatorRef = value;
    }
    public static final String ENABLED = "enabled";

    /**
     * New maps start enabled; reading from the store or a stream overwrites this with the saved
     * value.
     */
    boolean enabled = true;

    public boolean isEnabled ()
    {
        return enabled;
    }
    public void setEnabled ( boolean value )
    {
        this.enabled = value;
    }
    public static final String SHARE_KEY = "shareKey";

    long shareKey;

    public long getShareKey ()
    {
        return shareKey;
    }
    public void setShareKey ( long value )
    {
        this.shareKey = value;
    }
    public static final String SHARE_TYPE = "shareType";

    int shareType;

    public int getShareType ()
    {
        return shareType;
    }
    public void setShareType ( int value )
    {
        this.shareType = value;
    }
    public static final String SHORTCUT = "shortcut";

    boolean shortcut;

    public boolean isShortcut ()
    {
        return shortcut;
    }
    public void setShortcut ( boolean value )
    {
        this.shortcut = value;
    }
    public static final String SHARED_MASTER_REF = "sharedMasterRef";

    ObjectReference sharedMasterRef;

    public ObjectReference getSharedMasterRef ()
    {
        return sharedMasterRef;
    }
    public void setSharedMasterRef ( ObjectReference value )
    {
        this.sharedMasterRef = value;
    }
    public static final String LC_STATE = "lcState";

    State lcState;

    public State getLcState ()
    {
        return lcState;
    }
    public void setLcState ( State value )
    {
        this.lcState = value;
    }
    public static final String BASELINE_MEMBER_REF = "baselineMemberRef";

    ObjectReference baselineMemberRef;

    public ObjectReference getBaselineMemberRef ()
    {
        return baselineMemberRef;
    }
    public void setBaselineMemberRef ( ObjectReference value )
    {
        this.baselineMemberRef = value;
    }
    /**
     * Ad hoc ACL entries for this map, persisted inline in the blob$entrySet column.
     */
    AclEntrySet entrySet;

    public AclEntrySet getEntrySet ()
    {
        return this.entrySet;
    }
    public void setEntrySet ( AclEntrySet value )
    {
        this.entrySet = value;
    }

    /**
     * Owning container reference; unlike the other references, its setter runs
     * containerReferenceValidate before storing the value.
     */
    WTContainerRef containerReference;

    /**
     * Returns null instead of failing when no container reference is set, because the
     * NullPointerException from the null reference is caught here.
     */
    public String getContainerName ()
    {
        try {
            return getContainerReference().getName();
        }
        catch ( java.lang.NullPointerException npe ) {
            return null;
        }
    }

    /**
     * Resolves the reference to the container object on each call and returns null when no
     * reference is set.
     */
    public WTContainer getContainer ()
    {
        return (containerReference!=null) ? (WTContainer) containerReference.getObject() : null;
    }

    public WTContainerRef getContainerReference ()
    {
        return containerReference;
    }

    public void setContainer ( WTContainer wTContainer ) throws WTPropertyVetoException, WTException
    {
        // A null container yields a null reference, which containerReferenceValidate rejects, so
        // this setter can't clear the container.
        WTContainerRef ref = (wTContainer == null) ? (WTContainerRef)null : WTContainerRef.newWTContainerRef (wTContainer);
        setContainerReference (ref);
    }

    public void setContainerReference ( WTContainerRef ref ) throws WTPropertyVetoException
    {
        // Validation runs before assignment, so a rejected value leaves the previous reference in
        // place.
        containerReferenceValidate(ref);
        this.containerReference = ref;
    }

    /**
     * Rejects a null reference or one without a referenced class, and any reference whose class
     * isn't a WTContainer; the veto event carries the current value as both old and new because
     * nothing changes.
     */
    void containerReferenceValidate ( WTContainerRef value ) throws WTPropertyVetoException
    {
        if ((value == null)||(value.getReferencedClass() == null))
            throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "22",
                                            new Object[] {  new PropertyDisplayName (CLASSNAME, "containerReference")},
                                            new PropertyChangeEvent (this, "containerReference", containerReference, containerReference));
        if ((value != null)&&(value.getReferencedClass() != null)&&(!WTContainer.class.isAssignableFrom(value.getReferencedClass())))
            throw new WTPropertyVetoException ("wt.introspection.introspectionResource", "35",
                                            new Object[] {  new PropertyDisplayName (CLASSNAME, "containerReference"), "WTContainerRef" },
                                            new PropertyChangeEvent (this, "containerReference", containerReference, containerReference));
    }

    public String getConceptualClassname ()
    {
        return CLASSNAME;
    }

    /**
     * Looks up introspection metadata by the conceptual name, so subclasses share
     * SharedContainerMap's class info unless they override getConceptualClassname.
     */
    public ClassInfo getClassInfo () throws WTIntrospectionException
    {
        return WTIntrospector.getClassInfo(getConceptualClassname ());
    }

    /**
     * Prefers the display name from introspection and falls back to WTStringUtilities.tail of the
     * conceptual class name on '.' when the metadata lookup fails.
     */
    public String getType ()
    {
        try {
            return getClassInfo().getDisplayName();
        }
        catch ( WTIntrospectionException wte ) {
            return WTStringUtilities.tail(getConceptualClassname (), '.');
        }
    }

    public void writeExternal (ObjectOutput output) throws IOException
    {
        // The version UID is written first so readExternal can choose a matching reader before
        // reading any field data.
        output.writeLong (EXTERNALIZATION_VERSION_UID);
        super.writeExternal (output);
        // Fields follow in alphabetical order; readVersion_4786760396285351357L reads them in
        // exactly this sequence, so adding, removing or reordering a field here requires the same
        // change there.
        output.writeObject (baselineMemberRef);
        output.writeObject (containerReference);
        output.writeObject (creatorRef);
        output.writeBoolean (enabled);
        output.writeObject (entrySet);
        output.writeObject (iterationId);
        // The state is written as its string value, or null, and turned back into a State when
        // read.
        output.writeObject ((lcState == null) ? (String)null : ((lcState != null) ? lcState.getStringValue() : null));
        output.writeLong (shareKey);
        output.writeInt (shareType);
        output.writeObject (sharedMasterRef);
        output.writeObject (sharedObjectRef);
        output.writeObject (sharedVersionRef);
        output.writeBoolean (shortcut);
        output.writeObject (sourceContainerRef);
        output.writeObject (targetContainerRef);
        output.writeObject (targetFolderRef);
    }

    /**
     * Lets a subclass call Item's stream externalization directly, without this class's field
     * writes.
     */
    protected void super_writeExternal_SharedContainerMap (ObjectOutput output) throws IOException
    {
        super.writeExternal (output);
    }

    public void readExternal (ObjectInput input) throws IOException, ClassNotFoundException
    {
        long version_uid = input.readLong ();
        // Passing false for continueHierarchy makes the version reader also call
        // super.readExternal, so Item's data is read before this class's fields, matching the
        // write order.
        readVersion ((SharedContainerMap) this, input, version_uid, false, false);
    }

    protected void super_readExternal_SharedContainerMap (ObjectInput input) throws IOException, ClassNotFoundException
    {
        super.readExternal (input);
    }


    // -----------------------------------------------
    // persistence interface
    // -----------------------------------------------

    public void writeExternal ( PersistentStoreIfc store ) throws SQLException, DatastoreException
    {
        super.writeExternal (store);
        // The boolean flag given for each reference column must stay paired with the same value in
        // readExternal(PersistentRetrieveIfc); each pair currently matches.
        store.writeObject ( "baselineMemberRef", baselineMemberRef, ObjectReference.class, true );
        store.writeObject ( "containerReference", containerReference, WTContainerRef.class, true );
        store.writeObject ( "creatorRef", creatorRef, WTPrincipalReference.class, false );
        store.setBoolean ( "enabled", enabled );
        store.setInlineObject ( "entrySet", "blob$entrySet", entrySet );
        store.writeObject ( "iterationId", iterationId, IterationIdentifier.class, false ); 
        // The store keeps the state as its toString form, while the stream form uses
        // getStringValue.
        store.setString ("lcState", (lcState == null) ? (String)null : ((lcState != null) ? lcState.toString() : null));
        store.setLong ( "shareKey", shareKey );
        store.setInt ( "shareType", shareType );
        store.writeObject ( "sharedMasterRef", sharedMasterRef, ObjectReference.class, true );
        store.writeObject ( "sharedObjectRef", sharedObjectRef, ObjectReference.class, true );
        store.writeObject ( "sharedVersionRef", sharedVersionRef, VersionReference.class, true );
        store.setBoolean ( "shortcut", shortcut );
        store.writeObject ( "sourceContainerRef", sourceContainerRef, WTContainerRef.class, false );
        store.writeObject ( "targetContainerRef", targetContainerRef, WTContainerRef.class, false );
        store.writeObject ( "targetFolderRef", targetFolderRef, ObjectReference.class, true );
    }

    public void readExternal ( PersistentRetrieveIfc retrieve ) throws SQLException, DatastoreException
    {
        // Item's columns are read first, mirroring the order of the store method.
        super.readExternal (retrieve);
        baselineMemberRef = (ObjectReference) retrieve.readObject ( "baselineMemberRef", baselineMemberRef, ObjectReference.class, true );
        containerReference = (WTContainerRef) retrieve.readObject ( "containerReference", containerReference, WTContainerRef.class, true );
        creatorRef = (WTPrincipalReference) retrieve.readObject ( "creatorRef", creatorRef, WTPrincipalReference.class, false );
        enabled = retrieve.getBoolean ( "enabled" );
        entrySet = (AclEntrySet) retrieve.getInlineObject ( "entrySet", "blob$entrySet" );
        iterationId = (IterationIdentifier) retrieve.readObject ( "iterationId", iterationId, IterationIdentifier.class, false ); 
        String lcState_string = null;
        // A null column leaves lcState at whatever value the object already held.
        lcState_string = retrieve.getString ( "lcState" );
        if ( lcState_string != null )
        {
            // The constrained enum registered for lcState on the runtime class is tried first, and
            // State.toState is the fallback when that yields null.
            lcState = (lcState_string != null) ? (State)ClassInfo.getConstrainedEnum(getClass(), "lcState", lcState_string) : null;
            if (lcState == null)
            {
                lcState = State.toState (lcState_string);
            }
        }
        shareKey = retrieve.getLong ( "shareKey" );
        shareType = retrieve.getInt ( "shareType" );
        sharedMasterRef = (ObjectReference) retrieve.readObject ( "sharedMasterRef", sharedMasterRef, ObjectReference.class, true );
        sharedObjectRef = (ObjectReference) retrieve.readObject ( "sharedObjectRef", sharedObjectRef, ObjectReference.class, true );
        sharedVersionRef = (VersionReference) retrieve.readObject ( "sharedVersionRef", sharedVersionRef, VersionReference.class, true );
        shortcut = retrieve.getBoolean ( "shortcut" );
        sourceContainerRef = (WTContainerRef) retrieve.readObject ( "sourceContainerRef", sourceContainerRef, WTContainerRef.class, false );
        targetContainerRef = (WTContainerRef) retrieve.readObject ( "targetContainerRef", targetContainerRef, WTContainerRef.class, false );
        targetFolderRef = (ObjectReference) retrieve.readObject ( "targetFolderRef", targetFolderRef, ObjectReference.class, true );
    }

    /**
     * Identifies the current stream layout; writeExternal writes it and readVersion compares
     * incoming UIDs against it.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -4786760396285351357L;


    /**
     * Reads the current layout, reading Item's portion first unless skipSuper is true; it returns
     * true whenever it finishes without throwing.
     */
    boolean readVersion_4786760396285351357L (ObjectInput input,  long version_uid, boolean skipSuper) throws IOException, ClassNotFoundException
    {
        if (!skipSuper)
        {
            super.readExternal (input);
        }
        baselineMemberRef = (ObjectReference) input.readObject ();
        containerReference = (WTContainerRef) input.readObject ();
        creatorRef = (WTPrincipalReference) input.readObject ();
        enabled = input.readBoolean ();
        entrySet = (AclEntrySet) input.readObject ();
        iterationId = (IterationIdentifier) input.readObject ();
        String sval_lcState = (String) input.readObject ();
        try
        {
            // EnumeratedTypeUtil is tried first, and a WTInvalidParameterException falls back to
            // State.toState on the same string.
            lcState = (State) EnumeratedTypeUtil.toEnumeratedType ( sval_lcState );
        }
        catch ( WTInvalidParameterException ipe )
        {
            lcState = State.toState (sval_lcState);
        }
        shareKey = input.readLong ();
        shareType = input.readInt ();
        sharedMasterRef = (ObjectReference) input.readObject ();
        sharedObjectRef = (ObjectReference) input.readObject ();
        sharedVersionRef = (VersionReference) input.readObject ();
        shortcut = input.readBoolean ();
        sourceContainerRef = (WTContainerRef) input.readObject ();
        targetContainerRef = (WTContainerRef) input.readObject ();
        targetFolderRef = (ObjectReference) input.readObject ();
        return true;
    }

    // Picks the reader that matches the externalization version found in the stream
    protected boolean readVersion (SharedContainerMap old_obj, ObjectInput input,  long version_uid, boolean calledFromConstructor, boolean continueHierarchy)  throws IOException, ClassNotFoundException
    {
        if ( version_uid == EXTERNALIZATION_VERSION_UID )
        {
            return readVersion_4786760396285351357L (input, version_uid, continueHierarchy);
        }
        if ( version_uid == _SharedContainerMap.EXTERNALIZATION_VERSION_UID )
        {
            return ((SharedContainerMap) this).readVersion_4786760396285351357L (input, version_uid, continueHierarchy);
        }
        // A stream tagged with this other UID is read by SharedContainerMap's own reader for that
        // layout.
        if ( version_uid == -635977966995461980L )
        {
            return ((SharedContainerMap) this).readVersion_635977966995461980L (input, version_uid, continueHierarchy);
        }
        // Any other UID goes to readOldVersion, which in this class throws InvalidClassException
        // naming both the stream's UID and the local one.
        boolean continueUp = readOldVersion (input, version_uid, calledFromConstructor, continueHierarchy);
        // If readOldVersion returns and the data came from a persistent blob, a rewrite of that
        // blob in the current layout is requested.
        if ( input instanceof PDSObjectInput )
        {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
        }
        return continueUp;
    }

    /**
     * Exposes Item's readVersion so a subclass can continue version reading up the hierarchy.
     */
    protected boolean super_readVersion_SharedContainerMap (_SharedContainerMap old_obj, ObjectInput input,  long version_uid, boolean calledFromConstructor, boolean continueHierarchy)  throws IOException, ClassNotFoundException
    {
        return super.readVersion (old_obj, input, version_uid, calledFromConstructor, continueHierarchy);
    }


    boolean readOldVersion (ObjectInput input,  long version_uid, boolean calledFromConstructor, boolean continueHierarchy) throws IOException, ClassNotFoundException
    {
        throw new InvalidClassException (CLASSNAME, "Local class not compatible: " +
            "stream classdesc externalizationVersionUID=" + version_uid +
            " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
