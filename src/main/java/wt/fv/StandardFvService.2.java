package wt.fv;
import java.io.Serializable;
import java.util.Enumeration;
import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.Selector;
import wt.content.ContentHolder;
import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fv.uploadtocache.StandardUploadToCacheService;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.lifecycle.LifeCycleManaged;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ServiceEventListenerAdapter;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

@SuppressWarnings({ "serial", "rawtypes" })
public class StandardFvService extends wt.services.StandardManager implements FvService,
    FvServiceSvr, Serializable
{

    private static FvPolicyRuleHelper policyHelper = new FvPolicyRuleHelper();

    private static boolean forceOneVault = false;

    protected static FvMountValidator fvMountValidator;
    private static FileServersImpl fsImpl;

    private static final Logger logger;
    private static CacheVaultSynchronizer cvSync;

    private static final Object object;

    /**
     * Reacts to persistence and system events that affect vaults, folders,
     * mounts, hosts, sites, policy rules and content holders.
     */
    class FvServiceEventListener extends ServiceEventListenerAdapter {
	@Override
	public void notifyVetoableEvent(Object obj) throws WTException {
	    if (!(obj instanceof KeyedEvent)) {
		return;
	    }
	    KeyedEvent keyed = (KeyedEvent) obj;
	    keyed.getEventKey();
	    Object object = keyed.getEventTarget();

	    // Policy rules are removed while the domain still exists, so the rules' selectors can
	    // still be resolved.
	    if (object instanceof AdministrativeDomain && keyed.getEventType().equals("PRE_DELETE")) {
		logger.debug("Deleting FvRule for domain: " + object);
		deleteFvPolicyRules((AdministrativeDomain) object);
	    }

            if (object instanceof Recordable
                    && (keyed.getEventType().equals("POST_DELETE")
                            || keyed.getEventType().equals("PRE_MODIFY")
                            || keyed.getEventType().equals("POST_STORE"))){

                ChangeOperation op = null;

                if (keyed.getEventType().equals("POST_DELETE")){
                    op = ChangeOperation.DELETE;
                }else if (keyed.getEventType().equals("PRE_MODIFY")){
                    op = ChangeOperation.MODIFY;
                }else if (keyed.getEventType().equals("POST_STORE")){
                    op = ChangeOperation.CREATE;
                }

                if (op != null){
                    FvServerHelper.service.addRecordedObjectHistory((Recordable)object, op, null);
                }
            }

	    if (object instanceof FvPolicyRule) {
		logger.debug("Update event target object: " + object);
		FvPolicyRule fvrule = (FvPolicyRule) object;

		if (keyed.getEventType().equals("PRE_MODIFY") || keyed.getEventType().equals("PRE_STORE")) {
		    Vault vault = fvrule.getVault();
		    Selector selector = fvrule.getSelector();
                    // A rule with no selector skips the container check.
                    if (selector != null) {
                        AdministrativeDomain fvadmin = (AdministrativeDomain) selector.getOwnerRef().getObject();
                        WTContainerRef fvcontainer = fvadmin.getContainerReference();
                        WTContainerRef vaultcontainer = WTContainerRef.newWTContainerRef(vault.getContainer());

                        // The vault must belong to the domain's container or to one of its descendants.
                        if (!fvcontainer.equals(vaultcontainer) && !WTContainerHelper.service.isDescendedFrom(vaultcontainer, fvcontainer)) {
                            String displayPath = AdministrativeDomainHelper.manager.getDisplayDomainPath(AdminDomainRef.newAdminDomainRef(fvadmin));

                            String vaultName = vault.getName();
                            Object args[] = {displayPath, vaultName};
                            throw new WTException("wt.fv.fvResource", "67", args);
                        }
                    }
		}

		// On PRE_MODIFY, fvrule already carries the new values, so the stored copy is reloaded to
		// find the old vault and domain whose policy items must be dropped. The new values are
		// applied by refreshPolicyItems on the matching POST event.
		if (keyed.getEventType().equals("PRE_DELETE") || keyed.getEventType().equals("PRE_MODIFY")
		    || keyed.getEventType().equals("PRE_STORE")) {
		    Vault vault = null;
		    AdminDomainRef adref = null;
		    if (keyed.getEventType().equals("PRE_MODIFY")) {
			// Looks for another rule with the same selector whose vault has the same class and the
			// same site. Finding one vetoes the change. Only PRE_MODIFY runs this check; PRE_STORE
			// does not.
			QuerySpec query = fvrule.getSelector().getQuerySpec(FvPolicyRule.class);
			Class<? extends Vault> vaultclass = fvrule.getVault().getClass();
			int rule = query.addClassList(FvPolicyRule.class, true);
			int vaultPos = query.addClassList(vaultclass, false);
                        query.appendAnd();
			query.appendWhere(
			    new SearchCondition(FvPolicyRule.class, "vaultReference.key.id", vaultclass,
				"thePersistInfo.theObjectIdentifier.id"), rule, vaultPos);

                        query.appendAnd();
                        query.appendWhere(
                            new SearchCondition(
                                vaultclass,
                                "siteReference.key.id",
                                SearchCondition.EQUAL,
                                fvrule.getVault().getSiteReference().getObjectId().getId()
                            ),
                            vaultPos,
                            -1
                        );

			// Excludes the rule being modified, so it does not count as its own duplicate.
			query.appendAnd();
			query.appendWhere(
			    new SearchCondition(FvPolicyRule.class, "thePersistInfo.theObjectIdentifier.id", SearchCondition.NOT_EQUAL,
				PersistenceHelper.getObjectIdentifier(fvrule).getId()), rule, -1);
			QueryResult qr = PersistenceServerHelper.manager.query(query);
			if (qr.hasMoreElements())
			    throw new WTException("wt.fv.fvResource", "19", null); // another rule of this
									 // selector already maps
									 // a vault of this class
									 // on the same site
			FvPolicyRule fvPolicyRule = (FvPolicyRule) ObjectReference.newObjectReference(
			    PersistenceHelper.getObjectIdentifier(fvrule)).getObject();
			vault = fvPolicyRule.getVault();
                        AdministrativeDomain domain = (AdministrativeDomain) (fvPolicyRule.getSelector().getOwnerRef().getObject());
                        adref = AdminDomainRef.newAdminDomainRef(domain);
		    } else {
			vault = fvrule.getVault();
                        AdministrativeDomain domain = (AdministrativeDomain) fvrule.getSelector().getOwnerRef().getObject();
			adref = AdminDomainRef.newAdminDomainRef(domain);
		    }

		    getPolicyItemCache().remove(null);
		    policyHelper.deletePolicyItemsPerSiteDomain(vault.getSite(), vault.getConceptualClassname(), adref);
		    // Runs after the old policy items are deleted, for every PRE_STORE, PRE_MODIFY and
		    // PRE_DELETE of a rule.
		    stopRevaulting();
		}

		if (keyed.getEventType().equals("POST_DELETE") || keyed.getEventType().equals("POST_MODIFY")
		    || keyed.getEventType().equals("POST_STORE")) {
		    Vault tovault = fvrule.getVault();
		    AdministrativeDomain adreg = (AdministrativeDomain) fvrule.getSelector().getOwnerRef().getObject();
		    AdminDomainRef toadref = AdminDomainRef.newAdminDomainRef(adreg);
		    policyHelper.refreshPolicyItems(tovault.getSite(), tovault.getConceptualClassname(), toadref);
		}
	    } else if (object instanceof Vault) {
		Vault vault = (Vault) object;
		// Applies only when forceOneVault is set, and only to FvVault. One existing local vault is
		// enough to refuse a second.
		if (keyed.getEventType().equals("PRE_STORE") && forceOneVault) {
		    if (vault instanceof FvVault) // we don't enforce this limit for
						  // request vault
		    {
			if (getLocalVaults(InterSvrComHelper.service.getLocalSite()).size() >= 1) {
			    throw new WTException("wt.fv.fvResource", "33", null);
			}
		    }
		}

		// A vault on a replica site cannot be the default target for system objects.
		if ((keyed.getEventType().equals("PRE_STORE")
		        || keyed.getEventType().equals("PRE_MODIFY"))
		        && vault instanceof FvVault && vault.isDefaultTargetForSystemObjects()){
		    // Access checks are switched off so the site can be read whatever the user's rights.
		    // The finally block restores the previous setting even when the veto is thrown.
		    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		    try {
		        Site site = vault.getSite();
		        if (site != null && site.isReplica()){
		            throw new WTException ("wt.fv.fvResource", "DEFAULT_SYS_VAULT_ON_MASTER", null);
		        }
		    } finally {
		        SessionServerHelper.manager.setAccessEnforced(enforce);
		    }
		}

		// The vault is disabled first, then purged and deleted, all before its row is removed.
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    try {
			vault.setEnabled(false);
		    } catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		    }
		    vault.purge();
		    vault.delete();
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_DELETE")) {
		    getVaultCache().remove(null);
		}
	    } else if (object instanceof RootFolder) {
		RootFolder rootFolder = (RootFolder) object;
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    try {
			rootFolder.setEnabled(false);
		    } catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		    }
		    rootFolder.delete();
		} else if (keyed.getEventType().equals("POST_MODIFY")) {
		    removeRootMountFromCache(rootFolder);
		    removeRootFolderFromCache(rootFolder);

                    Vault v = null;
                    // Reads the vault without access checks, so cache invalidation does not depend
                    // on the current user's rights.
                    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
                    try {
                        v = rootFolder.getVault();
                    } finally {
                        SessionServerHelper.manager.setAccessEnforced(enforce);
                    }
                    FileFolder current = getActiveFolderFromCache(v);
		    if (current != null
		            && current.getRootFolderReference().getKey().equals(PersistenceHelper.getObjectIdentifier(rootFolder))){

		        //Invalidate the active folder cache to make sure no new files get
		        //uploaded in the old location
			removeActiveFolderAndFileInfoFromCache(current, v);
		    }
		} else if (keyed.getEventType().equals("POST_DELETE")) {
		    removeRootMountFromCache(rootFolder);
		    removeRootFolderFromCache(rootFolder);
		}
	    }

	    if (object instanceof RootMount
		    && (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_DELETE"))) {
		removeRootMountFromCache((RootMount) object);
	    }

	    // This block is separate from the rule and vault chain above, so a Vault event passes
	    // through both. The FileFolder, FvMount, FvHost, Site, ContentHolder and StoredItem
	    // branches below hang off this if.
	    if (object instanceof Vault) {
		Vault vault = (Vault) object;
		if (keyed.getEventType().equals("PRE_STORE") || keyed.getEventType().equals("PRE_MODIFY")) {
		    // Vault names must be unique across all Vault classes, not only within one site.
		    QuerySpec query = new QuerySpec(Vault.class);
		    query.appendWhere(new SearchCondition(Vault.class, "name", SearchCondition.EQUAL, vault.getName()));
		    if (keyed.getEventType().equals("PRE_MODIFY")) {
			query.appendAnd();
			query.appendWhere(
			    new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id",
				SearchCondition.NOT_EQUAL, PersistenceHelper.getObjectIdentifier(vault).getId()));
		    }
		    QueryResult qr = PersistenceServerHelper.manager.query(query);
		    if (qr.hasMoreElements()) {
			// Duplicate vault name specified.
			throw new WTException("wt.fv.fvResource", "21", null);
		    }
		}

		// Cached vault can only be on a replica or the local master.
		if (keyed.getEventType().equals("PRE_MODIFY") || keyed.getEventType().equals("PRE_STORE")) {
		    if (vault != null && vault.isForCachedItems()) {
		        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		        try {
		            Site site = vault.getSite();
		            // This return leaves the whole listener. No later check runs for this event,
		            // but the finally block still restores access enforcement.
		            if (site == null)
		                return;

		            if (!site.isReplica() && !site.isLocalMaster() ) {
                                throw new WTException ("wt.fv.fvResource", "30", null);
                            }

		            //Make sure you can only set one vault for a given site
		            Vault rv = StandardUploadToCacheService.getEnabledCacheDesignatedVault(site, vault.getClass());
		            if (rv == null){
		                return;
		            } else {
		                //On update, only the vault that is already designated may keep
		                //the 'Cached Items' setting, unless the vault is read-only.
		                if ((keyed.getEventType().equals("PRE_STORE")
		                        || (keyed.getEventType().equals("PRE_MODIFY")
		                                && (PersistenceHelper.getObjectIdentifier(vault).getId() != PersistenceHelper.getObjectIdentifier(rv).getId()) && !vault.isReadOnly())
		                    )) {
                                        //You can only designate one vault for cache items per site.
                                        throw new WTException ("wt.fv.fvResource", "31", null);
		                }
		            }
		        } finally {
		            SessionServerHelper.manager.setAccessEnforced(enforce);
		        }
                    }
                }

	    } else if (object instanceof FileFolder) {
		FileFolder folder = (FileFolder) object;

		if (keyed.getEventType().equals("PRE_DELETE")) {
		    folder.setEnabled(false);
		    folder.purge();
		    folder.delete();
		    removeFileFolderFromCache(folder);
		} else if (keyed.getEventType().equals("PRE_STORE") || keyed.getEventType().equals("PRE_MODIFY")) {
		    // Folder names are unique across all folders. On PRE_MODIFY the folder itself is
		    // excluded.
		    QuerySpec query = new QuerySpec(FileFolder.class);
		    query.appendWhere(
		        new SearchCondition(FileFolder.class, "name", SearchCondition.EQUAL, folder.getName()));
		    if (keyed.getEventType().equals("PRE_MODIFY")) {
			query.appendAnd();
			query.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id",
			    SearchCondition.NOT_EQUAL, PersistenceHelper.getObjectIdentifier(folder).getId()));
		    }
		    QueryResult qr = PersistenceServerHelper.manager.query(query);
		    if (qr.hasMoreElements()) {
			// Duplicate FileFolder name specified.
			throw new WTException("wt.fv.fvResource", "20", null);
		    }
		} else if (keyed.getEventType().equals("POST_DELETE")) {
		    // there could be an active folder in the cache, remove it if
		    // it's being deleted
		    removeActiveFolderFromCache(folder);
		    removeFolderFileInfoFromCache(folder);
		    removeRootFolderFromCache(folder);
		} else if (keyed.getEventType().equals("POST_MODIFY")) {
		    removeActiveFolderAndFileInfoFromCache(folder);
		    removeRootFolderFromCache(folder);
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_STORE")
		    || keyed.getEventType().equals("POST_DELETE")) {
		    // The validator is null until SITE_MONITOR_STARTED is handled. Until then a change is
		    // only logged, and the validator does not learn of it.
		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    } else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}
	    } else if (object instanceof FvMount) {
		if (keyed.getEventType().equals("PRE_MODIFY") || keyed.getEventType().equals("PRE_STORE")) {
		    validateMount((FvMount) object); // ensure unique Mounts
		}

                // Any edited mount drops back to UNKNOWN status.
                if (keyed.getEventType().equals("PRE_MODIFY")){
                    ((FvMount)object).setStatus(FvMountStatus.UNKNOWN);
                }

                if (keyed.getEventType().equals("POST_DELETE")
			|| keyed.getEventType().equals("POST_MODIFY")
                        || keyed.getEventType().equals("UPDATE")) {
		    removeFvMountFromCache((FvMount) object);
                    removeRootFolderFromCache((FvMount) object);
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_STORE")
		    || keyed.getEventType().equals("POST_DELETE") || keyed.getEventType().equals("UPDATE")) {
		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    } else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}
	    }

	    else if (object instanceof FvHost) {
		if (keyed.getEventType().equals("POST_MODIFY")) {
		    // Every mount of the modified host is set to UNKNOWN, and all are saved in a single
		    // update call.
		    Enumeration enums = getHostMounts((FvHost) object, true).elements();
		    WTSet wtset = new WTHashSet();
		    while (enums.hasMoreElements()) {
			FvMount mos = (FvMount) enums.nextElement();
                        mos.setStatus(FvMountStatus.UNKNOWN);
			wtset.add(mos);
		    }
		    PersistenceServerHelper.manager.update(wtset);
		}

		if (keyed.getEventType().equals("POST_DELETE") || keyed.getEventType().equals("POST_MODIFY")
		    || keyed.getEventType().equals("POST_STORE")) {

		    removeRootMountFromCache((FvHost) object);
		    remHostArrayFromHostCache();

		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    }

		    else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}

		// Mount cache entries are dropped before the host row is removed.
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    removeFvMountFromCache((FvHost) object);
		}
	    } else if (object instanceof Site) {
		Site site = (Site) object;
		// A site cannot be deleted while it still has hosts or vaults. Hosts are checked first, so
		// message 25 wins when both exist.
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    QueryResult qr;
		    qr = PersistenceHelper.manager.navigate(site, "host", SiteHostLink.class);
		    if (qr.hasMoreElements()) {
			throw new WTException("wt.fv.fvResource", "25", null);
		    }

		    // Find all vaults for the site.
		    QuerySpec qs = new QuerySpec(Vault.class);
		    qs.appendWhere(
			new SearchCondition(Vault.class, "siteReference.key.id", SearchCondition.EQUAL,
			    PersistenceHelper.getObjectIdentifier(site).getId()));
		    qr = PersistenceHelper.manager.find(qs);
		    if (qr.hasMoreElements()) {
			// There are vaults for this site.
			throw new WTException("wt.fv.fvResource", "26", null);
		    }

		    // There are no vaults.

		    if (site.isReplica()) {
			updateUserCacheSitePreference(site, keyed.getEventType());
		    }

		    FvSyncAggregate.checkDeleteSyncForSiteOnPreDeleteEvent(site);

		} else if (keyed.getEventType().equals("PRE_MODIFY")) {

		    updateUserCacheSitePreference(site, keyed.getEventType());

                    // No replica checks run when there is no local site, or when the modified site
                    // is the local site.
                    Site localSite = InterSvrComHelper.service.getLocalSite();
                    if (localSite == null || localSite != null && site.getUrl().equals(localSite.getUrl())){
                        //No local site, or this is the local site, exit.
                        return;
                    }

		    // check to make sure we're not changing from a replica to a
		    // master and still have replica dependencies
		    Site refreshed = (Site) PersistenceHelper.manager.refresh(site);
		    // site holds the new values and refreshed holds the stored ones. This detects a
		    // replica being turned into a master, which is refused while hosts or vaults are still
		    // linked to it.
		    if (!site.isReplica() && refreshed.isReplica()) {

			QueryResult qr;
			qr = PersistenceHelper.manager.navigate(site, "host", SiteHostLink.class);
			if (qr.hasMoreElements()) {
			    throw new WTException("wt.fv.fvResource", "29", null);
			}

			qr = PersistenceHelper.manager.navigate(site, "vault", SiteVaultLink.class);
			if (qr.hasMoreElements()) {
			    throw new WTException("wt.fv.fvResource", "29", null);
			}
		    }

		} else if (keyed.getEventType().equals("POST_STORE")){
		    // A new local master site gets its cache vault set up here.
                    if (site.isLocalMaster()){
                        // Only a newly stored local master site gets a cache vault set up.
                        initSiteCacheVault(site);
                    }

                    FvSyncAggregate.checkCreateSyncForSiteOnPostStoreEvent(site);
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_STORE")
		    || keyed.getEventType().equals("POST_DELETE")) {
		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    }

		    else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}

	    } else if (object instanceof ContentHolder && object instanceof LifeCycleManaged) {
		// move content if one of these important changes have occured
		if (keyed.getEventType().equals("POST_CHANGE_DOMAIN") || keyed.getEventType().equals("STATE_CHANGE")
		    || keyed.getEventType().equals("REASSIGN")) {
		    try {
			// Content is re-vaulted only when REVAULT_ON_CHANGE is set, the holder is Workable and
			// it is not a working copy. Errors are logged rather than thrown, so they never veto
			// the event.
			if (FvProperties.REVAULT_ON_CHANGE && object instanceof wt.vc.wip.Workable) {
			    if (!WorkInProgressHelper.isWorkingCopy((Workable) object)) {
				revaultHolderContent((ContentHolder) object);
			    }
			}
		    } catch (WTException wte) {
			logger.error(wte.getLocalizedMessage(), wte);
		    }
		}
	    } else if (object instanceof ContentHolder && isSpecialContent(object)
		&& keyed.getEventType().equals("POST_CHANGE_DOMAIN")) {
		try {
		    // Don't call for working copies.
		    if (FvProperties.REVAULT_ON_CHANGE && object instanceof wt.vc.wip.Workable) {
			if (!WorkInProgressHelper.isWorkingCopy((Workable) object)) {
			    revaultHolderContent((ContentHolder) object);
			}
		    }
		} catch (WTException wte) {
		    logger.error(wte.getLocalizedMessage(), wte);
		}
	    }

	    else if (object instanceof StoredItem) {
		StoredItem folderContent = (StoredItem) object;
		// Stored items without a folder reference are ignored. Only POST_STORE increments the
		// folder's file count.
		if (folderContent.getFolderReference() != null) {
		    ObjectIdentifier oid = (ObjectIdentifier) folderContent.getFolderReference().getKey();

		    if (keyed.getEventType().equals("POST_STORE")) {
			// increment for a folder
			incrementFilesInFolder(oid);
		    }
		}
	    }

	    //Listening for site monitor started event.
	    if (keyed.getEventType().equals("SITE_MONITOR_STARTED")) {
	        logger.debug(" SiteMonitorEvent.SITE_MONITOR_STARTED listened");
	        // Setting the validator here enables the setConfigurationChanged calls made in the
	        // branches above.
	        fvMountValidator = FvMountValidator.getFvMountValidatorInstance();
                FvSyncAggregate.checkCreateSysSyncSchedule();
	        cvSync = CacheVaultSynchronizer.getCacheVaultSynchronizerInstance();
		// Send Message for the fileserver mbeans.
		FvMountValidatorEvent e = new FvMountValidatorEvent("FV_MOUNT_VALIDATOR_STARTED");
                logger.debug("Dispatching FvMountValidatorEvent");
		// The FV_MOUNT_VALIDATOR_STARTED event dispatched here is the type matched below to create
		// fsImpl.
		getManagerService().dispatchVetoableEvent(e, e.getEventKey());
	    }
	    //Listening to the fvMountValidator started event
	    if (keyed.getEventType().equals("FV_MOUNT_VALIDATOR_STARTED")) {
		fsImpl = FileServersImpl.getInstance();
		logger.debug("File Servers MBean is created, and registered!");
	    }

            if (keyed.getEventType().equals("ALL_SERVICES_STARTED")){
                logger.debug(" ALL_SERVICES_STARTED listened. Spawn Unreferenced FvItems Purging...");
                // Purging of unreferenced items is started only when purgeQueueThisHost returns
                // true.
                if(purgeQueueThisHost()){
                    spawnUnreferencedFvItemsPurging();
                }
            }
	}
    }
}
