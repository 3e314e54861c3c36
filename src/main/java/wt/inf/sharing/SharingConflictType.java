/*
 * Defines the sharing conflict types as an enumerated type. The value set is built once, when the
 * class loads, from the SharingConflictTypeRB bundle by calling newSharingConflictType through
 * reflection. PROJECT_SHARE_DELETE is then looked up by name in that set. Sets for specific
 * locales are built on demand and cached.
 */
package wt.inf.sharing;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;

import wt.conflict.ConflictType;
import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class SharingConflictType extends ConflictType implements Serializable
{
    private static final String RESOURCE = "wt.inf.sharing.sharingResource";
    private static final String CLASSNAME = SharingConflictType.class.getName();
    private static final String CLASS_RESOURCE = "wt.inf.sharing.SharingConflictTypeRB";
    private static final EnumeratedType[] valueSet;
    private static Hashtable localeSets;
    public static final SharingConflictType PROJECT_SHARE_DELETE;
    static
    {
        try
        {
            valueSet = initializeLocaleSet(null);
        }
        catch(Throwable t)
        {
            // A failure to build the value set is rethrown as ExceptionInInitializerError, which
            // leaves the class unusable.
            throw new ExceptionInInitializerError(t);
        }
        // Must come after valueSet is assigned, because the name lookup searches that array.
        PROJECT_SHARE_DELETE = toSharingConflictType("PROJECT_SHARE_DELETE");
    }

    protected SharingConflictType()
    {
    }

    /**
     * The public static signature taking one int is required, because initializeLocaleSet looks up
     * this factory by exactly that signature.
     */
    public static SharingConflictType newSharingConflictType(int rulId) throws IllegalAccessException
    {
        validateFriendship(rulId);
        return new SharingConflictType();
    }

    public static SharingConflictType toSharingConflictType(String objectName) throws WTInvalidParameterException
    {
        return (SharingConflictType)toEnumeratedType(objectName, valueSet);
    }

    public static SharingConflictType getSharingConflictTypeDefault()
    {
        return (SharingConflictType)defaultEnumeratedType(valueSet);
    }

    public static SharingConflictType[] getSharingConflictTypeSet()
    {
        // Returns a copy, so callers cannot reorder or replace entries in the shared value set.
        SharingConflictType result[] = new SharingConflictType[valueSet.length];
        System.arraycopy(valueSet, 0, result, 0, valueSet.length);

        return result;
    }

    public EnumeratedType[] getValueSet()
    {
        return getSharingConflictTypeSet();
    }

    protected EnumeratedType[] valueSet()
    {
        return valueSet;
    }

    /**
     * On the first call the cache is only created and not read. A failed build is swallowed and
     * returns null without caching, so a later call for the same locale tries again.
     */
    protected EnumeratedType[] getLocaleSet(Locale context)
    {
        EnumeratedType localeSet[] = null;
        if(localeSets == null)
            localeSets = new Hashtable();
        else
            localeSet = (EnumeratedType[])localeSets.get(context);
        if(localeSet == null)
        {
            try
            {
                localeSet = initializeLocaleSet(context);
            }
            catch(Throwable _t) { }
            if (localeSet != null) localeSets.put(context, localeSet);
        }
        return localeSet;
    }

    private static EnumeratedType[] initializeLocaleSet(Locale context) throws Throwable
    {
        Class argumentClassSet[] = {
            Integer.TYPE
        };
        java.lang.reflect.Method factoryMethod = SharingConflictType.class.getMethod("newSharingConflictType", argumentClassSet);
        return instantiateSet(factoryMethod, "wt.inf.sharing.SharingConflictTypeRB", context);
    }
}
