/*
 * Lazily loads and caches the values of the delete-action enumeration for the
 * PersistedCollectionDeleteAction subclass, from the PersistedCollectionDeleteActionRB bundle.
 * _valueSet fills the shared default set once under the class lock, and every static accessor
 * reads that set. getLocaleSet keeps a separate table of locale-specific sets, each built on first
 * request. initializeLocaleSet is the single loading path for both: it passes the reflective
 * factory method, the bundle name and the locale (null for the default set) to the inherited
 * instantiateSet.
 */
package wt.facade.persistedcollection;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * The helper class to get an instance of the PersistedCollection Delete Action.
 * @see PersistedCollectionDeleteAction
 */
public abstract class _PersistedCollectionDeleteAction extends EnumeratedType {
   static final long serialVersionUID = 1;
   static final String RESOURCE = "wt.facade.persistedcollection.persistedcollectionResource";
   static final String CLASSNAME = new PersistedCollectionDeleteAction().getClass().getName();
   static final String CLASS_RESOURCE = "wt.facade.persistedcollection.PersistedCollectionDeleteActionRB";
   static Hashtable localeSets;
   private static volatile EnumeratedType[] valueSet;

   static EnumeratedType[] _valueSet() {
      if (valueSet == null) {
         synchronized (_PersistedCollectionDeleteAction.class) {
            try {
               if (valueSet == null) {
                  valueSet = _PersistedCollectionDeleteAction.initializeLocaleSet(null);
               }
            } catch (Throwable e) {
               throw new ExceptionInInitializerError(e);
            }
         }
      }

      return valueSet;
   }

   public static PersistedCollectionDeleteAction newPersistedCollectionDeleteAction(int id) throws IllegalAccessException {
      // Construction happens only after the inherited validateFriendship(id) returns normally.
      validateFriendship(id);
      return new PersistedCollectionDeleteAction();
   }

   public static PersistedCollectionDeleteAction toPersistedCollectionDeleteAction(String key) throws WTInvalidParameterException {
      return (PersistedCollectionDeleteAction) toEnumeratedType(key, _valueSet());
   }

   public static PersistedCollectionDeleteAction getPersistedCollectionDeleteActionDefault() {
      return (PersistedCollectionDeleteAction) defaultEnumeratedType(_valueSet());
   }

   public static PersistedCollectionDeleteAction[] getPersistedCollectionDeleteActionSet() {
      EnumeratedType[] values = _valueSet();
      PersistedCollectionDeleteAction[] temp = new PersistedCollectionDeleteAction[values.length];
      System.arraycopy(valueSet, 0, temp, 0, valueSet.length);
      return temp;
   }

   public EnumeratedType[] getValueSet() {
      return getPersistedCollectionDeleteActionSet();
   }

   protected EnumeratedType[] valueSet() {
      return _valueSet();
   }

   protected EnumeratedType[] getLocaleSet(Locale locale) {
      EnumeratedType[] localeSet = null;
      // On the first call the table is created and no lookup is made, since a new table cannot
      // hold any set yet.
      if (localeSets == null) {
         localeSets = new Hashtable();
      } else {
         localeSet = (EnumeratedType[]) localeSets.get(locale);
      }

      if (localeSet == null) {
         try {
            localeSet = _PersistedCollectionDeleteAction.initializeLocaleSet(locale);
         } catch (Throwable e) {
         }

         // A load failure is swallowed and leaves localeSet null. Null is then returned and
         // nothing is stored, so the next call for that locale tries to load again.
         if (localeSet != null) localeSets.put(locale, localeSet);
      }

      return localeSet;
   }

   static EnumeratedType[] initializeLocaleSet(Locale locale) throws Throwable {
      return instantiateSet(PersistedCollectionDeleteAction.class.getMethod("newPersistedCollectionDeleteAction", Integer.TYPE), "wt.facade.persistedcollection.PersistedCollectionDeleteActionRB", locale);
   }
}
