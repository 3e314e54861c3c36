package wt.fv.tools;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.PagingQueryResult;
import wt.fc.PagingSessionHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvFolder;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.fv.master.MasterLog;
import wt.fv.master.MasteredOnReplicaItem;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.fv.replica.ReplicaLog;
import wt.fv.replica.StandardReplicaService;
import wt.fv.uploadtocache.BackupedFile;
import wt.intersvrcom.InterSvrComHelper;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.LightweightServiceHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

/**
 * This class provides services to determine the stats for any Replica Folder.
 * <p>
 * The stats returned in the WCV_PerFolderStats reflect the errors in check
 * data integrity for the given Replica Folder.
 * <p>
 * The following errors are analyzed:
 * <ol>
 * 	<li> Content File missing on Replica 
 * 	<li> Data Integrity errors - 
 * 		<ol> 
 * 		<li> File Size mismatched between Master and Replica
 * 		<li> Checksum mismatched between Master and Replica
 * 		</ol>
 * </ol>
 * <p>
 * The services work by querying the underlying database tables and 
 * correlating them with the content files found in the File Vault.
 * Checks for folders on a remote replica site are sent to that site
 * via HttpPipe.
 * 
 */
public class WCV_BasicReplicaFolderCheck implements RemoteAccess
{

	/**
	 * The logger object
	 */
	private static Logger logger = 	null;
	
	static {
		logger = LogR.getLogger("wt.fv.tools");
	}
	
	/**
	 * The map of all infos received from replica, per thread: the replica's call back runs on the
	 * thread that sent the check, before the send returns, so each check reads only its own.
	 */
	private static final ThreadLocal<HashMap<String, WCV_BaseInfo>> mapOfInfosFromReplica = new ThreadLocal<HashMap<String, WCV_BaseInfo>>();

	/**
	 * Class name.
	 */
	private static final String CLASSNAME = WCV_BasicReplicaFolderCheck.class
	.getName();

	/**
	 * 
	 * Utility method to be called by client in order to get an aggregate 
	 * report on the the errors/possible errors detected in the Replica Folder
	 * passed as a parameter.
	 * 
	 * @param folder the replica folder to be checked
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param includeSpaceReturned passed on as the docSpaceOnly flag
	 * @param includeDataIntegrityErrors passed on as the flag that enables checksum comparison
	 * @param noRecurse passed on as the skipContent flag
	 * @param pageSize determines the page size to be used for the paging query 
	 * @return the report containing aggregate errors detected
	 * @throws WTException if fails
	 */
	protected WCV_PerFolderStats getPerFolderCheckStats(ReplicaFolder folder, boolean latestOnly,
		    boolean includeSpaceReturned, boolean includeDataIntegrityErrors, boolean noRecurse, int pageSize) throws WTException {
	       String url = InterSvrComHelper.service.getLocalSite().getUrl();
	       // Invoked by method name, so the Class array must match the _server_getPerFolderStats
	       // signature. Primitives are boxed to fit it.
	       WCV_PerFolderStats stats = (WCV_PerFolderStats) LightweightServiceHelper.invoke(
	           "_server_getPerFolderStats", 
	            CLASSNAME,
	            new Class[] { ReplicaFolder.class, String.class, Boolean.class, Boolean.class, Boolean.class, 
	            			  Boolean.class, Integer.class },
	            new Object[] { folder, url, new Boolean(latestOnly),
	            		new Boolean(includeSpaceReturned), new Boolean(includeDataIntegrityErrors), 
	            		new Boolean(noRecurse), new Integer(pageSize)});
	       return stats;
	}
	
	/**
	 * 
	 * Utility method to be called by client in order to get an aggregate 
	 * report on the the errors/possible errors detected in the Replica Folder
	 * passed as a parameter.
	 * 
	 * @param folder the replica folder to be checked
	 * @param urlToReturnContent the URL of this site which is to be passed to replica
	 * 	in order for replica to know the location of calling lightweight server
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param docSpaceOnly determines if only missing content files are checked
	 * (file size and checksum checks are skipped)
	 * @param docSpaceAndContent determines if checksums are compared
	 * @param skipContent passed on to the query result processing
	 * @param pageSize determines the page size to be check data in chunks
	 * @return the report containing aggregate errors detected
	 * @throws WTException if fails
	 */
	public static WCV_PerFolderStats _server_getPerFolderStats(
			ReplicaFolder folder, 
			String urlToReturnContent, 
			Boolean latestOnly, 
			Boolean docSpaceOnly,
			Boolean docSpaceAndContent,
			Boolean skipContent,
			Integer pageSize)
			throws WTException, WTPropertyVetoException {

		 // Admin check runs before any query or remote call.
		 WContentVerify._server_checkAdminUser();
		 
		 long starttime = System.currentTimeMillis();
	     
		 logger.trace("ReplicaFolder = "+folder);
		 
		 //Get the check activity performed for non-MOR Items (using ReplicatedItem Info Objects)
		 int pgSize = 9999;
		 // Page size defaults to 9999 rows when none is given.
		 if (pageSize != null) 
		    pgSize = pageSize.intValue();
		 boolean localSite = false;
		 // A folder whose vault belongs to the local master is checked in this server. Otherwise
		 // each page is sent to the replica site.
		 if (folder.getVault().getSite().isLocalMaster())
			 localSite = true;
		 // The same map is then filled by the MOR pass, so both passes end in one stats object.
		 HashMap map = _server_getPerFolderStatsForReplicatedItems(folder, 
				urlToReturnContent, latestOnly, docSpaceOnly, 
				docSpaceAndContent, skipContent, 
				localSite, pgSize);
		 
		 //Get the check activity performed on MOR Items
		 //the map gets populated directly within this method (as opposed
		 //to the earlier method which returns a map to be processed later) 
		 _server_getPerFolderStatsForMORItems(folder, map, urlToReturnContent, 
						latestOnly, docSpaceOnly, skipContent, localSite, pgSize);
		 
		 // Cleared after both passes so a map left from this check cannot be merged into the next
		 // one.
		 mapOfInfosFromReplica.remove();
		 
		 if (logger.isDebugEnabled())
			 logger.debug("Time spent in _server_getPerFolderStats() for replica folder, "+
				     	folder.getName()+" = "+String.valueOf(System.currentTimeMillis() - starttime));
		 
		 WCV_PerFolderStats mapToReturn = WCV_Util.createFolderStatsFromMap(folder, map);
		 
		 WContentVerify._server_fixDocInfosForRepl(mapToReturn);
		 
		 return mapToReturn;
		 
	}
	
	/**
	 * This is the helper method to _server_getPerFolderStats().  Its purpose is to
	 * query ReplicatedItem Info objects for the given replica folder and convert it into a Map, which
	 * is then returned.  This same map is to be populated with check-data errors in the subsequent
	 * method and then converted to a WCV_PerFolderStats Object.
	 * 
	 * @param folder the replica folder to be checked
	 * @param urlToReturnContent the URL of this site which is to be passed to replica
	 * 	in order for replica to know the location of calling lightweight server
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param docSpaceOnly determines if only missing content files are checked
	 * @param docSpaceAndContent determines if checksums are compared
	 * @param skipContent passed on to the query result processing
	 * @param localSite determines if the current site for which the server is invoked is Master
	 * @param pgSize determines the page size to be check data in chunks
	 * @return the map of infos for the detected errors
	 * @throws WTException if fails
	 */
	private static HashMap<String, WCV_BaseInfo> _server_getPerFolderStatsForReplicatedItems(
													ReplicaFolder folder, 
													String urlToReturnContent, 
													Boolean latestOnly, 
													Boolean docSpaceOnly,
													Boolean docSpaceAndContent,
													Boolean skipContent, 
													boolean localSite, 
													int pgSize)
													throws WTException,WTPropertyVetoException {
		 long startTime = System.currentTimeMillis();

		 //Map to hold Infos
		 HashMap<String, WCV_BaseInfo> map = new HashMap<String, WCV_BaseInfo>();

		 
		 boolean moreResults = true;
		 QueryResult pagingQueryResult  = null;
		 int   result_size    = 0;
		 int   startPos       = 0;
		 long  pgSessionId    = 0;
		 // The Streamed column is selected only when checksums are compared. That is the only case
		 // in which oa[3] is read.
		 QuerySpec qs = formReplicaCheckQuery(folder, docSpaceAndContent);
		 WCV_Util t = new WCV_Util();
		 try {
		 
		 while (moreResults) {			 
			 pagingQueryResult = t._server_executePagingQuery(qs, pgSize, pagingQueryResult, startPos);
			 
			 if (pagingQueryResult instanceof PagingQueryResult) {
		   		 int totalResults = ((PagingQueryResult)pagingQueryResult).getTotalSize();
		   		 pgSessionId = ((PagingQueryResult)pagingQueryResult).getSessionId();
		   		 
		   		 // Paging continues only while there is a paging session, the page has rows and
		   		 // the total is positive. startPos advances by the rows fetched, so a 9999-row
		   		 // first page makes the next request start at 9999.
		   		 if (pgSessionId != 0 && 
		   				 pagingQueryResult.hasMoreElements() &&
		   				 totalResults > 0) {
		   			 //Move the pointer to start from last fetched result
		   			 startPos = startPos + pagingQueryResult.size();
		   		 }
		   		 else moreResults = false;
		   	 }
		   	 else moreResults = false;
			 
			 // Called even for an empty page. The method returns early when no infos were
			 // collected.
			 WCV_BasicReplicaFolderCheck._server_processQueryResultsForFolder(folder, 
					pagingQueryResult, map, urlToReturnContent, 
					latestOnly, docSpaceOnly, docSpaceAndContent, skipContent, 
					localSite);
			 
			 if (!localSite) {
				 //mapOfInfos was returned from replica
				 //transfer to this map and clear this thread's map for next iteration
				 if (mapOfInfosFromReplica.get() != null) {
					 // Entries from the replica replace entries with the same key already in the
					 // map.
					 map.putAll(mapOfInfosFromReplica.get());
					 mapOfInfosFromReplica.remove();
				 }
			 }
			 
			 // The session is closed after the last page, or in the finally below if a page fails.
			 // An id of 0 means no session is open.
			 if (moreResults == false && pgSessionId > 0) {
					PagingSessionHelper.closePagingSession(pgSessionId);
					pgSessionId = 0;
			 }

		 }
		 } finally {
			 if (pgSessionId > 0)
				 PagingSessionHelper.closePagingSession(pgSessionId);
		 }
		 
		 //Do any pending MasterChecksum calculations (on Master)
		 WCV_CheckCorrupt._server_doPendingMasterChecksums(map);
		 
		 if (logger.isDebugEnabled()) {
			 logger.debug("Time spent in _server_getPerFolderStatsForReplicatedItems for replica folder, "+
			     	folder.getName()+" = "+String.valueOf(System.currentTimeMillis() - startTime));
		 }
		 
		 return map;
	}
	
	/**
	 * This is the helper method to _server_getPerFolderStats().  Its purpose is to
	 * query MasteredOnReplicaItem objects for the given replica folder and correlate the information
	 * found on Master with that on Replica.  The error infos are collected in the same map (which
	 * is passed as a parameter for this very purpose).
	 *
	 * @param folder the replica folder to be checked
	 * @param map the map containing WCV_ReplInfos (and WCV_CorruptCheckReplInfos), populated with known Repl Infos
	 * @param urlToReturnContent the URL of this site which is to be passed to replica
	 * 	in order for replica to know the location of calling lightweight server
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param docSpaceOnly determines if only missing content files are checked
	 * @param skipContent passed on to the query result processing
	 * @param localSite determines if the current site for which the server is invoked is Master
	 * @param pgSize determines the page size to be check data in chunks
	 * @throws WTException if fails
	 */
	private static void _server_getPerFolderStatsForMORItems(
			ReplicaFolder folder,
			HashMap<String, WCV_BaseInfo> map, 
			String urlToReturnContent, 
			Boolean latestOnly, 
			Boolean docSpaceOnly, 
			Boolean skipContent, 
			boolean localSite, 
			int pgSize)
			throws WTException, WTPropertyVetoException {

		 long startTime = System.currentTimeMillis();
		 
		 boolean moreResults = true;
		 QueryResult pagingQueryResult = null;
		 int result_size       = 0;
		 int startPos 		  = 0;
		 long pgSessionId	  = 0;
		 QuerySpec qs = formMORCheckQuery(folder);
		 WCV_Util t = new WCV_Util();
		 try {
		 while (moreResults) {
			 pagingQueryResult = t._server_executePagingQuery(qs, pgSize, pagingQueryResult, startPos);
			 
			 if (pagingQueryResult instanceof PagingQueryResult) {
			   		 int totalResults = ((PagingQueryResult)pagingQueryResult).getTotalSize();
			   		 pgSessionId = ((PagingQueryResult)pagingQueryResult).getSessionId();
			   		 
			   		 if (pgSessionId != 0 && 
			   				 pagingQueryResult.hasMoreElements() &&
			   				 totalResults > 0) {
			   			 //Move the pointer to start from last fetched result
			   			 startPos = startPos + pagingQueryResult.size();
			   		 }
			   		 else moreResults = false;
			 }
			 else moreResults = false;
			
			 // Must stay false here because the MOR query selects only three columns. The
			 // corrupt-check branch reads oa[3], which these rows do not have.
			 Boolean checkCorrupt = new Boolean(false);
			 //Process the results by either calling remotely or locally based on site id
		     if (pagingQueryResult != null &&
		    	 pagingQueryResult.hasMoreElements()) {
		    	 
					// MOR pages are processed only when they contain rows.
					WCV_BasicReplicaFolderCheck._server_processQueryResultsForFolder(folder, 
							pagingQueryResult, map, urlToReturnContent, 
							latestOnly, docSpaceOnly, checkCorrupt, skipContent, 
							localSite);
				}
			 
			 if (!localSite) {
				 //mapOfInfos was returned from replica
				 //transfer to this map and clear this thread's map for next iteration
				 if (mapOfInfosFromReplica.get() != null) {
					 map.putAll(mapOfInfosFromReplica.get());
					 mapOfInfosFromReplica.remove();
				 }
			 }
			 
			 if (moreResults == false && pgSessionId > 0) {
			 		PagingSessionHelper.closePagingSession(pgSessionId);
			 		pgSessionId = 0;
			 }

		 }
		 } finally {
			 if (pgSessionId > 0)
				 PagingSessionHelper.closePagingSession(pgSessionId);
		 }
		
		 if (logger.isDebugEnabled()) {
			 logger.debug("Time spent in _server_getPerFolderStatsForMORItems for replica folder, "+
			     	folder.getName()+" = "+String.valueOf(System.currentTimeMillis() - startTime));
		 }
		 
	}
	
	/**
	 * Queries the stored items of the given master folder and has their content checked
	 * on the remote site.  The error infos returned by the remote site are added to the
	 * passed map.
	 * 
	 * @param fvfolder the master folder to be checked
	 * @param map the map to be populated with the detected errors
	 * @param urlToReturnContent the URL of this site which is to be passed to replica
	 * 	in order for replica to know the location of calling lightweight server
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param docSpaceOnly determines if only missing content files are checked
	 * @param pgSize determines the page size to be check data in chunks
	 * @throws WTException if fails
	 */
	protected static void _server_getPerFolderStatsForFvItemsOnRemoteServer(
			FvFolder fvfolder,
			HashMap<String, WCV_BaseInfo> map, 
			String urlToReturnContent, 
			Boolean latestOnly, 
			Boolean docSpaceOnly,
			int pgSize)
			throws WTException, WTPropertyVetoException {

		 long startTime = System.currentTimeMillis();
		
		 boolean moreResults = true;
		 QueryResult pagingQueryResult = null;
		 int result_size       = 0;
		 int startPos 		  = 0;
		 long pgSessionId	  = 0;
		 QuerySpec qs = WCV_BasicMasterFolderCheck.formMasterCheckQuery(fvfolder, false);
		 WCV_Util t = new WCV_Util();
		 try {
		 while (moreResults) {
			 
			 pagingQueryResult = t._server_executePagingQuery(qs, pgSize, pagingQueryResult, startPos);
			 
			 if (pagingQueryResult instanceof PagingQueryResult) {
		   		 int totalResults = ((PagingQueryResult)pagingQueryResult).getTotalSize();
		   		 pgSessionId = ((PagingQueryResult)pagingQueryResult).getSessionId();
		   		 
		   		 if (pgSessionId != 0 && 
		   				 pagingQueryResult.hasMoreElements() &&
		   				 totalResults > 0) {
		   			 //Move the pointer to start from last fetched result
		   			 startPos = startPos + pagingQueryResult.size();
		   		 }
		   		 else moreResults = false;
			 }
			 else moreResults = false;
				
			 //Process the results on the remote site
			 Boolean checkCorrupt = new Boolean(false);
		     // Always treated as remote, with checksum comparison off.
		     Boolean skipContent  = new Boolean(false);
		     boolean localSite	  = false;
		     
		     WCV_BasicReplicaFolderCheck._server_processQueryResultsForFolder(fvfolder, 
				pagingQueryResult, map, urlToReturnContent, 
				latestOnly, docSpaceOnly, checkCorrupt, skipContent, 
				localSite);
			 
			 if (!localSite) {
				 //mapOfInfos was returned from replica
				 //transfer to this map and clear this thread's map for next iteration
				 if (mapOfInfosFromReplica.get() != null) {
					 map.putAll(mapOfInfosFromReplica.get());
					 mapOfInfosFromReplica.remove();
				 }

			 }
			 
			 if (moreResults == false && pgSessionId > 0) {
					PagingSessionHelper.closePagingSession(pgSessionId);
					pgSessionId = 0;
			 }

		 }
		 } finally {
			 if (pgSessionId > 0)
				 PagingSessionHelper.closePagingSession(pgSessionId);
		 }
		 
		 if (logger.isDebugEnabled()) {
			 logger.debug("Time spent in _server_getPerFolderStatsForFvItemsOnRemoteServer for master folder, "+
			     	fvfolder.getName()+" on remote site = "+String.valueOf(System.currentTimeMillis() - startTime));
		 }
	}
	
	/**
	 * Called when the check on the replica has completed.  The map of infos
	 * returned by the replica is kept so that the checking methods can pick
	 * it up and merge it into their own map.
	 * 
	 * @param mapOfInfos the map of aggregated infos in replica checkComplete call
	 * @throws WTException if fails
	 */
	public static void doCheckOnReplicaComplete(HashMap<String, WCV_BaseInfo> mapOfInfos) throws WTException {
		
		//put the map in this thread's slot
		MasterLog.writeLog("In doCheckOnReplicaComplete...");
		MasterLog.writeLog("Returned mapOfInfos ="+mapOfInfos);
		// This per-thread map is the only way replica results reach this site. The call back runs
		// on the thread that sent the page, and that checking loop reads it right after the
		// page's remote call returns, merges it and clears it.
		mapOfInfosFromReplica.set(mapOfInfos);
	}
	
	/**
	 * This method firstly instantiates Information Objects using the passed in result set.  It then 
	 * calls either _serverRequester_doCheckOnReplica or _server_doCheckOnLocalReplica
	 * based on the passed in localSite flag.  In turn, the called data checking routine populates passed
	 * in map with resulting infos of errors detected.
	 * 
	 * @param replicaFolder the folder to be checked
	 * @param pagingQueryResult the query result obtained by querying with the separate query Vectors
	 * @param mapToReturn the map populated with discrepancies (to be returned to calling method)
	 * @param urlToReturnContent the URL of this site which is to be passed to replica
	 * 	in order for replica to know the location of calling lightweight server
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param docSpaceOnly determines if only missing content files are checked
	 * @param checkCorrupt determines if checksums are compared
	 * @param skipContent not used by this method
	 * @param localSite determines if the current site for which the server is invoked is Master
	 * @throws WTException if fails
	 * @see _server_doCheckOnLocalReplica
	 */
	private static void _server_processQueryResultsForFolder(
			FileFolder replicaFolder, 
			QueryResult pagingQueryResult,
			HashMap<String, WCV_BaseInfo> mapToReturn,
			String urlToReturnContent,
			Boolean latestOnly, 
			Boolean docSpaceOnly, 
			Boolean checkCorrupt, 
			Boolean skipContent,
			boolean localSite)
			throws WTException {
		Object[] 		oa 	 	  = null;
		Vector  replItemInfoVector = new Vector();
		Object   resultId         = null;
		ContentHolder contentHoldr   = null;
		
		Object objValue = null;
		ReplicatedItem repItemObj = null;
		// Unboxed here, so checkCorrupt must not be null.
		boolean tmpCheckCorrupt = checkCorrupt.booleanValue();
		while(pagingQueryResult!=null && pagingQueryResult.hasMoreElements())
    	{
    	  	// Row layout follows the query's class list order: [0] stored item, [1]
    	  	// ApplicationData, [2] HolderToContent, and [3] Streamed only when it was selected.
    	  	oa = (Object[]) pagingQueryResult.nextElement();
			StoredItem si = (StoredItem)oa[0];
			
			if(si==null) {
				logger.error("_server_processQueryResultsForFolder: Result set has null values, si = "+si);
				continue;
			}			
    		if (si instanceof ReplicatedItem)
    			repItemObj = (ReplicatedItem) si;
    			
			ApplicationData ad = (ApplicationData)oa[1];
			HolderToContent htc = (HolderToContent)oa[2];
			if (ad==null || 
					htc==null || 
					si==null) {
				logger.error("_server_processQueryResultsForFolder: Result set has null values, ad = "+ad+
					       ", htc = "+htc+", si = "+si);
				continue;				
			}
			
			//to bypass domain security
			boolean accessForeceDisabled = SessionServerHelper.manager.setAccessEnforced(false);
			// Access enforcement is off only around this fetch, so holders in restricted domains
			// can still be read.
			try {
				contentHoldr = (ContentHolder) htc.getContentHolder();
			} catch (Exception e) {
				// A deleted content holder is recorded as a missing document. Its class name and
				// id are taken from the role A reference, and the row is skipped. Any other
				// failure is logged and the row is skipped.
				if (e.getCause() instanceof ObjectNoLongerExistsException) {
					//create the WCV_info object
					WCV_Info i = WContentVerify.createWCVInfo(ad, null);
					i.setDocMissing(true);
					
					//record the identity of the missing ContentHolder
					ObjectIdentifier oi = (ObjectIdentifier) htc.getRoleAObjectId();
					i.getDocInfo().setDocClassname(oi.getClassname());
					i.getDocInfo().setDocId(oi.getId());
					
					WContentVerify.putInfoInMap(mapToReturn, i);
					System.out.println("ContentHolder does not exist for Application Data object "+ad);				
					continue;
				}			
				logger.error("Exception while getting holder for Application Data object "+ad, e);
				continue;
			}
 finally {
				// Restores the previous enforcement state even when fetching the holder throws.
				SessionServerHelper.manager.setAccessEnforced(accessForeceDisabled);
			}
			
			WCV_ReplInfo ri = null;
			
			//Most Complex Scenario
			//need to check corrupt content of files maintained at different site
			
			if (tmpCheckCorrupt && 
				si instanceof ReplicatedItem) {
				
				Streamed strmd = (Streamed)oa[3];
				
				if (ad==null || 
					htc==null || 
					si==null || 
					strmd==null) {
					logger.error("_server_processResults: Result set has null values, ad = "+ad+
							       ", htc = "+htc+", si = "+si+", strmd = "+strmd);
					logger.error("Cannot check corrupt for this item");
					continue;				
				}
				
				//the master checksum is loaded only for streamed items held by the
				//local master site or for stream data
				boolean loadChecksum = false;
				Long masterChecksum = null;
				// The master checksum is read only for streamed stored items in the local master's
				// vault, or for StreamData. In every other case it stays null, and the checks
				// treat that as pending or mismatched.
				if (strmd instanceof StoredItem) {
					StoredItem streamedsi = (StoredItem) strmd;
					if (streamedsi.getFolder().getVault().getSite().isLocalMaster()) {
						loadChecksum = true;
					}
				}
				else 
					if (strmd instanceof StreamData)
						loadChecksum = true;
							
				if (loadChecksum)
					masterChecksum = WCV_CheckCorrupt.getCheckSumFromMaster(strmd);
				
				ri = new WCV_CorruptCheckReplInfo(contentHoldr, ad, si, repItemObj, masterChecksum);
				
			}
			else {
				ri = new WCV_ReplInfo(contentHoldr, ad, si, repItemObj);
			}
			
			// Unboxing latestOnly requires a non-null value. Non-latest iterations are dropped
			// before any file access. The receiving side repeats the same filter.
			if(latestOnly &&
				ri.isIterated() &&
				!ri.isLatestIteration())
				continue;
			
			replItemInfoVector.add(ri);
    	} //end while
		
		// With no infos, no request is sent, no callback arrives and this thread's map stays empty.
		if (replItemInfoVector.isEmpty()) {
			//nothing to do
			return;
		}
		
		// For a separate replica site, results come back asynchronously through
		// doCheckOnReplicaComplete, not through mapToReturn.
		if (!localSite) { //Replica site is a separate site
			_serverRequester_doCheckOnReplica(
					replicaFolder, 
					replItemInfoVector, 
					mapToReturn,
					latestOnly, 
					docSpaceOnly, 
					checkCorrupt);
		}
		else { //Replica stored on same site (collocated mode)
		    
			String replicaFolderPath = null;
			// In collocated mode the local mount path serves as the folder path.
			String vaultPath = StandardFvService.getLocalMount(replicaFolder).getPath();
			replicaFolderPath = vaultPath;
			
			_server_doCheckOnLocalReplica(
					replItemInfoVector, 
					mapToReturn, 
					urlToReturnContent, 
					replicaFolderPath, 
					latestOnly, 
					docSpaceOnly, 
					checkCorrupt);
		}
	}
	
	/**
	 * Checks the content files of a replica stored on the local site.
	 * <p>
	 * It does so by processing the replItemInfoVector for on-disk discrepancies
	 * (missing file, file size mismatch, checksum mismatch or pending checksum)
	 * and putting the affected infos into the passed map.
	 * <p>
	 * 
	 * @param replItemInfoVector the vector of infos resulting from query
	 * @param mapToReturn the map of discrepancies to be returned to caller
	 * @param urlToReturnContent the URL of this site
	 * @param replicaFolderpath the path of the folder on the local mount
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param docSpaceOnly determines if only missing content files are checked
	 * @param checkCorrupt determines if checksums are compared
	 * @throws WTException if fails
	 */
	protected static void _server_doCheckOnLocalReplica(
			Vector<WCV_ReplInfo> replItemInfoVector, 
			HashMap<String, WCV_BaseInfo> mapToReturn, 
			String urlToReturnContent, 
			String replicaFolderpath, 
			boolean latestOnly, 
			boolean docSpaceOnly, 
			boolean checkCorrupt)
			throws WTException {

		//loop through the Info Objects and check their content files
		Enumeration infoItr = replItemInfoVector.elements();
		WCV_ReplInfo tmpInfo = null;
		long fileSize = 0;
		long fileLastModified = 0;
		
		//Document found or not
		boolean contentexists = false;
		
		ContentFile contentFile = null;
		while (infoItr.hasMoreElements()) {
			
			contentexists = false;
			
			tmpInfo = (WCV_ReplInfo) infoItr.nextElement();
			
			if (tmpInfo == null) {
				logger.error("_server_doCheckOnLocalReplica received null WCV_ReplInfo in vector");
				continue;
			}
			
		    if(latestOnly &&
				    tmpInfo.isIterated() &&
				    !tmpInfo.isLatestIteration())
				continue;
			
			String mountName = tmpInfo.getMountType();
			String filename = tmpInfo.getFileName();
			// Only the first content file of the backed-up file is examined.
			BackupedFile thisfile = new BackupedFile(mountName,
					replicaFolderpath,
					filename);
			contentFile = thisfile.getFirstContentFile();
			
			//Finally, Check local backup content and its configuration
			contentexists = contentFile.exists();
			
			// A missing file is recorded and no size or checksum check follows.
			if (!contentexists) { //content file missing on replica
				tmpInfo.setContentMissing(true);
				WContentVerify.putInfoInMap(mapToReturn, tmpInfo);	
				continue;
			}
			
			//Content exists
			if (!docSpaceOnly) {
			
				boolean mismatch = false;
				boolean checksumPending = false;
				
				fileSize = contentFile.length();
				fileLastModified = contentFile.getLastModified();
				
				// A size mismatch ends checking for this file, so each file is put into the map at
				// most once. For replicated items under checkCorrupt, the checksum is flagged as
				// mismatched without being computed.
				if (tmpInfo.getFileSize()!= fileSize) {
					tmpInfo.setFileSizeMismatch(true);
					
					if (checkCorrupt && tmpInfo.isReplItem())
						tmpInfo.setChecksumMismatch(true);
					
					tmpInfo.setActualFileSize(fileSize);
					tmpInfo.setActualTimeStamp(fileLastModified);
					WContentVerify.putInfoInMap(mapToReturn, tmpInfo);
					continue;
				}
				
				//check master checksum against actual checksum
				//a diff here == data integrity error
				if (checkCorrupt) {
					// Only corrupt-check infos for replicated items are compared. Other infos end
					// with the size check.
					if (tmpInfo instanceof WCV_CorruptCheckReplInfo && tmpInfo.isReplItem()) {
						WCV_CorruptCheckReplInfo cci = (WCV_CorruptCheckReplInfo) tmpInfo;
						Long masterCheckSum = cci.getMasterChecksum();
						Long replicaCheckSum = WCV_CheckCorrupt.getCheckSum(mountName, replicaFolderpath, filename);
						
						// With no master checksum yet, the replica checksum is stored so that the
						// master side can be computed later. The caller does this in
						// _server_doPendingMasterChecksums after all pages.
						if (masterCheckSum == null) {
							if (tmpInfo.isReplItem()) {
								//master checksum not available yet; mark as pending
								checksumPending = true;
								//to compute the checksum on master later with all other files...
								//just set the checksum here
								cci.setReplicatedChecksum(replicaCheckSum);
							}
						}
						else
							if (!masterCheckSum.equals(replicaCheckSum))
								mismatch = true;
						
						if (mismatch) {
							tmpInfo.setChecksumMismatch(true);
							tmpInfo.setActualFileSize(fileSize);
							tmpInfo.setActualTimeStamp(fileLastModified);
							WContentVerify.putInfoInMap(mapToReturn, tmpInfo);
							continue;						
						}
						else 
							if (checksumPending) {
								tmpInfo.setChecksumPending(true);
								tmpInfo.setActualFileSize(fileSize);
								tmpInfo.setActualTimeStamp(fileLastModified);
								WContentVerify.putInfoInMap(mapToReturn, tmpInfo);
							}
					}
				}
			} 
		}
	}
	
	/**
	 * This method sends the replItemInfoVector to the Replica site so that
	 * the information from replica can be correlated with that on the master server.  The
	 * second argument sent is the map which is populated during the Check activity done on Replica.
	 * The results are returned to this site through doCheckOnReplicaComplete.
	 * <p>
	 * 
	 * @param replicaFolder the replica folder to be checked
	 * @param replItemInfoVector the vector of infos resulting from query
	 * @param mapToReturn the map of discrepancies to be returned to caller
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param docSpaceOnly determines if only missing content files are checked
	 * @param checkCorrupt determines if checksums are compared
	 * @throws WTException if fails
	 */
	protected static void _serverRequester_doCheckOnReplica(
			FileFolder replicaFolder, 
			Vector<WCV_ReplInfo> replItemInfoVector,
			HashMap<String, WCV_BaseInfo> mapToReturn, 
			Boolean latestOnly, 
			Boolean docSpaceOnly, 
			Boolean checkCorrupt)
			throws WTException {

		//REMOTE INVOCATION ON DIFFERENT SITE
		//pass in the replItemInfoVector, latest and mapToReturn
		//to method to be invoked on Replica server
		try {
			Vault vault = replicaFolder.getVault();
			Long folderId = PersistenceHelper.getObjectIdentifier(replicaFolder).getId();
			//this is the return address for replica
			String urlToReturnContent = InterSvrComHelper.service.getLocalSite().getUrl();
			
			// Create method invocation description object.
			MethodInvocationDesc mid =
				MethodInvocationDesc.newMethodInvocationDesc();
			// Set name of class that contains target method.
			mid.setTargetClass("wt.fv.tools.WCV_Replica");
			// Set name of target method.
			mid.setTargetMethod("_replicaServer_doCheckOnReplica");
			// Create array of argument types.
			String[] argTypes = new String[] {
					java.util.Vector.class.getName(),
					java.util.HashMap.class.getName(),
					java.lang.String.class.getName(), 
					java.lang.Long.class.getName(), 		
					java.lang.Boolean.class.getName(),
					java.lang.Boolean.class.getName(),
					java.lang.Boolean.class.getName() };
			// Set array of argument types.
			mid.setArgTypes(argTypes);
			// Create array of arguments.
			Serializable[] methodInvocationArgs = new Serializable[] {
					replItemInfoVector, 
					mapToReturn, 
					urlToReturnContent, 
					folderId, 
					latestOnly, 
					docSpaceOnly, 
					checkCorrupt };
			
			// Set array of arguments.
			mid.setArgs(methodInvocationArgs);
			// Create message shipping item.
			ActionShippingItem item =
				ShippingHelper.service.createActionShippingItem();
			// The argument types above must match the argument array one to one and in order:
			// Vector, HashMap, String, Long and three Booleans.
			item.setDesc(mid);
			// Create transport stack protocol object
			String stackName = "HttpPipe";
			// Create network protocol object.
			TransportType transportType = new TransportType();
			transportType.setTransportType(stackName);
			// Create server name object.
			SiteAddress siteAddress = SiteAddress.newSiteAddress();
			// The request goes to the site that owns the replica folder's vault.
			siteAddress.setAddress(vault.getSite().getUrl());
			
			// The local site URL in the arguments is the address the replica uses to return its
			// results.
			ShippingHelper.service.sendImmediateItem(item, siteAddress, transportType);
			MasterLog.writeLog("Processed - Content verified on [ "+vault.getSite().getUrl()+"]");
		} 
		catch (WTPropertyVetoException wtpve) {
			MasterLog.writeLog("Verification of content for folder "+replicaFolder.getName()+
					" on remote server failed.");
			MasterLog.logException(wtpve);			
			// Only a veto is wrapped here; other WTExceptions propagate unchanged.
			throw new WTException(wtpve);
		}
	}
	
	/**
	 * This method constructs the query for use in getting all the replicated items
	 * of a replica folder which are in replicated state along with their application
	 * data and holder to content objects (and optionally the streamed objects),
	 * ordered by unique sequence number.
	 * 
	 * @param replicaFolder the Replica Folder
	 * @param strmd determines if the Streamed objects are included
	 */
	private static QuerySpec formReplicaCheckQuery(
		ReplicaFolder replicaFolder, boolean strmd)
		throws WTException, WTPropertyVetoException {
		QuerySpec qs = new QuerySpec();

	    //ReplicatedItem -> ApplicationData -> HolderToContent -> (Streamed)
		int cvri = qs.appendClassList(ReplicatedItem.class, true);
		int cvad = qs.appendClassList(ApplicationData.class, true);
		// The order of these class lists defines the layout of each result row.
		int	cvhtc = qs.addClassList(HolderToContent.class, true);
		
		int cvstrmd = 0;
		if (strmd)
			cvstrmd = qs.addClassList(Streamed.class, true);
		
		// repl item should be in the specified folder
		qs.appendWhere(new SearchCondition(ReplicatedItem.class,
			"folderReference.key.id", "=", PersistenceHelper
				.getObjectIdentifier(replicaFolder).getId()), new int[] {cvri, -1});
		qs.appendAnd();
		
		// replication state is replicated only
		qs.appendWhere(new SearchCondition(ReplicatedItem.class,
		    	"replication", "=", ReplicationStatus.REPLICATED), new int[] {cvri, -1});
		qs.appendAnd();
		
		//join repl item and application data
		qs.appendWhere(new SearchCondition(ReplicatedItem.class,
		      "streamId", ApplicationData.class, "streamId"), new int[] {cvri, cvad});
		qs.appendAnd();

	    //join application data and hldr to cntnt
	    qs.appendWhere(new SearchCondition(ApplicationData.class,
	        "thePersistInfo.theObjectIdentifier.id", HolderToContent.class,
	        "roleBObjectRef.key.id"), new int[] {cvad, cvhtc});
	    if (strmd) {
		    qs.appendAnd();
		    
		    qs.appendWhere(new SearchCondition(Streamed.class,
		    	      "streamId", ApplicationData.class, "streamId"), new int[] {cvstrmd, cvad});
	    }
	    
	    // Ordering by unique sequence number keeps rows of one file adjacent, which the per-file
	    // counting on the replica side depends on. It also gives successive pages a fixed order.
	    ClassAttribute cas = new ClassAttribute(ReplicatedItem.class, "uniqueSequenceNumber");
	    cas.setColumnAlias("UNC");
	    qs.appendSelect(cas, new int[] {cvri}, false);
	    qs.appendOrderBy(new OrderBy(cas,false), new int[] {qs.getFromClause().getPosition(ReplicatedItem.class)});
	    
	    logger.trace("formAndExecuteReplicaQuery qs = " + qs);
		return qs;
	}
	
	/**
	 * This method constructs the query for use in getting all the mastered-on-replica
	 * items of a replica folder along with their application data and holder to
	 * content objects, ordered by unique sequence number.
	 * 
	 * @param fvFolder the Replica Folder
	 */
	private static QuerySpec formMORCheckQuery(
		ReplicaFolder fvFolder)
		throws WTException, WTPropertyVetoException {
		QuerySpec qs = new QuerySpec();
		qs.setAdvancedQueryEnabled(true);
	    //MasteredOnReplicaItem -> ApplicationData -> HolderToContent
		int cvmor = qs.addClassList(MasteredOnReplicaItem.class, true);
		int cvad = qs.addClassList(ApplicationData.class, true);
		int	cvhtc = qs.addClassList(HolderToContent.class, true);
		
		// mor item should be in the specified folder
		qs.appendWhere(new SearchCondition(StoredItem.class,
			"folderReference.key.id", "=", PersistenceHelper
				.getObjectIdentifier(fvFolder).getId()), new int[] {cvmor, -1});
		qs.appendAnd();
		
		//join mor item and application data
		qs.appendWhere(new SearchCondition(StoredItem.class,
		      "thePersistInfo.theObjectIdentifier.id", ApplicationData.class, "streamData.key.id"), new int[] {cvmor, cvad});
		qs.appendAnd();

	    //join application data and hldr to cntnt
	    qs.appendWhere(new SearchCondition(ApplicationData.class,
	        "thePersistInfo.theObjectIdentifier.id", HolderToContent.class,
	        "roleBObjectRef.key.id"), new int[] {cvad, cvhtc});
	    
	    ClassAttribute cas = new ClassAttribute(StoredItem.class, "uniqueSequenceNumber");
	    cas.setColumnAlias("UNC");
	    qs.appendSelect(cas, new int[] {cvmor}, false);
	    qs.appendOrderBy(new OrderBy(cas,false), new int[] {qs.getFromClause().getPosition(MasteredOnReplicaItem.class)});
	    
	    return qs;
	}
	
	
	/**
	 * Runs on the replica site.  Its purpose is to provide aggregate stats in terms of
	 * errors detected in data integrity between replica and master.
	 * <p>
	 * It does so by processing the vector for on-disk discrepancies, adding the
	 * resulting errors to the passed WCV_PerFolderStats object and returning a
	 * shipping item which invokes WContentVerify.getPerFolderStatsComplete with it.
	 * <p>
	 * 
	 * @param vec the vector of infos resulting from query
	 * @param stats the stats object to be returned to caller
	 * @param urlToReturnContent the URL of the calling server
	 * @param folderId the id of the folder being checked
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param skipContent determines if only missing content files are checked
	 * @param checkCorrupt determines if checksums are compared
	 * @throws WTException if fails
	 */
	private static ActionShippingItem _replicaServer_getPerFolderStatsFromQuery(
			Vector vec, 
			WCV_PerFolderStats stats, 
			String urlToReturnContent,
			Long folderId,
			Boolean latestOnly, 
			Boolean skipContent, 
			Boolean checkCorrupt)
			throws WTException {
		logger.trace("Reached here");
		// Created before processing and returned even if building the descriptor raised a veto,
		// which is only logged.
		ActionShippingItem item = ShippingHelper.service
			.createActionShippingItem();
		boolean tmpSkipContent = skipContent.booleanValue();
		WCV_PerFolderStats stats1 = _replicaServer_processResults(
				vec, 
				stats, 
				urlToReturnContent,
				folderId,
				latestOnly,
				tmpSkipContent,
				checkCorrupt);
		
		try {
		    // Create method invocation description object.
		    MethodInvocationDesc mid = MethodInvocationDesc.newMethodInvocationDesc();
		 
		    // Set name of class that contains target method.
		    mid.setTargetClass("wt.fv.tools.WContentVerify");
		 
		    // Set name of target method.
		    mid.setTargetMethod("getPerFolderStatsComplete");
		 
		    // Create array of argument types.
		    String stats1ObjType = WCV_PerFolderStats.class.getName();
		    String[] argTypes = new String[] {stats1ObjType};
		 
		    // Set argument types.
		    mid.setArgTypes(argTypes);
		 
		    // Create array of arguments.
		    Serializable[] methodInvocationArgs = new Serializable[] {stats1};
		 
		    // Set method invocation arguments.
		    mid.setArgs(methodInvocationArgs);
		
		    item.setDesc(mid);
			
			ReplicaLog.writeLog("Successfully notified master site of operation status.");
		} catch (WTPropertyVetoException wtpve) {
			ReplicaLog.logException(wtpve);
		}
		return item;
	}
	
	
	/**
	 * Looks up the path of the folder on this replica and processes the
	 * replItemInfoVector for on-disk discrepancies, adding the resulting
	 * errors to the passed WCV_PerFolderStats object.
	 * <p>
	 * 
	 * @param replItemInfoVector the vector of infos resulting from query
	 * @param stats the stats object to be returned to caller
	 * @param urlStr the URL used to look up the folder path
	 * @param folderId the id of the folder being checked
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param skipContent determines if only missing content files are checked
	 * @param checkCorrupt determines if checksums are compared
	 * @throws WTException if fails
	 */
	private static WCV_PerFolderStats _replicaServer_processResults(
			Vector replItemInfoVector, 
			WCV_PerFolderStats stats, 
			String urlStr,
			Long folderId,
			boolean latestOnly, 
			boolean skipContent, 
			boolean checkCorrupt)
			throws WTException {
		
		// The folder path is looked up from a cache keyed by the calling site URL and folder id.
		String replicaFolderpath = StandardReplicaService.getFolderPathFromCache(
				urlStr,
				folderId);

	    return _replicaServer_processResultsWithPath(
	    		replItemInfoVector, 
				stats, 
				replicaFolderpath, 
				latestOnly, 
				skipContent, 
				checkCorrupt);
	}
	
	/**
	 * Processes the replItemInfoVector for on-disk discrepancies in the given
	 * folder path and adds the resulting errors to the passed WCV_PerFolderStats object.
	 * <p>
	 * 
	 * @param replItemInfoVector the vector of infos resulting from query
	 * @param stats the stats object to be returned to caller
	 * @param replicaFolderpath the path of the folder on this replica
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param skipContent determines if only missing content files are checked
	 * @param checkCorrupt determines if checksums are compared
	 * @throws WTException if fails
	 */
	private static WCV_PerFolderStats _replicaServer_processResultsWithPath(
			Vector replItemInfoVector, 
			WCV_PerFolderStats stats, 
			String replicaFolderpath,
			boolean latestOnly, 
			boolean skipContent, 
			boolean checkCorrupt)
			throws WTException {
		
		Vector vecToReturn = new Vector();
		int docsCtr = 0;
		int missingCnt = 0;
		int wrsizeCnt = 0;
		int checksumMismatch = 0;
		
		// Starts below any real sequence number, so the first info always counts as a new file.
		// Infos arrive sorted by unique sequence number, so infos for one file sit next to each
		// other. The counters compare against the previous number to count each file once. For
		// example, uncs 5, 5, 7 all missing give missingCnt 2 and docsCtr 3.
		long prevUnc = -1;

	    //loop through and get Info Objects
		Enumeration infoItr = replItemInfoVector.elements();
		WCV_ReplInfo tmpInfo = null;
		long fileSize = 0;
		long fileLastModified = 0;
		//Document found or not
		boolean contentexists = false;
		while (infoItr.hasMoreElements()) {
			contentexists = false;
			tmpInfo = (WCV_ReplInfo) infoItr.nextElement();
			
			if (tmpInfo == null) {
				logger.error("_replicaServer_processResultsWithPath received null WCV_ReplInfo in vector");
				continue;
			}
			
		    if(latestOnly &&
				    tmpInfo.isIterated() &&
				    !tmpInfo.isLatestIteration())
				continue;
			
			String filename = tmpInfo.getFileName();
			long unc = tmpInfo.getUnc();
			// The content manager is chosen by the stats' mount type, not the info's.
			ContentFile contentFile = ContentManagerFactory.getContentManager(
					stats.getMountType()).createNewFile(
							replicaFolderpath,
							filename);
			
			//CHECK IF FILE MISSING
			contentexists = contentFile.exists();
			if (!contentexists) {
				// A missing file is counted once per sequence number, while each info adds to
				// docsCtr.
				if (unc!=prevUnc) {
					missingCnt = missingCnt + 1;
					logger.trace("Missing Files: "+missingCnt);
				}
				docsCtr = docsCtr + _replicaServer_processFileMissing(
						tmpInfo, 
						vecToReturn, 
						skipContent, 
						latestOnly);
			}
			else {
				// In skip-content mode only missing files are checked. prevUnc is still advanced
				// before skipping.
				if (skipContent) {
					prevUnc = unc;
					continue;
				}
				
				boolean mismatch = false;
				fileSize = contentFile.length();
				fileLastModified = contentFile.getLastModified();
				
				if (checkCorrupt &&
					tmpInfo instanceof WCV_CorruptCheckReplInfo) {
					WCV_CorruptCheckReplInfo cci = (WCV_CorruptCheckReplInfo) tmpInfo;
					Long masterCheckSum = cci.getMasterChecksum();
					Long replicaCheckSum = WCV_CheckCorrupt.getCheckSum(stats.getMountType(), replicaFolderpath, filename);
					
					if (masterCheckSum == null) {
						cci.setReplicatedChecksum(replicaCheckSum);
						tmpInfo.setActualFileSize(fileSize);
						tmpInfo.setActualTimeStamp(fileLastModified);
					}
					// A null master checksum never equals a non-null replica checksum, so on this
					// path a missing master checksum counts as a mismatch. The local path instead
					// marks it as pending.
					if (!Objects.equals(masterCheckSum, replicaCheckSum))
						mismatch = true;
				}
				//CHECK IF SIZE MISMATCH
				if (tmpInfo.getFileSize() != fileSize) {
					tmpInfo.setFileSizeMismatch(true);
					
					if (mismatch) {
						tmpInfo.setChecksumMismatch(true);
						if (unc != prevUnc) {
							checksumMismatch = checksumMismatch +1;
							logger.trace("Corrupt Files : "+checksumMismatch);
						}
							
					}
					
					tmpInfo.setActualFileSize(fileSize);
					tmpInfo.setActualTimeStamp(fileLastModified);
					
					vecToReturn.add(tmpInfo);
					docsCtr = docsCtr + 1;
					logger.trace("Affected Docs: "+docsCtr);

					if (unc != prevUnc) {
						wrsizeCnt = wrsizeCnt + 1;
						logger.trace("Wrong File Size: "+wrsizeCnt);
					}
				}
				else {
					// Same size but a different checksum is still reported, counted once per file.
					if (mismatch) {
						tmpInfo.setChecksumMismatch(true);
						tmpInfo.setActualFileSize(fileSize);
						tmpInfo.setActualTimeStamp(fileLastModified);
						
						vecToReturn.add(tmpInfo);
						docsCtr = docsCtr + 1;
						
						if (unc != prevUnc) {
							checksumMismatch = checksumMismatch +1;
							logger.trace("Corrupt Files : "+checksumMismatch);
						}
					}
				}
			}
			
			// Only infos that were not filtered out above advance prevUnc.
			prevUnc = unc;
			
		}
		
		// Counts are added to the stats, not assigned, so stats already filled by earlier pages
		// keep their totals.
		stats.incrementDocsAffected(docsCtr);
		stats.incrementFilesMissing(missingCnt);
		stats.incrementFilesWrongSize(wrsizeCnt);
		stats.incrementChecksumMismatch(checksumMismatch);
		
		stats.addInfos(vecToReturn);

		if (logger.isTraceEnabled()) {
			logger.trace("Total affected = "+docsCtr);
			logger.trace("Total Files Missing = "+missingCnt);
			logger.trace("Total Files with size mismatch = "+wrsizeCnt);
		}
		return stats;
	}
	
	/**
	 * Looks up the path of the folder on this replica and processes the
	 * replItemInfoVector for on-disk discrepancies, adding the resulting
	 * errors to the passed WCV_PerFolderStats object.
	 * <p>
	 * 
	 * @param replItemInfoVector the vector of infos resulting from query
	 * @param stats the stats object to be returned to caller
	 * @param urlStr the URL used to look up the folder path
	 * @param folderId the id of the folder being checked
	 * @param latestOnly determines if only the latest iterations of iterated objects are checked
	 * @param skipContent determines if only missing content files are checked
	 * @param checkCorrupt determines if checksums are compared
	 * @throws WTException if fails
	 */
	private static WCV_PerFolderStats _replicaServer_processStreamFileNmMap(
			Vector replItemInfoVector, 
			WCV_PerFolderStats stats, 
			String urlStr,
			Long folderId,
			boolean latestOnly, 
			boolean skipContent, 
			boolean checkCorrupt)
			throws WTException {
		
		//get the location of folder on this replica
		String replicaFolderpath = StandardReplicaService.getFolderPathFromCache(
				urlStr,
				folderId);

		WCV_PerFolderStats pfs = _replicaServer_processResultsWithPath(
				replItemInfoVector, 
				stats, 
				replicaFolderpath, 
				latestOnly, 
				skipContent, 
				checkCorrupt);
		
		return pfs;
	}
	
	/**
	 * Marks the content of the given info as missing and adds it to the
	 * vector of discrepancies.
	 * <p>
	 * 
	 * @param tmpInfo the ReplInfo which is apparently missing on disk
	 * @param vecToReturn the vector of discrepancies
	 * @param skipContent not used by this method
	 * @param latestOnly not used by this method
	 * @return the number of affected documents
	 * @throws WTException if fails
	 */
	private static int _replicaServer_processFileMissing(
			WCV_ReplInfo tmpInfo, 
			Vector<WCV_ReplInfo> vecToReturn, 
			boolean skipContent, 
			boolean latestOnly)
			throws WTException {
		
		// Always marks the info missing and returns 1.
		int docsCtr = 0;
		tmpInfo.setContentMissing(true);
		vecToReturn.add(tmpInfo);
		
		docsCtr = docsCtr + 1;
		logger.trace("Affected Docs: "+docsCtr);

		
		return docsCtr;
	}
	
}
