package wt.fv;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.DomainAdministered;
import wt.admin.DomainAdministeredHelper;
import wt.admin.Selector;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.NetFactor;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fv.master.MasterHelper;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicaVault;
import wt.fv.master.StandardMasterService;
import wt.fv.uploadtocache.BackupedFile;
import wt.fv.uploadtocache.StandardUploadToCacheService;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.State;
import wt.method.MethodContext;
import wt.objectstorage.ContentManagerFactory;
import wt.query.QuerySpec;
import wt.scheduler.CountedHistory;
import wt.scheduler.SchedStatusInfo;
import wt.services.ManagerServiceFactory;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.wip.WorkInProgressException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {

	private static FvPolicyRuleHelper policyHelper = new FvPolicyRuleHelper();
	private static boolean forceOneVault = false;


	private static final Logger logger;

	private static final Object object;

	public static HashMap<ContentHolder, Vault> getVaultForStore(HashMap<ContentHolder, List<ApplicationData>> sdaMap) throws WTException {

		if( logger.isDebugEnabled() )
			logger.debug ("Entering getVaultForStore");

		Vault localVault = null,xSiteVault=null,defaultVault = null,forceContenttoVault=null;
		HashMap<ContentHolder, Vault> mapVaultForStore = new HashMap<ContentHolder, Vault>();
		localVault = StandardUploadToCacheService.getEnabledCacheDesignatedVault(InterSvrComHelper.service.getLocalSite(),ReplicaVault.class);
		if( FvProperties.USE_VAULT_FOR_ALL_CONTENT)
			defaultVault =  FvHelper.service.getDefaultSysTarget();

		// When content is forced to one vault, the policy rules are never queried and the returned
		// map starts empty. The cached master vault is reused. If none is cached yet, the first
		// local vault is cached so later calls get the same one.
		if(FvProperties.FORCE_ONE_VAULT){
			if( logger.isDebugEnabled() )
				logger.debug ("ForceContentToVault is True");
			VaultCache vaultCache = getVaultCache();
			forceContenttoVault = vaultCache.getMasterVaultForForceContent(); 

			if(forceContenttoVault!=null){
				if(	xSiteVault==null)					
					xSiteVault=forceContenttoVault;
			}
			else{
				// With no local vaults nothing is cached and xSiteVault stays null, so every
				// holder falls through to the default or cache vault branches below.
				Vector localvaultv = ((StandardFvService)(ManagerServiceFactory.getDefault().getManager(StandardFvService.class))).getLocalVaults(InterSvrComHelper.service.getLocalSite());
				if(localvaultv!=null && localvaultv.size()>0){					
					vaultCache.putMasterVaultForForceContent((Vault)localvaultv.elementAt(0));
					if(xSiteVault==null)
						xSiteVault= (Vault)localvaultv.elementAt(0);
				}
			}

		}
		else {
			if( logger.isDebugEnabled() )
				logger.debug ("Retrieving Vault on the basis of Rules");
			mapVaultForStore = getVaultFromRules(sdaMap, null, FvVault.class.getName());
		}

		Set<ContentHolder> setOfHolder = sdaMap.keySet();


		Iterator setIterator = setOfHolder.iterator();
		while(setIterator.hasNext()){
			ContentHolder holder  = (ContentHolder)setIterator.next();
			// The forced vault applies only to DomainAdministered holders. Other holders fall
			// through to the remaining branches even in forced mode.
			if((holder instanceof DomainAdministered) && FvProperties.FORCE_ONE_VAULT && xSiteVault!=null){
				if( logger.isDebugEnabled() )
					logger.debug ("Use Vault for AllContent is True, For All holders, setting the Master Vault : "+xSiteVault.getName());			
				mapVaultForStore.put(holder, xSiteVault);
			}else if(!mapVaultForStore.containsKey(holder) && FvProperties.USE_VAULT_FOR_ALL_CONTENT){
				if( logger.isDebugEnabled() )
					logger.debug("ForceContentToVault is True, For All holders, setting the default Vault : "+defaultVault.getName());
				mapVaultForStore.put(holder, (Vault)defaultVault);				
			}else if(!mapVaultForStore.containsKey(holder)){
				// The local site's cache vault is the last fallback. Without it one unmapped
				// holder aborts the whole call, and no partial map is returned.
				if(localVault != null){
					if( logger.isDebugEnabled() )
						logger.debug ("Setting the Cache Vault : "+localVault.getName() +" for Holder : "+holder.getIdentity());

					mapVaultForStore.put(holder, localVault);
				}
				else{				
					FvException e=new FvException(new Exception("Unable to retrieve Vault for Holder :"+holder.getPersistInfo().getObjectIdentifier().getStringValue()));
					throw e;
				}
			}
		}
		if( logger.isDebugEnabled() )
			logger.debug ("Exiting getVaultForStore");
		return mapVaultForStore;
	}


	private static Class getClassByName(String className) throws WTException{
		Vault vault = null;
		try{
			Class vaultClass = Class.forName(className);
			return vaultClass;
		}catch(ClassNotFoundException e){
			WTException wte = new WTException(e);
			throw wte;
		}
	}

	/**
	 * Following is the pseudo-code used for retrieving the Vaults.
	 * First query all the Rules with Vault type specific and create a HashMap Rule Info as a String Key and
	 * Values will be the List of Holders.
	 * Iterate over all the Rules and iterate the Holder of the Rule Info Map,
	 * Get the Vault of the Rules for the Holder and put the <ContentHolder, Vault> in the Final Map.
	 */
	public static HashMap<ContentHolder, Vault> getVaultFromRules(HashMap<ContentHolder, List<ApplicationData>> sdaMap, Site site, String aVaultTypeName) throws WTException {

		if( logger.isDebugEnabled() )
			logger.debug ("In getVaultFromRules");

		Vault vault = null;
		HashMap<ContentHolder, Vault> finalMap = new HashMap<ContentHolder, Vault>();

		QuerySpec querySpec = new QuerySpec();
		querySpec.setAdvancedQueryEnabled(true);
		// Only the policy item is selected, so every result row carries the FvPolicyItem at index
		// 0. The vault class is joined only to constrain the query.
		int policySelectIndex = querySpec.appendClassList(FvPolicyItem.class, true);
		int vaultIndex = querySpec.appendClassList(getClassByName(aVaultTypeName), false);


		HashMap<String, List<ContentHolder>> ruleInfoHolderMap = new HashMap<String, List<ContentHolder>>();

		Set<ContentHolder> setOfHolder = sdaMap.keySet();
		Iterator setIterator = setOfHolder.iterator();
		while(setIterator.hasNext()){
			ContentHolder holder  = (ContentHolder)setIterator.next();
			
			// Each holder's criteria are wrapped in parentheses and joined with OR, so one query
			// fetches the rules for all holders. OR is appended only between holders, never after
			// the last.
			querySpec.appendOpenParen();
			String ruleInfo = getRuleQueryForHolder(holder,site,aVaultTypeName,querySpec,policySelectIndex,vaultIndex);
			querySpec.appendCloseParen();
			// Holders with identical class, state and domain produce the same key and share one
			// list, so one matching rule row maps all of them.
			if(ruleInfo != null){
				List<ContentHolder> listOfHolder = ruleInfoHolderMap.get(ruleInfo);
				if(listOfHolder == null){
					listOfHolder = new ArrayList<ContentHolder>();
					listOfHolder.add(holder);
					ruleInfoHolderMap.put(ruleInfo, listOfHolder);
				} else
					listOfHolder.add(holder);
			}

			if (setIterator.hasNext())
				querySpec.appendOr();
		}

		// The query runs only if at least one holder produced rule criteria. Otherwise an empty
		// map is returned.
		if(ruleInfoHolderMap.size() > 0 ){
			QueryResult queryresult = PersistenceServerHelper.manager.query(querySpec);

			FvPolicyItem policyItem = null;

			while(queryresult.hasMoreElements()) {
				Object[] obj = (Object[]) queryresult.nextElement();
				policyItem = (FvPolicyItem) obj[0];
				Selector selector = policyItem.getSelector();

				String ownerId = String.valueOf(PersistenceHelper.getObjectIdentifier(selector.getOwnerRef().getObject()).getId());
				String state = selector.getStateName();
				String className = selector.getTypeId();
				String eventKey = selector.getEventKey();

				// The key is built as class:state:eventKey:ownerId. It has to equal the string
				// getRuleQueryForHolder returned, or the row matches no holders.
				String ruleQuerInfo = className+":"+state+":"+eventKey+":"+ownerId;
				List<ContentHolder> listOfHolder = ruleInfoHolderMap.get(ruleQuerInfo);
				if(listOfHolder != null){
					Iterator holderItr = listOfHolder.iterator();
					while(holderItr.hasNext()){
						ContentHolder holder = (ContentHolder)holderItr.next();

						// get the Vault from the Reference
						ObjectReference vaultRef = policyItem.getVaultReference();

						// check for the vault in the cache
						VaultCache vaultCache = getVaultCache();
						// The vault is looked up in the reference cache first, so several holders
						// or rows pointing at the same vault fetch it once.
						vault = vaultCache.getVaultFromReferenceCache(vaultRef);

						if(vault == null){
							// get the vault and store it in the Cache
							vault = (Vault) vaultRef.getObject();
							vaultCache.addVaultToCache(vaultRef, vault);
						}

						// Only file vaults on a non-replica site are kept. A holder whose rule
						// names any other vault stays unmapped, and getVaultForStore then falls
						// back for it. If several rows match one key, the last row read wins.
						if(vault instanceof FvVault && !vault.getSite().isReplica()){
							if( logger.isDebugEnabled() )
								logger.debug("Found Vault : " + vault +" from Policy Rules for the Holder : "+holder);

							finalMap.put(holder, vault );
						}

					}// end of while
				}
			} // end of while
		}
		
		if(logger.isDebugEnabled() )
			logger.debug("Exiting from getVaultFromRules");

		return finalMap;
	}

	/**
	 * Based on the set query spec, it will set the query spec for handling a rule for the given holder
	 */
	private static String getRuleQueryForHolder(ContentHolder holder, Site site, String aVaultTypeName, QuerySpec querySpec, int policySelectIndex, int vaultIndex	) throws WTException {
		String ruleInfo = null;
		// Holders that are not DomainAdministered add no criteria and return null, so they never
		// get a vault from the rules.
		if (holder instanceof DomainAdministered) {
			DomainAdministered domAdmin = (DomainAdministered) holder;
			if (domAdmin instanceof Workable) {
				Workable workable = (Workable) domAdmin;
				try {
					// For a working copy the domain of the original copy is used. The class name
					// and state still come from the holder itself. If the lookup fails, the
					// working copy's own domain is kept.
					if (WorkInProgressHelper.isWorkingCopy(workable)) {
						Workable orig = WorkInProgressHelper.service.originalCopyOf(workable);
						if (orig != null)
							domAdmin = (DomainAdministered) orig;
					}
				} catch (WorkInProgressException wipe) {
					; // Do Nothing
				}
			}

			AdminDomainRef adminDomainRef = DomainAdministeredHelper.getAdminDomainRef(domAdmin);
			if (adminDomainRef == null) {
				throw new WTRuntimeException("wt.admin.adminResource", "3", null);
			}

			NetFactor contentHolder = (NetFactor) holder;
			String conceptualClassName = contentHolder.getConceptualClassname();
			// Holders without a life cycle are matched against rules whose state is "n/a".
			String currentState = "n/a";
			if ((holder instanceof LifeCycleManaged)) {
				LifeCycleManaged lcHolder = (LifeCycleManaged) holder;
				State state = lcHolder.getLifeCycleState();
				currentState = state.toString();
			}

			String message = null;
			if (site != null)
				message = new String("Looking up vault of TYPE [" + aVaultTypeName + "]" + " for CLASS ["
						+ conceptualClassName + "]" + ", STATE [" + currentState + "], DOMAIN ["
						+ adminDomainRef.getName() + "]on the SITE[" + site.getName() + "]");
			else
				message = new String("Looking up vault of TYPE [" + aVaultTypeName + "]" + " for CLASS ["
						+ conceptualClassName + "]" + ", STATE [" + currentState + "], DOMAIN ["
						+ adminDomainRef.getName() + "]");
			

			if( logger.isDebugEnabled() )
				logger.debug(message);
			
			Selector selector = Selector.newSelector();
			selector.setOwnerRef(adminDomainRef);

			selector.setTypeId(conceptualClassName);
			selector.setStateName(currentState);

			ruleInfo = policyHelper.appendPolicyItemQuerySpec(selector, site, aVaultTypeName, policySelectIndex, vaultIndex, querySpec);
		}
		return ruleInfo;
	}

	/**
	 * Based on the AdminDomain, class and life cycle state of the given holder,
	 * will return a Vault of the given type. Note that it will only return one Vault
	 */
	public static Vault getVault(ContentHolder holder, Site site, String aVaultTypeName) throws WTException {

		Vault vault = null;

		Vault forceToVault = null;
		// Forced mode returns the cached or first local vault and skips rules and the default
		// vault. It returns null when the local site has no vaults.
		if(forceOneVault){
			VaultCache vaultCache = getVaultCache();
			forceToVault = vaultCache.getMasterVaultForForceContent(); 

			if(forceToVault!=null)
				return forceToVault;	
			else{
				Vector localvaultv = ((StandardFvService)(ManagerServiceFactory.getDefault().getManager(StandardFvService.class))).getLocalVaults(InterSvrComHelper.service.getLocalSite());
				if(localvaultv!=null && localvaultv.size()>0){					
					vaultCache.putMasterVaultForForceContent((Vault)localvaultv.elementAt(0));
					return (Vault)localvaultv.elementAt(0);
				}				
			}
			return null;
		}

		if( holder instanceof DomainAdministered ) {
			DomainAdministered domAdmin = (DomainAdministered)holder;
			if( domAdmin instanceof Workable ) {
				Workable workable = (Workable)domAdmin;
				try {
					if( WorkInProgressHelper.isWorkingCopy(workable) ) {
						Workable orig = WorkInProgressHelper.service.originalCopyOf(workable);
						if( orig != null )
							domAdmin = (DomainAdministered)orig;
					}
				} catch (WorkInProgressException wipe) {
					// Do Nothing
				}
			}

			AdminDomainRef adminDomainRef = DomainAdministeredHelper.getAdminDomainRef(domAdmin);
			if( adminDomainRef == null ) {
				throw new WTRuntimeException("wt.admin.adminResource", "3", null);
			}

			NetFactor contentHolder = (NetFactor)holder;
			String conceptualClassName = contentHolder.getConceptualClassname();
			String currentState = "n/a";
			if( holder instanceof LifeCycleManaged ) {
				LifeCycleManaged lcHolder = (LifeCycleManaged)holder;
				State state = lcHolder.getLifeCycleState();
				currentState = state.toString();
			}

			String message = null;
			if(site!=null)
				message = new String("Looking up vault of TYPE [" + aVaultTypeName + "]" +
					" for CLASS [" + conceptualClassName + "]" +
					", STATE [" + currentState + "]" +
					", DOMAIN [" + adminDomainRef.getName() + "]" + "on the SITE[" + site.getName()+ "]" );
			else
				message = new String("Looking up vault of TYPE [" + aVaultTypeName + "]" +
					" for CLASS [" + conceptualClassName + "]" +
					", STATE [" + currentState + "]" +
					", DOMAIN [" + adminDomainRef.getName() + "]" );

			logger.debug( message );
			Selector selector = Selector.newSelector();
			selector.setOwnerRef(adminDomainRef);
			selector.setTypeId(conceptualClassName);
			selector.setStateName(currentState);

			FvPolicyItem item = policyHelper.getPolicyItem(selector, site, aVaultTypeName);
			// A matching rule whose vault is not an FvVault leaves vault non-null. That vault is
			// returned as is, and the default system vault below is not used.
			if( item != null ) {
				// get the Vault from the Reference
				vault = (Vault)item.getVaultReference().getObject();
				if( vault instanceof FvVault ) {
					logger.debug("Found FvVault " + vault );
					return (FvVault)vault;
				}
			}
		}

		//now let's check if we always use the vault
		if( FvProperties.USE_VAULT_FOR_ALL_CONTENT && vault==null ) {
			//if we configure to use one vault for all content
			vault = FvHelper.service.getDefaultSysTarget();
		}

		return vault;
	}

	/**
	 * Based on the given PDM classname and state, will return a Vault for the AdminDomainRef.
	 * Note that it will only return one Vault.
	 */

	public static Vault getVault(String conceptualClassName, String currentState, AdminDomainRef adminDomainRef) throws WTException {

		Vault vault = null;

		// This overload always looks up FvVault rules with no site. It never returns null; a
		// missing rule or a non-FvVault target raises the error below.
		Site site = null;
		FvPolicyRuleHelper helper = new FvPolicyRuleHelper();

		String aVaultTypeName = FvVault.class.getName();

		String message = new String("Looking up vault of TYPE [" + aVaultTypeName + "]" +
			" for CLASS [" + conceptualClassName + "]" +
			", STATE [" + currentState + "]" +
			", DOMAIN [" + adminDomainRef.getName() + "]" );
		logger.info( message );
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(adminDomainRef);
		selector.setTypeId(conceptualClassName);
		selector.setStateName(currentState);

		FvPolicyItem item = helper.getPolicyItem(selector, site, aVaultTypeName);

		if( item != null ) {
			// get the Vault from the Reference
			vault = (Vault)item.getVaultReference().getObject();

			if( vault instanceof FvVault ) {
				logger.info("Found FvVault " + vault );
				return (FvVault)vault;
			}
		}

		throw new WTException("wt.fv.fvResource", "514",
			new Object[] { conceptualClassName, currentState, adminDomainRef.getName() });
	}

	/**
	 * wraps the single object in an array and delegates to onSaveFailure(Object[])
	 * @param obj object involved in the failed save
	 */
	public void onSaveFailure(Object obj) throws WTException, WTPropertyVetoException {
		Object[] objects = new Object[] {obj};
		onSaveFailure(objects);
	}

	public static void reVaulting(FvVault vault, RevaultingSession session) throws WTException {
		((StandardFvService)(ManagerServiceFactory.getDefault().getManager(StandardFvService.class))).reVault(vault, session);
	}

	/**
	 * clean up the files left by deleted folders of the given vault and record the statistics in the given history
	 */
	public static void doLocalCleanUp(FvVault v, CountedHistory ch) throws WTException {
		DeletedFilesStatistics dfs = ((StandardFvService)(ManagerServiceFactory.getDefault().getManager(StandardFvService.class))).cleanUpFolders(v);
		// Total runs counts every file attempted and executed counts only deletions. For example,
		// 8 deleted and 2 left gives 10 runs and 8 executed.
		ch.setTotalRuns(dfs.getDeletedNum()+dfs.getUndeletedNum());
		ch.setNumberExecuted(dfs.getDeletedNum());
		ch.setInstanceStatus(SchedStatusInfo.newSchedStatusInfo("COMPLETED"));
		ch.setCompletionTime(new Timestamp(System.currentTimeMillis()));
		PersistenceServerHelper.manager.update(ch);
	}

	public static void revaultURLContent(RevaultUrlSession session) throws WTException {

	}

	public static void addRemoteAutoFolder(Vault vault) throws WTException {
		// -1 is passed as the root folder id. addRemoteAutoFolderComplete treats -1 as no root
		// folder and leaves rootFolder null.
		StandardMasterService.addRemoteAutoFolder(vault,-1L);
	}
	
	public static void addRemoteAutoFolderComplete(Long rootFolderId, Vector<Long> replicaRootFolders, String folderName, String mountPath) throws WTException {
		logger.debug("Received notification of createPhysicalFolder from replica");
		RootFolder rootFolder = null;
		FileFolder folder = null;
		if(rootFolderId.longValue()!=-1L){
			try {
			    rootFolder = (RootFolder) (ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(RootFolder.class, rootFolderId.longValue()))).getObject();
			}catch(WTRuntimeException e){
				logger.debug("New replica root folder not created");
				logger.error(WTMessage.getLocalizedMessage ("wt.fv.fvResource", "45", null), e);
				throw e;
			}
		}	
		MethodContext mc = MethodContext.getContext();
		
		// The key combines the root folder class name and id. For id 42 it is
		// "wt.fv.RootFolder:42".
		String key = RootFolder.class.getName()+":"+rootFolderId;
		folder = (FileFolder)mc.get(key);
		
		// A folder already stored in the method context under this key is only renamed, and no new
		// folder record is created.
		if (folder != null) {
			mc.remove(rootFolderId);
			try {
				folder.setName(folderName);
			} catch (WTPropertyVetoException wpe) {
				throw new WTException(wpe);
			}
		} else {
			try {
				folder = createAutoFolder(rootFolder, folderName);
			} catch(WTException e) {
				// If the folder record was not persisted, the remote physical folder is deleted so
				// no directory is left without a record. A failure in that cleanup is only logged,
				// and the original exception is rethrown.
				if (folder == null || !PersistenceHelper.isPersistent(folder)) {
					try {
						StandardMasterService.deleteRemotePhysicalFolder(rootFolder, folderName);
					} catch (Exception ee) {
						logger.error("Exception while trying to delete physical folder "+
					    folderName+" for rootFolder : "+rootFolder,ee);
					}
				}
				throw e;
			}
		}
		
		addAutoMounts(rootFolder,folder,mountPath);

		// Once the new folder is mounted, every replica root folder listed by the caller is marked
		// read-only.
		for(Long tempRootFolderId : replicaRootFolders) {
			rootFolder =  (RootFolder) (ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(RootFolder.class, tempRootFolderId.longValue()))).getObject();
			setRootFolderReadOnly(rootFolder);
	    }
		Site site = folder.getVault().getSite();
		logger.debug("Broadcasting Config...");
		// The configuration is broadcast to the site of the new folder's vault after all changes
		// above are made.
		MasterHelper.service.broadcastConfig(site);
	    logger.debug("Broadcasting Config...Done.");
	}
	
	public static void addLocalAutoFolder(Vault vault) throws WTException {
		String aFolderName = null;
		RootFolder aRootFolder = null;
		String mountType = null;
		QueryResult queryresult = getActiveRootFolders(vault);
		// A vault without an active root folder cannot get a new folder. It is marked read-only
		// before the exception is thrown.
		if(queryresult.size()<=0){
			logger.error("Active root folder could not be found for vault : "+vault.getName()+". Marking vault read-only");
			markVaultReadOnlyAndNotify(vault);
			throw new WTException("wt.fv.fvResource", "74",	null);
		}
		
		// Root folders are tried in query order until one yields a physical folder. aRootFolder is
		// left pointing at the one that succeeded.
		while(queryresult.hasMoreElements() && aFolderName==null){
			aRootFolder = (RootFolder) queryresult.nextElement();
			aFolderName = createPhysicalFolder(aRootFolder,getAutoFolderNameAppend(aRootFolder));
		}
		if (aFolderName == null) {
			logger.error("Creation of folder for vault "+vault.getName()+" failed. Physical file cannot be created.");
			throw new WTException("wt.fv.fvResource", "41", new Object[] {vault.getName()});
		}
		FileFolder folder = null;
		try{
			folder = createAutoFolder(aRootFolder, aFolderName);
		}catch(WTException e){
			// If the folder record could not be persisted, the physical folder just made is
			// removed. A cleanup failure is only logged, and the original exception is rethrown.
			if (folder == null || !PersistenceHelper.isPersistent(folder)) {
				try {
					deletePhysicalFolder(aRootFolder, aFolderName);
				} catch (Exception ee) {
					logger.error("Exception while trying to delete physical folder "+
						aFolderName+" for rootFolder : "+aRootFolder,ee);
				}
			}
			throw e;
		}	
		
		// The mount type of this host's mount decides the path separator handed to addAutoMounts.
		mountType = getFvService().getMountType(aRootFolder, getMyFvHost());
		addAutoMounts(aRootFolder, folder, ContentManagerFactory.getContentManager(mountType).getPathSeperator());
	}
	
	public static String createPhysicalFolder(RootFolder aRootFolder, int folderNumAppend) throws WTException {
		FvHost localhost = getMyFvHost();
		if( localhost == null ) {
			throw new FvException("wt.fv.fvResource", "12", null);
		}

		// don't bother comparing RootFolder's class, check within host
		QueryResult queryresult = PersistenceHelper.manager.find(RootMount.class, localhost, "host", aRootFolder);
		if(queryresult.hasMoreElements()) {
			//Get Mount information
			RootMount mount = (RootMount)queryresult.nextElement();
			String mountType = mount.getMountType();
			boolean randomFolder = true;
			do {
				//Get proposed Name for folder
				String folderName = aRootFolder.getName() + "_" + "Folder" + "_" + folderNumAppend;
				BackupedFile f = new BackupedFile(mountType, mount.getPath(), folderName);

				//If f is there keep looking
				if (f.exists()) {
					logger.debug(" Physical folder " + folderName + " exists");
					folderNumAppend++;
					continue;
				}

				//If f.mkdir returns true then mkdir successful so go ahead and return the name
				randomFolder = false;
				if (f.mkdir()) {
					logger.debug(" New physical folder created - " + folderName);
					return folderName;
				} else {
					//Could not create the file on the mount for some reason
					setRootFolderReadOnly(aRootFolder);
				}
			} while (randomFolder);
		}
		return null;
	}
	
	private static boolean deletePhysicalFolder(RootFolder aRootFolder, String folderName) throws WTException {
		FvHost localhost = getMyFvHost();
		if( localhost == null ) {
			throw new FvException("wt.fv.fvResource", "12", null);
		}

		// don't bother comparing RootFolder's class, check within host
		QueryResult queryresult = PersistenceHelper.manager.find(RootMount.class, localhost, "host", aRootFolder);
		if(queryresult.hasMoreElements()) {
			 //Get Mount information
			RootMount mount = (RootMount)queryresult.nextElement();
			String mountType = mount.getMountType();

			BackupedFile f = new BackupedFile(mountType, mount.getPath(), folderName);

			// A failed delete is only logged, and the result is returned to the caller.
			boolean b = f.delete();
			if(!b)
				FvProperties.getInfoLogger().info(" Physical folder " + f.getAbsolutePath() + " could not be deleted");
			return b;
		}
		return false;
	}

	/**
	 *	create and persist a folder with the given name under the given root folder
	 */
	public static FileFolder createAutoFolder(RootFolder rf, String folderName) throws WTException {
		FvProperties.getInfoLogger().info( "Creating subfolder " + folderName + " under " + rf.getName() );
		FileFolder autoFolder = null;
		Vault vault = rf.getVault();
		// The folder kind follows the vault kind: FvFolder for an FvVault, ReplicaFolder
		// otherwise. It is persisted through the matching service below.
		if( vault instanceof FvVault )
			autoFolder = FvFolder.newFvFolder();
		else
			autoFolder = ReplicaFolder.newReplicaFolder();
		autoFolder.setDomainRef(vault.getDomainRef());
		autoFolder.setSeqNumber(getAutoFolderSeqNo(rf));
		autoFolder.setEnabled(true);
		autoFolder.setReadOnly(false);
		autoFolder.setCapacity(-1L);
		autoFolder.setThreshold(-1L);

		// A veto on the root folder is only logged, while a veto on the name aborts creation.
		try {
			autoFolder.setRootFolder(rf);
		} catch (WTPropertyVetoException wpe) {
			logger.error( wpe.getLocalizedMessage(), wpe );
		}
		try {
			autoFolder.setName(folderName);
		} catch (WTPropertyVetoException wpe) {
			throw new WTException(wpe);
		}
		if( vault instanceof FvVault ) {
			autoFolder = FvHelper.service.addFolder((FvVault)vault, (FvFolder)autoFolder);
		} else {
			autoFolder = MasterHelper.service.addFolder((ReplicaVault)vault, (ReplicaFolder)autoFolder);
		}

		// The object returned by addFolder is returned, not the local instance built above.
		return autoFolder;
	}

}
