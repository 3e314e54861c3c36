// Stand-in for the platform's content service: the read check before the bytes of a stored item
// are handed out.
package wt.content;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.util.WTException;

public class StandardContentService {

	/**
	 * With access enforced, the session principal must be able to read every holder of content
	 * whose bytes the stored item with this id holds.
	 */
	public static void checkDownloadAccess(Long itemId) throws WTException {
		if (itemId == null || !SessionServerHelper.manager.isAccessEnforced()) {
			return;
		}
		QuerySpec qs = new QuerySpec(ApplicationData.class);
		qs.appendWhere(new SearchCondition(ApplicationData.class, "streamData.key.id", SearchCondition.EQUAL, itemId.longValue()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			HolderToContent link = ((ApplicationData) qr.nextElement()).getHolderLink();
			if (link != null && link.getContentHolder() != null) {
				AccessControlHelper.manager.checkAccess(link.getContentHolder(), AccessPermission.READ);
			}
		}
	}
}
