// Part of the representation rule stand-ins: an enumerated value identified by its key, one
// instance per class and key.
package wt.epm.alternaterep;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import wt.fc.EnumeratedType;

abstract class RuleEnumeration extends EnumeratedType {
	private static final long serialVersionUID = 1L;
	private static final Map<Class<?>, Map<String, RuleEnumeration>> VALUES = new ConcurrentHashMap<>();

	private final String key;

	RuleEnumeration(String key) {
		this.key = key;
	}

	private static Map<String, RuleEnumeration> values(Class<?> c) {
		return VALUES.computeIfAbsent(c, k -> new ConcurrentHashMap<>());
	}

	/**
	 * Any non-null key creates a value here on first use, whereas the platform's enumerations
	 * accept only the keys they define.
	 */
	static <T extends RuleEnumeration> T value(Class<T> c, String key, Function<String, T> make) {
		return key == null ? null : c.cast(values(c).computeIfAbsent(key, make));
	}

	@Override
	public EnumeratedType[] getValueSet() {
		return valueSet();
	}

	@Override
	protected EnumeratedType[] valueSet() {
		return values(getClass()).values().toArray(new EnumeratedType[0]);
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return valueSet();
	}

	@Override
	public String getStringValue() {
		return getClass().getName() + "." + key;
	}

	@Override
	public String getDisplay() {
		return key;
	}

	/**
	 * This stub ignores the locale, unlike the platform, which localizes the display.
	 */
	@Override
	public String getDisplay(Locale locale) {
		return key;
	}

	@Override
	protected Object readResolve() {
		return values(getClass()).computeIfAbsent(key, k -> this);
	}

	@Override
	public String toString() {
		return key;
	}
}
