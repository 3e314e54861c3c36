// Stand-in for the platform's root business class: a persistable object with its persistence info.
package wt.fc;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;

public abstract class WTObject implements Persistable {
	private static final long serialVersionUID = 1L;

	PersistInfo thePersistInfo = new PersistInfo();

	@Override
	public PersistInfo getPersistInfo() {
		return thePersistInfo;
	}

	@Override
	public void setPersistInfo(PersistInfo persistInfo) {
		this.thePersistInfo = persistInfo;
	}

	@Override
	public String getConceptualClassname() {
		return getClass().getName();
	}

	@Override
	public String getType() {
		String name = getConceptualClassname();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * A stored object is the same object as any copy of it (one read from a cache or sent over
	 * RMI): equal when both have the same object identifier; an object not stored yet is only
	 * itself. The hash code is that of the class, so it does not change when the object is stored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Persistable) || o.getClass() != getClass()) {
			return false;
		}
		ObjectIdentifier mine = thePersistInfo == null ? null : thePersistInfo.getObjectIdentifier();
		PersistInfo other = ((Persistable) o).getPersistInfo();
		return mine != null && other != null && mine.equals(other.getObjectIdentifier());
	}

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}

	public java.sql.Timestamp getCreateTimestamp() {
		return thePersistInfo == null ? null : thePersistInfo.getCreateStamp();
	}

	public java.sql.Timestamp getModifyTimestamp() {
		return thePersistInfo == null ? null : thePersistInfo.getModifyStamp();
	}

	public String getIdentity() {
		ObjectIdentifier oid = thePersistInfo == null ? null : thePersistInfo.getObjectIdentifier();
		return getType() + (oid == null ? "" : " - " + oid.getId());
	}

	/** The identity as a message (the same text in every locale). */
	public wt.util.LocalizableMessage getDisplayIdentity() throws WTException {
		final String text = getIdentity();
		return new wt.util.LocalizableMessage() {
			public String getLocalizedMessage(java.util.Locale locale) {
				return text;
			}

			@Override
			public String toString() {
				return text;
			}
		};
	}

	public String getDisplayType() {
		return getType();
	}

	public String getDisplayIdentifier() {
		return getIdentity();
	}

	@Override
	public void checkAttributes() throws InvalidAttributeException {
	}

	/**
	 * The persistence info, then the fields of each class between this one and the object's class
	 * that does not write its own stream form.
	 */
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeObject(thePersistInfo);
		for (java.lang.reflect.Field f : ownFields()) {
			try {
				output.writeObject(f.get(this));
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		thePersistInfo = (PersistInfo) input.readObject();
		for (java.lang.reflect.Field f : ownFields()) {
			try {
				f.set(this, input.readObject());
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
	}

	private java.util.List<java.lang.reflect.Field> ownFields() {
		java.util.List<java.lang.reflect.Field> fields = new java.util.ArrayList<>();
		for (Class<?> c = getClass(); c != WTObject.class && c != null; c = c.getSuperclass()) {
			try {
				c.getDeclaredMethod("writeExternal", ObjectOutput.class);
				continue;
			} catch (NoSuchMethodException e) {
				// this class has no stream form of its own: its fields are written here
			}
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isTransient(m)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	@Override
	public void writeExternal(PersistentStoreIfc manager) throws SQLException, DatastoreException {
		manager.writeObject(PERSIST_INFO, thePersistInfo, PersistInfo.class, true);
	}

	@Override
	public void readExternal(PersistentRetrieveIfc manager) throws SQLException, DatastoreException {
		thePersistInfo = (PersistInfo) manager.readObject(PERSIST_INFO, thePersistInfo, PersistInfo.class, true);
	}

	// Package-private: the generated bases and business classes declare their own readOldVersion
	// (package-private or private), which a protected one here would forbid.
	boolean readOldVersion(ObjectInput input, long version, boolean passDown, boolean readOnly)
			throws IOException, ClassNotFoundException {
		throw new java.io.InvalidClassException(getClass().getName(), "Local class not compatible: stream version " + version);
	}

	@Override
	public String toString() {
		ObjectIdentifier oid = thePersistInfo == null ? null : thePersistInfo.getObjectIdentifier();
		return oid == null ? getClass().getName() + ":<not persisted>" : oid.getStringValue();
	}
}
