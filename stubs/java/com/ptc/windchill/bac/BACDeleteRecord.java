// Stand-in for the business administrative change framework's delete record: a stored note that an administrative object was deleted
// (its reference, collection category, delete info, container path and domain), written by the delete tracking delegates.
package com.ptc.windchill.bac;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.util.WTException;

public abstract class BACDeleteRecord extends WTObject {
	private static final long serialVersionUID = 1L;

	public static final long EXTERNALIZATION_VERSION_UID = 3190846718312645513L;

	private ObjectReference objectRef;
	private CollectionCategory category;
	private BACDeleteInfo bacDeleteInfo;
	private String containerPath;
	private wt.admin.AdminDomainRef domainRef;

	protected void initialize(ObjectReference deletedObjectReference, CollectionCategory category, BACDeleteInfo bacDeleteInfo) throws WTException {
		this.objectRef = deletedObjectReference;
		this.category = category;
		this.bacDeleteInfo = bacDeleteInfo;
	}

	public ObjectReference getObjectRef() {
		return objectRef;
	}

	public CollectionCategory getCategory() {
		return category;
	}

	public BACDeleteInfo getBacDeleteInfo() {
		return bacDeleteInfo;
	}

	public String getContainerPath() {
		return containerPath;
	}

	public void setContainerPath(String containerPath) {
		this.containerPath = containerPath;
	}

	public wt.admin.AdminDomainRef getDomainRef() {
		return domainRef;
	}

	public void setDomainRef(wt.admin.AdminDomainRef domainRef) {
		this.domainRef = domainRef;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException {
		return WTIntrospector.getClassInfo(getClass());
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(objectRef);
		output.writeObject(category);
		output.writeObject(bacDeleteInfo);
		output.writeObject(containerPath);
		output.writeObject(domainRef);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		readVersion(this, input, input.readLong(), false, false);
	}

	/** Reads this class's part of the stream (and the persistable part unless skipSuper) for its own version only. */
	protected boolean readVersion(BACDeleteRecord object, ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
			throws IOException, ClassNotFoundException {
		if (version != EXTERNALIZATION_VERSION_UID) {
			throw new java.io.InvalidClassException(BACDeleteRecord.class.getName(), "Local class not compatible: stream version " + version);
		}
		if (!skipSuper) {
			super.readExternal(input);
		}
		objectRef = (ObjectReference) input.readObject();
		category = (CollectionCategory) input.readObject();
		bacDeleteInfo = (BACDeleteInfo) input.readObject();
		containerPath = (String) input.readObject();
		domainRef = (wt.admin.AdminDomainRef) input.readObject();
		return true;
	}
}
