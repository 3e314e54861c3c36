/*
 * Holds the persisted part of a stored item: a sequence number, a revault session id and a
 * reference to its folder. It moves these fields through two channels: Java object streams, and
 * the datastore through PersistentStoreIfc and PersistentRetrieveIfc. Each channel writes the
 * superclass state before this class's fields, and each reader takes them back in the same order.
 * In the object-stream form the data is prefixed with EXTERNALIZATION_VERSION_UID. On reading,
 * readVersion sends a matching UID to the subclass's readVersion_8612186087071757751L and any
 * other UID to readOldVersion.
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
 * Persistent base of StoredItem: the unique sequence number its file is named after, the folder
 * it is stored in and the revault session that last moved it.
 */
public abstract class _StoredItem extends wt.fc.WTObject implements Revaultable, wt.content.Streamed, java.io.Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.fv.fvResource";
	static final String CLASSNAME = StoredItem.class.getName();

	public static final String UNIQUE_SEQUENCE_NUMBER = "uniqueSequenceNumber";
	long uniqueSequenceNumber;
	public long getUniqueSequenceNumber() {
		return uniqueSequenceNumber;
	}
	public void setUniqueSequenceNumber(long _uniqueSequenceNumber) throws WTPropertyVetoException {
		uniqueSequenceNumber = _uniqueSequenceNumber;
	}

	public static final String REVAULT_SESSION_ID = "revaultSessionId";
	long revaultSessionId;
	public long getRevaultSessionId() {
		return revaultSessionId;
	}
	public void setRevaultSessionId(long _revaultSessionId) throws WTPropertyVetoException {
		revaultSessionId = _revaultSessionId;
	}

	public static final String FOLDER = "folder";
	public static final String FOLDER_REFERENCE = "folderReference";
	ObjectReference folderReference;
	public FileFolder getFolder() {
		// Resolves the reference on every call, and returns null when no reference has been set.
		return (folderReference != null) ? (FileFolder) folderReference.getObject() : null;
	}
	public ObjectReference getFolderReference() {
		return folderReference;
	}
	public void setFolder(FileFolder _folder) throws WTPropertyVetoException, WTException {
		// Passing a null folder clears the reference instead of wrapping null.
		setFolderReference(_folder == null ? null : ObjectReference.newObjectReference(_folder));
	}
	public void setFolderReference(ObjectReference _folderReference) throws WTPropertyVetoException {
		folderReference = _folderReference;
	}

	/**
	 * Id of the stream (ApplicationData) whose bytes this item holds; kept by the subclasses that
	 * carry one.
	 */
	public abstract long getStreamId();

	/** Sets the id of the stream whose bytes this item holds. */
	public abstract void setStreamId(long streamId) throws wt.util.WTPropertyVetoException;

	protected void initialize() throws WTException {
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public static final long EXTERNALIZATION_VERSION_UID = -8612186087071757751L;

	public void writeExternal(ObjectOutput output) throws IOException {
		// The UID goes out first so that readExternal can choose a reader before it consumes any
		// field.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		// The field order here is folder reference, revault session id, then sequence number, and
		// the version reader must follow the same order.
		output.writeObject(folderReference);
		output.writeLong(revaultSessionId);
		output.writeLong(uniqueSequenceNumber);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// The UID has already been read at this point, so the reader picked by readVersion starts
		// at the superclass data.
		readVersion((StoredItem) this, input, version, false, false);
	}

	/**
	 * Lets a subclass's version reader reach WTObject's readExternal. A plain super.readExternal
	 * call from a subclass would land on this class's readExternal and read a version UID again.
	 */
	protected void super_readExternal_StoredItem(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	abstract boolean readVersion_8612186087071757751L(ObjectInput input, long version, boolean withSupers)
		throws IOException, ClassNotFoundException;

	protected boolean readVersion(StoredItem obj, ObjectInput input, long version, boolean passDown, boolean notTheBase)
		throws IOException, ClassNotFoundException {
		if (version == EXTERNALIZATION_VERSION_UID) {
			// The notTheBase flag is passed on as withSupers.
			return readVersion_8612186087071757751L(input, version, notTheBase);
		}
		return readOldVersion(input, version, passDown, notTheBase);
	}

	boolean readOldVersion(ObjectInput input, long version, boolean passDown, boolean notTheBase)
		throws IOException, ClassNotFoundException {
		// Any other UID fails here, and the exception names both the stream's UID and the local
		// one.
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
			+ version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

	public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
		super.writeExternal(output);
		// The column names written here must match the names readExternal reads below.
		output.writeObject("folderReference", folderReference, ObjectReference.class, true);
		output.setLong("revaultSessionId", revaultSessionId);
		output.setLong("uniqueSequenceNumber", uniqueSequenceNumber);
	}

	public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
		// Reads the superclass first, matching the order in which writeExternal stored the fields.
		super.readExternal(input);
		folderReference = (ObjectReference) input.readObject("folderReference", folderReference, ObjectReference.class, true);
		revaultSessionId = input.getLong("revaultSessionId");
		uniqueSequenceNumber = input.getLong("uniqueSequenceNumber");
	}
}
