// Stand-in for the platform's collection of persistables, held by reference and walked as objects or references.
package wt.fc.collections;

import java.util.Collection;
import java.util.Iterator;

import wt.fc.Persistable;
import wt.util.WTException;

public interface WTCollection extends Collection {
	void setDeflatedOnSerialization(boolean deflated) throws wt.util.WTPropertyVetoException;

	Iterator persistableIterator();

	Iterator referenceIterator();

	Iterator persistableIterator(Class c, boolean includeSubclasses);

	Iterator classIterator();

	Collection persistableCollection();

	WTCollection subCollection(Class c);

	/** True when an element is an instance of the class. */
	boolean containsInstance(Class c);

	/** Adds the object, as held by the other collection (the same element). */
	boolean connect(Object o, WTCollection source);

	WTCollection subCollection(Class c, boolean includeSubclasses);

	long[] toIdArray();

	/** The ids of the objects (into the given array when it is large enough). */
	long[] toArray(long[] ids);

	void inflate() throws WTException;

	void deflate();

	boolean contains(Persistable p);

	boolean remove(Persistable p);

	/** Keeps only the instances of the class (of exactly the class, without subclasses). */
	default boolean retainAll(Class c, boolean includeSubclasses) {
		return retainAll(subCollection(c, includeSubclasses));
	}

	/** Adds the objects of the query result. */
	default boolean addAll(wt.fc.QueryResult qr) {
		boolean changed = false;
		while (qr.hasMoreElements()) {
			changed |= add(qr.nextElement());
		}
		return changed;
	}
}
