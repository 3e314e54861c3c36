// Stand-in for the platform's enumerated type: a value set read from the type's resource bundle.
// Bundle keys: "<VALUE>.value" (display text), "<VALUE>.order", "<VALUE>.defaultValue" ("true"),
// "<VALUE>.selectable" ("false"); a plain "<VALUE>" key is its display text. A bundle that is
// not in the project gives an empty set.
package wt.fc;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import wt.util.WTInvalidParameterException;

public abstract class EnumeratedType implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;
	private static final int FRIENDSHIP = 0x5EED;
	private static final ThreadLocal<Boolean> INSTANTIATING = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private String value;
	private String display;
	private int order;
	private boolean defaultValue;
	private boolean selectable = true;

	protected EnumeratedType() {
	}

	private static final Map<Class<?>, List<EnumeratedType>> MADE = new java.util.concurrent.ConcurrentHashMap<>();

	/** A value made directly by a subclass, outside a bundle's value set. */
	protected EnumeratedType(String value, String display) {
		this.value = value;
		this.display = display;
		MADE.computeIfAbsent(getClass(), c -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(this);
	}

	/** The values the class made directly, in the order made. */
	protected static EnumeratedType[] madeSet(Class<?> c) {
		List<EnumeratedType> made = MADE.get(c);
		return made == null ? new EnumeratedType[0] : made.toArray(new EnumeratedType[0]);
	}

	protected static void validateFriendship(int id) throws IllegalAccessException {
		if (id != FRIENDSHIP || !INSTANTIATING.get()) {
			throw new IllegalAccessException("Enumerated type values are made from their bundle only");
		}
	}

	protected static EnumeratedType[] instantiateSet(Method factory, String bundleName, Locale locale) throws Throwable {
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale, EnumeratedType.class.getClassLoader());
		} catch (MissingResourceException e) {
			return new EnumeratedType[0];
		}
		Map<String, Map<String, String>> entries = new LinkedHashMap<>();
		for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			int dot = key.indexOf('.');
			String v = dot < 0 ? key : key.substring(0, dot);
			String attr = dot < 0 ? "value" : key.substring(dot + 1);
			entries.computeIfAbsent(v, k -> new LinkedHashMap<>()).put(attr, bundle.getString(key));
		}
		List<EnumeratedType> set = new ArrayList<>();
		INSTANTIATING.set(Boolean.TRUE);
		try {
			for (Map.Entry<String, Map<String, String>> e : entries.entrySet()) {
				EnumeratedType t = (EnumeratedType) factory.invoke(null, FRIENDSHIP);
				Map<String, String> a = e.getValue();
				t.value = e.getKey();
				t.display = a.getOrDefault("value", e.getKey());
				t.order = a.containsKey("order") ? Integer.parseInt(a.get("order").trim()) : set.size();
				t.defaultValue = Boolean.parseBoolean(a.getOrDefault("defaultValue", "false").trim());
				t.selectable = !"false".equalsIgnoreCase(a.getOrDefault("selectable", "true").trim());
				set.add(t);
			}
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getTargetException();
		} finally {
			INSTANTIATING.set(Boolean.FALSE);
		}
		set.sort((x, y) -> Integer.compare(x.order, y.order));
		return set.toArray(new EnumeratedType[0]);
	}

	protected static EnumeratedType toEnumeratedType(String key, EnumeratedType[] set) throws WTInvalidParameterException {
		if (key != null && set != null) {
			for (EnumeratedType t : set) {
				if (t.value.equals(key)) {
					return t;
				}
			}
		}
		throw new WTInvalidParameterException("wt.fc.fcResource", "INVALID_ENUMERATED_VALUE", new Object[] { key });
	}

	protected static EnumeratedType defaultEnumeratedType(EnumeratedType[] set) {
		if (set != null) {
			for (EnumeratedType t : set) {
				if (t.defaultValue) {
					return t;
				}
			}
		}
		return null;
	}

	public abstract EnumeratedType[] getValueSet();

	protected abstract EnumeratedType[] valueSet();

	protected abstract EnumeratedType[] getLocaleSet(Locale locale);

	/** The class name and the value, the form EnumeratedTypeUtil.toEnumeratedType reads back. */
	public String getStringValue() {
		return getClass().getName() + "." + value;
	}

	public String getDisplay() {
		return display;
	}

	/** The display with the value, as shown in full. */
	public String getFullDisplay() {
		return getDisplay() + " (" + value + ")";
	}

	public String getDisplay(Locale locale) {
		EnumeratedType[] set = getLocaleSet(locale);
		if (set != null) {
			for (EnumeratedType t : set) {
				if (t != null && t.value.equals(value)) {
					return t.display;
				}
			}
		}
		return display;
	}

	public String getLocalizedMessage(Locale locale) {
		return getDisplay(locale);
	}

	public int getOrder() {
		return order;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public int compareTo(Object o) {
		return Integer.compare(order, ((EnumeratedType) o).order);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && value != null && value.equals(((EnumeratedType) o).value);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	/** Serialized values stand for the member of the current set with the same value. */
	protected Object readResolve() throws java.io.ObjectStreamException {
		EnumeratedType[] set = valueSet();
		if (set != null) {
			for (EnumeratedType t : set) {
				if (t.value.equals(value)) {
					return t;
				}
			}
		}
		return this;
	}
}
