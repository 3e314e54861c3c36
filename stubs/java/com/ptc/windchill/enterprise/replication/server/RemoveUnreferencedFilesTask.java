// Stand-in for the replication task framework's removal of a folder's unreferenced files: the task runs the folder's cleanup (ReplicaCleanUp) at once, as the calling user.
package com.ptc.windchill.enterprise.replication.server;

import wt.fc.Persistable;
import wt.fv.FileFolder;
import wt.fv.ReplicaCleanUp;
import wt.method.RemoteAccess;
import wt.session.SessionHelper;
import wt.util.WTException;

public class RemoveUnreferencedFilesTask implements RemoteAccess {
	public static void createAndRunTask(Persistable folder, Integer operation) throws WTException {
		ReplicaCleanUp.cleanUpRemoteFolder((FileFolder) folder, operation.intValue(), false, SessionHelper.getPrincipal().getName(), null);
	}

	/**
	 * The removal RemoveUnreferencedFiles asks for: of a folder's unreferenced files, or of every
	 * folder's of a vault, logged with the requester and the tool's target argument.
	 */
	public static void createAndRunTask(Persistable target, Integer operation, String requester, String arg) throws WTException {
		if (target instanceof wt.fv.Vault) {
			ReplicaCleanUp.cleanUpRemoteFolder((wt.fv.Vault) target, operation.intValue(), requester, arg);
		} else {
			ReplicaCleanUp.cleanUpRemoteFolder((FileFolder) target, operation.intValue(), false, requester, arg);
		}
	}
}
