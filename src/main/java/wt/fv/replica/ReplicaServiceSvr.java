package wt.fv.replica;

import java.util.Vector;

import wt.fv.configurator.FolderDesc;
import wt.util.WTException;

/**
 * The server side of the replica service: the folder configuration this replica holds for each of
 * its masters.
 */
public interface ReplicaServiceSvr extends ReplicaService {

	/**
	 * The folder with the id in the configuration of the master.
	 */
	public FolderDesc getFolderDescById(String masterURL, long folderId) throws WTException;

	/**
	 * The folder of the vault a new file is stored in.
	 */
	public FolderDesc findFolderToSaveFile(String masterURL, long vaultId) throws WTException;

	/**
	 * The folder of the vault a new file is stored in; full folders found on the way are added to
	 * foldersToMarkRO.
	 */
	public FolderDesc findFolderToSaveFile(String masterURL, long vaultId, Vector<FolderDesc> foldersToMarkRO)
			throws WTException;

	/**
	 * The path of the folder on this replica.
	 */
	public String findFolderPathInCache(String masterURL, long folderId) throws WTException;
}
