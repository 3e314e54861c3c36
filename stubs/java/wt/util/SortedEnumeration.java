// Stand-in for the platform's sorted enumeration: the elements of an enumeration in the order of
// the collation keys a factory makes for them.
package wt.util;

import java.text.CollationKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class SortedEnumeration implements Enumeration {
	private final Iterator it;

	public SortedEnumeration(Enumeration elements, CollationKeyFactory factory) {
		List<Object> list = new ArrayList<Object>();
		while (elements.hasMoreElements()) {
			list.add(elements.nextElement());
		}
		list.sort((a, b) -> {
			CollationKey ka = factory.getCollationKey(a);
			CollationKey kb = factory.getCollationKey(b);
			return ka.compareTo(kb);
		});
		it = list.iterator();
	}

	public boolean hasMoreElements() {
		return it.hasNext();
	}

	public Object nextElement() {
		return it.next();
	}
}
