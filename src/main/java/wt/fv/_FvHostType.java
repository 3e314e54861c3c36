/*
 * Provides the static value-set support for the FvHostType enumerated type. The default set comes
 * from the FvHostTypeRB bundle and is built on first use. Per-locale sets are built when asked for
 * and cached by locale. Parsing, the default value and set copies all work from the default set,
 * and every build goes through initializeLocaleSet and newFvHostType.
 */
package wt.fv;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _FvHostType extends EnumeratedType
{
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.fv.fvResource";
    /**
     * Building an FvHostType here runs its constructor during static initialization.
     */
    static final String CLASSNAME = (new FvHostType()).getClass().getName();
    static final String CLASS_RESOURCE = "wt.fv.FvHostTypeRB";
    static Hashtable localeSets;
    private static volatile EnumeratedType valueSet[];

    /**
     * Lazy double-checked build. Threads that see a non-null volatile field skip the lock, and the
     * recheck inside stops a duplicate build. Build errors surface as ExceptionInInitializerError.
     */
    static EnumeratedType[] _valueSet()
    {
        if(valueSet == null)
        {
            synchronized(_FvHostType.class)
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

    public static FvHostType newFvHostType(int id)
        throws IllegalAccessException
    {
        validateFriendship(id);
        return new FvHostType();
    }

    public static FvHostType toFvHostType(String value)
        throws WTInvalidParameterException
    {
        return (FvHostType)toEnumeratedType(value, _valueSet());
    }

    public static FvHostType getFvHostTypeDefault()
    {
        return (FvHostType)defaultEnumeratedType(_valueSet());
    }

    public static FvHostType[] getFvHostTypeSet()
    {
        // _valueSet() fills the field before arraycopy reads it, and the returned copy leaves the
        // shared array unchanged.
        FvHostType array[] = new FvHostType[_valueSet().length];
        System.arraycopy(valueSet, 0, array, 0, valueSet.length);
        return array;
    }

    public EnumeratedType[] getValueSet()
    {
        return getFvHostTypeSet();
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
            types = (EnumeratedType[])localeSets.get(locale);
        }
        if(types == null)
        {
            try
            {
                types = initializeLocaleSet(locale);
            }
            catch(Throwable e) { }
            // Only a built set is cached. On failure null is returned, and the next call for that
            // locale tries again.
            if (types != null) localeSets.put(locale, types);
        }
        return types;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
        throws Throwable
    {
        // Hands the newFvHostType(int) method and the FvHostTypeRB bundle name to instantiateSet.
        return instantiateSet(FvHostType.class.getMethod("newFvHostType", new Class[] {
            Integer.TYPE
        }), "wt.fv.FvHostTypeRB", locale);
    }
}
