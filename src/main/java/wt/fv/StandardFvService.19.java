package wt.fv;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.fv.uploadtocache.LogHelper;
import wt.fv.uploadtocache.StandardUploadToCacheService;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, java.io.Serializable {
	private static final Logger logger = Logger.getLogger(StandardFvService.class);

	/**
	 * Saves the host in one transaction. When the host is a cluster node, its folder and root
	 * folder mounts are brought in line with the site's default host. The default host's mount
	 * always wins: an existing mount on this node is replaced by a copy of the default path. A
	 * mount found only on this node is copied to the default host. Folders with no mount on either
	 * host are left alone.
	 */
	@Override
	public FvHost saveHost(FvHost host) throws WTException {

		if (logger.isDebugEnabled()) {
			logger.debug("saveHost: Saving host :: " + host);
		}

		Transaction trxn = null;
		FvHost persistedHost;
		try {
			trxn = new Transaction();
			trxn.start();

			persistedHost = (FvHost) PersistenceHelper.manager.save(host);
			if (FvClusterServerHelper.isClusterNode(persistedHost)) {
				if (logger.isDebugEnabled()) {
					logger.debug("saveHost: The host is cluster node. Managing the mounts configured in cluster configuration.");
				}

				// If has the mounts from Default nodes, then copy over to this cluster node. If
				// not check if has the mounts configured, then copy to default node.

				Site localSite = InterSvrComHelper.service.getLocalSite();
				FvHost defaultHost = FvClusterHelper.getDefaultHost(localSite);

				List rootFolders = getRootFoldersOfSite(localSite);
				Map<RootFolder, Map<FvHost, RootMount>> mountsToRoot = getMountsToRootFolder(new WTArrayList(rootFolders));
				// Root folders are reconciled first, then plain folders that have no root folder.
				for (RootFolder root : (List<RootFolder>) rootFolders) {
					Map<FvHost, RootMount> mounts = mountsToRoot.get(root);
					RootMount mountOnDefaultNode = null;
					RootMount mountOnClusterNode = null;
					// A null map means no host mounts this root folder, so both lookups stay null
					// and nothing is changed.
					if (mounts != null) {
						mountOnDefaultNode = mounts.get(defaultHost);
						mountOnClusterNode = mounts.get(persistedHost);
					}

					if (mountOnDefaultNode != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("saveHost: Root mount exists on default host for RootFolder: " + root
									+ ". Unmounting on cluster host and copying from default mount.");
						}

						// The node's own mount is removed before the default path is mounted, so
						// the node ends with one mount for this root folder.
						if (mountOnClusterNode != null) {
							unmountRootFolder(persistedHost, root, true);
						}
						mountRootFolder(persistedHost, root, mountOnDefaultNode.getPath(), false, true);
					} else if (mountOnClusterNode != null) {
						// Next, if the mount exists on Cluster node, then copy over the mount to the
						// default host.
						if (logger.isDebugEnabled()) {
							logger.debug(
									"saveHost: Copying root mounts from cluster to default node for RootFolder: " + root);
						}

						mountRootFolder(defaultHost, root, mountOnClusterNode.getPath(), null, false, true, true);
					}
				}

				List folders = getFoldersWithoutRootFolderOfSite(localSite);
				Map<FileFolder, Map<FvHost, FvMount>> mounts = getMountsToFolder(new WTArrayList(folders));
				for (FileFolder folder : (List<FileFolder>) folders) {
					Map<FvHost, FvMount> mountMap = mounts.get(folder);
					FvMount mountOnDefaultNode = null;
					FvMount mountOnClusterNode = null;
					if (mountMap != null) {
						mountOnDefaultNode = mountMap.get(defaultHost);
						mountOnClusterNode = mountMap.get(persistedHost);
					}

					if (mountOnDefaultNode != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("saveHost: Mount exists on default host for FileFolder: " + folder
									+ ". Unmounting on cluster host and copying from default mount.");
						}

						if (mountOnClusterNode != null) {
							unmountFolder(persistedHost, folder, true);
						}
						mountFolder(persistedHost, folder, mountOnDefaultNode.getPath(), false, true);
					} else if (mountOnClusterNode != null) {
						// Next, if the mount exists on Cluster node, then copy over the mount to the
						// default host.
						if (logger.isDebugEnabled()) {
							logger.debug("saveHost: Copying mounts from cluster to default node for FileFolder: "
									+ folder);
						}

						mountFolder(defaultHost, folder, mountOnClusterNode.getPath(), false, true, true);
					}
				}
			}

			trxn.commit();
			// Clearing the reference is what stops the finally block from rolling back. Any
			// exception thrown before this point, including a failure in commit, leaves it set so
			// the save and every mount change are undone together.
			trxn = null;
		} catch (WTException e) {
			logger.error("Error occured in saveHost", e);
			throw e;
		} catch (WTPropertyVetoException pve) {
			throw new WTException(pve);
		} finally {
			if (trxn != null) {
				trxn.rollback();
			}
		}

		return persistedHost;
	}

	private void unmountHost(FvHost host) throws WTException {
		long hostID = host.getPersistInfo().getObjectIdentifier().getId();

		// The host is locked before its mounts and root mounts are deleted. Empty sets are
		// skipped, so a host without mounts only takes the lock.
		PersistenceServerHelper.manager.lock(host);

		WTHashSet mounts = getMounts(host);
		if (mounts.size() > 0) {
			PersistenceHelper.manager.delete(mounts);
		}
		WTHashSet rootmounts = getRootMounts(host);
		if (rootmounts.size() > 0) {
			PersistenceHelper.manager.delete(rootmounts);
		}
	}

	private WTHashSet getMounts(FvHost host) throws WTException {
		long hostID = host.getPersistInfo().getObjectIdentifier().getId();

		WTHashSet response = new WTHashSet();

		QuerySpec qs = new QuerySpec(FvMount.class);
		// On FvMount the host is the role B end of the link, while on RootMount it is role A.
		// Swapping the role names would match mounts by the wrong object id.
		qs.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", "=", hostID));
		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			FvMount mount = (FvMount) qr.nextElement();
			response.addElement(mount);
		}
		return response;
	}

	private WTHashSet getRootMounts(FvHost host) throws WTException {
		long hostID = host.getPersistInfo().getObjectIdentifier().getId();

		WTHashSet response = new WTHashSet();

		QuerySpec qs = new QuerySpec(RootMount.class);
		qs.appendWhere(new SearchCondition(RootMount.class, "roleAObjectRef.key.id", "=", hostID));
		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			RootMount mount = (RootMount) qr.nextElement();
			response.addElement(mount);
		}
		return response;
	}

	/**
	 * Standalone nodes are rejected. On any other node the mount is made on the site's default
	 * host instead of the given one, so cluster mounts are always held by the default node.
	 */
	@Override
	public FvMount mountFolderOnCluster(FvHost host, FileFolder folder, String mountPath)
			throws WTPropertyVetoException, WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountFolder(host, folder, mountPath);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountFolder(defaultNode, folder, mountPath);
		}
	}

	@Deprecated
	@Override
	public FvMount mountFolderOnCluster(FvHost host, FileFolder folder, String mountPath, boolean isLogicallyMounted)
			throws WTPropertyVetoException, WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountFolder(host, folder, mountPath, isLogicallyMounted);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountFolder(defaultNode, folder, mountPath, isLogicallyMounted);
		}
	}

	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath, String mountType)
			throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountRootFolder(host, rootFolder, mountPath, mountType);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountRootFolder(defaultNode, rootFolder, mountPath, mountType);
		}
	}

	@Deprecated
	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath,
			String mountKeystore, boolean isLogicallyMounted) throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountRootFolder(host, rootFolder, mountPath, mountKeystore, isLogicallyMounted);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountRootFolder(defaultNode, rootFolder, mountPath, mountKeystore, isLogicallyMounted);
		}
	}

	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath) throws WTException {
		return mountRootFolderOnCluster(host, rootFolder, mountPath, null);
	}

	@Deprecated
	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath,
			boolean isLogicallyMounted) throws WTException {
		return mountRootFolderOnCluster(host, rootFolder, mountPath, null, isLogicallyMounted);
	}

	@Override
	public void updateMountOnCluster(FvMount mount, String mountPath) throws WTException {
		FvHost host = mount.getHost();
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot update mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			updateMount(mount, mountPath);
		} else {
			Site site = host.getSite();
			FileFolder folder = mount.getFolder();

			FvMount defaultMount = FvClusterServerHelper.getDefaultMount(site, folder);
			updateMount(defaultMount, mountPath);
		}
	}

	@Override
	public void updateRootMountOnCluster(RootMount mount, String mountPath)
			throws WTPropertyVetoException, WTException {
		// using existing mount type
		updateRootMountOnCluster(mount, mountPath, mount.getMountType());
	}

	/**
	 * Follows the same routing as updateMountOnCluster: the default node's root mount for the same
	 * root folder is the one changed.
	 */
	@Override
	public void updateRootMountOnCluster(RootMount mount, String mountPath, String mountType)
			throws WTPropertyVetoException, WTException {
		FvHost host = mount.getHost();
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot update mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			updateRootMount(mount, mountPath, mountType);
		} else {
			Site site = host.getSite();
			RootFolder folder = mount.getRootFolder();

			RootMount defaultMount = FvClusterServerHelper.getDefaultMount(site, folder);
			updateRootMount(defaultMount, mountPath, mountType);
		}
	}

	@Override
	public void unmountFolderOnCluster(FvHost host, FileFolder folder) throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot unmount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			unmountFolder(host, folder);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			unmountFolder(defaultNode, folder);
		}
	}

	@Override
	public void unmountRootFolderOnCluster(FvHost host, RootFolder folder) throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot unmount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			unmountRootFolder(host, folder);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			unmountRootFolder(defaultNode, folder);
		}
	}

	/**
	 * Remove the ActiveFolder information from VaultCache for the folder
	 *
	 * @param folder the folder for which ActiveFolder information needs to be
	 *               removed
	 */
	public static void removeActiveFolderAndFileInfoFromCache(FileFolder folder) throws WTException {
		removeActiveFolderAndFileInfoFromCache(folder, null);
	}

	/**
	 * Remove the ActiveFolder information for the folder from the vault
	 *
	 * @param folder the folder for which ActiveFolder information needs to be
	 *               removed
	 * @param vault  the vault that need to be looked for ActiveFolder information.
	 *               If vault is null, vault will be obtained from the folder
	 */
	public static void removeActiveFolderAndFileInfoFromCache(FileFolder folder, Vault vault) throws WTException {
		logger.debug("removeActiveFolderAndFileInfoFromCache: folder " + folder + " and vault " + vault);

		removeActiveFolderFromCache(folder);
		if (vault == null) {
			// Access checks are turned off only while the folder's vault is read. The finally
			// block restores the caller's previous setting even if the read throws.
			boolean former = SessionServerHelper.manager.setAccessEnforced(false);
			try {
				logger.debug("setAccessEnforced = false. previous access = " + former + ".");

				vault = folder.getVault();
			} finally {
				SessionServerHelper.manager.setAccessEnforced(former);
			}
		}
		// clear active folder for folder's vault too
		removeActiveFolderFromCache(vault);
		// remove static info of file folder and files as well from
		// VaultCache
		removeFolderFileInfoFromCache(folder);
	}

	public static Vault getEnabledCacheDesignatedVaultForSiteFromCache(Site site) throws WTException {
		if (site == null) {
			LogHelper
					.devError("Wrong argument of the method getEnabledCacheDesignatedVaultForSiteFromCache: site = "
							+ site);
		}
		long siteId = PersistenceHelper.getObjectIdentifier(site).getId();
		VaultCache vaultCache = getVaultCache();
		// Null results are never stored, so a site with no matching vault goes back to
		// StandardUploadToCacheService on every call.
		Vault vault = vaultCache.getEnabledCacheDesignatedVaultForSite(siteId);
		if (vault == null) {
			vault = StandardUploadToCacheService.getEnabledCacheDesignatedVault(site);
			if (vault != null) {
				vaultCache.putEnabledCacheDesignatedVaultForSite(siteId, vault);
			}
		}
		return vault;
	}

	public static Vault getEnabledSingleMasterVaultForSiteFromCache(Site site) throws WTException {
		if (site == null) {
			LogHelper.devError("Wrong argument of the method getEnabledSingleMasterVaultForSiteFromCache: site = "
					+ site);
		}
		long siteId = PersistenceHelper.getObjectIdentifier(site).getId();
		VaultCache vaultCache = getVaultCache();
		Vault vault = vaultCache.getEnabledSingleMasterVaultForSite(siteId);
		if (vault == null) {
			vault = StandardUploadToCacheService.getEnabledSingleMasterVault(site);
			if (vault != null) {
				vaultCache.putEnabledSingleMasterVaultForSite(siteId, vault);
			}
		}
		return vault;
	}

	/**
	 * Same cache-aside rule: the cache is filled only when a preferred master vault exists.
	 */
	public static Vault getPreferredMasterVaultFromCache() throws WTException {
		VaultCache vaultCache = getVaultCache();
		Vault vault = vaultCache.getPreferredMasterVault();
		if (vault == null) {
			vault = StandardUploadToCacheService.getPreferredMasterVault();
			if (vault != null) {
				vaultCache.putPreferredMasterVault(vault);
			}
		}
		return vault;
	}

	/**
	 * Storing null makes the next getPreferredMasterVaultFromCache call fetch the vault again.
	 */
	public static void clearPreferredMasterVaultFromCache() throws WTException {
		getVaultCache().putPreferredMasterVault(null);
	}

	// Mount Block code start
	@Override
	public Map<String, String> getConfiguredMountTypes() throws WTException {
		return getConfiguredMountTypes(null);
	}

	@Override
	public Map<String, String> getConfiguredMountTypes(Locale locale) throws WTException {
		Map<String, String> keystoreTypes = new HashMap<String, String>();

		String types = FvProperties.getMountTypes();
		// Entries are split on commas with no trimming, so each raw entry becomes a key. Duplicate
		// entries collapse into one. A type with no content manager makes getMountTypeLabel throw,
		// and that aborts the whole map.
		String[] typeArray = types.split(",");
		for (String type : typeArray) {
			keystoreTypes.put(type, getMountTypeLabel(type, locale));
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Configured mount types: " + keystoreTypes);
		}

		return keystoreTypes;
	}

	@Override
	public String getMountTypeLabel(String mountType) throws WTException {
		return getMountTypeLabel(mountType, null);
	}

	@Override
	public String getMountTypeLabel(String mountType, Locale locale) throws WTException {
		// Every mount type must resolve to a registered content manager, otherwise
		// CONTENT_MANAGER_NOT_FOUND is thrown.
		ContentStorageManager contentManager = ContentManagerFactory.getContentManager(mountType);
		if (contentManager == null) {
			throw new WTException(fvResource.class.getName(), "CONTENT_MANAGER_NOT_FOUND",
					new Object[] { mountType });
		}

		return contentManager.getMountTypeLabel(locale);
	}

	public static RootMount getRootMount(FvHost host, RootFolder rootFolder) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getRootMount: host - " + host + ", root folder - " + rootFolder);
		}

		// Only the first matching RootMount is returned. The method returns null when the host
		// does not mount the root folder.
		QueryResult qr = PersistenceHelper.manager.find(RootMount.class, host, "host", rootFolder);
		if (qr.hasMoreElements()) {
			RootMount response = (RootMount) qr.nextElement();
			if (logger.isDebugEnabled()) {
				logger.debug("returning rootmount = " + response);
			}
			return response;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("rootmount not found for host = " + host + ", rootfolder = " + rootFolder);
		}

		return null;
	}

	@Override
	public String getMountType(FileFolder folder) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: folder: " + folder);
		}

		Vector current = getFvMountsFromCache(folder);
		if (current.isEmpty()) {
			// the folder has no mount
			throw new WTException(fvResource.class.getName(), "78", null);
		}

		// Only the first cached mount's host is used to find the mount type.
		FvMount mount = (FvMount) current.get(0);
		RootFolder rootFolder = getRootFolderFromCache(folder);
		return getMountType(rootFolder, mount.getHost());
	}

	@Override
	public String getMountType(FvMount mount) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: mount: " + mount);
		}

		RootFolder rootFolder = getRootFolderFromCache(mount);
		return getMountType(rootFolder, mount.getHost());
	}

	@Override
	public String getMountType(RootFolder rootFolder, FvHost host) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: root folder: " + rootFolder + ", host: " + host);
		}

		// A folder without a root folder always gets the default mount type, with no host lookup.
		if (rootFolder == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("getMountType: rootFolder is null, return default mount type");
			}

			return ContentManagerFactory.getDefaultMountType();
		}

		RootMount rootMount = getRootMountFromCache(host, rootFolder);
		// A root folder that exists but is not mounted on this host is an error, not a fallback to
		// the default type.
		if (rootMount == null) {
			// no "RootMount" found for host: error
			throw new WTException(fvResource.class.getName(), "ROOT_MOUNT_NOT_FOUND",
					new Object[] { rootFolder.getName() });
		}

		String mountType = rootMount.getMountType();

		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: mount type for " + rootFolder + ": " + mountType);
		}

		return mountType;
	}

	// Mount Block code end

	private void processMountValidationStatus(WTHashSet mounts, String nodeName) throws WTException {
		HashMap<MountInfo, List<FvMountStatus>> statusList = (HashMap<MountInfo, List<FvMountStatus>>) FvMountValidator
				.getStatusHash().get(nodeName);

		if (statusList == null) {
			logger.debug("Validation status not found");
			return;
		}

		for (RootMount rootMount : (Collection<RootMount>) mounts.persistableCollection()) {
			MountInfo mountInfo = new MountInfo(rootMount);
			List<FvMountStatus> status = statusList.get(mountInfo);
			if (status != null) {
				String errorString = "";
				// The mount path holds several entries separated by semicolons. The status list
				// runs parallel to them, so status i belongs to entry i. Entries beyond the end of
				// the status list are not checked.
				String[] ecas = mountInfo.getMountPath().split("\\;");

				for (int i = 0; i < ecas.length; i++) {
					if (i >= status.size()) {
						break;
					}
					FvMountStatus ms = status.get(i);
					if (!ms.equals(FvMountStatus.VALID)) {
						String error = ms.getMessage();
						if (error != null) {
							errorString += error + "\n";
						}
						errorString += "\n" + ecas[i] + " - " + ms.getFullDisplay();
					}
				}
				// An empty string means every checked entry was VALID.
				if (!"".equals(errorString)) {
					String mountError = WTMessage.getLocalizedMessage(fvResource.class.getName(), "46");
					String errMsg = mountError + "\n" + errorString;
					throw new WTException(errMsg);
				}
				// The loop stops after the first root mount that has stored statuses, whether or
				// not any of them failed.
				break;
			}
		}

	}
}
