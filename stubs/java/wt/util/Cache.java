// Stand-in for the platform's bounded cache: a synchronized map that drops the least recently used
// entry beyond its size.
package wt.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cache {
	private final Map<Object, Object> map;

	public Cache(final int size) {
		map = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return size() > size;
			}
		};
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized Object put(Object key, Object value) {
		return map.put(key, value);
	}

	public synchronized Object remove(Object key) {
		return map.remove(key);
	}
}
