// Stand-in for the platform's type utility: types are class names; an external type identifier is
// "WCTYPE|" followed by the class name.
package wt.type;

public class TypedUtility {
	private static final String PREFIX = "WCTYPE|";

	public static String getPersistedType(Object object) {
		return object == null ? null : object.getClass().getName();
	}

	public static String getPersistedType(String typeId) {
		if (typeId == null) {
			return null;
		}
		String name = typeId.startsWith(PREFIX) ? typeId.substring(PREFIX.length()) : typeId;
		try {
			Class.forName(name, false, TypedUtility.class.getClassLoader());
			return name;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static String getExternalTypeIdentifier(String typeId) {
		String persisted = getPersistedType(typeId);
		return persisted == null ? null : PREFIX + persisted;
	}

	public static boolean isInstanceOf(String typeId, String className) {
		String persisted = getPersistedType(typeId);
		if (persisted == null) {
			return false;
		}
		try {
			ClassLoader loader = TypedUtility.class.getClassLoader();
			return Class.forName(className, false, loader).isAssignableFrom(Class.forName(persisted, false, loader));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * The condition that an object is of the type: its class name is the type's, or with
	 * includeDescendants one of the classes of codebase/modelRegistry.properties that extend it.
	 */
	public static wt.query.SearchCondition getSearchCondition(com.ptc.core.meta.common.TypeIdentifier type, boolean includeDescendants)
			throws wt.util.WTException {
		String name = getPersistedType(type.getTypename());
		if (name == null) {
			throw new wt.util.WTException("wt.type.typeResource", "UNKNOWN_TYPE", new Object[] { type.getTypename() });
		}
		ClassLoader loader = TypedUtility.class.getClassLoader();
		try {
			Class<?> c = Class.forName(name, false, loader);
			java.util.Set<String> names = new java.util.LinkedHashSet<>();
			names.add(name);
			if (includeDescendants) {
				java.util.Properties registry = new java.util.Properties();
				java.io.File file = new java.io.File(wt.util.WTProperties.getLocalProperties().getProperty("wt.codebase.location"), "modelRegistry.properties");
				if (file.isFile()) {
					try (java.io.InputStream in = new java.io.FileInputStream(file)) {
						registry.load(in);
					}
				}
				for (String pkg : registry.stringPropertyNames()) {
					for (String simple : registry.getProperty(pkg).split(",")) {
						String candidate = pkg + "." + simple.trim();
						try {
							if (c.isAssignableFrom(Class.forName(candidate, false, loader))) {
								names.add(candidate);
							}
						} catch (ClassNotFoundException e) {
							// a registered class that is not in the build is no subtype here
						}
					}
				}
			}
			return new wt.query.SearchCondition(new wt.query.ClassAttribute(c, "thePersistInfo.theObjectIdentifier.classname"),
					wt.query.SearchCondition.IN, new wt.query.ArrayExpression(names.toArray(new String[0])));
		} catch (ClassNotFoundException | java.io.IOException e) {
			throw new wt.util.WTException(e);
		}
	}

	/** The class name of the type. */
	public static String getClassname(com.ptc.core.meta.common.TypeIdentifier type) {
		return getPersistedType(type.getTypename());
	}

	/** The identifier of the type: a type identifier (with or without "WCTYPE|") or a class name. */
	public static com.ptc.core.meta.common.TypeIdentifier getTypeIdentifier(String typeId) {
		String persisted = getPersistedType(typeId);
		return com.ptc.core.meta.common.TypeIdentifierHelper.getTypeIdentifier(persisted != null ? persisted
				: typeId != null && typeId.startsWith(PREFIX) ? typeId.substring(PREFIX.length()) : typeId);
	}

	/** The identifier of an object's type (its class). */
	public static com.ptc.core.meta.common.TypeIdentifier getTypeIdentifier(Object object) {
		return object instanceof String ? getTypeIdentifier((String) object) : getTypeIdentifier(getPersistedType(object));
	}
}
