/*
 * Supplies the value set of a conflict-type enumeration under the persisted-collection package, as
 * the abstract base that PersistedCollectionConflictType extends. _valueSet loads the default set
 * once, on first use, through initializeLocaleSet with a null locale. getLocaleSet loads
 * per-locale sets on demand and keeps them in localeSets. The key lookup, the default value and
 * the copied array all read the one cached default set. Both loading paths build their values
 * through the public static factory, which is found by reflection.
 */
package wt.facade.persistedcollection;

import java.util.Hashtable;
import java.util.Locale;

import wt.conflict.ConflictType;
import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * A helper class to get a hold of all available values for a ConflictType subtype
 */
public abstract class _PersistedCollectionConflictType extends ConflictType {
   static final long serialVersionUID = 1;
   static final String RESOURCE = "wt.facade.persistedcollection.persistedcollectionResource";
   /**
    * Built by creating an instance while the class initializes, so it holds the runtime name of
    * the concrete subclass.
    */
   static final String CLASSNAME = new PersistedCollectionConflictType().getClass().getName();
   static final String CLASS_RESOURCE = "wt.facade.persistedcollection.PersistedCollectionConflictTypeRB";
   static Hashtable localeSets;

   /**
    * Declared volatile so that a set published by one thread under the class lock is seen complete
    * by threads that skip the lock.
    */
   private static volatile EnumeratedType[] valueSet;

   /**
    * @return EnumeratedType[] all available values, loaded lazily
    */
   static EnumeratedType[] _valueSet() {
      // Double-checked: the outer test avoids locking once the set is loaded, and the inner test
      // stops a thread that waited on the lock from loading a second time.
      if (valueSet == null) {
         synchronized (_PersistedCollectionConflictType.class) {
            try {
               if (valueSet == null) {
                  valueSet = _PersistedCollectionConflictType.initializeLocaleSet(null);
               }
            } catch (Throwable e) {
               // Any load failure, checked or not, surfaces as an Error, and valueSet stays null
               // so the next call tries again.
               throw new ExceptionInInitializerError(e);
            }
         }
      }

      return valueSet;
   }

   public static PersistedCollectionConflictType newPersistedCollectionConflictType(int id) throws IllegalAccessException {
      validateFriendship(id);
      return new PersistedCollectionConflictType();
   }

   public static PersistedCollectionConflictType toPersistedCollectionConflictType(String key) throws WTInvalidParameterException {
      return (PersistedCollectionConflictType) toEnumeratedType(key, _valueSet());
   }

   public static PersistedCollectionConflictType getPersistedCollectionConflictTypeDefault() {
      return (PersistedCollectionConflictType) defaultEnumeratedType(_valueSet());
   }

   public static PersistedCollectionConflictType[] getPersistedCollectionConflictTypeSet() {
      EnumeratedType[] values = _valueSet();
      PersistedCollectionConflictType[] temp = new PersistedCollectionConflictType[values.length];
      // Copies into a new array of the subclass type, so callers cannot alter the cached set; if
      // an element is not a PersistedCollectionConflictType, arraycopy throws ArrayStoreException
      // here.
      System.arraycopy(valueSet, 0, temp, 0, valueSet.length);
      return temp;
   }

   /**
    * Get all available values
    * @return All available values
    */
   public EnumeratedType[] getValueSet() {
      return getPersistedCollectionConflictTypeSet();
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
            localeSet = _PersistedCollectionConflictType.initializeLocaleSet(locale);
         } catch (Throwable e) {
         }

         if (localeSet != null) localeSets.put(locale, localeSet);
      }

      return localeSet;
   }

   static EnumeratedType[] initializeLocaleSet(Locale locale) throws Throwable {
      return instantiateSet(PersistedCollectionConflictType.class.getMethod("newPersistedCollectionConflictType", Integer.TYPE), "wt.facade.persistedcollection.PersistedCollectionConflictTypeRB", locale);
   }
}
