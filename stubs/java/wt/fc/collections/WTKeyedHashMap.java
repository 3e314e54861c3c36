// Stand-in for the platform's hash map keyed by persistables (by identifier once stored).
package wt.fc.collections;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import wt.fc.Persistable;
import wt.fc.WTReference;

public class WTKeyedHashMap extends AbstractMap implements WTKeyedMap {
	private final Map<Object, Persistable> keys = new LinkedHashMap<>();
	private final Map<Object, Object> values = new LinkedHashMap<>();

	public WTKeyedHashMap() {
	}

	public WTKeyedHashMap(int capacity) {
	}

	/**
	 * Capacity and key type are ignored in this stub; the platform's map keys by version when
	 * given VERSION_FOREIGN_KEY.
	 */
	public WTKeyedHashMap(int capacity, int keyType) {
	}

	public WTKeyedHashMap(Map m) {
		putAll(m);
	}

	/** The capacity a map needs to hold the given number of entries without growing. */
	public static int getInitialCapacity(int size) {
		return Math.max((int) (size / 0.75f) + 1, 16);
	}

	private static boolean isKey(Object o) {
		return o instanceof Persistable || o instanceof WTReference || o instanceof wt.fc.ObjectIdentifier;
	}

	@Override
	public Object put(Object key, Object value) {
		Persistable p = AbstractWTCollection.asPersistable(key);
		Object k = AbstractWTCollection.keyOf(p);
		keys.put(k, p);
		return values.put(k, value);
	}

	@Override
	public Object get(Object key) {
		return isKey(key) ? values.get(AbstractWTCollection.keyOf(key)) : null;
	}

	@Override
	public boolean containsKey(Object key) {
		return isKey(key) && values.containsKey(AbstractWTCollection.keyOf(key));
	}

	@Override
	public Object remove(Object key) {
		if (!isKey(key)) {
			return null;
		}
		Object k = AbstractWTCollection.keyOf(key);
		keys.remove(k);
		return values.remove(k);
	}

	@Override
	public void clear() {
		keys.clear();
		values.clear();
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public WTSet wtKeySet() {
		// A copy here, so removing from it leaves the map unchanged, unlike the view Map.keySet
		// gives.
		return new WTHashSet(keys.values());
	}

	/** Entries keyed by references to the key objects. */
	@Override
	public Set entrySet() {
		return new AbstractSet() {
			@Override
			public Iterator iterator() {
				Iterator<Map.Entry<Object, Object>> it = values.entrySet().iterator();
				return new Iterator() {
					Object current;

					public boolean hasNext() {
						return it.hasNext();
					}

					public Object next() {
						Map.Entry<Object, Object> e = it.next();
						current = e.getKey();
						WTReference ref = AbstractWTCollection.asReference(keys.get(e.getKey()));
						return new KeyedEntry(ref, e);
					}

					public void remove() {
						it.remove();
						keys.remove(current);
					}
				};
			}

			@Override
			public int size() {
				return values.size();
			}
		};
	}

	private static final class KeyedEntry extends AbstractMap.SimpleEntry implements WTEntry {
		private final Map.Entry<Object, Object> backing;

		KeyedEntry(WTReference ref, Map.Entry<Object, Object> backing) {
			super(ref, backing.getValue());
			this.backing = backing;
		}

		@Override
		public Object setValue(Object v) {
			super.setValue(v);
			return backing.setValue(v);
		}

		public wt.fc.Persistable getKeyAsPersistable() {
			return AbstractWTCollection.asPersistable(getKey());
		}
	}
}
