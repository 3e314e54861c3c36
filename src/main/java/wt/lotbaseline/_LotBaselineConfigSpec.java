/*
 * Supplies the base for the lot-baseline config spec: it names the concrete subclass for
 * introspection and wraps the inherited serialized state with a leading version marker.
 * writeExternal(ObjectOutput) writes the marker and then the parent's data. readExternal reads the
 * marker first and routes through readVersion, which accepts only the current marker and otherwise
 * ends in InvalidClassException. The persistent-store read and write pass straight through to the
 * parent and add nothing.
 */
package wt.lotbaseline;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.part.WTPartBaselineConfigSpec;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.vc.config.ConfigSpec;

public abstract class _LotBaselineConfigSpec extends WTPartBaselineConfigSpec implements ConfigSpec, Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.lotbaseline.lotbaselineResource";
	/**
	 * Holds the name of the concrete subclass rather than this abstract class, so
	 * getConceptualClassname, the introspection lookup and the error message all refer to
	 * LotBaselineConfigSpec.
	 */
	static final String CLASSNAME = LotBaselineConfigSpec.class.getName();
	public static final long EXTERNALIZATION_VERSION_UID = -7158196242195059774L;

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	/**
	 * Get the class information for this type
	 * 
	 * @return class information
	 * @throws WTIntrospectionException
	 */
	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The marker must come before the parent's data, because readExternal consumes it with
		// readLong before anything else; the two orders have to stay matched.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
	}

	protected void super_writeExternal_LotBaselineConfigSpec(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// The cast only succeeds when the runtime object is a LotBaselineConfigSpec.
		readVersion((LotBaselineConfigSpec) this, input, version, false, false);
	}

	protected void super_readExternal_LotBaselineConfigSpec(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	@Override
	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
		super.writeExternal(store);
	}

	@Override
	public void readExternal(PersistentRetrieveIfc retriever) throws SQLException, DatastoreException {
		super.readExternal(retriever);
	}

	boolean readVersion_7158196242195059774L(ObjectInput input, long version, boolean readingPersistentBase) throws IOException, ClassNotFoundException {
		// Both flags are false on the readExternal path, so the parent's stream data is read here;
		// a true flag skips it.
		if (!readingPersistentBase) {
			super.readExternal(input);
		}
		return true;
	}

	protected boolean readVersion(LotBaselineConfigSpec sourceObject, ObjectInput input, long version, boolean readingPersistentBase, boolean readingObjectBase) throws IOException, ClassNotFoundException {
		if (version == EXTERNALIZATION_VERSION_UID) {
			return readVersion_7158196242195059774L(input, version, readingObjectBase);
		}
		// readOldVersion always throws, so any marker other than EXTERNALIZATION_VERSION_UID ends
		// the read with InvalidClassException.
		boolean needsRewrite = readOldVersion(input, version, readingPersistentBase, readingObjectBase);
		if (input instanceof PDSObjectInput) {
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return needsRewrite;
	}

	protected boolean super_readVersion_LotBaselineConfigSpec(_LotBaselineConfigSpec sourceObject, ObjectInput input, long version, boolean readingPersistentBase, boolean readingObjectBase) throws IOException, ClassNotFoundException {
		return super.readVersion(sourceObject, input, version, readingPersistentBase, readingObjectBase);
	}

	boolean readOldVersion(ObjectInput input, long version, boolean readingPersistentBase, boolean readingObjectBase) throws IOException, ClassNotFoundException {
		// The message reports both the marker found in the stream and the local one.
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
