package wt.fedInfra.collaboration;

import wt.fc.ObjectReference;
import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * The collaboration info service: the collaboration info of local objects.
 */
@RemoteInterface
public interface CollaborationInfoService {

	/**
	 * The collaboration info of the local object for that kind of repository, or null when it has
	 * none.
	 */
	CollaborationInfo getCollaborationInfo(ObjectReference localObject, RepositoryType repositoryType) throws WTException;
}
