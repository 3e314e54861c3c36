// Stand-in for the platform's collection helper: shared empty collections and the key type constants.
package wt.fc.collections;

public class CollectionsHelper {
	public static final int OBJECT_IDENTIFIER = 1;
	public static final int VERSION_FOREIGN_KEY = 2;

	public static WTList singletonWTList(Object obj) {
		WTList list = new WTArrayList(1);
		list.add(obj);
		return list;
	}

	public static WTSet singletonWTSet(Object obj) {
		WTSet set = new WTHashSet(1);
		set.add(obj);
		return set;
	}

	public static final WTCollection EMPTY_COLLECTION = new WTArrayList();
	public static final WTSet EMPTY_SET = new WTHashSet();
	public static final WTList EMPTY_LIST = new WTArrayList();
	public static final WTKeyedMap EMPTY_MAP = new WTKeyedHashMap();
	public static final WTKeyedMap EMPTY_KEYED_MAP = new WTKeyedHashMap();
	public static final WTValuedMap EMPTY_VALUED_MAP = new WTValuedHashMap();

	public static final Manager manager = new Manager();

	public static class Manager {
		/** A new collection (a set for a set, else a list) of the stored state of each object. */
		public WTCollection refresh(WTCollection collection) throws wt.util.WTException {
			WTCollection refreshed = collection instanceof WTSet ? new WTHashSet() : new WTArrayList();
			for (java.util.Iterator it = collection.persistableIterator(); it.hasNext();) {
				refreshed.add(wt.fc.PersistenceHelper.manager.refresh((wt.fc.Persistable) it.next()));
			}
			return refreshed;
		}

		/** Re-reads the stored objects of the collection; with REMOVE, deleted ones are dropped. */
		public void refresh(WTCollection collection, RefreshSpec spec) throws wt.util.WTException {
			java.util.List<wt.fc.Persistable> gone = new java.util.ArrayList<>();
			for (java.util.Iterator it = collection.persistableIterator(); it.hasNext();) {
				wt.fc.Persistable p = (wt.fc.Persistable) it.next();
				try {
					wt.fc.PersistenceHelper.manager.refresh(p);
				} catch (wt.fc.ObjectNoLongerExistsException e) {
					gone.add(p);
				}
			}
			if (spec.getDeleteAction() == RefreshSpec.REMOVE) {
				collection.removeAll(gone);
			}
		}
	}

	/** Reads the objects the collection holds by reference (a collection's inflate). */
	public static void inflate(WTCollection collection) throws wt.util.WTException {
		collection.inflate();
	}

	/** Fails when an element of the collection is not an instance of the class. */
	public static void validate(WTCollection collection, Class c) throws wt.util.WTException {
		for (Object o : collection) {
			Object element = o instanceof wt.fc.ObjectReference ? ((wt.fc.ObjectReference) o).getObject() : o;
			if (element != null && !c.isInstance(element)) {
				throw new wt.util.WTException("wt.fc.collections.collectionsResource", "INVALID_ELEMENT",
						new Object[] { element.getClass().getName(), c.getName() });
			}
		}
	}
}
