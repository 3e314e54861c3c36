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
}
