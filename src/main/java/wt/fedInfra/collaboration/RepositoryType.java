/*
 * An enumerated type of repository kinds whose values are built from the RepositoryTypeRB bundle:
 * the locale-neutral set is loaded once and shared, while sets for a locale are built on request
 * and kept in a table.
 */
package wt.fedInfra.collaboration;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * The kind of repository a collaboration info records: an enumerated type whose values come from
 * RepositoryTypeRB.
 */
public class RepositoryType extends EnumeratedType {

	static final long serialVersionUID = 1;
	static final String CLASS_RESOURCE = "wt.fedInfra.collaboration.RepositoryTypeRB";
	static Hashtable localeSets;
	private static volatile EnumeratedType[] valueSet;

	public static final RepositoryType LAST_KNOWN_REPOSITORY = toRepositoryType("LAST_KNOWN_REPOSITORY");

	/**
	 * Loads the shared set once, with double-checked locking on the volatile field; any failure
	 * while building it is thrown as ExceptionInInitializerError.
	 */
	static EnumeratedType[] _valueSet() {
		if (valueSet == null) {
			synchronized (RepositoryType.class) {
				try {
					if (valueSet == null) {
						valueSet = initializeLocaleSet(null);
					}
				} catch (Throwable e) {
					throw new ExceptionInInitializerError(e);
				}
			}
		}
		return valueSet;
	}

	/**
	 * Called by reflection from initializeLocaleSet for each value; the friendship check on the id
	 * runs before the instance is made.
	 */
	public static RepositoryType newRepositoryType(int id) throws IllegalAccessException {
		validateFriendship(id);
		return new RepositoryType();
	}

	public static RepositoryType toRepositoryType(String key) throws WTInvalidParameterException {
		return (RepositoryType) toEnumeratedType(key, _valueSet());
	}

	public EnumeratedType[] getValueSet() {
		EnumeratedType[] values = _valueSet();
		// Returns a copy typed as RepositoryType[], so callers cannot change the cached set.
		RepositoryType[] temp = new RepositoryType[values.length];
		System.arraycopy(values, 0, temp, 0, values.length);
		return temp;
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
		// A set that cannot be built stays null: it is returned and not stored, so the next call
		// for that locale tries again.
		if (localeSet == null) {
			try {
				localeSet = initializeLocaleSet(locale);
			} catch (Throwable e) {
			}
			if (localeSet != null) localeSets.put(locale, localeSet);
		}
		return localeSet;
	}

	static EnumeratedType[] initializeLocaleSet(Locale locale) throws Throwable {
		return instantiateSet(RepositoryType.class.getMethod("newRepositoryType", Integer.TYPE), CLASS_RESOURCE, locale);
	}
}
