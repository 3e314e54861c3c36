// Stand-in for the platform's map whose values are persistables.
package wt.fc.collections;

public interface WTValuedMap extends WTKeyedMap {
	WTCollection wtValues();

	/** An entry whose key and value are persistables (or references to them). */
	interface WTValuedEntry extends java.util.Map.Entry {
		wt.fc.Persistable getKeyAsPersistable();

		wt.fc.Persistable getValueAsPersistable();
	}
}
