// Stand-in for the platform's hash map keyed by and valued with persistables.
package wt.fc.collections;

import java.util.Map;

public class WTValuedHashMap extends WTKeyedHashMap implements WTValuedMap {
	public WTValuedHashMap() {
	}

	public WTValuedHashMap(int capacity) {
	}

	/**
	 * Capacity and key type are ignored here; the platform's map keys by version when given
	 * VERSION_FOREIGN_KEY.
	 */
	public WTValuedHashMap(int capacity, int keyType) {
	}

	public WTValuedHashMap(int capacity, int keyType, int valueType) {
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

	@Override
	public wt.fc.Persistable getPersistable(Object key) {
		Object value = get(key);
		return value == null ? null : AbstractWTCollection.asPersistable(value);
	}

	/** The entries of the keyed map, readable as persistables. */
	@Override
	public java.util.Set entrySet() {
		java.util.Set base = super.entrySet();
		return new java.util.AbstractSet() {
			@Override
			public java.util.Iterator iterator() {
				java.util.Iterator it = base.iterator();
				return new java.util.Iterator() {
					public boolean hasNext() {
						return it.hasNext();
					}

					public Object next() {
						return new ValuedEntry((Map.Entry) it.next());
					}

					public void remove() {
						it.remove();
					}
				};
			}

			@Override
			public int size() {
				return base.size();
			}
		};
	}

	private static final class ValuedEntry implements WTValuedEntry {
		private final Map.Entry entry;

		ValuedEntry(Map.Entry entry) {
			this.entry = entry;
		}

		public Object getKey() {
			return entry.getKey();
		}

		public Object getValue() {
			return entry.getValue();
		}

		public Object setValue(Object value) {
			return entry.setValue(value);
		}

		public wt.fc.Persistable getKeyAsPersistable() {
			return AbstractWTCollection.asPersistable(entry.getKey());
		}

		public wt.fc.Persistable getValueAsPersistable() {
			return entry.getValue() == null ? null : AbstractWTCollection.asPersistable(entry.getValue());
		}
	}
}
