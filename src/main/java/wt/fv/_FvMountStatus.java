/*
 * Supplies the value set of an enumerated mount status, built from the resource bundle named by
 * CLASS_RESOURCE. It keeps one lazily built shared default set and caches per-locale sets by
 * locale.
 */
package wt.fv;

import java.util.Hashtable;

import wt.fc.EnumeratedType;

public abstract class _FvMountStatus extends wt.fc.EnumeratedType {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.fv.fvResource";

	static final String CLASSNAME = new FvMountStatus().getClass().getName();

	static final String CLASS_RESOURCE = "wt.fv.FvMountStatusRB";
	static Hashtable localeSets;

	private static volatile EnumeratedType[] valueSet;


	/**
	 * This is a double-checked lazy build: the volatile field lets callers skip the lock once it
	 * is set, and the second null test inside the lock stops two threads from both building it.
	 * Any failure surfaces as ExceptionInInitializerError.
	 */
	static EnumeratedType[] _valueSet() {
		if (valueSet == null) {
			synchronized (_FvMountStatus.class) {
				try {
					if (valueSet == null) {
						valueSet = initializeLocaleSet(null);
					}
				}
				catch (Throwable t) {
					throw new ExceptionInInitializerError(t);
				}
			}
		}
		return valueSet;
	}

	public static FvMountStatus newFvMountStatus(int id)
			throws java.lang.IllegalAccessException {
		validateFriendship(id);
		return new FvMountStatus();
	}

	public static FvMountStatus toFvMountStatus(String key)
			throws wt.util.WTInvalidParameterException {
		return (FvMountStatus) toEnumeratedType(key, _valueSet());
	}

	public static FvMountStatus getFvMountStatusDefault() {
		return (FvMountStatus)defaultEnumeratedType(_valueSet());
	}

	public static FvMountStatus[] getFvMountStatusSet() {
		// Calling _valueSet() first ensures valueSet is built before it is copied; callers get a
		// new array, so changing its slots leaves the shared set intact.
		FvMountStatus[] set = new FvMountStatus[_valueSet().length];
		System.arraycopy(valueSet, 0, set, 0, valueSet.length);
		return set;
	}

	public EnumeratedType[] getValueSet() {
		return this.getFvMountStatusSet();
	}

	protected EnumeratedType[] valueSet() {
		return this._valueSet();
	}

	/**
	 * On the first call the cache is only created, so the lookup is skipped. A build that throws
	 * leaves objs null, which is returned without being cached, so the next call for that locale
	 * tries again.
	 */
	protected EnumeratedType[] getLocaleSet(java.util.Locale locale) {
		EnumeratedType [] objs = null;
		if (localeSets == null) {
			localeSets = new Hashtable();
		}
		else {
			objs= (EnumeratedType [])localeSets.get( locale);
		}
		if (objs == null) {
			try {
				objs = initializeLocaleSet(locale);
			}
			catch (java.lang.Throwable t) {
			}
			if (objs != null) localeSets.put(locale, objs);
		}
		return objs;
	}

	/**
	 * @param java.util.Locale locale
	 * @return wt.fc.EnumeratedType[]
	 * @throws java.lang.Throwable
	 */
	static EnumeratedType[] initializeLocaleSet(java.util.Locale locale)
			throws java.lang.Throwable {
		return instantiateSet(FvMountStatus.class.getMethod("newFvMountStatus", new Class[]{int.class})
			,CLASS_RESOURCE, locale);
	}
}
