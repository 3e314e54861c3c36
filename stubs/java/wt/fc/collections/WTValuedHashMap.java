// Stand-in for the platform's hash map keyed by and valued with persistables.
package wt.fc.collections;

import java.util.Map;

public class WTValuedHashMap extends WTKeyedHashMap implements WTValuedMap {
	public WTValuedHashMap() {
	}

	public WTValuedHashMap(int capacity) {
	}

	public WTValuedHashMap(int capacity, int keyType) {
	}

	public WTValuedHashMap(Map m) {
		super(m);
	}

	@Override
	public WTCollection wtValues() {
		WTArrayList list = new WTArrayList();
		for (Object v : values()) {
			if (v != null) {
				list.add(v);
			}
		}
		return list;
	}
}
