/*
 * Provides the static operations for the ActionItemStatus enumerated type: conversion from a
 * string, the default value, and the full value set. The locale-free set is created on first use
 * and then cached in a volatile field. Localized sets are made on request and stored in localeSets
 * by Locale. initializeLocaleSet builds both kinds by handing instantiateSet the
 * newActionItemStatus method and the ActionItemStatusRB resource name.
 */
package wt.meeting.actionitem;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * This class is used to define the status object of an
 * ActionItem.
 **/

public abstract class _ActionItemStatus extends EnumeratedType {
    static final long serialVersionUID = 1L;
    static final String RESOURCE   = "wt.meeting.actionitem.actionitemResource";
    /**
     * ActionItemStatus is instantiated during this class's static initialization, so it needs a
     * no-argument constructor that works then.
     */
    static final String CLASSNAME    = new ActionItemStatus().getClass().getName();
    static final String CLASS_RESOURCE  = "wt.meeting.actionitem.ActionItemStatusRB";
    static Hashtable localeSets;

    static EnumeratedType[] _valueSet() {
        // Double-checked locking: the volatile read avoids the lock once the set exists. A failed
        // build leaves valueSet null and is rethrown as ExceptionInInitializerError, so each later
        // call tries again.
        if (valueSet == null) {
            synchronized (_ActionItemStatus.class) {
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

    public static ActionItemStatus newActionItemStatus(int id)
        throws IllegalAccessException {
        validateFriendship(id);
        return new ActionItemStatus();
    }

    public static ActionItemStatus toActionItemStatus(String string)
        throws WTInvalidParameterException {
        return(ActionItemStatus) toEnumeratedType(string, _valueSet());
    }

    public static ActionItemStatus getActionItemStatusDefault()
    {
        return(ActionItemStatus) defaultEnumeratedType(_valueSet());
    }

    public static ActionItemStatus[] getActionItemStatusSet()
    {
        ActionItemStatus[] out = new ActionItemStatus[_valueSet().length];
        // valueSet is non-null here because the _valueSet() call in the length expression just
        // ensured it. Copying into a new array keeps callers from altering the cached values.
        System.arraycopy(valueSet, 0, out, 0, valueSet.length);
        return out;
    }


   /**
    * Get a list of all values in the ActionItemStatus set, ignoring locale
    * @see EnumeratedType#getValueSet
    * @return array of all values in this set
    **/
    public EnumeratedType[] getValueSet() {
        return getActionItemStatusSet();
    }

    protected EnumeratedType[] valueSet() {
            return _valueSet();
    }

    protected EnumeratedType[] getLocaleSet(Locale locale)
    {
        EnumeratedType[] out = null;
        // A newly created table is empty, so the lookup is skipped on this first call.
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
                // Failures are dropped and give null. Null is never stored, so the same locale is
                // rebuilt on its next request.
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
        return instantiateSet(ActionItemStatus.class.getMethod("newActionItemStatus", int.class),
                _ActionItemStatus.CLASS_RESOURCE, locale);
    }


    /**
     * Enumerated type values of this class, created lazily by _valueSet().
    */

    private static volatile EnumeratedType valueSet[];

}
