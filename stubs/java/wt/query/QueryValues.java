// Part of the query stand-in: reads an attribute path from an object through its getters (or
// fields) and compares values the way the datastore compares its columns.
package wt.query;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

public final class QueryValues {
	/** Column names of the persistence columns, as the datastore names them, and their attribute paths. */
	private static final Map<String, String> COLUMNS = Map.of(
			"ida2a2", "thePersistInfo.theObjectIdentifier.id",
			"classnamea2a2", "thePersistInfo.theObjectIdentifier.classname",
			"updatecounta2", "thePersistInfo.updateCount",
			"createstampa2", "thePersistInfo.createStamp",
			"modifystampa2", "thePersistInfo.modifyStamp",
			"updatestampa2", "thePersistInfo.updateStamp",
			"markfordeletea2", "thePersistInfo.markForDelete");

	private QueryValues() {
	}

	public static String attributeOfColumn(String column) {
		String path = COLUMNS.get(column.toLowerCase());
		return path == null ? column : path;
	}

	/** Reads a dotted attribute path ("siteReference.key.id") from the object; "a>b" reads b of the object a is or refers to. */
	public static Object read(Object obj, String path) throws QueryException {
		int navigation = path.indexOf('>');
		if (navigation > 0) {
			Object target = read(obj, path.substring(0, navigation));
			if (target instanceof wt.fc.WTReference) {
				target = ((wt.fc.WTReference) target).getObject();
			}
			return target == null ? null : read(target, path.substring(navigation + 1));
		}
		Object current = obj;
		for (String segment : path.split("\\.")) {
			if (current == null) {
				return null;
			}
			current = readSegment(current, segment);
		}
		return current;
	}

	private static Object readSegment(Object obj, String name) throws QueryException {
		if (obj instanceof java.util.Map) {
			for (Object e : ((java.util.Map<?, ?>) obj).entrySet()) {
				Object k = ((java.util.Map.Entry<?, ?>) e).getKey();
				if (k != null && k.toString().equalsIgnoreCase(name)) {
					return ((java.util.Map.Entry<?, ?>) e).getValue();
				}
			}
			throw new QueryException("wt.query.queryResource", "ATTRIBUTE_NOT_FOUND", new Object[] { name, ((java.util.Map<?, ?>) obj).keySet() });
		}
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		String[] getters = name.startsWith("the") && name.length() > 3
				? new String[] { "get" + cap, "get" + name.substring(3), "is" + cap }
				: new String[] { "get" + cap, "is" + cap };
		for (String g : getters) {
			try {
				Method m = obj.getClass().getMethod(g);
				m.setAccessible(true);
				return m.invoke(obj);
			} catch (NoSuchMethodException e) {
				// try the next form
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new QueryException(e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e);
			}
		}
		for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(obj);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new QueryException(e);
			}
		}
		throw new QueryException("wt.query.queryResource", "ATTRIBUTE_NOT_FOUND", new Object[] { name, obj.getClass().getName() });
	}

	/** Writes an attribute path: the last segment through its setter (or field) on the object the rest reads to. */
	public static void write(Object obj, String path, Object value) throws QueryException {
		int dot = path.lastIndexOf('.');
		Object owner = dot < 0 ? obj : read(obj, path.substring(0, dot));
		String name = path.substring(dot + 1);
		if (owner == null) {
			throw new QueryException("wt.query.queryResource", "ATTRIBUTE_NOT_FOUND", new Object[] { path, obj.getClass().getName() });
		}
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : owner.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				Object v = convert(value, m.getParameterTypes()[0]);
				if (v == null && m.getParameterTypes()[0].isPrimitive()) {
					continue;
				}
				if (v == null || wrap(m.getParameterTypes()[0]).isInstance(v)) {
					try {
						m.invoke(owner, v);
						return;
					} catch (ReflectiveOperationException e) {
						throw new QueryException(e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e);
					}
				}
			}
		}
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				f.set(owner, convert(value, f.getType()));
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new QueryException(e);
			}
		}
		throw new QueryException("wt.query.queryResource", "ATTRIBUTE_NOT_FOUND", new Object[] { path, obj.getClass().getName() });
	}

	private static Class<?> wrap(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		return c == int.class ? Integer.class : c == long.class ? Long.class : c == boolean.class ? Boolean.class
				: c == double.class ? Double.class : c == float.class ? Float.class : c == short.class ? Short.class
				: c == byte.class ? Byte.class : Character.class;
	}

	private static Object convert(Object v, Class<?> type) {
		if (v == null || wrap(type).isInstance(v)) {
			return v;
		}
		if (v instanceof Date && java.sql.Timestamp.class.isAssignableFrom(type)) {
			return new java.sql.Timestamp(((Date) v).getTime());
		}
		if (v instanceof Number) {
			Number n = (Number) v;
			Class<?> w = wrap(type);
			if (w == Integer.class) {
				return n.intValue();
			}
			if (w == Long.class) {
				return n.longValue();
			}
			if (w == Double.class) {
				return n.doubleValue();
			}
			if (w == Short.class) {
				return n.shortValue();
			}
			if (w == Boolean.class) {
				return n.intValue() != 0;
			}
		}
		return v;
	}

	/** The value as the datastore holds it: numbers as BigDecimal, dates as millis, enumerations and references by their keys. */
	public static Object normalize(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).stripTrailingZeros();
		}
		if (v instanceof Number) {
			return new BigDecimal(v.toString()).stripTrailingZeros();
		}
		if (v instanceof Date) {
			return new BigDecimal(((Date) v).getTime());
		}
		if (v instanceof wt.fc.ObjectIdentifier) {
			return new BigDecimal(((wt.fc.ObjectIdentifier) v).getId());
		}
		if (v instanceof wt.fc.WTReference) {
			return normalize(((wt.fc.WTReference) v).getKey());
		}
		if (v instanceof java.util.List) {
			java.util.List<Object> n = new java.util.ArrayList<>();
			for (Object o : (java.util.List<?>) v) {
				n.add(normalize(o));
			}
			return n;
		}
		if (v instanceof Character || v instanceof Enum) {
			return v.toString();
		}
		if (v instanceof String || v instanceof Boolean) {
			return v;
		}
		if (v.getClass().getName().endsWith("EnumeratedType") || hasStringForm(v)) {
			return v.toString();
		}
		return v;
	}

	private static boolean hasStringForm(Object v) {
		for (Class c = v.getClass(); c != null; c = c.getSuperclass()) {
			if (c.getName().equals("wt.fc.EnumeratedType")) {
				return true;
			}
		}
		return false;
	}

	/** Compares two normalized values; strings and booleans by their natural order. */
	@SuppressWarnings("unchecked")
	public static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		if (a instanceof BigDecimal && b instanceof BigDecimal) {
			return ((BigDecimal) a).compareTo((BigDecimal) b);
		}
		if (a instanceof Boolean && b instanceof BigDecimal) {
			return ((Boolean) a ? BigDecimal.ONE : BigDecimal.ZERO).compareTo((BigDecimal) b);
		}
		if (a instanceof BigDecimal && b instanceof Boolean) {
			return -compare(b, a);
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	public static boolean like(String value, String pattern, boolean caseSensitive) {
		StringBuilder re = new StringBuilder();
		// Each % and _ is always a wildcard here, since there is no ESCAPE clause as SQL LIKE
		// allows, and every other character is quoted so that it matches literally.
		for (char c : pattern.toCharArray()) {
			if (c == '%') {
				re.append(".*");
			} else if (c == '_') {
				re.append('.');
			} else {
				re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
			}
		}
		int flags = caseSensitive ? java.util.regex.Pattern.DOTALL : java.util.regex.Pattern.DOTALL | java.util.regex.Pattern.CASE_INSENSITIVE;
		return java.util.regex.Pattern.compile(re.toString(), flags).matcher(value).matches();
	}
}
