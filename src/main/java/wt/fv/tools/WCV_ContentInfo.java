/*
 * Collects, for one ApplicationData, its file name, recorded size, upload path and creation time,
 * and where its stream is kept: vault, folder, file name, mount path, mount type label and a
 * storage location string. It also builds two maps of other rows that share the same stream id.
 * Each constructor runs every query at build time, so an instance afterwards only hands back
 * stored values. Both constructors use the shared map finders, the path builder and getMountPath.
 * When the stream object cannot be loaded the instance is flagged, and most stream getters then
 * throw a RuntimeException.
 */
package wt.fv.tools;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wt.content.ApplicationData;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.FvItem;
import wt.fv.FvMount;
import wt.fv.StoredItem;
import wt.fv.UniquelyIdentifiedContent;
import wt.fv.master.MasteredOnReplicaItem;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Class that encapsulates the content related information of an
 * ApplicationData and the item its stream is stored in.
 */
public class WCV_ContentInfo implements Serializable
{

	private static final long serialVersionUID = 1L;

	protected String refFileName;	
	/**
	 * Size as recorded on the ApplicationData, kept apart from actualFileSize, which a caller
	 * measures and sets later.
	 */
	protected long refFileSize;
	/**
	 * Stays 0 when the stream object could not be loaded.
	 */
	protected long streamId;
	
	protected String vaultName;	
	protected String folderName;
	protected String mountTypeLbl;
	/**
	 * For a file-vault item it has the form [object id]::site::vault::folder::file name; a
	 * database object or a missing stream gets a different suffix after the bracketed id.
	 */
	protected String storageLocation;
	/**
	 * Empty when the mount lookup fails; left null for database objects and missing streams,
	 * because getMountPath is never called for them.
	 */
	protected String physicalStorageLocation;	
	/**
	 * Vault file name derived from the unique sequence number by StoredItem.buildFileName.
	 */
	protected String wc_fileName;
		
	protected String wc_uploadedFrom;
	
	protected long creationTimeMS;
	
	
	/**
	 * Key is the internal path of another row with the same stream id; value is the mount path
	 * followed by the mount type label when several mount types exist, or just "DB" for a row that
	 * is not a stored item.
	 */
	protected HashMap<String,List<String>> local_copies = null;
	/**
	 * Same key and value layout as local_copies, but it holds only ReplicatedItem rows whose
	 * replication status is REPLICATED.
	 */
	protected HashMap<String,List<String>> replicated_to = null;


	// Accurate states; not to be confused with the state determined by the check logic.
	protected boolean streamedExists = true;
	
	/**
	 * Both stay -1 until a caller supplies measured values through the setters; nothing in this
	 * class reads the stream itself.
	 */
	protected long actualTimeStamp = -1;
	protected long actualFileSize = -1;
	
	
	// From ReplicatedItem
	protected Timestamp lastReplicationSessionTime = null;
	protected Timestamp lastRevaultSessionTime = null;
	protected String replicationStatus = "";
	protected String revaultStatus = "";
	
	protected String replicaVaultName = "";
		
	// Custom properties
	private long uniqueSequenceNumber = -1;
	/**
	 * Numeric id of the ApplicationData; -1 would only show if a constructor never ran its first
	 * step.
	 */
	private long appId = -1;
	
	
	
	/**
	 * Builds the info from the ApplicationData's own stream object, taking the file-vault branch
	 * or the database branch depending on the object's runtime type.
	 */
	public WCV_ContentInfo(ApplicationData appData)
	throws WTException 
	{

		// ApplicationData attributes
		this.appId = PersistenceHelper.getObjectIdentifier(appData).getId();
		
		this.refFileName = appData.getFileName();
		this.refFileSize = appData.getFileSize();
		this.wc_uploadedFrom = appData.getUploadedFromPath();
		
		// Creation time comes from the persisted create stamp and is converted to epoch
		// milliseconds.
		this.creationTimeMS = PersistenceHelper.getCreateStamp(appData).getTime();
		

		// StreamData attributes
		
		Streamed s = null;		
		try 
		{
			
			// Loading the stream object can fail with a WTRuntimeException; the catch leaves s
			// null so the missing-stream branch below runs.
			s = (Streamed) appData.getStreamData().getObject();
									
		}
		catch(WTRuntimeException ex)
		{
			// File doesn't exist, which is a possibility.
		}

		

		if (s == null)
		{
			// Clearing this flag makes the guarded getters throw instead of returning the empty or
			// default fields.
			streamedExists = false; 
		
			// The stream data's object id is still readable when its object is missing, so the
			// location records which id could not be loaded.
			this.storageLocation = "[" + appData.getStreamData().getObjectId().toString() + "]::DNE";  // DNE = does not exist.
			// Empty maps rather than null, so a caller that skips doesStreamedExist still gets a
			// non-null value if it reads the fields directly.
			this.local_copies = new HashMap<String,List<String>>(0);
			this.replicated_to = new HashMap<String,List<String>>(0);
		}
		else
		{

			// Streamed attributes
			this.streamId = s.getStreamId();
							

			// Both of these types are handled as StoredItem; the cast below relies on that, and
			// any other Streamed type goes to the database branch.
			if ((s instanceof FvItem) || (s instanceof MasteredOnReplicaItem))
			{
				StoredItem si = (StoredItem) s;
				
				// FileFolder value
				this.uniqueSequenceNumber = si.getUniqueSequenceNumber();
				this.folderName = si.getFolder().getName();
				this.vaultName = si.getFolder().getVault().getName();
				String wc_vaultSiteName = si.getFolder().getVault().getSite().getName();
				this.wc_fileName = StoredItem.buildFileName(si.getUniqueSequenceNumber());
				// Only the first mount of the folder is used; see getMountPath.
				this.physicalStorageLocation = getMountPath(si.getFolder());

				
				// Derived Attributes
				

				// Mount Type: Allow the CI to show the label from the mount it is associated to.
				if (WCV_Helper.areMultipleMountTypesAvailable()) 
				{
					// Multiple Mounts Available
					String mountType = FvHelper.service.getMountType(si.getFolder());
					mountTypeLbl = FvHelper.service.getMountTypeLabel(mountType);
				}
					
				// Storage location
				this.storageLocation = "[" + PersistenceHelper.getObjectIdentifier(s).toString() +"]::" + wc_vaultSiteName + "::" + vaultName + "::" + folderName + "::" + wc_fileName;
				
					
				// Copies are found by stream id, with this item excluded when it is an FvItem.
				this.local_copies = findLocalCopies(s);	
			}
			else
			{
				// DB Object
				this.storageLocation = "[" + PersistenceHelper.getObjectIdentifier(s).toString() + "]:: Database object type.";
				// A database-held stream has no vault file, so no local copies are searched for.
				this.local_copies = new HashMap<String,List<String>>(0);	// Not a stored item, no single file represented, therefore no local copies.
			}
	
			// Runs for both branches, so replicated copies are listed even for database-held
			// content.
			this.replicated_to = findReplicatedTo(s);
		}
	}

	
	/**
	 * Constructor for a CI built from a ReplicatedItem.
	 * 
	 * @param appData
	 * @param replicatedItem
	 */
	public WCV_ContentInfo(ApplicationData appData, ReplicatedItem replicatedItem)
	throws WTException
	{

		// Populate the attributes directly from the database

		this.appId = PersistenceHelper.getObjectIdentifier(appData).getId();
		
		this.refFileName = appData.getFileName();
		this.refFileSize = appData.getFileSize();
		this.wc_uploadedFrom = appData.getUploadedFromPath();
		this.creationTimeMS = PersistenceHelper.getCreateStamp(appData).getTime();

		// Vault details come from the replicated item's folder, not from the master item's folder.
		this.uniqueSequenceNumber = replicatedItem.getUniqueSequenceNumber();
		
		if (WCV_Helper.areMultipleMountTypesAvailable()) 
		{
			String mountType = FvHelper.service.getMountType(replicatedItem.getFolder());
			mountTypeLbl = FvHelper.service.getMountTypeLabel(mountType);
		}
		
		// The storage location format is chosen by the item's runtime type in
		// buildContentFileInternalPath.
		this.storageLocation = buildContentFileInternalPath(replicatedItem);

		
		this.streamId = replicatedItem.getStreamId();
		this.folderName = replicatedItem.getFolder().getName();
		this.vaultName = replicatedItem.getFolder().getVault().getName();
		this.wc_fileName = StoredItem.buildFileName(replicatedItem.getUniqueSequenceNumber());
		this.physicalStorageLocation = getMountPath(replicatedItem.getFolder());
		
		this.local_copies = findLocalCopies(replicatedItem);
		// Unlike the Streamed overload, this query excludes the replicated item itself.
		this.replicated_to = findReplicatedTo(replicatedItem);
	}

	
	

	/**
	 * Builds the piece that shows up as Storage Location after the object oid in the filename.
	 * 
	 * ContentFileInternalPath
	 * 
	 * @param content
	 * @return
	 * @throws WTException 
	 */
	private String buildContentFileInternalPath(UniquelyIdentifiedContent content)
	throws WTException
	{
		String fileName = "";

		// The cast assumes every content passed in is also Persistable; a ClassCastException
		// results otherwise.
		String encapOid = "[" + PersistenceHelper.getObjectIdentifier((Persistable)content).toString() + "]::";
		
		if(content instanceof StoredItem)
		{			
			StoredItem si = (StoredItem) content;
			String siFileName = StoredItem.buildFileName(si.getUniqueSequenceNumber());
			String siFolderName = si.getFolder().getName();
			String siFolderVault = si.getFolder().getVault().getName();
			String siFolderVaultSite = si.getFolder().getVault().getSite().getName();
			
			fileName = encapOid + siFolderVaultSite + "::" + siFolderVault + "::" + siFolderName + "::" + siFileName;
		}
		else if(content instanceof StreamData)
		{
			fileName = encapOid + "DB";
		}
		else
		{
			fileName = encapOid + "Unexpected Object Type";
		}
		
		return fileName;
	}	
		
	
	
	/**
	 * Returns every other FvItem and StreamData row that carries the same stream id as the given
	 * stream, keyed by its internal path.
	 */
	protected HashMap<String, List<String>> findLocalCopies(Streamed streamed)
	throws WTException
	{
		// Each key contains its row's object id, so rows never overwrite one another in the map.
		HashMap<String, List<String>> sourceConfig = new HashMap<String, List<String>>(3);
		
		// FvItems	
		
			// Find where it's stored
			QuerySpec stored_spec = new QuerySpec();
			// The selected FvItem is the only class in the from clause; its index is passed with
			// every condition that refers to it.
			int[] indices = new int[] {stored_spec.addClassList(FvItem.class, true), -1};
			stored_spec.appendWhere(new SearchCondition(FvItem.class, "streamId", "=", streamed.getStreamId()), indices);
	
			// The stream's own row is left out only when it is an FvItem, so a
			// MasteredOnReplicaItem is not excluded by this condition.
			if(streamed instanceof FvItem)
			{
				stored_spec.appendAnd();
				stored_spec.appendWhere(new SearchCondition(FvItem.class, "thePersistInfo.theObjectIdentifier.id", "<>", PersistenceHelper.getObjectIdentifier(streamed).getId()), indices);
			}
				
			QueryResult stored_qr = PersistenceHelper.manager.find((StatementSpec) stored_spec);
			while (stored_qr.hasMoreElements())
			{
				// Because the class list was added with selection on, each result element is an
				// array whose first entry is the selected FvItem.
				Persistable[] bo = (Persistable[]) stored_qr.nextElement();
	
				FvItem stored_item = (FvItem) bo[0];
				
				String stored_folder_name = stored_item.getFolder().getName();
				String fileName2 = buildContentFileInternalPath(stored_item);
				
				List<String> mountInfo = new ArrayList<String>();
				// Element 0 is always the mount path, which is "" on lookup failure; element 1 is
				// present only when several mount types exist.
				mountInfo.add(getMountPath(stored_item.getFolder()));
				
				// Mount Type: Allow the CI to show the label from the mount it is associated to.
				if (WCV_Helper.areMultipleMountTypesAvailable()) 
				{
					// Multiple Mounts Available
					
					String mountType = FvHelper.service.getMountType(stored_item.getFolder());
					mountInfo.add(FvHelper.service.getMountTypeLabel(mountType));
				}
																
					
				sourceConfig.put(fileName2, mountInfo);
			}

			
		// StreamDatas
			
			QuerySpec stored_spec2 = new QuerySpec();
			// A second query repeats the search over StreamData rows, excluding the given stream
			// only when it is itself a StreamData.
			int[] indices2 = new int[] {stored_spec2.addClassList(StreamData.class, true), -1};
			
			stored_spec2.appendWhere(new SearchCondition(StreamData.class, "streamId", "=", streamed.getStreamId()), indices2);

			if(streamed instanceof StreamData)
			{
				stored_spec2.appendAnd();
				stored_spec2.appendWhere(new SearchCondition(StreamData.class, "thePersistInfo.theObjectIdentifier.id", "<>", PersistenceHelper.getObjectIdentifier(streamed).getId()), indices2);
			}

			QueryResult stored_qr2 = PersistenceHelper.manager.find((StatementSpec) stored_spec2);
			while (stored_qr2.hasMoreElements())
			{
			
				Persistable[] bo = (Persistable[]) stored_qr2.nextElement();
	
				StreamData stored_item = (StreamData) bo[0];
				
				String mountType = "";
			
				// Casting to Object lets the instanceof test compile even though the declared
				// types are unrelated.
				if ((Object) stored_item instanceof StoredItem) 
				{
					StoredItem sItem = (StoredItem) (Object) stored_item;
					String stored_folder_name = sItem.getFolder().getName();
					String fileName2 = buildContentFileInternalPath(stored_item);
					
					// Mount Type: Allow the CI to show the label from the mount it is associated to.
					List<String> mountInfo = new ArrayList<String>();
					mountInfo.add(getMountPath(sItem.getFolder()));
					if (WCV_Helper.areMultipleMountTypesAvailable()) 
					{
						// Multiple Mounts Available
						
						mountType = FvHelper.service.getMountType(sItem.getFolder());
						mountInfo.add(FvHelper.service.getMountTypeLabel(mountType));
					}
																		
					sourceConfig.put(fileName2, mountInfo);
				}
				else
					{
						List<String> mountInfo = new ArrayList<String>();
						// A StreamData that is not a stored item is held in the database, so its
						// value list is just "DB".
						mountInfo.add("DB");
						sourceConfig.put(buildContentFileInternalPath(stored_item),mountInfo);
					}
					
			}
						
		
		return sourceConfig;
	}

	/**
	 * Same two queries as the Streamed overload but with no self-exclusion, so every FvItem and
	 * StreamData row with the replicated item's stream id is listed.
	 */
	protected HashMap<String, List<String>> findLocalCopies(ReplicatedItem replicatedItem)
	throws WTException 
	{
		 HashMap<String, List<String>> sourceConfig = new HashMap<String, List<String>>(3);
		
		// Find where it's stored
		QuerySpec stored_spec = new QuerySpec();
		int[] indices = new int[] {stored_spec.addClassList(FvItem.class, true), -1};
		stored_spec.appendWhere(new SearchCondition(FvItem.class, "streamId", "=", replicatedItem.getStreamId()), indices);

		QueryResult stored_qr = PersistenceHelper.manager.find((StatementSpec) stored_spec);
		while (stored_qr.hasMoreElements())
		{
			Persistable[] bo = (Persistable[]) stored_qr.nextElement();

			FvItem stored_item = (FvItem) bo[0];
			
			String stored_folder_name = stored_item.getFolder().getName();
			String fileName2 = buildContentFileInternalPath(stored_item);
			
			List<String> mountInfo = new ArrayList<String>();
			mountInfo.add(getMountPath(stored_item.getFolder()));
			
			// Mount Type: Allow the CI to show the label from the mount it is associated to.
			if (WCV_Helper.areMultipleMountTypesAvailable()) 
			{
				// Multiple Mounts Available

				String mountType = FvHelper.service.getMountType(stored_item.getFolder());
				mountInfo.add(FvHelper.service.getMountTypeLabel(mountType));
			}
				
			sourceConfig.put(fileName2, mountInfo);
		}
		
		// StreamDatas
		QuerySpec stored_spec2 = new QuerySpec();
		int[] indices2 = new int[] {stored_spec2.addClassList(StreamData.class, true), -1};
		
		stored_spec2.appendWhere(new SearchCondition(StreamData.class, "streamId", "=", replicatedItem.getStreamId()), indices2);

		QueryResult stored_qr2 = PersistenceHelper.manager.find((StatementSpec) stored_spec2);
		while (stored_qr2.hasMoreElements())
		{
		
			Persistable[] bo = (Persistable[]) stored_qr2.nextElement();

			StreamData stored_item = (StreamData) bo[0];
			
			String mountType = "";
		
			if ((Object) stored_item instanceof StoredItem) 
			{
				StoredItem sItem = (StoredItem) (Object) stored_item;
				String stored_folder_name = sItem.getFolder().getName();
				String fileName2 = buildContentFileInternalPath(stored_item);
				
				// Mount Type: Allow the CI to show the label from the mount it is associated to.
				List<String> mountInfo = new ArrayList<String>();
				mountInfo.add(getMountPath(sItem.getFolder()));
				if (WCV_Helper.areMultipleMountTypesAvailable()) 
				{
					// Multiple Mounts Available

					mountType = FvHelper.service.getMountType(sItem.getFolder());
					mountInfo.add(FvHelper.service.getMountTypeLabel(mountType));
				}
																		
				sourceConfig.put(fileName2, mountInfo);
			}
			else
			{
				List<String> mountInfo = new ArrayList<String>();
				mountInfo.add("DB");
				sourceConfig.put(buildContentFileInternalPath(stored_item),mountInfo);
			}				
		}
		
		return sourceConfig;
	}

	/**
	 * Lists the ReplicatedItem rows that share the stream id and have status REPLICATED; the given
	 * stream is not excluded, since it is queried from a different class.
	 */
	private HashMap<String, List<String>> findReplicatedTo(Streamed streamed)
	throws WTException  
	{
		HashMap<String, List<String>> sourceConfig = new HashMap<String, List<String>>(3);
	
		QuerySpec stored_spec = new QuerySpec();
		int[] indices = new int[] {stored_spec.addClassList(ReplicatedItem.class, true), -1};
		stored_spec.appendWhere(new SearchCondition(ReplicatedItem.class, "streamId", "=", streamed.getStreamId()), indices);
		stored_spec.appendAnd();
		// Rows still pending or failed are left out, so a copy appears here only after a
		// replication run has completed.
		stored_spec.appendWhere(new SearchCondition(ReplicatedItem.class, "replication", "=", ReplicationStatus.REPLICATED), indices);
		
		QueryResult stored_qr = PersistenceHelper.manager.find((StatementSpec) stored_spec);
		while (stored_qr.hasMoreElements())
		{
			Persistable[] bo = (Persistable[]) stored_qr.nextElement();

			ReplicatedItem stored_item = (ReplicatedItem) bo[0];
	
			String stored_folder_name = stored_item.getFolder().getName();
			String fileName2 = buildContentFileInternalPath(stored_item);
			
			List<String> mountInfo = new ArrayList<String>();
			mountInfo.add(getMountPath(stored_item.getFolder()));
			// Mount Type: Allow the CI to show the label from the mount it is associated to.
			if (WCV_Helper.areMultipleMountTypesAvailable()) 
			{
				// Multiple Mounts Available
				
				String mountType = FvHelper.service.getMountType(stored_item.getFolder());
				mountInfo.add(FvHelper.service.getMountTypeLabel(mountType));
			}				
				
			sourceConfig.put(fileName2,mountInfo);
		}

		return sourceConfig;
	}
	
	// Finds the other replicated copies of the given replicated item.
	private HashMap<String, List<String>> findReplicatedTo(ReplicatedItem replicatedItem) throws WTException
	{
		HashMap<String, List<String>> sourceConfig = new HashMap<String, List<String>>(3);
		
		QuerySpec stored_spec = new QuerySpec();
		int[] indices = new int[] {stored_spec.addClassList(ReplicatedItem.class,true), -1};
		stored_spec.appendWhere(new SearchCondition(ReplicatedItem.class,"streamId","=",replicatedItem.getStreamId()),indices);
		stored_spec.appendAnd();
		stored_spec.appendWhere(new SearchCondition(ReplicatedItem.class,"replication","=",ReplicationStatus.REPLICATED),indices);
		stored_spec.appendAnd();
		// Excludes the given replicated item so that only its sibling copies remain.
		stored_spec.appendWhere(new SearchCondition(ReplicatedItem.class,"thePersistInfo.theObjectIdentifier.id","<>",PersistenceHelper.getObjectIdentifier(replicatedItem).getId()),indices);
		
		
		QueryResult stored_qr = PersistenceHelper.manager.find((StatementSpec) stored_spec);
		while (stored_qr.hasMoreElements()){
			
			Persistable[] bo = (Persistable[]) stored_qr.nextElement();

			ReplicatedItem stored_item = (ReplicatedItem) bo[0];
			
			String stored_folder_name = stored_item.getFolder().getName();
			
			String fileName2 = buildContentFileInternalPath(stored_item);
			
			List<String> mountInfo = new ArrayList<String>();
			mountInfo.add(getMountPath(stored_item.getFolder()));
			
			// Mount Type: Allow the CI to show the label from the mount it is associated to.
			if (WCV_Helper.areMultipleMountTypesAvailable()) 
			{
				// Multiple Mounts Available

				String mountType = FvHelper.service.getMountType(stored_item.getFolder());
				mountInfo.add(FvHelper.service.getMountTypeLabel(mountType));
			}
				
			sourceConfig.put(fileName2, mountInfo);
		}		
		
		return sourceConfig;
	}
	
	
	// Accessor methods
	

	public boolean doesStreamedExist() {
		return streamedExists;
	}
	

	//Return the file name
	public String getBusinessFileName() 
	{
		return refFileName;
	}
	
	//Return the real file size
	public long getRealFileSize() 
	{
		return refFileSize;
	}
	
	//Return the creation time in milliseconds
	public long getCreationTimeMS() 
	{
		return creationTimeMS;
	} 
	
	public String getMountTypeLbl()
	{
		return mountTypeLbl;
	}

	public String getWCVaultName() 
	{
		// Guarded getters throw when the stream object could not be loaded, rather than returning
		// fields that were never filled.
		if(!doesStreamedExist())
		{
			throw new RuntimeException("Streamed does not exist.  Cannot get info!");
		}
		
		return vaultName;
	}

	public String getWCUploadedFrom() {
		return wc_uploadedFrom;
	}

	public String getWCFolderName() 
	{
		if(!doesStreamedExist())
		{
			throw new RuntimeException("Streamed does not exist.  Cannot get info!");
		}
		
		return folderName;
	}

	
	public String getWCFileName() {
		
		if(!doesStreamedExist())
		{
			throw new RuntimeException("Streamed does not exist.  Cannot get info!");
		}
		
		return wc_fileName;
	}

	/**
	 * Resolves a folder by name and returns its first mount path; a null or empty name yields ""
	 * without a query, and any exception during the lookup also yields "".
	 */
	public String getPhysicalStorageLocation(String folderName)
	{
		String physLocation = "";
		
		if ((folderName != null) && !(folderName.equals("")))
		{
			try
			{
				// When no folder has this name, null is passed on, and the result is whatever
				// getMountPath gives for it.
				FileFolder f = this.getFolderByName(folderName);
				
				// Get the path from this folder
				physLocation = getMountPath(f);
			}
			catch(Exception ex)
			{}
		}
		
		return physLocation;
	}
	
	/**
	 * Returns the path of the first mount on the folder that holds the content, or "" when the
	 * lookup fails.
	 */
	public String getPhysicalStorageLocation()
	{
		return physicalStorageLocation;
	}

	public String getWCStorageLocation() 
	{
		
		if(!doesStreamedExist())
		{
			throw new RuntimeException("Streamed does not exist.  Cannot get info!");
		}
		
		return storageLocation;
	}
	
	public long getStreamId()
	{		
		
		if(!doesStreamedExist())
		{
			throw new RuntimeException("Streamed does not exist.  Cannot get info!");
		}
		
		return streamId;
	}

	public HashMap<String, List<String>> getLocalCopies() 
	{		
		
		if(!doesStreamedExist())
		{
			throw new RuntimeException("Streamed does not exist.  Cannot get info!");
		}
		
		return local_copies;
	}

	public HashMap<String, List<String>> getReplicatedTo() 
	{		
		
		if(!doesStreamedExist())
		{
			throw new RuntimeException("Streamed does not exist.  Cannot get info!");
		}
		
		return replicated_to;
	}
	
	
	
	/**
	 * Gets the actual file stream size.
	 */
	public long getActualFileSize() 
	{
		return this.actualFileSize;
	}

	/**
	 * Sets the actual file stream size.
	 */
	public void setActualFileSize(long size) 
	{
		this.actualFileSize = size;
	}

	
	/**
	 * Gets the actual file stream timestamp.
	 */
	public long getActualTimeStamp() 
	{
		return this.actualTimeStamp;
	}

	/**
	 * Sets the actual file stream timestamp.
	 */
	public void setActualTimeStamp(long timeStamp) 
	{
		this.actualTimeStamp = timeStamp;
	}

	
	/**
	 * Returns the path of the first mount on the given folder, or "" when the lookup fails.
	 */
	protected String getMountPath(FileFolder folder)
	{
		String physLocation = "";
		try
		{
			java.util.Vector vct = WCV_Helper.getMountsToFolder(folder);
			// When a folder has several mounts only the first one in the returned order is used.
			FvMount mount = (FvMount)vct.firstElement();
			physLocation = mount.getPath();
		}
		catch(Exception ex)
		{}
		return physLocation;
	}

	/**
	 * Returns the first FileFolder with an exactly matching name, or null when none exists; if
	 * several share the name, which one comes first depends on the query result order.
	 */
	private FileFolder getFolderByName(String folderName) throws WTException
	{
		
		FileFolder ff2 = null;
		
		// Read the folders for this file
		QuerySpec qs = new QuerySpec(FileFolder.class);
		// The condition refers to the only class in the query, at index 0.
		qs.appendWhere(new SearchCondition(FileFolder.class, "name", "=",folderName), new int[] {0});
		QueryResult qr = PersistenceHelper.manager.find((StatementSpec)qs);
		if(qr.hasMoreElements())
			ff2 = (FileFolder)qr.nextElement();
		
		return ff2;

	}



	/**
	 * Gets the unique sequence number.
	 * @return long
	 */
	public long getUniqueSequenceNumber() {
		// -1 when the content is a database object or its stream could not be loaded.
		return uniqueSequenceNumber;
	}
	

	/**
	 * Gets the ApplicationData ObjectId
	 * @return long
	 */
	public long getAppId() 
	{
		return this.appId;
	}

}
