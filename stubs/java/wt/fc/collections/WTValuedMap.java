// Stand-in for the platform's map whose values are persistables.
package wt.fc.collections;

public interface WTValuedMap extends WTKeyedMap {
	WTCollection wtValues();
}
