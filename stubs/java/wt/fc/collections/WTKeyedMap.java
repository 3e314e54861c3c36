// Stand-in for the platform's map keyed by persistables.
package wt.fc.collections;

import java.util.Map;

public interface WTKeyedMap extends Map {
	WTSet wtKeySet();

	/** An entry whose key is a persistable (or a reference to one). */
	interface WTEntry extends Map.Entry {
		wt.fc.Persistable getKeyAsPersistable();
	}
}
