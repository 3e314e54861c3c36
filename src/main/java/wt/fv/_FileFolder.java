/*
 * Holds the persisted state of FileFolder: name, enabled and read-only flags, sequence number,
 * capacity, threshold, and references to its vault and root folder. The state is serialized two
 * ways. The stream form writes a version id first, then the superclass state, then the fields in a
 * fixed order. On reading, it checks the id and hands the rest to the subclass's readVersion
 * method, which must follow that same order. The datastore form writes and reads named columns.
 * setName is the only setter that validates its value.
 */
package wt.fv;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.ObjectReference;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Persistent base of FileFolder: name, enabled and read-only flags, sequence number in its
 * vault, capacity and threshold, and the references to its vault and root folder.
 */
public abstract class _FileFolder extends wt.enterprise.Simple implements Storage, java.io.Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.fv.fvResource";
	static final String CLASSNAME = FileFolder.class.getName();

	public static final String NAME = "name";
	String name;
	public String getName() {
		return name;
	}
	public void setName(String _name) throws WTPropertyVetoException {
		// Validation runs before assignment, so a rejected name leaves the current value in place.
		nameValidate(_name);
		name = _name;
	}
	void nameValidate(String _name) throws WTPropertyVetoException {
		// Null, empty and whitespace-only names such as "  " are refused. The veto carries a
		// PropertyChangeEvent from the current name to the proposed one.
		if (_name == null || _name.trim().length() == 0) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "8", new Object[] { "name" },
				new java.beans.PropertyChangeEvent(this, NAME, name, _name));
		}
	}

	public static final String ENABLED = "enabled";
	/**
	 * Both flags start false: enabled explicitly, readOnly by the Java default.
	 */
	boolean enabled = false;
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

	public static final String READ_ONLY = "readOnly";
	boolean readOnly;
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean _readOnly) {
		readOnly = _readOnly;
	}

	public static final String SEQ_NUMBER = "seqNumber";
	int seqNumber;
	public int getSeqNumber() {
		return seqNumber;
	}
	public void setSeqNumber(int _seqNumber) {
		seqNumber = _seqNumber;
	}

	public static final String CAPACITY = "capacity";
	long capacity;
	public long getCapacity() {
		return capacity;
	}
	/**
	 * Capacity and threshold are stored as given, without any range check, so negative values are
	 * accepted.
	 */
	public void setCapacity(long _capacity) {
		capacity = _capacity;
	}

	public static final String THRESHOLD = "threshold";
	long threshold;
	public long getThreshold() {
		return threshold;
	}
	public void setThreshold(long _threshold) {
		threshold = _threshold;
	}

	public static final String VAULT = "vault";
	public static final String VAULT_REFERENCE = "vaultReference";
	ObjectReference vaultReference;
	public Vault getVault() {
		return (vaultReference != null) ? (Vault) vaultReference.getObject() : null;
	}
	public ObjectReference getVaultReference() {
		return vaultReference;
	}
	public void setVault(Vault _vault) throws WTPropertyVetoException, WTException {
		// A null vault clears the reference. A WTException from building the reference propagates
		// directly, unlike Vault.setSite, which wraps it.
		setVaultReference(_vault == null ? null : ObjectReference.newObjectReference(_vault));
	}
	public void setVaultReference(ObjectReference _vaultReference) throws WTPropertyVetoException {
		vaultReference = _vaultReference;
	}

	public static final String ROOT_FOLDER = "rootFolder";
	public static final String ROOT_FOLDER_REFERENCE = "rootFolderReference";
	ObjectReference rootFolderReference;
	public RootFolder getRootFolder() {
		return (rootFolderReference != null) ? (RootFolder) rootFolderReference.getObject() : null;
	}
	public ObjectReference getRootFolderReference() {
		return rootFolderReference;
	}
	public void setRootFolder(RootFolder _rootFolder) throws WTPropertyVetoException, WTException {
		setRootFolderReference(_rootFolder == null ? null : ObjectReference.newObjectReference(_rootFolder));
	}
	public void setRootFolderReference(ObjectReference _rootFolderReference) throws WTPropertyVetoException {
		rootFolderReference = _rootFolderReference;
	}

	/**
	 * Returns FileFolder's name, not this base class's, because CLASSNAME is taken from
	 * FileFolder.
	 */
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	/**
	 * This value is written ahead of all state, and readExternal refuses a stream that carries any
	 * other value.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -3286694660429651657L;

	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		// The stream order is version, superclass state, then capacity, enabled, name, readOnly,
		// rootFolderReference, seqNumber, threshold and vaultReference. The subclass reader must
		// consume exactly this sequence.
		super.writeExternal(output);
		output.writeLong(capacity);
		output.writeBoolean(enabled);
		output.writeObject(name);
		output.writeBoolean(readOnly);
		output.writeObject(rootFolderReference);
		output.writeInt(seqNumber);
		output.writeLong(threshold);
		output.writeObject(vaultReference);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		if (version == EXTERNALIZATION_VERSION_UID) {
			readVersion_3286694660429651657L(input, version, false);
		}
		else {
			// A stream written with a different version id fails here with an
			// InvalidClassException that reports both ids.
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
				+ version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}
	}

	/**
	 * Lets a subclass reach the superclass's stream reader. A subclass calling super.readExternal
	 * would instead land in this class's version check and read the version long a second time.
	 */
	protected void super_readExternal_FileFolder(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	/**
	 * Implemented by the subclass to read the fields after the version id, in the order that
	 * writeExternal(ObjectOutput) writes them.
	 */
	abstract boolean readVersion_3286694660429651657L(ObjectInput input, long version, boolean withSupers)
		throws IOException, ClassNotFoundException;

	public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
		super.writeExternal(output);
		// Each field is stored under a column named after its property constant. The reader below
		// retrieves it by that same name.
		output.setLong("capacity", capacity);
		output.setBoolean("enabled", enabled);
		output.setString("name", name);
		output.setBoolean("readOnly", readOnly);
		output.writeObject("rootFolderReference", rootFolderReference, ObjectReference.class, true);
		output.setInt("seqNumber", seqNumber);
		output.setLong("threshold", threshold);
		output.writeObject("vaultReference", vaultReference, ObjectReference.class, true);
	}

	public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
		// Every column read here must have been written by writeExternal(PersistentStoreIfc) under
		// the same name, or the field comes back without its stored value.
		super.readExternal(input);
		capacity = input.getLong("capacity");
		enabled = input.getBoolean("enabled");
		name = input.getString("name");
		readOnly = input.getBoolean("readOnly");
		rootFolderReference = (ObjectReference) input.readObject("rootFolderReference", rootFolderReference, ObjectReference.class, true);
		seqNumber = input.getInt("seqNumber");
		threshold = input.getLong("threshold");
		vaultReference = (ObjectReference) input.readObject("vaultReference", vaultReference, ObjectReference.class, true);
	}
}
