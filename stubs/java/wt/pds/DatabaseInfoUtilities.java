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

	public static String getBaseTableName(Class c) throws WTException {
		return c.getSimpleName();
	}
}
