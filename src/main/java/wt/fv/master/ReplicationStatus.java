/*
 * An enumerated type with three values, whose set is built lazily from the ReplicationStatusRB
 * bundle through the newReplicationStatus factory, which is looked up by reflection. Each constant
 * is found by key in that set, so the set loads before the constants exist. A failed load or an
 * unknown key ends class initialization with ExceptionInInitializerError.
 */
package wt.fv.master;

import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

/**
 * State of a replicated item's copy at a replica site: REPLICATED (the copy is there), IN_TRANSIT
 * (being copied) or CLEANED (removed again). Values from wt.fv.master.ReplicationStatusRB.
 */
public class ReplicationStatus extends EnumeratedType {
	static final long serialVersionUID = 1L;

	/**
	 * Volatile makes the double-checked locking below safe: another thread never sees a partly
	 * built array.
	 */
	private static volatile EnumeratedType[] valueSet;

	private static EnumeratedType[] _valueSet() {
		if (valueSet == null) {
			synchronized (ReplicationStatus.class) {
				if (valueSet == null) {
					valueSet = initializeLocaleSet(null);
				}
			}
		}
		return valueSet;
	}

	public static ReplicationStatus newReplicationStatus(int id) throws IllegalAccessException {
		validateFriendship(id);
		return new ReplicationStatus();
	}

	public static ReplicationStatus toReplicationStatus(String value) throws WTInvalidParameterException {
		return (ReplicationStatus) toEnumeratedType(value, _valueSet());
	}

	public static final ReplicationStatus REPLICATED = value("REPLICATED");
	public static final ReplicationStatus IN_TRANSIT = value("IN_TRANSIT");
	public static final ReplicationStatus CLEANED = value("CLEANED");

	private static ReplicationStatus value(String v) {
		try {
			return toReplicationStatus(v);
		}
		catch (WTInvalidParameterException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public EnumeratedType[] getValueSet() {
		// Cloned so that callers cannot change the shared set.
		return _valueSet().clone();
	}

	protected EnumeratedType[] valueSet() {
		return _valueSet();
	}

	protected EnumeratedType[] getLocaleSet(Locale locale) {
		// Builds a fresh set for the locale on each call; only the default set is cached.
		return initializeLocaleSet(locale);
	}

	private static EnumeratedType[] initializeLocaleSet(Locale locale) {
		try {
			return instantiateSet(ReplicationStatus.class.getMethod("newReplicationStatus", Integer.TYPE), "wt.fv.master.ReplicationStatusRB", locale);
		}
		catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}
}
