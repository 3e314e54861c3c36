// Stand-in for the platform's introspection information of a class.
package wt.introspection;

import java.io.Serializable;

public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String classname;

	ClassInfo(String classname) {
		this.classname = classname;
	}

	public String getClassname() {
		return classname;
	}

	public String getDisplayName() {
		return classname.substring(classname.lastIndexOf('.') + 1);
	}

	public Class loadClass() throws ClassNotFoundException {
		return Class.forName(classname);
	}

	public Class getConcreteClass() throws WTIntrospectionException {
		try {
			return loadClass();
		} catch (ClassNotFoundException e) {
			throw new WTIntrospectionException("wt.introspection.introspectionResource", "CLASS_NOT_FOUND", new Object[] { classname });
		}
	}

	public boolean isPersistable() throws WTIntrospectionException {
		return wt.fc.Persistable.class.isAssignableFrom(getConcreteClass());
	}

	public boolean isConcrete() throws WTIntrospectionException {
		int m = getConcreteClass().getModifiers();
		return !java.lang.reflect.Modifier.isAbstract(m) && !java.lang.reflect.Modifier.isInterface(m);
	}

	public DatabaseInfo getDatabaseInfo() throws WTIntrospectionException {
		return new DatabaseInfo(getConcreteClass());
	}
}
