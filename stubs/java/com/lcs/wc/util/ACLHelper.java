// Stand-in for the companion apparel product's access helper: view access to a flex type is the session user's read access to it.
package com.lcs.wc.util;

import com.lcs.wc.flextype.FlexType;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.util.WTException;

public class ACLHelper {
	public static boolean hasViewAccess(FlexType type) throws WTException {
		return AccessControlHelper.manager.hasAccess(type, AccessPermission.READ);
	}
}
