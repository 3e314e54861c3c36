package wt.fv;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.org.WTPrincipal;
import wt.util.WTException;

/**
 * Server-side checks of the content a principal may read.
 */
public class InaccessibleContentSvrHelper {

	/** The holders of the set the principal may read. */
	public static WTSet getAccessibleObjects(WTSet holders, WTPrincipal principal) throws WTException {
		WTSet accessible = new WTHashSet();
		if (holders == null || holders.isEmpty()) {
			return accessible;
		}
		accessible.addAll(AccessControlHelper.manager.filterObjects(principal, holders,
				new AccessPermissionSet(AccessPermission.READ)));
		return accessible;
	}
}
