// Stand-in for the platform's class name collation: class names (or classes) sort by their
// unqualified name, then by the full name.
package wt.admin;

import java.text.CollationKey;
import java.text.Collator;

import wt.util.CollationKeyFactory;

public class ClassnameCollationKeyFactory implements CollationKeyFactory {
	private final Collator collator = Collator.getInstance();

	public CollationKey getCollationKey(Object obj) {
		String name = (obj instanceof Class) ? ((Class<?>) obj).getName() : String.valueOf(obj);
		String simple = name.substring(name.lastIndexOf('.') + 1);
		return collator.getCollationKey(simple + " " + name);
	}
}
