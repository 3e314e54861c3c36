package wt.fv;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import wt.cache.CacheManager;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.log4j.LogR;
import wt.scheduler.ScheduleItem;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * StandardFvService implements FvService.
 *
 * @see			FvService
 */

public class StandardFvService
	extends           StandardManager
	implements        FvService, FvServiceSvr, Serializable
{
	/**
	 * The resource bundle identifier.
	 **/	
    private static final String RESOURCE = "wt.fv.fvResource";
	
    private static final String CLASSNAME = StandardFvService.class.getName ();
 
    private static FvPolicyItemCache policyItemCache=null;
	
	private static FvSurrogate surrogate = new FvSurrogate();

	private static FvPolicyRuleHelper policyHelper = new FvPolicyRuleHelper();
	
	private static boolean forceOneVault = false;

	private static boolean executeQueues = true;
	private static Executor pool;

private static final String FvRESOURCE = "wt.fv.fvResource";
private static final String FvHOSTCACHEKEY = "FvHostCacheKey";		 						
private static final String FILEINFOKEYAPPEND = "FolderFileInfo";		 	
private static final String VAULTACTIVEFOLDERCOUNT = "VaultActiveFolderCount";
private static final String AUTOFOLDERLOCK = "AutoFolderLock";		

/**
 * A new random value is drawn each time the class is loaded, so it differs between server JVMs.
 */
private static final Long MY_LOCK = new Long(new Random().nextLong());

	private static ScheduleItem g_scheduledUnreferencedFvItemsPurging=null;
	private static final String PURGE_UNREFERENCED_FVITEM_QUEUE_NAME = "commonScheduleQueue";
	private static final String PURGE_UNREFERENCED_FVITEM_METHOD_NAME = "purgeUnreferencedFvItems";

	private static final String AUTO_CLEANUP_QUEUE_NAME = "AutomaticVaultCleaner";
	private static final String AUTO_CLEANUP_SCHEDULER_TASK_NAME = "AutomaticVaultCleanerTask";

	private static final long SLEEP_PURGING_THREAD = 2;

	private static FvFolderCache _fvFolderCache=null;
    private static FvMountCache _fvMountCache=null;
	private static RootFolderCache _rootFolderCache=null;
	private static RootMountCache _rootMountCache=null;
	private static ActiveFolderCache _activeFolderCache=null;
	private static HostCache _hostCache=null;
	private static VaultCache _vaultCache=null;
	
	protected static FvMountValidator fvMountValidator=null;	
	
	private static SiteVaultsMonitorImpl svm=null;
	private static FileServersImpl fsImpl=null;	
	
	// folder names
	public static final String NAME_SEPERATOR   = "_";
	public static final String FS_VAULT_NAME    = "Vault";
	public static final String FS_ROOTFOLDER_NAME  = "RootFolder";
	public static final String FS_FOLDER_NAME   = "Folder";
	

    private static final String DEFAULT_CACHE_VALUT_CREATED_PREFERENCE = "/wt/fv/uploadtocache/defaultCacheVaultCreated";

	private static final String FOLDER_LOCATION_DELIMITER = ";";
	
	private static String sitePreferenceDefinitionName = "/wt/content/contentCacheSite";

	private static final Vector<String> fileSeperators = new Vector<>();
	
	public static final String  IS_UPDATING_SITENAME   = "updatingSiteName";
	

private static final int PARTIAL_MOUNT_VALIDATION = -2;

	private static final Logger logger=LogR.getLogger(StandardFvService.class.getName());	
	private static final Logger debugLogger=LogR.getLogger("wt.fv.FvMount");

	private static CacheVaultSynchronizer cvSync = null;

	public static final String SKIP_MOUNT_VALIDATION_AT_STARTUP =
		"skipMountValdationAtStartup";
	
	private static final Object object = new Object();

	public static final String FILENAME_SEQUENCE_NAME = "FILENAMEUSN_SEQ";
	public static final String STREAMID_SEQUENCE_NAME = "STREAMID_SEQ";


	/**
	 * Any failure here becomes an ExceptionInInitializerError, and the class cannot be used for
	 * the rest of the JVM's life.
	 */
	static
	{
		if(FvProperties.VERBOSE)
			logger.setLevel(Level.ALL);

		try
		{
			// When the property is absent, queues are executed.
			executeQueues = WTProperties.getServerProperties().getProperty("wt.queue.executeQueues",true);
			 // The pool has three fixed threads, and work submitted beyond that waits in its
			 // queue.
			 pool = Executors.newFixedThreadPool(3);
			// StringTokenizer skips empty tokens, so "a,,b" yields two separators, "a" and "b",
			// not three.
			StringTokenizer st = new StringTokenizer(FvProperties.ALLOWED_FILE_SEPERATOR, ",");
			while(st.hasMoreTokens()) {
				fileSeperators.add(st.nextToken());
			}
		}
		catch (Throwable t)
		{
			System.err.println("Error initializing " + CLASSNAME);
			throw new ExceptionInInitializerError (t);
		}
    	}
    
    public static class HostCache extends CacheManager 
    {
    	public HostCache() throws RemoteException
    	{
    		super();
    	}    	
    }
    
    public static class FvMountCache extends CacheManager
    {
    	public FvMountCache() throws RemoteException
    	{
    		super();
    	}
    	
    
    	/**
	 * Removes the entry and logs the mounts it held.
	 * 
	 * @param key Object
	 */
    	protected void removeEntry(Object key)
    	{
    	 	// The entry is read before removal so its mounts can still be logged after it is gone.
    	 	Object entry = this.get(key);
    		super.removeEntry(key);
			
			debugLogger.debug("FvMountCache.removeEntry ["+ key +"]");
			// Only Vector values are logged; any other value is removed without a mount listing.
			if(null!=entry && entry instanceof Vector)
			{				
				FvMountValidator.logFvMounts(new WTHashSet((Vector)entry), "FvMountCache.removeEntry");					
			}
    		return;
    	}
    	
    	public void reset() throws RemoteException
    	{                                                                                
    		super.reset();
			debugLogger.debug("FvMountCache.reset");    		
    	}   
    	
    	protected void putEntry(Object key, Object val)
    	{
    		super.putEntry(key, val);
			debugLogger.debug("FvMountCache.putEntry [" + key + "]");

			// As in removeEntry, mounts are logged only when the value is a Vector.
			if(null!=val && val instanceof Vector)
			{				
				FvMountValidator.logFvMounts(new WTHashSet((Vector)val), "FvMountCache.putEntry");					
			}			
    	}
    }    

    public static class FvFolderCache extends CacheManager 
    {
    	public FvFolderCache() throws RemoteException
    	{
    		super();
    	}    	
    } 
    
    public static class RootFolderCache extends CacheManager 
    {
    	public RootFolderCache() throws RemoteException
    	{
    		super();
    	}
    	
    	public Set getKeySet()
    	{
    		// The set is not cleared before the retry, so keys read before the first failure stay
    		// in the result along with those from the second pass.
    		Set set = new HashSet();
    		Iterator keys=null;
    		try {
    			keys = this.getKeys();
  				while(keys.hasNext()) {
   					set.add(keys.next());
   				}
    		}
    		catch(ConcurrentModificationException e) {
    			try {
	    			keys = this.getKeys();
	  				while(keys.hasNext()) {
	   					set.add(keys.next());
	   				}  				
    			}
    			catch(ConcurrentModificationException e1) {
    				// After a second concurrent change the result is null, not an empty set, and
    				// callers must check for it.
    				return null;
    			}
    		}
   		return set;
    	} 	
    }
    
    public static class RootMountCache extends CacheManager 
    {
    	public RootMountCache() throws RemoteException
    	{
    		super();
    	}
    	public Set getKeySet()
    	{
    		Set set = new HashSet();
    		Iterator keys=null;
    		try {
    			keys = this.getKeys();
  				while(keys.hasNext()) {
   					set.add(keys.next());
   				}
    		}
    		catch(ConcurrentModificationException e) {
    			try {
	    			keys = this.getKeys();
	  				while(keys.hasNext()) {
	   					set.add(keys.next());
	   				}  				
    			}
    			catch(ConcurrentModificationException e1) {
    				return null;
    			}
    		}
   		return set;
    	} 	
    } 
    
    public static class ActiveFolderCache extends CacheManager 
    {
	    private static final Logger activeFolderCacheLogger = LogR.getLogger(ActiveFolderCache.class.getName());
	    	
	    public ActiveFolderCache() throws RemoteException
	    {
	    	super();
	    }
	    
	    public FileFolder getActiveFolder(Vault v) {
    		FileFolder fv = null;
    		try {
    			// A failed lookup is logged and gives null, the same as a missing entry, so
    			// callers cannot tell the two apart.
    			fv = (FileFolder)this.get(v);
    		}
	    	catch(Exception e) {
	    		logger.error("ServerCache can not be reached from FvService cache",e);
	    	}
    		activeFolderCacheLogger.debug("getActiveFolder f: " + fv);
    		return fv;
    	}

    	public Vault getVault(FileFolder f) {
    		Vault fv = null;
    		try {
    			fv = (Vault)this.get(f);
    		}
	    	catch(Exception e) {
	    		logger.error("ServerCache can not be reached from FvService cache",e);
	    	}
    		return fv;
    	}
    	
    	public void removeActiveFolder(FileFolder f) {
			activeFolderCacheLogger.debug("removeActiveFolder f: " + f);
    		// A null folder returns at once, so no cache lookup is made for it.
    		if(f==null) {
    			return;
    		}
    		Vault v = null;
    		try
    		{
	    		// Removal needs the reverse entry: if the folder maps to no vault, nothing is
	    		// removed, even if some vault still points at this folder.
	    		v = (Vault)this.get(f);
	    		// Both directions are removed together so the vault-to-folder and folder-to-vault
	    		// entries never disagree.
	    		if(v!=null) {
	    			this.remove(v);
	    			this.remove(f);
	    		}
    		}
	    	catch(Exception e) {
	    		logger.error("ServerCache can not be reached from FvService cache",e);
	    	}
    	}
    	public void removeActiveFolder(Vault v) {
			activeFolderCacheLogger.debug("removeActiveFolder v: " + v);
			if(v==null) {
    			return;
    		}
    		FileFolder fv = null;
    		try {
    			fv = (FileFolder)this.get(v);
    			if(fv!=null) {
    				this.remove(fv);
    				this.remove(v);
    			}
    		}
    		catch(Exception e) {
    			logger.error("ServerCache can not be reached from FvService cache",e);
    		}
    	}
    	public void putActiveFolder(Vault v, FileFolder f)  {
    		activeFolderCacheLogger.debug("putActiveFolder v: " + v + ", f:" + f);
    		try {
	        	if(v!=null && f!=null) {		        		
	        		// drop any previous pairing of the vault and of the folder, in both directions
	        		Object fff = this.get(v);
	        		
	        		if(fff!=null) {
	        			this.remove(fff);
	        			this.remove(v);
	        		}
	
	        		fff = this.get(f);
	        		if(fff!=null) {
	        			this.remove(fff);
	        			this.remove(f);
	        		}
	        		
	        		// Each pairing is stored twice, once under the vault and once under the
	        		// folder, so one pair takes two cache entries.
	        		this.put(v, f);
	        		this.put(f, v);
	        	}
    		}
	    	catch(Exception e) {
	    		logger.error("ServerCache can not be reached from FvService cache",e);
	    	}
    		
        }

    	
    	/**
    	 * The size is at least 3.
    	 * If the default size is bigger than 3, we use it.
    	 * If it is smaller, we use 3
    	 */
    	public int getDefaultSize() {
    		// The minimum is enforced here: a default of 2 yields 3, while a default of 10 stays
    		// 10.
    		int dsize = super.getDefaultSize();
    		return (dsize>=3) ? dsize : 3;
    	}
    	
    }

	/**
	 * Defines an instance of an "action" that accumulates items needing
	 * revault procedure for a particular target Vault and for a session
	 * with a particular id. Each of the subclasses calls a specific
	 * finder method of the RevaultElemFinder.
	 */
	abstract class RevaultFinderAction
	{
		/**
		 * These are inner classes, so each action needs an enclosing StandardFvService instance.
		 */
		protected FvVault targetVault = null;
		protected RevaultElemFinder elemFinder;
		protected long revaultSessionId = -1;

		public long getRevaultSessionId()
		{
			return this.revaultSessionId;
		}

		public FvVault getTargetVault()
		{
			return this.targetVault;
		}
		
		/**
		 * By default every overload returns the fixed target from the constructor, and subclasses
		 * override them to choose a target for each item.
		 */
		public FvVault getTargetVault(ApplicationData data) throws WTException
		{
			return this.targetVault;
		}
		
		public FvVault getTargetVault(ContentHolder contentHolder) throws WTException
		{
			return this.targetVault;
		}
		
		/**
		 * Executes underlying Finder and returns results
		 *
		 * @param  collector A Vector passed to the finder
		 * @return the finder's results
		 */
		public abstract QueryResult executeFinder(Vector collector)
			throws WTException,
			       WTPropertyVetoException;

		/**
		 * Constructor for use by subclasses
		 *
		 * @param  targetVault 
		 * @param  revaultSessionId Id of the revault session
		 */
		public RevaultFinderAction(FvVault targetVault, long revaultSessionId)
		{
			this.targetVault = targetVault;
			this.revaultSessionId = revaultSessionId;
			// Each action gets its own finder instance.
			this.elemFinder = new RevaultElemFinder();
		}
		
	}

	class RevaultFinderActionVaultToPDS extends RevaultFinderAction
	{
		public QueryResult executeFinder(Vector collector)
			throws WTException,
			       WTPropertyVetoException
		{
			// The finder is always given the fixed target, even in subclasses that override the
			// per-item overloads.
			return this.elemFinder.findVaultToPDSItems(
				getTargetVault(),
			       	getRevaultSessionId(),
				collector
			);
		}

		public RevaultFinderActionVaultToPDS(FvVault targetVault, long revaultSessionId)
		{
			super(targetVault, revaultSessionId);
		}
	
	}

	class RevaultFinderActionVaultToTargetForSiteVault extends RevaultFinderActionVaultToPDS
	{
		private Vault targerVaultForMaster = null;
		
		public RevaultFinderActionVaultToTargetForSiteVault(FvVault targetVault, long revaultSessionId)
		{
			super(targetVault, revaultSessionId);
		}
		
		public FvVault getTargetVault(ApplicationData applicationData) throws WTException
		{
			// The default system target is looked up once per action, on first use, and then
			// reused for every item.
			if(targerVaultForMaster == null)
				targerVaultForMaster = getDefaultSysTarget();
			// The cast fails with ClassCastException if the default target is not an FvVault.
			return (FvVault)targerVaultForMaster;
		}
	}

	class RevaultFinderActionForceToSingleVault extends RevaultFinderAction
	{
		public QueryResult executeFinder(Vector collector)
			throws WTException,
			       WTPropertyVetoException
		{
			return this.elemFinder.findForceToSingleVaultItems(
				getTargetVault(),
			       	getRevaultSessionId(),
				collector
			);
		}

		public RevaultFinderActionForceToSingleVault(FvVault targetVault, long revaultSessionId)
		{
			super(targetVault, revaultSessionId);
		}
	
	}

	class RevaultFinderActionOtherVaultsToCurVault extends RevaultFinderAction
	{
		public QueryResult executeFinder(Vector collector)
			throws WTException,
			       WTPropertyVetoException
		{
			return this.elemFinder.findOtherVaultsToCurVaultItems(
				getTargetVault(),
			       	getRevaultSessionId(),
				collector
			);
		}

		public RevaultFinderActionOtherVaultsToCurVault(FvVault targetVault, long revaultSessionId)
		{
			super(targetVault, revaultSessionId);
		}
	
	}

	class RevaultFinderActionCurVaultToOtherVaults extends RevaultFinderAction
	{
		public QueryResult executeFinder(Vector collector)
			throws WTException,
			       WTPropertyVetoException
		{
			return this.elemFinder.findCurVaultToOtherVaultsItems(
				getTargetVault(),
			       	getRevaultSessionId(),
				collector
			);
		}
		
		public FvVault getTargetVault(ApplicationData data) throws WTException
		{
			// The target is taken from the item's content holder, not from the vault passed to the
			// constructor.
			return getTargetVault(getContentHolder(data));
		}
		
		public FvVault getTargetVault(ContentHolder contentHolder) throws WTException
		{
			return (FvVault)StandardFvService.getVault(contentHolder, null, FvVault.class.getName());
		}

		public RevaultFinderActionCurVaultToOtherVaults(FvVault targetVault, long revaultSessionId)
		{
			super(targetVault, revaultSessionId);
		}
	
	}

	class RevaultFinderActionPDSToVault extends RevaultFinderAction
	{
		public QueryResult executeFinder(Vector collector)
			throws WTException,
			       WTPropertyVetoException
		{
			return this.elemFinder.findPDSToVaultItems(
				getTargetVault(),
			       	getRevaultSessionId(),
				collector
			);
		}

		public RevaultFinderActionPDSToVault(FvVault targetVault, long revaultSessionId)
		{
			super(targetVault, revaultSessionId);
		}
	
	}

	class RevaultFinderActionPDSToTargetForSiteVault extends RevaultFinderAction
	{
		public QueryResult executeFinder(Vector collector)
			throws WTException,
			       WTPropertyVetoException
		{
			return this.elemFinder.findPDSToTargetForSiteVault(
				getTargetVault(),
			       	getRevaultSessionId(),
				collector
			);
		}

		public RevaultFinderActionPDSToTargetForSiteVault(FvVault targetVault, long revaultSessionId)
		{
			super(targetVault, revaultSessionId);
		}
	}

	class FvServiceEventListener extends ServiceEventListenerAdapter {
		public FvServiceEventListener(String managerName) {
			super(managerName);
		}
	}
}
