/*
 * Supplies the static lookup, default and value-set operations behind the ActionItemHealthStatus
 * enumerated type. The locale-free value set is built lazily by _valueSet() and cached in a
 * volatile field. Per-locale sets are built on demand by getLocaleSet and kept in localeSets,
 * keyed by Locale. Both paths go through initializeLocaleSet, which passes instantiateSet the
 * reflective factory newActionItemHealthStatus and the ActionItemHealthStatusRB resource name.
 */
package wt.meeting.actionitem;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * This class is used to define the health status object of an
 * ActionItem.
 **/

public abstract class _ActionItemHealthStatus extends EnumeratedType {
    static final long serialVersionUID = 1L;
    static final String RESOURCE   = "wt.meeting.actionitem.actionitemResource";
    /**
     * Creating an instance here means ActionItemHealthStatus must be constructible with no
     * arguments while this class initializes.
     */
    static final String CLASSNAME    = new ActionItemHealthStatus().getClass().getName();
    static final String CLASS_RESOURCE  = "wt.meeting.actionitem.ActionItemHealthStatusRB";
    static Hashtable localeSets;

    static EnumeratedType[] _valueSet() {
        // Double-checked locking on the volatile field: once the set exists, the unlocked check
        // skips the monitor. If building fails, valueSet stays null and the error surfaces as
        // ExceptionInInitializerError, so the next call tries again.
        if (valueSet == null) {
            synchronized (_ActionItemHealthStatus.class) {
                try {
                    if (valueSet == null) {
                        valueSet = initializeLocaleSet(null);
                    }
                } catch (Throwable t) {
                    throw new ExceptionInInitializerError(t);
                }
            }
        }
        return valueSet;
    }

    public static ActionItemHealthStatus newActionItemHealthStatus(int id)
        throws IllegalAccessException {
        validateFriendship(id);
        return new ActionItemHealthStatus();
    }

    public static ActionItemHealthStatus toActionItemHealthStatus(String string)
        throws WTInvalidParameterException {
        return(ActionItemHealthStatus) toEnumeratedType(string, _valueSet());
    }

    public static ActionItemHealthStatus getActionItemHealthStatusDefault()
    {
        return(ActionItemHealthStatus) defaultEnumeratedType(_valueSet());
    }

    public static ActionItemHealthStatus[] getActionItemHealthStatusSet()
    {
        ActionItemHealthStatus[] out = new ActionItemHealthStatus[_valueSet().length];
        // Reading valueSet directly is sound only because the _valueSet() call in the array length
        // above has already filled it. The caller gets a fresh array, so edits to it never reach
        // the cache.
        System.arraycopy(valueSet, 0, out, 0, valueSet.length);
        return out;
    }


   /**
    * Get a list of all values in the ActionItemHealthStatus set, ignoring locale
    * @see EnumeratedType#getValueSet
    * @return array of all values in this set
    **/
    public EnumeratedType[] getValueSet() {
        return getActionItemHealthStatusSet();
    }

    protected EnumeratedType[] valueSet() {
            return _valueSet();
    }

    protected EnumeratedType[] getLocaleSet(Locale locale)
    {
        EnumeratedType[] out = null;
        // On the first call the table is created and the lookup is skipped, since the table is
        // still empty.
        if( localeSets == null )
        {
            localeSets = new Hashtable();
        }
        else
        {
            out = (EnumeratedType[]) localeSets.get(locale);
        }
        if( out == null )
        {
            try
            {
                // A failure is swallowed here: null is returned and nothing is cached, so a later
                // call for the same locale builds the set again.
                out = initializeLocaleSet(locale);
            }catch(Throwable t) {
                //handled by the clients
            }
            if (out != null) localeSets.put(locale, out);
        }
        return out;
    }

    static EnumeratedType[] initializeLocaleSet(Locale locale)
    throws Throwable
    {
        return instantiateSet(ActionItemHealthStatus.class.getMethod("newActionItemHealthStatus", int.class),
                _ActionItemHealthStatus.CLASS_RESOURCE, locale);
    }


    /**
     * Enumerated type values of this class, created lazily by _valueSet().
    */

    private static volatile EnumeratedType valueSet[];

}
