package wt.fv;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTHashSet;
import wt.fv.master.ReplicaVault;
import wt.fv.master.StandardMasterService;
import wt.intersvrcom.Site;
import wt.pds.StatementSpec;
import wt.pom.DatastoreException;
import wt.pom.Transaction;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ManagerServiceFactory;
import wt.services.StandardManager;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.xml.XMLMechanismException;
import wt.util.xml.io.DOMDocumentWriter;
import wt.xml.DOMDocumentGenerator;
import wt.xml.io.DOMTreeEncoder;

/**
 * Represents service implementation of FileVault
 */

public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {

    private static final Long MY_LOCK;

    private static final Logger logger;

    private static final Object object; //lock for synchronizing revaulting procedure

    /**
     * Unsets DefaultTarget flag on old defaultTarget for a given site.
     * Returns name of the old defaultTarget. If there was not old defaultTarget
     * returns empty string.
     */
    @Override
    public String unsetOldDefaultTargetForSite(Site site)
            throws WTException {

        QuerySpec qs = null;
        QueryResult qr = null;
        String vltNm;

        try {
            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            long siteId = ((Long) (PersistenceHelper.getObjectIdentifier(site).getId())).longValue();
            int vault = qs.addClassList(ReplicaVault.class, true);
            int[] idx = new int[]{vault};
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id", "=", siteId));

            qr = PersistenceServerHelper.manager.query(qs);

            if (!qr.hasMoreElements()) {
                return "";
            }

            // Only the first flagged vault of the site is cleared. Any others keep the flag.
            ReplicaVault obj = (ReplicaVault) ((Object[]) qr.nextElement())[0];
            vltNm = obj.getName();

            try {
                obj.setDefaultTargetForSystemObjects(false);
            } catch (WTPropertyVetoException e) {
                // A veto is only logged; the vault is saved anyway.
                logger.error("", e);
            }
            PersistenceHelper.manager.save(obj);

        } catch (QueryException e) {
            throw new WTException(e);
        }

        return vltNm;
    }

    /**
     * Returns default target replica vault for a given site
     */
    @Override
    public ReplicaVault getDefaultTargetForSite(Site site)
            throws WTException {

        // A null site is logged and answered with null instead of an exception.
        if (site == null) {
            logger.error("Wrong argument of the method getDefaultTargetVault: site = <" + site);
            return null;
        }

        QuerySpec qs = null;
        QueryResult qr = null;

        long siteId = ((Long) (PersistenceHelper.getObjectIdentifier(site).getId())).longValue();

        VaultCache cache = getVaultCache();

        // A cache hit skips the database. A miss that finds no row caches nothing, so the query
        // repeats on every call.
        ReplicaVault result = cache.getDefaultTargetForSite(siteId);

        if (result != null) {
            return result;
        }

        try {

            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            int vault = qs.addClassList(ReplicaVault.class, true);
            int[] idx = new int[]{vault};
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id", "=", siteId), idx);

            qr = PersistenceServerHelper.manager.query(qs);

            if (!qr.hasMoreElements()) {
                return null;
            }

            result = (ReplicaVault) ((Object[]) qr.nextElement())[0];

            // Only the first matching vault is cached; further matches are logged as an error.
            cache.putDefaultTargetForSite(siteId, result);

            if (qr.hasMoreElements()) {
                logger.error("getDefaultTargetForSite: The Site [" + site + "] can't have more then one Default target vault.");
            }

        } catch (QueryException e) {
            throw new WTException(e);
        }

        return result;
    }

    /**
     * Unsets DefaultTarget flag on old defaultSysTarget.
     * Returns name of the old defaultSysTarget. If there was not old defaultSysTarget
     * returns empty string.
     */
    @Override
    public String unsetOldDefaultSysTarget() throws WTException {

        String vltNm;
        QuerySpec qs = null;
        QueryResult qr = null;

        try {
            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            int vault = qs.addClassList(FvVault.class, true);
            int[] idx = new int[]{vault};
            // No site filter: this looks at flagged vaults of every site and clears only the
            // first.
            qs.appendWhere(new SearchCondition(FvVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);

            qr = PersistenceServerHelper.manager.query(qs);

            if (!qr.hasMoreElements()) {
                return "";
            }

            FvVault obj = (FvVault) ((Object[]) qr.nextElement())[0];
            vltNm = obj.getName();

            try {
                obj.setDefaultTargetForSystemObjects(false);
            } catch (WTPropertyVetoException e) {
                logger.error("", e);
            }
            PersistenceHelper.manager.save(obj);

        } catch (QueryException e) {
            throw new WTException(e);
        }

        return vltNm;
    }

    @Override
    public FvVault getDefaultSysTarget() throws WTException {

        QuerySpec qs;
        QueryResult qr;

        VaultCache cache = getVaultCache();
        FvVault result = cache.getDefaultSystemTarget();
        if (result != null) {
            return result;
        }

        try {

            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            int vault = qs.addClassList(FvVault.class, true);
            // Joining Site and filtering on localMaster limits the result to vaults of the local
            // master site.
            int site = qs.addClassList(Site.class, false);
            int[] idx = new int[]{vault};
            qs.appendWhere(new SearchCondition(FvVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);
            qs.appendAnd();
            qs.appendWhere(
                    new SearchCondition(FvVault.class,
                            "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"),
                    new int[]{vault, site}
            );
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(Site.class, "localMaster", "TRUE"), new int[]{site});
            qr = PersistenceServerHelper.manager.query(qs);
            // When several vaults carry the flag, only the first row is returned and cached.
            if (qr.size() > 1) {
                logger.warn("There are more than one 'Default system target' vaults on master site.");
                logger.warn("Please reset 'Default system target' flag on one of the vaults and perform revaulting.");
            }
            if (!qr.hasMoreElements()) {
                return null;
            }
            result = (FvVault) ((Object[]) qr.nextElement())[0];
            cache.putDefaultSystemTarget(result);
        } catch (QueryException e) {
            throw new WTException(e);
        }

        return result;
    }


    @Override
    public void addRecordedObjectHistory(final Recordable Object, final ChangeOperation operation, final String comments) throws WTException {
        logger.trace(" --- In addRecordedObjectHistory -- Object : " + Object.getClass().getName()
                + " Operation : " + (operation != null ? operation.toString() : ("null")));
        Recordable originalObj = Object;
        // operation must not be null here. For MODIFY the stored state is read again through a
        // fresh reference, so it can be compared with the in-memory object passed in.
        if (operation.equals(ChangeOperation.MODIFY)) {
            originalObj = (Recordable) new ReferenceFactory().getReference(PersistenceHelper.getObjectIdentifier(Object).toString()).getObject();
        }
        RecordedObjectHistory recordHistory = null;
        RecordedObjectHistory recordedObject = RecordedObjectHistory.newRecordedObjectHistory();
        try {
            // Without comments, the stack traces of all live threads are stored as the comment
            // text.
            if (comments == null) {
                final Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
                recordedObject.setComments(stackTraceMap.toString());
            } else {
                recordedObject.setComments(comments);
            }
            recordedObject.setOperation(operation);
            recordedObject.setRecordedObject(Object);
            recordedObject.setInstance(getXML(Object));
            // The history record is saved first because each attribute row below references the
            // saved record.
            recordHistory = (RecordedObjectHistory) PersistenceHelper.manager.save(recordedObject);
        } catch (final WTPropertyVetoException e) {
            throw new WTException(e);
        }
        if (operation.equals(ChangeOperation.MODIFY)) {
            final HashMap<String, Object> methodsWithMismatch = getChangedattributes(Object, originalObj);
            final WTHashSet recordedObjecthistorySet = new WTHashSet();
            // One row is written per changed attribute name. The previous state is left unset when
            // the old value is null, and all rows go in with a single insert.
            for (final String a : ((Set<String>) methodsWithMismatch.keySet())) {
                final Object m = methodsWithMismatch.get(a);
                RecordedHistory recordedHistory = RecordedHistory.newRecordedHistory();
                try {
                    recordedHistory.setRecordedObject(Object);
                    recordedHistory.setRecordHistoty(recordHistory);
                    recordedHistory.setChangedAttribute(a);
                    if (m != null) {
                        recordedHistory.setPreviousState(m.toString());
                    }
                    recordedObjecthistorySet.add(recordedHistory);
                } catch (final WTPropertyVetoException e) {
                    throw new WTException(e);
                }
            }
            PersistenceServerHelper.manager.insert(recordedObjecthistorySet);
        }

    }

    @Override
    public Enumeration getAllFoldersForRootFolder(RootFolder RootFolder) throws WTException {
        QueryResult result = new QueryResult();
        // A root folder that is not persistent yields an empty result instead of a query.
        if (PersistenceHelper.isPersistent(RootFolder)) {
            result = PersistenceHelper.manager.navigate(RootFolder,
                    "fileFolder",
                    RootFolderFileFolderLink.class);
        }
        return result;
    }

    private static String getXML(Persistable pPersistable) throws WTException {

        try {

            StringWriter stringWriter = new StringWriter();
            DOMDocumentWriter domWriter = new DOMDocumentWriter(stringWriter);

            // Generate the DOM, to hold and encode the object.
            Document dtd = DOMDocumentGenerator.newDOMDocumentGenerator(
                    "wt.xml.WTIntrospectorToDOMDocumentGenerator").createDOMDocument();
            DOMTreeEncoder treeEncoder = null;

            // Encode the object, and write the resulting DOM to the string.
            treeEncoder = new DOMTreeEncoder(dtd, pPersistable);
            pPersistable.writeExternal(treeEncoder);
            Element root = (Element) treeEncoder.getTree();
            // A null tree is only reported on standard error; writing still goes ahead.
            if (root == null)
                System.err.println("DOMTreeEncoding == null");
            domWriter.write(root);
            domWriter.flush();
            // The text is taken from the string writer after the flush, so nothing buffered in the
            // DOM writer is lost.
            String xmlFile = stringWriter.toString();
            domWriter.close();
            return xmlFile;
        } catch (XMLMechanismException xmlme) {
            throw new WTException(xmlme);
        } catch (IOException ioe) {
            throw new WTException(ioe);
        } catch (SQLException sqle) {
            throw new WTException(sqle);
        } catch (DatastoreException dse) {
            throw new WTException(dse);
        }
    }

    protected static FileFolder getActiveFolderFromCache(Vault vault) {
        return getActiveFolderCache().getActiveFolder(vault);
    }

    protected static Vault getVaultFromCache(FileFolder folder) {
        return getActiveFolderCache().getVault(folder);
    }

    protected static void putActiveFolderInCache(Vault vault, FileFolder folder) {
        getActiveFolderCache().putActiveFolder(vault, folder);
    }

    protected static void removeActiveFolderFromCache(FileFolder folder) {
        getActiveFolderCache().removeActiveFolder(folder);
    }

    protected static void removeActiveFolderFromCache(Vault vault) {
        getActiveFolderCache().removeActiveFolder(vault);
    }

    protected static int getValidFolderCountFromCache(Vault vault) {
        Integer cnt = (Integer) getActiveFolderCache().get("VaultActiveFolderCount" + vault);
        logger.debug("getValidFolderCountFromCache v: " + vault + ", cnt:" + cnt);
        // -1 means no count is cached for this vault. The key is built from the vault's string
        // form.
        return (cnt != null ? cnt.intValue() : -1);
    }

    protected static void putValidFolderCountInCache(Vault vault, int cnt) {
        logger.debug("putValidFolderCountInCache v: " + vault + ", cnt:" + cnt);
        getActiveFolderCache().put("VaultActiveFolderCount" + vault, new Integer(cnt));
    }

    private static boolean checkAndLockAutoFolderCreate(Vault vault) {
        ActiveFolderCache cache = getActiveFolderCache();
        logger.debug("checkAndLockAutoFolderCreate get lock: " + cache.get("AutoFolderLock" + vault));
        // The cache entry under this key acts as a per-vault marker. It is checked again inside
        // the synchronized block so that two threads passing the first check cannot both take it.
        String key = "AutoFolderLock" + vault;
        if (cache.get(key) == null) {
            synchronized (MY_LOCK) {
                if (cache.get(key) == null) {
                    logger.debug("checkAndLockAutoFolderCreate put lock: " + MY_LOCK);
                    cache.put(key, MY_LOCK);
                    // Returns true only if the entry read back is this class's lock object, i.e.
                    // this call placed it. Every true result must be followed by
                    // unlockAutoFolderCreate for the same vault, or later calls keep returning
                    // false.
                    if (MY_LOCK.equals(cache.get("AutoFolderLock" + vault))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static void unlockAutoFolderCreate(Vault vault) {
        logger.debug("unlockAutoFolderCreate vault: " + vault);
        getActiveFolderCache().remove("AutoFolderLock" + vault);
    }

    public static FileFolder getActiveFolder(Vault vault) throws FvFileCanNotBeStored {
        return getActiveFolder(vault, false);
    }

    /**
     * Returns the active folder of the vault. If none is found and the vault
     * does not create folders automatically, the vault is marked read-only.
     */
    public static FileFolder getActiveFolder(Vault vault, boolean is) throws FvFileCanNotBeStored {
        FileFolder activeFolder = findAndGetActiveFolder(vault, is);
        // Only a vault without auto-create is marked read-only here. Any failure while marking is
        // logged and swallowed, and the caller still gets null.
        if (activeFolder == null) {
            if (!vault.isAutoFolderCreate()) {
                try {
                    markVaultReadOnlyAndNotify(vault);
                } catch (Exception e) {
                    logger.error("Exception occured while marking vault read only");
                }
            }
        }
        return activeFolder;
    }

    public static FileFolder findAndGetActiveFolder(Vault vault) throws FvFileCanNotBeStored {
        return findAndGetActiveFolder(vault, false);
    }

    /**
     * Returns the active folder of the vault, from the cache if it is still
     * below the file threshold, otherwise from the database.
     */
    public static FileFolder findAndGetActiveFolder(Vault vault, boolean is) throws FvFileCanNotBeStored {
        FileFolder activeFolder = getActiveFolderFromCache(vault);
        if (activeFolder != null) {
            // FV_FILES_TRESHOLD checked only if USE_FV_FILES_TRESHOLD is TRUE
            if (FvProperties.USE_FV_FILES_TRESHOLD) {
                try {
                    // A cached folder that has reached the threshold is dropped and looked up
                    // again in the database. If counting fails, the error is only logged and the
                    // cached folder is still used.
                    if (getNumberFilesInFolder(activeFolder, is) >= FvProperties.FV_FILES_TRESHOLD) {
                        activeFolder = null;
                    }
                } catch (WTException e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        }
        if (activeFolder == null) {
            activeFolder = getActiveFolderFromDatabase(vault, is);
            if (activeFolder != null)
                putActiveFolderInCache(vault, activeFolder);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("[findAndGetActiveFolder] Is Vault: " + vault + " auto folder create enabled: " + vault.isAutoFolderCreate());
            if (vault.isAutoFolderCreate()) {
                logger.debug("[findAndGetActiveFolder] Current folder count for vault: " + vault + " is: " + getValidFolderCountFromCache(vault));
            }
        }

        // getValidFolderCountFromCache returns -1 when no count is cached. So this branch also
        // runs before any database lookup has stored a count, not only when one or no usable
        // folder remains.
        if ((vault.isAutoFolderCreate()) && (getValidFolderCountFromCache(vault) <= 1))
            autoFolderCheckAndCreate(vault);

        return activeFolder;
    }

    public static boolean shouldMarkVaultReadOnly(Vault vault) throws FvFileCanNotBeStored {
        boolean shouldReadOnly = false;
        // Only write-enabled vaults are ever proposed for read-only. Auto-create vaults are judged
        // by their active root folders, other vaults by whether an active folder exists.
        if (vault.isWriteEnabled()) {
            if (vault.isAutoFolderCreate()) {
                QueryResult activeRootFolders = getActiveRootFolders(vault);
                if (activeRootFolders.size() <= 0) {
                    shouldReadOnly = true;
                }
            } else {
                FileFolder afolder = findAndGetActiveFolder(vault);
                if (afolder == null) {
                    shouldReadOnly = true;
                }
            }

        }

        return shouldReadOnly;
    }

    public static void markVaultReadOnlyAndNotify(Vault vault) throws wt.util.WTException {
        // mark vault as read-only in a separate transaction
        if (vault.isWriteEnabled()) {
            Transaction transaction = null;
            try {
                transaction = new Transaction();
                transaction.start();
                vault = (Vault) PersistenceHelper.manager.lockAndRefresh(vault);
                // Checked again after lockAndRefresh because the stored vault may differ from the
                // caller's copy. The save still runs if it is already read-only.
                if (vault.isWriteEnabled()) {
                    vault.setReadOnly(true);
                }
                PersistenceHelper.manager.save(vault);
                transaction.commit();
                transaction = null;
            } catch (Exception e) {
                logger.error("Error occured while saving vault status", e);
            } finally {
                if (transaction != null)
                    transaction.rollback();
                // onSaveFailure runs on every path once the vault was write-enabled on entry,
                // including after a successful commit. It receives the refreshed vault when
                // lockAndRefresh succeeded.
                try {
                    StandardFvService service = (StandardFvService) ManagerServiceFactory.getDefault().getManager(StandardFvService.class);
                    service.onSaveFailure(vault);
                } catch (wt.util.WTPropertyVetoException wtpve) {
                    throw new WTException(wtpve);
                }
            }
        }
    }

    private static FileFolder getActiveFolderFromDatabase(Vault vault, boolean is) throws FvFileCanNotBeStored {
        FileFolder activeFolder = null;
        FileFolder theSavedFolder = null;
        ObjectReference theRoot = null;
        QuerySpec qsf;
        int matchCount = 0;
        QueryResult qrf = null;

        try {
            qsf = new QuerySpec();
            int f = qsf.addClassList(FileFolder.class, true);

            int[] index = new int[]{f, -1};
            qsf.appendWhere(new SearchCondition(FileFolder.class,
                            "vaultReference.key.id", "=",
                            ((Long) PersistenceHelper.getObjectIdentifier(vault).getId()).longValue()),
                    index);
            qsf.appendAnd();
            qsf.appendWhere(new SearchCondition(FileFolder.class,
                    "enabled", "TRUE"), index);
            qsf.appendAnd();
            qsf.appendWhere(new SearchCondition(FileFolder.class,
                    "readOnly", "FALSE"), index);
            if (vault.isAutoFolderCreate()) {
                int g = qsf.addClassList(RootFolder.class, false);
                qsf.appendAnd();
                qsf.appendWhere(new SearchCondition(FileFolder.class,
                                "rootFolderReference.key.id", RootFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                        new int[]{f, g});
                qsf.appendAnd();
                qsf.appendWhere(new SearchCondition(RootFolder.class, "enabled", "TRUE"),
                        new int[]{g, -1});
                qsf.appendAnd();
                qsf.appendWhere(new SearchCondition(RootFolder.class, "readOnly", "FALSE"),
                        new int[]{g, -1});

                // Rows are ordered by root folder seqNumber before folder seqNumber, so all
                // folders of one root folder arrive together. The loop below relies on this to
                // count one root folder's folders and stop at the next root.
                qsf.appendOrderBy(new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber"), false),
                        new int[]{qsf.getFromClause().getPosition(RootFolder.class)});

            }
            qsf.appendOrderBy(new OrderBy(new ClassAttribute(FileFolder.class, "seqNumber"), false),
                    new int[]{qsf.getFromClause().getPosition(FileFolder.class)});

            if (logger.isDebugEnabled()) {
                logger.debug("qsf =" + qsf);
            }

            qrf = PersistenceHelper.manager.find((StatementSpec) qsf);

            while (qrf.hasMoreElements()) {
                theSavedFolder = (FileFolder) ((Persistable[]) (Persistable[]) qrf.nextElement())[0];
                if (logger.isDebugEnabled()) {
                    logger.debug("value of use_fv_files_threshold property is" + FvProperties.USE_FV_FILES_TRESHOLD);
                    logger.debug("Actual number of files in folder" + theSavedFolder + "are =" + getNumberFilesInFolder(theSavedFolder, is));
                    logger.debug("Threshold value is =" + FvProperties.FV_FILES_TRESHOLD);
                }
                // FV_FILES_TRESHOLD checked only if USE_FV_FILES_TRESHOLD is TRUE
                if (FvProperties.USE_FV_FILES_TRESHOLD) {
                    if (getNumberFilesInFolder(theSavedFolder, is) >= FvProperties.FV_FILES_TRESHOLD) {
                        // folder is full: mark it read-only as administrator
                        SessionContext oldcontext = SessionContext.newContext();
                        Transaction theTransaction = new Transaction();
                        boolean enforced = SessionServerHelper.manager.setAccessEnforced(false);
                        try {
                            // Serializes marking full folders read-only across threads in this
                            // server. The folder is locked for the revaulting lock time and then
                            // restored, so the read-only flag is set on the stored copy rather
                            // than on the copy read by the query.
                            synchronized (object) {
                                SessionHelper.manager.setAdministrator();
                                theTransaction.start();
                                PersistenceServerHelper.manager.lock(theSavedFolder, FvProperties.REVAULTING_LOCK_TIME, 1);

                                FileFolder lockedFolder = (FileFolder) PersistenceServerHelper.manager.restore(theSavedFolder);
                                lockedFolder.setReadOnly(true);
                                StandardMasterService.ReplicaOverflowListener trl = new StandardMasterService.ReplicaOverflowListener(lockedFolder);
                                // The overflow listener is registered before the save inside the
                                // same transaction, so it is tied to this read-only change.
                                Transaction.addTransactionListener(trl);
                                PersistenceHelper.manager.save(lockedFolder);
                                logger.debug("Folder [" + lockedFolder.getName() + "]" + " exeeded file limit." + "  Setting it as read-only");
                                theTransaction.commit();
                                theTransaction = null;
                            }
                        } finally {
                            SessionServerHelper.manager.setAccessEnforced(enforced);
                            if (theTransaction != null) {
                                theTransaction.rollback();
                            }
                            SessionContext.setContext(oldcontext);
                        }
                        // A full folder is never returned; the loop moves on to the next candidate
                        // in query order.
                        theSavedFolder = null;
                        continue;
                    }
                }

                if (vault.isAutoFolderCreate()) {
                    boolean isMountValid = isAnyMountNotValid(theSavedFolder);
                    logger.debug("For AutoFolderCreate type of value valid mounts not present is " + isMountValid);
                    // isAnyMountNotValid returning true means at least one mount is not valid, and
                    // the folder is skipped.
                    if (isMountValid) {
                        logger.warn("One or more mounts for the folder " + theSavedFolder.getName() + " are either not validated or validated to be not valid.");
                        continue;
                    }
                    // count the valid folders of the first root folder found
                    if (theRoot == null) {
                        theRoot = theSavedFolder.getRootFolderReference();
                        activeFolder = theSavedFolder;
                        matchCount = 1;
                    } else if (theRoot.equals(theSavedFolder.getRootFolderReference())) {
                        matchCount++;
                    } else {
                        break;
                    }
                } else if (isAnyMountNotValid(theSavedFolder)) {
                    logger.warn("One or more mounts for the folder " + theSavedFolder.getName() + " are either not validated or validated to be not valid.");
                    continue;
                } else {
                    logger.debug("Found Active FvFolder " + theSavedFolder);
                    activeFolder = theSavedFolder;
                    break;
                }
            }
        } catch (QueryException e) {
            logger.error("Error occured in getActiveFolderFromDatabase API", e);
            throw new FvFileCanNotBeStored(e);
        } catch (WTException wte) {
            logger.error("Error occured in getActiveFolderFromDatabase API", wte);
            throw new FvFileCanNotBeStored(wte);
        }

        // The count is cached only for auto-create vaults, and it is 0 when no usable folder was
        // found. findAndGetActiveFolder uses it to decide whether to create folders.
        if (vault.isAutoFolderCreate())
            putValidFolderCountInCache(vault, matchCount);

        logger.debug("Returning value as" + activeFolder);

        return activeFolder;

    }

}
