package wt.fv.contentmover;

import java.util.Vector;

import wt.fv.FileFolder;
import wt.fv.FvHost;
import wt.fv.FvMount;
import wt.fv.Revaultable;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.contentmover.ObjStorageContentMover;
import wt.objectstorage.exception.ObjectStorageException;
import wt.util.WTException;

/*
 * This content mover is responsible for vault to vault transfer where
 * one vault is a remote vault and the other vault is a different remote vault.
 * It can move an existing item base on source StoredItem object.
 */

public class RVToRVMover extends ContentMover {

  private StoredItem itemToMove = null;
  private Vault destinationVault = null;

  private StoredItem destItem = null;

  /**
   * The target is a vault; the item is created there in move().
   */
  public RVToRVMover(StoredItem itemToMove, Vault destinationVault) {
    this.itemToMove = itemToMove;
    this.destinationVault = destinationVault;
  }

  /**
   * The target is an existing item; its folder's vault becomes destinationVault after
   * prepareForMove.
   */
  public RVToRVMover(StoredItem itemToMove, StoredItem destItem) {
    this.itemToMove = itemToMove;
    this.destItem = destItem;
  }

  public Revaultable move() throws WTException {

    if (logger.isDebugEnabled()) {
      logger.debug("starting remote vault of one site to remote vault of other site transfer");
      logger.debug("source item = " + itemToMove);
      logger.debug("target vault = " + destinationVault);
    }

    // create new remote item representing source for move
    RemoteVaultItem item = new RemoteVaultItem(itemToMove);

    // Construct a new remote vault item for store.
    RemoteVaultItem target = null;

    // If no destination item is given, store the item in the destination vault. See another constructor of
    // RemoteVaultItem
    if (destItem == null) {
      target = new RemoteVaultItem(destinationVault, itemToMove.getStreamId(),
          itemToMove.getUniqueSequenceNumber());
    } else {
      target = new RemoteVaultItem(destItem);
    }

    // Lets the target replace an old file already at its location.
    target.setAllowRemoveOfOldFile(true);

    // Prepare for move
    target.prepareForMove();

    Object[] os = null;

    // This is resolved only after the debug log above, which prints the field as it was
    // constructed.
    if (destinationVault == null) {
      destinationVault = destItem.getFolder().getVault();
    }

    wt.fv.FileFolder activeFolder = wt.fv.StandardFvService.getActiveFolder(destinationVault);
    String mountType = wt.fv.FvHelper.service.getMountType(activeFolder);


    // Get the source vault and its mounts to move the content to the destination vault.
    wt.fv.FileFolder fileFolderFromCache = wt.fv.StandardFvService.getFileFolderFromCache(
        (wt.fc.ObjectIdentifier) itemToMove.getFolderReference().getKey());

    // The item's folder supplies the source mount type and mount.
    wt.fv.Vault vaultbyId =
        wt.fv.StandardFvService.getVaultbyId(((wt.fc.ObjectIdentifier) fileFolderFromCache.getVaultReference()
            .getKey()).getId());

    Vector fvMountsFromCache =
        wt.fv.StandardFvService.getFvMountsFromCache(fileFolderFromCache.getPersistInfo().getObjectIdentifier());

    if ((fvMountsFromCache != null) && !fvMountsFromCache.isEmpty()) {
      // get the first host mount info
      FvHost host = ((wt.fv.FvMount) fvMountsFromCache.get(0)).getHost();
      String cachedMountType = wt.fv.FvHelper.service.getMountType(fileFolderFromCache);
      // Uses the mount of the item's folder on the host of its first mount.
      FvMount fvMountFromCache = StandardFvService.getFvMountFromCache(fileFolderFromCache, host);
      ObjStorageContentMover contentMover =
          ContentManagerFactory.getObjStorageContentMover(cachedMountType, mountType);
      try {
        os = handleMoveOperation(item, target, cachedMountType, fvMountFromCache, contentMover);
      } finally {
        moveComplete(target, os);
      }
    } else {
      throw new ObjectStorageException(wt.fv.fvResource.class.getName(),
          "2", null);
    }

    return target.getItem();
  }


  private Object[] handleMoveOperation(RemoteVaultItem sourceItem, RemoteVaultItem target,
      String sourceMountType, FvMount mount, ObjStorageContentMover mover)
      throws ObjectStorageException, WTException {
    Object[] os;
    if (mover != null) {
      logger.debug("ObjStorageContentMover is used for object move");
      ContentStorageManager contentManager =
          ContentManagerFactory.getContentManager(sourceMountType);
      itemToMove.getFolder();
      os = target.storeRemoteStream(contentManager.createNewFile(mount.getPath(), itemToMove.getName()),
          destinationVault, mover);
    } else {
      logger.debug("ObjStorageContentMover is not used for object move");
      // Without a mover, the target site pulls the content from sourceItem over the network.
      os = target.storeRemoteStream(sourceItem, destinationVault);
    }
    return os;
  }

  /**
   * A failure here is rethrown only when content was stored, so it never hides the exception from
   * the move itself.
   */
  private void moveComplete(RemoteVaultItem item, Object[] os) throws WTException {
    try {
      item.moveComplete(os);
    } catch (wt.util.WTException wtse) {
      // rethrow only if content was stored
      if (os != null) {
        throw wtse;
      }
    }
  }

  public static void main(String args[]) {

  }
}
