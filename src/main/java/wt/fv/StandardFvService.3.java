package wt.fv;
import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import org.apache.log4j.Logger;
import wt.admin.AdministrativeDomainManagerEvent;
import wt.admin.Selector;
import wt.cache.CacheManager;
import wt.content.ContentHolder;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.content.URLData;
import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fv.master.MasteredOnReplicaItem;
import wt.fv.master.ReplicatedItem;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.SiteMonitorEvent;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.LifeCycleServiceEvent;
import wt.method.MethodServerException;
import wt.pom.EmptyTableManager;
import wt.pom.ObjectLockedException;
import wt.pom.TransactionListener;
import wt.query.ClassAttribute;
import wt.query.KeywordExpression;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.query.SubSelectExpression;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.services.StandardManagerServiceEvent;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * StandardFvService - standard implementation of FvService
 **/
public class StandardFvService extends StandardManager implements FvService, 
															FvServiceSvr, java.io.Serializable {
    private static final String CLASSNAME = StandardFvService.class.getName();
	private static final Logger logger;
    
    private static FvPolicyItemCache policyItemCache = null;
		
	/**
	 * Class FvFolderCache - cache that is used to store number of files in each folder
	 *
	 */
	
	public static class FvFolderCache extends CacheManager {
		public FvFolderCache() throws RemoteException {
			return;
		}
	}
	
	/**
	 * Class FolderFileInfo - utility class for storing information about number of files in folder in the cache.
	 *
	 */
	private static class FolderFileInfo implements Serializable {
		private ObjectIdentifier folderId;
		private int noOfFilesInFolder;
		private int modifyCount; // how many times noOfFilesInFolder was modified since initialization
		
		/**
		 * Constructor
		 * @param folderId - oid of the folder
		 * @param noOfFiles - number of files in the folder
		 */
		
		FolderFileInfo(ObjectIdentifier folderId, int noOfFiles) {
			this.folderId = folderId;
			noOfFilesInFolder = noOfFiles;
			modifyCount = 0;
		}
		
		/**
		 * Returns number of files in the folder
		 * @return number of files in the folder
		 */
		int getNoOfFilesInFolder() {
			return noOfFilesInFolder;
		}
		
		/**
		 * Returns how many times noOfFilesInFolder was modified since initialization
		 * @return how many times noOfFilesInFolder was modified since initialization
		 */
		int getModifyCount() {
			return modifyCount;
		}
		
		/**
		 * Updates the number of files in the folder
		 * @param noOfFiles - new number of files in the folder
		 */
		void updateFilesInFolder(int noOfFiles) {
			noOfFilesInFolder = noOfFiles;
			modifyCount++;
			return;
		}
	}
		
	/**
	 * Class FolderCacheUpdateListener - transaction listener that updates FvFolderCache after transaction is committed
	 *
	 */
	
	private static class FolderCacheUpdateListener implements TransactionListener {
		/**
		 * This holds the folder oid until commit. The listener returned by getFolderCacheListener
		 * must be registered with the transaction for it to have any effect.
		 */
		private ObjectIdentifier folderId;
		
		public FolderCacheUpdateListener(ObjectIdentifier folderId) {
			this.folderId = folderId;
			return;
		}
		
		public void notifyRollback() {
			return;
		}
		
		/**
		 * The increment runs only after the transaction commits, so a rolled-back store leaves the
		 * cached count unchanged. Any WTException is dropped, so the commit notification itself
		 * never fails.
		 */
		public void notifyCommit() {
			try {
				incrementFilesInFolder(folderId);
			}
			catch(WTException wte) {
			}
			return;
		}
	}

	/**
	 * Returns transaction listener that updates FvFolderCache after transaction is committed
	 * @param folderId - oid of the folder
	 */
	
	public static TransactionListener getFolderCacheListener(ObjectIdentifier folderId) {
		return new FolderCacheUpdateListener(folderId);

	}
	
	/**
	 * Increments counter of files in the cache if fv folder cache exists
	 * @param folderId
	 * @throws WTException
	 */
	
	private static void incrementFilesInFolder(ObjectIdentifier folderId) throws WTException {
		logger.debug("incrementFilesInFolder : " + folderId);
		FvFolderCache cache = getFvFolderCache();
		if (cache != null) {
			FolderFileInfo ffi = (FolderFileInfo) cache.get("FolderFileInfo" + folderId);
			// An entry that is not cached is left alone. The next read loads the true count from
			// the database.
			if (ffi != null) {
				ffi.updateFilesInFolder(ffi.getNoOfFilesInFolder() + 1);
				// The entry is put back under the same "FolderFileInfo" + oid key. That key format
				// must match the one used by getNumberFilesInFolder and
				// removeFolderFileInfoFromCache.
				cache.put("FolderFileInfo" + folderId, ffi);
			}
		}
		return;
	}
	
	/**
	 * Decrements counter of files in the cache if fv folder cache exists
	 * @param folderId
	 * @throws WTException
	 */
	private static void decrementFilesInFolder(ObjectIdentifier folderId) throws WTException {
		logger.debug("decrementFilesInFolder : " + folderId);
		FvFolderCache cache = getFvFolderCache();
		if (cache != null) {
			FolderFileInfo ffi = (FolderFileInfo) cache.get("FolderFileInfo" + folderId);
			if (ffi != null) {
				ffi.updateFilesInFolder(ffi.getNoOfFilesInFolder() - 1);
				cache.put("FolderFileInfo" + folderId, ffi);
			}
		}		
		return;
	}
	
	/**
	 * Remove FolderFileInfo information for the given folder from FvFolderCache
	 * @param fileFolder - The given folder
	 */
	
	private static void removeFolderFileInfoFromCache(FileFolder fileFolder) throws WTException {
		ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(fileFolder);
		if (getFvFolderCache() != null) {
            logger.debug("removeFolderFileInfoFromCache: key = " + folderId);
		    getFvFolderCache().remove("FolderFileInfo" + folderId);
        }
	} 
	
	/**
	 * Get count of items in the folder; the count is reloaded from the database
	 * when it is not cached or has been modified 1000 times or more
	 * @param fileFolder - folder instance
	 * @param recursive - passed on to the database count
	 * @return count of items in the folder
	 */

	private static int getNumberFilesInFolder(FileFolder fileFolder, boolean recursive) throws WTException {
		
		logger.debug("getNumberFilesInFolder: " + fileFolder);
		
		FolderFileInfo noOfFilesInFolder = null;
		
		ObjectIdentifier key = PersistenceHelper.getObjectIdentifier(fileFolder);
		
		FvFolderCache cache = getFvFolderCache();

		if (cache != null) {
            
			noOfFilesInFolder = (FolderFileInfo) cache.get("FolderFileInfo" + key);
		
		}

		// The count is reloaded from the database when nothing is cached or the entry has been
		// changed 1000 or more times. The new FolderFileInfo starts its modifyCount at 0, so
		// cached increments and decrements are trusted for at most 1000 changes between recounts.
		// With no cache, every call goes to the database.
		if (noOfFilesInFolder == null || noOfFilesInFolder.getModifyCount() >= 1000) {
            logger.debug("getNoOfFilesInFolder: folder file count info is not in the cache");
			noOfFilesInFolder = new FolderFileInfo(key, getNumberFilesInFolderFromDB(fileFolder, recursive));
			if (cache != null) {
				cache.put("FolderFileInfo" + key, noOfFilesInFolder);
			}
		}		
		logger.debug("getNoOfFilesInFolder: count of files in folder " + fileFolder + " = " + noOfFilesInFolder.getNoOfFilesInFolder());
		return noOfFilesInFolder.getNoOfFilesInFolder();
	}

	private void stopRevaulting() throws WTException {
		QueryResult qr = new QueryResult();
		
		QuerySpec qs = new QuerySpec(RevaultingSession.class);
		// Matching EXECUTING sessions are locked while they are read. They are then marked ABORTED
		// and updated together in one call.
		qs.setLock(true);
		qs.appendWhere(new SearchCondition(RevaultingSession.class, "instanceStatus.code", 
															"=", "EXECUTING"));
		qr = PersistenceHelper.manager.find(qs);
		WTSet rs = new WTHashSet(qr.size());
		while (qr.hasMoreElements()) {
			RevaultingSession ir = (RevaultingSession) qr.nextElement();
			ir.getInstanceStatus().setCode("ABORTED");
			rs.add(ir);
		}
		PersistenceServerHelper.manager.update(rs);
		return;
	}

	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public static StandardFvService newStandardFvService() throws WTException {
		// initialize runs before the instance is returned, so callers always get an initialized
		// service.
		StandardFvService svc = new StandardFvService();
		svc.initialize();
		return svc;
	}

	protected void performStartupProcess() throws ManagerException {

		// Access enforcement is turned off for the startup checks and restored in finally, even
		// when a check throws.
		boolean previousAccessState = SessionServerHelper.manager.setAccessEnforced(false);

		try { 
			checkForceContentToVaultConditions();
			checkSequenceNumberConsistency();
			Site localSite = InterSvrComHelper.service.getLocalSite();
			if(localSite != null) {
				// A default host is created only when the local site has none.
				FvHost fvHost = FvClusterHelper.getDefaultHost(localSite);
				if (fvHost == null) {
					logger.debug("Trying to create default host for site " + localSite);
					fvHost = FvClusterServerHelper.createDefaultHost();
					FvProperties.getInfoLogger().info("Created default host " + fvHost.getHostName());
				}
			}
		}
		catch(WTException wte) {
			// A failure in these checks stops the service from starting. Mount creation below only
			// logs its failures.
			throw new ManagerException(this, wte);
		}
		finally {
			SessionServerHelper.manager.setAccessEnforced(previousAccessState);
		}

		// Listeners are registered only after the startup checks succeed. Single-object events go
		// to fvsel, and multi-object, domain and life cycle events go to fbmoel.
		FvServiceEventListener fvsel = new FvServiceEventListener(getConceptualClassname());
		FvServiceMultiObjectEventListener fbmoel = new FvServiceMultiObjectEventListener(getConceptualClassname());
		getManagerService().addEventListener(fvsel, PersistenceManagerEvent.generateEventKey("PRE_DELETE"));
		getManagerService().addEventListener(fvsel, PersistenceManagerEvent.generateEventKey("POST_DELETE"));
		getManagerService().addEventListener(fvsel, PersistenceManagerEvent.generateEventKey("PRE_MODIFY"));
		getManagerService().addEventListener(fvsel, PersistenceManagerEvent.generateEventKey("POST_MODIFY"));
		getManagerService().addEventListener(fvsel, PersistenceManagerEvent.generateEventKey("UPDATE"));
		getManagerService().addEventListener(fvsel, PersistenceManagerEvent.generateEventKey("POST_STORE"));
		getManagerService().addEventListener(fvsel, PersistenceManagerEvent.generateEventKey("PRE_STORE"));
		getManagerService().addEventListener(fbmoel, PersistenceManagerEvent.generateEventKey("PRE_REMOVE"));
		getManagerService().addEventListener(fbmoel, AdministrativeDomainManagerEvent.generateEventKey("POST_CHANGE_DOMAIN"));
		getManagerService().addEventListener(fbmoel, LifeCycleServiceEvent.generateEventKey("REASSIGN"));
		getManagerService().addEventListener(fbmoel, LifeCycleServiceEvent.generateEventKey("STATE_CHANGE"));
		getManagerService().addEventListener(fvsel, SiteMonitorEvent.generateEventKey("SITE_MONITOR_STARTED"));
		getManagerService().addEventListener(fvsel, StandardManagerServiceEvent.generateEventKey("ALL_SERVICES_STARTED"));
		getManagerService().addEventListener(fvsel, FvMountValidatorEvent.generateEventKey("FV_MOUNT_VALIDATOR_STARTED"));
		// Access enforcement is turned off again for site cache vault setup and mount creation. It
		// is restored in finally.
		previousAccessState = SessionServerHelper.manager.setAccessEnforced(false);

		try {

			Site localSite = InterSvrComHelper.service.getLocalSite();
			if (localSite != null) {
				initSiteCacheVault(localSite);
                FvHost localHost = getMyFvHost();
				FvClusterServerHelper.createMountsForUnmountedRootFolders(localSite, localHost);
				FvClusterServerHelper.createMountsForUnmountedFolders(localSite, localHost);
			}
		}
		catch(ObjectLockedException ole) {
        // A locked object is logged without a stack trace, and startup continues.
        logger.error(ole.getLocalizedMessage());
		}
		catch(WTException wte) {
            logger.error(wte.getLocalizedMessage(), wte);
		}
		finally {
			SessionServerHelper.manager.setAccessEnforced(previousAccessState);
		}
		checkMasterAttr();

        initCache();

        // Purging of unreferenced items is cancelled only on the host that runs the purge queue.
        if (purgeQueueThisHost()) {
            cancelUnreferencedFvItemsPurging(); 
        }
        logger.debug("Service FV initialized.");
	}
  
	public void registerEvents(ManagerService paramManagerService) {
		// This registers the OVERFLOW branch so FvServiceEvent listeners can be keyed on it.
		String eventKey = FvServiceEvent.generateEventKey("OVERFLOW");
		paramManagerService.addEventBranch(eventKey, FvServiceEvent.class.getName(), "OVERFLOW");
	}

    /**
     * Get instance of class to stream data to fv service
     * @param paramContentHolder
     * @return instance of class to stream data to fv service
     * @throws WTException
     */

    public static Streamed getStreamedObject(ContentHolder paramContentHolder)
			throws WTException {
		Streamed localStreamed = null;
		Vault vault = null;
		long streamId = 0;
		boolean previousAccessState = SessionServerHelper.manager
				.setAccessEnforced(false);
		try {
			vault = getVault(paramContentHolder, null, FvVault.class.getName());
			// The stream id and file name sequence number are drawn before the content type is
			// chosen, so every branch gets both. They are consumed even when plain StreamData is
			// returned.
			streamId = StreamIdPool.getStreamId();
			Long fileNameUSN = FileNameUSNPool.getNextUniqueSequenceNumber();
			// A vault item is made only for an existing, write-enabled vault with active folders.
			// A local master site gets an FvItem, and any other site gets a MasteredOnReplicaItem.
			if ((vault != null) && (vault.isWriteEnabled()) && hasActiveFolders(vault)) {
					if (vault.getSite().isLocalMaster()) {
						localStreamed = FvItem.newFvItem();
						((FvItem)localStreamed).setStreamId(streamId);
						((FvItem)localStreamed).setUniqueSequenceNumber(fileNameUSN);
					}
					else {
						localStreamed = MasteredOnReplicaItem.newMasteredOnReplicaItem();
						((MasteredOnReplicaItem)localStreamed).setStreamId(streamId);
						((MasteredOnReplicaItem)localStreamed).setUniqueSequenceNumber(fileNameUSN);
					}
			} else {
				localStreamed = StreamData.newStreamData();
					((StreamData)localStreamed).setStreamId(streamId);
					((StreamData)localStreamed).setUniqueSequenceNumber(fileNameUSN);
			}
		} catch (WTPropertyVetoException broken) {
			// Property veto and number format failures reach the caller as WTException.
			throw new WTException(broken);
		}
		catch (NumberFormatException broken) {
			throw new WTException(broken);
		}
		finally {
		 	SessionServerHelper.manager.setAccessEnforced(previousAccessState);
		}
		return localStreamed;
	}
	
    /**
     * Update policy items; does nothing in this implementation
     * @param selector 
     * @throws WTException
     */
    
    protected void updatePolicyItems(Selector selector) throws WTException {
        return;
    }
    
    /**
     * 
     * @return policy item cache
     */
    
    protected static FvPolicyItemCache getPolicyItemCache() {
        // The cache is created on the first call and shared by all instances. A creation failure
        // surfaces as the unchecked MethodServerException.
        if (policyItemCache == null) {
            try {
                policyItemCache = new FvPolicyItemCache();
            } catch (RemoteException e) {
                throw new MethodServerException("Unable to create fv policy item cache", e);
            }
        }
        return policyItemCache;
    }
    
    class FvServiceMultiObjectEventListener extends ServiceEventListenerAdapter {
        public FvServiceMultiObjectEventListener(String s)
        {
            super(s);
        }
        public void notifyVetoableMultiObjectEvent(Object event)
            throws WTException
        {
            if (!(event instanceof KeyedEvent))
                return;
            // Revaulting on domain, life cycle reassignment or state change happens only when
            // REVAULT_ON_CHANGE is set.
            if ((((KeyedEvent)event).getEventType().equals("POST_CHANGE_DOMAIN") || ((KeyedEvent)event).getEventType().equals("REASSIGN") || ((KeyedEvent)event).getEventType().equals("STATE_CHANGE")) && FvProperties.REVAULT_ON_CHANGE)
            {
                WTCollection tobeRevaultedContent = (WTCollection)((KeyedEvent)event).getEventTarget();
                enqueueMultObjectRevaultingOnChange(tobeRevaultedContent);
            }
            Object eventTarget;
            Iterator iter;
            // The stream identity cleanup is skipped when the StreamIdentity table is empty, which
            // avoids the grouped query on every removal.
            if (((KeyedEvent)event).getEventType().equals("PRE_REMOVE") && streamIdentityExist()) {
                eventTarget = ((KeyedEvent)event).getEventTarget();
                iter = ((WTCollection)eventTarget).persistableIterator(UniquelyIdentifiedContent.class, true);
                // The map counts removed items per stream id. For example, three removed items
                // sharing stream id 42 give {42=3}. It stays null when only URLData was removed,
                // and then no query is run.
                HashMap<Long, Long> contentHoldersMap = null;
                for (; iter.hasNext();) {
                    UniquelyIdentifiedContent uidContent = (UniquelyIdentifiedContent) iter.next();
                    if(uidContent instanceof URLData)
                        continue; // URL content is not counted
                    if (contentHoldersMap  == null) {
                        contentHoldersMap = new HashMap<Long, Long>();
                    }
                    if (contentHoldersMap.containsKey(Long.valueOf(uidContent.getStreamId()))) {
                        long firstKey = contentHoldersMap.get(Long.valueOf(uidContent.getStreamId())).longValue();
                        contentHoldersMap.put(Long.valueOf(uidContent.getStreamId()), Long.valueOf(firstKey + 1));
                    }
                    else {
                        contentHoldersMap.put(Long.valueOf(uidContent.getStreamId()), Long.valueOf(1));
                    }
                }
                if(contentHoldersMap != null) {
                    removeObsoleteStreamIdentities(contentHoldersMap);
                }
            }
            // Folder counts are decremented here during PRE_REMOVE, directly rather than through a
            // commit listener as increments are. Each of the three item types is only counted when
            // it has a folder reference.
            if (((KeyedEvent)event).getEventType().equals("PRE_REMOVE"))
            {
                eventTarget = (WTCollection)((KeyedEvent)event).getEventTarget();
                iter = ((WTCollection)eventTarget).persistableIterator(wt.fv.FvItem.class, true);
                while (iter.hasNext())
                {
                    StoredItem item = (StoredItem)iter.next();
                    if (item.getFolderReference() != null) {
                    	ObjectIdentifier folderId = (ObjectIdentifier) item.getFolderReference().getKey();
                        StandardFvService.decrementFilesInFolder(folderId);
                    }
                }
                iter = ((WTCollection)eventTarget).persistableIterator(ReplicatedItem.class, true);
                while (iter.hasNext())
                {
                    StoredItem item = (StoredItem)iter.next();
                    if (item.getFolderReference() != null) {
                        ObjectIdentifier folderId = (ObjectIdentifier) item.getFolderReference().getKey();
                        StandardFvService.decrementFilesInFolder(folderId);
                    }
                }
                iter = ((WTCollection)eventTarget).persistableIterator(MasteredOnReplicaItem.class, true);
                while (iter.hasNext())
                {
                StoredItem item = (StoredItem)iter.next();
                if (item.getFolderReference() != null) {
                    ObjectIdentifier folderId = (ObjectIdentifier) item.getFolderReference().getKey();
                    StandardFvService.decrementFilesInFolder(folderId);
                    }
                }
            }
            
            return;
        }
        private boolean streamIdentityExist()
        throws WTException{
            return !EmptyTableManager.getEmptyTableManager().isTableEmpty(StreamIdentity.class.getName());
        }
        
        /**
         * Removes the stream identities whose content count is not greater than the number
         * of removed content items given for that stream id in the map
         */
        private void removeObsoleteStreamIdentities(HashMap<Long, Long> contentHoldersMap)
        throws WTException{
            QueryResult result;
            HashSet<Long> toBeRemovedStreamIdSet = new HashSet<Long>();
            Iterator<Long> arrayIter = contentHoldersMap.keySet().iterator();
            // The map keys are copied into a long[] because the IN condition on streamId takes an
            // array.
            long[] streamIdArray = new long[contentHoldersMap.keySet().size()];
            for(int ii=0; ii<streamIdArray.length;ii++) {
                streamIdArray[ii] = Long.valueOf(arrayIter.next()).longValue();
            }
            QuerySpec subQuery = new QuerySpec();
            int ucIndex = subQuery.addClassList(UniquelyIdentifiedContent.class, false);
            int siIndex = subQuery.addClassList(StreamIdentity.class, false);
            subQuery.setAdvancedQueryEnabled(true);
            subQuery.appendSelectAttribute("streamId", ucIndex, false);
            subQuery.appendWhere(new SearchCondition(UniquelyIdentifiedContent.class, "streamId",
                                                    StreamIdentity.class, "streamId") , ucIndex, siIndex);
            subQuery.appendAnd();
            subQuery.appendWhere(new SearchCondition(StreamIdentity.class, "streamId",streamIdArray), siIndex);

            ClassAttribute groupByColumn = new ClassAttribute(UniquelyIdentifiedContent.class, "streamId");
            QuerySpec groupByQuery = new QuerySpec();
            groupByQuery.setAdvancedQueryEnabled(true);
            int subQuInd = groupByQuery.appendFrom(new SubSelectExpression(subQuery));
            SQLFunction countContent = new SQLFunction("COUNT", KeywordExpression.COLUMN_WILDCARD);
            groupByQuery.appendGroupBy(groupByColumn, new int[]{subQuInd}, true);
            groupByQuery.appendSelect(countContent, false);
            logger.debug(subQuery.toString());
            logger.debug(groupByQuery.toString());
            result = PersistenceServerHelper.manager.query(groupByQuery);
            // Stream ids with no matching content rows are absent from the result, so they are
            // never removed here. An empty result removes nothing.
            if (result.hasMoreElements()) {
                while (result.hasMoreElements()) {
                    Object notObsoleteIds[] = (Object[]) result.nextElement();
                    // Column 0 is the grouped streamId and column 1 is the COUNT. Both are read as
                    // BigDecimal.
                    Long sid = Long.valueOf(((BigDecimal)notObsoleteIds[0]).longValue());
                    logger.debug(notObsoleteIds[1].getClass().getName());
                    long contentNum = ((BigDecimal)notObsoleteIds[1]).longValue();
                    // The stream id is removed when the number of removed items counted for it is
                    // not greater than the content count from the query. For example, map {42=2}
                    // with count 2 or 3 removes 42, while a count of 1 keeps it.
                    if(contentHoldersMap.get(sid).longValue() <= contentNum) {
                        toBeRemovedStreamIdSet.add(sid);
                    }
                }
                streamIdArray = new long[toBeRemovedStreamIdSet.size()]; 
                Iterator<Long> iter = toBeRemovedStreamIdSet.iterator();
                for (int i=0; i<streamIdArray.length; i++) {
                    streamIdArray[i] = Long.valueOf(iter.next()).longValue();
                }
                QuerySpec q = new QuerySpec(StreamIdentity.class);
                q.appendWhere(new SearchCondition(StreamIdentity.class, "streamId", streamIdArray) , 0);
                result = PersistenceServerHelper.manager.query(q);
                // The remove is called only when stream identity rows were found.
                if(result.size() > 0) {
                    WTHashSet toRemove = new WTHashSet();
                    toRemove.addAll(result);
                    PersistenceServerHelper.manager.remove(toRemove);
                }
            }
        }
        
        private void enqueueMultObjectRevaultingOnChange(WTCollection tobeRevaultedContent)
            throws WTException
        {
            WTArrayList revaultingObjects = new WTArrayList();
            Iterator toBeRevaultedPersist = tobeRevaultedContent.persistableCollection().iterator();
            
            for (;toBeRevaultedPersist.hasNext(); ) {
                Object toBeRevaultedPers = toBeRevaultedPersist.next();
                if ((toBeRevaultedPers instanceof ContentHolder) && 
                    ((toBeRevaultedPers instanceof LifeCycleManaged) || isSpecialContent(toBeRevaultedPers))) {
                    // A non-Workable holder is revaulted only when it is special content. A
                    // Workable holder is revaulted only when it is not a working copy.
                    if (!(toBeRevaultedPers instanceof Workable)) {
                        if (isSpecialContent(toBeRevaultedPers))
                            revaultingObjects.add(toBeRevaultedPers);
                    }
                    else if (!WorkInProgressHelper.isWorkingCopy((Workable) toBeRevaultedPers)) {
                        revaultingObjects.add(toBeRevaultedPers);
                    }
                }
            }
            if (revaultingObjects.size() > 0) {
                // The list is deflated before being placed in the event.
                revaultingObjects.deflate();
                String revaulyingKey = new String("wt.fv.RevaultElemMover.multiObjectRevaultHolderContent");
                RevaultingEvent revaultingEvent = new RevaultingEvent(new String("dummy target object"),
                        revaulyingKey, new Serializable[] {revaultingObjects}, null);
                try {
                    getManagerService().dispatchVetoableEvent(revaultingEvent, revaultingEvent
                            .getEventKey());
                }
                catch (Exception reqSentExc) {
                    // A WTException is rethrown as is, and any other exception is wrapped. Either
                    // way a veto from a revaulting listener reaches the caller.
                    if (reqSentExc instanceof WTException)
                        throw (WTException) reqSentExc;
                    throw new WTException(reqSentExc);
                }
            }
        }
    }
}
