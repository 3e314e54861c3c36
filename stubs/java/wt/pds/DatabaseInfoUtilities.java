// Stand-in for the platform's datastore mapping utilities: a class maps to the table of its simple
// name and its persistent fields, in declaration order, to columns of the same names.
package wt.pds;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import wt.introspection.ClassInfo;
import wt.introspection.ColumnDescriptor;
import wt.util.WTException;

public class DatabaseInfoUtilities {
	public static ColumnDescriptor[] getValidColumnDescriptors(ClassInfo info) throws WTException {
		Class c;
		try {
			c = info.loadClass();
		} catch (ClassNotFoundException e) {
			throw new WTException(e);
		}
		List<ColumnDescriptor> columns = new ArrayList<>();
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m)) {
				columns.add(new ColumnDescriptor(f.getName(), f.getType()));
			}
		}
		return columns.toArray(new ColumnDescriptor[0]);
	}

	/**
	 * The introspection of the concrete classes of the model registry (modelRegistry.properties)
	 * that are the given class or below it.
	 */
	public static java.util.Vector getValidSubClassInfos(Class c) throws WTException {
		wt.util.MappedRegistry registry = wt.util.MappedRegistry.get("modelRegistry.properties", System.getProperty("wt.generation.bin.dir"));
		java.util.Vector infos = new java.util.Vector();
		for (String pkg : new java.util.TreeSet<>(registry.keys())) {
			for (java.util.Iterator it = registry.values(pkg); it.hasNext();) {
				String name = pkg + "." + ((String) it.next()).trim();
				try {
					Class sub = Class.forName(name);
					if (c.isAssignableFrom(sub) && !Modifier.isAbstract(sub.getModifiers()) && !sub.isInterface()) {
						infos.add(wt.introspection.WTIntrospector.getClassInfo(sub));
					}
				} catch (ClassNotFoundException e) {
					// a class of the registry that is not in this build
				}
			}
		}
		return infos;
	}

	public static String getBaseTableName(Class c) throws WTException {
		return c.getSimpleName();
	}
}
