// Stand-in for the platform's introspection information of a link class: its two roles are the link's
// role name constants (<NAME>_ROLE = "<role>"), each valid for the type its getter returns (from role A's
// and B's getters when it has no constants); attributed when the link class has settable properties of its
// own besides its roles.
package wt.introspection;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LinkInfo {
	private final Class<?> linkClass;
	private final List<RoleDescriptor> roles = new ArrayList<>();

	LinkInfo(Class<?> linkClass) throws WTIntrospectionException {
		this.linkClass = linkClass;
		List<String> names = new ArrayList<>();
		for (Field f : linkClass.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class && f.getName().endsWith("_ROLE")
					&& !f.getName().startsWith("ROLE_")) {
				try {
					names.add((String) f.get(null));
				} catch (IllegalAccessException e) {
					throw new WTIntrospectionException(String.valueOf(e));
				}
			}
		}
		if (names.size() != 2) {
			names = List.of("roleAObject", "roleBObject");
		}
		for (String name : names) {
			roles.add(new RoleDescriptor(linkClass.getName(), name, getter(name).getReturnType().getName(), RoleDescriptor.ASSOCIATION,
					(byte) 0, (byte) -1, false, false, false, true, false));
		}
	}

	private java.lang.reflect.Method getter(String role) throws WTIntrospectionException {
		try {
			return linkClass.getMethod(wt.util.WTStringUtilities.getterName(role));
		} catch (NoSuchMethodException e) {
			throw new WTIntrospectionException(String.valueOf(e));
		}
	}

	public String getClassname() {
		return linkClass.getName();
	}

	/** Whether the link class has settable properties of its own, besides its roles. */
	public boolean isAttributed() throws WTIntrospectionException {
		try {
			for (PropertyDescriptor p : Introspector.getBeanInfo(linkClass).getPropertyDescriptors()) {
				if (p.getWriteMethod() != null && !p.getWriteMethod().getDeclaringClass().getName().startsWith("wt.fc.")
						&& roles.stream().noneMatch(r -> r.getName().equals(p.getName()))) {
					return true;
				}
			}
			return false;
		} catch (IntrospectionException e) {
			throw new WTIntrospectionException(String.valueOf(e));
		}
	}

	public boolean isSuperclassOf(LinkInfo other) {
		return linkClass != other.linkClass && linkClass.isAssignableFrom(other.linkClass);
	}

	/** The role at the other end of the link from the given one. */
	public RoleDescriptor getOtherRole(RoleDescriptor role) throws WTIntrospectionException {
		for (RoleDescriptor r : roles) {
			if (!r.getName().equals(role.getName())) {
				return r;
			}
		}
		throw new WTIntrospectionException("wt.introspection.introspectionResource", "NO_OTHER_ROLE", new Object[] { role.getName(), getClassname() });
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LinkInfo && ((LinkInfo) o).linkClass == linkClass;
	}

	@Override
	public int hashCode() {
		return linkClass.hashCode();
	}
}
