/*
 * Copies a stored item's content from one local vault into another local vault, either into a new
 * item or into a given target item. When an object-storage mover exists for the source and target
 * mount types, the file is handed to it; otherwise the source stream is read and written to the
 * target.
 */
package wt.fv.contentmover;

import java.io.InputStream;

import wt.fc.ObjectIdentifier;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.Revaultable;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.contentmover.ObjStorageContentMover;
import wt.util.WTException;

public class LVToLVMover extends ContentMover{

	private StoredItem itemToMove = null;
	private Vault destinationVault = null;
	private StoredItem destItem = null;
	
	public LVToLVMover(StoredItem itemToMove,Vault targetVault){
		this.itemToMove = itemToMove;
		this.destinationVault = targetVault;
	}
	
	public LVToLVMover(StoredItem itemToMove,StoredItem preExistingTarget){
		this.itemToMove = itemToMove;
		this.destItem = preExistingTarget;
	}
	
	public Revaultable move() throws WTException{
		if(logger.isDebugEnabled()){
			logger.debug("starting local vault to local vault transfer");
			logger.debug("source item = "+itemToMove);
			logger.debug("target vault = "+destinationVault);
		}
		
		LocalVaultItem sourceItem = new LocalVaultItem(itemToMove);
		// A new target takes the source's stream id and unique sequence number; a given target is
		// wrapped as it is. Either target may remove its old file.
		LocalVaultItem targetItem = destItem==null?
			new LocalVaultItem(destinationVault,itemToMove.getStreamId(),itemToMove.getUniqueSequenceNumber()):
			new LocalVaultItem(destItem);
		targetItem.setAllowRemoveOfOldFile(true);
		StoredItem newItem = null;
		// With the second constructor the vault is taken from the target's folder, and this
		// assigns the field for any later calls.
		if(destinationVault==null){
			destinationVault = destItem.getFolder().getVault();
		}
		FileFolder destFolder=StandardFvService.getActiveFolder(destinationVault);
		String targetMountType = FvHelper.service.getMountType(destFolder);
		FileFolder sourceFolder=StandardFvService.getFileFolderFromCache(
				(ObjectIdentifier)itemToMove.getFolderReference().getKey());
		ObjStorageContentMover restContentMover = 
			ContentManagerFactory.getObjStorageContentMover(FvHelper.service.getMountType(sourceFolder), targetMountType);
		// A null mover means the two mount types have no direct object-storage transfer, so the
		// generic stream copy is used.
		if (restContentMover != null) {
			return targetItem.storeFile(sourceItem.getStoredItemFile(), restContentMover);
		}else{

			InputStream is = null;
			try {
				is = sourceItem.retrieveStream();
				return targetItem.storeStream(is);
			}
			finally{
				// An error while closing is logged and not thrown, so it cannot hide the result or
				// exception of storeStream.
				if(is!=null){
					try {
						is.close();
					} catch (Throwable e) {
						logger.error("Failed to close inputstream ",e);
					}
				}
			}
		}
	}
	
	
	
	public static void main(String[] args) {

	}

}
