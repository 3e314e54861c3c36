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
}
