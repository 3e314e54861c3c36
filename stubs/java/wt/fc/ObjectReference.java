// Stand-in for the platform's object reference: an ObjectIdentifier that resolves through the
// persistence manager to the stored object.
package wt.fc;

import wt.util.WTException;

public class ObjectReference implements WTReference {
	private static final long serialVersionUID = 1L;
	public static final String KEY = "key";

	private ObjectIdentifier key;
	private transient Persistable object;

	public ObjectReference() {
	}

	protected ObjectReference(ObjectIdentifier key) {
		this.key = key;
	}

	public static ObjectReference newObjectReference(Persistable obj) throws WTException {
		ObjectReference ref = new ObjectReference(PersistenceHelper.getObjectIdentifier(obj));
		ref.object = obj;
		return ref;
	}

	public static ObjectReference newObjectReference(ObjectIdentifier oid) throws WTException {
		return new ObjectReference(oid);
	}

	/** A plain reference to the object another reference points at. */
	public static ObjectReference newObjectReference(ObjectReference other) throws WTException {
		return new ObjectReference(other.getKey());
	}

	@Override
	public ObjectIdentifier getKey() {
		if (key == null && object != null) {
			key = PersistenceHelper.getObjectIdentifier(object);
		}
		return key;
	}

	/** A reference made before its object was stored goes out with the id the object has since been given. */
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		getKey();
		out.defaultWriteObject();
	}

	public void setKey(ObjectIdentifier key) {
		this.key = key;
		this.object = null;
	}

	public ObjectIdentifier getObjectId() {
		return getKey();
	}

	/**
	 * Resolves the key through the persistence manager (in a tool logged in to the method server,
	 * there); a deleted object gives ObjectNoLongerExistsException.
	 */
	@Override
	public Persistable getObject() {
		if (object != null) {
			return object;
		}
		if (key == null) {
			return null;
		}
		if (wt.method.HelperServiceFwd.toServer()) {
			// a tool logged in to the method server reads the object there
			try {
				object = PersistenceHelper.manager.refresh(key);
			} catch (WTException e) {
				throw new wt.util.WTRuntimeException(e);
			}
			return object;
		}
		object = TableRows.read(StandardPersistenceManager.datastore().resolve(key));
		return object;
	}

	public void setObject(Persistable obj) {
		this.object = obj;
		if (obj != null) {
			this.key = PersistenceHelper.getObjectIdentifier(obj);
		}
	}

	/** Drops the object, keeping the key: the next getObject() reads the stored object. */
	public void deflate() throws WTException {
		object = null;
	}

	public Persistable getReadOnlyObject() {
		return getObject();
	}

	@Override
	public Class getReferencedClass() {
		if (object != null) {
			return object.getClass();
		}
		try {
			return key == null ? null : Class.forName(key.getClassname());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	public void refresh() throws WTException {
		object = null;
		getObject();
	}

	public boolean isObjectInflated() {
		return isInflated();
	}

	@Override
	public boolean isInflated() {
		return object != null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectReference && java.util.Objects.equals(getKey(), ((ObjectReference) o).getKey());
	}

	@Override
	public int hashCode() {
		ObjectIdentifier k = getKey();
		return k == null ? 0 : k.hashCode();
	}

	@Override
	public String toString() {
		ObjectIdentifier k = getKey();
		return k == null ? "null" : k.getStringValue();
	}
}
