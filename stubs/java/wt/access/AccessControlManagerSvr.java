// Stand-in for the platform's server-side access control manager.
package wt.access;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

public interface AccessControlManagerSvr {
	Persistable addPermission(Persistable obj, WTPrincipalReference principal, AccessPermission permission, AdHocAccessKey key) throws WTException;

	WTCollection addPermission(WTCollection objects, WTPrincipalReference principal, AccessPermission permission, AdHocAccessKey key) throws WTException;

	void logNotAuthorized(Object obj, WTPrincipal principal, AccessPermission permission) throws WTException;
}
