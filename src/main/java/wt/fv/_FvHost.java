/*
 * Holds the persistent state of a file-vault host: its name, its FvHostType and a reference to its
 * Site, with setters that validate before assigning. The same fields travel two ways.
 * writeExternal and readExternal on object streams put an externalization version number before
 * them. The PersistentStoreIfc and PersistentRetrieveIfc pair maps them to named columns. Stream
 * reads go through readVersion, which picks a reader by that number, and the super_* methods
 * expose the Simple implementations to subclasses.
 */
package wt.fv;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.enterprise.Simple;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.intersvrcom.Site;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public abstract class _FvHost extends Simple
    implements Externalizable
{
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.fv.fvResource";
    static final String CLASSNAME = FvHost.class.getName();
    public static final String HOST_NAME = "hostName";
    /**
     * Cached length limit for hostName. The static block sets it to -1, so the first validation
     * looks it up.
     */
    static int HOST_NAME_UPPER_LIMIT;
    String hostName;
    public static final String HOST_TYPE = "hostType";

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
        throws WTPropertyVetoException
    {
        hostNameValidate(hostName);
        this.hostName = hostName;
    }

    void hostNameValidate(String value)
        throws WTPropertyVetoException
    {
        // Looked up once from the introspected UpperLimit of hostName; if introspection fails, 200
        // is used.
        if(HOST_NAME_UPPER_LIMIT < 1)
            try
            {
                HOST_NAME_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("hostName").getValue("UpperLimit")).intValue();
            }
            catch(WTIntrospectionException e)
            {
                HOST_NAME_UPPER_LIMIT = 200;
            }
        // A null name passes. The veto message quotes the smaller of the limit and
        // DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR.
        if(value != null && !PersistenceHelper.checkStoredLength(value.toString(), HOST_NAME_UPPER_LIMIT, true))
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {
                new PropertyDisplayName(CLASSNAME, "hostName"), String.valueOf(Math.min(HOST_NAME_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE / PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
            }, new PropertyChangeEvent(this, "hostName", hostName, value));
    }

    /**
     * New hosts start with the enumeration's default. hostTypeValidate vetoes null, so the setter
     * never stores null.
     */
    FvHostType hostType = FvHostType.getFvHostTypeDefault();
    public static final String SITE = "site";
    public static final String SITE_REFERENCE = "siteReference";
    ObjectReference siteReference;
    public static final long EXTERNALIZATION_VERSION_UID = -309550857716000693L;

    public FvHostType getHostType()
    {
        return hostType;
    }

    public void setHostType(FvHostType hostType)
        throws WTPropertyVetoException
    {
        hostTypeValidate(hostType);
        this.hostType = hostType;
    }

    void hostTypeValidate(FvHostType value)
        throws WTPropertyVetoException
    {
        if(value == null)
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "hostType")
            }, new PropertyChangeEvent(this, "hostType", hostType, value));
    }

    public Site getSite()
    {
        // Resolves through the reference and returns null when no reference is set.
        return siteReference == null ? null : (Site)siteReference.getObject();
    }

    public ObjectReference getSiteReference()
    {
        return siteReference;
    }

    public void setSite(Site site)
        throws WTPropertyVetoException, WTException
    {
        // A null site becomes a null reference, which siteReferenceValidate vetoes, so the site
        // can't be cleared through this setter.
        setSiteReference(site != null ? ((ObjectReference) (ObjectReference.newObjectReference(site))) : null);
    }

    public void setSiteReference(ObjectReference siteReference)
        throws WTPropertyVetoException
    {
        siteReferenceValidate(siteReference);
        this.siteReference = siteReference;
    }

    void siteReferenceValidate(ObjectReference value)
        throws WTPropertyVetoException
    {
        // Vetoes a null reference or one with no referenced class, and then one whose class is
        // neither Site nor a subclass of it.
        if(value == null || value.getReferencedClass() == null)
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "siteReference")
            }, new PropertyChangeEvent(this, "siteReference", siteReference, value));
        if(!Site.class.isAssignableFrom(value.getReferencedClass()))
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "35", new Object[] {
                new PropertyDisplayName(CLASSNAME, "siteReference"), "ObjectReference"
            }, new PropertyChangeEvent(this, "siteReference", siteReference, value));
    }

    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    public ClassInfo getClassInfo()
        throws WTIntrospectionException
    {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public String getType()
    {
        String s;
        try
        {
            s = getClassInfo().getDisplayName();
        }
        catch(WTIntrospectionException e)
        {
            // Used when introspection fails: the class name is cut at '.' by
            // WTStringUtilities.tail.
            s = WTStringUtilities.tail(getConceptualClassname(), '.');
        }
        return s;
    }

    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // Writes the version number first so readExternal can pick the matching reader. The field
        // order after super must match the order in readVersion_309550857716000693L.
        output.writeLong(-309550857716000693L);
        super.writeExternal(output);
        output.writeObject(hostName);
        // The host type goes out as its string value, or null.
        output.writeObject(hostType != null ? ((Object) (hostType.getStringValue())) : null);
        output.writeObject(siteReference);
    }

    /**
     * Lets subclasses call Simple's stream writer without this class's fields.
     */
    protected void super_writeExternal_FvHost(ObjectOutput output)
        throws IOException
    {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        // Trace: readVersion(this, input, version, false, false) forwards readOnly=false as
        // passDown, so readVersion_309550857716000693L calls super.readExternal before it reads
        // its own fields.
        long version = input.readLong();
        readVersion((FvHost)this, input, version, false, false);
    }

    protected void super_readExternal_FvHost(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(input);
    }

    public void writeExternal(PersistentStoreIfc manager)
        throws SQLException, DatastoreException
    {
        super.writeExternal(manager);
        manager.setString("hostName", hostName);
        // Column storage uses toString of the type, while object streams use getStringValue.
        manager.setString("hostType", hostType != null ? hostType.toString() : null);
        manager.writeObject("siteReference", siteReference, ObjectReference.class, true);
    }

    public void readExternal(PersistentRetrieveIfc manager)
        throws SQLException, DatastoreException
    {
        super.readExternal(manager);
        hostName = (String)manager.getString("hostName");
        String _hostType = (String)manager.getString("hostType");
        if(_hostType != null)
        {
            // Tries the constrained enum for this class's hostType property first. Only if that
            // gives null is the stored text parsed with toFvHostType.
            hostType = (FvHostType)ClassInfo.getConstrainedEnum(getClass(), "hostType", _hostType);
            if(hostType == null)
                hostType = FvHostType.toFvHostType(_hostType);
        }
        // The current reference is passed in along with the column name and type.
        siteReference = (ObjectReference)manager.readObject("siteReference", siteReference, ObjectReference.class, true);
    }

    boolean readVersion_309550857716000693L(ObjectInput input, long version, boolean passDown)
        throws IOException, ClassNotFoundException
    {
        // When passDown is true, the superclass state has already been read, so only this class's
        // fields are read.
        if(!passDown)
            super.readExternal(input);
        hostName = (String)input.readObject();
        String s = (String)input.readObject();
        try
        {
            // The stored string is first resolved as a general enumerated type. If that is
            // rejected, it is parsed as an FvHostType.
            hostType = (FvHostType)EnumeratedTypeUtil.toEnumeratedType(s);
        }
        catch(WTInvalidParameterException e)
        {
            hostType = FvHostType.toFvHostType(s);
        }
        siteReference = (ObjectReference)input.readObject();
        return true;
    }

    protected boolean readVersion(FvHost theFvHost, ObjectInput input, long version, boolean passDown, boolean readOnly)
        throws IOException, ClassNotFoundException
    {
        boolean complete = true;
        // The current number reads this class's layout, and the other known number goes to
        // FvHost's reader. Any other number goes to readOldVersion, which here throws
        // InvalidClassException.
        if(version == -309550857716000693L)
            return readVersion_309550857716000693L(input, version, readOnly);
        if(version == -3369171996258691508L)
            return ((FvHost)this).readVersion_3369171996258691508L(input, version, readOnly);
        complete = readOldVersion(input, version, passDown, readOnly);
        // Reached only when readOldVersion returns. For PDS blob input, it requests that the
        // evolved object be rewritten.
        if(input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return complete;
    }

    /**
     * Exposes Simple's readVersion to subclasses that override readVersion.
     */
    protected boolean super_readVersion_FvHost(_FvHost theFvHost, ObjectInput input, long version, boolean passDown, boolean readOnly)
        throws IOException, ClassNotFoundException
    {
        return super.readVersion(theFvHost, input, version, passDown, readOnly);
    }

    boolean readOldVersion(ObjectInput input, long version, boolean passDown, boolean readOnly)
        throws IOException, ClassNotFoundException
    {
        // The message reports both the stream's version number and the local one.
        throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(version).append(" local class externalizationVersionUID=").append(-309550857716000693L).toString());
    }

    static 
    {
        HOST_NAME_UPPER_LIMIT = -1;
    }
}
