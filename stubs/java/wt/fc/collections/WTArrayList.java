// Stand-in for the platform's array list of persistables.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import wt.fc.Persistable;
import wt.fc.WTReference;

public class WTArrayList extends AbstractWTCollection implements WTList {
	private final List<Persistable> entries = new ArrayList<>();

	/**
	 * Lets the references of this list share the objects of the other collection; the persistence
	 * stand-in holds one instance per object already, so the references find them themselves.
	 */
	public void connectAll(WTCollection others) {
	}

	public WTArrayList() {
	}

	public WTArrayList(int capacity) {
	}

	/**
	 * Capacity and key type are ignored in this stub; the platform's list matches elements by
	 * version when given VERSION_FOREIGN_KEY.
	 */
	public WTArrayList(int capacity, int keyType) {
	}

	public WTArrayList(Collection c) {
		addAll(c);
	}

	public WTArrayList(Collection c, int keyType) {
		addAll(c);
	}

	/** A new list of the same elements. */
	@Override
	public Object clone() {
		return new WTArrayList(entries);
	}

	@Override
	Collection<Persistable> objects() {
		return entries;
	}

	@Override
	public boolean add(Object o) {
		return entries.add(asPersistable(o));
	}

	@Override
	public void add(int index, Object o) {
		entries.add(index, asPersistable(o));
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
	public boolean addAll(int index, Collection c) {
		int i = index;
		for (Object o : (c instanceof WTCollection ? ((WTCollection) c).persistableCollection() : c)) {
			add(i++, o);
		}
		return i > index;
	}

	@Override
	public int indexOf(Object o) {
		if (!(o instanceof Persistable || o instanceof WTReference)) {
			return -1;
		}
		Object key = keyOf(o);
		for (int i = 0; i < entries.size(); i++) {
			if (keyOf(entries.get(i)).equals(key)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		if (!(o instanceof Persistable || o instanceof WTReference)) {
			return -1;
		}
		Object key = keyOf(o);
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (keyOf(entries.get(i)).equals(key)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i < 0) {
			return false;
		}
		entries.remove(i);
		return true;
	}

	@Override
	public Object remove(int index) {
		return asReference(entries.remove(index));
	}

	@Override
	public Object get(int index) {
		return asReference(entries.get(index));
	}

	@Override
	public Object set(int index, Object o) {
		return asReference(entries.set(index, asPersistable(o)));
	}

	@Override
	public Persistable getPersistable(int index) {
		return entries.get(index);
	}

	@Override
	public WTReference getReference(int index) {
		return asReference(entries.get(index));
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
	public ListIterator listIterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator listIterator(int index) {
		// The iterator walks a copy, so its changes leave this list unchanged, unlike the List
		// contract.
		List refs = new ArrayList();
		referenceIterator().forEachRemaining(refs::add);
		return refs.listIterator(index);
	}

	@Override
	public List subList(int from, int to) {
		// A separate copy here, not a backed view as List.subList gives.
		return new WTArrayList(entries.subList(from, to));
	}
}
