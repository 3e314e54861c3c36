// Stand-in for the platform's download access check: with access enforced, the session principal must be able to read the holder of each content item.
package wt.content;

import java.util.Map;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.fc.collections.WTValuedMap;
import wt.session.SessionServerHelper;
import wt.util.WTException;

public class ContentDownloadAccessHelper {
	private ContentDownloadAccessHelper() {
	}

	/**
	 * Checks READ on the holder of every content item of the map (content item to holder or a
	 * reference to it); the checked pairs are added to checkedMap when one is given.
	 */
	public static void checkDownloadAccess(Map appDataHolderMap, WTValuedMap checkedMap) throws WTException {
		if (appDataHolderMap == null)
			return;
		boolean enforced = SessionServerHelper.manager.isAccessEnforced();
		for (Object o : appDataHolderMap.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			Object holder = e.getValue() instanceof WTReference ? ((WTReference) e.getValue()).getObject() : e.getValue();
			Object item = e.getKey() instanceof WTReference ? ((WTReference) e.getKey()).getObject() : e.getKey();
			if (enforced && holder != null)
				AccessControlHelper.manager.checkAccess(holder, AccessPermission.READ);
			if (checkedMap != null && holder != null)
				checkedMap.put((Persistable) item, holder);
		}
	}
}
