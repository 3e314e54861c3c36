// Stand-in for the platform's CAD synchronisation state of a deleted build reference: a value is
// identified by its key.
package wt.part.build;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import wt.fc.EnumeratedType;

public final class DBRCADSynchronized extends EnumeratedType {
	private static final long serialVersionUID = 1L;
	private static final ConcurrentHashMap<String, DBRCADSynchronized> VALUES = new ConcurrentHashMap<>();

	private DBRCADSynchronized(String key) {
		super(key, key);
	}

	public static DBRCADSynchronized toDBRCADSynchronized(String key) {
		return key == null ? null : VALUES.computeIfAbsent(key, DBRCADSynchronized::new);
	}

	@Override
	public EnumeratedType[] getValueSet() {
		return valueSet();
	}

	@Override
	protected EnumeratedType[] valueSet() {
		return madeSet(DBRCADSynchronized.class);
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return valueSet();
	}
}
