/*
 * Stores a streamed file on the replica and returns, rather than performs, the call that reports
 * the result to master. doReplicateStreamed asks ReplicaServerHelper for the folder by site and
 * folder id and writes the stream under a name built from fileId. It then fills an
 * ActionShippingItem describing ReplicatePerHolderMaster.completeReplicationOfTheStreamed with
 * fileId, the stored folder id and a failed folder id. Any exception is routed to
 * handleExeptionOnAcceptReplicateStreamed, which describes the same call with -1 as the stored
 * folder.
 */
package wt.fv.replica;

import java.io.InputStream;
import java.io.Serializable;

import wt.fv.StoredItem;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.RootFolderDesc;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileWriter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ObjectStorageException;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;

public class ReplicatePerHolderReplica {
    
    private static final String RESOURCE = "wt.fv.replica.replicaResource";
 
    public ReplicatePerHolderReplica() {
    }
    
    public static ActionShippingItem doReplicateStreamed(Long  fileId, Long folderIdInt ,String site, InputStream inputStream )
    {
        ReplicaProperties.replica_logger.trace("In doReplicateStreamed of ReplicatePerHolderReplica");
        // Stays -1 unless the write fails, in which case it holds the folder that was marked
        // read-only.
        long failedFolderId = -1;
        // Created before the try, so the success path and the failure path both fill and return
        // the same item.
        ActionShippingItem remoteCall = ShippingHelper.service.createActionShippingItem();
        try
        {
            String mountType = null;
            FolderDesc desc = ReplicaServerHelper.service.findFolderToSaveFile(site, folderIdInt.longValue());
            
            RootFolderDesc  rfd = desc.getRootFolderDesc();
            if(rfd!=null)
            {
               mountType = rfd.getMountType();
            }   
            
            String folderPath = desc.getPath();
            ReplicaProperties.replica_logger.debug("Accepting content to be written to directory " + folderPath);
            // A null mount type is passed to the factory as is; a failed lookup or a failed write
            // lands in the outer catch.
            ContentStorageManager cs = ContentManagerFactory.getContentManager(mountType);
            ContentFile file = cs.createNewFile(folderPath, StoredItem.buildFileName(fileId.longValue()));
            ContentFileWriter cfw=cs.getContentFileWriter(file);
            try{
          	  // On ObjectStorageException the folder is marked read-only and its id kept, then the
          	  // exception is rethrown so the outer catch builds the failure result.
          	  cfw.writeStream(inputStream,file);
            }catch(ObjectStorageException e){
           
         	//Mark failed folder readOnly.
           	 desc.setReadOnly(true);
           	 
           	 failedFolderId = desc.getId();	
           	 ReplicaProperties.replica_logger.error(WTMessage.getLocalizedMessage(RESOURCE,"9",
                                                       new Object[] { desc.getPath() }),e);
           	// Give a chance to the next block of code to notify Master about failure to write 
           	 throw e;
         }
            
            
            // Logged with the stored file's absolute path and its size in bytes.
            String mesg = WTMessage.getLocalizedMessage(RESOURCE,"7",
                                                       new Object[] { file.getAbsolutePath(),new Long(file.length()) });
            ReplicaProperties.replica_logger.info(mesg);
            
            long folderId = desc.getId();
              
            try
            {
                ReplicaProperties.replica_logger.trace("calling completeReplicationOfStreamed on MasterSite");
                MethodInvocationDesc m = MethodInvocationDesc.newMethodInvocationDesc();
                m.setTargetClass("wt.fv.master.ReplicatePerHolderMaster");
                m.setTargetMethod("completeReplicationOfTheStreamed");
                m.setArgTypes(new String[] {java.lang.Long.class.getName(), java.lang.Long.class.getName(),java.lang.Long.class.getName()});
                // On success the third argument is always -1. Example: file 17 stored in folder 42
                // gives (17, 42, -1).
                m.setArgs(new Serializable[] {fileId, new Long(folderId),new Long(failedFolderId)});
                remoteCall.setDesc(m);
               
                ReplicaProperties.replica_logger.debug("Successfully notified master site of operation status.");
            }
            catch (WTPropertyVetoException e)
            {
                // A veto while setting the descriptor is only logged; the item is still returned.
                ReplicaProperties.replica_logger.error("", e);
            }
            
            
            return remoteCall;
        }
        catch (Exception e)
        {
             ReplicaProperties.replica_logger.error("Error while accepting content for replication: [" + e.toString() + "]", e);
             // Example: a write failure in folder 42 for file 17 leads to (17, -1, 42); a failure
             // before the write leads to (17, -1, -1).
             return handleExeptionOnAcceptReplicateStreamed(remoteCall, fileId, new Long(failedFolderId));
        }
        
        
    }
    
    private static ActionShippingItem  handleExeptionOnAcceptReplicateStreamed(ActionShippingItem remoteCall, Long fileId, Long folderId)
    {    
        ReplicaProperties.replica_logger.trace("In handleExeptionOnAcceptReplicateStreamed ");
  
        try
        {
        	ReplicaProperties.replica_logger.trace("calling completeReplicationStreamed with status -1");
        	MethodInvocationDesc m = MethodInvocationDesc.newMethodInvocationDesc();
        	m.setTargetClass("wt.fv.master.ReplicatePerHolderMaster");
        	m.setTargetMethod("completeReplicationOfTheStreamed");
        	m.setArgTypes(new String[] {java.lang.Long.class.getName(), java.lang.Long.class.getName(),java.lang.Long.class.getName()});
        	// The stored folder is always -1 here, which marks the result as a failure.
        	m.setArgs(new Serializable[] {fileId, new Long(-1),folderId});
        	remoteCall.setDesc(m);
        }
        catch (WTException e)
        {
            ReplicaProperties.replica_logger.error("", e);
            
        }
        catch (WTPropertyVetoException e)
        {
            ReplicaProperties.replica_logger.error("", e);
        }
        
        // Returned even when building the descriptor failed, in which case this method has set no
        // descriptor on it.
        return remoteCall;
    
    }
        
}
