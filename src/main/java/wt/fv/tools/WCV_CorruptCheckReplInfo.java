/*
 * Adds checksum data for the corrupt-content check to the replication info of its parent class: a
 * master checksum, an optional replicated checksum, the mount type of the stored item's folder,
 * and the master's vault file name. The parent constructor runs first, then the mount type and
 * checksum are stored, and the master file name is computed last from the ApplicationData the
 * parent holds, so later reports read a cached value.
 */
package wt.fv.tools;

import java.io.Serializable;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.Streamed;
import wt.fv.FvHelper;
import wt.fv.StoredItem;
import wt.fv.master.ReplicatedItem;
import wt.util.WTException;

/**
 * 
 * Class that encapsulates the checksum information about a given replication
 * object for the corrupt content check.
 *
 */
public class WCV_CorruptCheckReplInfo extends WCV_ReplInfo implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * A null argument passed to the constructor overwrites this default.
	 */
	private Long masterChecksum = 0L;
	private String masterFileName = null;  
	private String mountType = null;
	/**
	 * Stays 0 when the five-argument constructor is used.
	 */
	private Long replicatedChecksum = 0L;
	
	
	public WCV_CorruptCheckReplInfo(ContentHolder contentholder, ApplicationData appData, StoredItem storedItem, ReplicatedItem replicatedItem1, Long masterChecksum)
	throws WTException
	{
		super(contentholder,appData,storedItem,replicatedItem1);	
		
		// Without a stored item the mount type stays null, and getMountType returns null.
		if(storedItem != null)
		{
			mountType = FvHelper.service.getMountType(storedItem.getFolder());
		}
		this.masterChecksum  = (masterChecksum);
			
		// Must run after the parent constructor, because it reads the ApplicationData through
		// getApplicationData.
		this.computeMasterFileName();
	}
	
	
	public WCV_CorruptCheckReplInfo(ContentHolder contentholder, ApplicationData appData, StoredItem storedItem, ReplicatedItem replicatedItem1, Long masterChecksum, Long replicatedChecksum)
	throws WTException
	{
		this(contentholder,appData,storedItem,replicatedItem1,masterChecksum);
		
		this.replicatedChecksum = replicatedChecksum;
	}
	
	
	@Override
	public String getMountType()
	{
		return this.mountType;
	}
	

	public Long getMasterChecksum() 
	{
		return masterChecksum;
	}


	public void setMasterChecksum(Long masterChecksum) 
	{
		this.masterChecksum = masterChecksum;
	}


	public Long getReplicatedChecksum() 
	{
		return replicatedChecksum;
	}


	public void setReplicatedChecksum(Long replicatedChecksum) 
	{
		this.replicatedChecksum = replicatedChecksum;
	}

	
	
	/**
	 * Method computes the master file name, in 
	 * case a checksum report is created, it will just 
	 * look at the value determined here, opposed to computing
	 * it at invoke time again.
	 */
	
	public void computeMasterFileName()
	throws WTException
	{
		String masterFileNameLoc = null;

		// When the ApplicationData's stream object is not a StoredItem, for example database-held
		// content, masterFileName ends up null.
		StoredItem masterObj = this.getMasterItem();

		if (masterObj != null)
		{
			long masterUniqueSequenceNumber = masterObj.getUniqueSequenceNumber();
			masterFileNameLoc = StoredItem.buildFileName(masterUniqueSequenceNumber);
		}

		this.masterFileName = masterFileNameLoc;
	}

	
	private StoredItem getMasterItem() throws WTException
	{
		// The master is taken from the ApplicationData's current stream object, not from the
		// storedItem given to the constructor.
		Streamed streamed = (Streamed) this.getApplicationData().getStreamData().getObject();

		if (streamed instanceof StoredItem)
		{
			return (StoredItem) streamed;
		}

		return null;
	}

	
	public String getMasterFileName()
	{
		return this.masterFileName;
	}
	
}
