// Stand-in base of the platform's persistable collections: entries keyed by the object's identifier
// (or the object itself while unsaved), resolved to objects through references (or identifiers).
package wt.fc.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.util.WTException;
import wt.util.WTRuntimeException;

abstract class AbstractWTCollection extends AbstractCollection implements WTCollection, java.io.Serializable {
	/** The key that identifies an element: the identifier when stored, else the object itself. */
	static Object keyOf(Object o) {
		if (o instanceof ObjectIdentifier) {
			return o;
		}
		Persistable p = asPersistable(o);
		ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(p);
		return oid != null ? oid : p;
	}

	static Persistable asPersistable(Object o) {
		if (o instanceof Persistable) {
			return (Persistable) o;
		}
		if (o instanceof WTReference) {
			return ((WTReference) o).getObject();
		}
		if (o instanceof ObjectIdentifier) {
			return asReference((ObjectIdentifier) o).getObject();
		}
		throw new WTRuntimeException("Not a persistable or reference: " + o);
	}

	static WTReference asReference(ObjectIdentifier oid) {
		try {
			return ObjectReference.newObjectReference(oid);
		} catch (WTException e) {
			throw new WTRuntimeException(e);
		}
	}

	/** A principal's reference is a principal reference. */
	static WTReference asReference(Persistable p) {
		try {
			return p instanceof wt.org.WTPrincipal ? wt.org.WTPrincipalReference.newWTPrincipalReference((wt.org.WTPrincipal) p) : ObjectReference.newObjectReference(p);
		} catch (WTException e) {
			throw new WTRuntimeException(e);
		}
	}

	/** The objects in order. */
	abstract Collection<Persistable> objects();

	@Override
	public Iterator iterator() {
		return referenceIterator();
	}

	@Override
	public Iterator referenceIterator() {
		List<WTReference> refs = new ArrayList<>();
		for (Persistable p : objects()) {
			refs.add(asReference(p));
		}
		return refs.iterator();
	}

	private boolean deflatedOnSerialization;

	/** Whether the collection is sent as references only (its objects re-read on arrival). */
	public boolean isDeflatedOnSerialization() {
		return deflatedOnSerialization;
	}

	/**
	 * The flag is only stored: nothing in this stub reads it when the collection is serialized,
	 * unlike the platform, which then sends references alone.
	 */
	public void setDeflatedOnSerialization(boolean deflated) throws wt.util.WTPropertyVetoException {
		this.deflatedOnSerialization = deflated;
	}

	@Override
	public Iterator persistableIterator() {
		return new ArrayList<>(objects()).iterator();
	}

	@Override
	public Iterator persistableIterator(Class c, boolean includeSubclasses) {
		return subCollection(c, includeSubclasses).persistableIterator();
	}

	@Override
	public Iterator classIterator() {
		LinkedHashSet<Class> classes = new LinkedHashSet<>();
		for (Persistable p : objects()) {
			classes.add(p.getClass());
		}
		return classes.iterator();
	}

	@Override
	public Collection persistableCollection() {
		return new ArrayList<>(objects());
	}

	@Override
	public boolean containsInstance(Class c) {
		for (Persistable p : objects()) {
			if (c.isInstance(p)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean connect(Object o, WTCollection source) {
		return add(o);
	}

	@Override
	public WTCollection subCollection(Class c) {
		return subCollection(c, true);
	}

	@Override
	public WTCollection subCollection(Class c, boolean includeSubclasses) {
		WTArrayList sub = new WTArrayList();
		for (Persistable p : objects()) {
			if (includeSubclasses ? c.isInstance(p) : c == p.getClass()) {
				sub.add(p);
			}
		}
		return sub;
	}

	@Override
	public long[] toIdArray() {
		Collection<Persistable> objs = objects();
		long[] ids = new long[objs.size()];
		int i = 0;
		for (Persistable p : objs) {
			ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(p);
			ids[i++] = oid == null ? 0 : oid.getId();
		}
		return ids;
	}

	@Override
	public long[] toArray(long[] ids) {
		long[] all = toIdArray();
		if (ids != null && ids.length >= all.length) {
			System.arraycopy(all, 0, ids, 0, all.length);
			return ids;
		}
		return all;
	}

	/**
	 * Does nothing in this stub, unlike the platform's collection, where inflating reads the
	 * referenced objects from the database in bulk.
	 */
	@Override
	public void inflate() throws WTException {
	}

	/**
	 * Also empty here, whereas the platform's deflate drops the loaded objects and keeps only
	 * their references.
	 */
	@Override
	public void deflate() {
	}

	@Override
	public boolean contains(Persistable p) {
		return contains((Object) p);
	}

	@Override
	public boolean remove(Persistable p) {
		return remove((Object) p);
	}
}
