// Stand-in for the platform's base table of a class: the table is named after the class and has a
// column for each stored field of the class and its superclasses (persistence info columns first).
package wt.introspection;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import wt.fc.PersistInfo;
import wt.fc.Persistable;

public class BaseTableInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String tableName;
	private final ColumnDescriptor[] columnDescriptors;

	BaseTableInfo(Class type) {
		tableName = type.getSimpleName();
		List<ColumnDescriptor> columns = new ArrayList<>();
		if (Persistable.class.isAssignableFrom(type)) {
			columns.add(new ColumnDescriptor("thePersistInfo.theObjectIdentifier.id", "idA2A2", long.class));
			columns.add(new ColumnDescriptor("thePersistInfo.theObjectIdentifier.classname", "classnamea2a2", String.class));
			columns.add(new ColumnDescriptor("thePersistInfo.createStamp", "createStampA2", java.sql.Timestamp.class));
			columns.add(new ColumnDescriptor("thePersistInfo.modifyStamp", "modifyStampA2", java.sql.Timestamp.class));
			columns.add(new ColumnDescriptor("thePersistInfo.updateCount", "updateCountA2", int.class));
		}
		List<Class> chain = new ArrayList<>();
		for (Class c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class c : chain) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && f.getType() != PersistInfo.class) {
					columns.add(new ColumnDescriptor(f.getName(), f.getName(), f.getType()));
				}
			}
		}
		columnDescriptors = columns.toArray(new ColumnDescriptor[0]);
	}

	public String getTableName() {
		return tableName;
	}

	public ColumnDescriptor[] getColumnDescriptors() {
		return columnDescriptors;
	}
}
