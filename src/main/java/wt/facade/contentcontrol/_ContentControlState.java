package wt.facade.contentcontrol;

import java.util.Hashtable;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * The <code>_ContentControlState</code> base class
 * for the <code>ContentControlState</code> enumerated type.
 *
 * @see wt.facade.contentcontrol.ContentControlState
 */
public abstract class _ContentControlState extends EnumeratedType {

	static final long serialVersionUID = 1L;

	static final String RESOURCE = "wt.facade.contentcontrol.contentcontrolResource";
	static final String CLASSNAME = ((java.lang.Object)(new wt.facade.contentcontrol.ContentControlState())).getClass ().getName ();

	static final java.lang.String 		CLASS_RESOURCE = "wt.facade.contentcontrol.ContentControlStateRB";

	/**
	 * Cache of the localized value sets, keyed by <code>Locale</code>.
	 */
	static java.util.Hashtable localeSets;
	/**
	 * The default set of <code>ContentControlStates</code>, lazily initialized.
	 */
	private static volatile EnumeratedType[] valueSet;

	static EnumeratedType[] _valueSet () {
		if (valueSet == null) {
			synchronized (_ContentControlState.class) {
				try {
					if (valueSet == null) {
						valueSet = initializeLocaleSet (null);
					}
				}
				catch (Throwable t) {
					throw new ExceptionInInitializerError (t);
				}
			}
		}
		return valueSet;
	}

	/**
	 * For creating a <code>ContentControlState</code> with the specified <code>int</code>.
	 * @param anInt			the <code>int</code> for this <code>ContentControlState</code>.
	 * @return the new <code>ContentControlState</code>.
	 * @exception IllegalAccessException if the caller is not allowed to create one.
	 */

	public static ContentControlState newContentControlState (int anInt) throws java.lang.IllegalAccessException{
		validateFriendship(anInt);

			return new wt.facade.contentcontrol.ContentControlState ();

	}

	/**
	 * Handy utility to convert externalized String into its corresponding EnumeratedType.
	 *
	 * @exception WTInvalidParameterException if String doesn't contain a value from this set
	 **/
	public static ContentControlState toContentControlState( String aString ) throws WTInvalidParameterException {
		return (ContentControlState) toEnumeratedType( aString, _valueSet() );
	}

	/**
	 * Get the default <code>ContentControlState</code>.
	 * @return the <code>ContentControlState</code> that was chosen.
	 */
	public static ContentControlState getContentControlStateDefault () {
		return (ContentControlState)defaultEnumeratedType (_valueSet ());
	}

	/**
	 * Gets a complete list of all keys available for the enum.
	 * @return all <code>ContentControlStates</code>.
	 */
	public static ContentControlState[] getContentControlStateSet () {
		ContentControlState[] result = new ContentControlState[_valueSet ().length];
		System.arraycopy (valueSet, 0, result, 0, valueSet.length);
		return result;
	}

	public EnumeratedType [] getValueSet () {
		return  getContentControlStateSet ();
	}

	protected EnumeratedType [] valueSet () {
		return _valueSet ();
	}

	protected EnumeratedType[] getLocaleSet (java.util.Locale aLocale) {
		EnumeratedType[] set = null;
		if (localeSets == null) {
			localeSets = new java.util.Hashtable ();
		}
		else {
			set = (EnumeratedType[]) localeSets.get (aLocale);
		}
		if (set == null) {
			try {
				set = initializeLocaleSet (aLocale);
			}
			catch (Throwable ignore) {
			}
			if (set != null) localeSets.put (aLocale, set);
		}
		return set;
	}

	static EnumeratedType[] initializeLocaleSet (java.util.Locale aLocale)
	throws java.lang.Throwable {
		java.lang.reflect.Method method = ContentControlState.class.getMethod ("newContentControlState",new Class[] { int.class });
		return instantiateSet (method, CLASS_RESOURCE, aLocale);
	}
}
