/*
 * Lazily builds and caches the IXFidelity values that instantiateSet creates from the IXFidelityRB
 * bundle. The shared set for the null locale is built once, under a lock, by _valueSet, and every
 * static lookup uses it; getLocaleSet keeps a separate table keyed by locale.
 */
package wt.ixb.publicforapps.contextData;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _IXFidelity extends EnumeratedType {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.ixb.publicforapps.contextData.contextDataResource";
    static final String CLASSNAME = new IXFidelity().getClass().getName();
    static final String CLASS_RESOURCE = "wt.ixb.publicforapps.contextData.IXFidelityRB";
    static Hashtable localeSets;
    /**
     * Volatile so that the unlocked first check in _valueSet never sees a partly built array.
     */
    private static volatile EnumeratedType[] valueSet;

    static EnumeratedType[] _valueSet() {
        if (valueSet == null) {
            synchronized (_IXFidelity.class) {
                try {
                    // This second check runs under the class lock, so only one thread builds the
                    // set; if building throws, the field stays null and the next call retries.
                    if (valueSet == null)
                        valueSet = initializeLocaleSet(null);
                } catch (Throwable t) {
                    throw new ExceptionInInitializerError(t);
                }
            }
        }

        return valueSet;
    }

    public static IXFidelity newIXFidelity(int value0) throws java.lang.IllegalAccessException {
        validateFriendship(value0);
        return new IXFidelity();
    }

    public static IXFidelity toIXFidelity(String internalString) throws WTInvalidParameterException {
        return (IXFidelity) toEnumeratedType(internalString, _valueSet());
    }

    public static IXFidelity getIXFidelityDefault() {
        return (IXFidelity) defaultEnumeratedType(_valueSet());
    }

    public static IXFidelity[] getIXFidelitySet() {
        // The size expression runs _valueSet() first, which ensures the field copied by arraycopy
        // is already set; the copy keeps callers from changing the shared array.
        IXFidelity[] set = new IXFidelity[_valueSet().length];
        System.arraycopy(valueSet, 0, set, 0, valueSet.length);
        return set;
    }

    public EnumeratedType[] getValueSet() {
        return getIXFidelitySet();
    }

    protected EnumeratedType[] valueSet() {
        return _valueSet();
    }

    protected EnumeratedType[]
    getLocaleSet(Locale aLocale) {
        EnumeratedType[] enumeratedtype = null;
        // The table is created on first use, so that call skips the lookup.
        if (localeSets == null)
            localeSets = new Hashtable();
        else
            enumeratedtype = (EnumeratedType[]) localeSets.get(aLocale);
        if (enumeratedtype == null) {
            try {
                enumeratedtype = initializeLocaleSet(aLocale);
            } catch (Throwable throwable) {
            }
            // Errors during building are ignored and nothing is stored, so a failed locale is
            // retried on every call; Hashtable needs a non-null aLocale.
            if (enumeratedtype != null)
                localeSets.put(aLocale, enumeratedtype);
        }
        return enumeratedtype;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale) throws Throwable {
        return instantiateSet(wt.ixb.publicforapps.contextData.IXFidelity.class.getMethod("newIXFidelity", new Class[] {
                Integer.TYPE
        }), "wt.ixb.publicforapps.contextData.IXFidelityRB", locale);
    }
}
