// Stand-in for the platform's annotated resource bundle: entries are the @RBEntry texts of the
// String constants, keyed by the constant's value.
package wt.util.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

public class WTListResourceBundle extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		List<Object[]> entries = new ArrayList<>();
		for (Field field : getClass().getFields()) {
			RBEntry entry = field.getAnnotation(RBEntry.class);
			if (entry != null && Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				try {
					entries.add(new Object[] { field.get(null), entry.value() });
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return entries.toArray(new Object[0][]);
	}
}
