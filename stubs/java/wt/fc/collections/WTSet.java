// Stand-in for the platform's set of persistables.
package wt.fc.collections;

import java.util.Set;

public interface WTSet extends WTCollection, Set {
	/** Makes the set hold the other collection's instances of the objects both hold. */
	default void connectAll(WTCollection other, boolean inflate) {
		for (Object p : other.persistableCollection()) {
			if (contains(p)) {
				remove(p);
				add(p);
			}
		}
	}
}
