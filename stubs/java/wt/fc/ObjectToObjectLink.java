// Stand-in for the platform's object-to-object link: role A and role B held as object references.
package wt.fc;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

public abstract class ObjectToObjectLink extends WTObject implements BinaryLink {
	private static final long serialVersionUID = 1L;
	public static final String ROLE_AOBJECT_REF = "roleAObjectRef";
	public static final String ROLE_BOBJECT_REF = "roleBObjectRef";

	ObjectReference roleAObjectRef;
	ObjectReference roleBObjectRef;

	private static ObjectReference ref(Persistable obj) throws WTPropertyVetoException {
		try {
			return obj == null ? null : ObjectReference.newObjectReference(obj);
		} catch (WTException e) {
			throw new WTPropertyVetoException(e);
		}
	}

	protected void initialize(Persistable roleA, Persistable roleB) throws WTException {
		try {
			setRoleAObject(roleA);
			setRoleBObject(roleB);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	@Override
	public Persistable getRoleAObject() {
		return roleAObjectRef == null ? null : roleAObjectRef.getObject();
	}

	@Override
	public Persistable getRoleBObject() {
		return roleBObjectRef == null ? null : roleBObjectRef.getObject();
	}

	@Override
	public void setRoleAObject(Persistable obj) throws WTPropertyVetoException {
		roleAObjectRef = ref(obj);
	}

	@Override
	public void setRoleBObject(Persistable obj) throws WTPropertyVetoException {
		roleBObjectRef = ref(obj);
	}

	public ObjectIdentifier getRoleAObjectId() {
		ObjectReference ref = getRoleAObjectRef();
		return ref == null ? null : ref.getObjectId();
	}

	public ObjectIdentifier getRoleBObjectId() {
		ObjectReference ref = getRoleBObjectRef();
		return ref == null ? null : ref.getObjectId();
	}

	@Override
	public ObjectReference getRoleAObjectRef() {
		return roleAObjectRef;
	}

	@Override
	public ObjectReference getRoleBObjectRef() {
		return roleBObjectRef;
	}

	public void setRoleAObjectRef(ObjectReference ref) {
		roleAObjectRef = ref;
	}

	public void setRoleBObjectRef(ObjectReference ref) {
		roleBObjectRef = ref;
	}

	@Override
	public Persistable getOtherObject(Persistable obj) {
		if (PersistenceHelper.isEquivalent(obj, getRoleAObject())) {
			return getRoleBObject();
		}
		if (PersistenceHelper.isEquivalent(obj, getRoleBObject())) {
			return getRoleAObject();
		}
		throw new WTRuntimeException("Object is not a role of the link: " + obj);
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(roleAObjectRef);
		output.writeObject(roleBObjectRef);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		readLink(input);
	}

	private void readLink(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
		roleAObjectRef = (ObjectReference) input.readObject();
		roleBObjectRef = (ObjectReference) input.readObject();
	}

	/**
	 * Reads the link's own stream data (the two role references) unless a subclass further down
	 * the chain reads it itself (notTheBase).
	 */
	protected boolean readVersion(ObjectToObjectLink obj, ObjectInput input, long version, boolean passDown, boolean notTheBase)
			throws IOException, ClassNotFoundException {
		if (!notTheBase) {
			readLink(input);
		}
		return true;
	}
}
