/*
 * Defines the sharing resolution types as an enumerated type. The value set is built once, when
 * the class loads, from the SharingResolutionTypeRB bundle by calling newSharingResolutionType
 * through reflection. ALLOW_PROJECT_SHARE_DELETE is then looked up by name in that set. Sets for
 * specific locales are built on demand and kept in localeSets.
 */
package wt.inf.sharing;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;

import wt.conflict.ResolutionType;
import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class SharingResolutionType extends ResolutionType implements Serializable
{
    private static final String RESOURCE = "wt.inf.sharing.sharingResource";
    private static final String CLASSNAME = SharingResolutionType.class.getName();
    private static final String CLASS_RESOURCE = "wt.inf.sharing.SharingResolutionTypeRB";
    private static final EnumeratedType[] valueSet;
    private static Hashtable localeSets;
    public static final SharingResolutionType ALLOW_PROJECT_SHARE_DELETE;
    static
    {
        try
        {
            valueSet = initializeLocaleSet(null);
        }
        catch(Throwable t)
        {
            // Any failure while building the values becomes ExceptionInInitializerError, so every
            // later use of the class fails.
            throw new ExceptionInInitializerError(t);
        }
        // Depends on valueSet already being assigned, because the lookup by name searches it.
        ALLOW_PROJECT_SHARE_DELETE = toSharingResolutionType("ALLOW_PROJECT_SHARE_DELETE");
    }

    protected SharingResolutionType()
    {
    }

    /**
     * Called reflectively by initializeLocaleSet, which finds it by name and a single int
     * parameter; renaming it or changing that parameter would break class loading.
     */
    public static SharingResolutionType newSharingResolutionType(int rulId) throws IllegalAccessException
    {
        validateFriendship(rulId);
        return new SharingResolutionType();
    }

    public static SharingResolutionType toSharingResolutionType(String objectName) throws WTInvalidParameterException
    {
        return (SharingResolutionType)toEnumeratedType(objectName, valueSet);
    }

    public static SharingResolutionType getSharingResolutionTypeDefault()
    {
        return (SharingResolutionType)defaultEnumeratedType(valueSet);
    }

    public static SharingResolutionType[] getSharingResolutionTypeSet()
    {
        // A fresh copy is handed out each time, so the cached array cannot be changed through the
        // result.
        SharingResolutionType result[] = new SharingResolutionType[valueSet.length];
        System.arraycopy(valueSet, 0, result, 0, valueSet.length);

        return result;
    }

    public EnumeratedType[] getValueSet()
    {
        return getSharingResolutionTypeSet();
    }

    protected EnumeratedType[] valueSet()
    {
        return valueSet;
    }

    /**
     * The first call only creates the table and skips the lookup. When building fails, the error
     * is ignored, null is returned and nothing is cached, so the build is retried on the next
     * call.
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
        java.lang.reflect.Method factoryMethod = SharingResolutionType.class.getMethod("newSharingResolutionType", argumentClassSet);
        return instantiateSet(factoryMethod, "wt.inf.sharing.SharingResolutionTypeRB", context);
    }
}
