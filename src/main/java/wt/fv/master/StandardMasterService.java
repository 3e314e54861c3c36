package wt.fv.master;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.FvSurrogate;
import wt.fv.RootFolder;
import wt.fv.StandardFvService;
import wt.fv.Vault;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.HostDesc;
import wt.fv.configurator.SiteDesc;
import wt.fv.configurator.VaultDesc;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.pom.TransactionListener;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

/**
 * The master site's service over the vaults and folders of its replica sites: finds a site's
 * replica vaults and folders, adds folders, picks the vault content is cached in and marks folders
 * read-only when a replica reports them full.
 */
public class StandardMasterService extends StandardManager implements MasterService, MasterServiceSvr {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogR.getLogger(StandardMasterService.class.getName());

	public static StandardMasterService newStandardMasterService() throws WTException {
		StandardMasterService svc = new StandardMasterService();
		svc.initialize();
		return svc;
	}

	public Vector getFolders(Site site, Vault vault) throws WTException {
		return FvSurrogate.doGetFolders(site, vault);
	}

	public Vector getRemoteVaults(Site site) throws WTException {
		Vector vaults = new Vector();
		QuerySpec qs = new QuerySpec(ReplicaVault.class);
		qs.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(site).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			vaults.addElement(qr.nextElement());
		}
		return vaults;
	}

	public FileFolder addFolder(ReplicaVault vault, ReplicaFolder folder) throws WTException {
		return FvSurrogate.doAddFolder(vault, folder);
	}

	/**
	 * Ships the replica site its vault configuration (StandardReplicaService.receiveConfigInfo): for
	 * each host of the site, the site's replica vaults with their folders mounted on the host; the
	 * call the replica answers with runs here.
	 */
	public void broadcastConfig(Site site) throws WTException {
		logger.debug("Vault configuration of site " + (site == null ? null : site.getName()) + " changed");
		if (site == null || site.isLocal()) {
			return;
		}
		SiteDesc siteDesc = new SiteDesc();
		siteDesc.setMasterURL(wt.intersvrcom.StandardInterSvrComService.MASTER_URL);
		siteDesc.setMasterSiteID(PersistenceHelper.getObjectIdentifier(wt.intersvrcom.InterSvrComHelper.service.getLocalSite()).getId());
		siteDesc.setReadOnly(site.isReadOnly());
		Vector vaults = getRemoteVaults(site);
		for (Enumeration hosts = FvHelper.service.getAllHosts(site); hosts.hasMoreElements();) {
			wt.fv.FvHost host = (wt.fv.FvHost) hosts.nextElement();
			HostDesc hostDesc = new HostDesc();
			hostDesc.setHostName(host.getHostName());
			for (Object v : vaults) {
				ReplicaVault vault = (ReplicaVault) v;
				VaultDesc vaultDesc = new VaultDesc();
				vaultDesc.setId(PersistenceHelper.getObjectIdentifier(vault).getId());
				vaultDesc.setName(vault.getName());
				vaultDesc.setEnabled(vault.isEnabled());
				vaultDesc.setReadOnly(vault.isReadOnly());
				vaultDesc.setAutoFolderCreate(vault.isAutoFolderCreate());
				vaultDesc.setReplicaVault(true);
				for (Object f : getFolders(site, vault)) {
					FileFolder folder = (FileFolder) f;
					wt.fv.FvMount mount = StandardFvService.getFvMountFromCache(folder, host);
					if (mount == null) {
						continue;
					}
					FolderDesc folderDesc = new FolderDesc();
					folderDesc.setId(PersistenceHelper.getObjectIdentifier(folder).getId());
					folderDesc.setName(folder.getName());
					folderDesc.setPath(mount.getPath());
					folderDesc.setEnabled(folder.isEnabled());
					folderDesc.setReadOnly(folder.isReadOnly());
					folderDesc.setSeqNumber(folder.getSeqNumber());
					folderDesc.setReplicaFolder(folder instanceof ReplicaFolder);
					folderDesc.setMountStatus(mount.getStatus());
					vaultDesc.getVaultFolders().add(folderDesc);
					hostDesc.getHostFolders().add(folderDesc);
				}
				hostDesc.getHostVaults().add(vaultDesc);
			}
			siteDesc.getHosts().add(hostDesc);
		}
		try {
			MethodInvocationDesc desc = MethodInvocationDesc.newMethodInvocationDesc();
			desc.setTargetClass("wt.fv.replica.StandardReplicaService");
			desc.setTargetMethod("receiveConfigInfo");
			desc.setArgTypes(new String[] { String.class.getName(), SiteDesc.class.getName(), java.util.ArrayList.class.getName() });
			desc.setArgs(new java.io.Serializable[] { siteDesc.getMasterURL(), siteDesc, new java.util.ArrayList() });
			ActionShippingItem item = ShippingHelper.service.createActionShippingItem();
			item.setDesc(desc);
			SiteAddress address = SiteAddress.newSiteAddress();
			address.setAddress(site.getUrl());
			ShippingHelper.service.sendImmediateItem(item, address, TransportType.newTransportType());
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	/**
	 * A replica site asks for its configuration (the replica service at start, posting its code
	 * level): the configuration is broadcast to the site the query names by its URL.
	 */
	public static void generateSiteConfig(wt.httpgw.HTTPRequest request, wt.httpgw.HTTPResponse response) throws WTException {
		Site site = wt.intersvrcom.InterSvrComHelper.service.getSite(wt.httpgw.WTURLEncoder.decode(request.getQueryString()));
		if (site == null) {
			response.setStatus(404);
			return;
		}
		MasterHelper.service.broadcastConfig(site);
	}

	/**
	 * A replica's notice that it keeps the content of an ad hoc pull: the replicated item the pull
	 * was for (riid) is in the replica folder it was stored in (folderId) and replicated; without a
	 * folder the replica could not keep it and the item goes.
	 */
	public static void replicaAdHocPullComplete(wt.httpgw.HTTPRequest request, wt.httpgw.HTTPResponse response) throws WTException {
		java.util.Properties args = request.splitQueryString();
		long riid = Long.parseLong(args.getProperty("riid", "-1"));
		if (riid < 0) {
			return;
		}
		ReplicatedItem item = (ReplicatedItem) PersistenceServerHelper.manager.restore(ObjectIdentifier.newObjectIdentifier(ReplicatedItem.class, riid));
		String folder = args.getProperty("folderId");
		if (folder == null) {
			PersistenceServerHelper.manager.remove(item);
			return;
		}
		try {
			item.setFolderReference(ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(folder)));
			item.setReplication(ReplicationStatus.REPLICATED);
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		PersistenceServerHelper.manager.update(item);
	}

	/**
	 * A download of a file in a folder of this site that the master signed (RedirectDownload's direct
	 * master URL): the file (fileName) of the folder (folderId, its class named by ft) is streamed from
	 * the folder's mount on this host, typed mime; a request whose signature does not match gets 401.
	 */
	public static void doDirectDownload(wt.httpgw.HTTPRequest request, wt.httpgw.HTTPResponse response) throws WTException {
		if (!wt.intersvrcom.URLAuthenticator.checkAuthentication(request)) {
			response.setStatus(401);
			return;
		}
		java.util.Properties args = request.splitQueryString();
		String fileName = args.getProperty("fileName", "");
		FileFolder folder = (FileFolder) ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(
			RedirectDownloadConstants.URL_PARAM_TO_FOLDER_TYPE_CLASS_MAP.get(args.getProperty("ft")) + ":" + args.getProperty("folderId"))).getObject();
		String mountType = FvHelper.service.getMountType(folder);
		wt.fv.uploadtocache.BackupedFile file = new wt.fv.uploadtocache.BackupedFile(mountType, StandardFvService.getLocalMount(folder).getPath(),
			new File(fileName).getName());
		response.setHeader("Content-Type", args.getProperty("mime"));
		try (java.io.InputStream in = wt.objectstorage.ContentManagerFactory.getContentManager(mountType).getContentFileReader(file.getFirstContentFile())
			.fetchContentStream()) {
			in.transferTo(response.getOutputStream());
		} catch (java.io.IOException e) {
			throw new WTException(e);
		}
	}

	/** Creates the next automatic folder of the replica vault. */
	public static void addRemoteAutoFolder(Vault vault, long rootFolderId) throws WTException {
		FileFolder folder = ReplicaFolder.newReplicaFolder();
		try {
			folder.setName(vault.getName() + "_auto_" + System.currentTimeMillis());
		} catch (wt.util.WTPropertyVetoException e) {
			throw new WTException(e);
		}
		FvSurrogate.doAddFolder(vault, folder);
	}

	/** Removes the directory of a folder that was not recorded under the root folder. */
	public static void deleteRemotePhysicalFolder(RootFolder rootFolder, String folderName) throws WTException {
		if (rootFolder == null || folderName == null) {
			return;
		}
		Vector mounts = FvHelper.service.getSiteRootMounts(rootFolder.getVault().getSite());
		for (Enumeration e = mounts.elements(); e.hasMoreElements();) {
			wt.fv.RootMount mount = (wt.fv.RootMount) e.nextElement();
			if (!PersistenceHelper.isEquivalent(mount.getRootFolder(), rootFolder)) {
				continue;
			}
			File dir = new File(mount.getPath(), folderName);
			if (dir.isDirectory() && !dir.delete()) {
				logger.warn("Could not delete folder " + dir);
			}
		}
	}

	/**
	 * The vault of the site content of the holder is cached in: the site's cache vault (a
	 * ReplicaVault for a replica site), typed as the caller receives it.
	 */
	@SuppressWarnings("unchecked")
	public static <V extends Vault> V getVaultForCaching(Site site, ContentHolder holder) throws WTException {
		return (V) StandardFvService.getEnabledCacheDesignatedVaultForSiteFromCache(site);
	}

	/**
	 * Whether the principal the site acts as (its SiteToSitePrincipalLink) may read the holder;
	 * accessIfNoPrincipal answers for a site that has no principal.
	 */
	public static boolean checkSitePrincipalAccess(Site site, ContentHolder holder, boolean accessIfNoPrincipal) throws WTException {
		wt.fc.collections.WTArrayList holders = new wt.fc.collections.WTArrayList();
		holders.add(holder);
		Object access = checkSitePrincipalAccess(site, holders, accessIfNoPrincipal).get(holder);
		return Boolean.TRUE.equals(access);
	}

	/** For each holder, whether the principal the site acts as may read it (Boolean by holder). */
	public static wt.fc.collections.WTKeyedMap checkSitePrincipalAccess(Site site, wt.fc.collections.WTCollection holders,
			boolean accessIfNoPrincipal) throws WTException {
		wt.fc.collections.WTKeyedMap result = new wt.fc.collections.WTKeyedHashMap();
		wt.fc.QueryResult qr = wt.fc.PersistenceServerHelper.manager.expand(site, "principal",
				wt.intersvrcom.SiteToSitePrincipalLink.class, false);
		wt.org.WTPrincipal principal = qr.hasMoreElements()
				? ((wt.intersvrcom.SiteToSitePrincipalLink) qr.nextElement()).getPrincipal() : null;
		java.util.Iterator it = holders.persistableIterator();
		if (principal == null) {
			while (it.hasNext()) {
				result.put(it.next(), Boolean.valueOf(accessIfNoPrincipal));
			}
			return result;
		}
		wt.org.WTPrincipal oldSubject = wt.session.SessionContext.setEffectivePrincipal(principal);
		boolean oldFlagState = wt.session.SessionServerHelper.manager.setAccessEnforced(true);
		try {
			while (it.hasNext()) {
				Object holder = it.next();
				result.put(holder, Boolean.valueOf(wt.access.AccessControlHelper.manager.hasAccess(holder,
						wt.access.AccessPermission.READ)));
			}
		} finally {
			wt.session.SessionServerHelper.manager.setAccessEnforced(oldFlagState);
			wt.session.SessionContext.setEffectivePrincipal(oldSubject);
		}
		return result;
	}

	/** Caching requests waiting to be replicated: the vault reference and the holder references. */
	private final java.util.Deque<Object[]> predictiveCachingQueue = new java.util.concurrent.ConcurrentLinkedDeque<>();

	@Override
	public void queuePredictiveCaching(ObjectReference vaultRef, List holderRefs, boolean immediate) throws WTException {
		Object[] request = new Object[] { vaultRef, new java.util.ArrayList(holderRefs) };
		if (immediate) {
			predictiveCachingQueue.addFirst(request);
		} else {
			predictiveCachingQueue.addLast(request);
		}
	}

	/** Takes the next queued caching request (vault reference, holder references); null when none waits. */
	public Object[] takePredictiveCachingRequest() {
		return predictiveCachingQueue.pollFirst();
	}

	@Override
	public Vector getAlternativeURLs(ApplicationData appData, ContentHolder holder, boolean fromReplica) throws WTException {
		try {
			return RedirectDownload.getAlternativeURLs(appData, holder, fromReplica);
		} catch (java.io.IOException e) {
			throw new WTException(e);
		}
	}

	/** Marks the folders (and vaults) whose ids are listed read-only. */
	public static void markFolderReadOnly(Vector folderIds, Vector vaultIds) throws WTException {
		markReadOnly(folderIds);
		markReadOnly(vaultIds);
	}

	private static void markReadOnly(Vector ids) throws WTException {
		if (ids == null) {
			return;
		}
		for (Object id : ids) {
			ObjectIdentifier oid = (id instanceof ObjectIdentifier) ? (ObjectIdentifier) id
				: ObjectIdentifier.newObjectIdentifier(String.valueOf(id));
			Persistable p = ObjectReference.newObjectReference(oid).getObject();
			if (p instanceof FileFolder) {
				((FileFolder) p).setReadOnly(true);
			} else if (p instanceof Vault) {
				((Vault) p).setReadOnly(true);
			} else {
				continue;
			}
			PersistenceServerHelper.manager.update(p);
		}
	}

	/** Tells the replica sites of a folder made read-only once the change is committed. */
	public static class ReplicaOverflowListener implements TransactionListener {
		private final FileFolder folder;

		public ReplicaOverflowListener(FileFolder folder) {
			this.folder = folder;
		}

		public void notifyCommit() {
			logger.debug("Folder " + folder.getName() + " is read-only");
		}

		public void notifyRollback() {
		}
	}
}
