package wt.fc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import wt.pds.OidArray;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * The table accumulates objects and references populated by a single object navigation operation.
 * Objects are registered by their OID; references are looked up by OID and, when a reference
 * for the same OID and reference class is already cached, the cached reference is returned.
 * When a new reference is cached it is connected to the registered object, or deflated when
 * no object is registered for its OID.  The table must be cleared at the end of the operation.
 **/
public class ObjectTable {

    // Localized resource bundle.
    private static final String RESOURCE="wt.fc.fcResource";

    /**
     * OID used to identify a NULL ref
     **/
    private static ObjectIdentifier nullOid = new ObjectIdentifier();
    /**
     * Table to look up objects by OID
     **/
    private Hashtable objTable = null;

    /**
     * Table to look up references by OID
     **/
    private Hashtable refTable = null;

    /**
     * Query the object table for an object with the provided OID.  If found, return it, if not
     * found, return null.
     **/
    public Persistable get(ObjectIdentifier key) {
	return objTable==null? null : (Persistable)objTable.get(key);
    }

    /**
     * Add the provided object to this table.
     **/
    public void put(Persistable value) {
	// Only objects with an assigned OID can be registered, because the OID is the table key.
	ObjectIdentifier key = PersistenceHelper.getObjectIdentifier(value);
	if (key==null || !key.isAssigned())
	    throw new WTRuntimeException(null,RESOURCE,"7",
		       new Object[]{value.getConceptualClassname()});
	if (objTable==null)
	    objTable = new Hashtable();
	objTable.put(key, value);
	// A ref cached before its object arrives gets connected here. An entry is either one
	// ObjectReference or a Hashtable of refs keyed by ref class, so each ref for this OID gets the
	// object.
	if (refTable!=null) {
	    // Get the cached ref(s) for this OID, if any
	    Object ref = refTable.get(key);
	    // If not null, then...
	    if (ref!=null) {
		// If the element is a simple object Ref
		if (ref instanceof wt.fc.ObjectReference)
		    ((ObjectReference)ref).setObject(value);
		// Else must be a table of refs keyed by ref class
		else {
		    for (Enumeration e = ((Hashtable)ref).elements(); e.hasMoreElements();)
			((ObjectReference)e.nextElement()).setObject(value);
		}
	    }
	}
    }

    /**
     * Query the ref table for a ref with the provided OID.  If found, return ref, if not
     * found, add ref to table & return it.
     **/
    public ObjectReference getRef(ObjectReference ref) {
	// Get the ObjectIdentifier key from the parameter ref
	ObjectIdentifier key = (ObjectIdentifier)ref.getKey();
	// If key is null, use the shared null OID
	if (key==null)
	    key = nullOid;

	// The ref table is created lazily. A fresh table has nothing cached, so the lookup is skipped.
	Object cached = null;
	if (refTable==null)
	    refTable = new Hashtable();
	else
	    cached = refTable.get(key);

	ObjectReference result = null;
	// Nothing cached for this OID...
	if (cached==null) {
	    // The first ref for this OID becomes the cached one. It is deflated when no object is
	    // registered. A WTException from deflate is ignored, and the ref is still cached.
	    result = ref;
	    if (get(key)==null) {
		try {
		    result.deflate();
		}
		catch (WTException e) {
		}
	    }
	    else
		result.setObject(get(key));
	    refTable.put(key,result);
	}
	// Not nothing cached but not a table, so, is this a different class?
	else if (cached instanceof ObjectReference) {
	    // If same class, use existing
	    result = (ObjectReference)cached;
	    // For the same ref class, the cached ref is returned and the passed one is dropped. For a
	    // different class, both go into a per-class table and the passed ref is returned.
	    if (!result.getClass().equals(ref.getClass())) {
		// Different classes - create table & fill...
		Hashtable table = new Hashtable(5);
		table.put(result.getClass(),result);
		table.put(ref.getClass(),ref);
		result = ref;
		if (get(key)==null) {
		    try {
			result.deflate();
		    }
		    catch (WTException e) {
		    }
		}
		else
		    result.setObject(get(key));
		refTable.put(key,table);
	    }
	}
	// If here, then the element from refTable is a Hashtable - get or create new entry
	else {
	    Hashtable table = (Hashtable)cached;
	    result = (ObjectReference)table.get(ref.getClass());
	    if (result==null) {
		result = ref;
		if (get(key)==null) {
		    try {
			result.deflate();
		    }
		    catch (WTException e) {
		    }
		}
		else
		    result.setObject(get(key));
		table.put(result.getClass(),result);
	    }
	}
	return result;
    }

    /**
     * Returns null, not an empty array, when no refs have been cached. The shared null OID is
     * among the keys if a ref without a key was cached.
     */
    public OidArray getOidArray() {
	OidArrayImpl result = null;
	if (refTable != null) {
	    Set keys = refTable.keySet();
	    if (keys.size() > 0) {
		result = new OidArrayImpl(keys.toArray());
	    }
	}
	return result;
    }

    /**
     * Clear the table by releasing the object and reference tables.
     **/
    public void clear() {
	// Both tables are rebuilt lazily by the next put or getRef.
	objTable = null;
	refTable = null;
    }

    private static class OidArrayImpl implements OidArray {
	private Object[] objectIdentifiers;

	OidArrayImpl(Object[] objectIdentifiers) {
	    this.objectIdentifiers = objectIdentifiers;
	}

	/**
	 * There is a single column, so the column argument is ignored.
	 */
	public String getClassName(int row, int column) {
	    ObjectIdentifier oid = (ObjectIdentifier)objectIdentifiers[row];
	    return oid.getClassname();
	}

	public Object getId(int row, int column) {
	    ObjectIdentifier oid = (ObjectIdentifier)objectIdentifiers[row];
	    return new Long(oid.getId());
	}

	public int getLength() {
	    return objectIdentifiers == null ? 0 : objectIdentifiers.length;
	}

	public boolean isValidIndex(int index) {
	    return index < getLength();
	}

	public int getColumnCount() {
	    return 1;
	}
    }
}
