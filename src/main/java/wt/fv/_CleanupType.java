/*
 * Backs the CleanupType enumerated type with static helpers. A default value set is built once, on
 * first use, from the CleanupTypeRB bundle. Sets for other locales are built on demand and kept in
 * a Hashtable. String lookup, the default value and set copies all read the default set. Each
 * build passes the newCleanupType factory to instantiateSet through initializeLocaleSet.
 */
package wt.fv;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _CleanupType extends EnumeratedType
{
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.fv.fvResource";
    /**
     * The CleanupType constructor runs while this class is being initialized.
     */
    static final String CLASSNAME = (new CleanupType()).getClass().getName();
    static final String CLASS_RESOURCE = "wt.fv.CleanupTypeRB";
    static Hashtable localeSets;
    private static volatile EnumeratedType valueSet[];

    /**
     * Builds the default set at most once. The volatile read skips locking after the first build,
     * and the recheck under the class lock stops a second build. Any build error becomes
     * ExceptionInInitializerError.
     */
    static EnumeratedType[] _valueSet()
    {
        if(valueSet == null)
        {
            synchronized(_CleanupType.class)
            {
                try
                {
                    if(valueSet == null)
                        valueSet = initializeLocaleSet(null);
                }
                catch(Throwable e)
                {
                    throw new ExceptionInInitializerError(e);
                }
            }
        }
        return valueSet;
    }

    public static CleanupType newCleanupType(int id)
        throws IllegalAccessException
    {
        validateFriendship(id);
        return new CleanupType();
    }

    public static CleanupType toCleanupType(String value)
        throws WTInvalidParameterException
    {
        return (CleanupType)toEnumeratedType(value, _valueSet());
    }

    public static CleanupType getCleanupTypeDefault()
    {
        return (CleanupType)defaultEnumeratedType(_valueSet());
    }

    public static CleanupType[] getCleanupTypeSet()
    {
        // Calling _valueSet() first makes sure the field read by arraycopy is filled. Callers get
        // their own copy, so changing it leaves the shared set intact.
        CleanupType array[] = new CleanupType[_valueSet().length];
        System.arraycopy(valueSet, 0, array, 0, valueSet.length);
        return array;
    }

    public EnumeratedType[] getValueSet()
    {
        return getCleanupTypeSet();
    }

    protected EnumeratedType[] valueSet()
    {
        return _valueSet();
    }

    protected EnumeratedType[] getLocaleSet(Locale locale)
    {
        EnumeratedType types[] = null;
        if(localeSets == null)
        {
            localeSets = new Hashtable();
        } else
        {
            // A locale seen before returns its cached set; otherwise one is built below.
            types = (EnumeratedType[])localeSets.get(locale);
        }
        if(types == null)
        {
            try
            {
                types = initializeLocaleSet(locale);
            }
            catch(Throwable e) { }
            // A set that failed to build is not cached; callers take a null set as no localized display.
            if(types != null)
                localeSets.put(locale, types);
        }
        return types;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
        throws Throwable
    {
        // Gives instantiateSet the newCleanupType(int) method and the CleanupTypeRB bundle name.
        return instantiateSet(CleanupType.class.getMethod("newCleanupType", new Class[] {
            Integer.TYPE
        }), "wt.fv.CleanupTypeRB", locale);
    }
}
