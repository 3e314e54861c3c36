// Stand-in for the platform's binary link: an association of a role A and a role B object.
package wt.fc;

public interface BinaryLink extends Link {
	String ROLE_AOBJECT_ROLE = "roleAObject";
	String ROLE_BOBJECT_ROLE = "roleBObject";

	Persistable getRoleAObject();

	Persistable getRoleBObject();

	void setRoleAObject(Persistable obj) throws wt.util.WTPropertyVetoException;

	void setRoleBObject(Persistable obj) throws wt.util.WTPropertyVetoException;

	WTReference getRoleAObjectRef();

	WTReference getRoleBObjectRef();

	Persistable getOtherObject(Persistable obj);
}
