// Stand-in for the platform's map keyed by persistables.
package wt.fc.collections;

import java.util.Map;

public interface WTKeyedMap extends Map {
	WTSet wtKeySet();
}
