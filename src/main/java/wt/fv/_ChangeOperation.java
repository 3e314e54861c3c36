/*
 * Supplies the static value-set machinery behind the ChangeOperation enumerated type. The default
 * set is built lazily from the ChangeOperationRB bundle. Localized sets are built and cached per
 * locale. Lookup by string, the default value and full-set copies all read the default set. Every
 * build goes through initializeLocaleSet, which hands the newChangeOperation factory to
 * instantiateSet.
 */
package wt.fv;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _ChangeOperation extends EnumeratedType {
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.fv.fvResource";
    /**
     * Creating a ChangeOperation here runs its constructor during this class's static
     * initialization.
     */
    static final String CLASSNAME = (new ChangeOperation()).getClass().getName();
    static final String CLASS_RESOURCE = "wt.fv.ChangeOperationRB";
    static Hashtable localeSets;
    private static volatile EnumeratedType valueSet[];

    /**
     * Double-checked lazy init. The volatile field lets the unlocked first check see a fully built
     * array, and the second check inside the lock stops two threads from building it twice. A
     * build failure is rethrown as ExceptionInInitializerError.
     */
    static EnumeratedType[] _valueSet()
    {
        if(valueSet == null)
        {
            synchronized(_ChangeOperation.class)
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

    public static ChangeOperation newChangeOperation(int id)
        throws IllegalAccessException
    {
        validateFriendship(id);
        return new ChangeOperation();
    }

    public static ChangeOperation toChangeOperation(String value)
        throws WTInvalidParameterException
    {
        return (ChangeOperation)toEnumeratedType(value, _valueSet());
    }

    public static ChangeOperation getChangeOperationDefault()
    {
        return (ChangeOperation)defaultEnumeratedType(_valueSet());
    }

    public static ChangeOperation[] getChangeOperationSet()
    {
        // _valueSet() runs before valueSet is read directly, so the array exists. The copy keeps
        // callers from changing the shared set.
        ChangeOperation array[] = new ChangeOperation[_valueSet().length];
        System.arraycopy(valueSet, 0, array, 0, valueSet.length);
        return array;
    }

    public EnumeratedType[] getValueSet()
    {
        return getChangeOperationSet();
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
            // A cached set is reused; a miss builds one below.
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
        // Passes the reflective handle of newChangeOperation(int) and the bundle name to
        // instantiateSet, which builds the set with it.
        return instantiateSet(ChangeOperation.class.getMethod("newChangeOperation", new Class[] {
            Integer.TYPE
        }), "wt.fv.ChangeOperationRB", locale);
    }
}
