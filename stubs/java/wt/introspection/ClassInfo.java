// Stand-in for the platform's introspection information of a class.
package wt.introspection;

import java.io.Serializable;

public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String classname;

	/** The kind of model resource resourceLookup reads: display names. */
	public static final String DISPLAY_NAME = "displayName";

	/**
	 * The model resource of this kind for the key (a class name, or "<class>.<property>"); null when
	 * none is found: the model's resource bundles are not in the project.
	 */
	public static String resourceLookup(String kind, String key, java.util.Locale locale) {
		return null;
	}

	public static Class loadClass(String classname) throws WTIntrospectionException {
		return new ClassInfo(classname).getConcreteClass();
	}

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

	public Class getBusinessClass() throws WTIntrospectionException {
		return getConcreteClass();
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

	public wt.util.LocalizableMessage toDisplayNameMessage() {
		final String name = getDisplayName();
		return locale -> name;
	}

	/**
	 * The introspection of the classes listed directly below this one in the setting
	 * wt.introspection.descendents.&lt;class&gt; (comma separated); none when it is not set.
	 */
	public ClassInfo[] getDirectDescendentInfos() throws WTIntrospectionException {
		String list;
		try {
			list = wt.util.WTProperties.getLocalProperties().getProperty("wt.introspection.descendents." + classname, "");
		} catch (java.io.IOException e) {
			throw new WTIntrospectionException(e.toString());
		}
		java.util.List<ClassInfo> infos = new java.util.ArrayList<>();
		for (String name : list.split("[,\\s]+")) {
			if (!name.isEmpty()) {
				infos.add(WTIntrospector.getClassInfo(name));
			}
		}
		return infos.toArray(new ClassInfo[0]);
	}

	/**
	 * The bean property of the class, carrying "UpperLimit" for a String property: the setting
	 * wt.introspection.&lt;class&gt;.&lt;property&gt;.UpperLimit, else wt.introspection.defaultUpperLimit (200).
	 */
	public java.beans.PropertyDescriptor getPropertyDescriptor(String property) throws WTIntrospectionException {
		try {
			for (java.beans.PropertyDescriptor d : java.beans.Introspector.getBeanInfo(loadClass()).getPropertyDescriptors()) {
				if (d.getName().equals(property)) {
					if (d.getPropertyType() == String.class) {
						java.util.Properties props = wt.util.WTProperties.getLocalProperties();
						d.setValue("UpperLimit", Integer.valueOf(props.getProperty("wt.introspection." + classname + "." + property + ".UpperLimit",
								props.getProperty("wt.introspection.defaultUpperLimit", "200")).trim()));
					}
					return d;
				}
			}
		} catch (Exception e) {
			throw new WTIntrospectionException(e.toString());
		}
		throw new WTIntrospectionException("wt.introspection.introspectionResource", "PROPERTY_NOT_FOUND", new Object[] { property, classname });
	}

	/**
	 * The role of that name another class plays toward this one (the iteration role of a master):
	 * its class is the one the setting wt.introspection.&lt;class&gt;.&lt;role&gt; names.
	 */
	public RoleDescriptor getOtherSideRole(String role) throws WTIntrospectionException {
		String validClass;
		try {
			validClass = wt.util.WTProperties.getLocalProperties().getProperty("wt.introspection." + classname + "." + role);
		} catch (java.io.IOException e) {
			throw new WTIntrospectionException(e.toString());
		}
		if (validClass == null) {
			throw new WTIntrospectionException("wt.introspection.introspectionResource", "ROLE_NOT_FOUND", new Object[] { role, classname });
		}
		return new RoleDescriptor(null, role, validClass.trim(), RoleDescriptor.ASSOCIATION, (byte) 0, (byte) -1, false, false, false, true, false);
	}

	/** The introspection of the superclass; null for a class with none. */
	public ClassInfo getParentClassInfo() throws WTIntrospectionException {
		Class parent = getConcreteClass().getSuperclass();
		return parent == null ? null : WTIntrospector.getClassInfo(parent.getName());
	}

	/** The classes below this one, directly or further down. */
	public ClassInfo[] getDescendentInfos() throws WTIntrospectionException {
		java.util.List<ClassInfo> all = new java.util.ArrayList<>();
		for (ClassInfo direct : getDirectDescendentInfos()) {
			all.add(direct);
			all.addAll(java.util.Arrays.asList(direct.getDescendentInfos()));
		}
		return all.toArray(new ClassInfo[0]);
	}

	public boolean isSuperclassOf(ClassInfo other) throws WTIntrospectionException {
		return getConcreteClass().isAssignableFrom(other.getConcreteClass());
	}

	public java.beans.PropertyDescriptor[] getPropertyDescriptors() throws WTIntrospectionException {
		try {
			return java.beans.Introspector.getBeanInfo(loadClass()).getPropertyDescriptors();
		} catch (Exception e) {
			throw new WTIntrospectionException(e.toString());
		}
	}

	/**
	 * The value of the enumerated type the setting wt.introspection.&lt;class&gt;.&lt;attribute&gt;.enum
	 * names for the attribute of the class (through its static to&lt;Type&gt;(String)); null when
	 * the attribute is not constrained.
	 */
	public static Object getConstrainedEnum(Class clazz, String attribute, String value) {
		try {
			String enumClass = wt.util.WTProperties.getLocalProperties().getProperty("wt.introspection." + clazz.getName() + "." + attribute + ".enum");
			if (enumClass == null || value == null) {
				return null;
			}
			Class e = Class.forName(enumClass);
			return e.getMethod("to" + e.getSimpleName(), String.class).invoke(null, value);
		} catch (Exception e) {
			return null;
		}
	}
}
