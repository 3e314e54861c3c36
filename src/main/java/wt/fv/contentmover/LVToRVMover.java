/*
 * Copies a stored item's content from a local vault to a remote vault. The remote target is
 * prepared first, then the content is stored through an object-storage mover for the two mount
 * types if one exists, or as a stream otherwise. Completion always runs afterward and is given
 * whatever stream information the store returned. The method returns the remote target's item.
 */
package wt.fv.contentmover;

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

public class LVToRVMover extends ContentMover{

	private StoredItem itemToMove = null;
	private Vault destinationVault = null;
	private StoredItem destItem = null;
	
	public LVToRVMover(StoredItem itemToMove,Vault targetVault){
		this.itemToMove = itemToMove;
		this.destinationVault = targetVault;
	}
	
	public LVToRVMover(StoredItem itemToMove,StoredItem preExistingTarget){
		this.itemToMove = itemToMove;
		this.destItem = preExistingTarget;
	}
	
	public Revaultable move() throws WTException{
		
		if(logger.isDebugEnabled()){
			logger.debug("starting local vault to remote vault transfer");
			logger.debug("source item = "+itemToMove);
			logger.debug("target vault = "+destinationVault);
		}
		LocalVaultItem sourceItem = new LocalVaultItem(itemToMove);
		RemoteVaultItem targetItem = destItem==null?
			new RemoteVaultItem(destinationVault,itemToMove.getStreamId(),itemToMove.getUniqueSequenceNumber()):
			new RemoteVaultItem(destItem);
		targetItem.setAllowRemoveOfOldFile(true);
		// The target is prepared before any content is sent.
		targetItem.prepareForMove();		
		Object[] streamInfo = null;
		StoredItem newItem = null;
		// With the second constructor the vault comes from the target's folder; the stores below
		// also need it.
		if(destinationVault==null){
			destinationVault = destItem.getFolder().getVault();
		}
		FileFolder destFolder=StandardFvService.getActiveFolder(destinationVault);
		String targetMountType = FvHelper.service.getMountType(destFolder);
		FileFolder sourceFolder=StandardFvService.getFileFolderFromCache((ObjectIdentifier)itemToMove.getFolderReference().getKey());
		ObjStorageContentMover restContentMover = 
			ContentManagerFactory.getObjStorageContentMover(FvHelper.service.getMountType(sourceFolder), targetMountType);
		try{
			streamInfo = handleMoveOperation(sourceItem, targetItem,restContentMover);
		}finally{
			// Runs even when storing throws; in that case streamInfo is still null.
			handleMoveComplete(targetItem, streamInfo);
		}
		return targetItem.getItem();
	
	}


	private Object[] handleMoveOperation(LocalVaultItem sourceItem,
			RemoteVaultItem targetItem , ObjStorageContentMover restContentMover) throws WTException {
		Object streamInfo[];		
		if (restContentMover != null) {
			logger.debug("ObjStorageContentMover is used for object move");
			streamInfo  = targetItem.storeRemoteStream(sourceItem.getStoredItemFile(), destinationVault,restContentMover);
		}else{
			logger.debug("ObjStorageContentMover is not used for object move");
			streamInfo  = targetItem.storeRemoteStream(sourceItem, destinationVault);		
		}
		return streamInfo;
	}


	private void handleMoveComplete(RemoteVaultItem targetItem,
			Object[] streamInfo) throws WTException {
		try{
			targetItem.moveComplete(streamInfo);
		}
		catch(WTException ex){
			// A completion failure is rethrown only when the store produced stream information.
			// After a failed store it is dropped, so the store's own exception is the one that
			// propagates.
			if(streamInfo!=null){
				throw ex;
			}
		}
	}
	
	
	
	public static void main(String[] args) {

	}

}
