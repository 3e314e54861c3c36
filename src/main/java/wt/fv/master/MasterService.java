package wt.fv.master;

import java.util.Vector;

import wt.fv.FileFolder;
import wt.fv.Vault;
import wt.intersvrcom.Site;
import wt.util.WTException;

/**
 * The master site's service over the vaults and folders of its replica sites.
 */
@wt.method.RemoteInterface
public interface MasterService {

	/** The folders of the vault of the site. */
	Vector getFolders(Site site, Vault vault) throws WTException;

	/** The replica vaults of the site. */
	Vector getRemoteVaults(Site site) throws WTException;

	/** Adds the folder to the replica vault and saves it. */
	FileFolder addFolder(ReplicaVault vault, ReplicaFolder folder) throws WTException;

	/** The URLs the content of the holder can be downloaded from at replica sites (URL strings). */
	Vector getAlternativeURLs(wt.content.ApplicationData appData, wt.content.ContentHolder holder, boolean fromReplica) throws WTException;

	/** Sends the vault configuration of the site to the site. */
	void broadcastConfig(Site site) throws WTException;
}
