package wt.fedInfra.collaboration;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * Lookups of collaboration sources.
 */
public final class CollaborationHelper {

	private CollaborationHelper() {
	}

	/**
	 * The stored source with this universal unique ID, or null when there is none.
	 */
	public static CollaborationSourceInfo getCollaborationSourceInfoByGUID(String guid) throws WTException {
		QuerySpec qs = new QuerySpec(CollaborationSourceInfo.class);
		qs.appendWhere(new SearchCondition(CollaborationSourceInfo.class, CollaborationSourceInfo.GUID, SearchCondition.EQUAL, guid), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		return qr.hasMoreElements() ? (CollaborationSourceInfo) qr.nextElement() : null;
	}
}
