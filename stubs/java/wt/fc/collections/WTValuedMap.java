// Stand-in for the platform's map whose values are persistables.
package wt.fc.collections;

public interface WTValuedMap extends WTKeyedMap {
	WTCollection wtValues();

	/** The value stored under the key, as a persistable (null when there is none). */
	wt.fc.Persistable getPersistable(Object key);

	/** An entry whose key and value are persistables (or references to them). */
	interface WTValuedEntry extends WTKeyedMap.WTEntry {
		wt.fc.Persistable getKeyAsPersistable();

		wt.fc.Persistable getValueAsPersistable();
	}
}
