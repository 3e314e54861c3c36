// Stand-in for the platform's access control manager.
package wt.access;

import wt.fc.Persistable;
import wt.org.WTPrincipal;
import wt.util.WTException;

public interface AccessControlManager {
	boolean hasAccess(Object obj, AccessPermission permission) throws WTException;

	boolean hasAccess(WTPrincipal principal, Object obj, AccessPermission permission) throws WTException;

	boolean checkAccess(Object obj, AccessPermission permission) throws WTException;

	/** The principal's permission on objects of the type in the domain (and the domains above it) in the state, by the domains' rules. */
	boolean hasAccess(WTPrincipal principal, String typeName, wt.admin.AdminDomainRef domainRef, wt.lifecycle.State state, AccessPermission permission) throws WTException;

	/** Checks the session principal's permission on objects of the type in the domain. */
	default void checkAccess(wt.admin.AdminDomainRef domainRef, String typeName, AccessPermission permission) throws WTException {
		checkAccess(domainRef.getObject(), permission);
	}

	/** Whether the session principal holds the permission, for each object of the collection (by reference). */
	default wt.fc.collections.WTKeyedMap getAccess(wt.fc.collections.WTCollection objects, AccessPermission permission) throws WTException {
		wt.fc.collections.WTKeyedMap result = new wt.fc.collections.WTKeyedHashMap();
		for (java.util.Iterator it = objects.persistableIterator(); it.hasNext();) {
			Object o = it.next();
			result.put(o, Boolean.valueOf(hasAccess(o, permission)));
		}
		return result;
	}

	void removePermissions(Persistable obj, AdHocAccessKey key) throws WTException;

	/** The objects of the collection the principal holds all the permissions on. */
	wt.fc.collections.WTCollection filterObjects(WTPrincipal principal, wt.fc.collections.WTCollection objects, AccessPermissionSet permissions) throws WTException;

	/** The stored rule of the domain for the type, state and principal; null when none. */
	AccessControlRule getAccessControlRule(wt.admin.AdminDomainRef domain, String typeName, wt.lifecycle.State state, wt.org.WTPrincipalReference principal, boolean allExceptPrincipal) throws WTException;

	AccessControlRule createAccessControlRule(wt.admin.AdminDomainRef domain, String typeName, wt.lifecycle.State state, wt.org.WTPrincipalReference principal, boolean allExceptPrincipal,
			AccessPermissionSet grant, AccessPermissionSet deny, AccessPermissionSet absoluteDeny) throws WTException;

	AccessControlRule updateAccessControlRule(wt.admin.AdminDomainRef domain, String typeName, wt.lifecycle.State state, wt.org.WTPrincipalReference principal, boolean allExceptPrincipal,
			AccessPermissionSet grant, AccessPermissionSet deny, AccessPermissionSet absoluteDeny) throws WTException;

	void emitAccessEvent(String eventType, Object obj, AccessPermission permission, Object message) throws WTException;
}
