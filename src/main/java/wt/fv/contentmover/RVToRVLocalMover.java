package wt.fv.contentmover;

import java.io.Serializable;
import java.util.Vector;

import wt.content.QuarantinedContentManager;
import wt.content.Streamed;
import wt.fc.PersistenceHelper;
import wt.fv.FvHost;
import wt.fv.FvMount;
import wt.fv.Revaultable;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.intersvrcom.StandardInterSvrComService;
import wt.method.MethodContext;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.contentmover.ObjStorageContentMover;
import wt.objectstorage.exception.ObjectStorageException;
import wt.util.WTException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;

/**
 * <pre>
 * This content mover is responsible for vault to vault transfer where one vault is a remote vault and the other vault is a different remote vault
 * located on same remote site. In this case content doesn't pass through client.
 * It can move an existing item base on source StoredItem object.
 *  </pre>
 */

public class RVToRVLocalMover extends wt.fv.contentmover.ContentMover {

  /**
   * Only one of destinationVault and destItem is set by each constructor; move() fills in
   * destinationVault from destItem when it is missing.
   */
  private StoredItem itemToMove = null;
  private Vault destinationVault = null;
  private StoredItem destItem = null;

  /**
   * <pre>
   * This constructor sets source Item and destination Vault for an item move operation
   * @param itemToMove
   * @param destinationVault
   * </pre>
   *
   */
  public RVToRVLocalMover(StoredItem itemToMove, Vault destinationVault) {
    this.itemToMove = itemToMove;
    this.destinationVault = destinationVault;
  }

  /**
   * sourceItem, destinationItem
   */
  public RVToRVLocalMover(StoredItem itemToMove, StoredItem destItem) {
    this.itemToMove = itemToMove;
    this.destItem = destItem;
  }

  /**
   * <pre>
   * This method takes a StoredItem object and moves it to destinationVault specified earlier in the constructor.
   * @return Revaultable revaultable
   * @throws WTException
   * </pre>
   */
  public Revaultable move() throws WTException {

    // When built with a target item, the vault comes from that item's folder, so destItem and its
    // folder must not be null here. It is resolved before logging so the debug output shows the
    // real target vault.
    if (destinationVault == null) { // in this scenario - only target item is provided
      destinationVault = destItem.getFolder().getVault();
    } // end

    if (logger.isDebugEnabled()) {
      logger.debug("starting remote site vault to same remote site transfer");
      logger.debug("source item = " + itemToMove);
      logger.debug("target vault = " + destinationVault);
    }

    // Construct a new remote vault item for store.
    RemoteVaultItem item = null;

    // If no destination item is given, store the item in the destination vault. See another constructor of
    // RemoteVaultItem
    if (destItem == null) {
      // The new target keeps the source's stream id and unique sequence number in the destination
      // vault.
      item = new RemoteVaultItem(destinationVault, itemToMove.getStreamId(),
          itemToMove.getUniqueSequenceNumber());
    } else {
      item = new RemoteVaultItem(destItem);
    }
    Object[] os = null;

    // Prepare for move
    item.prepareForMove();

    if (destinationVault == null) {
      destinationVault = destItem.getFolder().getVault();
    }
    // The mount type of the destination vault's active folder is the target side of the mover
    // lookup below.
    wt.fv.FileFolder activeFolder = wt.fv.StandardFvService.getActiveFolder(destinationVault);
    String mountType = wt.fv.FvHelper.service.getMountType(activeFolder);


    // Get the source folder and its mounts to move the content to the destination vault.
    wt.fv.FileFolder fileFolderFromCache = wt.fv.StandardFvService.getFileFolderFromCache(
        (wt.fc.ObjectIdentifier) itemToMove.getFolderReference().getKey());

    // At least one mount of the source folder is required; without one the move fails at the else
    // branch.
    Vector fvMountsFromCache =
        wt.fv.StandardFvService.getFvMountsFromCache(fileFolderFromCache.getPersistInfo().getObjectIdentifier());

    if ((fvMountsFromCache != null) && !fvMountsFromCache.isEmpty()) {

      // get the first host mount info
      FvHost host = ((wt.fv.FvMount) fvMountsFromCache.get(0)).getHost();
      // The source mount type is read from the source item's own folder, not from the source
      // vault's active folder.
      String cachedMountType = wt.fv.FvHelper.service.getMountType(fileFolderFromCache);
      FvMount fvMountFromCache = StandardFvService.getFvMountFromCache(fileFolderFromCache, host);
      // This can be null when the mount-type pair has no object storage mover. handleMoveOperation
      // then falls back to the remote localContentMove call.
      ObjStorageContentMover contentMover =
          ContentManagerFactory.getObjStorageContentMover(cachedMountType, mountType);
      // moveComplete runs even when the move throws. With os still null, its own exception is
      // swallowed so the original failure propagates.
      try {
        os = handleMoveOperation(item, cachedMountType, fvMountFromCache, contentMover);
      } finally {
        handleMoveComplete(item, os);
      }
    } else {
      throw new ObjectStorageException(wt.fv.fvResource.class.getName(),
          "2", null);
    }

    // Returns the target item, not the source item.
    return item.getItem();
  }


  /**
   * <pre>
   * This method is responsible for handling the move operation.
   * If an ObjStorageContentMover is available for the source and target mount types,
   * it makes use of it, else, content transfer over network
   * is happening.
   * @param item of type wt.fv.contentmover.RemoteVaultItem.
   * @param sourceMountType of type String.
   * @param mount of type wt.fv.FvMount.
   * @param mover of type ObjStorageContentMover.
   * @throws ObjectStorageException, wt.util.WTException.
   * </pre>
   */
  private Object[] handleMoveOperation(RemoteVaultItem item, String sourceMountType,
      wt.fv.FvMount mount, ObjStorageContentMover mover)
      throws ObjectStorageException, WTException {
    Object[] os = null;
    if (mover != null) {
      logger.debug("ObjStorageContentMover is used for object move");
      ContentStorageManager contentManager =
          ContentManagerFactory.getContentManager(sourceMountType);
      // The handle is built from the source mount path plus the source item's name, so the mover
      // reads the source file directly.
      os = item.storeRemoteStream(contentManager.createNewFile(mount.getPath(), itemToMove.getName()),
          destinationVault, mover);
    } else {
      logger.debug("ObjStorageContentMover is not used for object move");
      // Without a mover, the copy is delegated to the remote site, and content does not pass
      // through this server.
      os = storeRemoteStream(item);
    }
    return os;
  }

  /**
   * <pre>
   * This method is responsible for calling the moveComplete method of RemoteVaultItem.
   * An exception is only rethrown if content was stored (os is not null).
   * @param item of type wt.fv.contentmover.RemoteVaultItem.
   * @param os of type array of java.lang.Object.
   * @throws  wt.util.WTException.
   * </pre>
   */
  private void handleMoveComplete(RemoteVaultItem item, Object[] os) throws WTException {
    // A moveComplete failure is rethrown only when content was stored. Otherwise it would mask the
    // exception that interrupted the move.
    try {
      item.moveComplete(os);
    } catch (WTException e) {
      if (os != null) {
        throw e;
      }
    }
  }

  /**
   * <pre>
   * Invokes StandardReplicaService.localContentMove on the remote site so that the content
   * is moved between the vaults of that site.
   * </pre>
   *
   * @param item RemoteVaultItem
   */
  private Object[] storeRemoteStream(RemoteVaultItem item) throws WTException {
    java.util.Date start = null;
    if (logger.isDebugEnabled()) {
      start = new java.util.Date();
      logger.debug("Remote transfer Started  at " + start);
      logger.debug("remote call to " + destinationVault.getSite().getUrl()
          + " - StandardReplicaService.localContentMove started at " + start);
    }
    // This default is sent unchanged when quarantine is off, when the item is not Streamed, or
    // when the item is quarantined.
    Long fileSize = new Long(-1000L);
    QuarantinedContentManager qmgr = QuarantinedContentManager.getQuarantinedContentManager();

    // get the file size for meta data consistency.
    // do not perform this check if file quarantine is not enabled
    if ((itemToMove instanceof Streamed) && qmgr.isQuarantineEnabled()) {
      Streamed strItm = (Streamed) itemToMove;

      if (strItm.isQuarantined()) {
        qmgr.onQuarantinedContentDownloadAttempt(strItm);
      } else {
        fileSize = qmgr.getRefFileSize_checkMetaDataConsistency(strItm);
      }
    }

    // The context may be null; the read timeout is then not raised for this call.
    MethodContext mc = MethodContext.getContext();
    Object[] result = null;
    try {
      MethodInvocationDesc desc = MethodInvocationDesc.newMethodInvocationDesc();

      // method invocation to wt.fv.replica.StandardReplicaService.localContentMove
      desc.setTargetClass("wt.fv.replica.StandardReplicaService");
      desc.setTargetMethod("localContentMove");

      // PreparedforMove.targetItem should have usn and streamId set for the new object
      wt.fv.StoredItem targetItem = (wt.fv.StoredItem) item.getItem();

      // prepareForMove has already given the target item the USN and stream id the remote side
      // should use.
      Long targetUSN = new java.lang.Long(targetItem.getUniqueSequenceNumber());
      Long targetVaultID =
          new Long((PersistenceHelper.getObjectIdentifier(destinationVault)).getId());

      Long sourceUSN = new java.lang.Long(itemToMove.getUniqueSequenceNumber());
      Long sourceFolderID =
          new Long(PersistenceHelper.getObjectIdentifier(itemToMove.getFolder()).getId());


      String url = StandardInterSvrComService.MASTER_URL;

      Boolean replicateFileSize = Boolean.TRUE;

      // Type names are taken from the argument objects and must stay in the same order as args:
      // four Long, then String, Long, Boolean.
      String[] argTypes = {targetUSN.getClass().getName(), targetVaultID.getClass().getName(),
          sourceUSN.getClass().getName(), sourceFolderID.getClass().getName(),
          url.getClass().getName(), fileSize.getClass().getName(),
          replicateFileSize.getClass().getName()};

      Serializable[] args = {targetUSN, targetVaultID, sourceUSN, sourceFolderID, url, fileSize,
          replicateFileSize};

      desc.setArgTypes(argTypes);
      desc.setArgs(args);

      ActionShippingItem si = ShippingHelper.service.createActionShippingItem();
      si.setDesc(desc);

      if (mc != null) {
        mc.put("readtimeout", wt.fv.FvProperties.REMOTE_ITEM_TIMEOUT);
      }

      // Send task to remote destination
      result = item.sendShippingItem(si);
    } catch (wt.util.WTPropertyVetoException we) {
      logger.debug("Property veto exception", we);
      throw new wt.fv.FvFileCanNotBeStored(we);
    } finally {
      // The read timeout is removed so that it does not apply to later calls in the same method
      // context.
      if (mc != null) {
        mc.remove("readtimeout");
      }
    }

    if (logger.isDebugEnabled()) {
      java.util.Date finished = new java.util.Date();
      long totalTime = finished.getTime() - start.getTime();
      logger.debug("remote call to " + destinationVault.getSite().getUrl()
          + " - StandardReplicaService.localContentMove finished at " + finished);
      logger.debug("Remote call total time " + totalTime + " milliseconds");
    }
    return result;
  }

  public static void main(String args[]) {

  }
}
