// Stand-in for the platform's delta lists: the objects of a delta export by kind.
package wt.delta;

import java.util.EnumMap;
import java.util.Map;

import wt.fc.collections.WTCollection;

public class DeltaListManager {

	private final Map<DeltaType, WTCollection> lists = new EnumMap<DeltaType, WTCollection>(DeltaType.class);

	public WTCollection get(DeltaType type) {
		return lists.get(type);
	}

	public void put(DeltaType type, WTCollection objects) {
		lists.put(type, objects);
	}
}
