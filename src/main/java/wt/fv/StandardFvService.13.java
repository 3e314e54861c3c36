package wt.fv;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.content.ApplicationData;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fv.master.PreferencesModel;
import wt.fv.master.ReplicaVault;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.intersvrcom.Site;
import wt.method.MethodContext;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.org.OrganizationServicesHelper;
import wt.org.UserNotFoundException;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.pom.Transaction;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceHelper;
import wt.preference.PreferenceInstance;
import wt.preference.StandardPreferenceService2;
import wt.query.ClassAttribute;
import wt.query.ExistsExpression;
import wt.query.NegatedExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.TableExpression;
import wt.scheduler.ScheduleItem;
import wt.scheduler.SchedulingHelper;
import wt.scheduler.StandardSchedulingService;
import wt.services.ManagerServiceFactory;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * File vault service. It schedules the purge of unreferenced FvItems, sets up each site's default
 * upload and system vaults, and keeps the users' preferred-site preference in step when a site is
 * renamed or deleted.
 */
public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {

    private static ScheduleItem g_scheduledUnreferencedFvItemsPurging;

    private static String sitePreferenceDefinitionName;

    static private final Logger logger;

    /**
     * Registers a periodic job that calls purgeUnreferencedFvItems on commonScheduleQueue through
     * addItemUnique. On any exception the static field is set to null and null is returned.
     */
    private static ScheduleItem activateUnreferencedFvItemsPurging() {
        ScheduleItem item = null;
        Transaction t = new Transaction();
        try {
            item = ScheduleItem.newScheduleItem();
            item.setStartDate(new Timestamp(System.currentTimeMillis()));
            item.setNextTime(new Timestamp(System.currentTimeMillis()));
            item.setItemDescription("Clean up of unreferenced filevault items");
            item.setItemName("purgeUnreferencedFvItems");
            item.setMethod(StandardFvService.class.getName(), "purgeUnreferencedFvItems");
            item.setQueueName("commonScheduleQueue");
            item.setToBeRun(-1L);
            // Days to seconds, e.g. an interval of 7 gives 7 * 24 * 3600 = 604800.
            item.setPeriodicity(FvProperties.PURGE_UNREFERENCED_FVITEM_INTERVAL * 24L * 3600L);
            item = StandardSchedulingService.addItemUnique(item, null, null);
        } catch (Exception e) {
            logger.debug("Unable to create Unreferenced FvItems Purging item.");
            t.rollback();
            item = null;
            logger.debug(e.getLocalizedMessage(), e);
        }
        g_scheduledUnreferencedFvItemsPurging = item;
        return g_scheduledUnreferencedFvItemsPurging;
    }

    /**
     * Runs as administrator in a fresh session context, which is restored in finally. It looks the
     * job up by the same name and queue that activation uses.
     */
    private boolean cancelUnreferencedFvItemsPurging() {
        SessionContext context = SessionContext.newContext();
        boolean cancelled = false;
        try {
            SessionHelper.manager.setAdministrator();
            ScheduleItem item = StandardSchedulingService
                    .retrieveScheduleItem("purgeUnreferencedFvItems",
                            "commonScheduleQueue");
            if (item != null) {
                Transaction t = new Transaction();
                try {
                    t.start();
                    // The lock serializes removal between method servers. The one that loses the
                    // race lands in the catch below and returns false.
                    PersistenceServerHelper.manager.lock(item);
                    SchedulingHelper.service.removeItem(item);
                    cancelled = true;
                    t.commit();
                    t = null;
                } catch (Exception e) {
                    logger.debug(
                            "Unable to cancel Unreferenced FvItems Purging. This task is probably being performed by another MethodServer.",
                            e);
                } finally {
                    if (t != null) {
                        t.rollback();
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("Unable to cancel Unreferenced FvItems Purging.", e);
        } finally {
            SessionContext.setContext(context);
        }
        return cancelled;
    }

    /**
     * Deletes FvItems older than PURGE_UNREFERENCED_FVITEM_OLDER_THAN days that no ApplicationData
     * points at through streamData.key.id. Deletion runs in chunks, each in its own transaction.
     * Afterwards the optional replication cleanup is invoked.
     */
    public static void purgeUnreferencedFvItems() throws WTException {

        long registryDays = FvProperties.PURGE_UNREFERENCED_FVITEM_OLDER_THAN;
        // Days to milliseconds, e.g. 30 days gives 30 * 86400000 = 2592000000. registryDays is a
        // long, so the product is computed in long arithmetic and does not overflow.
        long registryMillis = registryDays * 24 * 60 * 60 * 1000L;

        QuerySpec eqs = new QuerySpec();
        eqs.setAdvancedQueryEnabled(true);

        int eqid = eqs.appendClassList(FvItem.class, false);

        // oid of all FvItem objects
        eqs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", eqid, false);

        // restrict eqs on elements that are old :
        SearchCondition sc = new SearchCondition(FvItem.class, "thePersistInfo.createStamp", "<",
                new Timestamp(System.currentTimeMillis() - registryMillis));
        eqs.appendWhere(sc, eqid, -1);
        eqs.appendAnd();

        // exclude FvItems referenced by an ApplicationData
        QuerySpec incompleteFvItemSpec = new QuerySpec();
        incompleteFvItemSpec.setAdvancedQueryEnabled(true);
        try {
            // The prefix keeps the subquery's table aliases apart from the outer query's. If it is
            // vetoed, the exception is ignored and the default prefix stays.
            incompleteFvItemSpec.getFromClause().setAliasPrefix("B");
        } catch (WTPropertyVetoException e) {
        }
        int appdcs = incompleteFvItemSpec.appendClassList(ApplicationData.class, false);
        incompleteFvItemSpec.appendSelectAttribute("streamData.key.id", appdcs, true);

        // The FvItem table expression and alias are taken from the outer query. This makes the
        // condition below correlated, so NOT EXISTS is checked per outer FvItem row.
        TableExpression[] ths = new TableExpression[2];
        String[] aliases = new String[2];
        ths[0] = incompleteFvItemSpec.getFromClause().getTableExpressionAt(appdcs);
        ths[1] = eqs.getFromClause().getTableExpressionAt(eqid);
        aliases[0] = incompleteFvItemSpec.getFromClause().getAliasAt(appdcs);
        aliases[1] = eqs.getFromClause().getAliasAt(eqid);
        ClassAttribute ca = new ClassAttribute(ApplicationData.class, "streamData.key.id");
        ClassAttribute ca1 = new ClassAttribute(FvItem.class, "thePersistInfo.theObjectIdentifier.id");
        sc = new SearchCondition(ca, "=", ca1);
        incompleteFvItemSpec.appendWhere(sc, ths, aliases);

        // open query result for old unreferenced FvItems only
        eqs.appendWhere(new NegatedExpression(new ExistsExpression(incompleteFvItemSpec)));
        // -1 removes the row limit, so every candidate is returned rather than a truncated page.
        eqs.setQueryLimit(-1);

        QueryResult qr = PersistenceServerHelper.manager.query(eqs);
        List<WTSet> eqsOfFvItemsToPurge = new ArrayList<WTSet>();
        WTSet eqFvItemsToPurge = new WTHashSet();
        eqsOfFvItemsToPurge.add(eqFvItemsToPurge);
        logger.debug("Retrieved [" + qr.size() + "] incomplete FvItems to purge. Breaking them in chunks of "
                + FvProperties.REVAULT_QUERY_SIZE);

        while (qr.hasMoreElements()) {
            Object[] obj = (Object[]) qr.nextElement();
            // Rows without an id value are skipped instead of failing the cast.
            if (obj == null || obj.length == 0 || obj[0] == null) {
                continue;
            }
            BigDecimal oid = (BigDecimal) obj[0];
            ObjectIdentifier oi = ObjectIdentifier.newObjectIdentifier(FvItem.class, oid.longValue());

            // Starts a new chunk only when the current one is full. With a size of 1000, 2500 ids
            // give chunks of 1000, 1000 and 500. The first chunk is added before the loop, so with
            // no rows one empty set is passed on.
            if (eqFvItemsToPurge.size() == FvProperties.REVAULT_QUERY_SIZE) {
                eqFvItemsToPurge = new WTHashSet();
                eqsOfFvItemsToPurge.add(eqFvItemsToPurge);
            }
            eqFvItemsToPurge.add(ObjectReference.newObjectReference(oi));
        }
        deleteFvItemsInChunk(eqsOfFvItemsToPurge);

        // The helper is looked up reflectively, so it runs only when that class is present. A
        // missing class is a warning and any other failure an error. Neither stops the purge or
        // propagates.
        try {
            Class<?> creplicationCollectionHelper = Class
                    .forName("com.ptc.windchill.enterprise.replication.server.ReplicationCollectionHelper");
            Method m = creplicationCollectionHelper.getMethod("cleanUpPredictiveCachingRules");
            m.invoke(null);
        } catch (ClassNotFoundException e) {
            logger.warn("Exception...", e);
        } catch (Exception e) {
            logger.error("Exception...", e);
        }
    }

    /**
     * Each chunk commits or rolls back on its own. A WTException in one chunk is logged, and later
     * chunks are still attempted. A set is cleared only after its commit.
     */
    private static void deleteFvItemsInChunk(List<WTSet> eqsOfFvItemsToPurge) {
        logger.debug("Deleting " + eqsOfFvItemsToPurge.size() + " chunks");
        for (WTSet eqFvItemsToPurge : eqsOfFvItemsToPurge) {
            Transaction tx = new Transaction();
            try {
                tx.start();
                FvProperties.getInfoLogger()
                        .info("StandardFvService.deleteFvItemsInChunk : Deleting unreferenced FvItems :: "
                                + Arrays.toString(eqFvItemsToPurge.toIdArray()));
                PersistenceServerHelper.manager.remove(eqFvItemsToPurge);
                tx.commit();
                // A null tx tells the finally block the commit happened and no rollback is needed.
                tx = null;
                eqFvItemsToPurge.clear();
            } catch (WTException e) {
                logger.debug("Error trying to remove FvItems");
                logger.debug(e.toString());
            } finally {
                if (tx != null) {
                    tx.rollback();
                }
            }
        }
    }

    /**
     * Makes sure the site has its default vaults and cache flags. Access enforcement, the session
     * context and the mount-validation flag in MethodContext are all restored in finally blocks.
     */
    private void initSiteCacheVault(Site site) throws WTException {
        SessionContext pContext = SessionContext.newContext();
        boolean oldEnforce = SessionServerHelper.manager.setAccessEnforced(false);
        try {

            MethodContext mc = MethodContext.getContext();
            logger.debug("SKIP_MOUNT_VALIDATION_AT_STARTUP is set to true");
            mc.put("skipMountValdationAtStartup", Boolean.TRUE);

            // set admin
            SessionHelper.manager.setAdministrator();
            // get admin
            WTPrincipal admin = SessionHelper.manager.getAdministrator();

            WTOrganization org = OrganizationServicesHelper.manager.getOrganization(admin);
            WTContainerRef ref = WTContainerHelper.service.getOrgContainerRef(org);
            // Falls back to the exchange container when the admin's organization has no container.
            if (ref == null) {
                ref = WTContainerHelper.service.getExchangeRef();
            }

            Boolean val = (Boolean) PreferenceHelper.service.getValue(ref,
                    "/wt/fv/uploadtocache/defaultCacheVaultCreated", "WINDCHILL", (WTUser) admin);
            logger.debug("Boolean bool_value =   " + val);
            // With no preference value the method returns without touching any vault. The log
            // treats this as expected during installation.
            if (val == null) {
                logger.info("StandardFvService: failed to get DefaultCacheVault (ok if installation.)");
                return;
            }

            logger.debug("[StandardFvService.initSiteCacheVault] is defaultVaultCreated " + val.booleanValue());
            boolean defaultVaultCreated = val.equals(Boolean.TRUE);
            logger.info("  @initSiteCacheVault, defaultVaultCreated is " + defaultVaultCreated);
            String defaultSystemVaultName = null;
            // The system vault name is set only under these flags. It is used only under the same
            // condition.
            if (FvProperties.USE_VAULT_FOR_ALL_CONTENT || FvProperties.FORCE_ONE_VAULT) {
                defaultSystemVaultName = "defaultsystemvault";
            }
            AdminDomainRef SysDomain = AdministrativeDomainHelper
                    .getAdminDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN);
            if (SysDomain == null) {
                logger.info("StandardFvService: failed to get System Domain (ok if installation.)");
                return;
            }
            // get fv host object associated with the local site.
            FvHost host_obj = getLocalHost(SysDomain, site);

            // On a clustered node the vault is mounted on the cluster's default host instead of
            // the local one.
            if (!FvClusterServerHelper.isStandaloneNode(host_obj)) {
                host_obj = FvClusterHelper.getDefaultHost(site);
            }

            // get default mount type
            String default_type = ContentManagerFactory.getDefaultMountType();

            Transaction tx = new Transaction();
            try {
                tx.start();
                // First run: it creates the vaults and then sets the preference to true inside the
                // same transaction. If anything fails, the preference stays false and the next
                // start retries.
                if (!defaultVaultCreated) {
                    // create vault and folder and update preference
                    ContentFile rf = null;
                    if (!FvProperties.FORCE_ONE_VAULT) {
                        rf = createVaultDir("defaultuploadvault",
                                "defaultuploadrootfolder", default_type);
                        createVaultandFolder("defaultuploadvault",
                                "defaultuploadrootfolder", SysDomain, host_obj, rf, site,
                                true,
                                true, true);
                    }
                    if (FvProperties.USE_VAULT_FOR_ALL_CONTENT || FvProperties.FORCE_ONE_VAULT) {
                        rf = createVaultDir(defaultSystemVaultName, "defaultsystemrootfolder",
                                default_type);
                        createVaultandFolder(defaultSystemVaultName,
                                "defaultsystemrootfolder", SysDomain, host_obj, rf, site,
                                false, true, false);
                    }
                    logger.debug(
                            "[StandardFvService.initSiteCacheVault] Setting preference Value for DEFAULT_CACHE_VAULT_CREATED to true");
                    PreferenceHelper.service.setValue("/wt/fv/uploadtocache/defaultCacheVaultCreated",
                            Boolean.valueOf(true), Boolean.valueOf(true));

                    logger.debug("[StandardFvService.initSiteCacheVault] Preference Value "
                            + PreferenceHelper.service.getValue(ref,
                                    "/wt/fv/uploadtocache/defaultCacheVaultCreated", "WINDCHILL", (WTUser) admin));
                    tx.commit();
                    tx = null;
                } else {
                    // check that the default system vault is there and set
                    // default target flag on it
                    Vault defaultTargetFvVault = null;
                    Vault vaultWithCacheFlag = null;
                    Vault defaultUploadVault = null;
                    Vault defaultSystemVault = null;
                    QueryResult qRes = getVaults(site, FvVault.class, false, false, false);
                    if (qRes == null) {
                        if (FvProperties.USE_VAULT_FOR_ALL_CONTENT || FvProperties.FORCE_ONE_VAULT) {
                            ContentFile rf = createVaultDir(defaultSystemVaultName,
                                    "defaultsystemrootfolder", default_type);
                            createVaultandFolder(defaultSystemVaultName,
                                    "defaultsystemrootfolder", SysDomain, host_obj, rf, site,
                                    false,
                                    true, false);
                        }
                    } else {
                        // after the loop, holds the last vault found
                        Vault vlt = null;
                        while (qRes.hasMoreElements()) {
                            vlt = (Vault) qRes.nextElement();
                            if (vlt.isForCachedItems()) {
                                if (vaultWithCacheFlag != null) {
                                    logger.error(
                                            "[StandardFvService.initSiteCacheVault] Multiple vaults with cache flag");
                                } else {
                                    vaultWithCacheFlag = vlt;
                                }
                            }
                            if (vlt.isDefaultTargetForSystemObjects()) {
                                if (defaultTargetFvVault != null) {
                                    logger.error(
                                            "[StandardFvService.initSiteCacheVault] Multiple vaults set as default target");
                                } else {
                                    defaultTargetFvVault = vlt;
                                }
                            }
                            // find defaultsystemvault, only depending on its natural key
                            if (vlt.getName().equals("defaultsystemvault")) {
                                defaultSystemVault = vlt;
                            }
                        }
                        // A non-replica vault with the cache flag loses it. That vault may also
                        // become default target when none exists and USE_VAULT_FOR_ALL_CONTENT is
                        // set.
                        if (vaultWithCacheFlag != null) {
                            // clear the cache flag on the FvVault
                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] setting the cache flag to false for "
                                            + vaultWithCacheFlag);
                            vaultWithCacheFlag.setForCachedItems(false);
                            if (defaultTargetFvVault == null && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                                logger.debug(
                                        "[StandardFvService.initSiteCacheVault] setting default target for system objects true for "
                                                + vaultWithCacheFlag);
                                vaultWithCacheFlag.setDefaultTargetForSystemObjects(true);
                            }
                            vaultWithCacheFlag = (Vault) PersistenceHelper.manager.save(vaultWithCacheFlag);
                        } else {
                            // Default target candidates in order: the vault that had the cache
                            // flag, then defaultsystemvault, then the last vault iterated. A
                            // candidate is used only when no vault is default target and
                            // USE_VAULT_FOR_ALL_CONTENT is set.
                            if (defaultSystemVault != null) {
                                if (defaultTargetFvVault == null && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                                    logger.debug(
                                            "[StandardFvService.initSiteCacheVault] setting default target for system objects true for "
                                                    + defaultSystemVault);
                                    defaultSystemVault.setDefaultTargetForSystemObjects(true);
                                    defaultSystemVault = (Vault) PersistenceHelper.manager.save(defaultSystemVault);
                                }
                            } else if (defaultTargetFvVault == null && vlt != null
                                    && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                                logger.debug(
                                        "[StandardFvService.initSiteCacheVault] setting default target for system objects true for "
                                                + vlt);
                                // The argument is always true here because of the enclosing check.
                                vlt.setDefaultTargetForSystemObjects((defaultTargetFvVault == null));
                                vlt = (Vault) PersistenceHelper.manager.save(vlt);
                            }
                        }
                    }
                    // replica vaults are checked on their own
                    vaultWithCacheFlag = null;
                    // The trackers are reset so the checks below consider replica vaults only. A
                    // replica can thus become default target even when a non-replica vault already
                    // is.
                    defaultTargetFvVault = null;
                    qRes = getVaults(site, ReplicaVault.class, true, false, false);
                    while (qRes != null && qRes.hasMoreElements()) {
                        Vault vlt = (Vault) qRes.nextElement();
                        if (vlt.isForCachedItems()) {
                            if (vaultWithCacheFlag != null) {
                                logger.error(
                                        "[StandardFvService.initSiteCacheVault] Multiple vaults with cache flag");
                            } else {
                                vaultWithCacheFlag = vlt;
                            }
                        }
                        if (vlt.isDefaultTargetForSystemObjects()) {
                            if (defaultTargetFvVault != null) {
                                logger.error(
                                        "[StandardFvService.initSiteCacheVault] Multiple vaults set as default target");
                            } else {
                                defaultTargetFvVault = vlt;
                            }
                        }
                        if (vlt.getName().equals("defaultuploadvault")) {
                            defaultUploadVault = vlt;
                        }
                    }
                    // With no cache-flagged replica, an existing defaultuploadvault is reused by
                    // name. Otherwise one is created, unless FORCE_ONE_VAULT is set.
                    if (vaultWithCacheFlag == null) {
                        logger.debug(
                                "[StandardFvService.initSiteCacheVault] No Replica vault found with cache flag");
                        if (defaultUploadVault != null) {
                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] Existing replica vault named defaultuploadvault found");

                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] Setting it with cache flag");
                            defaultUploadVault.setForCachedItems(true);
                            if (defaultTargetFvVault == null) {
                                logger.debug(
                                        "[StandardFvService.initSiteCacheVault] Existing replica vault 'defaultuploadvault' set as default target");
                                defaultUploadVault.setDefaultTargetForSystemObjects(defaultTargetFvVault == null);
                            }
                            defaultUploadVault = (Vault) PersistenceHelper.manager.save(defaultUploadVault);
                        } else if (!FvProperties.FORCE_ONE_VAULT) {
                            ContentFile rf = createVaultDir("defaultuploadvault",
                                    "defaultuploadrootfolder", default_type);
                            createVaultandFolder("defaultuploadvault",
                                    "defaultuploadrootfolder", SysDomain, host_obj, rf, site,
                                    true,
                                    (defaultTargetFvVault == null), true);
                        }
                    } else {
                        if (defaultTargetFvVault == null) {
                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] Existing replica vault set as default target:"
                                            + vaultWithCacheFlag);
                            vaultWithCacheFlag.setDefaultTargetForSystemObjects(defaultTargetFvVault == null);
                            vaultWithCacheFlag = (Vault) PersistenceHelper.manager.save(vaultWithCacheFlag);
                        }
                    }
                    // One commit covers both the non-replica and the replica changes.
                    tx.commit();
                    tx = null;
                }
            } finally {
                if (tx != null) {
                    tx.rollback();
                }

                if (mc != null) {
                    mc.remove("skipMountValdationAtStartup");
                }
            }

        } catch (UserNotFoundException e) {
            logger.error(
                    "wt.fv.StandardFvService: failed to set Administrator (ok if installation)");
        } catch (WTPropertyVetoException pe) {
            logger.error(pe.getLocalizedMessage(), pe);
            throw new WTException(
                    pe, "ERROR: During creation of Default cache vault and folder");
        } finally {
            SessionServerHelper.manager.setAccessEnforced(oldEnforce);
            SessionContext.setContext(pContext);
        }
    }

    /**
     * The vault is saved first because the root folder is added to the persisted vault. The folder
     * is then mounted at rf's path and mount type on host_obj, so rf must not be null.
     */
    private void createVaultandFolder(String vName, String folderName, AdminDomainRef vaultDomainRef,
            FvHost host_obj, ContentFile rf, Site site,
            boolean isForCacheItems, boolean targetForSystemDefaultObjects, boolean makeReplicaVault)
            throws WTException, WTPropertyVetoException {
        // create vault
        Vault vlt = null;
        if (makeReplicaVault) {
            vlt = ReplicaVault.newReplicaVault();
        } else {
            vlt = FvVault.newFvVault();
        }
        vlt.setDefaultTargetForSystemObjects(targetForSystemDefaultObjects);
        vlt.setName(vName);
        vlt.setForCachedItems(isForCacheItems);
        vlt.setReadOnly(false);
        vlt.setEnabled(true);
        vlt.setDomainRef(vaultDomainRef);
        vlt.setAutoFolderCreate(true);
        vlt.setSite(site);
        vlt = (Vault) PersistenceHelper.manager.save(vlt);
        // create root folder
        logger.debug("Creating root folder");
        RootFolder rfolder = RootFolder.newRootFolder();
        rfolder.setName(folderName);
        rfolder.setDomainRef(vaultDomainRef);
        rfolder.setSeqNumber(-1);
        rfolder.setEnabled(true);
        rfolder.setReadOnly(false);

        rfolder = addRootFolder(vlt, rfolder, false);
        mountRootFolder(host_obj, rfolder, rf.getAbsolutePath(), rf.getMountType(), false);
    }

    /**
     * Whenever a site is preModiffed or deleted from site administration all the references in prefs
     * needs to be updated...
     * 
     * @param site
     *            The site that is getting modiffed or deleted...
     * @param arg
     *            The action to be performed
     * @throws WTException
     */
    private void updateUserCacheSitePreference(Site site, String arg) throws WTException {
        Site latestSiteObj = site;
        if (arg.equals("PRE_MODIFY")) {
            latestSiteObj = (Site) PersistenceHelper.manager.refresh(site);
        }
        // check action
        if (arg.equals("PRE_MODIFY")
                && (latestSiteObj.isReplica() || latestSiteObj.isLocalMaster())) {
            if (site.getName().equals(latestSiteObj.getName())) {

                if (logger.isDebugEnabled())
                    logger.debug("----names are equal... nothing to do!!!");
            } else {
                if (site.isReplica() || site.isLocalMaster()) {
                    updatePreferredSiteName(latestSiteObj.getName(), site.getName());
                    // Renaming the local master also changes the definition's default value, so
                    // users without their own value follow the new name.
                    if (site.isLocalMaster()) {
                        // update the site name set by default at prefDefitionLevel
                        // we are changing the local master to a new local master.
                        StandardPreferenceService2 service = (StandardPreferenceService2) ((ManagerServiceFactory) ((ManagerServiceFactory) ManagerServiceFactory
                                .getDefault())).getManager(StandardPreferenceService2.class);
                        service.setDefaultValue(sitePreferenceDefinitionName, site.getName());
                    }
                } else {
                    resetPreferredSiteToMaster(site.getName());
                }

            }
        } else if (arg.equals("PRE_DELETE")) {
            // there can be users who have specified site.name as their prefered site
            // putting it back to value of default site
            resetPreferredSiteToMaster(site.getName());
        }

    }

    private void resetPreferredSiteToMaster(String siteName) throws WTException {
        updatePreferredSiteName(siteName, PreferencesModel.getMasterSiteName());
    }

    /**
     * Rewrites every instance of the preferred-site preference equal to oldName, for that
     * instance's user. Errors are logged, not thrown, and access enforcement is restored either
     * way.
     */
    private void updatePreferredSiteName(String oldName, String newName) throws WTException {
        PreferenceInstance inst = null;
        boolean oldEnforce = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            PreferenceDefinition def = PreferenceHelper.service
                    .getPreferenceDefinition(sitePreferenceDefinitionName);
            QuerySpec qs = new QuerySpec(PreferenceInstance.class);
            // Locks the matched preference rows while they are read and rewritten.
            qs.setLock(true);

            qs.appendWhere(new SearchCondition(PreferenceInstance.class,
                    "thePreferenceDefinitionReference.key.id",
                    "=", (PersistenceHelper.getObjectIdentifier(def)).getId()));

            QueryResult qr = PersistenceServerHelper.manager.query(qs);
            inst = null;
            while (qr.hasMoreElements()) {
                inst = (PreferenceInstance) qr.nextElement();
                String value = inst.getValue();
                if (value != null && value.equals(oldName)) {

                    MethodContext mc = null;
                    try {
                        mc = MethodContext.getContext();
                        //mc could be null here at times..we should protect
                        if (mc != null) {
                            // The flag is set only when a MethodContext exists. A failure here is
                            // logged and the update still goes ahead.
                            mc.put("updatingSiteName", true);
                        }
                    } catch (Exception e) {
                        logger.debug(
                                "exception occured while placing the value in MC -update of site name might fail due to this. ");
                    }
                    PreferenceHelper.service.setValue(sitePreferenceDefinitionName, newName,
                            inst.getWTUser());
                }
            }
        } catch (WTException e) {
            // inst is null when the failure came before the first row, so only the user name part
            // is guarded.
            logger.error("Could not update site preference" + inst + " for user "
                    + (inst == null ? "" : inst.getWTUser().getName()), e);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(oldEnforce);
        }
    }

}
