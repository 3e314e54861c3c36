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

	/** A reference to the type of that name; null when there is no such type. */
	public static TypeDefinitionReference getTypeDefinitionReference(String typeName) {
		String persisted = getPersistedType(typeName);
		if (persisted == null) {
			return null;
		}
		TypeDefinitionReference reference = new TypeDefinitionReference();
		reference.setTypeName(persisted);
		return reference;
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

	/** The icon of the type: setting wt.type.icon.<class name>, else the default icon. */
	public static String getLocalizedTypeIcon(String typeId, java.util.Locale locale) {
		String className = getPersistedType(typeId);
		try {
			return wt.util.WTProperties.getLocalProperties().getProperty("wt.type.icon." + className, wt.fc.IconDelegate.DEFAULT_ICON);
		} catch (java.io.IOException e) {
			return wt.fc.IconDelegate.DEFAULT_ICON;
		}
	}

	/** The parent type (the superclass); null for a class whose superclass is Object. */
	public static com.ptc.core.meta.common.TypeIdentifier getSupertype(com.ptc.core.meta.common.TypeIdentifier type) {
		try {
			Class superclass = Class.forName(getClassname(type)).getSuperclass();
			return superclass == null || superclass == Object.class ? null : getTypeIdentifier(superclass.getName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The types below the type: the classes of the stored objects of the type (the type itself left out). */
	public static com.ptc.core.meta.common.TypeIdentifier[] getSubtypes(com.ptc.core.meta.common.TypeIdentifier type, boolean includeSelf,
			boolean instantiableOnly, java.util.Locale locale) throws wt.util.WTException {
		java.util.Set<String> names = new java.util.LinkedHashSet<>();
		try {
			Class cls = Class.forName(getClassname(type));
			if (includeSelf) {
				names.add(cls.getName());
			}
			wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(cls));
			while (qr.hasMoreElements()) {
				Class found = qr.nextElement().getClass();
				if (found != cls) {
					names.add(found.getName());
				}
			}
		} catch (ClassNotFoundException e) {
			throw new wt.util.WTException(e);
		}
		return names.stream().map(TypedUtility::getTypeIdentifier).toArray(com.ptc.core.meta.common.TypeIdentifier[]::new);
	}
}
