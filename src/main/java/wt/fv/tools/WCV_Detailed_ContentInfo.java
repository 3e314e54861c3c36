/*
 * Builds a detailed storage description of one content item: where its bytes live (site, vault,
 * folder and file name, a database marker, or a missing-object marker), its local copies, and the
 * replicas that hold the same stream. One constructor starts from the ApplicationData and resolves
 * its streamed object. The other starts from one replica and lists that replica's siblings. Both
 * fill state inherited from WCV_ContentInfo and use buildContentFileInternalPath for the
 * "[oid]::site::vault::folder::file" keys. The static queries getVaultingDetails and
 * getReplicationDetails find completed sessions whose run window covers the item's creation time,
 * newest first, and the constructors copy the first row's start time and status into this object.
 */
package wt.fv.tools;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wt.content.ApplicationData;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FvHelper;
import wt.fv.FvItem;
import wt.fv.FvVault;
import wt.fv.RevaultingSession;
import wt.fv.StoredItem;
import wt.fv.UniquelyIdentifiedContent;
import wt.fv.master.ContReplHistory;
import wt.fv.master.MasteredOnReplicaItem;
import wt.fv.master.ReplicaVault;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.scheduler.PersistantArg;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class WCV_Detailed_ContentInfo extends WCV_ContentInfo {

	/**
	 * Resolves the ApplicationData's stream object and picks one of three cases: the object is
	 * missing, it is vault-held (FvItem or MasteredOnReplicaItem), or it is any other Streamed
	 * type. It sets storageLocation, local_copies, replicated_to and, for FvItem only, the revault
	 * session fields.
	 */
	public WCV_Detailed_ContentInfo( ApplicationData appDataRef ) throws WTException {
		super( appDataRef );
		
		refFileName  = appDataRef.getFileName();
		refFileSize = appDataRef.getFileSize();
		wc_uploadedFrom = appDataRef.getUploadedFromPath();
		// The creation stamp is kept as epoch milliseconds.
		creationTimeMS = PersistenceHelper.getCreateStamp(appDataRef).getTime();
		
		Streamed streamed = null;
		try {
			// The streamed object may not be resolvable; it then stays null.
			streamed = (Streamed) appDataRef.getStreamData().getObject();	
		}catch(WTRuntimeException wtre) {
		}
		
		// With no stream object there is nothing to query, so both maps are empty, capacity-0 maps
		// rather than null.
		if(streamed == null) {
			streamedExists = false;
			// Example: an object id "X" gives "[X]::DNE".
			String super_unknown_string = "["+appDataRef.getStreamData().getObjectId().toString()+"]::DNE";
			// If the streamed object does not exist, the storageLocation specifies the object ID.
			storageLocation = super_unknown_string;
			// No replicas will be possible...!
			this.local_copies = new HashMap<String, List<String>>(0);
			this.replicated_to = new HashMap<String, List<String>>(0);
			
		}else {
			
			// Only these two types are read as StoredItem with a folder, vault and site. Any other
			// Streamed instance takes the database branch below.
			if( (streamed instanceof FvItem) || (streamed instanceof MasteredOnReplicaItem) ) {
				
				this.streamId = streamed.getStreamId();
				
				StoredItem existingItem = (StoredItem) streamed;		
				
				this.folderName = existingItem.getFolder().getName();
				this.vaultName = existingItem.getFolder().getVault().getName();		
				String siteName = existingItem.getFolder().getVault().getSite().getName();
				// The on-disk file name is derived only from the item's unique sequence number,
				// not from the user's file name.
				this.wc_fileName = StoredItem.buildFileName(existingItem.getUniqueSequenceNumber());		
		
				// The mount type label is resolved only when more than one mount type is
				// configured. Otherwise mountTypeLbl is not touched here.
				if(WCV_Helper.areMultipleMountTypesAvailable()) {
					String perspectiveMountTag = FvHelper.service.getMountType(existingItem.getFolder());  
					this.mountTypeLbl = FvHelper.service.getMountTypeLabel(perspectiveMountTag);
				}
				
				// Example: oid "X" in site S, vault V, folder F and file N gives
				// "[X]::S::V::F::N", the same layout that buildContentFileInternalPath produces.
				this.storageLocation = "["+PersistenceHelper.getObjectIdentifier(streamed).toString()+"]::"+siteName+"::"+vaultName+"::"+folderName+"::"+wc_fileName;
		
				local_copies = findLocalCopies(streamed);
								
				if(existingItem instanceof FvItem) {
					
					QueryResult qResultRvSessions = getVaultingDetails((FvItem) existingItem);
					if(qResultRvSessions == null) {
						setLastRevaultSessionTime(null);
						setRevaultStatus(null);
					}
					
					// Only the first (latest) session is used.
					if(qResultRvSessions.hasMoreElements()) {
						// Only RevaultingSession is selected in that query, so each row holds the
						// session at index 0.
						Object[] qryRslt = (Object[]) qResultRvSessions.nextElement();
						
						RevaultingSession revaultingSession = 	(RevaultingSession) qryRslt[0];
						Timestamp last_reval_session_time =     revaultingSession.getExecutionStartTime();
						String retStat = revaultingSession.getInstanceStatus().getCode(); 
						setLastRevaultSessionTime(last_reval_session_time);
						setRevaultStatus(retStat);
						
					}
				
				}
				
			}else{
				storageLocation = "["+PersistenceHelper.getObjectIdentifier(streamed).toString()+"]:: Database object type.";
				local_copies = new HashMap<String, List<String>>(0);
		
			}
			
			// Replicas are looked up by streamId for both vault-held and database-held streams, so
			// this runs in every case except the missing one.
			replicated_to = findReplicatedTo(streamed);
		}
		
	}
	
	
	// constructor for Replica Specific computations...	
	
	public WCV_Detailed_ContentInfo( ApplicationData appDataRef, ReplicatedItem replicatedItemRef ) throws WTException {
		// Describes the content from one replica's point of view: storageLocation is the replica's
		// own path, and replicated_to lists the other replicas of the same stream.
		super( appDataRef, replicatedItemRef );
		
		refFileName = appDataRef.getFileName();
		refFileSize = appDataRef.getFileSize();
		wc_uploadedFrom = appDataRef.getUploadedFromPath();
		creationTimeMS = PersistenceHelper.getCreateStamp(appDataRef).getTime();
	
		// The cast assumes every ReplicatedItem is UniquelyIdentifiedContent. Otherwise it throws
		// ClassCastException.
		this.storageLocation = buildContentFileInternalPath( (UniquelyIdentifiedContent) replicatedItemRef);
		
		if(WCV_Helper.areMultipleMountTypesAvailable()) {
			String perspectiveMountTag = FvHelper.service.getMountType(replicatedItemRef.getFolder());  
			this.mountTypeLbl = FvHelper.service.getMountTypeLabel(perspectiveMountTag);
		}
		
		this.streamId = replicatedItemRef.getStreamId();
		
		this.folderName = replicatedItemRef.getFolder().getName();
		this.vaultName = replicatedItemRef.getFolder().getVault().getName();
		this.wc_fileName = StoredItem.buildFileName(replicatedItemRef.getUniqueSequenceNumber());
		
		local_copies = findLocalCopies(replicatedItemRef);
		// The argument's static type is ReplicatedItem, so Java picks the sibling-listing
		// overload, not the Streamed one.
		this.replicated_to = findReplicatedTo(replicatedItemRef);
		
			
	}
	
	
	//SHARED Paths (oid)::site::vault::folder::filename
	private String buildContentFileInternalPath( UniquelyIdentifiedContent content ) {
		// Returns "[oid]::" followed by a location. Stored and replicated items get
		// "site::vault::folder::file", StreamData gets "DB", and any other type gets a fixed
		// marker text. The oid part makes every key distinct per object.
		String path  = "", result="";
		
		String oid = "["+PersistenceHelper.getObjectIdentifier((Persistable)content).toString()+"]::";
		
		//IF (ReplicatedItem):
		//[OID]::SITE::VAULT::FOLDER::FILENAME
		if(content instanceof ReplicatedItem) {
			ReplicatedItem replica = (ReplicatedItem) content;
			String wc_filename = StoredItem.buildFileName(replica.getUniqueSequenceNumber());
			String wc_folder = replica.getFolder().getName();
			String wc_vault  = replica.getFolder().getVault().getName();
			String wc_site   = replica.getFolder().getVault().getSite().getName();
			path = oid + wc_site+"::"+wc_vault+"::"+wc_folder+"::"+wc_filename;
		}
		
		//IF (StoredItem):	
		//[OID]::SITE::VAULT::FOLDER::FILENAME
		else if(content instanceof StoredItem) { 
			StoredItem file = (StoredItem) content;
			String wc_filename = StoredItem.buildFileName(file.getUniqueSequenceNumber());
			String wc_folder = file.getFolder().getName();
			String wc_vault  = file.getFolder().getVault().getName();
			String wc_site   = file.getFolder().getVault().getSite().getName();
			path = oid + wc_site+"::"+wc_vault+"::"+wc_folder+"::"+wc_filename;
		}
		
		//IF (StreamData（Content))
		//[OID]::DB
		else if( content instanceof StreamData ) {
			// Database-held content has no folder, so only the oid and "DB" identify it.
			path = oid + "DB";
		}else {
			path = oid + "Unexpected Object Type";
		}
			
		result = path;

		return result;
	}
	
	

	/**
	 * Finds replicas of the stream that have reached REPLICATED status. It returns a map from each
	 * replica's path key to a list that holds its mount path at index 0 and, when several mount
	 * types exist, the mount type label at index 1.
	 */
	private HashMap<String, List<String>> findReplicatedTo( Streamed streamed ) throws WTException {
		
		// The capacity of 3 is only a sizing hint. The map grows as replicas are added.
		HashMap<String, List<String>> result = new HashMap<String, List<String>>(3);
		
		String path = "";
		
		// A file object may be replicated more than once, so there may be more than one result.
		// SearchCondition: Replication State == "Replicated"
		// SearchCondition: Replicated Item has the streamId of the original's.
		
		QuerySpec qSpec = new QuerySpec();
		
		int replicated_idx = qSpec.addClassList(ReplicatedItem.class, true);
		
		SearchCondition predicate0 = new SearchCondition(ReplicatedItem.class, "streamId", "=", streamed.getStreamId());
		qSpec.appendWhere(predicate0, new int[] {replicated_idx, -1});			
		qSpec.appendAnd();
		SearchCondition predicate1 = new SearchCondition(ReplicatedItem.class, "replication", "=", ReplicationStatus.REPLICATED);
		qSpec.appendWhere(predicate1, new int[] {replicated_idx, -1});
					
		QueryResult qRslt = PersistenceHelper.manager.find((StatementSpec) qSpec);
		
		while(qRslt.hasMoreElements()) {
			// Only ReplicatedItem is selected, so each row's index 0 is the replica.
			ReplicatedItem repl_item = (ReplicatedItem) ((Persistable[]) qRslt.nextElement())[0];
			
			QueryResult qRslt2_rplctn_hist = getReplicationDetails(repl_item);
			// Only the first (latest) session is used.
			if(qRslt2_rplctn_hist.hasMoreElements()) {
				Object[] qryRslt = (Object[]) qRslt2_rplctn_hist.nextElement();
				
				ContReplHistory replHist = 	 (ContReplHistory) qryRslt[0];
				
				Timestamp last_repl_session_time = replHist.getExecutionStartTime();
				String retStat = replHist.getInstanceStatus().getCode();
				// The fields are overwritten for each replica that has history, so after the loop
				// they hold the values from the last such replica in query order.
				setLastReplicationSessionTime(last_repl_session_time);
				setReplicationStatus(retStat);
			}
			
			
			
			path = buildContentFileInternalPath( (UniquelyIdentifiedContent) repl_item);

			List<String> replStorInfo = new ArrayList<String>();
			String localized_path = getMountPath( repl_item.getFolder() );
			replStorInfo.add( localized_path );
			
			if(WCV_Helper.areMultipleMountTypesAvailable()) {
				String perspectiveMountTag = FvHelper.service.getMountType(repl_item.getFolder());  
				String mountTypeLbl = FvHelper.service.getMountTypeLabel(perspectiveMountTag); //index == 1
				replStorInfo.add( mountTypeLbl );
			}
			
			// Keys contain the replica's oid, so two replicas never overwrite each other in the
			// map.
			result.put(path, replStorInfo);
			
		}
		
		return result;
		
	}
	
	// Enumerates the other replicas that share the stream of the given replica (its siblings).
	private HashMap<String, List<String>> findReplicatedTo( ReplicatedItem child_replicated_item_ref ) throws WTException {
		
		HashMap<String, List<String>> result = new HashMap<String, List<String>>(3);
		
		String path = ""; 
		
		// SearchCondition: Replicated Item has the child_replicated_item_ref.streamId
		// SearchCondition: Replicated Item is not child_replicated_item_ref itself
		
		QuerySpec qSpec = new QuerySpec();

		int replicated_idx = qSpec.addClassList(ReplicatedItem.class, true);
		
		SearchCondition predicate0 = new SearchCondition(ReplicatedItem.class, "streamId", "=", child_replicated_item_ref.getStreamId());
		qSpec.appendWhere(predicate0, new int[] {replicated_idx, -1});
		
		qSpec.appendAnd();
		
		// Attribute path of the persisted object id. It is used to exclude the given replica by
		// its numeric id.
		String oid_criteria_field = "thePersistInfo.theObjectIdentifier.id";
		SearchCondition predicate3 = new SearchCondition(ReplicatedItem.class, oid_criteria_field, "<>", PersistenceHelper.getObjectIdentifier(child_replicated_item_ref ).getId());
		qSpec.appendWhere(predicate3, new int[] {replicated_idx, -1});

		QueryResult qRslt = PersistenceHelper.manager.find((StatementSpec) qSpec);
		
		while( qRslt.hasMoreElements() ) {
			ReplicatedItem repl_item = (ReplicatedItem) ((Persistable[]) qRslt.nextElement())[0];
			
			QueryResult qRslt2_rplctn_hist = getReplicationDetails(child_replicated_item_ref);
			// Only the first (latest) session is used.
			if(qRslt2_rplctn_hist.hasMoreElements()) {
				Object[] qryRslt = (Object[]) qRslt2_rplctn_hist.nextElement();
		
				ContReplHistory replHist = 	 (ContReplHistory) qryRslt[0];
				
				Timestamp last_repl_session_time = replHist.getExecutionStartTime();
				String retStat = replHist.getInstanceStatus().getCode();
				setLastReplicationSessionTime(last_repl_session_time);
				setReplicationStatus(retStat);
		
			}
			
			
			path = buildContentFileInternalPath( (UniquelyIdentifiedContent) repl_item);

			List<String> replStorInfo = new ArrayList<String>();
			String localized_path = getMountPath( repl_item.getFolder() );
			replStorInfo.add( localized_path );
			
			if(WCV_Helper.areMultipleMountTypesAvailable()) {
				String perspectiveMountTag = FvHelper.service.getMountType(repl_item.getFolder());  
				String mountTypeLbl = FvHelper.service.getMountTypeLabel(perspectiveMountTag); //index == 1
				replStorInfo.add( mountTypeLbl );
			}
			
			// As in the other overload, each sibling's oid-bearing path is a distinct key.
			result.put(path, replStorInfo);
		
		}
		
		return result;
	
	}
	
	
	
	
	//
	// Getters 
	//
	
	public Timestamp getLastReplicationSessionTime() {
		// Session and status fields are set in this class only by the constructors, through the
		// setters below. The revault pair is set only for FvItem content.
		return lastReplicationSessionTime;
	}
	
	public Timestamp getLastRevaultSessionTime() {
		return this.lastRevaultSessionTime;
	}
	
	public String getRevaultStatus() {
		return this.revaultStatus;
	}

	public String getReplicationStatus() {
		return replicationStatus;
	}
	
	
	public void setLastRevaultSessionTime(Timestamp lastRevaultSessionTime) {
		this.lastRevaultSessionTime = lastRevaultSessionTime;
	}
	
	public void setLastReplicationSessionTime(Timestamp lastReplicationSessionTime) {
		this.lastReplicationSessionTime = lastReplicationSessionTime;
	}
	
	public void setReplicationStatus(String replicationStatus) {
		this.replicationStatus = replicationStatus;
	}

	public void setReplicaVaultName(String replicaVaultName) {
		this.replicaVaultName = replicaVaultName;
	}
	
	public void setRevaultStatus(String revaultStatus) {
		this.revaultStatus = revaultStatus;
	}
	
	
	// Completed revaulting sessions of the item's vault that were running when the item was created, latest first.
	public static QueryResult getVaultingDetails(FvItem fvItem) throws WTException {
		QueryResult result = null;
		
		FvVault vault = (FvVault) fvItem.getFolder().getVault();
		ObjectIdentifier objIdentifier = PersistenceHelper.getObjectIdentifier(vault);  
		Long vaultIdLong = objIdentifier.getId();
			
		String SESSION_START_TM_FIELD_NM = "executionStartTime";
		String SESSION_END_TM_FIELD_NM = "completionTime";
		
		QuerySpec qSpec = new QuerySpec();

		int revault_session_idx = qSpec.appendClassList(RevaultingSession.class, true);
		// PersistantArg is joined but not selected (false), so result rows carry only the session.
		int p_arg_Idx =           qSpec.appendClassList(PersistantArg.class, false);
		

		SearchCondition predicate0 = new SearchCondition(PersistantArg.class, "argRef.key.id", "=", vaultIdLong);
		qSpec.appendWhere(predicate0, new int[] { p_arg_Idx, -1});
		
		qSpec.appendAnd();
		// Join the argument to its session via the schedule item
		SearchCondition predicate1 = new SearchCondition(PersistantArg.class, "theScheduleItemReference.key.id", RevaultingSession.class, "theScheduleItemReference.key.id");
		qSpec.appendWhere(predicate1, new int[] {p_arg_Idx, revault_session_idx});
			
		qSpec.appendAnd();
		
		// fs.INSTANCESTATUS = 'COMPLETED'
		SearchCondition predicate2 = new SearchCondition(RevaultingSession.class, "instanceStatus.code", "=", "COMPLETED");
		qSpec.appendWhere(predicate2, new int[] {revault_session_idx});   
			
		qSpec.appendAnd();


		//AND fs.EXECUTIONSTARTTIME <= sh.CREATTIMESTAMP
		SearchCondition predicate3 = new SearchCondition(RevaultingSession.class, SESSION_START_TM_FIELD_NM, "<=", fvItem.getCreateTimestamp());
		qSpec.appendWhere(predicate3, new int[] {revault_session_idx});

		qSpec.appendAnd();

		//AND fs.COMPLETIONTIME >= sh.CREATTIMESTAMP
		SearchCondition predicate4 = new SearchCondition(RevaultingSession.class, SESSION_END_TM_FIELD_NM, ">=", fvItem.getCreateTimestamp());
		qSpec.appendWhere(predicate4, new int[]{ revault_session_idx });
			
			
		int order_idx = qSpec.getFromClause().getPosition(RevaultingSession.class);
		// The false flag orders by start time descending, so the caller's first row is the most
		// recent matching session.
		qSpec.appendOrderBy(new OrderBy(new ClassAttribute(RevaultingSession.class, SESSION_START_TM_FIELD_NM), false), new int[] {order_idx} );
			
		// Returns the query result as found. With no matching session the result simply has no
		// elements.
		result = PersistenceHelper.manager.find((StatementSpec) qSpec);

		return result;

	}
	

	// Completed replication sessions of the item's vault that were running when the item was created, latest first.
	public static QueryResult getReplicationDetails(ReplicatedItem replicaItem) throws WTException {
		QueryResult result = null;

		ReplicaVault vault = (ReplicaVault) replicaItem.getFolder().getVault();
		ObjectIdentifier objIdentifier = PersistenceHelper.getObjectIdentifier(vault); 
		Long vaultIdLong = objIdentifier.getId();
		
		String SESSION_STAT_FIELD_NM = "instanceStatus.code";
 		String SESSION_START_TM_FIELD_NM = "executionStartTime";
		String SESSION_END_TM_FIELD_NM = "completionTime";
		  
		QuerySpec qSpec = new QuerySpec();

		// Only ContReplHistory is selected, so callers read the session at row index 0.
		int repl_session_idx = qSpec.appendClassList(ContReplHistory.class, true);
		int p_arg_Idx = qSpec.appendClassList(PersistantArg.class, false);

		
		SearchCondition predicate0 = new SearchCondition(PersistantArg.class, "argRef.key.id", "=", vaultIdLong);
		qSpec.appendWhere(predicate0, new int[] { p_arg_Idx, -1});

		qSpec.appendAnd();
		// Join the argument to its session via the schedule item
		SearchCondition predicate1 = new SearchCondition(PersistantArg.class, "theScheduleItemReference.key.id", ContReplHistory.class, "theScheduleItemReference.key.id");
		qSpec.appendWhere(predicate1, new int[] {p_arg_Idx, repl_session_idx});

		qSpec.appendAnd();
		
		SearchCondition predicate2 = new SearchCondition(ContReplHistory.class, SESSION_STAT_FIELD_NM, "=", "COMPLETED");
		qSpec.appendWhere(predicate2, new int[] {repl_session_idx});

		qSpec.appendAnd();
		
	
		//AND fs.EXECUTIONSTARTTIME <= sh.CREATTIMESTAMP
		SearchCondition predicate3 = new SearchCondition(ContReplHistory.class, SESSION_START_TM_FIELD_NM, "<=", replicaItem.getCreateTimestamp());
		qSpec.appendWhere(predicate3, new int[] {repl_session_idx});

		qSpec.appendAnd();
		
		//AND fs.COMPLETIONTIME >= sh.CREATTIMESTAMP
		SearchCondition predicate4 = new SearchCondition(ContReplHistory.class, SESSION_END_TM_FIELD_NM, ">=", replicaItem.getCreateTimestamp());
		qSpec.appendWhere(predicate4, new int[]{ repl_session_idx });
		
		
		int order_idx = qSpec.getFromClause().getPosition(ContReplHistory.class);
		// Descending start time, so the first row is the latest covering session.
		qSpec.appendOrderBy(new OrderBy(new ClassAttribute(ContReplHistory.class, SESSION_START_TM_FIELD_NM), false), new int[] {order_idx} );
		
		result = PersistenceHelper.manager.find((StatementSpec) qSpec);

		return result;

	}
	
}
