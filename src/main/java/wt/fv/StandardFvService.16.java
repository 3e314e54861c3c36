package wt.fv;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.clients.filevault.AutoVaultCleanupMaster;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.org.WTUser;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.scheduler.ScheduleItem;
import wt.scheduler.SchedulingHelper;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

@SuppressWarnings("serial")
public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {

  private static final Logger logger;
  private static final Logger debugLogger;

  private static final Object object;

  private static FvPolicyRuleHelper policyHelper = new FvPolicyRuleHelper();


  /**
   * Checks the mounts of the folder and returns true if the one corresponding to the current host is not valid.
   */
  public static boolean isAnyMountNotValid(ObjectIdentifier folderKey, boolean forRead) throws WTException {

    logger.trace("In isAnyMountNotValid : folderKey= " + folderKey + " forRead= " + forRead);

    Vector mounts = getFvMountsFromCache(folderKey);
    Enumeration enu = mounts.elements();

    logger.debug("Checking mounts corresponding to folder " + folderKey);
    boolean retVal = evaluateIfMountNotValid(enu);
    logger.debug("Return value from isAnyMountNotValid is " + retVal);

    return retVal;
  }

  private static boolean evaluateIfMountNotValid(Enumeration<FvMount> enumeration) throws WTException {

    FvMount currentHostMount = null;
    FvHost currentHost = getMyFvHost();

    while (enumeration.hasMoreElements()) {
      FvMount mnt = enumeration.nextElement();

      logger.debug("\t Mount Path = " + mnt.getPath() + " and MounStatus " + mnt.getStatus());

      // The loop stops at the first mount whose host belongs to a replica site or is this server's
      // host. For replica sites the order of mounts therefore decides which mount is checked.
      if (mnt.getHost().getSite().isReplica() || currentHost.equals(mnt.getHost())) {
        currentHostMount = mnt;
        break;
      }
    }

    // If no mount matches, this throws instead of returning a result, so a folder with no mount
    // for this host is an error rather than "not valid".
    if (currentHostMount == null) {
      throw new WTException("Mount not found for host: " + currentHost);
    }
    FvMountStatus status = currentHostMount.getStatus();

    logger.debug("\t Current host mount path = " + currentHostMount.getPath() + " and Mount Status = " + status);

    // VALID and UNKNOWN are not in this set, so both count as usable.
    Set invalidStates = new HashSet();
    invalidStates.add(FvMountStatus.INVALID);
    invalidStates.add(FvMountStatus.DUPLICATE);
    invalidStates.add(FvMountStatus.DOES_NOT_EXISTS);
    invalidStates.add(FvMountStatus.NOT_A_DIRECTORY);
    invalidStates.add(FvMountStatus.READ_ONLY);

    // Validation runs at most once per call. The result is decided only by the status read after
    // that single attempt.
    if (invalidStates.contains(status)) {
      logger.debug(
          "evaluateIfMountValid: Mount path = " + currentHostMount.getPath() + " status is not valid. Trying to perform validation to get current status");
      FvHelper.service.validateRelatedFvMounts(currentHostMount, false, false);
      // The mount is re-read so that the status set during validation is seen, not the status held
      // by the old in-memory copy.
      currentHostMount = (FvMount) PersistenceHelper.manager.refresh(currentHostMount);
      status = currentHostMount.getStatus();
    }

    if (invalidStates.contains(status)) {
      logger.warn("evaluateIfMountValid: Mount path = " + currentHostMount.getPath() + " is not valid.");
      return true;
    } else {
      return false;
    }
  }

  /**
   * Query errors are logged at debug level and swallowed. The caller gets an empty or partly
   * filled vector, never null.
   */
  private static Vector getMountsToFolder(ObjectIdentifier fileFolderOID) {
    Vector result = new Vector();
    try {
      QuerySpec qs = new QuerySpec(FvMount.class);
      SearchCondition sc =
          new SearchCondition(FvMount.class, "roleAObjectRef.key.id", "=", fileFolderOID.getId());
      qs.appendWhere(sc);
      QueryResult qr = PersistenceHelper.manager.find(qs);
      while (qr.hasMoreElements()) {
        FvMount mnt = (FvMount) qr.nextElement();
        result.addElement(mnt);
      }
    } catch (Exception e) {
      logger.debug(e.getLocalizedMessage(), e);
    }
    return result;
  }

  /**
   * Get the mounts from cache. If the cache returns null, read from the database and populate the cache.
   */
  public static Vector getFvMountsFromCache(ObjectIdentifier key) throws WTException {
    Vector mounts = null;
    FvMountCache cache = getFvMountCache();
    if (cache != null) {
      mounts = (Vector) cache.get(key);
      if (mounts == null) {
        logger.debug("getFvMountsFromCache: mounts are not in the cache");
        debugLogger.debug("getFvMountsFromCache: mounts are not in the cache");
        // Access enforcement is turned off only for the query. The finally block restores the
        // caller's previous setting even if the query fails.
        boolean ea = SessionServerHelper.manager.setAccessEnforced(false);
        try {
          mounts = getMountsToFolder(key);
          debugLogger.debug("getFvMountsFromCache: mountsV = " + mounts);
        } finally {
          SessionServerHelper.manager.setAccessEnforced(ea);

        }

        // Empty results are not cached, so a folder with no mounts is queried again on every call.
        if (mounts.size() > 0 && cache != null) {
          cache.put(key, mounts);
        }
      }
    }
    return mounts;
  }

  public int validateRelatedFvMounts(RootFolder rootFolder) throws WTException {
    int result = 0;
    QuerySpec qs = new QuerySpec();
    qs.setAdvancedQueryEnabled(true);
    int mountIdx = qs.appendClassList(FvMount.class, true);
    int folderIdx = qs.appendClassList(FileFolder.class, false);
    SearchCondition sc = new SearchCondition(FileFolder.class, "rootFolderReference.key.id", "=",
        PersistenceHelper.getObjectIdentifier(rootFolder).getId());
    qs.appendWhere(sc, new int[] {folderIdx});
    qs.appendAnd();
    sc = new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", FvMount.class, "roleAObjectRef.key.id");
    qs.appendWhere(sc, new int[] {folderIdx, mountIdx});
    QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
    HashMap mounts = getMountsForValidation(qr, true);
    if (mounts != null) {
      // Validate mounts for this rootFolder.
      int size = getNumberOfMounts(mounts);
      // A root folder with no mounts returns 0 without calling the validator.
      if (size <= 0) {
        return 0;
      }
      try {
        result = FvMountValidator.validateFvMounts(mounts, false);
      } catch (Exception e) {
        throw new WTException(e);
      }
    }
    return result;
  }

  FvMountStatus validateRootMount(RootFolder rootFolder, RootMount rootMount) throws WTException {
    HashMap hosts = null;
    Site mainSite = null;
    HashMap hostMounts = null;
    MountInfo rootMountInfo = null;
    QuerySpec qs = new QuerySpec(RootMount.class);
    SearchCondition sc =
        new SearchCondition(RootMount.class, "roleBObjectRef.key.id", "=", PersistenceHelper.getObjectIdentifier(rootFolder).getId());
    qs.appendWhere(sc, new int[0]);
    QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
    FvHost tmpHost;
    hostMounts = new HashMap(1);
    while (qr.hasMoreElements()) {
      RootMount rm = (RootMount) qr.nextElement();
      rm.getRootFolder();
      tmpHost = rm.getHost();
      if (mainSite == null) {
        mainSite = tmpHost.getSite();
      } else {
        // Every host after the first is given the same Site instance as the first host found. All
        // mounts are then validated against one site object.
        tmpHost.getSiteReference().setObject(mainSite);
      }
      // Mounts on DEFAULT hosts are left out of the validation input. A DEFAULT root mount is
      // judged only through its cluster nodes.
      if (!tmpHost.getHostType().equals(FvHostType.DEFAULT)) {
        List mounts = (List) hostMounts.get(tmpHost);
        if (mounts == null) {
          mounts = new ArrayList(1);
          hostMounts.put(tmpHost, mounts);
        }
        MountInfo mi = new MountInfo(rm);
        mounts.add(mi);
        if (rm.equals(rootMount)) {
          rootMountInfo = mi;
        }
      }
    }
    FvMountStatus status = null;
    try {
      hosts = FvMountValidator.validateRootMount(mainSite, hostMounts);
    } catch (Exception e) {
      throw new WTException();
    }
    if (rootMount.getHost().getHostType().equals(FvHostType.DEFAULT)) {
      // If mount host is a default host check if rootFolder is available on all cluster nodes.
      if (hosts != null) {
        Set set = hosts.entrySet();
        Iterator iter = set.iterator();
        MountInfo mi;
        FvMountStatus mnts;
        boolean valid = true;
        while (iter.hasNext()) {
          Map.Entry hme = (Map.Entry) iter.next();
          mi = (MountInfo) hme.getKey();
          mnts = (FvMountStatus) hme.getValue();
          // A cluster node whose status is UNKNOWN does not make the default host's mount fail.
          // Only a cluster node whose status is neither VALID nor UNKNOWN does.
          if (mi.getHost_type().equals(FvHostType.CLUSTER_NODE) && !FvMountStatus.VALID.equals(mnts) && !FvMountStatus.UNKNOWN.equals(mnts)) {
            valid = false;
            logger.error("Mount for " + mi.getFolderName() + " on " + mi.getHostName() + " is not valid ( " + mnts + ")");
          }
        }
        if (valid) {
          status = FvMountStatus.VALID;
        } else {
          status = FvMountStatus.NOT_ALL_VALID;
        }
      } else {
        // hosts is null.
        status = FvMountStatus.INVALID;
      }
    } else {
      // Get status for a particular host.
      status = (FvMountStatus) hosts.get(rootMountInfo);
    }
    return status;
  }

  /**
   * UNKNOWN and any status not listed here, VALID included, all return "60".
   */
  public static String invalidMountKey(FvMountStatus status) {
    if (status.equals(FvMountStatus.DOES_NOT_EXISTS)) {
      return "56";
    }
    if (status.equals(FvMountStatus.DUPLICATE)) {
      return "57";
    }
    if (status.equals(FvMountStatus.INVALID)) {
      return "58";
    }
    if (status.equals(FvMountStatus.NOT_A_DIRECTORY)) {
      return "59";
    }
    if (status.equals(FvMountStatus.UNKNOWN)) {
      return "60";
    }
    if (status.equals(FvMountStatus.READ_ONLY)) {
      return "61";
    }

    return "60";
  }

  protected void onSaveFailure(Object[] saved) throws WTException, WTPropertyVetoException {
    logger.debug("In onSaveFailure");
    Transaction tra = new Transaction();
    try {
      tra.start();
      for (int cnt = 0; cnt < saved.length; cnt++) {
        Object masterObj = saved[cnt];
        // One vetoable OVERFLOW event is sent per saved object, all inside one transaction. A veto
        // or failure for any object rolls back the whole batch.
        FvServiceEvent fvse = new FvServiceEvent(this, "OVERFLOW", masterObj);
        try {
          getManagerService().dispatchVetoableEvent(fvse, fvse.getEventKey());
        } catch (Exception e) {
          if (e instanceof WTException) {
            throw (WTException) e;
          }
          throw new WTException(e);
        }
      }
      tra.commit();
      // Clearing the reference after commit stops the finally block from rolling back a committed
      // transaction.
      tra = null;
    } finally {
      if (tra != null) {
        tra.rollback();
      }
    }
  }

  /**
   * The AND filters are added only for the flags that are true. When no vault matches, this
   * returns null rather than an empty result.
   */
  private static QueryResult getVaults(Site site, Class vaultClass, boolean enable, boolean default_target, boolean writable) throws WTException {
    if (site == null) {
      logger.debug("Wrong argument of the method getDefaultReplicaVault: site = " + site);
    }

    QuerySpec qs = new QuerySpec(vaultClass);
    qs.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(site).getId()));

    if (default_target) {
      qs.appendAnd();
      qs.appendWhere(new SearchCondition(Vault.class, "defaultTargetForSystemObjects", "TRUE"));
    }

    if (enable) {
      qs.appendAnd();
      qs.appendWhere(new SearchCondition(Vault.class, "enabled", "TRUE"));

    }

    if (writable) {
      qs.appendAnd();
      qs.appendWhere(new SearchCondition(Vault.class, "readOnly", "FALSE"));

    }

    QueryResult qr = PersistenceHelper.manager.find(qs);
    if (!qr.hasMoreElements()) {
      return null;
    }

    return qr;
  }

  // get default local host only
  private FvHost getLocalHost(AdminDomainRef domain, Site repSite) throws WTException, WTPropertyVetoException {
    FvHost localHost = null;
    try {
      // An FvException here is treated the same as having no host, which leads to creating one.
      localHost = getMyFvHost();
    } catch (FvException e) {
    }

    if (localHost == null) {
      String hostName = null;
      try {
        hostName = WTProperties.getServerProperties().getProperty("java.rmi.server.hostname");
        if (hostName == null) {
          throw new WTException("StandardFvService: java.rmi.server.hostname is not set. Can not create default host");
        }
      } catch (IOException e) {
        throw new WTException(e);
      }

      // The new host is a CLUSTER_NODE named from the java.rmi.server.hostname server property. If
      // that property is missing, no host is created and a WTException is thrown.
      localHost = FvClusterServerHelper.createHost(repSite, domain, FvHostType.CLUSTER_NODE, hostName);
    }

    return localHost;
  }

  /**
   * Builds the directory DEFAULT_VAULT_DIR/vaults/rootFolder. A directory that already exists is
   * reused. The warning is logged before the check, so it also appears when creation fails.
   */
  private ContentFile createVaultDir(String vaultName, String rootFolder, String location) throws WTException {
    ContentStorageManager contentManager = ContentManagerFactory.getContentManager(location);
    ContentFile vaultsDir = contentManager.createNewFile(FvProperties.DEFAULT_VAULT_DIR, "vaults");
    vaultsDir.mkdir();
    ContentFile contentFile = contentManager.createNewFile(vaultsDir.getAbsolutePath(), rootFolder);

    String timeStamp = "WARNING!!! Creating a new Vault using";
    String vaultPrompt = "      Vault name  : " + vaultName;
    String folderPrompt = "      Folder name : " + rootFolder;
    String rootFolderPrompt = "      directory   : " + contentFile.getAbsolutePath();
    String separator = "***************************************************************************************************";
    StringBuffer message = new StringBuffer(separator);
    message.append("\n" + timeStamp + "\n" + vaultPrompt + "\n" + folderPrompt + "\n" + rootFolderPrompt + "\n" + separator + "\n");
    logger.info(message);
    // The return value of mkdir is not used. Success is judged only by the vaults directory
    // existing as a directory afterwards.
    if (vaultsDir.exists() && vaultsDir.isDirectory()) {
      if (!contentFile.exists()) {
        contentFile.mkdir();
      }
      return contentFile;
    } else {
      throw new WTException("Creation of Default Cache Vault failed. " + vaultsDir.getAbsolutePath() + " does not exist or is not a directory.");
    }
  }

  private static void deleteFvPolicyRules(AdministrativeDomain container) throws WTException {
    // The caller's session context is saved here because the administrator is set in the current
    // context. The finally block puts the saved context back whether or not the delete commits.
    SessionContext context = SessionContext.newContext();
    Transaction tx = new Transaction();
    try {
      tx.start();
      SessionHelper.manager.setAdministrator();
      QuerySpec qs = null;
      qs = new QuerySpec(FvPolicyRule.class);
      SearchCondition sc = new SearchCondition(FvPolicyRule.class, "selector.ownerRef.key.id", "=", PersistenceHelper.getObjectIdentifier(container).getId());
      qs.appendWhere(sc, new int[0]);
      WTSet policyRuleSet = new WTHashSet();
      policyRuleSet.addAll(PersistenceServerHelper.manager.query(qs));
      // When the domain owns no rules, the delete call is skipped and the empty transaction still
      // commits.
      if (!policyRuleSet.isEmpty()) {
        PersistenceHelper.manager.delete(policyRuleSet);
      }
      tx.commit();
      tx = null;
    } finally {
      SessionContext.setContext(context);
      if (tx != null) {
        tx.rollback();
      }
    }
  }

  private static void removeFvMountFromCache(FvHost host) throws WTException {

    // Follows the host's FvMount links to their folders and evicts each folder's cached mounts.
    Enumeration enumeration = PersistenceHelper.manager.navigate(host, "folder", FvMount.class);
    FileFolder folder;

    while (enumeration.hasMoreElements()) {
      folder = (FileFolder) enumeration.nextElement();

      removeFvMountFromCache(PersistenceHelper.getObjectIdentifier(folder));
    }
  }

  @Override
  public void repopulateFvPolicyRules() throws WTException {
    QueryResult qr = null;
    AdministrativeDomain ad = null;
    Vault vault = null;
    QuerySpec qs = null;
    try {
      qs = new QuerySpec(FvPolicyRule.class);
      // Only rules whose selector state is ALL are processed. Each one has its policy items
      // deleted and rebuilt for its vault's site, vault class and domain.
      qs.appendWhere(new SearchCondition(FvPolicyRule.class, "selector.stateName", "=", "ALL"));
      qr = PersistenceServerHelper.manager.query(qs);
      while (qr.hasMoreElements()) {
        FvPolicyRule fvPol = (FvPolicyRule) qr.nextElement();
        FvPolicyRule autoReviltFvPol = (FvPolicyRule) ObjectReference.newObjectReference(PersistenceHelper.getObjectIdentifier(fvPol)).getObject();
        vault = autoReviltFvPol.getVault();
        ad = (AdministrativeDomain) autoReviltFvPol.getSelector().getOwnerRef().getObject();
        AdminDomainRef domainRef = AdminDomainRef.newAdminDomainRef(ad);
        policyHelper.deletePolicyItemsPerSiteDomain(vault.getSite(), vault.getConceptualClassname(), domainRef);
        policyHelper.refreshPolicyItems(vault.getSite(), vault.getConceptualClassname(), domainRef);
      }
      getPolicyItemCache().remove(null);
      stopRevaulting();
    } catch (WTException e) {
      logger.error(" ", e);
    }
  }

  @Override
  public AutoVaultCleanupMaster getAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster task) throws WTException {

    try {
      logger.trace("StandardFvSercive:getAutoCleanupRuleAndSchedule::begin");
      AutoVaultCleanupCriteria criteria = getAutoCleanupCriteriaFromSiteName(task.getSiteName(), false);
      logger.debug("StandardFvSercive:getAutoCleanupRuleAndSchedule::Got criteria for site:" + task.getSiteName() + ".Criteria is:" + criteria);
      AutoVaultCleanupMaster avcm = new AutoVaultCleanupMaster(task.getSiteName(), task.getClientLocale(), task.getClientTimeZoneId());
      if (criteria != null) {
        /* Criteria found, fill out */
        avcm.setNewRuleAndSchedule(false);
        populateVaultSizeMapForSite((Site) criteria.getAutoVaultCleanableReference(), avcm);

        /* logic to populate size based rule if it exists */
        if (criteria.getSizeBasedAbsoluteValue() != null || criteria.getSizeBasedPercentageValue() != null) {
          logger.debug("Size based rule!");
          avcm.setSizeBasedRule(true);
          /*
           * Value is either an absolute value or a percentage; the absolute value takes precedence.
           */
          if (criteria.getSizeBasedAbsoluteValue() != null) {
            logger.debug("Size based absolute value = " + criteria.getSizeBasedAbsoluteValue());
            avcm.setSizeBasedAbsoluteValue(criteria.getSizeBasedAbsoluteValue());
            logger.debug("isSizeBasedValueInMB?" + criteria.getIsSizeAbsValueInMB());
            avcm.setSizeBasedAbsValInMB(criteria.getIsSizeAbsValueInMB());
          } else {
            logger.debug("Size based percent value=" + criteria.getSizeBasedPercentageValue());
            avcm.setSizeBasedPercentValue(criteria.getSizeBasedPercentageValue());
          }
        }

        /* Fill out age based rule */
        Long days = criteria.getAgeBasedNumDays();

        if (days != null) {
          logger.debug("Age based rule!");
          avcm.setAgeBasedRule(true);

          /* Some conversion needed to set value,unit as expected on the client UI */
          if ( days % 30 == 0) {
            avcm.setAgeBasedValue(days / 30);
            logger.debug("Age based rule value: " + days / 30 + " month(s)");
            avcm.setAgeBasedUnits(AutoVaultCleanupMaster.ageBasedUnitsEnum.months);
          } else if ( days % 7 == 0) {
            avcm.setAgeBasedValue(days / 7);
            logger.debug("Age based rule value: " + days / 7 + " week(s)");
            avcm.setAgeBasedUnits(AutoVaultCleanupMaster.ageBasedUnitsEnum.weeks);
          } else {
            avcm.setAgeBasedValue(days);
            logger.debug("Age based rule value: " + days + " day(s)");
            avcm.setAgeBasedUnits(AutoVaultCleanupMaster.ageBasedUnitsEnum.days);
          }
        } // age based rule section complete
        logger.debug("Last saved Start date:" + criteria.getLatestStartDate());

        avcm.setScheduleStartDate(criteria.getLatestStartDate());
        ScheduleItem sc = criteria.getScheduleItem();

        /* Populating Schedule */
        if (sc != null) {
          logger.debug("Schedule Item exists for this rule:" + sc);

          if (isAutoVaultCleanupScheduledRunExecuting(task)) {
            avcm.setScheduleOpInProgressDuringLaunch(true);
          }

          boolean scheduleEnable = false;

          /*
           * Get the schedule entry from the queue, it is active only if SchedulingHelper.service.isQueueEntryActive
           * says so.
           */
          if (SchedulingHelper.service.isQueueEntryActive(sc)) {
            logger.debug("Queue entry active for this schedule item");

            // See if it is scheduled to run periodically
            if (sc.getPeriodicity() > 0) {
              scheduleEnable = true;
            } else {
              // See if it is scheduled to run for a set number of times.
              if ((sc.getToBeRun() > sc.getCurrentRunCount())

                  // is the next run more than five seconds away
                  && ( sc.getNextTime().after(new Timestamp(System.currentTimeMillis() + (5 * 1000))))) {
                scheduleEnable = true;
              }
            }

          }
          logger.debug("Logic to know if schedule enabled returned:" + scheduleEnable);
          avcm.setScheduleEnabled(scheduleEnable);
          avcm.setSchedulePeriodicityInDays(sc.getPeriodicity());

          /*
           * Is this schedule's next run time scheduled after current time on server?
           */
          Calendar nextRunTimeSchedule = Calendar.getInstance(TimeZone.getDefault(), SessionHelper.getLocale());
          nextRunTimeSchedule.setTimeInMillis(sc.getNextTime().getTime());
          Calendar currentTimeNow = Calendar.getInstance(TimeZone.getDefault(), SessionHelper.getLocale());
          currentTimeNow.setTimeInMillis(System.currentTimeMillis());
          // The next run time is filled in only for an enabled schedule whose next run is still in
          // the future.
          if (avcm.isScheduleEnabled() && nextRunTimeSchedule.after(currentTimeNow)) {
            logger.debug("Scheduled time after now, showing next schedule time as:" + sc.getNextTime());
            avcm.setNextScheduledRunTime(sc.getNextTime());
          }
        }

        logger.trace("StandardFvSercive:getAutoCleanupRuleAndSchedule::end");
      } else {

        /*
         * No cleanup criteria exists, so only fill out the vault sizes of the site found by name for the current user.
         */
        populateVaultSizeMapForSite(InterSvrComHelper.service.getSiteByName((WTUser) SessionHelper.getPrincipal(), task.getSiteName()), avcm);

      }

      /*
       * Fill out info about the latest run of vault cleanup
       */
      AutoVaultCleanupCriteria latestCriteria = getLatestAutoCleanupCriteriaFromSiteName(avcm.getSiteName());
      // Details of the last run are added whether or not current criteria exist.
      if (latestCriteria != null) {
        setLastAutoVaultCleanupRunStatus(latestCriteria, avcm);
      }
      logger.trace("StandardFvSercive:getAutoCleanupRuleAndSchedule::No cleanup criteria exists for this site, returning null::end");

      return avcm;

    } catch (Exception e) {
      // Every failure, including a WTException, reaches the caller wrapped in a new WTException.
      logger.trace("StandardFvService:getAutoCleanupRuleAndSchedule::Exeption occurred", e);
      throw new WTException(e);
    }
  }

} // StandardFvService
