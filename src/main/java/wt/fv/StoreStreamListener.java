package wt.fv;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import wt.fc.PersistenceHelper;
import wt.fv.uploadtocache.BackupedFile;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.services.Manager;
import wt.services.ManagerServiceFactory;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTThread;

/**
 * StoreStreamListener listens to transaction events. If listener is notified of rollback,
 * notifyRollback() will run the database updates marking folder and vault as ReadOnly
 * (if enabled) in a different transactional context.
 */
public class StoreStreamListener implements TransactionListener {

	private FileFolder fileFolder;
	private Vault vault;
	private RootFolder rootFolder;
	private BackupedFile lockFile;
	private BackupedFile contentFile;
	private boolean makeFolderRoOnRollBack = false;
	private boolean makeVaultRoOnRollBack = false;
	/**
	 * Zero means no retries remain, so a rollback deletes the content file. A positive value keeps
	 * it for another attempt.
	 */
	private int numberOfRetries  = 0;

	private static final String RESOURCE = "wt.fv.fvResource";
	private static final Logger logger = LogR.getLogger("wt.fv");

	/**
	 * Signal to the listener that the write has failed so it can take action on rollback.
	 */
	public void informWriteFailed() {
		makeFolderRoOnRollBack = true;
	}

	/**
	 * Set the vault so it can be marked read only on rollback if appropriate.
	 */
	public void prepareToGetFolder(Vault vault) {
		makeVaultRoOnRollBack = true;
		this.vault = vault;
	}

	/**
	 * Signals to the listener that the folder that was expected to be full does, in fact, have
	 * room. It guarantees that the vault is not marked read only on rollback, but does not affect
	 * the folder.
	 *
	 */
	public void informGotFolderOk() {
		makeVaultRoOnRollBack = false;
	}
	
	public void setNumberOfRetries(int numberOfRetries) {
		this.numberOfRetries = numberOfRetries;	
	}
	
	public void setContentFile(BackupedFile contentFile) {
		this.contentFile = contentFile;	
	}

	public void prepareToUpload(FileFolder folder, BackupedFile contentFile, String userFolder, String uniqueFileName) throws WTException {
		prepareToUpload(folder, contentFile, userFolder, uniqueFileName, 0);
	}
	
	public void prepareToUpload(FileFolder folder, BackupedFile contentFile, String userFolder, String uniqueFileName, String context) throws WTException {
		prepareToUpload(folder, contentFile, userFolder, uniqueFileName, context, 0);
	}
	
	public void prepareToUpload(FileFolder fileFolder, BackupedFile contentFile, String userFolder, String uniqueFileName, int numberOfRetries) throws WTException {
		prepareToUpload(fileFolder, contentFile, userFolder, uniqueFileName, contentFile.getMountType(), numberOfRetries);
	}
	
	/**
	 * Write a lock file so we can mark the folder and vault as read only on rollback.
	 */
	public void prepareToUpload(FileFolder fileFolder, BackupedFile contentFile, String userFolder, String uniqueFileName, String context, int numberOfRetries) throws WTException {
		try {
			this.contentFile = contentFile;
			// The lock file sits in the same user folder and storage context as the upload, named
			// uniqueFileName plus ".lock". It is written empty because only its existence matters.
			lockFile = new BackupedFile(context, userFolder, uniqueFileName + ".lock"); // Lock file
			this.fileFolder = fileFolder;
			this.numberOfRetries = numberOfRetries;
			
			// A vault set earlier by prepareToGetFolder wins. Only when none was set is the
			// folder's own vault used.
			if (vault == null) {
				vault = this.fileFolder.getVault();
			}

			// rootFolder is captured only when auto folder creation is on. FolderUpdater reads
			// rootFolder only under the same condition, so it stays null otherwise.
			if(vault.isAutoFolderCreate())
				rootFolder = fileFolder.getRootFolder();
			// If this write fails, the catch below runs. The lock file is then never stored, but
			// lockFile is already assigned, so later cleanup still tries to delete it.
			ContentManagerFactory.getContentManager(context).getContentFileWriter(lockFile.getFirstContentFile()).storeStream(new ByteArrayInputStream(new byte[0]), lockFile);
		} catch (ObjectStorageException e) {
			// If the user folder itself does not exist, the failure is a path problem rather than
			// a full folder. Folder and vault are cleared so that a rollback leaves both writable.
			// The exception is rethrown either way.
			if (!(ContentManagerFactory.getContentManager(context).createNewFile(userFolder).exists())) {
				logger.debug("The path: "+userFolder+" is not accessible. Folder and vault will not be marked read-only");
				this.fileFolder = null;
				vault = null;
			}
			throw new ContentFileCanNotBeStoredException(e);
		}
	}

	/**
	 * In case of transaction rollback we mark the vault and folder read only.
	 */
	@Override
	public void notifyRollback() {
		WTThread thread = null;
		try {
			MethodContext methodContext = MethodContext.getContext();
			// thread to go save folder state
			thread = new WTThread(new FolderUpdater(methodContext
					.getEffectivePrincipal(), methodContext.getSessionContext()));
			thread.start();
			logger.debug("started thread [" + thread + "]");
			// join makes rollback wait until the folder and vault state is saved and the files are
			// cleaned up.
			thread.join();
			logger.debug("joined thread [" + thread + "]");
		} catch (InterruptedException e) {
			// If interrupted, wait for the worker to finish, then restore the interrupt status.
			logger.error("error in notifyrollback", e);
			while (thread != null && thread.isAlive()) {
				try {
					thread.join();
				} catch (InterruptedException ie) {
					// keep waiting for the worker
				}
			}
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Render transaction listener harmless by deleting the lock file and removing the reference to the content file.
	 */
	@Override
	public void notifyCommit() {
		// On commit the lock file is deleted, but the content file is only dereferenced, never
		// deleted.
		if (lockFile != null) {
			lockFile.delete();
			lockFile = null;
		}
		contentFile = null;
	}

	@SuppressWarnings("all")
	private class FolderUpdater implements Runnable {

		private Object currentUser = null;
		private Object sessionContext = null;

		public FolderUpdater(Object user, Object sessionContext) {
			currentUser = user;
			this.sessionContext = sessionContext;
		}

		@Override
		@SuppressWarnings("all")
		public void run() {
			logger.debug("FolderUpdater run()");
			MethodContext mc = new MethodContext("", null);
			mc.setSessionContext(sessionContext);
			mc.setEffectivePrincipal(currentUser);
			SessionContext savedContext = SessionContext.newContext();

			ArrayList items = new ArrayList();
			// if user had no access we still should be able to access folder in this method. remember saved access enforced state.
			boolean originalAccessEnforce = SessionServerHelper.manager.setAccessEnforced(false);
			try {

				// With neither flag set nothing is saved, but the finally block still deletes the
				// lock file and possibly the content file.
				if (makeFolderRoOnRollBack || makeVaultRoOnRollBack) {

					Transaction transaction = null;
					try {
						transaction = new Transaction();
						transaction.start();
						SessionHelper.manager.setAdministrator();

						if (makeFolderRoOnRollBack && fileFolder != null) {
							// Lock and refresh to read the current state under a row lock. The
							// read-only test is made on the refreshed copy.
							fileFolder = (FileFolder)PersistenceHelper.manager.lockAndRefresh(fileFolder);
							if (!fileFolder.isReadOnly()) {
								fileFolder.setReadOnly(true);
								FvProperties.getInfoLogger().info("FolderUpdater: Marking folder " + fileFolder.getName() + " as read only");
								PersistenceHelper.manager.save(fileFolder);
								items.add(fileFolder);
								/**
								 * If folder auto management is on, root folder should be marked read-ONLY
								 * Note that even if the vault is not marked read only we still can have the root folder marked read only if autofoldercreate is on... 
								 */
								if (vault.isAutoFolderCreate() && !rootFolder.isReadOnly()) {
									rootFolder = (RootFolder)PersistenceHelper.manager.lockAndRefresh(rootFolder);
									if (!rootFolder.isReadOnly()) { // recheck after lock
										rootFolder.setReadOnly(true);
										FvProperties.getInfoLogger().info("FolderUpdater: Marking root Folder " + rootFolder.getName() + " as read only");
										PersistenceHelper.manager.save(rootFolder);
										items.add(rootFolder);
									}
									
									// Mark the vault read only too if the service says it should be.
									if(!makeVaultRoOnRollBack && StandardFvService.shouldMarkVaultReadOnly(vault))
										makeVaultRoOnRollBack = true;
								} else {
									// Mark the vault read only too if the service says it should be.
									if(!makeVaultRoOnRollBack && StandardFvService.shouldMarkVaultReadOnly(vault))
										makeVaultRoOnRollBack = true;
								}
								logger.debug("Folder [" + fileFolder + "] marked as Read Only");
							} else {
								// The folder is already read only; remove it from the active folder cache.
								StandardFvService.removeActiveFolderAndFileInfoFromCache(fileFolder);
							}
						}

						if (makeVaultRoOnRollBack && vault != null) {
							// Check, lock, then check again, so a vault that is already read only
							// is never locked. A concurrent change between the checks is still
							// caught.
							if (vault.isWriteEnabled()) {
								vault = (Vault)PersistenceHelper.manager.lockAndRefresh(vault);
								if (vault.isWriteEnabled()) { // recheck after lock
									vault.setReadOnly(true);
									FvProperties.getInfoLogger().info("FolderUpdater: Marking vault " + vault + " as read only");
									PersistenceHelper.manager.save(vault);
									items.add(vault);
									logger.debug("Vault [" + vault + "] marked as Read Only");
								}
							}
						}

						// Clearing transaction marks success, so the finally block rolls back only
						// when commit was not reached.
						transaction.commit();
						transaction = null;
					} finally {
						if (transaction != null) {
							transaction.rollback();
						}
						/**
						 * Tell the service about the objects that were marked read only.
						 */
						Manager service = ManagerServiceFactory.getDefault().getManager(FvService.class);
						if (service == null) {
							Object[] args = { "wt.fv.FvService" };
							throw new WTException(RESOURCE,
									"40", args);
						} else {
							((StandardFvService)service).onSaveFailure(items
									.toArray());
						}

					}
				}
			} catch (Exception e) {
				// Every failure, including a missing FvService, stops here and is only logged, so
				// the worker thread never ends with an exception.
				logger.error(e.getLocalizedMessage(), e);
				// One of the few methods that has to trap errors. Just log.
			} finally {
				SessionServerHelper.manager
						.setAccessEnforced(originalAccessEnforce);
				SessionContext.setContext(savedContext);
				if (mc != null) {
					mc.unregister();
				}
				if (lockFile != null) {
					lockFile.delete();
					lockFile = null;
				}
				// The content file is removed only once no retries remain. Otherwise it is left in
				// place for the next attempt.
				if(numberOfRetries <= 0 && contentFile != null) {
					contentFile.delete();
					contentFile = null;
				}
			}
		}
	}
	
	/**
	 * Transaction listener that reports an overflow to the file vault service on commit or rollback.
	 */
	public static class OverflowListener implements TransactionListener {
		private Object fvobject;

		OverflowListener(Object fvobject) {
			this.fvobject = fvobject;
		}

		@Override
		public void notifyRollback() {
			OnOverflow();
		}

		/**
		 * Tell the service that saving a streamed object has failed badly. Let
		 * it figure out what to do.
		 */

		@Override
		public void notifyCommit() {
			OnOverflow();
		}

		/**
		 * Runs on both commit and rollback. A missing service or any WTException or veto from
		 * onSaveFailure is swallowed.
		 */
		private void OnOverflow() {
			try {
				Manager service = ManagerServiceFactory
						.getDefault().getManager(FvService.class);
				if (service == null) {
					Object[] args = { "wt.fv.FvService" };
					throw new WTException(RESOURCE,
							"40", args);
				} else {
					((StandardFvService) service).onSaveFailure(fvobject);
				}
			} catch (WTException we) {
				// Errors are ignored.
			} catch (WTPropertyVetoException we1) {
				// Errors are ignored.
			}

		}
	}
}
