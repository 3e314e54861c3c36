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
}
