/*
 * Holds one content item of a local file vault and either reads the content of an existing stored
 * item or writes incoming content into a stored item placed in a vault folder. A write runs inside
 * a transaction with a StoreStreamListener: prepareForMove picks a writable vault and folder and
 * creates the stored item if there is none, the inner storeStream writes the bytes, and the item
 * is then marked moved, saved and committed, with a rollback if anything throws. Reads and URL
 * building resolve the local mount, allowing read-only mounts. They quarantine a Streamed item
 * whose file is missing or whose length differs from the size recorded in the database. The fields
 * sitem, vault, activeFolder, targetStreamId and uniqueSequenceNumber are shared by these paths,
 * and prepareForMove must run before the inner storeStream because only it sets activeFolder.
 */
package wt.fv.contentmover;

import java.io.InputStream;

import org.apache.log4j.Logger;

import wt.content.QuarantinedContentManager;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fv.FileFolder;
import wt.fv.FileNameUSNPool;
import wt.fv.FvHelper;
import wt.fv.FvMount;
import wt.fv.FvMountStatus;
import wt.fv.Revaultable;
import wt.fv.StandardFvService;
import wt.fv.StoreStreamListener;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.fv.uploadtocache.BackupedFile;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.SiteSecurity;
import wt.intersvrcom.URLAuthenticator;
import wt.method.MethodContext;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileWriter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.contentmover.ObjStorageContentMover;
import wt.objectstorage.exception.ContentFileAlreadyExistsException;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.objectstorage.exception.ContentFileDoesNotExistsException;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.wrmf.delivery.FileIS;
import wt.wrmf.transport.Pipe;
import wt.wrmf.transport.PipeFactory;
import wt.wrmf.transport.httptransport.HTTPPipeAdapter;

/**
 * implements item as stored in the local vault
 * only stored item as complete
 * facilitate instantiation of object by limited information
 * eg. only vault object or only stream_id etc.
 * later the object creates an empty new stream and fills it up from stream/file
 */
public class LocalVaultItem implements Item {
    /**
     * Uses the same logger as ContentMover, so mover classes and items log to one category.
     */
    private static Logger logger = ContentMover.getLogger();
    /**
     * Item being read or written; it stays null for the vault and stream-id constructor until
     * prepareForMove creates it, and after a store it holds the saved and refreshed instance.
     */
    private StoredItem sitem = null;
    /**
     * Destination vault; when it is null but sitem is set, prepareForMove takes it from the folder
     * of sitem.
     */
    private Vault vault = null;
    /**
     * -1 means no stream id was given; prepareForMove copies the value onto a newly created stored
     * item.
     */
    private long targetStreamId = -1;
    /**
     * Sequence number of the source item, handed to FileNameUSNPool to get the number for a newly
     * created target item.
     */
    private long uniqueSequenceNumber = -1;
    /**
     * Set only by prepareForMove; the inner storeStream refuses to write while it is still null.
     */
    private FileFolder activeFolder = null;
    private final static String FV_RESOURCE = "wt.fv.fvResource";
    private final static String QUARANTINE_RESOURCE = "wt.content.quarantineContentResource";

    /**
     * Passed to ContentFileWriter.storeStream on the writer path only; the ObjStorageContentMover
     * path ignores it.
     */
    private boolean allowRemoveOfOldFile = false;

    /**
     * @return the allowRemoveOfOldFile
     */
    public boolean isAllowRemoveOfOldFile() {
        return allowRemoveOfOldFile;
    }

    /**
     * @param allowRemoveOfOldFile the allowRemoveOfOldFile to set
     */
    public void setAllowRemoveOfOldFile(boolean allowRemoveOfOldFile) {
        this.allowRemoveOfOldFile = allowRemoveOfOldFile;
    }

    /**
     * @param sitem - persisted stored sitem whose stream is to be retrieved
     */
    public LocalVaultItem(StoredItem sitem) throws WTException {
        // Read-side constructor: the item must be non-null and already persistent, and vault stays
        // null, so a later write reuses the folder of this item.
        if (sitem == null) {
            String msg = "incorrect call to constructor. i/p StoredItem must not null";
            logger.debug(msg);
            throw new WTException(msg);
        }
        if (!(PersistenceHelper.isPersistent(sitem))) {
            String msg = "incorrect call to constructor. i/p StoredItem must be persistent";
            logger.debug(msg);
            throw new WTException("Incorrect initialization - stored item must be already persisted");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("LocalVaultItem created for item " + sitem);
        }
        this.sitem = sitem;
    }

    /**
     * @param vault - important parameter as this will determine destination folder to store stream into
     * @param strId - streamId of the object to get from source. 
     * this would also be the streamId of the destination vault object
     * @param usn - unique sequence number of the source object
     * @throws WTException - thrown in case passed parameters are null
     */
    public LocalVaultItem(Vault vault, long strId, long usn) throws WTException {
        // Write-side constructor with no stored item; prepareForMove later creates one in the
        // active folder of the vault, with strId as its stream id and a number derived from usn,
        // and strId itself is not checked.
        if (vault == null) {
            String msg = "incorrect call to constructor. i/p destinationVault must not null";
            logger.debug(msg);
            throw new WTException(msg);
        }
        this.vault = vault;
        this.targetStreamId = strId;
        this.uniqueSequenceNumber = usn;
        if (logger.isDebugEnabled()) {
            logger.debug("LocalVaultItem created for vault " + this.vault +
                         " and streamId = " + this.targetStreamId);
        }
    }

    /**
     * @param vault - important parameter as this will determine destination folder to store stream into
     * @throws WTException - thrown in case passed parameters are null
     */
    public LocalVaultItem(StoredItem sitem, Vault vault) throws WTException {
        // Unlike the first constructor, this one accepts a non-persistent item and only logs when
        // it is persistent. Because vault is non-null, prepareForMove moves the item into the
        // active folder of the vault instead of keeping its current folder.
        if (sitem == null) {
            String msg = "incorrect call to constructor. i/p StoredItem must not null";
            logger.debug(msg);
            throw new WTException(msg);
        }
        if (vault == null) {
            String msg = "incorrect call to constructor. i/p destinationVault must not null";
            logger.debug(msg);
            throw new WTException(msg);
        }
        if (PersistenceHelper.isPersistent(sitem)) {
            logger.debug("using existing StoredItem");
        }
        this.sitem = sitem;
        this.vault = vault;
        targetStreamId = sitem.getStreamId();
        if (logger.isDebugEnabled()) {
            logger.debug("LocalVaultItem created for item " + sitem +
                         " vault " + this.vault);
        }
    }

    /**
     * Returns null for an item built from vault, stream id and sequence number until a store has
     * created the stored item.
     */
    public Revaultable getItem() {
        return this.sitem;
    }


    /**
     * Wraps the physical file of the first content file, so the quarantine and size checks in
     * getStoredItemFile run before any bytes are sent.
     */
    public FileIS getPayloadStreamForRemoteTransfer() throws WTException {
        if (sitem == null) {
            throw new WTException("Improper object initialization. Use this api only with a persisted stored item");
        }
        logger.debug("PayloadStream of type FileIS returned");
        return new FileIS(getStoredItemFile().getPhysicalFile());
    }

    /**
     * Needs a stored item; the stream comes from getStoredItemFileStream with its quarantine and
     * size checks, and the caller must close it.
     */
    public InputStream retrieveStream() throws WTException {
        if (sitem == null) {
            String msg = "Improper object initialization. Use this api only with a pre-existing stored item";
            logger.debug(msg);
            throw new WTException(msg);
        }
        return getStoredItemFileStream();
    }

    /**
     * Used when a storage-level mover exists for the source and target mount types; the input
     * stream argument is null, so the inner method takes the mover branch.
     */
    public StoredItem storeFile(ContentFile srcFile,
                                ObjStorageContentMover contentMover) throws WTException {
        return storeStream(null, srcFile, contentMover);
    }

    /**
     * Wraps the inner write in a transaction whose listener is registered as a local transaction
     * listener.
     */
    private StoredItem storeStream(InputStream is, ContentFile srcFile,
                                   ObjStorageContentMover contentMover)  throws WTException {
        long size = 0;
        /*
            store the StoredItem in the database only when the entire operation 
            is successful. This will set isMoved flag 
        */
        Transaction tx = new Transaction();
        // The listener is told of each stage, namely getting the folder, preparing the upload and
        // any write failure, by prepareForMove and the inner storeStream.
        StoreStreamListener listener = new StoreStreamListener();
        try {
            tx.start();
            tx.addLocalTransactionListener(listener);
            prepareForMove(listener);
            this.storeStream(is, srcFile, contentMover, listener);
            // The byte count is read here before save so that it can be put back on the refreshed
            // object below.
            size = sitem.getFileSize();
            try {
                // A veto on the moved flag becomes a ContentFileCanNotBeStoredException, which
                // escapes through the finally block and rolls the transaction back.
                sitem.markMoved(true);
            } catch (wt.util.WTPropertyVetoException wptve) {
                throw new ContentFileCanNotBeStoredException(wptve);
            }
            // now save to database
            sitem = (StoredItem)PersistenceHelper.manager.save(sitem);
            tx.commit();
            // Nulling tx after commit makes the finally block roll back only when an exception
            // left the try before the commit.
            tx = null;
        } finally {
            if (tx != null)
                tx.rollback();
        }
        // Reloads the item after the commit. The size written in this call is then reapplied to it
        // unless that size was 0, so an empty write leaves the reloaded value.
        sitem = (StoredItem)PersistenceHelper.manager.refresh(sitem);
        if (size != 0)
            sitem.setFileSize(size);

        return sitem;
    }

    /**
     * Does the actual write and expects prepareForMove to have run, because it needs activeFolder.
     * It takes either a stream, or a source file together with a mover.
     */
    private StoredItem storeStream(InputStream is, ContentFile srcFile,
                                   ObjStorageContentMover contentMover,
                                   StoreStreamListener listener)  throws WTException {
        if (sitem == null) {
            String msg =
                "the stored item is not set with a persisted object which has folder and streamid set";
            logger.debug(msg);
            throw new WTException("Inappropriate initialization before call to this function");
        }
        if (activeFolder == null) {
            String msg = "folder not set for sitem" + sitem;
            logger.debug(msg);
            throw new WTException("Improper initialization - folder not set in stored item");
        }
        logger.debug("storing stream to sitem");
        // Passing false means a READ_ONLY mount is rejected for writing, while VALID and UNKNOWN
        // mounts are accepted.
        final String mountPath = getMountPath(false);
        if (logger.isDebugEnabled()) {
            logger.debug("mount path for store is " + mountPath);
        }
        final FileFolder fileFolder =
            StandardFvService.getFileFolderFromCache((ObjectIdentifier)sitem.getFolderReference().getKey());
        final String mountType = FvHelper.service.getMountType(fileFolder);
        // The BackupedFile gives the destination content files for this item name under the mount
        // path; the writer uses the first one and the mover uses all of them.
        BackupedFile bf =
            new BackupedFile(mountType, mountPath, sitem.getName());

        // A null listener skips upload preparation; both callers in this class pass a listener.
        if (listener != null) {
            logger.debug("this is an internal call - so preparing listener for upload");
            try {
                listener.prepareToUpload(sitem.getFolder(), bf, mountPath,
                                         sitem.getName());
            } catch (ContentFileCanNotBeStoredException e) {
                logger.debug("Error in prepareToUpload: informing listener that write has failed for folder - " +
                             sitem.getFolder());
                listener.informWriteFailed();
                throw e;
            }
        }
        long bytesWritten = 0;
        // On the mover path the result is the count returned by the last move, so two content
        // files of 1024 bytes each give bytesWritten = 1024, not 2048.
        if (srcFile != null && contentMover != null) {
            ContentFile mountFiles[] = bf.getContentFiles();
            for (ContentFile dest : mountFiles) {
                bytesWritten = contentMover.move(srcFile, dest);
            }
        } else {
            // On the writer path only the first content file is written; -1 is passed as the size
            // argument along with the allowRemoveOfOldFile flag.
            ContentFileWriter writer =
                ContentManagerFactory.getContentManager(mountType).getContentFileWriter(bf.getFirstContentFile());
            try {
                bytesWritten =
                        writer.storeStream(is, bf, -1, allowRemoveOfOldFile);
            } catch (ContentFileAlreadyExistsException e) {
                listener.setContentFile(null);
                throw e;
            } catch (ContentFileCanNotBeStoredException ce) {
                // The listener hears of a failed write only when the writer itself flags a write
                // exception.
                if (writer.isWriteException() && listener != null) {
                    listener.informWriteFailed();
                }
                throw ce;
            }

        }
        // The size is set here but saved only by the calling method.
        sitem.setFileSize(bytesWritten);
        return sitem;
    }

    /**
     * Pulls the stream of the source item through its own retrieveStream and stores it through the
     * writer path.
     */
    public StoredItem storeStream(Item sourceItem) throws WTException {
        return storeStream(sourceItem.retrieveStream());
    }

    public StoredItem storeStream(InputStream is) throws WTException {
        return storeStream(is, null, null);
    }

    /**
     * Finds the local mount of the folder of sitem, so sitem and its folder reference must be set.
     * A missing mount fails with key "5". A status other than VALID or UNKNOWN fails with the key
     * from invalidMountKey, unless isReadOnlyOK is set and the status is READ_ONLY.
     */
    private String getMountPath(boolean isReadOnlyOK) throws WTException {
        String mountPath = null;
        final FvMount mount =
            StandardFvService.getLocalMount(StandardFvService.getFileFolderFromCache((ObjectIdentifier)sitem.getFolderReference().getKey()));
        if (mount == null) {
            logger.debug("could not get local mount");
            throw new ContentFileDoesNotExistsException(FV_RESOURCE, "5",
                                                        null);
        }
        mountPath = mount.getPath();
        final FvMountStatus mountStatus = mount.getStatus();
        boolean isMountStatusValid =
            mountStatus.equals(FvMountStatus.VALID) || mountStatus.equals(FvMountStatus.UNKNOWN);
        if (isReadOnlyOK) {
            isMountStatusValid =
                    isMountStatusValid || mountStatus.equals(FvMountStatus.READ_ONLY);
        }
        if (!isMountStatusValid) {
            logger.debug("mount " + mountPath + "is not valid. Mount Status = " +
                         mountStatus);
            throw new ContentFileDoesNotExistsException(FV_RESOURCE,
                                                        StandardFvService.invalidMountKey(mountStatus),
                                                        null);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("mount path retrieved successfully - " + mountPath);
        }
        return mountPath;
    }

    public ContentFile getStoredItemFile() throws WTException {
        Streamed streamedObj = null;
        // Items that are not Streamed skip every quarantine and size step below.
        if (sitem instanceof Streamed) {
            streamedObj = (Streamed)sitem;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("get File for the StoredItem" + sitem);
        }

        // An item that is already quarantined is handed to the quarantine manager before the file
        // is resolved.
        if (streamedObj != null && streamedObj.isQuarantined()) {
            logger.debug("attempt to download/fetch quarantined item " +
                         sitem);
            QuarantinedContentManager quaraMgr =
                QuarantinedContentManager.getQuarantinedContentManager();
            quaraMgr.onQuarantinedContentDownloadAttempt(streamedObj); 
        }
        // in future when required please remove following limitation of using the first file only
        final FileFolder fileFolder =
            StandardFvService.getFileFolderFromCache((ObjectIdentifier)sitem.getFolderReference().getKey());
        final String mountType = FvHelper.service.getMountType(fileFolder);
        final BackupedFile bf =
            new BackupedFile(mountType, getMountPath(true),
                             sitem.getName());
        // Passing true to getMountPath lets reads come from a read-only mount.
        final ContentFile cf = bf.getFirstContentFile();
        try {
            // When the database size is positive, the real file length is stored on the item and
            // compared with it. For example, a database size of 2048 and a file of 2000 bytes
            // quarantines the item for a size mismatch and throws, while a database size of 0
            // skips the check.
            if (streamedObj != null) { //meta-data size check
                if (streamedObj.getDbFileSize() > 0) { //size is set
                    streamedObj.setFileSize(cf.length());
                    if (streamedObj.getFileSize() !=
                        streamedObj.getDbFileSize()) {
                        logger.debug("Actual content file size does not match the size referenced in meta-data");
                        final QuarantinedContentManager quaraMgr =
                            QuarantinedContentManager.getQuarantinedContentManager();
                        quaraMgr.quarantineContent_SizeInconsistency(streamedObj); 
                        throw new WTException(QUARANTINE_RESOURCE,
                                              "REASON_FILE_SIZE_DIFF",
                                              null);
                    }
                } else {
                    logger.debug("meta-data file size is not set for this content.");
                }
            }
        } catch (ObjectStorageException ose) {
            // A missing file quarantines the item, logs the absolute path at error level, and then
            // throws a generic not-found exception without the path; other storage errors are
            // wrapped in a WTException.
            if (ose instanceof ContentFileDoesNotExistsException) {
                logger.debug("file does not exist for the item " + sitem);
                final QuarantinedContentManager quaraMgr =
                    QuarantinedContentManager.getQuarantinedContentManager();
                quaraMgr.quarantineContent_FileDNE(streamedObj); 
                ContentFileDoesNotExistsException cfdne1 =
                    new ContentFileDoesNotExistsException(FV_RESOURCE, "6",
                                                          new Object[] { cf.getAbsolutePath() });
                logger.error(cfdne1.getLocalizedMessage(), cfdne1);
                throw new ContentFileDoesNotExistsException(FV_RESOURCE,
                                                            "CONTENT_FILE_NOT_FOUND",
                                                            null);
            } else
                throw new WTException(ose);
        }
        return cf;
    }


    /**
     * Opens a read stream through the storage manager for the mount type, using mount path +
     * separator + item name as the path, instead of going through BackupedFile as the other read
     * methods do.
     */
    public InputStream getStoredItemFileStream() throws WTException {
        InputStream is = null;
        long size = 0;
        Streamed streamedObj = null;
        if (sitem instanceof Streamed) {
            streamedObj = (Streamed)sitem;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("get File for the StoredItem" + sitem);
        }
        /*
             Check if this is quarantined item and
             take further action as per quarantine policy
         */
        if (streamedObj != null && streamedObj.isQuarantined()) {
            logger.debug("attempt to download/fetch quarantined item " +
                         sitem);
            final QuarantinedContentManager quaraMgr =
                QuarantinedContentManager.getQuarantinedContentManager();
            quaraMgr.onQuarantinedContentDownloadAttempt(streamedObj); 
        }
        // in future when required please remove following limitation of using the first file only

        String mountPath = getMountPath(true);

        final FileFolder fileFolder =
            StandardFvService.getFileFolderFromCache((ObjectIdentifier)sitem.getFolderReference().getKey());
        // mount type is looked up with access enforcement switched off
        boolean wasAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
        String mountType;
        try {
            // Enforcement is restored in finally, so a failing mount-type lookup cannot leave
            // access enforcement switched off for the session.
            mountType = FvHelper.service.getMountType(fileFolder);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(wasAccessEnforced);
        }

        final ContentStorageManager csm =
            ContentManagerFactory.getContentManager(mountType);
        // A mount type with no registered storage manager fails with the mount type as the message
        // argument.
        if (csm == null) {
            throw new WTException(FV_RESOURCE, "CONTENT_MANAGER_NOT_FOUND",
                                  new Object[] { mountType });


        }
        ContentFile file = null;
        // Any storage error while creating or opening the file quarantines a Streamed item as
        // missing. The detailed error logs the mount path instead of the file path, and the caller
        // gets a generic not-found exception.
        try {
            String fullPath = mountPath + csm.getPathSeperator() + sitem.getName();
            file = csm.createNewFile(fullPath);
            is = csm.getContentFileReader(file).fetchContentStream();
        } catch (ObjectStorageException e) {
            if (streamedObj != null) {
                final QuarantinedContentManager quaraMgr =
                    QuarantinedContentManager.getQuarantinedContentManager();
                quaraMgr.quarantineContent_FileDNE(streamedObj);
                logger.debug("Exception occured for streamed vault object - quarantining object " +
                             sitem, e);
            } else {
                logger.debug("Exception occured for vault object " + sitem,
                             e);
            }
            ContentFileDoesNotExistsException cfdne1 =
                new ContentFileDoesNotExistsException(FV_RESOURCE, "6",
                                                      new Object[] { mountPath });
            logger.error(cfdne1.getLocalizedMessage(), cfdne1);
            throw new ContentFileDoesNotExistsException(FV_RESOURCE,
                                                        "CONTENT_FILE_NOT_FOUND",
                                                        null);
        }
        // The length is read only after the stream has opened, so a missing file is caught by the
        // block above first.
        size = file.length();
        if (logger.isDebugEnabled()) {
            logger.debug("stream retrieved successfully " + sitem);
        }
        // Same size check as in getStoredItemFile. Here the open stream is closed before throwing,
        // so no handle is left open, and a failure to close is only logged.
        if (streamedObj != null && streamedObj.getDbFileSize() >
                0) { //size is set
            streamedObj.setFileSize(size);
            if (streamedObj.getFileSize() !=
                streamedObj.getDbFileSize()) {
                logger.debug("Actual content file size does not match the size referenced in meta-data");
                try {
                    is.close();
                } catch (java.io.IOException ioe) {
                    logger.debug("could not close content stream for " + sitem, ioe);
                }
                final QuarantinedContentManager quaraMgr =
                    QuarantinedContentManager.getQuarantinedContentManager();
                quaraMgr.quarantineContent_SizeInconsistency(streamedObj); 
                throw new WTException(QUARANTINE_RESOURCE,
                                      "REASON_FILE_SIZE_DIFF",
                                      null);
            }
        } else {
            logger.debug("meta-data file size is not set for this content.");
        }
        // The caller owns the returned stream and must close it.
        return is;
    }

    /*
     * sets up the target folder and, when needed, a new stored item
     * before content is stored
     */
    void prepareForMove(StoreStreamListener listener) throws WTException {
        // A non-null MULTITHREADED_REPLICATION entry in the method context, whatever its value,
        // lets an existing item be written into a read-only folder.
        MethodContext context = MethodContext.getContext();
        String replicationMultithreadedInstalled = null;
        if (context != null) {
            replicationMultithreadedInstalled =
                    (String)context.get("MULTITHREADED_REPLICATION");
        }
        // First case: an existing item with no vault keeps its own folder and stream id, and the
        // vault comes from that folder.
        if (sitem != null && vault == null) {
            activeFolder = sitem.getFolder();
            vault = activeFolder.getVault();
            // Both cases refuse a vault that is not write-enabled, with key "4".
            if (!(vault.isWriteEnabled())) {
                logger.debug("vault is not writable" + vault);
                throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "4",
                                                             null);
            }
            if (activeFolder.isReadOnly() &&
                replicationMultithreadedInstalled == null) {
                logger.debug("no active folder found for vault" + vault);
                throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "4",
                                                             null);
            }
            targetStreamId = sitem.getStreamId();
            // The listener gets the same prepare and got-folder calls as in the other case,
            // although the folder here is already known.
            listener.prepareToGetFolder(vault);
            listener.informGotFolderOk();
        } else {
            // Second case: a vault was given, so the item is created if needed and placed in the
            // active folder of the vault.
            if (!(vault.isWriteEnabled())) {
                logger.debug("vault is not writable" + vault);
                throw new ContentFileCanNotBeStoredException(FV_RESOURCE,
                                                             "4", null);
            }
            try {
                logger.debug("creating new StoredItem");
                listener.prepareToGetFolder(vault);

                // No active folder fails with key "11". Because this is inside the try, that
                // exception is caught below and wrapped again in a new
                // ContentFileCanNotBeStoredException.
                activeFolder = StandardFvService.getActiveFolder(vault);
                if (activeFolder == null) {
                    logger.debug("no active folder found for vault" + vault);
                    throw new ContentFileCanNotBeStoredException(FV_RESOURCE,
                                                                 "11",
                                                                 null);
                }
                listener.informGotFolderOk();
                // An existing stored item is not replaced; only its folder reference is changed to
                // the active folder.
                if (sitem == null) {
                    sitem = vault.getNewStoredItemForMove();
                    sitem.setStreamId(targetStreamId);
                    // The sequence number of the new item is derived from the source number
                    // through FileNameUSNPool rather than copied from it.
                    sitem.setUniqueSequenceNumber(FileNameUSNPool.getUniqueSequenceNumberForTargetItem(uniqueSequenceNumber));
                    logger.debug("new item created");
                }
                sitem.setFolderReference(ObjectReference.newObjectReference(activeFolder));
                logger.debug("prepare for move completed");
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                throw new ContentFileCanNotBeStoredException(e);
            }
        }
    }

    @Override
    public String getURLOfContent(Boolean gzipIt) throws WTException {
        //validate existence of file
        FvMount fvmount = null;
        String siteUrl = null, contentURL = null;
        fvmount =
                StandardFvService.getLocalMount(StandardFvService.getFileFolderFromCache((ObjectIdentifier)sitem.getFolderReference().getKey()));

        // Here the mount type is taken from the local FvMount, whereas the read methods take it
        // from the file folder.
        String mountType = FvHelper.service.getMountType(fvmount);

        final BackupedFile bf =
            new BackupedFile(mountType, getMountPath(true),
                             sitem.getName());
        ContentFile cf =
            bf.getFirstContentFile();

        // Only Streamed items are checked for a missing file or a size mismatch; other items go
        // straight to building the URL.
        if (sitem instanceof Streamed) {
            if (!cf.exists()) {
                logger.debug("file does not exist for the item " + sitem);
                QuarantinedContentManager quaraMgr =
                    QuarantinedContentManager.getQuarantinedContentManager();
                quaraMgr.quarantineContent_FileDNE((Streamed)sitem); 
                ContentFileDoesNotExistsException cfdne1 =
                    new ContentFileDoesNotExistsException(FV_RESOURCE, "6",
                                                          new Object[] { cf.getAbsolutePath() });
                logger.error(cfdne1.getLocalizedMessage(), cfdne1);
                throw new ContentFileDoesNotExistsException(FV_RESOURCE,
                                                            "CONTENT_FILE_NOT_FOUND",
                                                            null);
            } else if (((Streamed)sitem).getDbFileSize() > 0) {
                if (cf.length() != ((Streamed)sitem).getDbFileSize()) {
                    logger.debug("Actual content file size does not match the size referenced in meta-data");
                    QuarantinedContentManager quaraMgr =
                        QuarantinedContentManager.getQuarantinedContentManager();
                    quaraMgr.quarantineContent_SizeInconsistency((Streamed)sitem); 
                    throw new WTException(QUARANTINE_RESOURCE,
                                          "REASON_FILE_SIZE_DIFF",
                                          null);
                }
            } else {
                logger.debug("meta-data file size is not set for this content.");
            }
        }

        Site srcSite = InterSvrComHelper.service.getLocalSite();
        siteUrl = srcSite.getUrl();
        if (logger.isDebugEnabled()) {
            logger.debug(" actual content Site " + srcSite.getName());
            logger.debug(" Source Folder Id " + sitem.getFolderReference());
            logger.debug(" Source item Seq no " + sitem.getName());
        }
        //Form a URL with a itemId for particular folder Ids
        Pipe pipe =
            (!gzipIt) ? PipeFactory.createPipe("HttpPipe") : PipeFactory.createPipe("GZIPHttpPipe");
        String pullSetupName =
            (HTTPPipeAdapter.RECONN_SUPPORTED) ? "performPullWithResumption" : "performPullIS";
        contentURL = new StringBuffer(siteUrl).append("/")
                  .append(pipe.getClass().getName())
                  .append("/")
                  .append(pullSetupName)
                  .toString();
        String itemId =
            PersistenceHelper.getObjectIdentifier(sitem).getStringValue();
        String prmMethodKey =
            new StringBuffer("mk=").append(pipe.getClass().getName()).toString();
        contentURL =
                new StringBuffer(contentURL).append("?itemId=").append(itemId).append("&").append(prmMethodKey).toString();
        logger.debug("Content Pull URL Of content Site : " + contentURL);
        // The URL is signed with null security and null site arguments.
        return URLAuthenticator.sign(contentURL, (SiteSecurity)null,
                                     (Site)null);
    }

    /**
     * this method is same as storeStream, except that this
     * goes for global transaction listener which is setup 
     * at the beginning of tranasaction.
     * @return stored item of the current item
     * @param is - actual array of bytes as is to be 
     * stored with the vault manager
     * @throws WTException
     */
    public StoredItem storeStreamWithGlobalTransactionListener(InputStream is) throws WTException {
        long size = 0;
        /*
            store the StoredItem in the database only when the entire operation 
            is successful. This will set isMoved flag 
        */
        Transaction tx = new Transaction();
        StoreStreamListener listener = new StoreStreamListener();
        try {
            tx.start();
            // Unlike the private storeStream, the listener is registered through the static
            // Transaction.addTransactionListener rather than on this transaction object. Only the
            // writer path is used, because no source file or mover is passed.
            Transaction.addTransactionListener(listener);
            prepareForMove(listener);
            this.storeStream(is, null, null, listener);
            size = sitem.getFileSize();
            try {
                sitem.markMoved(true);
            } catch (wt.util.WTPropertyVetoException wptve) {
                throw new ContentFileCanNotBeStoredException(wptve);
            }
            // now save to database
            sitem = (StoredItem)PersistenceHelper.manager.save(sitem);
            tx.commit();
            tx = null;
        } finally {
            if (tx != null)
                tx.rollback();
        }
        // As in storeStream, the item is refreshed after the commit and a non-zero written size is
        // put back on it.
        sitem = (StoredItem)PersistenceHelper.manager.refresh(sitem);
        if (size != 0)
            sitem.setFileSize(size);

        return sitem;
    }
}
