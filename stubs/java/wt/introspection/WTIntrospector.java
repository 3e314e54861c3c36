// Stand-in for the platform's introspector: the introspection information of a class.
package wt.introspection;

public class WTIntrospector {
	public static ClassInfo getClassInfo(Class c) throws WTIntrospectionException {
		return new ClassInfo(c.getName());
	}

	public static ClassInfo getClassInfo(String classname) throws WTIntrospectionException {
		try {
			Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new WTIntrospectionException("wt.introspection.introspectionResource", "CLASS_NOT_FOUND", new Object[] { classname });
		}
		return new ClassInfo(classname);
	}

	/** The introspection of a class; the introspection folder is not needed, classes are read from the class path. */
	public static ClassInfo getClassInfo(String classname, String introspectionDir) throws WTIntrospectionException {
		return getClassInfo(classname);
	}

	/** The introspection of a link class (a binary link); the folder as for getClassInfo. */
	public static LinkInfo getLinkInfo(String linkClassname, String introspectionDir) throws WTIntrospectionException {
		Class<?> c = getClassInfo(linkClassname).getConcreteClass();
		if (!wt.fc.BinaryLink.class.isAssignableFrom(c)) {
			throw new WTIntrospectionException("wt.introspection.introspectionResource", "NOT_A_LINK", new Object[] { linkClassname });
		}
		return new LinkInfo(c);
	}
}
