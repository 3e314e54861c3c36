package wt.fv;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.content.HolderToContent;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.intersvrcom.InterSvrComHelper;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.scheduler.SchedStatusInfo;
import wt.services.StandardManager;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

public class StandardFvService extends StandardManager implements FvService,
        FvServiceSvr, java.io.Serializable {

    /**
     * When true, reVault runs only the forced single-vault step instead of the general steps.
     */
    private static boolean forceOneVault = false;
    private static final Logger logger;
    private static final Object object;

    class RevaultFinderActionVaultToPDS extends RevaultFinderAction {
        public QueryResult executeFinder(java.util.Vector _excludeFieldList)
                throws WTException, WTPropertyVetoException {
            FvVault vault = getTargetVault();
            return elemFinder.findVaultToPDSItems(vault, getRevaultSessionId(), _excludeFieldList);
        }

        public RevaultFinderActionVaultToPDS(FvVault _vault, long _revaultSessionId) {
            super(_vault, _revaultSessionId);
        }
    }

    class RevaultFinderActionVaultToTargetForSiteVault extends RevaultFinderActionVaultToPDS {
        private Vault targerVaultForMaster = null;


        public RevaultFinderActionVaultToTargetForSiteVault(FvVault _vault, long _revaultSessionId) {
            super(_vault, _revaultSessionId);
        }

        public FvVault getTargetVault(ApplicationData app) throws WTException {
            // The default system target is looked up once per finder and then reused for every
            // piece of content.
            if (targerVaultForMaster == null) {
                targerVaultForMaster = getDefaultSysTarget();
            }
            return (FvVault) targerVaultForMaster;
        }


    }


    /**
     * item-finder
     */

    class RevaultFinderActionForceToSingleVault extends RevaultFinderAction {
        public QueryResult executeFinder(java.util.Vector _excludeFieldList)
                throws WTException, WTPropertyVetoException {
            return elemFinder.findForceToSingleVaultItems(getTargetVault(), getRevaultSessionId(), _excludeFieldList);
        }

        public RevaultFinderActionForceToSingleVault(FvVault _vault, long _revaultSessionId) {
            super(_vault, _revaultSessionId);
        }
    }

    /**
     * item-finder
     */

    class RevaultFinderActionOtherVaultsToCurVault extends RevaultFinderAction {
        public QueryResult executeFinder(java.util.Vector _excludeFieldList)
                throws WTException, WTPropertyVetoException {
            return elemFinder.findOtherVaultsToCurVaultItems(getTargetVault(), getRevaultSessionId(), _excludeFieldList);
        }

        public RevaultFinderActionOtherVaultsToCurVault(FvVault _vault, long _revaultSessionId) {
            super(_vault, _revaultSessionId);
        }
    }

    /**
     * item-finder
     */

    class RevaultFinderActionCurVaultToOtherVaults extends RevaultFinderAction {
        public QueryResult executeFinder(java.util.Vector _excludeFieldList)
                throws WTException, WTPropertyVetoException {
            return elemFinder.findCurVaultToOtherVaultsItems(getTargetVault(), getRevaultSessionId(), _excludeFieldList);
        }

        /**
         * The destination is found per content holder, with no site given, rather than using the
         * vault this finder was built with.
         */
        public FvVault getTargetVault(ApplicationData appData) throws WTException {
            return this.getTargetVault(getContentHolder(appData));
        }

        public FvVault getTargetVault(ContentHolder holder) throws WTException {
            return (FvVault) getVault(holder, null, FvVault.class.getName());
        }

        public RevaultFinderActionCurVaultToOtherVaults(FvVault _vault, long _revaultSessionId) {
            super(_vault, _revaultSessionId);
        }
    }

    /**
     * item-finder
     */


    class RevaultFinderActionPDSToVault extends RevaultFinderAction {
        public QueryResult executeFinder(java.util.Vector _excludeFieldList)
                throws WTException, WTPropertyVetoException {
            return elemFinder.findPDSToVaultItems(getTargetVault(), getRevaultSessionId(), _excludeFieldList);
        }

        public RevaultFinderActionPDSToVault(FvVault _vault, long _revaultSessionId) {
            super(_vault, _revaultSessionId);
        }
    }


    class RevaultFinderActionPDSToTargetForSiteVault extends RevaultFinderAction {
        public QueryResult executeFinder(java.util.Vector _excludeFieldList)
                throws WTException, WTPropertyVetoException {
            return elemFinder.findPDSToTargetForSiteVault(getTargetVault(), getRevaultSessionId(), _excludeFieldList);
        }

        public RevaultFinderActionPDSToTargetForSiteVault(FvVault _vault, long _revaultSessionId) {
            super(_vault, _revaultSessionId);
        }
    }

    /**
     * deletes the given file unless a matching ".lock" file exists
     */
    @Deprecated
    private boolean deleteFile(ContentFile dir, String fileName) {
        // A ".lock" companion file keeps the file in place and yields false. Storage errors are
        // logged and also yield false, so callers only learn whether the file was deleted.
        try {
            if (ContentManagerFactory.getContentManager(dir.getMountType())
                    .createNewFile(dir.getAbsolutePath(), fileName + ".lock").exists()) {
                return false;
            }
            ContentFile file = ContentManagerFactory.getContentManager(dir.getMountType())
                    .createNewFile(dir.getAbsolutePath(), fileName);
            if (!file.delete()) {
                logger.debug("File " + file.getAbsolutePath() + " could not be deleted.");
                return false;
            }
            logger.debug("File " + file.getAbsolutePath() + " deleted.");
            return true;
        } catch (ObjectStorageException ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * verifies that there are no duplication problems with mount objects
     */
    public static void validateMount(FvMount mount) throws WTException {
        // Mounts are matched on host and folder. A mount that is not yet persistent fails on any
        // match. A stored mount passes only when the single match is itself, and fails if a second
        // match exists.
        QueryResult qr = PersistenceHelper.manager.find(FvMount.class, mount.getHost(),
                "host", mount.getFolder());

        if (qr.hasMoreElements()) {
            FvMount mountFound = (FvMount) qr.nextElement();
            if (!PersistenceHelper.isPersistent(mount)) {
                throw new WTException("wt.fv.fvResource",
                        "9", null);
            } else {
                ObjectIdentifier oidMount = PersistenceHelper
                        .getObjectIdentifier(mount);
                ObjectIdentifier oidMountFound = PersistenceHelper
                        .getObjectIdentifier(mountFound);
                if (!oidMount.equals(oidMountFound)) {
                    throw new WTException("wt.fv.fvResource",
                            "9", null);
                }

                if (qr.hasMoreElements()) {
                    throw new WTException("wt.fv.fvResource",
                            "9", null);
                }
            }
        }

    }

    /**
     * writes host name and path of each mount of the host, one per line,
     * skipping mounts on the default cluster node
     *
     * @param node owner of the mount (host)
     */
    private void downloadMountInfo(FvHost node, BufferedWriter bw)
            throws WTException, IOException {
        QueryResult qr = PersistenceHelper.manager.navigate(node,
                "folder", FvMount.class, false);
        while (qr.hasMoreElements()) {
            FvMount mount = (FvMount) qr.nextElement();
            if (FvClusterServerHelper.isDefaultNode(mount.getHost()))
                continue;
            // Each line holds the host name, one space and the mount path, ending with the
            // platform line separator.
            bw.write(node.getHostName() + " " + mount.getPath());
            bw.write(System.getProperty("line.separator"));
        }
    }


    public void revaultHolderContent(ContentHolder holder)
            throws WTException {
        // Access checks are off while content moves. The finally block restores the caller's
        // earlier setting even when a move throws.
        boolean origEnforce = SessionServerHelper.manager.setAccessEnforced(false);

        try {
            // The vault this holder maps to on the local site is where its content should end up.
            // Null means the content belongs in PDS.
            FvVault oldVault = (FvVault) getVault(holder, InterSvrComHelper.service.getLocalSite(), FvVault.class.getName());
            Enumeration streamedEnum = getHolderItems(holder);
            while (streamedEnum.hasMoreElements()) {
                Streamed streamed = (Streamed) streamedEnum.nextElement();
                revaultHolderContent(holder, streamed, oldVault);
            }

        } finally {
            SessionServerHelper.manager.setAccessEnforced(origEnforce);
        }
    }

    public void revaultHolderContent(ContentHolder holder, Streamed streamed, FvVault oldVault)
            throws WTException {

        // vault is where the item sits now (null for non-vault items), and oldVault is where it
        // should be. At most one vetoable event is dispatched per item: PDS->vault, vault->PDS or
        // vault->vault. Nothing is dispatched when the item is already in place or the destination
        // vault is not write-enabled.
        FvVault vault = getVault(streamed);
        ApplicationData appData = getAppData(holder, streamed);
        // PDS content with no destination vault is already where it belongs.
        if (streamed instanceof wt.content.StreamData && oldVault == null) {
            // nothing to revault
        } else if (appData == null) {
            // no application data to process
        } else {
            String eventName = null;
            if (streamed instanceof wt.content.StreamData && oldVault != null) {
                if (oldVault.isWriteEnabled()) {
                    eventName = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                    RevaultingEvent event = new RevaultingEvent(
                            streamed,
                            eventName,
                            new Serializable[]{
                                    ObjectReference.newObjectReference(streamed),
                                    ObjectReference.newObjectReference(appData),
                                    ObjectReference.newObjectReference(oldVault)}
                            , null);
                    try {
                        getManagerService().dispatchVetoableEvent(event, event.getEventKey());
                    } catch (Exception ex) {
                        // Both checked and runtime failures surface as WTException. Because the
                        // caller does not catch it, the remaining items of the holder are not
                        // processed.
                        if (ex instanceof WTException)
                            throw (WTException) ex;
                        else
                            throw new WTException(ex);
                    }
                } else {
                    logger.debug("FvVault [" + oldVault.getName() + "] is either READ ONLY");
                }
            } else if (streamed instanceof FvItem && oldVault == null) {
                eventName = new String("wt.fv.RevaultElemMover.moveItemVaultToPDS");
                RevaultingEvent event = new RevaultingEvent(
                        streamed,
                        eventName,
                        new Serializable[]{
                                ObjectReference.newObjectReference(streamed),
                                ObjectReference.newObjectReference(appData),
                                ObjectReference.newObjectReference(vault)}
                        , null);
                try {
                    getManagerService().dispatchVetoableEvent(event, event.getEventKey());
                } catch (Exception ex) {
                    if (ex instanceof WTException)
                        throw (WTException) ex;
                    else
                        throw new WTException(ex);
                }
            } else if (streamed instanceof FvItem && oldVault != null && !oldVault.equals(vault)) {
                if (oldVault.isWriteEnabled()) {
                    eventName = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                    RevaultingEvent event = new RevaultingEvent(
                            streamed,
                            eventName,
                            new Serializable[]{
                                    ObjectReference.newObjectReference(streamed),
                                    ObjectReference.newObjectReference(appData),
                                    ObjectReference.newObjectReference(oldVault)}
                            , null);
                    try {
                        getManagerService().dispatchVetoableEvent(event, event.getEventKey());
                    } catch (Exception ex) {
                        if (ex instanceof WTException)
                            throw (WTException) ex;
                        else
                            throw new WTException(ex);
                    }
                } else {
                    logger.debug("FvVault [" + oldVault.getName() + "] is either READ ONLY");
                }
            }
        }
    }

    private Enumeration getHolderItems(ContentHolder holder)
            throws WTException {
        ObjectVector objectVec = new ObjectVector();
        Enumeration contentItemEnum = PersistenceHelper.manager.navigate(
                holder, "theContentItem", HolderToContent.class);
        while (contentItemEnum.hasMoreElements()) {
            ContentItem contentItem = (ContentItem) contentItemEnum.nextElement();
            if (contentItem instanceof ApplicationData) {
                try {
                    ApplicationData appData = (ApplicationData) contentItem;
                    // Each item is re-read so its stream data reflects the stored state. If the
                    // refresh or the lookup fails, that item is silently skipped and does not fail
                    // the holder.
                    appData = (ApplicationData) PersistenceHelper.manager.refresh(appData);
                    if (logger.isDebugEnabled()) {
                        getFileLocation((ApplicationData) contentItem, "\n");
                    }
                    Streamed streamedRef = (Streamed) appData.getStreamData().getObject();
                    // Items without stream data are left out, so the caller only ever sees
                    // non-null Streamed objects.
                    if (streamedRef != null)
                        objectVec.addElement(streamedRef);

                } catch (WTRuntimeException ex) {
                } catch (WTException ex) {
                }
            }
            // end if (contentItem instanceof ApplicationData)
        }
        // end while(contentItemEnum.hasMoreElements() )
        return objectVec.getVector().elements();
    }


    FvVault getVault(Streamed streamed) throws WTException {
        // Only vault items carry a folder and therefore a vault. Any other Streamed, such as PDS
        // stream data, gives null.
        if (!(streamed instanceof FvItem)) {
            return null;
        }
        FvItem item = (FvItem) streamed;
        FvVault oldVault = null;
        oldVault = (FvVault) item.getFolder().getVault();
        return oldVault;
    }

    /**
     * check if this revaulting session was agborted- this is determed by
     * analazing the instanceStatus value of fvSession.
     */
    private boolean isAbortRevaulting(RevaultingSession fvSession) {
        // This returns true when the restored session's status code is "ABORTED", and also when
        // restoring throws a WTException. Any other Throwable is swallowed and reads as not
        // aborted. A null session, a null restore result or a missing status also reads as not
        // aborted.
        boolean isAbort = false;
        SchedStatusInfo status = null;


        try {
            if (fvSession != null) {
                fvSession = (RevaultingSession) PersistenceServerHelper.manager.restore(
                        fvSession);
                if (fvSession != null) {
                    status = fvSession.getInstanceStatus();
                    if (status != null) {
                        if (logger.isDebugEnabled()) {
                            WTMessage statusMessage = status.getSummaryMessage();
                            logger.debug("************ Status: ");
                            logger.debug(statusMessage);
                        }

                        if (status.getCode().equals("ABORTED")) {
                            isAbort = true;
                        }
                    } // end if (status != null)
                } // end if (fvSession != null)
            } // end if (fvSession != null)
        } catch (WTException e) {
            isAbort = true;
        } catch (Throwable e) {
        }

        return isAbort;
    }

    private void reVault(FvVault oldVault, RevaultingSession fvSession) throws WTException {
        int executionItems = 0;
        Timestamp executionBegin = null;
        boolean SessionWasCompleted = false;

        logger.debug("Revaulting process started at " + new java.util.Date() + " on vault: " + oldVault.getName());

        Transaction aTrx = null;
        try {
            aTrx = new Transaction();    //BEGIN TRANSACTION
            aTrx.start();

            if (fvSession != null) {
                // Locking and then restoring makes the status change work on the current row
                // rather than the caller's possibly stale copy. Concurrent runs on the same
                // session wait up to REVAULTING_LOCK_TIME for each other.
                PersistenceServerHelper.manager.lock(fvSession,
                        FvProperties.REVAULTING_LOCK_TIME,
                        1);
                fvSession = (RevaultingSession) PersistenceServerHelper.manager.restore(fvSession);
                SchedStatusInfo status = fvSession.getInstanceStatus();
                if (status == null) {
                    status = SchedStatusInfo.newSchedStatusInfo("EXECUTING");
                    fvSession.setInstanceStatus(status);
                } else {
                    status.setCode("EXECUTING");
                }
                PersistenceServerHelper.manager.update(fvSession);
            }

            // Committing here releases the session lock and makes the EXECUTING status visible
            // before the long finder steps run. aTrx is set to null so the finally block does not
            // roll back a transaction that is already committed.
            aTrx.commit();
            aTrx = null;             //COMMIT TRANSACTION


            //add one run to the session
            updateNumElemInRevSession(fvSession, 1, false, false);


            // A new sequence value is taken for each run and handed to every finder. All steps of
            // one run share this id, and the next run gets a different one.
            long revaultSessionId = Long.parseLong(PersistenceHelper.manager
                    .getNextSequence(CurrentCounterValueSeq.class));
            logger.debug("Revaulting: assigned Session Id ( " + revaultSessionId + " )to the process.");

            int thisRunElements = 0;
            int totalElementsMoved = 0;
            QueryResult itemsFromFinder = null;
            RevaultFinderAction finder = null;

            // timer for the process stats
            FvTimer internalTimer = new FvTimer();


            // Forced mode runs only the single PDS-to-vault step and skips the general steps. The
            // site-target step further below is checked in either mode.
            if (forceOneVault) {
                logger.debug("Running in \"forced Vaulting\" mode");
                String eventName = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                finder = new RevaultFinderActionForceToSingleVault(
                        oldVault, revaultSessionId);
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName, executionItems, fvSession, null);
                internalTimer.endTimer("Finder.  Retrieved all force to vault");
            } else {       //GENERAL VAULTING
                logger.debug("Running in \"General Vaulting\" mode");
                Vector vecClassesExcludeVector = FvHelper.findContentHolderTypesinVault(oldVault);

                Vector exVecContainerClassesOnly = FvHelper.findAllContHolderClasses(oldVault);
                Vector exVecList = new Vector();
                // This holds the same vector as vecClassesExcludeVector. The first outgoing step
                // and the CurVault->OtherVaults step share that list, while the
                // OtherVaults->CurVault and PDS->Vault steps use exVecContainerClassesOnly.
                Vector exVecListContainerClassesOnly = vecClassesExcludeVector;

                // At most one outgoing step runs here. When all content goes to vaults, items
                // leave this vault for the default system target, unless this vault is that
                // target, in which case there is no outgoing step. Otherwise items leave this
                // vault for PDS.
                if (FvProperties.USE_VAULT_FOR_ALL_CONTENT)    //VaultToVault
                {
                    if (!oldVault.isDefaultTargetForSystemObjects()) {
                        String eventName0 = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                        finder = new RevaultFinderActionVaultToTargetForSiteVault(
                                oldVault, revaultSessionId);
                        internalTimer.startTimer();
                        executionItems += revaultStep(finder, revaultSessionId, eventName0, executionItems,
                                fvSession, exVecListContainerClassesOnly);
                        internalTimer.endTimer("Finder. Retrieved all of VaultToTargetForSite");
                    }                 // end if(!isDefaultTargetForSysObj)

                } else        //VaultToPds
                {
                    String eventName1 = new String("wt.fv.RevaultElemMover.moveItemVaultToPDS");
                    finder = new RevaultFinderActionVaultToPDS(
                            oldVault, revaultSessionId);
                    internalTimer.startTimer();
                    executionItems += revaultStep(finder, revaultSessionId, eventName1, executionItems,
                            fvSession, exVecListContainerClassesOnly);
                    internalTimer.endTimer("Finder. Retrieved all vaultToPDS");
                }

                // These three steps always run, in this order: other vaults into this vault, this
                // vault out to other vaults, then PDS into this vault. Each step is timed on its
                // own.
                String eventName2 = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                finder = new RevaultFinderActionOtherVaultsToCurVault(
                        oldVault, revaultSessionId);
                exVecList = exVecContainerClassesOnly;
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName2, executionItems, fvSession,
                        exVecList);
                internalTimer.endTimer("Finder. Retrieved all OtherVaults->CurVault");

                String eventName3 = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                finder = new RevaultFinderActionCurVaultToOtherVaults(
                        oldVault, revaultSessionId);
                exVecList = vecClassesExcludeVector;
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName3, executionItems, fvSession,
                        exVecList);
                internalTimer.endTimer("Finder. Retrieved all CurVault->OtherVaults");


                String eventName4 = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                exVecList = exVecContainerClassesOnly;
                finder = new RevaultFinderActionPDSToVault(
                        oldVault, revaultSessionId);
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName4, executionItems, fvSession,
                        exVecList);
                internalTimer.endTimer("Finder. Retrieved all PDSToVault");
            }

            //additional runthrough for PDS TO SYS TARGER
            if (oldVault.isDefaultTargetForSystemObjects() && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                String eventName0 = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                finder = new RevaultFinderActionPDSToTargetForSiteVault(
                        oldVault, revaultSessionId);

                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName0, executionItems, fvSession,
                        null);
                internalTimer.endTimer("Finder. Retrieved all PDSToTargetForSiteVault");
            }

            // The abort check restores the session again, so it is done only when debug logging is
            // on. It changes nothing but the message.
            if (logger.isDebugEnabled()) {
                if (!isAbortRevaulting(fvSession)) {
                    logger.debug("Revaulting process finished at " + new java.util.Date() + " on vault: " + oldVault.getName());
                    logger.debug("Total number of execution items queued: " + executionItems);
                } else {
                    logger.debug("Revaulting process aborted at " + new java.util.Date() + " on vault: " + oldVault.getName());
                    logger.debug("Total number of execution items queued: " + executionItems);
                }
            } // end if (logger.isDebugEnabled())
        }
        catch (Throwable e) {
            // Every failure, including an Error, is logged and swallowed here. The flag is passed
            // on as hasError to the completion check in the finally block.
            SessionWasCompleted = true;
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            if (aTrx != null) {
                aTrx.rollback();
            }
            // This call always runs, with decrement true, so the count drops by one and the
            // session checks for completion. It pairs with the +1 added after the first commit.
            // The count therefore returns to its earlier value even when a step throws.
            fvSession = updateNumElemInRevSession(fvSession, -1, true, SessionWasCompleted);
        }

    }

    private RevaultingSession updateNumElemInRevSession(
            RevaultingSession fvSession,
            int diff,
            boolean decrement,
            boolean hasError) throws WTException {

        // With no session there is nothing to count, and null is returned.
        if (fvSession == null)
            return null;

        Transaction aTrx = new Transaction();    //BEGIN TRANSACTION

        try {
            aTrx.start();

            // Lock and restore so that the read-modify-write of totalRuns uses the current row.
            // Without this, two runs ending together could each read 2 from a stale copy, add -1
            // and both write 1 instead of 0.
            PersistenceServerHelper.manager.lock(fvSession,
                    FvProperties.REVAULTING_LOCK_TIME,
                    1);
            fvSession = (RevaultingSession) PersistenceServerHelper.manager.restore(fvSession);
            // diff is +1 when a run starts and -1 when it ends. Completion is checked only on the
            // decrement, so the count already excludes the finishing run.
            fvSession.setTotalRuns(fvSession.getTotalRuns() + diff);
            if (decrement) {
                fvSession.checkForCompletition(hasError);
            }

            fvSession = (RevaultingSession) PersistenceHelper.manager.save(fvSession);

            aTrx.commit();
            aTrx = null;             //COMMIT TRANSACTION
        } catch (WTException ex) {
            logger.warn(ex.getMessage(), ex);
        } finally {
            if (aTrx != null) {
                aTrx.rollback();
            }
        }

        return fvSession;
    }

    private void markMountInvalid(FvMount mount) throws WTException {
        FvMountStatus bs = FvMountStatus.INVALID;
        Transaction aTrx = new Transaction();
        try {
            aTrx.start();

            // Lock and restore so the status write starts from the current row rather than the
            // caller's copy.
            PersistenceServerHelper.manager.lock(mount);

            mount = (FvMount) PersistenceServerHelper.manager.restore(mount);
            mount.setStatus(bs);
            mount.setLastStatusUpdateTime(new java.sql.Timestamp(System.currentTimeMillis()));

            PersistenceServerHelper.manager.update(mount);

            aTrx.commit();
            aTrx = null;             //COMMIT TRANSACTION
        } finally {
            if (aTrx != null) {
                aTrx.rollback();
            }
        }
    }

    private void invalidateMountSet(QueryResult qr) throws WTException {
        invalidateMountSet(qr, false);
    }

    private void invalidateMountSet(QueryResult qr, boolean isClassRestricted) throws WTException {
        FvMount mount = null;
        Object qe = null;
        Persistable[] perParams = null;
        while (qr.hasMoreElements()) {
            // Class-restricted results hold one Persistable[] per row, with the mount in the first
            // slot. Otherwise each element is the mount itself.
            if (isClassRestricted) {
                perParams = (Persistable[]) qr.nextElement();
                mount = (FvMount) perParams[0];
            } else {
                mount = (FvMount) qr.nextElement();
            }
            // Each mount is invalidated in its own transaction. An error partway through leaves
            // the earlier mounts already marked INVALID.
            markMountInvalid(mount);
        }
    }

    private boolean validateHostName(String hostName) {
        try {
            // This only checks that the name resolves, and the address is discarded. The lookup
            // may block on name resolution.
            InetAddress ia = InetAddress.getByName(hostName);
        } catch (UnknownHostException ue) {
            return false;
        }
        return true;
    }

    private Vector getHostMounts(FvHost theHost, boolean lockMode) throws WTException {
        Vector vecMounts = new Vector();
        QuerySpec querySpecMount = new QuerySpec(FvMount.class);
        // lockMode goes straight to the query's lock setting. The public overload always passes
        // false.
        querySpecMount.setLock(lockMode);
        // This selects the mounts whose role B reference points at this host.
        querySpecMount.appendWhere(new SearchCondition(
                FvMount.class,
                "roleBObjectRef.key.id",
                "=",
                PersistenceHelper.getObjectIdentifier(theHost).getId()));

        QueryResult qrMount = PersistenceHelper.manager.find(querySpecMount);
        while (qrMount.hasMoreElements()) {
            vecMounts.addElement((FvMount) qrMount.nextElement());
        }
        return vecMounts;
    }

    public Vector getHostMounts(FvHost theHost) throws WTException {
        return (getHostMounts(theHost, false));
    }

}
