/*
 * Copies the content of a stored item from a remote vault into the local vault, either as a new
 * stored item in a destination vault or into an existing destination stored item. move builds the
 * target LocalVaultItem and works out the source and destination mount types. It then copies file
 * to file through an ObjStorageContentMover when one exists for that pair of types, and otherwise
 * streams the content from a RemoteVaultItem.
 */
package wt.fv.contentmover;

import java.util.Vector;

import wt.fc.ObjectIdentifier;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.FvMount;
import wt.fv.Revaultable;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.contentmover.ObjStorageContentMover;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.util.WTException;

/** 
 * move remote vault content into local vault
 * implement class - Mover to upload 
 * streams from remote vault
 * in the simplest way
 */
public class RVToLVMover extends ContentMover {
    /**
     * Source item; its folder gives the source mount type and its name gives the file to copy.
     */
    private StoredItem itemToMove = null;
    /**
     * Each constructor sets only one of these two fields; move fills in destinationVault from
     * destItem when it is missing.
     */
    private Vault destinationVault = null;
    private StoredItem destItem = null;
    private final static String FV_RESOURCE = "wt.fv.fvResource";

    public RVToLVMover(StoredItem itemToMove, Vault destinationVault) {
        this.itemToMove = itemToMove;
        this.destinationVault = destinationVault;
    }

    public RVToLVMover(StoredItem itemToMove, StoredItem destItem) {
        this.itemToMove = itemToMove;
        this.destItem = destItem;
    }

    @Override
    public Revaultable move() throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("starting remote vault to local vault transfer");
            logger.debug("source item = " + itemToMove);
            logger.debug("target vault = " + destinationVault);
        }
        final RemoteVaultItem source =
            new RemoteVaultItem(itemToMove);
        LocalVaultItem targetItem;
        // Without a destination item, a new local item reuses the stream id and sequence number of
        // the source; otherwise the given item is overwritten.
        if (destItem == null)
            targetItem =
                    new LocalVaultItem(destinationVault, itemToMove.getStreamId(),
                                       itemToMove.getUniqueSequenceNumber());

        else
            targetItem = new LocalVaultItem(destItem);
        // Lets the writer replace an existing target file; it has no effect on the mover path.
        targetItem.setAllowRemoveOfOldFile(true);
        if (destinationVault == null)
            destinationVault = destItem.getFolder().getVault();
        // The destination mount type comes from the active folder of the destination vault, and
        // the source mount type comes from the folder of the source item.
        FileFolder fileFolder = StandardFvService.getActiveFolder(destinationVault);
        final String destMountType = FvHelper.service.getMountType(fileFolder);
        fileFolder =
                StandardFvService.getFileFolderFromCache((ObjectIdentifier)itemToMove.getFolderReference().getKey());
        final String srcMountType = FvHelper.service.getMountType(fileFolder);
        ObjStorageContentMover contentMover =
            ContentManagerFactory.getObjStorageContentMover(srcMountType, destMountType);
        // With a direct mover, the source file is built from the first mount of the source folder,
        // and a folder with no mounts fails with key "2".
        if (contentMover != null) {
            logger.debug("ObjStorageContentMover is used for object move");
            ContentStorageManager csm =
                ContentManagerFactory.getContentManager(srcMountType);
            final Vector fvMounts =
                StandardFvService.getFvMountsFromCache(fileFolder.getPersistInfo().getObjectIdentifier());
            if (fvMounts == null || fvMounts.isEmpty())
                throw new ContentFileCanNotBeStoredException(FV_RESOURCE, "2",
                                                             null);
            final FvMount mount = (FvMount)fvMounts.get(0);
            ContentFile srcFile =
                csm.createNewFile(mount.getPath(), itemToMove.getName());
            return targetItem.storeFile(srcFile, contentMover);
        } else {
            // With no direct mover, the bytes are streamed from the remote item into the local
            // one.
            return targetItem.storeStream(source);
        }
    }


    @Override
    public boolean isIndexable() {
        return true;
    }

    public static void main(String[] args) {
    }
}
