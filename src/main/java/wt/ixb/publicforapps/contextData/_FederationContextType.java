/*
 * Lazily builds and caches the FederationContextType values that instantiateSet creates from the
 * FederationContextTypeRB bundle: one shared set for the null locale, plus one set per requested
 * locale. The static lookups all go through _valueSet, which builds the shared set on first use.
 */
package wt.ixb.publicforapps.contextData;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public abstract class _FederationContextType extends EnumeratedType {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.ixb.publicforapps.contextData.contextDataResource";
    static final String CLASSNAME = new FederationContextType().getClass().getName();
    static final String CLASS_RESOURCE = "wt.ixb.publicforapps.contextData.FederationContextTypeRB";
    static Hashtable localeSets;
    /**
     * Volatile so that threads reading without the lock see the array only after it is fully
     * built.
     */
    private static volatile EnumeratedType[] valueSet;

    static EnumeratedType[] _valueSet() {
        if (valueSet == null) {
            synchronized (_FederationContextType.class) {
                try {
                    // The second check under the lock stops two racing threads from both building
                    // the set; after a failure the field stays null, so a later call tries again.
                    if (valueSet == null)
                        valueSet = initializeLocaleSet(null);
                } catch (Throwable t) {
                    throw new ExceptionInInitializerError(t);
                }
            }
        }

        return valueSet;
    }

    public static FederationContextType newFederationContextType(int value0) throws java.lang.IllegalAccessException {
        validateFriendship(value0);
        return new FederationContextType();
    }

    public static FederationContextType toFederationContextType(String internalString) throws WTInvalidParameterException {
        return (FederationContextType) toEnumeratedType(internalString, _valueSet());
    }

    public static FederationContextType getFederationContextTypeDefault() {
        return (FederationContextType) defaultEnumeratedType(_valueSet());
    }

    public static FederationContextType[] getFederationContextTypeSet() {
        // Calling _valueSet() in the size expression makes sure the field read by arraycopy is
        // filled; callers get a copy, not the shared array.
        FederationContextType[] set = new FederationContextType[_valueSet().length];
        System.arraycopy(valueSet, 0, set, 0, valueSet.length);
        return set;
    }

    public EnumeratedType[] getValueSet() {
        return getFederationContextTypeSet();
    }

    protected EnumeratedType[] valueSet() {
        return _valueSet();
    }

    protected EnumeratedType[]
    getLocaleSet(Locale aLocale) {
        EnumeratedType[] enumeratedtype = null;
        // The first call only creates the table, because nothing has been stored yet.
        if (localeSets == null)
            localeSets = new Hashtable();
        else
            enumeratedtype = (EnumeratedType[]) localeSets.get(aLocale);
        if (enumeratedtype == null) {
            try {
                enumeratedtype = initializeLocaleSet(aLocale);
            } catch (Throwable throwable) {
            }
            // A failure is swallowed and its null is not cached, so the next call retries;
            // Hashtable rejects null keys, so aLocale must be non-null here.
            if (enumeratedtype != null)
                localeSets.put(aLocale, enumeratedtype);
        }
        return enumeratedtype;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale) throws Throwable {
        // The factory is found by reflection and passed with the bundle name and locale; a null
        // locale gives the shared set.
        return instantiateSet(wt.ixb.publicforapps.contextData.FederationContextType.class.getMethod("newFederationContextType", new Class[] {
                Integer.TYPE
        }), "wt.ixb.publicforapps.contextData.FederationContextTypeRB", locale);
    }
}
