/*
 * Holds a site's stored key material in two forms. The stream form writes a version number, then
 * the superclass state, the generation time and the encoded public key. Reading takes the number
 * first and hands the rest to the reader for that version. The datastore form has no version and
 * also carries the encrypted private key.
 */
package wt.intersvrcom;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.security.PublicKey;
import java.sql.SQLException;
import java.sql.Timestamp;

import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Persistent base of SiteSecurity: the public key (not stored as such), the encrypted private key,
 * the encoded public key and the time the pair was generated. The stream form starts with a
 * version number that picks the reader of its layout.
 */
public abstract class _SiteSecurity extends wt.fc.WTObject implements java.io.Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.intersvrcom.intersvrcomResource";
	static final String CLASSNAME = SiteSecurity.class.getName();
	/**
	 * Written first in every stream this class writes; readVersion compares the number read
	 * against it and the other values it knows.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -6792539588196090436L;

	protected void initialize() throws WTException {
	}

	public static final String PUB = "pub";
	PublicKey pub;
	public PublicKey getPub() throws WTException {
		return pub;
	}
	public void setPub(PublicKey _pub) throws WTPropertyVetoException {
		pub = _pub;
	}

	public static final String PRV_ENC = "prvEnc";
	/**
	 * Only the datastore form carries it; the stream form does not.
	 */
	byte[] prvEnc;

	public static final String PUB_ENC = "pubEnc";
	byte[] pubEnc;

	public static final String LAST_GENERATED = "lastGenerated";
	Timestamp lastGenerated;
	public Timestamp getLastGenerated() {
		return lastGenerated;
	}
	public void setLastGenerated(Timestamp _lastGenerated) throws WTPropertyVetoException {
		lastGenerated = _lastGenerated;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The version goes out before the superclass state, because readExternal must read it
		// first to know the layout of what follows.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(lastGenerated);
		output.writeObject(pubEnc);
	}

	/**
	 * Lets a subclass write the superclass state alone, without this class's version and fields.
	 */
	protected void super_writeExternal_SiteSecurity(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// Both flags are false here, so the chosen reader reads the superclass state itself.
		readVersion((SiteSecurity) this, input, version, false, false);
	}

	protected void super_readExternal_SiteSecurity(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	boolean readVersion_6792539588196090436L(ObjectInput input, long version, boolean superRead) throws IOException, ClassNotFoundException {
		// When superRead is set, the caller has already read the superclass state; reading it
		// again would consume the fields that follow.
		if (!superRead) {
			super.readExternal(input);
		}
		lastGenerated = (Timestamp) input.readObject();
		pubEnc = (byte[]) input.readObject();
		return true;
	}

	/**
	 * Dispatches on the version read from the stream to the matching reader on the SiteSecurity
	 * instance. An unknown version ends in InvalidClassException, which names both numbers.
	 */
	protected boolean readVersion(SiteSecurity thisObject, ObjectInput input, long version, boolean readingPersistentBase, boolean superRead) throws IOException, ClassNotFoundException {
		if (version == EXTERNALIZATION_VERSION_UID) {
			return thisObject.readVersion_6792539588196090436L(input, version, superRead);
		}
		if (version == -7209687277047703245L) {
			return thisObject.readVersion_7209687277047703245L(input, version, superRead);
		}
		if (version == -9016509743539489230L) {
			return thisObject.readVersion_9016509743539489230L(input, version, superRead);
		}
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
			+ version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

	@Override
	public void writeExternal(PersistentStoreIfc output) throws SQLException, DatastoreException {
		// No version is written here; columns are matched by name.
		super.writeExternal(output);
		output.setTimestamp("lastGenerated", lastGenerated);
		output.writeObject("prvEnc", prvEnc, byte[].class, true);
		output.writeObject("pubEnc", pubEnc, byte[].class, true);
	}

	@Override
	public void readExternal(PersistentRetrieveIfc input) throws SQLException, DatastoreException {
		super.readExternal(input);
		lastGenerated = input.getTimestamp("lastGenerated");
		prvEnc = (byte[]) input.readObject("prvEnc", prvEnc, byte[].class, true);
		pubEnc = (byte[]) input.readObject("pubEnc", pubEnc, byte[].class, true);
	}
}
