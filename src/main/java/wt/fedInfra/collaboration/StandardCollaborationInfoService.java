/*
 * Starts the collaboration info service and answers lookups of the collaboration info that ties a
 * local object to a repository type.
 */
package wt.fedInfra.collaboration;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;

/**
 * The standard collaboration info service, started by the method server.
 */
public class StandardCollaborationInfoService extends StandardManager implements CollaborationInfoService, java.io.Serializable {

	static final long serialVersionUID = 1;
	private static final String CLASSNAME = StandardCollaborationInfoService.class.getName();

	@Override
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public static StandardCollaborationInfoService newStandardCollaborationInfoService() throws WTException {
		StandardCollaborationInfoService instance = new StandardCollaborationInfoService();
		instance.initialize();
		return instance;
	}

	/**
	 * One collaboration info exists per local object and repository type (composite unique 2).
	 */
	@Override
	public CollaborationInfo getCollaborationInfo(ObjectReference localObject, RepositoryType repositoryType) throws WTException {
		QuerySpec qs = new QuerySpec(CollaborationInfo.class);
		// The query matches only the local object's key id; the repository type is checked on each
		// row in memory, and the first match is returned, or null when none matches.
		qs.appendWhere(new SearchCondition(CollaborationInfo.class, "localObjectReference.key.id", SearchCondition.EQUAL,
				localObject.getKey().getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			CollaborationInfo info = (CollaborationInfo) qr.nextElement();
			// A null type matches only an info whose type is null; e.g. with infos of types A and
			// null for object 42, a null request returns the second.
			if (repositoryType == null ? info.getRepositoryType() == null : repositoryType.equals(info.getRepositoryType())) {
				return info;
			}
		}
		return null;
	}
}
