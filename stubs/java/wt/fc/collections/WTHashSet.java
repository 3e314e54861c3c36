// Stand-in for the platform's hash set of persistables (an object identifier added is kept as it is and resolved when the
// objects are read).
package wt.fc.collections;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import wt.fc.Persistable;

public class WTHashSet extends AbstractWTCollection implements WTSet {
	private final Map<Object, Persistable> entries = new LinkedHashMap<>();

	public WTHashSet() {
	}

	/** The capacity a set needs to hold the given number of objects without growing. */
	public static int getInitialCapacity(int size) {
		return WTKeyedHashMap.getInitialCapacity(size);
	}

	public WTHashSet(int capacity) {
	}

	public WTHashSet(int capacity, int keyType) {
	}

	/** The persistables of a query result (the first element of each row when rows are arrays). */
	public WTHashSet(wt.fc.QueryResult qr) {
		this();
		while (qr.hasMoreElements()) {
			Object o = qr.nextElement();
			add(o instanceof Object[] ? ((Object[]) o)[0] : o);
		}
	}

	public WTHashSet(Collection c) {
		addAll(c);
	}

	public WTHashSet(Collection c, int keyType) {
		addAll(c);
	}

	@Override
	Collection<Persistable> objects() {
		if (!entries.containsValue(null)) {
			return entries.values();
		}
		java.util.List<Persistable> objects = new java.util.ArrayList<>();
		for (Map.Entry<Object, Persistable> e : entries.entrySet()) {
			objects.add(e.getValue() != null ? e.getValue() : asPersistable(e.getKey()));
		}
		return objects;
	}

	@Override
	public long[] toIdArray() {
		long[] ids = new long[entries.size()];
		int i = 0;
		for (Map.Entry<Object, Persistable> e : entries.entrySet()) {
			ids[i++] = e.getKey() instanceof wt.fc.ObjectIdentifier ? ((wt.fc.ObjectIdentifier) e.getKey()).getId() : 0;
		}
		return ids;
	}

	@Override
	public boolean add(Object o) {
		if (o instanceof wt.fc.ObjectIdentifier) {
			if (entries.containsKey(o)) {
				return false;
			}
			entries.put(o, null);
			return true;
		}
		Persistable p = asPersistable(o);
		Object key = keyOf(p);
		if (entries.containsKey(key)) {
			return false;
		}
		entries.put(key, p);
		return true;
	}

	@Override
	public boolean addAll(Collection c) {
		boolean changed = false;
		for (Object o : (c instanceof WTCollection ? ((WTCollection) c).persistableCollection() : c)) {
			changed |= add(o);
		}
		return changed;
	}

	@Override
	public boolean contains(Object o) {
		return (o instanceof Persistable || o instanceof wt.fc.WTReference) && entries.containsKey(keyOf(o));
	}

	@Override
	public boolean remove(Object o) {
		return (o instanceof Persistable || o instanceof wt.fc.WTReference) && entries.remove(keyOf(o)) != null;
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public void clear() {
		entries.clear();
	}

	@Override
	public java.util.Iterator iterator() {
		java.util.Iterator keys = entries.keySet().iterator();
		java.util.Iterator refs = referenceIterator();
		return new java.util.Iterator() {
			public boolean hasNext() {
				return refs.hasNext();
			}

			public Object next() {
				keys.next();
				return refs.next();
			}

			public void remove() {
				keys.remove();
			}
		};
	}

	public boolean addElement(Persistable p) {
		return add(p);
	}

	/** The reference held for the object in this set; null when it is not in the set. */
	public wt.fc.ObjectReference getReference(Persistable p) throws wt.util.WTException {
		for (Object o : persistableCollection()) {
			if (wt.fc.PersistenceHelper.isEquivalent((Persistable) o, p)) {
				return wt.fc.ObjectReference.newObjectReference((Persistable) o);
			}
		}
		return null;
	}
}
