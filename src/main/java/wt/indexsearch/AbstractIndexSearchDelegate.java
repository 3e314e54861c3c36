/*
 * Provides the base for index search delegates: it holds an access map and a search input and
 * externalizes both after a version marker. The final search(Group) hands off to a subclass's
 * performSearch only once a search input has been set, and returns null otherwise. The two
 * Enumeration-based search overloads return empty arrays. A single factory, created when the class
 * loads, supplies IndexServiceDelegate instances to subclasses.
 */
package wt.indexsearch;

import com.infoengine.object.factory.Group;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.index.IndexServiceDelegate;
import wt.index.IndexServiceDelegateFactory;
import wt.log4j.LogR;

/**
 * Base delegate for full text index searches.
 *
 */
public abstract class AbstractIndexSearchDelegate
    implements IndexSearchDelegate, Externalizable
{

    /**
     * Used both as the logger name and as the class named in the InvalidClassException thrown by
     * readExternal.
     */
    private static final String CLASSNAME = AbstractIndexSearchDelegate.class.getName();

    private HashMap accessMap = new HashMap();
    private IndexSearchInput searchInput;

    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = -494877706108284164L;

    protected static final Logger indexLogger = LogR.getLogger(CLASSNAME);


    /**
     * Created once in the static block and shared by every instance; getIndexServiceDelegate asks
     * it for a delegate on each call.
     */
    private static IndexServiceDelegateFactory delegateFactory;

    static
    {
        delegateFactory = new IndexServiceDelegateFactory();
        if ( indexLogger.isDebugEnabled() ) {
            indexLogger.debug( "@@@ the delegateFactory is " + delegateFactory );
        }
    }

    /**
     * Persistence method.
     */
    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // The version goes first so readExternal can reject an incompatible stream before reading
        // any object; the map and the input must follow in the order readExternal reads them.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        output.writeObject(accessMap);
        output.writeObject(searchInput);
    }

    /**
     * Persistence method.
     */
    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long l = input.readLong();
        // On a mismatch nothing more is read and both fields keep their current values.
        if (l == EXTERNALIZATION_VERSION_UID)
        {
            accessMap = (HashMap)input.readObject();
            searchInput = (IndexSearchInput)input.readObject();
        } else
        {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + l + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
    }

    protected HashMap getAccessMap()
    {
        return accessMap;
    }

    protected void setAccessMap(HashMap hashmap) throws wt.util.WTPropertyVetoException
    {
        accessMap = hashmap;
    }

    public IndexSearchInput getSearchInput()
    {
        return searchInput;
    }

    public void setSearchInput(IndexSearchInput indexsearchinput) throws wt.util.WTPropertyVetoException
    {
        searchInput = indexsearchinput;
    }

    public java.util.HashMap[] search(String s, java.util.Enumeration enumeration, java.util.Enumeration enumeration1, java.util.Enumeration enumeration2, String s1, java.util.Enumeration enumeration3, java.util.Locale locale)
        throws wt.util.WTException
    {
        // Returns an empty array rather than null, so callers can loop over the result without a
        // null check.
        return new java.util.HashMap[0];
    }

    public java.util.HashMap[] search(String s, String s1, String s2, java.util.Enumeration enumeration, String s3, java.util.Enumeration enumeration1, java.util.Locale locale, String s4, String s5, String s6)
        throws wt.util.WTException
    {
        return new java.util.HashMap[0];
    }

    public final Group search(Group group)
        throws wt.util.WTException
    {
        Group group1 = null;
        // With no search input set, performSearch is skipped and null is returned, so callers must
        // handle a null Group.
        if(searchInput!=null) {
            group1 = performSearch(group);
        }
        return group1;
    }

    protected IndexServiceDelegate getIndexServiceDelegate()
    {
        return delegateFactory.getIndexServiceDelegate();
    }

    /**
     * Subclasses implement the actual search; it is reached only through search(Group) and only
     * when searchInput is non-null.
     */
    protected abstract Group performSearch(Group group)
        throws wt.util.WTException;
}
