// Part of the access control stand-in: an ad hoc permission granted to a principal on an object,
// stored like any other object.
package wt.access;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class AdHocAclEntry extends WTObject {
	private static final long serialVersionUID = 1L;

	ObjectReference objectRef;
	ObjectReference principalRef;
	String permission;
	String owner;

	public ObjectReference getObjectRef() {
		return objectRef;
	}

	public ObjectReference getPrincipalRef() {
		return principalRef;
	}

	public String getPermission() {
		return permission;
	}

	public String getOwner() {
		return owner;
	}
}
