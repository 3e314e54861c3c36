/*
 * Records a copy of a file-vault item at a destination without moving any content bytes. There are
 * two paths: a new replicated item is created and saved in a replica vault's active folder, or a
 * target item that is already persisted is marked as moved. Each database change runs in its own
 * transaction, which is rolled back unless it commits. After a commit, and only when the
 * logReplItemInTempFile property is on, a copy command for the physical file is appended to a
 * vector held in the current MethodContext, which leaves the real file copy to whatever reads that
 * vector.
 */
package wt.fv.contentmover;

import java.io.IOException;
import java.util.Vector;

import wt.content.StreamData;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fv.FileFolder;
import wt.fv.FileNameUSNPool;
import wt.fv.FvHelper;
import wt.fv.FvItem;
import wt.fv.FvMount;
import wt.fv.Revaultable;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.fv.master.ReplicaVault;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.method.MethodContext;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class ContentNonTransferMover extends ContentMover {

    /**
     * Every path reads this. The constructor that was used decides whether destinationVault or
     * destItem is set, and move() picks its path by whether destItem is null.
     */
    private Revaultable source = null;
    private Vault destinationVault = null;
    /**
     * Read once when the class loads and shared by all instances; it defaults to false, in which
     * case no copy command is recorded.
     */
    private static boolean storePathInTempFile = false;
    private StoredItem destItem = null;
    /**
     * The first token of every recorded command line; it defaults to "cp".
     */
    private static String COPYCMD;

    static {
        try {
            storePathInTempFile = WTProperties.getServerProperties().getProperty("wt.fv.logReplItemInTempFile", false);
            COPYCMD = WTProperties.getServerProperties().getProperty("wt.fv.ContentNonTransferMover.COPYCMD", "cp");
        }
        catch (IOException ex) {
            // If the server properties cannot be read, class loading fails, so no mover of this
            // type can be created.
            logger.error(ex.getLocalizedMessage(), ex);
            throw new ExceptionInInitializerError(ex);
        }
    }

    public ContentNonTransferMover(Revaultable source, Vault destinationVault) {
        this.destinationVault = destinationVault;
        this.source = source;
    }

    public ContentNonTransferMover(Revaultable source, StoredItem dest) {
        this.destItem = dest;
        this.source = source;
    }

    /**
     * Creates the target item without copying content. If enabled by
     * <code>wt.fv.logReplItemInTempFile</code>, the copy command for the
     * physical file is recorded for later execution.
     */
    public Revaultable move() throws WTException {
        // Only FvItem sources are accepted; any other source throws before anything is created or
        // saved.
        if( !(source instanceof FvItem) ) {
          throw new WTException("Cannot replicate StreamData with "+
            "wt.fv.disableReplContentCopy=true");
        }
        if(destItem == null) {
            return  createAndMoveItem();
        }
        return movePrecreatedItem();
    }

    public Revaultable createAndMoveItem() throws WTException {
        ReplicatedItem	newItem		= null;
    	// For a destination that is not a ReplicaVault this whole block is skipped and the method
    	// returns null.
    	if (destinationVault instanceof ReplicaVault) {
    		// The writability and active-folder checks run before the transaction opens, so a
    		// failure here leaves nothing saved.
    		if (!destinationVault.isWriteEnabled()) {
    			logger.debug("vault is not writable" + destinationVault);
    			throw new WTException("Vault is not writable" + destinationVault);
    		}
    		FileFolder destFolder = StandardFvService.getActiveFolder(destinationVault);
    		if (destFolder == null) {
    			logger.debug("no active folder found for vault" + destinationVault);
    			throw new WTException("no active folder found for vault" + destinationVault);
    		}
    		newItem = (ReplicatedItem)destinationVault.getNewStoredItemForMove();
    		Transaction transaction = null;
    		try {
    			transaction = new Transaction();
    			transaction.start();
    			newItem.setStreamId(source.getStreamId());
    			long uniqueSeqNum = 0;
    			if(source instanceof StreamData) {
    				uniqueSeqNum = ((StreamData)source).getUniqueSequenceNumber();
    			}
    			else {
    				uniqueSeqNum = ((StoredItem)source).getUniqueSequenceNumber();
    			}
    			// The target's unique sequence number comes from the pool, derived from the
    			// source's number, and is not copied from it directly.
    			newItem.setUniqueSequenceNumber(FileNameUSNPool.getUniqueSequenceNumberForTargetItem(uniqueSeqNum));
    			newItem.setFolderReference(ObjectReference.newObjectReference(destFolder));
    			newItem.setReplication(ReplicationStatus.REPLICATED);
    			newItem.setLastAccessedTimeInMilli(System.currentTimeMillis());
    			newItem = (ReplicatedItem)PersistenceHelper.manager.save(newItem);
    			transaction.commit();
                // Clearing the reference marks the commit; the finally block uses it to choose
                // between rollback and recording the copy command.
                transaction = null;
    		}
    		catch (WTPropertyVetoException e) {
    			e.printStackTrace();
    			throw new WTException(e);
    		}
            finally {
                if (transaction != null) {
                    transaction.rollback();
                }
                else {
                    	if ((source instanceof FvItem) && (storePathInTempFile)) {
                        	storePathInTempFile(destFolder, source, newItem);
                        }
                }
            }
    	}
		return newItem;
	}

    public Revaultable movePrecreatedItem() throws WTException {
        // Precondition: a target passed to the second constructor must already be in the database.
        if(PersistenceHelper.isPersistent(destItem) == false) {
            throw new WTException("Internal error: Incorrect initialization - stored item must be already persisted");
        }
        Transaction tr = null;
        try {
            tr = new Transaction();
            tr.start();
            boolean saveDestItem = false;
            try {
                // The item is saved only when markMoved reports a change, so a target already
                // marked moved causes no write.
                if(destItem.markMoved(true)) {
                    saveDestItem = true;
                }
            }
            catch(WTPropertyVetoException ex) {
                throw new WTException(ex);
            }

            if(saveDestItem) {
                destItem = (StoredItem)PersistenceHelper.manager.save(destItem);
                // The refresh makes the returned item reflect the persisted state after the save.
                destItem = (StoredItem)PersistenceHelper.manager.refresh(destItem);
            }
            tr.commit();
            tr = null;
    		// The copy command is recorded only after the commit, so a rolled-back move records
    		// nothing.
    		if ((source instanceof FvItem) && (storePathInTempFile)) {
        			storePathInTempFile(destItem.getFolder(), source, destItem);
        	}
            return destItem;
        }
        finally {
            if(tr != null) {
                tr.rollback();
            }
        }
    }



	/**
	 * Builds one line of the form "COPYCMD srcMount+sep+srcName destMount+sep+destName". For
	 * example, with "cp", source mount /a, separator "/" and names 01 and 02 on mount /b, the line
	 * is "cp /a/01 /b/02" followed by a newline.
	 */
	private void storePathInTempFile(FileFolder destFolder, Revaultable source, Revaultable destItem) throws WTException {
		Vector vector = null;
		String destMountPoint = null;
		String sourceMountPoint = null;
		String destPath = null;
		FvItem sourceItem = (FvItem)source;
		ReplicatedItem repItem = (ReplicatedItem)destItem;
		Long streamID = sourceItem.getStreamId();
		FileFolder folder = sourceItem.getFolder();
		// The mount type of the source folder picks the content manager, and its path separator is
		// used for both paths.
		ContentStorageManager contentManager =
				ContentManagerFactory.getContentManager(FvHelper.service.getMountType(folder));


		//destination
		if (destFolder.getVault().getSite().isLocalMaster()) {
	    	// This site is local, the file should exist one of the local mounts
	    	// We need to get the Mount that was requested
	    	logger.debug("fetching local mount for destination");
	        FvMount mount  = StandardFvService.getLocalMount(destFolder);
	        destMountPoint = mount.getPath();
	    }
	    else {
	    	logger.debug("fetching remote mount for destination - uses 1st mount if multiple mounts available");
	        Vector mounts = StandardFvService.getMountsToFolder(destFolder);
	        destMountPoint = ((FvMount)mounts.firstElement()).getPath();
	    }

		//source
		if (folder.getVault().getSite().isLocalMaster()) {
            logger.debug("fetching local mount for source item");
            FvMount mount = StandardFvService.getLocalMount(sourceItem.getFolder());
            sourceMountPoint = mount.getPath();
        }
        else {
        	logger.debug("fetching remote mount for source item - uses 1st mount if multiple mounts available");
            Vector mounts = StandardFvService.getMountsToFolder(folder);
            sourceMountPoint = ((FvMount)mounts.firstElement()).getPath();
        }

		MethodContext context = MethodContext.getContext();

		// When there is no context or no vector under WRITE_TO_VECTOR, only a debug message is
		// logged and nothing is recorded.
		if (context != null) {
			vector = (Vector) context.get("WRITE_TO_VECTOR");
		}

	    
		if (vector != null) {
			vector.add(COPYCMD +" "+ sourceMountPoint + contentManager.getPathSeperator() + sourceItem.getName() +" " + destMountPoint + contentManager.getPathSeperator() + repItem.getName()+ "\n");	
		}
		else {
			logger.debug("output file not available");
		}
   	}
}
