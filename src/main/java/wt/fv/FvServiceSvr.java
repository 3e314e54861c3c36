package wt.fv;

import java.util.Enumeration;

import wt.util.WTException;

/**
 * The server-side operations of the file vault service, reached through FvServerHelper.service
 * in the method server only.
 */
public interface FvServiceSvr {

	/**
	 * The vault with the given id, from the vault cache.
	 */
	public Vault getLocalVault(long key) throws WTException;

	/**
	 * The folders created under the given root folder.
	 */
	public Enumeration getAllFoldersForRootFolder(RootFolder rootFolder) throws WTException;

	/**
	 * Records a change (create, modify, delete) of a vault configuration object.
	 */
	public void addRecordedObjectHistory(Recordable object, ChangeOperation operation, String comments) throws WTException;
}
