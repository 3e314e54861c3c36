/*
 * Represents a stored item whose content sits in a vault on a remote file-server site, and moves
 * content to and from that site through the shipping service. Reads go through retrieveStream,
 * which resolves folder, vault and site from the item and pulls the file from the site. Pushes go
 * through storeStream, which calls prepareForMove to check the target and save the stored item,
 * sends the payload to the replica's storeStreamOnReplica, then calls moveComplete to record the
 * folder the replica used, or to delete a newly created item on failure. storeRemoteStream instead
 * has the replica pull content from the URL built by the source's getURLOfContent, and after a
 * read timeout it can poll the replica for the result. Each remote call puts a "readtimeout" entry
 * in the current MethodContext and removes it in a finally block.
 */
package wt.fv.contentmover;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.content.QuarantinedContentManager;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fv.FileFolder;
import wt.fv.FileNameUSNPool;
import wt.fv.FvFileCanNotBeStored;
import wt.fv.FvHelper;
import wt.fv.FvMount;
import wt.fv.FvProperties;
import wt.fv.FvServerHelper;
import wt.fv.Revaultable;
import wt.fv.StandardFvService;
import wt.fv.StoreStreamListener;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.fv.master.StandardMasterService;
import wt.fv.replica.PullStreamFromReplica;
import wt.fv.replica.RemoteStatusOfItem;
import wt.intersvrcom.Site;
import wt.intersvrcom.SiteMonitor;
import wt.intersvrcom.SiteSecurity;
import wt.intersvrcom.StandardInterSvrComService;
import wt.intersvrcom.URLAuthenticator;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.contentmover.ObjStorageContentMover;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ActionPullItem;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.InputStreamIS;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.PayloadInputStreamDesc;
import wt.wrmf.delivery.PayloadShippingItem;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.StreamedIS;
import wt.wrmf.delivery.TransportType;
import wt.wrmf.transport.Pipe;
import wt.wrmf.transport.PipeFactory;
import wt.wrmf.transport.httptransport.HTTPPipeAdapter;

/**
 * Implements Item, so an instance can act as the source of a move (through getURLOfContent and
 * retrieveStream) or as its target (through storeStream and storeRemoteStream).
 */
public class RemoteVaultItem implements Item {

	private static Logger logger = ContentMover.getLogger();
	/**
	 * Separate logger for the timeout status-check path. The static block below forces it to INFO
	 * so those messages appear whatever the general configuration is.
	 */
	private static Logger infoLogger = LogR.getLogger("wt.fv.status_check_logger");

	static {
		// Any failure while setting the level is rethrown as ExceptionInInitializerError, so the
		// class fails to load.
		try {
			infoLogger.setLevel(Level.INFO);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Target or source stored item. It is reassigned to the saved or refreshed copy by
	 * prepareForMove and moveComplete, so callers should read it through getItem after a store.
	 */
	private StoredItem sitem = null;

	/**
	 * True only for the constructor that takes an already persisted item. moveComplete reads it to
	 * decide whether a failed move may delete sitem.
	 */
	private boolean preCreatedItem = false;

	/**
	 * Target vault. When it is null and sitem is set, prepareForMove derives it from the item's
	 * folder, and that choice picks the validation branch.
	 */
	private Vault vault = null;

	/**
	 * StreamId for the StoredItem. For an existing StoredItem the streamId is obtained from
	 * {@link StoredItem#getStreamId()}.
	 */
    private long targetStreamId = -1;

    /**
     * Seed passed to FileNameUSNPool when prepareForMove creates a new stored item for this move.
     */
    private long uniqueSequenceNumber = -1;

    /**
     * Folder associated with the stored item for which payload is to be moved to a remote site.
     */
	private FileFolder activeFolder = null;

	private static final String FV_RESOURCE = "wt.fv.fvResource";


	public boolean isAllowRemoveOfOldFile() {
		return allowRemoveOfOldFile;
	}

	public void setAllowRemoveOfOldFile(boolean allowRemoveOfOldFile) {
		this.allowRemoveOfOldFile = allowRemoveOfOldFile;
	}

	/**
	 * Sent as the last argument of storeStreamOnReplica and remotePullAndStoreStream. Set it
	 * before calling storeStream or storeRemoteStream.
	 */
	private boolean allowRemoveOfOldFile = false;


	/**
	 * For an item that already exists. vault stays null, so prepareForMove takes the branch that
	 * validates the item's own folder and vault. preCreatedItem keeps moveComplete from deleting
	 * the item on failure.
	 */
	public RemoteVaultItem(StoredItem sitem) throws WTException {
		if (!PersistenceHelper.isPersistent(sitem)) {
			throw new WTException("Internal error: Incorrect initialization - stored item must be already persisted");
		}
		this.sitem = sitem;
		preCreatedItem = true;
	}

	/**
	 * For a move whose target item does not exist yet. sitem stays null until prepareForMove
	 * creates it in the vault's active folder with this stream id and a USN derived from
	 * uniqueSequenceNumber.
	 */
	public RemoteVaultItem(Vault vault, long targetStreamId, long uniqueSequenceNumber) {
		this.vault = vault;
		this.targetStreamId = targetStreamId;
		this.uniqueSequenceNumber = uniqueSequenceNumber;
		if (logger.isDebugEnabled()) {
			logger.debug("LocalVaultItem created for vault " + this.vault + " and streamId = " + this.targetStreamId);
		}
	}

	/**
	 * Takes an unsaved item and rejects a persisted one. Because vault is set, prepareForMove
	 * assigns the vault's active folder and saves the item. A failed move then deletes it, since
	 * preCreatedItem stays false.
	 */
	public RemoteVaultItem(StoredItem sitem, Vault vault) throws WTException {
		if (PersistenceHelper.isPersistent(sitem)) {
			logger.debug("incorrect call to constructor. i/p StoredItem must not be already persisted for this constructor");
			throw new WTException("incorrect call to constructor. i/p StoredItem must not be already persisted for this constructor");
		}
		this.sitem = sitem;
		this.vault = vault;
		this.targetStreamId = sitem.getStreamId();

		if (logger.isDebugEnabled()) {
			logger.debug("LocalVaultItem created for item " + sitem + " vault " + this.vault);
		}
	}

	/**
	 * Does no persistence check. With vault set, prepareForMove uses the vault branch and re-saves
	 * the item, and preCreatedItem stays false.
	 */
	public RemoteVaultItem(StoredItem sitem, Vault vault, boolean PREPOPULATE_STORED_ITEM) throws WTException {
		this.sitem = sitem;
		this.vault = vault;
		this.targetStreamId = sitem.getStreamId();
		if (logger.isDebugEnabled()) {
			logger.debug("LocalVaultItem created for item " + sitem + " vault " + this.vault);
		}
	}

	/**
	 * Returns the current sitem. This may be null before prepareForMove when the stream-id
	 * constructor was used.
	 */
	public Revaultable getItem() {
		return sitem;
	}

	public StreamedIS getPayloadStreamForRemoteTransfer() throws WTException {
		// Always returns null.
		return null;
	}

	/**
	 * Needs an existing sitem. It resolves folder, then vault, then site through the caches,
	 * failing with a WTException at the first lookup that comes back null, and then pulls the file
	 * from the site URL.
	 */
	public InputStream retrieveStream() throws WTException {
		logger.debug("retriving remotely stored stream");
		if (sitem == null) {
			logger.debug("Improper object initialization. Use this api only with a pre-existing stored item");
			throw new WTException("Improper object initialization. Use this api only with a pre-existing stored item");
		}

		FileFolder activeFolder_ = null;
		Streamed streamableItem = null;
		long folderId = -1;

		if (sitem instanceof Streamed) {
			streamableItem = (Streamed) sitem;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("get File for the StoredItem" + sitem);
		}
		
		// Only Streamed items carry a quarantine flag. pullStreamFromReplica checks quarantine
		// again, and there only when quarantine is enabled.
		if  (streamableItem != null && streamableItem.isQuarantined ()) {
			logger.debug("attempt to download/fetch quarantined item " + sitem);
			QuarantinedContentManager.getQuarantinedContentManager().onQuarantinedContentDownloadAttempt(streamableItem);
		}
		
		// The folder reference key is cast to ObjectIdentifier, so the reference must be keyed by
		// object id for this lookup.
		activeFolder_ = StandardFvService.getFileFolderFromCache((ObjectIdentifier) sitem.getFolderReference().getKey());
		if (activeFolder_ == null) {
			logger.debug("folder cannot be found for stored item " + sitem);
			throw new WTException("folder cannot be found for stored item " + sitem);
		}

		Vault vault = StandardFvService.getVaultbyId(((ObjectIdentifier) activeFolder_.getVaultReference().getKey()).getId());
		if (vault == null) {
			logger.debug("vault cannot be found for folder " + activeFolder_);
			throw new WTException("vault cannot be found for folder " + activeFolder_);
		}

		Site fileServerSite = FvServerHelper.getSiteById(((ObjectIdentifier) vault.getSiteReference().getKey()).getId());
		if (fileServerSite == null) {
			logger.debug("FileServer site not found");
			throw new WTException("FileServer site not found");
		}

		// The replica finds the file by this folder id together with the item's name, which is how
		// pullStreamFromReplica builds its query.
		folderId = PersistenceHelper.getObjectIdentifier(activeFolder_).getId();

		return pullStreamFromReplica(fileServerSite.getUrl(), folderId, sitem);
	}

	/**
	 * Stores the payload of the given source item on the remote vault. The target stored item is prepared (and
	 * created within a transaction if needed) before the transfer.
	 * 
	 * @param srcItem
	 *            item whose payload is transferred
	 * @return the target stored item
	 * @throws WTException
	 */
	public Revaultable storeStream(Item srcItem) throws WTException {
		// A null payload from the source fails before prepareForMove, so no target item is created
		// or changed.
		PayloadInputStreamDesc payloadStream = srcItem.getPayloadStreamForRemoteTransfer();
		if (payloadStream == null) {
			logger.debug("failure for remote file transfer. src item payload cannot be fetched");
			throw new WTException("failure for remote file transfer. src item payload cannot be fetched");
		} else {
			logger.debug("need to create item for store");
			// Must run before the transfer: storeStreamInternal reads sitem's USN and vault's id,
			// and both may only be set here.
			prepareForMove();
			Object[] retVals = null;
			try {
				retVals = storeStreamInternal(payloadStream);
			} finally {
				// moveComplete runs even when the transfer threw, so a newly created item can be
				// removed. Its own exception is raised only when the transfer returned values;
				// otherwise the transfer's exception is the one that propagates.
				try {
					moveComplete(retVals);
				} catch (WTException wte) {
					// throw Exception only if some other exception has not
					// already occurred
					if (retVals != null) {
						throw wte;
					}
				}
			}
			return sitem;
		}
	}

	/**
	 * Same flow as storeStream(Item), but the payload is a raw stream from the caller.
	 */
	public StoredItem storeStream(InputStream instream) throws WTException {
		/**
		 * use the stored item
		 */
		prepareForMove();

		logger.debug("storing input stream to pre-created item");
		// Wraps the caller's stream as the payload type the shipping item expects.
		StreamedIS srcStreamIS = new InputStreamIS(instream);
		Object[] retVals = null;
		try {
			retVals = storeStreamInternal(srcStreamIS);
		} finally {
			try {
				moveComplete(retVals);
			} catch (WTException wte) {
				// throw Exception only if some other exception has not
				// already occurred
				if (retVals != null) {
					throw wte;
				}
			}
		}
		return sitem;
	}

	/**
	 * Builds a remote call to storeStreamOnReplica carrying the payload and returns the replica's
	 * result array. moveComplete expects the folder id string at index 0 and the file size at
	 * index 1.
	 */
	private Object[] storeStreamInternal(PayloadInputStreamDesc srcStreamIS) throws WTException {
		Object[] retVals = null;
		Date start = null;
		float throughputKBSec;
		long transferTimeMillis;
		MethodContext context = MethodContext.getContext();
		// log some details about the transfer:
		if (logger.isDebugEnabled()) {
			start = new Date();
			logger.debug("Remote transfer Started  at " + start);
		}
		try {

			PayloadShippingItem psi = ShippingHelper.service.createPayloadShippingItem();
			// create sendmessageDesc to invoke storeStreamOnReplica on
			// StandardReplicaService
			MethodInvocationDesc methodDesc = MethodInvocationDesc.newMethodInvocationDesc();

			methodDesc.setTargetClass("wt.fv.replica.StandardReplicaService");
			methodDesc.setTargetMethod("storeStreamOnReplica");

			// set the parameters for remote method invocation
			// usn, vault id, master url, allowRemoveOfOldFile

			Long usn = new Long(sitem.getUniqueSequenceNumber());
			Long vaultId = new Long(PersistenceHelper.getObjectIdentifier(vault).getId());
			String masterUrl = StandardInterSvrComService.MASTER_URL;
			Boolean allowRemoveOfOldFile = this.allowRemoveOfOldFile;
			// The replica resolves the method from these type names, so argTypes and argValues
			// must keep the same order: USN, vault id, master URL, remove flag.
			String[] argTypes = { usn.getClass().getName(), vaultId.getClass().getName(), masterUrl.getClass().getName(), allowRemoveOfOldFile.getClass().getName() };
			Serializable[] argValues = { usn, vaultId, masterUrl, allowRemoveOfOldFile };

			methodDesc.setArgTypes(argTypes);
			methodDesc.setArgs(argValues);

			psi.setDesc(methodDesc);
			// set up payload
			psi.setPayload(srcStreamIS);

			// The timeout entry only applies to calls made while it is present, which is why it is
			// removed in the finally block below whether or not the send succeeds.
			if (context != null) {
				context.put("readtimeout", FvProperties.REMOTE_ITEM_TIMEOUT);
			}

			retVals = sendShippingItem(psi);
			if (logger.isDebugEnabled()) {
				logger.debug("calling replica storeStreamOnReplica with argvalues " + argValues);
			}

		} catch (WTPropertyVetoException wtpve) {
			logger.debug("Property veto exception", wtpve);
			throw new FvFileCanNotBeStored(wtpve);
		} finally {
			if (context != null) {
				context.remove("readtimeout");
			}
		}

		// Read after the send, so the size reflects what the payload reports once transferred.
		long fileSize = srcStreamIS.getSize();
		// log some details about the transfer:
		if (logger.isDebugEnabled()) {
			Date end = new Date();
			transferTimeMillis = end.getTime() - start.getTime();
			// Example: 2,097,152 bytes in 1000 ms gives 2097.152 per ms, times 1000 is 2,097,152
			// bytes/sec, and dividing by 1024 gives 2048 KB/sec.
			throughputKBSec = (fileSize / (float) transferTimeMillis) * 1000;// now Bytes/Sec
			throughputKBSec = (throughputKBSec / 1024);// now as KBytes/Sec
			logger.debug("Remote transfer finished at " + end);
			logger.debug("Remote transfer time was    " + transferTimeMillis + " milliseconds");
			logger.debug("Remote transfer speed was   " + throughputKBSec + " KB/sec");
		}
		return retVals;
	}

	/**
	 * Sends the item immediately to the target vault's site and reads the reply as serialized
	 * objects. Every failure, including a reply of an unexpected type, becomes
	 * FvFileCanNotBeStored.
	 */
	Object[] sendShippingItem(ActionShippingItem parentsi) throws WTPropertyVetoException, WTException {
		InputStream is = null;
		SiteAddress targetAddress = SiteAddress.newSiteAddress();
		TransportType transportType = TransportType.newTransportType();
		// Reads vault, so the vault must be set by a constructor or by prepareForMove before any
		// call.
		targetAddress.setAddress(vault.getSite().getUrl());
		transportType.setTransportType(null);

		try {
			is = ShippingHelper.service.sendImmediateItem(parentsi, targetAddress, transportType, 1);
			// the first object of the response is skipped; the second holds the return values
			(new ObjectInputStream(is)).readObject();
			Object[] retVals = (Object[]) (new ObjectInputStream(is)).readObject();

			return retVals;

		} catch (Exception ex) {
			logger.debug("remote store of stream failed", ex);
			throw new FvFileCanNotBeStored(ex);
		} finally {
			// The response stream is closed on every path. A close failure is only logged, so it
			// cannot hide the result or the original exception.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					logger.debug("failed to close response stream", ioe);
				}
			}
		}

	}

	/**
	 * Checks that the target can be written and makes sure a saved sitem exists, then reloads it
	 * from the database. Branch one validates an existing item's own folder. Branch two, used
	 * whenever vault is set, also creates or re-saves the item inside a transaction. Branch two
	 * needs a non-null vault.
	 */
	void prepareForMove() throws WTException {
		Transaction ta = null;
		StoreStreamListener ssl = null;
		MethodContext context = MethodContext.getContext();
		String multiThreadedValue = null;
		if (context != null) {
			// When this key is present in the context, a read-only folder is tolerated in branch
			// one.
			multiThreadedValue = (String) context.get("MULTITHREADED_REPLICATION");
		}

		// Only for the persisted-item constructor. The vault and folder are taken from the item
		// rather than chosen, so the file must go to the folder it is already in.
		if (sitem != null && vault == null) {
			activeFolder = sitem.getFolder();
			vault = activeFolder.getVault();

			Site site = vault.getSite();
			if (!FvServerHelper.isRemoteSiteWriteable(site)) {
				logger.debug("site : " + site.getName() + " is not ONLINE");
				throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "517", new Object[] { site.getName() });
			}
			if (!vault.isWriteEnabled()) {
				logger.debug("vault is not writable" + vault);
				throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "4", null);
			}

			// The folder check is skipped when the context carries MULTITHREADED_REPLICATION. The
			// other two checks always apply.
			if (activeFolder.isReadOnly() && multiThreadedValue == null) {
				logger.debug("no active folder found for vault" + vault);
				throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "66", new Object[] { activeFolder.getName() });
			}
			// Keeps targetStreamId in line with the existing item.
			targetStreamId = sitem.getStreamId();

		} else {
			// The site is checked before the vault, so an offline site is reported even if the
			// vault is also disabled.
			Site site = vault.getSite();
			if (!FvServerHelper.isRemoteSiteWriteable(site)) {
				logger.debug("site : " + site.getName() + " is not ONLINE");
				throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "517", new Object[] { site.getName() });
			}

			if (!vault.isWriteEnabled()) {
				logger.debug("vault is not writable" + vault);
				throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "4", null);
			}

			/*
			 * the item is created if needed and saved within a transaction
			 */
			ta = new Transaction();
			ssl = new StoreStreamListener();
			try {
				// The listener is registered after start so it is tied to this transaction. It is
				// told before and after the active-folder lookup.
				ta.start();
				ta.addLocalTransactionListener(ssl);

				logger.debug("creating new StoredItem");
				ssl.prepareToGetFolder(vault);

				FileFolder ff = StandardFvService.getActiveFolder(vault);
				if (ff == null) {
					logger.debug("no active folder found for vault" + vault);
					throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "11", null);
				}
				ssl.informGotFolderOk();
				// An item passed to a constructor is reused; only the stream-id constructor
				// reaches this creation.
				if (sitem == null) {
					sitem = vault.getNewStoredItemForMove();
					sitem.setStreamId(targetStreamId);
                    sitem.setUniqueSequenceNumber(
                                                    FileNameUSNPool.getUniqueSequenceNumberForTargetItem(
                                                                                    uniqueSequenceNumber));
                    logger.debug("new item created");
				}
				// Every item saved in this branch is placed in the vault's current active folder.
				// The replica may pick another folder, which moveComplete later corrects.
				sitem.setFolderReference(ObjectReference.newObjectReference(ff));
                sitem = (StoredItem) PersistenceHelper.manager.save(sitem);

				ta.commit();
				// Clearing ta after commit keeps the finally block from rolling back a committed
				// transaction.
				ta = null;
				logger.debug("prepare for move completed");
			} catch (Exception ex) {
				logger.error(ex.getLocalizedMessage(), ex);
				// Every failure in the transaction, including the no-active-folder case above, is
				// rethrown wrapped in a new ContentFileCanNotBeStoredException after the rollback.
				ContentFileCanNotBeStoredException exe = new ContentFileCanNotBeStoredException(ex);
				throw exe;
			} finally {
				if (ta != null) {
					ta.rollback();
				}
			}
		}		
		// Reload the stored item from the database
		sitem = (StoredItem) PersistenceHelper.manager.refresh(sitem);
	}

	/**
	 * Reconciles sitem with the replica's result: marks it moved and moves it to the folder the
	 * replica actually used. If retVals is null or any step fails before the save, a newly created
	 * item is deleted. A four-element result also passes two vectors to markFolderReadOnly.
	 */
	void moveComplete(Object[] retVals) throws WTException {

		boolean doThrowException = false;
		boolean change = false;
		FileFolder actualFolder = null;
		try {

			if (retVals != null) {
				// A null folder id means the replica had no active folder, and the move fails.
				if (retVals[0] == null) {
					logger.debug("no active folder found on replica");
					throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "11", null);
				}
				actualFolder = StandardFvService.getFileFolderFromCache(ObjectIdentifier.newObjectIdentifier((String) retVals[0]));
				 
				// markMoved reports whether it changed the item, so the item is saved only if this
				// flag or the folder changed.
				change = sitem.markMoved(true);
				FileFolder currentFolderInDB = StandardFvService.getFileFolderFromCache((ObjectIdentifier) sitem.getFolderReference().getKey());
				// Example: the item was saved in folder A, but the replica wrote into folder B
				// because A was full or changed. The item is re-pointed to B.
				if (!actualFolder.equals(currentFolderInDB)) {
					logger.debug("actual folder " + actualFolder + " different from originally set folder " + currentFolderInDB);
					sitem.setFolder(actualFolder);
					change = true;
				}
				if (change) {
					sitem = (StoredItem) PersistenceHelper.manager.save(sitem);
				}
				// Set only after the save, so the finally block deletes a new item whenever
				// reconciliation did not reach this point.
				doThrowException = true;
				// Index 1 is the stored size reported by the replica, applied to the object that
				// storeStream returns.
				sitem.setFileSize((Long) retVals[1]);

			} else {
				logger.debug("retVals was null - there may have been an exception");
			}

		} catch (WTPropertyVetoException wtpve) {
			logger.debug("Property Veto Exception occured during post remote store update", wtpve);
			throw new ContentFileCanNotBeStoredException(wtpve);
		} catch (ContentFileCanNotBeStoredException ce) {
			// Already the right type, so it is rethrown without another wrapper.
			throw ce;
		} catch (WTException wte) {
			logger.debug("Exception occured during post remote store update", wte);
			throw new ContentFileCanNotBeStoredException(wte);
		} finally {
			try {
				// A pre-created item is never deleted here, even after a failed move.
				if (!doThrowException) {
					if (!preCreatedItem) {
						PersistenceHelper.manager.delete(sitem);
					}
				}
				// Only a four-element result carries the folder vectors. The local object-storage
				// path returns two elements and skips this.
				if ((retVals != null) && (retVals.length == 4)) {
					StandardMasterService.markFolderReadOnly((Vector) retVals[2], (Vector) retVals[3]);
				}
			} catch (Exception e) {
				// Failures in cleanup are only logged, so they never replace the exception already
				// propagating.
				logger.debug("Exception occured", e);
			}
		}
	}

	/**
	 * Pulls the named file from the given folder on a replica site and returns the live response
	 * stream, which the caller must close.
	 */
	private static InputStream pullStreamFromReplica(String baseUrl, long folderId, StoredItem sitem) throws WTException {
		InputStream retStream = null;

		String filename = sitem.getName();

		try {
			logger.debug("free inactive db connections");
			// Releases inactive database connections before the network call, so they are not held
			// while waiting on the remote site.
			MethodContext.releaseInactiveConnectionStatic();
		} catch (Exception ex) {

			logger.debug("error during free inactive db connections");
			
			if (ex instanceof WTException) {
				throw (WTException) ex;
			} else {
				throw new WTException(ex);
			}
		}
		// A negative value means no reference size. The clen parameter is added only for a
		// non-quarantined Streamed item when quarantine is enabled.
		long refFileSize = -1000L;
		QuarantinedContentManager qCtntMgr = QuarantinedContentManager.getQuarantinedContentManager();

		if (sitem instanceof Streamed && qCtntMgr.isQuarantineEnabled()) {

			Streamed streamed = (Streamed) sitem;
			if (streamed.isQuarantined()) {

				qCtntMgr.onQuarantinedContentDownloadAttempt(streamed);
			} else {
				refFileSize = qCtntMgr.getRefFileSize_checkMetaDataConsistency(streamed);
			}
		}

		MethodContext context = MethodContext.getContext();

		try {

			ActionPullItem pullStreamItem = ShippingHelper.service.createActionPullItem();
			String methodName = PullStreamFromReplica.class.getName();
			// Names the remote handler as the PullStreamFromReplica class name and method,
			// separated by "/".
			String pullMethod = methodName + "/" + "findStream";
			pullStreamItem.setPullMethod(pullMethod);

			SiteAddress targetAddress = SiteAddress.newSiteAddress();
			targetAddress.setAddress(baseUrl);
			TransportType transportType = TransportType.newTransportType();
			transportType.setTransportType(null);

			// Example: folder id 42, name abc and reference size 1024 give
			// "?folderid=42&filename=abc&clen=1024".
			String query = "?folderid=" + folderId + "&filename=" + filename;
			if (refFileSize >= 0) {
				query = query + "&clen=" + refFileSize;
			}
			pullStreamItem.setFullUrl(query);
			if (logger.isDebugEnabled()) {
				logger.debug("full url = " + pullStreamItem.getFullUrl());
			}

			logger.debug("calling remote site to retrieve stream");
			if (context != null) {
				context.put("readtimeout", FvProperties.REMOTE_ITEM_TIMEOUT);

			}
			// The stream is returned without being read, so the timeout entry removed below covers
			// only opening the connection.
			retStream = ShippingHelper.service.sendImmediateItem(pullStreamItem, targetAddress, transportType, 1);

		} catch (WTPropertyVetoException wtpve) {
			WTException wte = new WTException(wtpve);
			throw wte;
		} finally {
			if (context != null) {
				context.remove("readtimeout");
			}
		}
		return retStream;
	}

	/**
	 * Has the replica pull content from srcItem's URL into targetVault. Any Throwable goes to
	 * handleStoreRemoteStreamException, which either rethrows it or recovers the result after a
	 * timeout. sitem must already be set, since its USN identifies the transfer.
	 */
	Object[] storeRemoteStream(Item srcItem, Vault targetVault) throws WTException {
		logger.debug("Store remote stream " + srcItem + " " + targetVault);
		Object[] retVals = null;
		try {
			retVals = storeRemoteStreamInternal(srcItem, targetVault);
		} catch (Throwable th) {
			// retVals is still null here. The handler returns the polled result or throws.
			retVals = handleStoreRemoteStreamException(srcItem.toString(), targetVault, retVals, th);
		}
		logStoreRemoteStreamReturnValues(retVals);
		return retVals;

	}

	/**
	 * Same error handling and logging as the Item overload, but the copy is done locally by the
	 * mover instead of by the replica.
	 */
	Object[] storeRemoteStream(ContentFile srcItem, Vault targetVault, ObjStorageContentMover mover) throws WTException {
		logger.debug("Store remote stream " + srcItem + " " + targetVault);
		logger.debug("Store remote stream mover" + mover);
		Object[] retVals = null;
		try {
			retVals = storeRemoteStreamInternal(srcItem, targetVault, mover);
		} catch (Throwable th) {
			retVals = handleStoreRemoteStreamException(srcItem.toString(), targetVault, retVals, th);
		}
		logStoreRemoteStreamReturnValues(retVals);
		return retVals;
	}


	/**
	 * Logs the result array values of the item moved to the replica server
	 */
	private void logStoreRemoteStreamReturnValues(Object[] retVals) {

		if (logger.isDebugEnabled()) {
			logger.debug("Return values of storeRemoteStream");
			int count = 0;
			// A null result logs only the header line.
			if (retVals != null) {
				for (Object ret : retVals) {
					logger.debug("arr[" + count++ + "]=" + ret);
				}
			}
		}
	}

	/**
	 * With status checks off, every Throwable is rethrown, and one that is not a WTException is
	 * wrapped first. With them on, only a SocketTimeoutException as root cause leads to polling
	 * the replica; everything else is rethrown the same way.
	 */
	private Object[] handleStoreRemoteStreamException(String itemString, Vault targetVault, Object[] retVals, Throwable th) throws WTException {

		WTException wte = null;
		if (FvProperties.STATUS_CHECK_OF_REMOTEITEM == true) {

			Throwable rootCause = getRootException(th);
			/*
			 * Only a timeout of the remote call leads to a status check on the replica; other failures are rethrown
			 */
			logger.debug("Exception in storeRemoteStreamInternal", th);
			infoLogger.info("Root Exception is " + (rootCause != null ? rootCause.getMessage() : ""));
			// The root cause, not the outer exception, is tested, because the timeout usually
			// arrives wrapped in transport and service exceptions.
			if (!(rootCause instanceof SocketTimeoutException)) {
				infoLogger.trace("Original exception", th);
				if (th instanceof WTException) {
					wte = (WTException) th;
				} else {
					wte = new WTException(th);
				}
				throw wte;
			} else if (rootCause instanceof SocketTimeoutException) {
				infoLogger.info("Transfer of " + itemString + " to " + targetVault + "timed out");
				infoLogger.info("A firewall might be dropping idle connections or packets are being lost..");
				try {
					logger.debug("calling checkStatusOfRemotePullAndStoreStream");
					// On success the polled result replaces the lost response, so the caller
					// continues as if the original call had returned.
					retVals = checkStatusOfRemotePullAndStoreStream(itemString, targetVault);
					logger.debug("checkStatusOfRemotePullAndStoreStream returned ");
				} catch (Exception ex) {
					infoLogger.error("checkStatusOfRemotePullAndStoreStream failed", ex);
					if (ex instanceof WTException)
						throw (WTException) ex;
					else
						throw new WTException(ex);
				}
			}
		} else {
			if (th instanceof WTException) {
				wte = (WTException) th;
			} else {
				wte = new WTException(th);
			}
			throw wte;
		}
		return retVals;
	}

	/**
	 * This method is used to find out the actual status of an item if the remote invocation is timed out.
	 * 
	 * @param itemString
	 *            description of the transferred item, used for logging
	 * @param targetVault
	 *            target vault of the transfer
	 * @return the return values reported by the replica
	 * @throws Exception
	 */
	private Object[] checkStatusOfRemotePullAndStoreStream(String itemString, Vault targetVault) throws Exception {
		// Polls statusOfPullAndStoreStream by USN. It stops when the replica reports a result,
		// when the item is unknown to the replica, or when its last-update time stops advancing
		// between polls.
		InputStream is = null;
		Object[] retVals = null;
		long lastUpdatedNew = 0;
		long lastUpdatedOld = 0;
		long interval = FvProperties.STATUS_CHECK_INTERVAL;
		infoLogger.info("Will try to fetch status of " + itemString);
		MethodContext context = MethodContext.getContext();
		// Uses the current MethodContext without a null check, so it must be called inside a
		// method context.
		context.put("readtimeout", FvProperties.STATUS_CHECK_READ_TIMEOUT);

		try {
			SiteAddress targetAddress = SiteAddress.newSiteAddress();
			TransportType transportType = TransportType.newTransportType();
			targetAddress.setAddress(vault.getSite().getUrl());
			transportType.setTransportType(null);

			// create sendmessageDesc to invoke statusOfPullAndStoreStream on
			// StandardReplicaService
			MethodInvocationDesc methodDesc = MethodInvocationDesc.newMethodInvocationDesc();

			methodDesc.setTargetClass("wt.fv.replica.StandardReplicaService");
			methodDesc.setTargetMethod("statusOfPullAndStoreStream");
			// The USN of sitem is the key the replica uses for the transfer's status.
			StoredItem sitemLoc = (StoredItem) getItem();
			Long usn = new Long(sitemLoc.getUniqueSequenceNumber());
			String[] argTypes = { usn.getClass().getName() };
			Serializable[] argValues = { usn };
			methodDesc.setArgTypes(argTypes);
			methodDesc.setArgs(argValues);
			RemoteStatusOfItem statusItem = null;
			ActionShippingItem parentsi = ShippingHelper.service.createActionShippingItem();
			parentsi.setDesc(methodDesc);
			// Example: polls report update times 1000, then 1500, with no result; the loop sleeps
			// after each. A third poll that also reports 1500 shows no progress, so the loop ends
			// and the missing result raises an exception.
			do {
				infoLogger.info("Trying to fetch status for " + usn + "from " + targetAddress.getAddress());
				is = ShippingHelper.service.sendImmediateItem(parentsi, targetAddress, transportType, 1);
				// the first object of the response is skipped; the second holds the status
				(new ObjectInputStream(is)).readObject();
				statusItem = (RemoteStatusOfItem) (new ObjectInputStream(is)).readObject();
				is.close();
				is = null;
				lastUpdatedOld = lastUpdatedNew;
				lastUpdatedNew = statusItem.getLastUpdateMillis();
				infoLogger.info(itemString + "last updated on " + targetAddress.getAddress() + " at " + lastUpdatedNew);
				// -1 means the replica has no record of the transfer.
				if (lastUpdatedNew == -1) {

					throw new WTException("Item does not exist in replica cache. The item was not updated during" + " STATUS_CHECK_INTERVAL or the "
							+ " cache was reset");
				}
				// A non-null status is the transfer's final result array, in the same shape as a
				// direct reply.
				if (statusItem.getStatus() != null) {
					retVals = statusItem.getStatus();
					break;
				}
				// The first poll always advances, since the previous value starts at 0.
				if (lastUpdatedNew > lastUpdatedOld) {
					Thread.sleep(interval);
				}

			} while (lastUpdatedNew > lastUpdatedOld);

			// Reached only when the update time stopped advancing without a result.
			if (retVals == null)
				throw new WTException("The item was not updated during" + " STATUS_CHECK_INTERVAL");

		} catch (Throwable ex) {
			infoLogger.error("failed in execution of statusOfPullAndStoreStream", ex);
			if (ex instanceof WTException) {
				throw (WTException) ex;
			} else {
				throw new WTException(ex);
			}
		} finally {
			context.remove("readtimeout");
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					infoLogger.debug("failed to close status response stream", ioe);
				}
			}
		}
		return retVals;
	}

	/**
	 * Follows getCause to the last link. Example: A caused by B caused by C returns C. An
	 * exception with no cause returns itself.
	 */
	Throwable getRootException(Throwable th) {
		Throwable cause = th;
		Throwable rootCause = th;
		while ((cause = cause.getCause()) != null) {
			rootCause = cause;
		}
		return rootCause;
	}

	/**
	 * Builds a remotePullAndStoreStream call so the target replica pulls the file itself from the
	 * source URL and reports where it stored it.
	 */
	private Object[] storeRemoteStreamInternal(Item srcItem, Vault targetVault) throws WTException {
		Date start = null;
		long transferTimeMillis;
		Object[] retVals = null;

		// log some details about the transfer:
		if (logger.isDebugEnabled()) {
			start = new Date();
			logger.debug("Remote transfer Started  at " + start);
		}
		try {

			// create sendmessageDesc to invoke remotePullAndStoreStream on
			// StandardReplicaService
			MethodInvocationDesc methodDesc = MethodInvocationDesc.newMethodInvocationDesc();

			methodDesc.setTargetClass("wt.fv.replica.StandardReplicaService");
			methodDesc.setTargetMethod("remotePullAndStoreStream");
			// sitem must already be set, since its USN identifies the transfer on the replica.
			StoredItem sitemLoc = (StoredItem) getItem();
			Long usn = new Long(sitemLoc.getUniqueSequenceNumber());
			Long vaultId = new Long(PersistenceHelper.getObjectIdentifier(targetVault).getId());
			// Compression is decided per target site URL and passed both to the source URL builder
			// and to the replica, so the pipe used to pull matches what the replica expects.
			Boolean compressContent = StandardInterSvrComService.compressContentFor(targetVault.getSite().getUrl());
			String pullUrl = srcItem.getURLOfContent(compressContent);
			String masterUrl = StandardInterSvrComService.MASTER_URL;
			Boolean allowRemoveOfOldFile = this.allowRemoveOfOldFile;
			// Six names in the same order as argValues below. The replica resolves the method by
			// these types.
			String[] argTypes = { usn.getClass().getName(), vaultId.getClass().getName(), pullUrl.getClass().getName(), compressContent.getClass().getName(),
					masterUrl.getClass().getName(), allowRemoveOfOldFile.getClass().getName() };
			Serializable[] argValues = { usn, vaultId, pullUrl, compressContent, masterUrl, allowRemoveOfOldFile };
			methodDesc.setArgTypes(argTypes);
			methodDesc.setArgs(argValues);

			ActionShippingItem parentsi = ShippingHelper.service.createActionShippingItem();
			parentsi.setDesc(methodDesc);
			MethodContext context = MethodContext.getContext();
			if (context != null)
				context.put("readtimeout", FvProperties.REMOTE_ITEM_TIMEOUT);

			// Any failure in the send arrives as FvFileCanNotBeStored, which storeRemoteStream
			// hands to the timeout handling.
			retVals = sendShippingItem(parentsi);
		} catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		} finally {
			MethodContext context = MethodContext.getContext();
			if (context != null)
				context.remove("readtimeout");
		}

		// log some details about the transfer:
		if (logger.isDebugEnabled()) {
			Date end = new Date();
			transferTimeMillis = end.getTime() - start.getTime();
			logger.debug("Remote transfer finished at " + end);
			logger.debug("Remote transfer time was    " + transferTimeMillis + " milliseconds");
		}
		return retVals;
	}

	/**
	 * Copies through the object-storage mover instead of a remote call. It returns the same first
	 * two elements a replica reply carries: the folder id string and the stored length.
	 */
	private Object[] storeRemoteStreamInternal(ContentFile srcFile, Vault targetVault, ObjStorageContentMover mover) throws WTException {
		Date start = null;
		Object[] retVals = null;

		// log some details about the transfer:
		if (logger.isDebugEnabled()) {
			start = new Date();
			logger.debug("Remote transfer Started  at " + start);
		}
		try {
			// The destination is the target vault's active folder, and the new file is named after
			// sitem.
			FileFolder ff = StandardFvService.findAndGetActiveFolder(targetVault);
			Vector mounts = StandardFvService.getFvMountsFromCache(ff.getPersistInfo().getObjectIdentifier());
			// A folder with no mounts has nowhere to write, so the move fails before any copy.
			if (mounts == null || mounts.isEmpty()) {
				throw new ContentFileCanNotBeStoredException("wt.fv.fvResource", "2", null/* no need for substitution arg */);
			}
			// Only the first mount of the folder is used as the destination path.
			FvMount mount = (FvMount) mounts.get(0);
			ContentFile dest = ContentManagerFactory.getContentManager(FvHelper.service.getMountType(ff))
					.createNewFile(mount.getPath(), sitem.getName());
			mover.move(srcFile, dest);

			MethodContext context = MethodContext.getContext();
			if (context != null)
				context.put("readtimeout", FvProperties.REMOTE_ITEM_TIMEOUT);
			// The length is read from the destination after the move, so it is the size actually
			// written.
			retVals = new Object[] { PersistenceHelper.getObjectIdentifier(ff).toString(), dest.length() };

		} finally {
			MethodContext context = MethodContext.getContext();
			if (context != null)
				context.remove("readtimeout");
		}

		// log some details about the transfer:
		if (logger.isDebugEnabled()) {
			Date end = new Date();
			long transferTimeMillis = end.getTime() - start.getTime();
			logger.debug("Remote transfer finished at " + end);
			logger.debug("Remote transfer time was    " + transferTimeMillis + " milliseconds");
		}
		return retVals;
	}


	/**
	 * Builds a signed pull URL for this item's content on its own site, after checking that the
	 * site is reachable. The replica uses the URL in remotePullAndStoreStream. compress must not
	 * be null, since it is unboxed below.
	 */
	public String getURLOfContent(Boolean compress) throws WTException {
		boolean okStatus = false;

		Site site = sitem.getFolder().getVault().getSite();
		String siteUrl = site.getUrl();
		try {
			// The site must both report OK to the monitor and not be marked OFFLINE. Any failure
			// here, including the WTException thrown just below, is wrapped in a new WTException.
			okStatus = SiteMonitor.getInstance().getSiteStatus(siteUrl).equals("OK");
			if (!okStatus || site.getStatus() == Site.OFFLINE) {
				logger.debug("Site : " + site.getName() + " seems to be down");
				throw new WTException("source site not available");
			}
		} catch (Exception ex) {
			logger.debug("failure getting site status", ex);
			WTException wte = new WTException(ex);
			throw wte;
		}
		
		// Same reference-size rule as in pullStreamFromReplica: clen is added only when a
		// non-negative size was obtained.
		long refFileSize = -1000L;
		QuarantinedContentManager qCtntMgr = QuarantinedContentManager.getQuarantinedContentManager();
		if (sitem instanceof Streamed && qCtntMgr.isQuarantineEnabled()) {
			
			Streamed streamed = (Streamed) sitem;
			if  (streamed.isQuarantined()) {
				
				qCtntMgr.onQuarantinedContentDownloadAttempt(streamed);
			} else {
				refFileSize = qCtntMgr.getRefFileSize_checkMetaDataConsistency(streamed);
			}
		}
		
		
		if (logger.isDebugEnabled()) {
			logger.debug(" actual content Site " + site.getName());
			logger.debug(" Source Folder Id " + sitem.getFolderReference());
			logger.debug(" Source item Seq no " + sitem.getName());
		}

		Pipe pipe = null;

		// The pipe type decides whether the pulled content is gzip-compressed, and its class name
		// also goes into the URL path and the mk parameter.
		if (compress) {
			pipe = PipeFactory.createPipe("GZIPHttpPipe");
		} else {
			pipe = PipeFactory.createPipe("HttpPipe");
		}

		// A pull that can resume after reconnect is used when the adapter supports it.
		String classsName = HTTPPipeAdapter.RECONN_SUPPORTED ? "performPullWithResumption" : "performPullIS";

		String methodName = siteUrl + "/" + pipe.getClass().getName() + "/" + classsName;

		String folderId = "folderid="
				+ ((ObjectIdentifier) sitem.getFolderReference().getKey()).getId();
		String filename = "filename=" + sitem.getName();
		String pipeId = "mk=" + pipe.getClass().getName();

		// Example result before signing:
		// siteUrl/PipeClass/performPullIS?folderid=7&filename=abc&mk=PipeClass, with &clen=size
		// added when a reference size exists.
		String query = methodName + "?" + folderId + "&" + filename + "&" + pipeId;
		if (refFileSize >= 0) {
			query = query + "&clen=" + refFileSize;

		}
		logger.debug("Content Pull URL Of content Site : " + query);
		// The URL is signed after clen is added, so any later change to the query has to be made
		// before this line.
		query = URLAuthenticator.sign(query, (SiteSecurity) null, (Site) null);

		return query;
	}

	/**
	 * Has an empty body, so running the class directly does nothing.
	 */
	public static void main(String[] args) {
	}

}
