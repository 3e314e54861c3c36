/*
 * Holds the cached values of the persisted-collection state enumeration for the
 * PersistedCollectionState subclass. The first call to _valueSet loads the default set from the
 * PersistedCollectionStateRB bundle under the class lock. The key lookup, the default lookup and
 * the array copy all go through _valueSet. getLocaleSet adds per-locale sets on demand to the
 * localeSets table and caches only loads that succeed.
 */
package wt.facade.persistedcollection;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * The helper class to get an instance of the PersistedCollection State.
 * 
 * @see PersistedCollectionState
 */
public abstract class _PersistedCollectionState extends EnumeratedType {
   static final long serialVersionUID = 1;
   static final String RESOURCE = "wt.facade.persistedcollection.persistedcollectionResource";
   static final String CLASSNAME = new PersistedCollectionState().getClass().getName();
   static final String CLASS_RESOURCE = "wt.facade.persistedcollection.PersistedCollectionStateRB";
   static Hashtable localeSets;
   private static volatile EnumeratedType[] valueSet;

   static EnumeratedType[] _valueSet() {
      if (valueSet == null) {
         synchronized (_PersistedCollectionState.class) {
            try {
               if (valueSet == null) {
                  valueSet = _PersistedCollectionState.initializeLocaleSet(null);
               }
            } catch (Throwable e) {
               throw new ExceptionInInitializerError(e);
            }
         }
      }

      return valueSet;
   }

   public static PersistedCollectionState newPersistedCollectionState(int id) throws IllegalAccessException {
      validateFriendship(id);
      return new PersistedCollectionState();
   }

   public static PersistedCollectionState toPersistedCollectionState(String key) throws WTInvalidParameterException {
      // Looks the key up among the default-locale values through the inherited toEnumeratedType,
      // loading those values first if needed.
      return (PersistedCollectionState) toEnumeratedType(key, _valueSet());
   }

   public static PersistedCollectionState getPersistedCollectionStateDefault() {
      // The inherited defaultEnumeratedType picks which value counts as the default from the
      // loaded set.
      return (PersistedCollectionState) defaultEnumeratedType(_valueSet());
   }

   public static PersistedCollectionState[] getPersistedCollectionStateSet() {
      EnumeratedType[] values = _valueSet();
      PersistedCollectionState[] temp = new PersistedCollectionState[values.length];
      System.arraycopy(valueSet, 0, temp, 0, valueSet.length);
      return temp;
   }

   public EnumeratedType[] getValueSet() {
      // Returns a fresh copy on each call, unlike valueSet(), which hands back the cached array
      // itself.
      return getPersistedCollectionStateSet();
   }

   protected EnumeratedType[] valueSet() {
      return _valueSet();
   }

   protected EnumeratedType[] getLocaleSet(Locale locale) {
      EnumeratedType[] localeSet = null;
      if (localeSets == null) {
         localeSets = new Hashtable();
      } else {
         localeSet = (EnumeratedType[]) localeSets.get(locale);
      }

      if (localeSet == null) {
         try {
            localeSet = _PersistedCollectionState.initializeLocaleSet(locale);
         } catch (Throwable e) {
         }

         if (localeSet != null) localeSets.put(locale, localeSet);
      }

      return localeSet;
   }

   static EnumeratedType[] initializeLocaleSet(Locale locale) throws Throwable {
      // The factory is looked up by name with a single int parameter. If
      // newPersistedCollectionState is renamed or its signature changes, getMethod throws
      // NoSuchMethodException; _valueSet turns that into ExceptionInInitializerError, and
      // getLocaleSet swallows it.
      return instantiateSet(PersistedCollectionState.class.getMethod("newPersistedCollectionState", Integer.TYPE), "wt.facade.persistedcollection.PersistedCollectionStateRB", locale);
   }
}
