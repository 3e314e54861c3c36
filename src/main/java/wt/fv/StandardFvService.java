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
import java.util.Enumeration;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.admin.Selector;
import wt.events.KeyedEvent;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTSet;
import wt.fv.uploadtocache.StandardUploadToCacheService;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.lifecycle.LifeCycleManaged;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionServerHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;
import java.math.BigDecimal;
import java.util.HashMap;
import wt.admin.AdministrativeDomainManagerEvent;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.content.URLData;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fv.master.MasteredOnReplicaItem;
import wt.fv.master.ReplicatedItem;
import wt.intersvrcom.SiteMonitorEvent;
import wt.lifecycle.LifeCycleServiceEvent;
import wt.method.MethodServerException;
import wt.pom.EmptyTableManager;
import wt.pom.ObjectLockedException;
import wt.pom.TransactionListener;
import wt.query.ClassAttribute;
import wt.query.KeywordExpression;
import wt.query.SQLFunction;
import wt.query.SubSelectExpression;
import wt.services.ManagerException;
import wt.services.ManagerService;
import wt.services.StandardManagerServiceEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import wt.admin.DomainAdministered;
import wt.admin.DomainAdministeredHelper;
import wt.fc.NetFactor;
import wt.fv.master.MasterHelper;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicaVault;
import wt.fv.master.StandardMasterService;
import wt.fv.uploadtocache.BackupedFile;
import wt.lifecycle.State;
import wt.method.MethodContext;
import wt.objectstorage.ContentManagerFactory;
import wt.scheduler.CountedHistory;
import wt.scheduler.SchedStatusInfo;
import wt.services.ManagerServiceFactory;
import wt.util.WTMessage;
import wt.util.WTRuntimeException;
import wt.vc.wip.WorkInProgressException;
import java.io.IOException;
import java.util.Date;
import wt.fc.ObjectToObjectLink;
import wt.fc.ReferenceFactory;
import wt.objectstorage.ContentFile;
import wt.pom.Transaction;
import wt.util.RMIServer;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Collections;
import wt.query.CompoundQuerySpec;
import wt.query.SetOperator;
import java.util.Collection;
import wt.query.OrderBy;
import java.util.Hashtable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.objectstorage.ContentStorageManager;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import wt.fc.Persistable;
import wt.pds.StatementSpec;
import wt.pom.DatastoreException;
import wt.query.QueryException;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.xml.XMLMechanismException;
import wt.util.xml.io.DOMDocumentWriter;
import wt.xml.DOMDocumentGenerator;
import wt.xml.io.DOMTreeEncoder;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import wt.introspection.WTIntrospectionException;
import wt.objectstorage.ContentFileFilter;
import wt.objectstorage.exception.ObjectStorageException;
import wt.query.AttributeRange;
import java.net.InetAddress;
import wt.content.ContentItem;
import wt.content.HolderToContent;
import wt.fc.ObjectVector;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.org.UserNotFoundException;
import wt.query.CompositeQuerySpec;
import java.lang.reflect.Method;
import java.util.Arrays;
import wt.fv.master.PreferencesModel;
import wt.org.OrganizationServicesHelper;
import wt.org.WTOrganization;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceHelper;
import wt.preference.PreferenceInstance;
import wt.preference.StandardPreferenceService2;
import wt.query.ExistsExpression;
import wt.query.NegatedExpression;
import wt.query.TableExpression;
import wt.scheduler.SchedulingHelper;
import wt.scheduler.StandardSchedulingService;
import wt.clients.filevault.Domain;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.fc.ObjectNoLongerExistsException;
import wt.pds.InflateSpec;
import wt.pds.PartialResultException;
import wt.viewmarkup.DerivedImage;
import wt.viewmarkup.WTMarkUp;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import wt.queue.QueueMonitorHelper;
import wt.queue.ScheduleQueue;
import wt.queue.WtQueue;
import java.util.Calendar;
import java.util.TimeZone;
import wt.clients.filevault.AutoVaultCleanupMaster;
import java.util.Locale;
import wt.fv.master.AutoVaultCleanupUtility;
import wt.queue.QueueHelper;
import wt.queue.ScheduleQueueEntry;
import wt.queue.StandardQueueService;
import wt.scheduler.ScheduleHistory;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import wt.dataservice.DataServiceFactory;
import wt.dataservice.Oracle;
import wt.org.WTPrincipalReference;
import wt.pom.DBProperties;
import wt.pom.WTConnection;
import wt.queue.MethodArgument;
import wt.scheduler.PersistantArg;
import wt.scheduler.PrimitiveArg;
import wt.scheduler.ScheduleMethodArg;
import wt.fv.uploadtocache.LogHelper;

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
	        		Object paired = this.get(v);
	        		
	        		if(paired!=null) {
	        			this.remove(paired);
	        			this.remove(v);
	        		}
	
	        		paired = this.get(f);
	        		if(paired!=null) {
	        			this.remove(paired);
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

	@Override
	public void notifyVetoableEvent(Object obj) throws WTException {
	    if (!(obj instanceof KeyedEvent)) {
		return;
	    }
	    KeyedEvent keyed = (KeyedEvent) obj;
	    keyed.getEventKey();
	    Object object = keyed.getEventTarget();

	    // Policy rules are removed while the domain still exists, so the rules' selectors can
	    // still be resolved.
	    if (object instanceof AdministrativeDomain && keyed.getEventType().equals("PRE_DELETE")) {
		logger.debug("Deleting FvRule for domain: " + object);
		deleteFvPolicyRules((AdministrativeDomain) object);
	    }

            if (object instanceof Recordable
                    && (keyed.getEventType().equals("POST_DELETE")
                            || keyed.getEventType().equals("PRE_MODIFY")
                            || keyed.getEventType().equals("POST_STORE"))){

                ChangeOperation op = null;

                if (keyed.getEventType().equals("POST_DELETE")){
                    op = ChangeOperation.DELETE;
                }else if (keyed.getEventType().equals("PRE_MODIFY")){
                    op = ChangeOperation.MODIFY;
                }else if (keyed.getEventType().equals("POST_STORE")){
                    op = ChangeOperation.CREATE;
                }

                if (op != null){
                    FvServerHelper.service.addRecordedObjectHistory((Recordable)object, op, null);
                }
            }

	    if (object instanceof FvPolicyRule) {
		logger.debug("Update event target object: " + object);
		FvPolicyRule fvrule = (FvPolicyRule) object;

		if (keyed.getEventType().equals("PRE_MODIFY") || keyed.getEventType().equals("PRE_STORE")) {
		    Vault vault = fvrule.getVault();
		    Selector selector = fvrule.getSelector();
                    // A rule with no selector skips the container check.
                    if (selector != null) {
                        AdministrativeDomain fvadmin = (AdministrativeDomain) selector.getOwnerRef().getObject();
                        WTContainerRef fvcontainer = fvadmin.getContainerReference();
                        WTContainerRef vaultcontainer = WTContainerRef.newWTContainerRef(vault.getContainer());

                        // The vault must belong to the domain's container or to one of its descendants.
                        if (!fvcontainer.equals(vaultcontainer) && !WTContainerHelper.service.isDescendedFrom(vaultcontainer, fvcontainer)) {
                            String displayPath = AdministrativeDomainHelper.manager.getDisplayDomainPath(AdminDomainRef.newAdminDomainRef(fvadmin));

                            String vaultName = vault.getName();
                            Object args[] = {displayPath, vaultName};
                            throw new WTException("wt.fv.fvResource", "67", args);
                        }
                    }
		}

		// On PRE_MODIFY, fvrule already carries the new values, so the stored copy is reloaded to
		// find the old vault and domain whose policy items must be dropped. The new values are
		// applied by refreshPolicyItems on the matching POST event.
		if (keyed.getEventType().equals("PRE_DELETE") || keyed.getEventType().equals("PRE_MODIFY")
		    || keyed.getEventType().equals("PRE_STORE")) {
		    Vault vault = null;
		    AdminDomainRef adref = null;
		    if (keyed.getEventType().equals("PRE_MODIFY")) {
			// Looks for another rule with the same selector whose vault has the same class and the
			// same site. Finding one vetoes the change. Only PRE_MODIFY runs this check; PRE_STORE
			// does not.
			QuerySpec query = fvrule.getSelector().getQuerySpec(FvPolicyRule.class);
			Class<? extends Vault> vaultclass = fvrule.getVault().getClass();
			int rule = query.addClassList(FvPolicyRule.class, true);
			int vaultPos = query.addClassList(vaultclass, false);
                        query.appendAnd();
			query.appendWhere(
			    new SearchCondition(FvPolicyRule.class, "vaultReference.key.id", vaultclass,
				"thePersistInfo.theObjectIdentifier.id"), rule, vaultPos);

                        query.appendAnd();
                        query.appendWhere(
                            new SearchCondition(
                                vaultclass,
                                "siteReference.key.id",
                                SearchCondition.EQUAL,
                                fvrule.getVault().getSiteReference().getObjectId().getId()
                            ),
                            vaultPos,
                            -1
                        );

			// Excludes the rule being modified, so it does not count as its own duplicate.
			query.appendAnd();
			query.appendWhere(
			    new SearchCondition(FvPolicyRule.class, "thePersistInfo.theObjectIdentifier.id", SearchCondition.NOT_EQUAL,
				PersistenceHelper.getObjectIdentifier(fvrule).getId()), rule, -1);
			QueryResult qr = PersistenceServerHelper.manager.query(query);
			if (qr.hasMoreElements())
			    throw new WTException("wt.fv.fvResource", "19", null); // another rule of this
									 // selector already maps
									 // a vault of this class
									 // on the same site
			FvPolicyRule fvPolicyRule = (FvPolicyRule) ObjectReference.newObjectReference(
			    PersistenceHelper.getObjectIdentifier(fvrule)).getObject();
			vault = fvPolicyRule.getVault();
                        AdministrativeDomain domain = (AdministrativeDomain) (fvPolicyRule.getSelector().getOwnerRef().getObject());
                        adref = AdminDomainRef.newAdminDomainRef(domain);
		    } else {
			vault = fvrule.getVault();
                        AdministrativeDomain domain = (AdministrativeDomain) fvrule.getSelector().getOwnerRef().getObject();
			adref = AdminDomainRef.newAdminDomainRef(domain);
		    }

		    getPolicyItemCache().remove(null);
		    policyHelper.deletePolicyItemsPerSiteDomain(vault.getSite(), vault.getConceptualClassname(), adref);
		    // Runs after the old policy items are deleted, for every PRE_STORE, PRE_MODIFY and
		    // PRE_DELETE of a rule.
		    stopRevaulting();
		}

		if (keyed.getEventType().equals("POST_DELETE") || keyed.getEventType().equals("POST_MODIFY")
		    || keyed.getEventType().equals("POST_STORE")) {
		    Vault tovault = fvrule.getVault();
		    AdministrativeDomain adreg = (AdministrativeDomain) fvrule.getSelector().getOwnerRef().getObject();
		    AdminDomainRef toadref = AdminDomainRef.newAdminDomainRef(adreg);
		    policyHelper.refreshPolicyItems(tovault.getSite(), tovault.getConceptualClassname(), toadref);
		}
	    } else if (object instanceof Vault) {
		Vault vault = (Vault) object;
		// Applies only when forceOneVault is set, and only to FvVault. One existing local vault is
		// enough to refuse a second.
		if (keyed.getEventType().equals("PRE_STORE") && forceOneVault) {
		    if (vault instanceof FvVault) // we don't enforce this limit for
						  // request vault
		    {
			if (getLocalVaults(InterSvrComHelper.service.getLocalSite()).size() >= 1) {
			    throw new WTException("wt.fv.fvResource", "33", null);
			}
		    }
		}

		// A vault on a replica site cannot be the default target for system objects.
		if ((keyed.getEventType().equals("PRE_STORE")
		        || keyed.getEventType().equals("PRE_MODIFY"))
		        && vault instanceof FvVault && vault.isDefaultTargetForSystemObjects()){
		    // Access checks are switched off so the site can be read whatever the user's rights.
		    // The finally block restores the previous setting even when the veto is thrown.
		    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		    try {
		        Site site = vault.getSite();
		        if (site != null && site.isReplica()){
		            throw new WTException ("wt.fv.fvResource", "DEFAULT_SYS_VAULT_ON_MASTER", null);
		        }
		    } finally {
		        SessionServerHelper.manager.setAccessEnforced(enforce);
		    }
		}

		// The vault is disabled first, then purged and deleted, all before its row is removed.
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    try {
			vault.setEnabled(false);
		    } catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		    }
		    vault.purge();
		    vault.delete();
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_DELETE")) {
		    getVaultCache().remove(null);
		}
	    } else if (object instanceof RootFolder) {
		RootFolder rootFolder = (RootFolder) object;
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    try {
			rootFolder.setEnabled(false);
		    } catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		    }
		    rootFolder.delete();
		} else if (keyed.getEventType().equals("POST_MODIFY")) {
		    removeRootMountFromCache(rootFolder);
		    removeRootFolderFromCache(rootFolder);

                    Vault v = null;
                    // Reads the vault without access checks, so cache invalidation does not depend
                    // on the current user's rights.
                    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
                    try {
                        v = rootFolder.getVault();
                    } finally {
                        SessionServerHelper.manager.setAccessEnforced(enforce);
                    }
                    FileFolder current = getActiveFolderFromCache(v);
		    if (current != null
		            && current.getRootFolderReference().getKey().equals(PersistenceHelper.getObjectIdentifier(rootFolder))){

		        //Invalidate the active folder cache to make sure no new files get
		        //uploaded in the old location
			removeActiveFolderAndFileInfoFromCache(current, v);
		    }
		} else if (keyed.getEventType().equals("POST_DELETE")) {
		    removeRootMountFromCache(rootFolder);
		    removeRootFolderFromCache(rootFolder);
		}
	    }

	    if (object instanceof RootMount
		    && (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_DELETE"))) {
		removeRootMountFromCache((RootMount) object);
	    }

	    // This block is separate from the rule and vault chain above, so a Vault event passes
	    // through both. The FileFolder, FvMount, FvHost, Site, ContentHolder and StoredItem
	    // branches below hang off this if.
	    if (object instanceof Vault) {
		Vault vault = (Vault) object;
		if (keyed.getEventType().equals("PRE_STORE") || keyed.getEventType().equals("PRE_MODIFY")) {
		    // Vault names must be unique across all Vault classes, not only within one site.
		    QuerySpec query = new QuerySpec(Vault.class);
		    query.appendWhere(new SearchCondition(Vault.class, "name", SearchCondition.EQUAL, vault.getName()));
		    if (keyed.getEventType().equals("PRE_MODIFY")) {
			query.appendAnd();
			query.appendWhere(
			    new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id",
				SearchCondition.NOT_EQUAL, PersistenceHelper.getObjectIdentifier(vault).getId()));
		    }
		    QueryResult qr = PersistenceServerHelper.manager.query(query);
		    if (qr.hasMoreElements()) {
			// Duplicate vault name specified.
			throw new WTException("wt.fv.fvResource", "21", null);
		    }
		}

		// Cached vault can only be on a replica or the local master.
		if (keyed.getEventType().equals("PRE_MODIFY") || keyed.getEventType().equals("PRE_STORE")) {
		    if (vault != null && vault.isForCachedItems()) {
		        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		        try {
		            Site site = vault.getSite();
		            // This return leaves the whole listener. No later check runs for this event,
		            // but the finally block still restores access enforcement.
		            if (site == null)
		                return;

		            if (!site.isReplica() && !site.isLocalMaster() ) {
                                throw new WTException ("wt.fv.fvResource", "30", null);
                            }

		            //Make sure you can only set one vault for a given site
		            Vault rv = StandardUploadToCacheService.getEnabledCacheDesignatedVault(site, vault.getClass());
		            if (rv == null){
		                return;
		            } else {
		                //On update, only the vault that is already designated may keep
		                //the 'Cached Items' setting, unless the vault is read-only.
		                if ((keyed.getEventType().equals("PRE_STORE")
		                        || (keyed.getEventType().equals("PRE_MODIFY")
		                                && (PersistenceHelper.getObjectIdentifier(vault).getId() != PersistenceHelper.getObjectIdentifier(rv).getId()) && !vault.isReadOnly())
		                    )) {
                                        //You can only designate one vault for cache items per site.
                                        throw new WTException ("wt.fv.fvResource", "31", null);
		                }
		            }
		        } finally {
		            SessionServerHelper.manager.setAccessEnforced(enforce);
		        }
                    }
                }

	    } else if (object instanceof FileFolder) {
		FileFolder folder = (FileFolder) object;

		if (keyed.getEventType().equals("PRE_DELETE")) {
		    folder.setEnabled(false);
		    folder.purge();
		    folder.delete();
		    removeFileFolderFromCache(folder);
		} else if (keyed.getEventType().equals("PRE_STORE") || keyed.getEventType().equals("PRE_MODIFY")) {
		    // Folder names are unique across all folders. On PRE_MODIFY the folder itself is
		    // excluded.
		    QuerySpec query = new QuerySpec(FileFolder.class);
		    query.appendWhere(
		        new SearchCondition(FileFolder.class, "name", SearchCondition.EQUAL, folder.getName()));
		    if (keyed.getEventType().equals("PRE_MODIFY")) {
			query.appendAnd();
			query.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id",
			    SearchCondition.NOT_EQUAL, PersistenceHelper.getObjectIdentifier(folder).getId()));
		    }
		    QueryResult qr = PersistenceServerHelper.manager.query(query);
		    if (qr.hasMoreElements()) {
			// Duplicate FileFolder name specified.
			throw new WTException("wt.fv.fvResource", "20", null);
		    }
		} else if (keyed.getEventType().equals("POST_DELETE")) {
		    // there could be an active folder in the cache, remove it if
		    // it's being deleted
		    removeActiveFolderFromCache(folder);
		    removeFolderFileInfoFromCache(folder);
		    removeRootFolderFromCache(folder);
		} else if (keyed.getEventType().equals("POST_MODIFY")) {
		    removeActiveFolderAndFileInfoFromCache(folder);
		    removeRootFolderFromCache(folder);
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_STORE")
		    || keyed.getEventType().equals("POST_DELETE")) {
		    // The validator is null until SITE_MONITOR_STARTED is handled. Until then a change is
		    // only logged, and the validator does not learn of it.
		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    } else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}
	    } else if (object instanceof FvMount) {
		if (keyed.getEventType().equals("PRE_MODIFY") || keyed.getEventType().equals("PRE_STORE")) {
		    validateMount((FvMount) object); // ensure unique Mounts
		}

                // Any edited mount drops back to UNKNOWN status.
                if (keyed.getEventType().equals("PRE_MODIFY")){
                    ((FvMount)object).setStatus(FvMountStatus.UNKNOWN);
                }

                if (keyed.getEventType().equals("POST_DELETE")
			|| keyed.getEventType().equals("POST_MODIFY")
                        || keyed.getEventType().equals("UPDATE")) {
		    removeFvMountFromCache((FvMount) object);
                    removeRootFolderFromCache((FvMount) object);
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_STORE")
		    || keyed.getEventType().equals("POST_DELETE") || keyed.getEventType().equals("UPDATE")) {
		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    } else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}
	    }

	    else if (object instanceof FvHost) {
		if (keyed.getEventType().equals("POST_MODIFY")) {
		    // Every mount of the modified host is set to UNKNOWN, and all are saved in a single
		    // update call.
		    Enumeration enums = getHostMounts((FvHost) object, true).elements();
		    WTSet wtset = new WTHashSet();
		    while (enums.hasMoreElements()) {
			FvMount mos = (FvMount) enums.nextElement();
                        mos.setStatus(FvMountStatus.UNKNOWN);
			wtset.add(mos);
		    }
		    PersistenceServerHelper.manager.update(wtset);
		}

		if (keyed.getEventType().equals("POST_DELETE") || keyed.getEventType().equals("POST_MODIFY")
		    || keyed.getEventType().equals("POST_STORE")) {

		    removeRootMountFromCache((FvHost) object);
		    remHostArrayFromHostCache();

		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    }

		    else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}

		// Mount cache entries are dropped before the host row is removed.
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    removeFvMountFromCache((FvHost) object);
		}
	    } else if (object instanceof Site) {
		Site site = (Site) object;
		// A site cannot be deleted while it still has hosts or vaults. Hosts are checked first, so
		// message 25 wins when both exist.
		if (keyed.getEventType().equals("PRE_DELETE")) {
		    QueryResult qr;
		    qr = PersistenceHelper.manager.navigate(site, "host", SiteHostLink.class);
		    if (qr.hasMoreElements()) {
			throw new WTException("wt.fv.fvResource", "25", null);
		    }

		    // Find all vaults for the site.
		    QuerySpec qs = new QuerySpec(Vault.class);
		    qs.appendWhere(
			new SearchCondition(Vault.class, "siteReference.key.id", SearchCondition.EQUAL,
			    PersistenceHelper.getObjectIdentifier(site).getId()));
		    qr = PersistenceHelper.manager.find(qs);
		    if (qr.hasMoreElements()) {
			// There are vaults for this site.
			throw new WTException("wt.fv.fvResource", "26", null);
		    }

		    // There are no vaults.

		    if (site.isReplica()) {
			updateUserCacheSitePreference(site, keyed.getEventType());
		    }

		    FvSyncAggregate.checkDeleteSyncForSiteOnPreDeleteEvent(site);

		} else if (keyed.getEventType().equals("PRE_MODIFY")) {

		    updateUserCacheSitePreference(site, keyed.getEventType());

                    // No replica checks run when there is no local site, or when the modified site
                    // is the local site.
                    Site localSite = InterSvrComHelper.service.getLocalSite();
                    if (localSite == null || localSite != null && site.getUrl().equals(localSite.getUrl())){
                        //No local site, or this is the local site, exit.
                        return;
                    }

		    // check to make sure we're not changing from a replica to a
		    // master and still have replica dependencies
		    Site refreshed = (Site) PersistenceHelper.manager.refresh(site);
		    // site holds the new values and refreshed holds the stored ones. This detects a
		    // replica being turned into a master, which is refused while hosts or vaults are still
		    // linked to it.
		    if (!site.isReplica() && refreshed.isReplica()) {

			QueryResult qr;
			qr = PersistenceHelper.manager.navigate(site, "host", SiteHostLink.class);
			if (qr.hasMoreElements()) {
			    throw new WTException("wt.fv.fvResource", "29", null);
			}

			qr = PersistenceHelper.manager.navigate(site, "vault", SiteVaultLink.class);
			if (qr.hasMoreElements()) {
			    throw new WTException("wt.fv.fvResource", "29", null);
			}
		    }

		} else if (keyed.getEventType().equals("POST_STORE")){
		    // A new local master site gets its cache vault set up here.
                    if (site.isLocalMaster()){
                        // Only a newly stored local master site gets a cache vault set up.
                        initSiteCacheVault(site);
                    }

                    FvSyncAggregate.checkCreateSyncForSiteOnPostStoreEvent(site);
		}

		if (keyed.getEventType().equals("POST_MODIFY") || keyed.getEventType().equals("POST_STORE")
		    || keyed.getEventType().equals("POST_DELETE")) {
		    if (fvMountValidator != null) {
			fvMountValidator.setConfigurationChanged(true);
		    }

		    else {
			logger.warn("Mount Validator not initialized (OK if installaion/startup).");
		    }
		}

	    } else if (object instanceof ContentHolder && object instanceof LifeCycleManaged) {
		// move content if one of these important changes have occured
		if (keyed.getEventType().equals("POST_CHANGE_DOMAIN") || keyed.getEventType().equals("STATE_CHANGE")
		    || keyed.getEventType().equals("REASSIGN")) {
		    try {
			// Content is re-vaulted only when REVAULT_ON_CHANGE is set, the holder is Workable and
			// it is not a working copy. Errors are logged rather than thrown, so they never veto
			// the event.
			if (FvProperties.REVAULT_ON_CHANGE && object instanceof wt.vc.wip.Workable) {
			    if (!WorkInProgressHelper.isWorkingCopy((Workable) object)) {
				revaultHolderContent((ContentHolder) object);
			    }
			}
		    } catch (WTException wte) {
			logger.error(wte.getLocalizedMessage(), wte);
		    }
		}
	    } else if (object instanceof ContentHolder && isSpecialContent(object)
		&& keyed.getEventType().equals("POST_CHANGE_DOMAIN")) {
		try {
		    // Don't call for working copies.
		    if (FvProperties.REVAULT_ON_CHANGE && object instanceof wt.vc.wip.Workable) {
			if (!WorkInProgressHelper.isWorkingCopy((Workable) object)) {
			    revaultHolderContent((ContentHolder) object);
			}
		    }
		} catch (WTException wte) {
		    logger.error(wte.getLocalizedMessage(), wte);
		}
	    }

	    else if (object instanceof StoredItem) {
		StoredItem folderContent = (StoredItem) object;
		// Stored items without a folder reference are ignored. Only POST_STORE increments the
		// folder's file count.
		if (folderContent.getFolderReference() != null) {
		    ObjectIdentifier oid = (ObjectIdentifier) folderContent.getFolderReference().getKey();

		    if (keyed.getEventType().equals("POST_STORE")) {
			// increment for a folder
			incrementFilesInFolder(oid);
		    }
		}
	    }

	    //Listening for site monitor started event.
	    if (keyed.getEventType().equals("SITE_MONITOR_STARTED")) {
	        logger.debug(" SiteMonitorEvent.SITE_MONITOR_STARTED listened");
	        // Setting the validator here enables the setConfigurationChanged calls made in the
	        // branches above.
	        fvMountValidator = FvMountValidator.getFvMountValidatorInstance();
                FvSyncAggregate.checkCreateSysSyncSchedule();
	        cvSync = CacheVaultSynchronizer.getCacheVaultSynchronizerInstance();
		// Send Message for the fileserver mbeans.
		FvMountValidatorEvent e = new FvMountValidatorEvent("FV_MOUNT_VALIDATOR_STARTED");
                logger.debug("Dispatching FvMountValidatorEvent");
		// The FV_MOUNT_VALIDATOR_STARTED event dispatched here is the type matched below to create
		// fsImpl.
		getManagerService().dispatchVetoableEvent(e, e.getEventKey());
	    }
	    //Listening to the fvMountValidator started event
	    if (keyed.getEventType().equals("FV_MOUNT_VALIDATOR_STARTED")) {
		fsImpl = FileServersImpl.getInstance();
		logger.debug("File Servers MBean is created, and registered!");
	    }

            if (keyed.getEventType().equals("ALL_SERVICES_STARTED")){
                logger.debug(" ALL_SERVICES_STARTED listened. Spawn Unreferenced FvItems Purging...");
                // Purging of unreferenced items is started only when purgeQueueThisHost returns
                // true.
                if(purgeQueueThisHost()){
                    spawnUnreferencedFvItemsPurging();
                }
            }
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
		RevaultElemMover.register(getManagerService(), getConceptualClassname());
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
                    // The stream id is removed when the content count from the query, which still
                    // holds the items being removed, is not greater than the number of removed
                    // items counted for it. For example, map {42=2} with count 1 or 2 removes 42,
                    // while a count of 3 keeps it.
                    if(contentHoldersMap.get(sid).longValue() >= contentNum) {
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
				mapVaultForStore.put(holder, defaultVault);				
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

    /**
     * Add an auto-mount for a new auto-folder for local file vaulting.
     *
     * @param rootFolder  the new RootFolder.
     * @param fileFolder  the new auto-folder.
     * @param fsep        the path separator used by the underlying file system.
     * @exception WTException if the auto-mounts could not be created.
     */
    public static void addAutoMounts(RootFolder rootFolder, 
            FileFolder fileFolder, String fsep) throws WTException {
        FvProperties.getInfoLogger().info("Adding FvMounts for new auto folder  " + fileFolder.getName());
     	// Passing false returns the RootMount link objects rather than the hosts at the other end,
     	// which is why each element is cast to RootMount.
     	QueryResult qr = PersistenceHelper.manager.navigate(rootFolder, "host", RootMount.class, false);
        // Add mounts for auto folders 
        while (qr.hasMoreElements()) {
            RootMount rootMount = (RootMount)qr.nextElement();
           	// Check for a local mount (only applies for local file vaulting)
            boolean local = false;
            // Only FvFolder targets can get a local mount. Any other FileFolder is always mounted
            // with local false.
            if (fileFolder instanceof FvFolder) {
                try {
            	   //added check for default node since it will never be in the current jvm
                	
                   if(!(FvClusterServerHelper.isDefaultNode(rootMount.getHost())) &&  RMIServer.isLocalHost(rootMount.getHost().getHostName())) {
            	      logger.debug("Found local FvHost: " + rootMount.getHost());
            	      local = true;
                   }
                } catch (IOException ioex) {
                	logger.error("Error while connecting to hosts" ,ioex);
                    // An IOException stops the loop. Mounts already saved for earlier RootMounts
                    // in this loop are not rolled back by this method.
                    throw new FvException("wt.fv.fvResource", "12", null);
                }
            }
     
            // build the mount path from each path of the root mount
            try {
                // Each ';'-separated root path gets the folder name appended. For example, root
                // path "/v1;/v2", fsep "/" and folder "af3" give "/v1/af3;/v2/af3". An empty root
                // path gives an empty mount path.
                StringTokenizer st = new StringTokenizer(rootMount.getPath(), ";");
                StringBuilder strBld = new StringBuilder(); 
                int tokenCount = st.countTokens();    
                for (int i = 0; i < tokenCount ; i++)  {
                 strBld.append(st.nextToken());
                 strBld.append(fsep);
                 strBld.append(fileFolder.getName());
                 //appending ";" only if there are more than one path in the path string
                 if (i != (tokenCount -1)) {
                  strBld.append(";");
                 }
                }
           
                FvHost roothost = rootMount.getHost();
                FvMount m =null;
                // Default hosts go through the cluster helper. Every other host is mounted with
                // internalCall true, so an individual cluster node is accepted here.
                if (FvClusterServerHelper.isDefaultNode(roothost)) {
                    logger.debug ("Adding mount on default host");
                    m = FvClusterServerHelper.mountFolderOnDefaultHost(roothost, fileFolder, strBld.toString(), local);
                }
                else {
                    logger.debug ("Adding mount on host " + roothost);
                    // Now mount the auto folder on the appropriate host 
                    m = getFvService().mountFolder(roothost, 
                                  fileFolder, strBld.toString(), local, true);
                }  
                if (logger.isDebugEnabled()){
                    logger.debug ("Added FvMounts for host " + roothost.getHostName() + " and folder name = " + 
                            fileFolder.getName() + " FileSeparator is " + fsep);
                    if (m != null){
                        logger.debug("Mount :: " + m.toString());
                    }
                }
            } catch (WTPropertyVetoException ex) {
                throw new WTException(ex);
            }
        }
		       
        
        // The mount validation is skipped when the method context asks for it during server startup.
        MethodContext context = MethodContext.getContext();
        Boolean skippedMountValidatedDuringStartup = (Boolean)context.get("skipMountValdationAtStartup");
        skippedMountValidatedDuringStartup = (skippedMountValidatedDuringStartup == null) ? new Boolean(false) : (Boolean)context.get("skipMountValdationAtStartup");
        
        // Validation runs once, after all hosts have been mounted, and only when the MethodContext
        // flag is absent or false.
        if (!skippedMountValidatedDuringStartup.booleanValue()) {
        	logger.debug("Validating the newly added mounts for the folder within RootFolder.");
        	FvHelper.service.validateRelatedFvMounts(fileFolder, false, false); 
        } else {
        	logger.debug("In StandardFvService.addAutoMounts : Skipping mount validation as value of SKIP_MOUNT_VALIDATION_AT_STARTUP is "+skippedMountValidatedDuringStartup);
        }
    }

    /**
     * Set RootFolder to read only.
     *
     * @param folder the RootFolder to set read only.
     * @exception WTException if it could not be read-only.
     */
    private static void setRootFolderReadOnly(RootFolder folder) throws WTException {
        logger.debug(" Cannot create folder in root folder " + folder.getName());
	Transaction trx = new Transaction();
        try {
            trx.start();

            // lock and restore folder with lock
            PersistenceServerHelper.manager.lock(folder,
                    FvProperties.REVAULTING_LOCK_TIME, 1);
            RootFolder f = (RootFolder)PersistenceServerHelper.manager.restore(folder);
            
            try {
                f.setReadOnly(true);
            } catch (WTPropertyVetoException ex) {
                throw new WTException(ex);
            }
            PersistenceHelper.manager.save(f);

            logger.debug("RootFolder [" + f.getName() + "] full.  " +
                         "Setting it as read-only");

            // Clearing trx after commit tells the finally block that there is nothing to roll
            // back. Any earlier exception leaves trx set and undoes the lock and save.
            trx.commit();
            trx = null;
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
    }

    /**
     * Create the CCS related objects - FvHost, Vault, RootFolder - needed for CCS.
     *
     * @param editedHost  the local Site object.
     * @param hostName    the name of the new FvHost.
     * @param path        the path of the RootFolder to be mounted.
     * @exception WTException if the objects could not be created or mounted.
     */
    public static void createCCSRelatedObjects(Site editedHost, String hostName, String path) throws WTException {
        // create FvHost
        logger.debug("Creating FvHost..." + hostName);
        // The host and vault are created first because createRootFolder needs both.
        FvHost fvhost = createCCSHost(editedHost, hostName);
        // create ReplicaVault
        logger.debug("Creating ReplicaVault..." );
        // The cast needs a replica Site. For any other Site createCCSVault builds an FvVault.
        ReplicaVault replicaVault = (ReplicaVault) createCCSVault(editedHost);
        // create RootFolder
        logger.debug("Creating RootFolder..." );
        FvHelper.service.createRootFolder(replicaVault, fvhost, path);
    }

    /**
     * Create the FvHost for use with CCS.
     *
     * @param editedHost  the local Site object.
     * @param hostName    the name of the new FvHost.
     * @exception WTException if the FvHost could not be created.
     */
    private static FvHost createCCSHost(Site editedHost, String hostName) throws WTException {
        FvHost fvhost = FvHost.newFvHost();
        // set host name
        try {
            fvhost.setHostName(hostName);
        } catch (WTPropertyVetoException pve) {
            logger.error(pve.getLocalizedMessage(), pve);
        }
        // set domain - same as domain to which the current Site belongs
        fvhost.setDomainRef(editedHost.getDomainRef());
        // save FvHost
        fvhost = (FvHost)PersistenceHelper.manager.save(fvhost);
        // add Host to new joined Site
        FvHelper.service.addHostToSite(editedHost, fvhost);
        // The refresh returns the host as persisted after addHostToSite has linked it to the site.
        fvhost = (FvHost)PersistenceHelper.manager.refresh(fvhost);
        return fvhost;
    }

    /**
     * Create the Vault for use with CCS.
     *
     * @param editedHost  the local Site object.
     * @exception WTException if the Vault could not be created.
     */
    private static Vault createCCSVault(Site editedHost) throws WTException {
        Vault vault = null;
        try {
            // create Vault appropriate for Site type (master vs replica)
            if (editedHost.isReplica()) {
                vault = ReplicaVault.newReplicaVault();
                ((ReplicaVault)vault).setContainerReference(editedHost.getContainerReference());
            } else {
                vault = FvVault.newFvVault();
            }
            // set vault properties
            vault.setForCachedItems(false);
            vault.setAutoFolderCreate(true);
            vault.setDomainRef(editedHost.getDomainRef());
            // A Site named "S1" gives the vault name "S1_Vault".
            vault.setName(editedHost.getName() + "_" + "Vault");
            vault.setReadOnly(false);
            vault.setEnabled(true);
            vault.setForCachedItems(true);
            vault.setDefaultTargetForSystemObjects(true);
            vault.setSite(editedHost);
            // save Vault
            if (editedHost.isReplica()) {
                vault = (ReplicaVault)PersistenceHelper.manager.save(vault);
            } else {
                vault = (FvVault)PersistenceHelper.manager.save(vault);
            }
        } catch (WTPropertyVetoException pve) {
            logger.error(pve.getLocalizedMessage(), pve);
        }
        return vault;
    }

    /**
     * Returns Vault marked for automatic rootfolder creation in the given WTHost site.
     * To work with CCS vault must be marked for automatic rootfolder creation and match a site code
     *
     * @param sourceSite  the given WTHost site
     * @exception WTException if no vault exists meeting this criterion of if multiple vaults exist meeting criterion
     */
    public static Vault getCCSVault(Site sourceSite) throws WTException {
        // Get all remote vaults withing the given site. Identify vault meeting the criteria of being marked
        // for automatic rootfolder creation
        Vector ccsVaults = MasterHelper.service.getRemoteVaults(sourceSite);
        ReplicaVault ccsVault = null;
        int count = 0;
        // The loop counts every auto-folder-create vault instead of stopping at the first, so
        // exactly one must exist.
        for (int i=0; i<ccsVaults.size(); i++) {
            ReplicaVault candidate = (ReplicaVault) ccsVaults.get(i);
            if (candidate.isAutoFolderCreate()) {
                ccsVault = candidate;
                count++;
            }
        }

        // No auto-folder-create vault in the site raises resource 42.
        if (count == 0) {
            logger.error("No vaults found designated for automatic folder creation.");
            throw new WTException("wt.fv.fvResource", "42", null);
        }

        // More than one auto-folder-create vault raises resource 43.
        if (count > 1) {
            logger.error ("More than one vault are designated for automatic folder creation.");
            throw new WTException("wt.fv.fvResource", "43", null);
        }
        return ccsVault;
    }

    /**
     * Check to be sure another RootMount is not trying to mount the same
     * RootFolder to the same FvHost.  If the RootMount has a primary ID value
     * that matches another RootMount with the same RootFolder and FvHost, then
     * it is the same object and is allowed.
     */
    public static void validateRootMount(RootMount mount) throws WTException {
        // Finds every RootMount that links this host to this RootFolder. A persisted mount may
        // match only itself, and only once.
        QueryResult qr = PersistenceHelper.manager.find(RootMount.class, mount.getHost(), "host", mount.getRootFolder());
        if (qr.hasMoreElements()) {
            RootMount m = (RootMount)qr.nextElement();
            if (PersistenceHelper.isPersistent(mount)) {
                ObjectIdentifier id1 = PersistenceHelper.getObjectIdentifier(mount);
                ObjectIdentifier id2 = PersistenceHelper.getObjectIdentifier(m);
                if (!id1.equals(id2)) {
                    throw new WTException("wt.fv.fvResource", "9", null);
                }
                // A second match means another RootMount already links this host and RootFolder,
                // even though the first match was this mount itself.
                if (qr.hasMoreElements()) {
                    throw new WTException("wt.fv.fvResource", "9", null);
                }
            } else {
                // A mount that is not yet persisted may not join any existing RootMount for the
                // same host and RootFolder.
                throw new WTException("wt.fv.fvResource", "9", null);
            }
        }
    }

    /**
     * Get the number of RootFolders associated with the specified Vault.
     *
     * @param vault [IN]  the Vault in which to get the number of
     * associated RootFolders.
     * @return the number of RootFolders associated with the
     * specified Vault.
     *
     */
    public static int getNoOfRootFolders(Vault vault) throws WTException {
        int numberOfRootFolders = 0;
        try {

            QuerySpec queryspec = new QuerySpec();
            queryspec.setAdvancedQueryEnabled(true);
            // Passing false keeps RootFolder columns out of the select list, so each row holds
            // only the COUNT value.
            int rfIdx = queryspec.addClassList(RootFolder.class, false);
            queryspec.appendWhere(new SearchCondition(RootFolder.class,
                                                      "vaultReference.key.id",
                          "=",
                          PersistenceHelper.getObjectIdentifier(vault).getId()),
                          rfIdx, -1);
            queryspec.appendSelect(SQLFunction.newSQLFunction(
                                           "COUNT",
                                           KeywordExpression.COLUMN_WILDCARD), false);
            logger.debug("getNoOfRootFolders: " + queryspec.toString());
            QueryResult qr = PersistenceServerHelper.manager.query(queryspec);

             // A COUNT query yields one row. The size check guards against an empty result, which
             // leaves the count at 0.
             if(qr.size()>0) {
                Object Vset[] = (Object[])qr.nextElement();
                // The COUNT column comes back as a BigDecimal in the first slot of the row array.
                numberOfRootFolders = ((BigDecimal)Vset[0]).intValue();
             }

            logger.debug("getNoOfRootFolders: numberOfRootFolders=" +
                         numberOfRootFolders);

        } catch (WTException wte) {
            // A query failure is only logged, so the method then reports 0 root folders instead of
            // throwing.
            logger.error(wte.getLocalizedMessage(), wte);
        }
        return numberOfRootFolders;
    }

    /**
     * Add a new RootFolder to a remote Vault (i.e. a ReplicaVault) using asynchronous
     * messaging.
     */
    public static void addRemoteAutoFolder(Vault vault, RootFolder rootFolder) throws WTException {

        // asynchronous call
        long objectID = PersistenceHelper.getObjectIdentifier(rootFolder).getId();
        // Only the RootFolder's object id string is handed on, and the remote side is reached
        // asynchronously.
        StandardMasterService.addRemoteAutoFolder(vault, objectID);
    }

    /**
     * Create a new auto folder within the given RootFolder and mount it on the
     * hosts on which the RootFolder is mounted.
     *
     * @param rootFolder - RootFolder in which to create the auto folder
     * @exception WTException if underlying call throws exception.
     */
    public static void addLocalAutoFolder(RootFolder rootFolder) throws WTException {

        String id = null;
        // A read-only RootFolder is rejected before any physical folder is created.
        if (rootFolder.isReadOnly()) {
            throw new WTException("wt.fv.fvResource", "ROOT_FOLDER_READ_ONLY", new Object[]{rootFolder.getName()});
        }
        else {
            // create the physical folder if the RootFolder is enabled
	    if(rootFolder.isEnabled()) {
            	id = createPhysicalFolder(rootFolder, getAutoFolderNameAppend(rootFolder));
            }
        }

        // A null id covers both a disabled RootFolder and a failed physical creation, and both
        // raise the same error.
        if (id == null) {
            logger.error("Creation of folder for vault " + rootFolder.getVault().getName() + " failed. Physical file cannot be created.");
            throw new WTException("wt.fv.fvResource", "41", new Object[]{rootFolder.getVault().getName()});
        }

        FileFolder folder = null;

        try {
            folder = createAutoFolder(rootFolder, id);
        } catch (WTException wte) {
            // createAutoFolder assigns folder only when it returns normally, so folder is still
            // null here and the physical folder is always removed before the original exception is
            // rethrown.
            if (folder == null || !PersistenceHelper.isPersistent(folder)) {
                try {
                    // It is possible that physical folder was created before database experienced a problem.
                    // Thus, attempt to delete the physical folder here.
                    deletePhysicalFolder(rootFolder, id);
                } catch (Exception e) {
                    // A failure to delete the physical folder is only logged, so the database
                    // exception is the one the caller sees.
                    logger.error("Exception while trying to delete physical folder " + id +
                            " for rootFolder : " + rootFolder, e);
                }
            }
            throw wte;
        }

        // The path separator comes from the content manager for this RootFolder's mount type on
        // this server's own FvHost.
        addAutoMounts(rootFolder, folder,(ContentManagerFactory.getContentManager(getFvService().getMountType(rootFolder,getMyFvHost())).getPathSeperator()));
    }

    /**
     * <strong>
     * <em>For internal use only.</em>
     * </strong>
     * Method to check if the Hashmaps passed as parameters are complete.
     *
     * @param status [IN] -  Integer indicating if the child folders have updated path or not.
     * @param contextKeyToUpdate [IN] -  Key to be used to associate contextHashMap as a value in the MethodContext.
     * @param contextHashMap [IN] - map of updated path of the child Folders keyed against their reference in MethodContext
     * @param updatedMountMap [IN] - map of updated path of the child Mounts keyed against their reference in MethodContext
     *
     */
    public static void checkFolderSubFolderMountPathsComplete( Integer status , String contextKeyToUpdate, HashMap contextHashMap, HashMap updatedMountMap ) throws WTPropertyVetoException, WTException
    {
       // A negative status defers the work: the map is parked in the MethodContext under the given
       // key. Any other status persists the mounts at once.
       if ( status.intValue() < 0)
       { // the updated mount paths are kept in the MethodContext for later processing
          MethodContext.getContext().put(contextKeyToUpdate, contextHashMap);
       }
       else
       { // update the folder/ child folder mount paths from updatedMountMap
          updateMountsWithoutChecking( updatedMountMap );
       }
    }

    /*
     * Given a map of updated path of the child mounts keyed against their reference in MethodContext,
     * sets each mount's updated path and simply persists the mount.
     * 
     */

    private static void updateMountsWithoutChecking( HashMap updatedMountMap )
    throws WTPropertyVetoException, WTException
    {
         ReferenceFactory rFactory = new ReferenceFactory();
         Transaction trx = new Transaction();
         try {
             trx.start();

             // A null map commits an empty transaction and changes nothing.
             if( updatedMountMap != null )
             {
                 for (Iterator iter = updatedMountMap.keySet().iterator(); iter.hasNext();) {
                     String ref = (String)iter.next();
                     String updatedFolderPath = (String)updatedMountMap.get(ref);

                     // Each key is a reference string that ReferenceFactory resolves back to the
                     // mount object.
                     ObjectToObjectLink mount = (ObjectToObjectLink) rFactory.getReference(ref).getObject() ;
                     // A changed FvMount path resets its status to UNKNOWN. A RootMount only gets
                     // the new path, and any other link type is saved unchanged.
                     if(mount instanceof FvMount){
                         ((FvMount)mount).setPath(updatedFolderPath);
                         // Set status as unknown, if mount path has changed.
                         ((FvMount)mount).setStatus(FvMountStatus.UNKNOWN);
                     }else if(mount instanceof RootMount){
                         ((RootMount)mount).setPath(updatedFolderPath);
                     }
                     PersistenceHelper.manager.save(mount);
                 }
             }

             // All mounts are saved in one transaction, so a failure on any of them rolls back
             // every path change.
             trx.commit();
             trx = null;
         } finally
         {
           if ( trx != null )
           {
             trx.rollback();
           }
         }
    }

    /**
     * Add an entry to vault folder table.
     */
    @Override
    public FileFolder addFolder(Vault vault, FileFolder folder)
        throws WTException {

        return FvSurrogate.doAddFolder(vault, folder);
    }

    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     */
    @Override
    public FvMount mountFolder(FvHost fvHost, FileFolder folder, String path)
        throws WTPropertyVetoException, WTException {

        // The short form mounts as non-local and non-internal, so cluster nodes are rejected.
        return mountFolder(fvHost, folder, path, false, false);
    }

    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @param local   the local mount flag.
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     * @see wt.fv.FvService#mountFolder(FvHost, FileFolder, String, boolean)
     */
    @Override
    @Deprecated
    public FvMount mountFolder(FvHost fvHost, FileFolder folder, String path, boolean local)
        throws WTPropertyVetoException, WTException {

        return mountFolder(fvHost, folder, path, local, false);
    }

    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @param local   the local mount flag.
     * @param internalCall indicates that the operation should be allowed even for individual cluster nodes
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     */
    public FvMount mountFolder(FvHost fvHost, FileFolder folder, String path, boolean local, boolean internalCall)
        throws WTPropertyVetoException, WTException {

        // skipMountingOnCluster is false here, so a default host also gets mounts on its cluster
        // nodes.
        return mountFolder(fvHost, folder, path, local, internalCall, false);
    }
    
    /**
     * Mount a folder on a vault (create a <code>FvMount</code>).
     *
     * @param fvHost  the host on which to create the mount.
     * @param folder  the folder for which to create the mount.
     * @param path    the path to the root of the folder structure.
     * @param local   the local mount flag.
     * @param internalCall indicates that the operation should be allowed even for individual cluster nodes
     * @param skipMountingOnCluster indicates that a default host is mounted alone, without its cluster nodes
     * @return the new <code>FvMount</code> object.
     * @exception WTPropertyVetoException if a vetoer does not accept
     * the mount.
     * @exception WTException if the mount could not be created.
     */
    private FvMount mountFolder(FvHost fvHost, FileFolder folder, String path, boolean local, boolean internalCall, boolean skipMountingOnCluster)
        throws WTPropertyVetoException, WTException {

        if (logger.isDebugEnabled()){
            logger.debug("Mounting folder " + folder + " on host " + fvHost + ".");
            logger.debug("path: " + path + " local: " + local + " isInternalCall: " + internalCall +
        					" skipMountingOnCluster: " + skipMountingOnCluster);
        }

        // Mounting directly on a cluster node is allowed only for internal calls.
        if(FvClusterServerHelper.isClusterNode(fvHost) && !internalCall) {
           throw new WTException("Invalid Operation. Cannot mount on individual node in a cluster");
        }

        FvProperties.getInfoLogger().info("Mounting folder " + folder.getName() + " on " + fvHost.getHostName());

        FvMount fvMount = null;
        Transaction trx = new Transaction();;
        try {
            trx.start();

            // The path is validated before any lock is taken or any row is written.
            validateMountPath(path);
            
            // On the default node the default host gets a mount marked VALID, and every host in
            // the same site's cluster gets a mount with the same path and local flag. Only the
            // default-host mount is returned.
            if (FvClusterServerHelper.isDefaultNode(fvHost) && !skipMountingOnCluster) {
               // lock file folder
               PersistenceServerHelper.manager.lock(folder);
               // lock FvHost
               PersistenceServerHelper.manager.lock(fvHost);
               // create FvMount
               FvMount m = FvMount.newFvMount(folder, fvHost);
               m.setPath(path);
               m.setLocal(local);
               m.setStatus(FvMountStatus.VALID);
               validateMount(m);
               fvMount = (FvMount)PersistenceHelper.manager.save(m);
               
               WTCollection hosts = FvClusterServerHelper.getAllClusterHosts((ObjectIdentifier)fvHost.getSiteReference().getKey());
               // A default node without cluster hosts is only logged, and the default-host mount
               // is still committed.
               if(hosts ==null || hosts.size() ==0) {
            	  logger.error("No hosts in cluster !!!,most probably all are standalone  ");   
               }
               else {
            	   Iterator itr = hosts.persistableIterator();
            	  
            	   WTHashSet mounts = new WTHashSet();
            	   while(itr.hasNext()) {
            	   FvHost cluster_node = (FvHost)itr.next();
            		  
            	   // Every cluster-node mount is created under the same transaction as the
            	   // default-host mount, so a validation or save failure for any node rolls back
            	   // the default-host mount too.
            	   PersistenceServerHelper.manager.lock(fvHost);
            	   FvMount mount = FvMount.newFvMount(folder, cluster_node);
            	   mount.setPath(path);
            	   mount.setLocal(local);
            	   validateMount(mount);   
            	   
            	   mounts.add(mount);
               }
            	   
            	   // The cluster-node mounts are saved together in one batch after all of them
            	   // have passed validateMount. Their status is not set here.
            	   mounts = (WTHashSet)PersistenceHelper.manager.save(mounts);
            	
               }
            } 
            else {
               // lock file folder
               PersistenceServerHelper.manager.lock(folder);
               // lock FvHost
               PersistenceServerHelper.manager.lock(fvHost);
               // create FvMount
               FvMount m = FvMount.newFvMount(folder, fvHost);
               // Outside the default-node branch the mount's status is left at whatever
               // FvMount.newFvMount gives it.
               m.setPath(path);
               m.setLocal(local);
               validateMount(m);
               fvMount = (FvMount)PersistenceHelper.manager.save(m);
               
            }
            
            trx.commit();
            trx = null;
          
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
        return fvMount;
    }

    /**
     * Unmount a FileFolder from an FvHost (delete an FvMount).
     *
     * @param fvHost  the host from which to unmount.
     * @param folder  the folder to unmount.
     * @exception WTException if the unmount could not be performed.
     * @see wt.fv.FvService#unmountFolder(FvHost, FileFolder)
     */
    @Override
    public void unmountFolder(FvHost fvHost, FileFolder folder)
        throws WTException {
    	unmountFolder(fvHost, folder, false);
    }

    /**
     * Unmount a FileFolder from an FvHost (delete an FvMount).
     *
     * @param fvHost  the host from which to unmount.
     * @param folder  the folder to unmount.
     * @param internalCall  flag indicating whether the operation being performed is internal; if so the operation
     *                      is allowed on individual nodes in a cluster
     * @exception WTException if the unmount could not be performed.
     */
    public void unmountFolder(FvHost fvHost, FileFolder folder, boolean internalCall)
        throws WTException {
    	
        // A cluster node can be unmounted only by an internal call.
        if(FvClusterServerHelper.isClusterNode(fvHost) && !internalCall) {
        	throw new WTException("Invalid Operation. Cannot mount on individual node in a cluster");
            }
        	Transaction trx = new Transaction();
        	try {
        	trx.start();
        	// lock 
        	PersistenceServerHelper.manager.lock(folder);
	        // Unmounting from a DEFAULT host removes the folder's mounts from that host and from
	        // every host in its cluster, all in one transaction.
	        if (fvHost.getHostType().equals(FvHostType.DEFAULT)) {	
	    	   WTCollection hosts = FvClusterServerHelper.getAllClusterHosts(fvHost.getSiteReference().getObjectId());
	    	   hosts.add(fvHost);
	    	   WTHashSet mounts = new WTHashSet();
	    	   Iterator itr = hosts.persistableIterator();
	    	   while(itr.hasNext()) {
	    		  FvHost lhost = (FvHost)itr.next();
	    		  PersistenceServerHelper.manager.lock(lhost);
	    		  FvMount mount = getFvMountFromCache(folder, lhost);
	    		  // A host without a mount for this folder is skipped, and delete runs only when
	    		  // at least one mount was found.
	    		  if(mount!=null) {
	    			  mounts.add(mount);
	    		  }
	    	   }
	    	   if(mounts.size()>0) {
	    	     PersistenceHelper.manager.delete(mounts);
	           }
	        }
	        else {
	        	// lock FvHost
	            PersistenceServerHelper.manager.lock(fvHost);
	            FvMount mount = getFvMountFromCache(folder, fvHost);
	            // A missing mount is not an error; the unmount then changes nothing.
	            if (mount != null) {
	            	PersistenceHelper.manager.delete(mount);
	            }
	        } 
	        trx.commit();
	        trx = null;
        } finally {
	           if (trx != null) {
	               trx.rollback();
	           }  
        }
       
        
    }

    /**
     * Clean up all files that do not belong in an FvFolder.
     *
     * @param folder  the folder to clean up.
     * @return details regarding the deleted files.
     * @exception WTException if the folder could not be cleaned up.
     * @deprecated
     */
    @Override
    @Deprecated
    public DeletedFilesStatistics cleanUpFolder(FvFolder folder)
        throws WTException {

        // start is set only when debug is enabled, and the timing block reads it under the same
        // check.
        Date start = null;
        if (logger.isDebugEnabled()) {
            // Record current time if debug is enabled
            start = new Date();
        }

        // Retrieve the local mount for the folder being cleaned up;
        // it is required for the clean up.
        FvMount mount = getLocalMount(folder);
        // The clean-up works only through a local mount of the folder. Without one it fails with
        // resource 14.
        if (mount == null) {
            throw new WTException("wt.fv.fvResource", "14", null);
        }

        ContentFile root = ContentManagerFactory.getContentManager(FvHelper.service.getMountType(mount)).createNewFile(mount.getPath());
		
        // The local mount path must be an existing directory, otherwise resource 15 is raised.
        if (!root.isDirectory()) {
            throw new WTException("wt.fv.fvResource", "15", null);
        }

        logger.debug("Cleaning up FvFolder " + folder);
        DeletedFilesStatistics deleted = cleanUpFolder(root, folder);

        if (logger.isDebugEnabled()) {
            // Get current time and calculate difference from start time
            Date end = new Date();
            long totalTime = end.getTime() - start.getTime();
            logger.debug("CleanUp Started  at " + start);
            logger.debug("CleanUp Finished at " + end);
            logger.debug("CleanUp time was    " + totalTime + " milliseconds");
        }

        return deleted;
    }

    /**
     * Clean up all files that do not belong within an FvVault.
     *
     * @param vault   the vault whose folders to clean up.
     * @return details regarding the deleted files.
     * @exception WTException if the folder could not be cleaned up.
     * @deprecated
     */
    @Override
    @Deprecated
    public DeletedFilesStatistics cleanUpFolders(FvVault vault)
        throws WTException {

        DeletedFilesStatistics stats = new DeletedFilesStatistics();

        QuerySpec qs = new QuerySpec(FvFolder.class);
        qs.appendWhere(new SearchCondition(FvFolder.class,
                                           "vaultReference.key.id",
                                           "=",
                                           PersistenceHelper.getObjectIdentifier(vault).getId()));
        QueryResult rs = PersistenceHelper.manager.find(qs);

        // Each FvFolder of the vault is cleaned in turn, and its statistics are added to the
        // running total.
        while (rs.hasMoreElements()) {
            FvFolder folder = (FvFolder)rs.nextElement();
            DeletedFilesStatistics s = cleanUpFolder(folder);
            stats.updateStatistics(s);
        }

        return stats;
    }

    /**
     * Add FvPolicyRule to database.
     *
     * @param rule    the rule to be applied.
     * @return added rule added.
     * @exception WTException if the rule could not be added.
     */
    @Override
    public FvPolicyRule addPolicyRule(FvPolicyRule rule) throws WTException {
        return surrogate.doAddPolicyRule(rule);
    }

    /**
     * Get FvPolicyRule from database.
     *
     * @param selector  [IN]  the Selector with which to create the query,
     * @return any matching FvPolicyRule from the DB or null.
     * @see wt.fv.FvService#getPolicyRule(wt.admin.Selector)
     */
    @Override
    public FvPolicyRule getPolicyRule (Selector selector)
        throws WTException {

        logger.debug("Get Fv policy rule: " + selector);
        FvPolicyRule rule = null;
        QuerySpec query = selector.getQuerySpec(FvPolicyRule.class);
        Enumeration result = PersistenceServerHelper.manager.query(query);
        // Only the first matching rule is returned, and null when none matches.
        if (result.hasMoreElements()) {
            rule = (FvPolicyRule)result.nextElement();
        }
        return rule;
    }

    /**
     * Get all FvPolicyRules in the database of the specified type.
     *
     * @param policyType  [IN]  the type of FvPolicyRule to be returned.
     * @return array of FvPolicyRules.
     */
    @Override
    public FvPolicyRule[] getAllPolicyRules(String policyType)
        throws WTException {

        // Only rules whose class name is FvVault's are returned for the given policy type.
        Vector rules = surrogate.doGetPolicyRulesOfType(policyType, FvVault.class.getName());
        FvPolicyRule[] ruleArray = new FvPolicyRule[rules.size()];
        rules.copyInto(ruleArray);
        return ruleArray;
    }

    /**
     * Get the policy item for a selector, from the cache, the database,
     * or newly created.
     *
     * @param selector  [IN]  the Selector with which to search.
     * @return a FvPolicyItem or null.
     */
    @Override
    public FvPolicyItem getPolicyItem(Selector selector)
        throws WTException {

        // try cache first
        FvPolicyItemCache cache = getPolicyItemCache();
        // A cache hit returns at once. A database hit is cached. A newly created item is stored
        // but not cached here, so the next lookup finds it in the database and caches it then.
        FvPolicyItem item = (FvPolicyItem)cache.get(selector);

        // if item was in cache, then its overhead has been accounted for
        if (item == null) {

            // else, found it in database?
            logger.debug("list not in cache, checking db ...");
            QuerySpec query = selector.getQuerySpec(FvPolicyItem.class);
            Enumeration result = PersistenceServerHelper.manager.query(query);
            if (result.hasMoreElements()) {
                item = (FvPolicyItem)result.nextElement();
                cache.put(selector, item);
            }
        }

        // not in database either, so create FvPolicyItem
        if (item == null) {
            logger.debug("No policy item in the database, creating one ...");
            FvVault vault = null;
            Transaction tx = new Transaction();
            try {
                tx.start();
                Selector[] searchList = getSelectors(selector);

                // pass in the selector so that only this set of items act on
                // creating the item that will be associated with that selector
                vault = getVaultFromDB(selector, searchList);

                // When no vault matches the selector no item is stored, the transaction still
                // commits, and null is returned.
                if (vault != null) {
                    item = FvPolicyItem.newFvPolicyItem();
                    item.setSelector(selector);
                    item.setVaultReference(ObjectReference.newObjectReference(vault));
                    PersistenceHelper.manager.store(item);
                }
                tx.commit();
                tx = null;
            } catch (Exception ex) {
                // Any failure, including a WTException, is wrapped under resource 1 and the
                // transaction is rolled back.
                throw new WTException(ex, "wt.fv.fvResource", "1", null);
            } finally {
                if (tx != null) {
                    tx.rollback();
                }
            }
        }
        return item;
    }

    /**
     * Get all FvPolicyItems from the database.
     *
     * @return array of FvPolicyItems.
     */
    @Override
    public FvPolicyItem[] getPolicyItems()
        throws WTException {

        Vector items = new Vector();
        QuerySpec query = new QuerySpec(FvPolicyItem.class);
        Enumeration result = PersistenceServerHelper.manager.query(query);
        // Every FvPolicyItem is returned, with no filter and without using the cache.
        while (result.hasMoreElements()) {
            items.addElement((FvPolicyItem)result.nextElement());
        }
        FvPolicyItem[] itemArray = new FvPolicyItem[items.size()];
        items.copyInto(itemArray);
        return itemArray;
    }

	/**
	 * Moves a folder to another vault and returns the same folder instance. Locks the folder, its
	 * current vault and the target vault first, so no other transaction changes any of them before
	 * the commit.
	 */
	@Override
	public FvFolder moveFolder(FvFolder folder, FvVault targetVault) throws WTException, WTPropertyVetoException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			PersistenceServerHelper.manager.lock(folder);
			PersistenceServerHelper.manager.lock(folder.getVault());
			PersistenceServerHelper.manager.lock(targetVault);
			// Resets the sequence number before addFolder gives the folder its place in the target
			// vault.
			folder.setSeqNumber(-1);
			addFolder(targetVault, folder);
			trx.commit();
			// Clearing trx after commit means the finally block rolls back only when a step threw.
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
		return folder;
	}

	/**
	 * Saves each folder in the list under a lock on the vault. Any element that is neither a
	 * FileFolder nor a RootFolder is skipped without error.
	 */
	@Override
	public void updateFolderSeqNumbers(Vault vault, Vector folders) throws WTException, WTPropertyVetoException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			PersistenceServerHelper.manager.lock(vault);
			for (Enumeration fd = folders.elements(); fd.hasMoreElements();) {
				Object obj = fd.nextElement();
				if (obj instanceof FileFolder) {
					FileFolder ff = (FileFolder)obj;
					PersistenceHelper.manager.save(ff);
				} else if (obj instanceof RootFolder) {
					RootFolder rf = (RootFolder)obj;
					PersistenceHelper.manager.save(rf);
				}
			}
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}
	
	/**
	 * Writes mount information for every FvHost to FvProperties.DUMP_FILE. FileWriter without
	 * append replaces any earlier dump. An IOException is rethrown as FvException.
	 */
	@Override
	public void dumpBackupInfo() throws WTException {
	
		try (FileWriter fw = new FileWriter(FvProperties.DUMP_FILE); BufferedWriter bw = new BufferedWriter(fw)) {
			QuerySpec spec = new QuerySpec(FvHost.class);
			for (Enumeration hosts = PersistenceHelper.manager.find(spec); hosts.hasMoreElements();) {
				FvHost host = (FvHost) hosts.nextElement();
				downloadMountInfo(host, bw);
			}
	
		} catch (IOException e) {
			throw new FvException(e);
		}
	}

	/**
	 * Passes null as the second argument of reVault.
	 */
	@Override
	public void revault(FvVault vault) throws WTException {
		reVault(vault, null);
	}
	
	/**
	 * Returns -2 when some folder/host pair in the vault's site has no mount and the vault has at
	 * least one mount. Returns 0 when the vault has no mounts, even if pairs are missing.
	 * Otherwise returns the count from FvMountValidator.
	 */
	@Override
	public int validateRelatedFvMounts(Vault vault, boolean failOnExp, boolean forceValidation) throws WTException {
		boolean valideDuplicateFolders = true;
		QuerySpec qspec = new QuerySpec();
		qspec.setAdvancedQueryEnabled(true);
		int idx1 = qspec.appendClassList(FvMount.class, true);
		int idx2 = qspec.appendClassList(FileFolder.class, false);
		// Mounts whose folder belongs to this vault; they are the input for the duplicate check.
		qspec.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", "=", PersistenceHelper.getObjectIdentifier(vault).getId()), idx2);
		qspec.appendAnd();
		qspec.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", FvMount.class, "roleAObjectRef.key.id"), new int[] {idx2, idx1});
		QueryResult result = PersistenceHelper.manager.find(qspec);
		try {
			// folder/host pairs of the site minus the pairs that already have a mount
			CompoundQuerySpec cqSpec = new CompoundQuerySpec();
			// MINUS leaves the pairs that have no mount. With folders F1 and F2, host H1 and only
			// the mount F1-H1, the single row is (F2, H1).
			cqSpec.setSetOperator(SetOperator.MINUS);
			cqSpec.setAdvancedQueryEnabled(true);
			cqSpec.setIncludeNestedParantheses(true);
			
			QuerySpec spec1 = new QuerySpec();
			spec1.setAdvancedQueryEnabled(true);
			
			int opi1 = spec1.appendClassList(FileFolder.class, false);
			int opi2 = spec1.appendClassList(FvHost.class, false);
			int opi3 = spec1.appendClassList(Site.class, false);
			int opi4 = spec1.appendClassList(Vault.class, false);
			spec1.appendSelectAttribute("name", opi1, false);
			spec1.appendSelectAttribute("hostName", opi2, false);
			spec1.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi2, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi1, opi4});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi4, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(vault).getId())), new int[] {opi4, -1});
			spec1.appendAnd();
			// Hosts of type DEFAULT are left out of both sides, so they are never reported as
			// missing a mount.
			spec1.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi2, -1});
			
			
			QuerySpec spec2 = new QuerySpec();
			spec2.setAdvancedQueryEnabled(true);
			
			int opi11 = spec2.appendClassList(FvMount.class, false);
			int opi22 = spec2.appendClassList(FileFolder.class, false);
			int opi33 = spec2.appendClassList(FvHost.class, false);
			int opi44 = spec2.appendClassList(Site.class, false);
			int opi55 = spec2.appendClassList(Vault.class, false);
			
			spec2.appendSelectAttribute("name", opi22, false);
			spec2.appendSelectAttribute("hostName", opi33, false);

			spec2.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi22});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", FvHost.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi33});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi22, opi55});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi55, opi44});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(vault).getId())), new int[] {opi55, -1});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi33, -1});
			
			cqSpec.addComponent(spec1);
			cqSpec.addComponent(spec2);
			
			QueryResult queryResult = PersistenceServerHelper.manager.query(cqSpec);
			if(queryResult != null) {
				boolean errorPrinted = false;
				while(queryResult.hasMoreElements()) {
					Object[] values = (Object[])queryResult.nextElement();
					// Each row holds exactly the two selected attributes, folder name and then
					// host name.
					if(values != null && values.length == 2) {
						// The header line is logged once, before the first missing pair.
						if(errorPrinted == false) {
							valideDuplicateFolders = false;
							logger.error("Mount is not created corresponding to :: ");
							errorPrinted = true;
						}
						String folderName = (String)values[0];
						String defaultHostName = (String)values[1];
						logger.error("\t Folder : " + folderName + "& \t Host   : " + defaultHostName);
					}
				}
				if(errorPrinted == true)
					logger.error("Create mount corresponding to above folder(s) and Host(s) to use them");
			}
		} catch(WTPropertyVetoException pv) {
			// A veto from building the specs is logged and then rethrown as WTException.
			logger.error(pv.getLocalizedMessage(), pv);
			throw new WTException(pv);
		}
		// Built only after the missing-mount scan, so valideDuplicateFolders is already set here.
		HashMap<FvHost, List<MountInfo>> validationMap = getMountsForValidation(result, true);
		int numberOfDups = 0;
		if (validationMap != null) {
			int numOfMounts = getNumberOfMounts(validationMap);
			// Returning here skips the -2 below, so missing pairs are only logged.
			if (numOfMounts <= 0) {
				return 0;
			}
			try {
				numberOfDups = FvMountValidator.validateFvMounts(validationMap, false);
			} catch (Exception e) {
				throw new WTException(e);
			}
		
			// A missing mount takes priority over the duplicate count, which is dropped.
			if(!valideDuplicateFolders) 
				numberOfDups = -2;
		}
		return numberOfDups;
	}

	/**
	 * Same as the vault overload, but limited to one folder and its mounts. Returns -2, 0 or the
	 * validator count under the same rules.
	 */
	@Override
	public int validateRelatedFvMounts(FileFolder folder, boolean failOnExp, boolean forceValidation) throws WTException {
		QuerySpec spec = new QuerySpec(FvMount.class);
		spec.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", "=", PersistenceHelper.getObjectIdentifier(folder).getId()));
		QueryResult result = PersistenceHelper.manager.find(spec);
		boolean valideDuplicateFolders = true;
		
		try {
			// folder/host pairs of the site minus the pairs that already have a mount
			CompoundQuerySpec cqSpec = new CompoundQuerySpec();
			cqSpec.setSetOperator(SetOperator.MINUS);
			cqSpec.setAdvancedQueryEnabled(true);
			cqSpec.setIncludeNestedParantheses(true);
			
			QuerySpec spec1 = new QuerySpec();
			spec1.setAdvancedQueryEnabled(true);
			
			int opi1 = spec1.appendClassList(FileFolder.class, false);
			int opi2 = spec1.appendClassList(FvHost.class, false);
			int opi3 = spec1.appendClassList(Site.class, false);
			int opi4 = spec1.appendClassList(Vault.class, false);
			spec1.appendSelectAttribute("name", opi1, false);
			spec1.appendSelectAttribute("hostName", opi2, false);
			spec1.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi2, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi1, opi4});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi4, opi3});
			spec1.appendAnd();
			// Both sides of MINUS are limited to this folder, so only its missing hosts are
			// listed.
			spec1.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(folder).getId())), new int[] {opi1, -1});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi2, -1});
			
			
			QuerySpec spec2 = new QuerySpec();
			spec2.setAdvancedQueryEnabled(true);
			
			int opi11 = spec2.appendClassList(FvMount.class, false);
			int opi22 = spec2.appendClassList(FileFolder.class, false);
			int opi33 = spec2.appendClassList(FvHost.class, false);
			int opi44 = spec2.appendClassList(Site.class, false);
			int opi55 = spec2.appendClassList(Vault.class, false);
			
			spec2.appendSelectAttribute("name", opi22, false);
			spec2.appendSelectAttribute("hostName", opi33, false);

			spec2.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi22});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", FvHost.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi33});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi22, opi55});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi55, opi44});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(folder).getId())), new int[] {opi22, -1});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi33, -1});
			
			cqSpec.addComponent(spec1);
			cqSpec.addComponent(spec2);
			
			QueryResult queryResult = PersistenceServerHelper.manager.query(cqSpec);
			if(queryResult != null) {
				boolean errorPrinted = false;
				while(queryResult.hasMoreElements()) {
					Object[] values = (Object[])queryResult.nextElement();
					if(values != null && values.length == 2) {
						if(errorPrinted == false) {
							valideDuplicateFolders = false;
							logger.error("Mount is not created corresponding to :: ");
							errorPrinted = true;
						}
						String folderName = (String)values[0];
						String defaultHostName = (String)values[1];
						logger.error("\t Folder : " + folderName + "& \t Host   : " + defaultHostName);
					}
				}
				if(errorPrinted == true)
					logger.error("Create mount corresponding to above folder(s) and Host(s) to use them");
			}
		} catch(WTPropertyVetoException pv) {
			logger.error(pv.getLocalizedMessage(), pv);
			throw new WTException(pv);
		}
		Enumeration hosts = getAllHosts(folder.getVault().getSite());
		ArrayList hostList = null;
		int numOfHosts = -1;
		if(hosts != null) {
			hostList = Collections.list(hosts);
			numOfHosts = hostList.size();
		}
		HashMap<FvHost, List<MountInfo>> validationMap = getMountsForValidation(result, false);
		int numberOfDups = 0;
		if (validationMap != null) {
			int numOfMounts = getNumberOfMounts(validationMap);
			// Returning here skips the -2 below, so missing pairs for this folder are only logged.
			if (numOfMounts <= 0) {
				return 0;
			}
			try {
				numberOfDups = FvMountValidator.validateFvMounts(validationMap, false);
			} catch (Exception e) {
				throw new WTException(e);
			}
			
			if(!valideDuplicateFolders) 
				numberOfDups = -2;
		}
		return numberOfDups;
	}

	/**
	 * Same check for one host. A default cluster node is checked against all cluster mounts of its
	 * site. Any other host is checked only against its own mounts.
	 */
	@Override
	public int validateRelatedFvMounts(FvHost host, boolean failOnExp, boolean forceValidation) throws WTException {
		QuerySpec mountSpec = null;
		QueryResult result = null;
		// A default node is checked against every cluster mount of the site, not only its own.
		if (FvClusterServerHelper.isDefaultNode(host)) {
			mountSpec = FvClusterServerHelper.getSpecForAllClusterMounts(host.getSite());
			// With no cluster spec there is nothing to check. The method returns 0 before the
			// missing-mount scan runs.
			if (mountSpec == null) {
				return 0;
			}
		} else {
			mountSpec = new QuerySpec(FvMount.class);
			mountSpec.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", "=", PersistenceHelper.getObjectIdentifier(host).getId()));
		}
		result = PersistenceHelper.manager.find(mountSpec);
		boolean valideDuplicateFolders = true;
		try {
			// folder/host pairs of the site minus the pairs that already have a mount
			CompoundQuerySpec cqSpec = new CompoundQuerySpec();
			cqSpec.setSetOperator(SetOperator.MINUS);
			cqSpec.setAdvancedQueryEnabled(true);
			cqSpec.setIncludeNestedParantheses(true);
			
			QuerySpec spec1 = new QuerySpec();
			spec1.setAdvancedQueryEnabled(true);
			
			int opi1 = spec1.appendClassList(FileFolder.class, false);
			int opi2 = spec1.appendClassList(FvHost.class, false);
			int opi3 = spec1.appendClassList(Site.class, false);
			int opi4 = spec1.appendClassList(Vault.class, false);
			spec1.appendSelectAttribute("name", opi1, false);
			spec1.appendSelectAttribute("hostName", opi2, false);
			spec1.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi2, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi1, opi4});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi4, opi3});
			spec1.appendAnd();
			// The host is fixed here, so the host type filter used by the other overloads does not
			// apply. This host is listed even if it is of type DEFAULT.
			spec1.appendWhere(new SearchCondition(FvHost.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(host).getId())), new int[] {opi2, -1});
			
			
			QuerySpec spec2 = new QuerySpec();
			spec2.setAdvancedQueryEnabled(true);
			
			int opi11 = spec2.appendClassList(FvMount.class, false);
			int opi22 = spec2.appendClassList(FileFolder.class, false);
			int opi33 = spec2.appendClassList(FvHost.class, false);
			int opi44 = spec2.appendClassList(Site.class, false);
			int opi55 = spec2.appendClassList(Vault.class, false);
			
			spec2.appendSelectAttribute("name", opi22, false);
			spec2.appendSelectAttribute("hostName", opi33, false);

			spec2.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi22});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", FvHost.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi33});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi22, opi55});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi55, opi44});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvHost.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(host).getId())), new int[] {opi33, -1});
			
			cqSpec.addComponent(spec1);
			cqSpec.addComponent(spec2);
			
			QueryResult queryResult = PersistenceServerHelper.manager.query(cqSpec);
			if(queryResult != null) {
				boolean errorPrinted = false;
				while(queryResult.hasMoreElements()) {
					Object[] values = (Object[])queryResult.nextElement();
					if(values != null && values.length == 2) {
						if(errorPrinted == false) {
							valideDuplicateFolders = false;
							logger.error("Mount is not created corresponding to :: ");
							errorPrinted = true;
						}
						String folderName = (String)values[0];
						String defaultHostName = (String)values[1];
						logger.error("\t Folder : " + folderName + "& \t Host   : " + defaultHostName);
					}
				}
				if(errorPrinted == true)
					logger.error("Create mount corresponding to above folder(s) and Host(s) to use them");
			}
		} catch(WTPropertyVetoException pv) {
			logger.error(pv.getLocalizedMessage(), pv);
			throw new WTException(pv);
		}
		// For a default node, result holds the cluster-wide mounts from the spec above.
		HashMap<FvHost, List<MountInfo>> validationMap = getMountsForValidation(result, false);
		int numberOfDups = 0;
		if (validationMap != null) {
			int numOfMounts = getNumberOfMounts(validationMap);
			// Returning here skips the -2 below, so missing pairs for this host are only logged.
			if (numOfMounts <= 0) {
				return 0;
			}
			try {
				numberOfDups = FvMountValidator.validateFvMounts(validationMap, false);
			} catch (Exception e) {
				throw new WTException(e);
			}
			
			if(!valideDuplicateFolders) 
				numberOfDups = -2;
		}
		return numberOfDups;
	}
	
	@Override
	public int validateRelatedFvMounts(FvMount fvMount, boolean writable, boolean fixError) throws WTException {
		// first verify the mount...
		if (FvClusterServerHelper.isDefaultNode(fvMount.getHost())) {
			// Mounts on the default node are not checked, and 1 is returned at once.
			return 1;  // for localhost there's no restriction, return
		}

		int returnValue = 0;
		HashMap mounts = getMountsForValidation(fvMount);

		if (mounts != null) {
			int numMountsOnPassedHost = getNumberOfMounts(mounts);
			// if for the passed host no mounts are defined then return otherwise get next
			// validation...
			if (numMountsOnPassedHost <= 0) {
				// A host with no mounts is reported as 0 without calling the validator.
				return 0;
			}

			try {
				returnValue = FvMountValidator.validateFvMounts(mounts, false);
			} catch (Exception exp) {
				throw new WTException(exp);
			}
		}
		return returnValue;
	}

	@Override
	public int validateRelMounts(java.util.Vector v, boolean valid, boolean writable) throws WTException {
		// An empty vector makes firstElement throw NoSuchElementException. Only the first element
		// decides which overload runs.
		Object obj = v.firstElement();

		StandardFvService gs = (StandardFvService) ManagerServiceFactory.getDefault()
				.getManager(StandardFvService.class);
		// The first matching type wins. -1 means no registered manager or an unsupported element
		// type.
		if (gs != null) {
			if (obj instanceof Vault)
				return gs.validateRelatedFvMounts((Vault) obj, valid, writable);
			if (obj instanceof FvMount)
				return gs.validateRelatedFvMounts((FvMount) obj, valid, writable);
			if (obj instanceof FileFolder)
				return gs.validateRelatedFvMounts((FileFolder) obj, valid, writable);
			if (obj instanceof FvHost)
				return gs.validateRelatedFvMounts((FvHost) obj, valid, writable);
			if (obj instanceof Site)
				return gs.validateRelatedFvMounts((Site) obj, valid, writable);
		}
		return -1;
	}

	@Override
	public Enumeration getAllHosts(Site site) throws WTException {
		QueryResult qr = new QueryResult();
		// A site that is not persistent yields an empty result instead of a query.
		if (PersistenceHelper.isPersistent(site)) {
			qr = PersistenceHelper.manager.navigate(site, "host", SiteHostLink.class);
		}
		return qr;
	}

	@Override
	public Vector getLocalVaults(Site aSite) throws WTException {
		Vector vaults = new Vector();
		// restricting the search to the FvVaults related to the site
		Enumeration enm = surrogate.doGetVaultsOfType(aSite, FvVault.class.getName());
		while (enm.hasMoreElements()) {
			vaults.addElement(enm.nextElement());
		}
		return vaults;
	}

	@Override
	public Vector getAllFolders(Site site, Vault vault) throws WTException {
		Vector vec = surrogate.doGetFolders(site, vault);
		return vec;
	}

	@Override
	public FvHost addHostToSite(Site s, FvHost h) throws WTException {
		FvHost fvh = null;
		Transaction transaction = new Transaction();
		try {
			// The host is locked before it is restored, so the site reference is set on the
			// current row and no concurrent update can interleave before commit.
			transaction.start();
			PersistenceServerHelper.manager.lock(h);
			fvh = (FvHost) PersistenceServerHelper.manager.restore(h);
			fvh.setSiteReference(ObjectReference.newObjectReference(s));
			PersistenceServerHelper.manager.update(fvh);
			transaction.commit();
			// Clearing transaction after commit makes the finally block roll back only when commit
			// was not reached, for any exception.
			transaction = null;
		} catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		} finally {
			if (transaction != null) {
				transaction.rollback();
			}
		}
		return fvh;
	}

	@Override
	public Vault addVaultToSite(Site s, Vault v) throws WTException {
		// Both objects are restored so the save works on their persisted state rather than the
		// caller's copies.
		Site site = (Site) PersistenceServerHelper.manager.restore(s);
		Vault vault = (Vault) PersistenceServerHelper.manager.restore(v);
		try {
			vault.setSite(site);
			return (Vault) PersistenceHelper.manager.save(vault);
		} catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		}
	}

	@Override
	public Enumeration getLocalFolders(Site site, Vault v) throws WTException {
		Vector vec = surrogate.doGetFolders(site, v);
		return vec.elements();
	}

	@Override
	public Vector getSiteMounts(Site aSite) throws WTException {
		Vector folderMountPair = new Vector();
		QuerySpec qs = new QuerySpec();
		int iMount = qs.addClassList(FvMount.class, true);
		int iHost = qs.addClassList(FvHost.class, true);
		int iFolder = qs.addClassList(FileFolder.class, true);

		// Joins mount, host and folder. The mount's role B is the host and role A is the folder,
		// and the host must belong to the site.
		SearchCondition searchcond = new SearchCondition(FvHost.class, "siteReference.key.id",
				"=", ((wt.fc.PersistenceHelper.getObjectIdentifier(aSite)).getId()));
		qs.appendWhere(searchcond, iHost, -1);
		qs.appendAnd();

		SearchCondition sc2 = new SearchCondition(FvHost.class, "thePersistInfo.theObjectIdentifier.id", FvMount.class,
				"roleBObjectRef.key.id");
		qs.appendWhere(sc2, iHost, iMount);
		qs.appendAnd();
		SearchCondition sc3 = new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id",
				FvMount.class, "roleAObjectRef.key.id");
		qs.appendWhere(sc3, iFolder, iMount);

		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			FvMount fm = (FvMount) o[iMount];
			FvHost fh = (FvHost) o[iHost];
			FileFolder ff = (FileFolder) o[iFolder];
			try {
				// The joined host and folder are set on each mount, so callers get them without a
				// further fetch.
				fm.setFolder(ff);
				fm.setHost(fh);
			} catch (WTPropertyVetoException wtpve) {
				throw new WTException(wtpve);
			}
			folderMountPair.addElement(fm); // fetch only FvMount objects
		}
		qs = null;
		qr = null;
		return folderMountPair;
	}

	/**
	 * Returns the content items on the vault <b>v</b> that are to be revaulted,
	 * collected over the ContentHolder classes of the vault. The Vector queryInfo
	 * passed in records how far the search has progressed, so that it can be
	 * resumed by calling this method repeatedly.
	 * 
	 * @param v         The source vault
	 * @param maxObjs   the maximum number of objects that will be returned to be
	 *                  revaulted
	 * @param queryInfo a Vector containing information on what is to be searched
	 *                  for
	 * @return a Vector containing the found objects, followed by queryInfo
	 * @exception WTPropertyVetoException
	 */
	@Override
	public Vector getAllRevaultableItems(Vault v, java.util.Vector queryInfo, int maxObjs)
			throws WTException, WTPropertyVetoException {
		Vector classes = findAllContHolderClasses(v); // all the "ContentHolder" classes
		// Element 0 of queryInfo is the stage marker, a "class,offset" string such as
		// "wt.fv.FvItem,0". The rest are class names already started. queryInfo must hold at least
		// the marker.
		String startingInfo = (String) queryInfo.elementAt(0);
		logger.debug("\n\n ====== ENTERING getAllRevaultableItems, startingInfo: " + startingInfo + "; allNeeded: "
				+ classes);
		Vector toBeProcessed = new Vector();

		// When queryInfo holds more than the stage marker, its last element is the class a
		// previous call stopped in, so it is resumed before any new class.
		if (queryInfo.size() > 1) {
			toBeProcessed.addElement(queryInfo.lastElement());
		}
		// all classes except the one last done...
		for (int classCounter = 0; classCounter < classes.size(); classCounter++) {
			String aClass = (String) classes.elementAt(classCounter);
			// A class already named in queryInfo is skipped, which is how classes finished on
			// earlier calls stay finished. The class still in progress was added to toBeProcessed
			// ahead of this loop.
			if (!queryInfo.contains(aClass) && (queryInfo.size() == 1
					|| (queryInfo.size() > 1 && !aClass.equals(queryInfo.lastElement())))) {
				toBeProcessed.addElement(aClass);
			}
		}

		QueryResult qr = new QueryResult();
		logger.debug("ContentHolder classes for Vault: " + v.getName() + ": toBeProcessed: " + toBeProcessed);
		Vector result = new Vector();
		// the current number of objects read is zero
		int numObjs = maxObjs - result.size();

		for (Enumeration classesEn = toBeProcessed.elements(); classesEn.hasMoreElements() && (numObjs > 0);) {
			String aClass = (String) classesEn.nextElement();
			// a class not yet recorded in queryInfo is started from the StreamData stage
			if (!queryInfo.contains(aClass)) {
				queryInfo.addElement(aClass);
				queryInfo.setElementAt("wt.content.StreamData,0", 0);
			}

			qr = null;
			Class theClazz = null;
			try {
				// Class names are trimmed before loading. An unknown class name aborts the whole
				// call as a WTException.
				theClazz = Class.forName(aClass.trim());
			} catch (ClassNotFoundException cnfe) {
				throw new WTException(cnfe);
			}

			String startInfo = (String) queryInfo.elementAt(0);
			// StreamData items are collected before FvItem items. The marker moves to
			// "wt.fv.FvItem,0" only if budget is left. Otherwise it stays, so the next call
			// resumes the StreamData stage of this class.
			if (startInfo.startsWith("wt.content.StreamData")) {
				getAllRevaultableItems(v, theClazz, queryInfo, result, "wt.content.StreamData", maxObjs,
						numObjs);
				// For example, with maxObjs 100 and 60 StreamData items found, numObjs becomes 40
				// and the FvItem pass may add at most 40 more.
				numObjs = maxObjs - result.size();
				if (numObjs > 0) {
					queryInfo.setElementAt("wt.fv.FvItem,0", 0);
				}
			}
			if (numObjs > 0) {
				getAllRevaultableItems(v, theClazz, queryInfo, result, "wt.fv.FvItem", maxObjs,
						numObjs);
				numObjs = maxObjs - result.size();
			}

		}

		// add the queryInfo to the result
		result.addElement(queryInfo);
		logger.debug(" ====== leaving getAllRevaultableItems...size of returned: " + result + "; queryInfo: "
				+ queryInfo);
		qr = null;
		return result;
	}

	/**
	 * Returns an array of Strings with the names of the files in the directory
	 * of the given mount.
	 * 
	 * @param  mount   the fv mount
	 * @return the list of file names
	 * @exception WTException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public String[] getFileLists(FvMount mount) throws WTException {
		final String srcMountFolder = mount.getPath();
		final ContentFile mountFolder = ContentManagerFactory.getContentManager(FvHelper.service.getMountType(mount))
				.createNewFile(srcMountFolder);
		if (mountFolder.exists() && mountFolder.isDirectory()) {
			ContentFile[] sourceFolder = mountFolder.listFiles(null);
			List<String> fileNames = new ArrayList<>();
			for (ContentFile aFile : sourceFolder) {
				fileNames.add(aFile.getName());
			}
			// A missing path, or one that is not a directory, is logged and raised as resource
			// message 44 with the absolute path.
			return fileNames.toArray(new String[1]);
		} else { // folder does not exist or is not a directory...
			logger.error("The mount folder: \"" + mountFolder.getAbsolutePath()
					+ "\" does not exist, or is not a directory.");
			throw new WTException("wt.fv.fvResource", "44",
					new Object[] { mountFolder.getAbsolutePath() });
		}
	}

	@Override
	public int validateRelatedFvMounts(Site site, boolean valid, boolean writable) throws WTException {
		int isValid = 0;
		boolean allGood = true;
		try {
			CompoundQuerySpec qSpec = new CompoundQuerySpec();
			// The MINUS leaves the folder/host pairs of this site that share a vault's site but
			// have no FvMount linking them. Each component selects exactly folder name and host
			// name, so every row of the difference has two columns.
			qSpec.setSetOperator(SetOperator.MINUS);
			qSpec.setAdvancedQueryEnabled(true);
			qSpec.setIncludeNestedParantheses(true);

			/* 1st qspec for finding Host & FileFolder having same Site in Site-FV mapping, 
			whether or not a link between FileFolder & FvHost exists in the FvMount linkage table 
			*/
			QuerySpec qSpecA = new QuerySpec();
			qSpecA.setAdvancedQueryEnabled(true);

			int iA_FileFolder = qSpecA.appendClassList(FileFolder.class, false);
			int iA_FvHost = qSpecA.appendClassList(FvHost.class, false);
			int iA_Site = qSpecA.appendClassList(Site.class, false);
			int iA_Vault = qSpecA.appendClassList(Vault.class, false);

			qSpecA.appendSelectAttribute("name", iA_FileFolder, false);
			qSpecA.appendSelectAttribute("hostName", iA_FvHost, false);

			int[] siteIndexes1 = { iA_FvHost, iA_Site };
			qSpecA.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id",
					Site.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes1);
			qSpecA.appendAnd();

			int[] siteIndexes2 = { iA_FileFolder, iA_Vault };
			qSpecA.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id",
					Vault.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes2);
			qSpecA.appendAnd();

			int[] siteIndexes3 = { iA_Vault, iA_Site };
			qSpecA.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id",
					Site.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes3);
			qSpecA.appendAnd();

			int[] siteIndexes4 = { iA_Site, -1 };
			qSpecA.appendWhere(new SearchCondition(Site.class, "thePersistInfo.theObjectIdentifier.id",
					"=", new Long(((wt.fc.PersistenceHelper.getObjectIdentifier(site)).getId()))),
					siteIndexes4);
			qSpecA.appendAnd();

			int[] fvHost4 = { iA_FvHost, -1 };
			qSpecA.appendWhere(
					new SearchCondition(FvHost.class, "hostType", "<>",
							FvHostType.DEFAULT),
					fvHost4);

			/* 2nd qspec for finding Host & FileFolder having same Site in Site-FV mapping, 
			   where a link between FileFolder & FvHost is found in the FvMount linkage table 
			*/
			QuerySpec qSpecB = new QuerySpec();
			qSpecB.setAdvancedQueryEnabled(true);

			int iB_FvMount = qSpecB.appendClassList(FvMount.class, false);
			int iB_FileFolder = qSpecB.appendClassList(FileFolder.class, false);
			int iB_FvHost = qSpecB.appendClassList(FvHost.class, false);
			int iB_Site = qSpecB.appendClassList(Site.class, false);
			int iB_Vault = qSpecB.appendClassList(Vault.class, false);

			qSpecB.appendSelectAttribute("name", iB_FileFolder, false);
			qSpecB.appendSelectAttribute("hostName", iB_FvHost, false);

			int[] siteIndexesB = { iB_FvMount, iB_FileFolder };
			qSpecB.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id",
					FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexesB);
			qSpecB.appendAnd();

			int[] siteIndexes1B = { iB_FvMount, iB_FvHost };
			qSpecB.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id",
					FvHost.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes1B);
			qSpecB.appendAnd();

			int[] siteIndexes2B = { iB_FileFolder, iB_Vault };
			qSpecB.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id",
					Vault.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes2B);
			qSpecB.appendAnd();

			int[] siteIndexes3B = { iB_Vault, iB_Site };
			qSpecB.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id",
					Site.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes3B);
			qSpecB.appendAnd();

			int[] siteIndexes4B = { iB_Site, -1 };
			qSpecB.appendWhere(new SearchCondition(Site.class, "thePersistInfo.theObjectIdentifier.id",
					"=", new Long(((wt.fc.PersistenceHelper.getObjectIdentifier(site)).getId()))),
					siteIndexes4B);
			qSpecB.appendAnd();

			int[] fvHost4B = { iB_FvHost, -1 };
			qSpecB.appendWhere(
					new SearchCondition(FvHost.class, "hostType", "<>",
							FvHostType.DEFAULT),
					fvHost4B);

			qSpec.addComponent(qSpecA);
			qSpec.addComponent(qSpecB);
			QueryResult queryResult = PersistenceServerHelper.manager.query(qSpec);
			if (queryResult != null) {
				int count = 0;
				while (queryResult.hasMoreElements()) {
					Object[] results = (Object[]) queryResult.nextElement();
					if (results != null && results.length == 2) {
						// count only guards the header line, so it never exceeds 1. The
						// folder/host line is logged for every row.
						if (count == 0) {
							allGood = false;
							logger.error("Mount is not created corresponding to :: ");
							count++;
						}
						String folderName = (String) results[0];
						String hostName = (String) results[1];
						logger.error("\t Folder :" + folderName + "& \t Host   :" + hostName);
					}
				}
				if (count > 0) {
					logger.error(
							"Create mount corresponding to above folder(s) and Host(s) to use them");
				}
			}
		} catch (WTPropertyVetoException wtpve) {
			logger.error(wtpve.getLocalizedMessage(), wtpve);
			throw new WTException(wtpve);
		}
		// Collects every mount whose host belongs to this site, whatever its folder, and validates
		// them as a set.
		QuerySpec qs = new QuerySpec();
		qs.setAdvancedQueryEnabled(true);
		int indexes1 = qs.addClassList(FvMount.class, true);
		int indexes2 = qs.addClassList(FvHost.class, false);
		SearchCondition sc1 = new SearchCondition(FvMount.class, "roleBObjectRef.key.id",
				FvHost.class, "thePersistInfo.theObjectIdentifier.id");
		qs.appendWhere(sc1, indexes1, indexes2);
		qs.appendAnd();

		SearchCondition sc2 = new SearchCondition(FvHost.class, "siteReference.key.id",
				"=", ((wt.fc.PersistenceHelper.getObjectIdentifier(site)).getId()));
		qs.appendWhere(sc2, indexes2, -1);

		QueryResult qr = PersistenceHelper.manager.find(qs);
		HashMap mounts = getMountsForValidation(qr, true);

		if (mounts != null) {
			int numMountsOnHosts = getNumberOfMounts(mounts);
			// if there are no mounts on the hosts then they are valid
			if (numMountsOnHosts <= 0) {
				return isValid;
			}

			try {
				isValid = FvMountValidator.validateFvMounts(mounts, true);
			} catch (Exception exp) {
				throw new WTException(exp);
			}
			// Unmounted pairs override the validator's result with -2. This happens only when the
			// site has mounts to validate. With no mounts, 0 is returned even if unmounted pairs
			// were logged.
			if (!allGood)
				isValid = -2; // Common Error code to Mount not Create
		}
		return isValid;
	}

	/**
	 * Returns the Collection of all the RootFolders in the vault vlt.
	 **/
	@Override
	public Collection getRootFolders(Vault vlt) throws WTException {
		QuerySpec qs = new QuerySpec();
		qs.setAdvancedQueryEnabled(true);
		int rootFolderIdx = qs.appendClassList(RootFolder.class, true);
		int vaultIdx = qs.appendClassList(Vault.class, false);
		qs.appendWhere(new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id", "=",
				((PersistenceHelper.getObjectIdentifier(vlt)).getId())), vaultIdx);
		qs.appendAnd();
		qs.appendWhere(
				new SearchCondition(RootFolder.class, "vaultReference.key.id", Vault.class,
						"thePersistInfo.theObjectIdentifier.id"),
				rootFolderIdx, vaultIdx);
		OrderBy orderBy = new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber") //$NON-NLS-1$
				, false);
		// Root folders are returned in seqNumber order.
		qs.appendOrderBy(orderBy, qs.getFromClause().getPosition(RootFolder.class));

		if (logger.isDebugEnabled()) {
			logger.debug("getRootFolders: Query=" + qs);
		}
		QueryResult qr = PersistenceHelper.manager.find(qs);
		List<RootFolder> rootFolders = new ArrayList<RootFolder>();

		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			// RootFolder is the first class in the list, so it sits at index 0 of each row.
			RootFolder rootFolder = (RootFolder) o[0];
			rootFolders.add(rootFolder);
		}
		return rootFolders;
	}

	private List<RootFolder> getRootFoldersOfSite(Site aSite) throws WTException {
		List<RootFolder> rootFolders = new ArrayList<RootFolder>();
		// A null site gives an empty list rather than an exception.
		if (aSite == null) {
			return rootFolders;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getRootFoldersOfSite: Retrieving RootFolders of the site " + aSite.getName());
		}
		QuerySpec qs = new QuerySpec();
		int rootFolderIdx = qs.appendClassList(RootFolder.class, true);
		int vaultIdx = qs.appendClassList(Vault.class, false);
		qs.appendWhere(
				new SearchCondition(Vault.class, "siteReference.key.id", "=",
						((PersistenceHelper.getObjectIdentifier(aSite)).getId())),
				new int[] { vaultIdx });
		qs.appendAnd();
		qs.appendWhere(
				new SearchCondition(RootFolder.class, "vaultReference.key.id", Vault.class,
						"thePersistInfo.theObjectIdentifier.id"),
				new int[] { rootFolderIdx, vaultIdx });

		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			RootFolder rootFolder = (RootFolder) o[rootFolderIdx];
			rootFolders.add(rootFolder);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getRootFoldersOfSite: Found " + rootFolders.size() + " root folders for site.");
		}
		return rootFolders;
	}

	private List<FileFolder> getFoldersWithoutRootFolderOfSite(Site aSite) throws WTException {
		List<FileFolder> folders = new ArrayList<FileFolder>();
		if (aSite == null) {
			return folders;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getFoldersWithoutRootFolderOfSite: Retrieving FileFolders of the site " + aSite.getName()
					+ " which do not have root folder");
		}

		QuerySpec qs = new QuerySpec();
		int folderIdx = qs.appendClassList(FileFolder.class, true);
		int vaultIdx = qs.appendClassList(Vault.class, false);
		qs.appendWhere(
				new SearchCondition(Vault.class, "siteReference.key.id", "=",
						((PersistenceHelper.getObjectIdentifier(aSite)).getId())),
				new int[] { vaultIdx });
		qs.appendAnd();
		qs.appendWhere(
				new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class,
						"thePersistInfo.theObjectIdentifier.id"),
				new int[] { folderIdx, vaultIdx });
		qs.appendAnd();
		// A root folder reference id of 0 selects folders that have no root folder.
		qs.appendWhere(
				new SearchCondition(FileFolder.class, "rootFolderReference.key.id", "=",
						0L),
				new int[] { folderIdx });
		QueryResult qr = PersistenceHelper.manager.find(qs);

		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			FileFolder fileFolder = (FileFolder) o[folderIdx];
			folders.add(fileFolder);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getFoldersWithoutRootFolderOfSite: Found " + folders.size() + " folders for site.");
		}
		return folders;
	}

	/** Mounts a RootFolder on the host under the given folder name.
	 **/
	@Override
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName) throws WTException {
		// Defaults to no replacement of an existing root folder and no folder creation.
		return mountRootFolder(host, rootFolder, folderName, false, false);
	} // end of mountRootFolder

	/**
	 * @param  replaceExisting  set to true, if the existing RootFolder has to be
	 *                          replaced
	 * @deprecated
	 **/
	@Override
	@Deprecated
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, boolean replaceExisting)
			throws WTException {
		return mountRootFolder(host, rootFolder, folderName, replaceExisting, false);
	} // end of mountRootFolder

	@Override
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, String mountType)
			throws WTException {
		return mountRootFolder(host, rootFolder, folderName, mountType, false, false, false);
	}

	/**
	 * @param replaceExisting	set to true, if the existing RootFolder has to be replaced
	 * @deprecated
	 */
	@Override
	@Deprecated
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, String mountType, boolean replaceExisting)
			throws WTException {
		return mountRootFolder(host, rootFolder, folderName, mountType, replaceExisting, false, false);
	}

	/**
	 * @param  replaceExisting  set to true, if the existing RootFolder has to be
	 *                          replaced
	 * @param  createFolder     set to true, if the folder has to be created, if it
	 *                          does not exists
	 **/
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, boolean replaceExisting,
			boolean createFolder) throws WTException {
		// The boolean-only overload passes a null mount type.
		return mountRootFolder(host, rootFolder, folderName, null, replaceExisting, createFolder, false);
	}


    /************************************************Root Mount methods*********************************/ 

   /**
    * Mounts the root folder on the given host. When the host is the default node of a
    * cluster, the root folder is mounted on every node of the cluster as well.
    */    
    private RootMount mountRootFolder ( FvHost host, RootFolder folder, String path, 
                                        String mountType, boolean local,
                                        boolean isInternalCall, boolean skipMountingOnCluster ) 
        throws WTException 
            {        
        if ( logger.isDebugEnabled () ) 
        {
                logger.debug ( "Mounting root folder " + folder + " on host " + host + "." );
                logger.debug ( "path: " + path + " local: "+ local + " isInternalCall: " + 
                                    isInternalCall + " skipMountingOnCluster: " + skipMountingOnCluster );
            }
        
        RootMount savedRootMount = null;
        
        FvProperties.getInfoLogger().info ( "Mounting root folder " + folder.getName() + " on " + host.getHostName () );
        
        // Hosts that are cluster nodes are only mounted through internal calls. External callers
        // mount on the default node, and this method then repeats the mount on each node.
        if ( FvClusterServerHelper.isClusterNode ( host ) ) {
            if ( !isInternalCall ) {
                throw new WTException ( "Invalid Operation. Cannot mount on individual node in a cluster" );
                }
            }
        
        Transaction tx = new Transaction ();        
        try {
            validateMountPath ( path );
            tx.start ();
            
            PersistenceServerHelper.manager.lock ( folder );
            PersistenceServerHelper.manager.lock ( host);
            
            Vault vault = folder.getVault ();
            RootMount rootMount = RootMount.newRootMount ( host, folder );
            rootMount.setPath ( path );
            rootMount.setMountType(mountType);
            rootMount.setLocal ( local );
            validateRootMount ( rootMount );

            // The mount on the given host is saved first. It is the one that gets validated and
            // returned.
            savedRootMount = (RootMount)PersistenceHelper.manager.save ( rootMount );

            // Holds the mounts that processMountValidationStatus receives if validation fails. In
            // the cluster branch it holds only the node mounts, and the exception thrown
            // afterwards rolls back the whole transaction.
            WTHashSet mountsToDelete = new WTHashSet ();

            /*Create mounts on each cluster node */
            if ( FvClusterServerHelper.isDefaultNode ( host ) && !skipMountingOnCluster )
            {
                
                WTCollection clusterHosts =  FvClusterServerHelper.getAllClusterHosts ( 
                                                        host.getSiteReference ().getObjectId ());
                // With an empty cluster host set only the default node keeps a mount, and the
                // operation continues.
                if ( clusterHosts.size () > 0 ) 
                {
                    for (Iterator iterator = clusterHosts.persistableIterator (); iterator.hasNext (); ) 
                    {
                        FvHost tmpHost = (FvHost)iterator.next ();
                        PersistenceServerHelper.manager.lock ( tmpHost );

                        RootMount tmpMount = RootMount.newRootMount ( tmpHost, folder );
                        tmpMount.setPath ( path );
                        tmpMount.setMountType(mountType);
                        tmpMount.setLocal ( local );
                        validateRootMount ( tmpMount );

                        mountsToDelete.add ( tmpMount );
                    }
                    // Node mounts are saved in one batch, and only after every node mount has
                    // passed validateRootMount. A failure on any node therefore saves none of
                    // them.
                    PersistenceHelper.manager.save ( mountsToDelete );
                }
                else 
                {
                    logger.error ( "No hosts in cluster !!!,most probably all are standalone  " );
                }
            }
            else 
            {
                mountsToDelete.add ( savedRootMount );
            }
            
            //Verify/validate root mount 
            FvMountStatus status = null;
            MethodContext methodContext= MethodContext.getContext();
            // An absent MethodContext entry counts as false, so validation runs unless a caller
            // has set the flag to true.
            Boolean skipMountValdationAtStartup= (Boolean)methodContext.get("skipMountValdationAtStartup")==null?Boolean.FALSE:(Boolean)methodContext.get("skipMountValdationAtStartup");
            if(!skipMountValdationAtStartup) {
                //URL of the SITE for which the mount is invalid. Required by processMountValidation
                String siteURL = host.getSite().getUrl();
                try {
                    // A validation exception is reported the same way as an UNKNOWN status, after
                    // the saved mounts are passed to processMountValidationStatus.
                    status = validateRootMount ( folder, savedRootMount );
                }
                catch ( WTException wte ) {
                    processMountValidationStatus ( mountsToDelete, siteURL );
                    throw new WTException ( "wt.fv.fvResource", invalidMountKey ( FvMountStatus.UNKNOWN ), null);
                }

                if ( !status.equals ( FvMountStatus.VALID ) ) 
                {
                    //many mounts might have been saved in this case (because of cluster) so better delete them here.
                    processMountValidationStatus ( mountsToDelete, siteURL );

                    throw new WTException ( "wt.fv.fvResource", invalidMountKey ( status ), null );
                }
            }else{
            	 logger.debug("In StandardFvService.mountRootFolder : Skipping mount validation as value of SKIP_MOUNT_VALIDATION_AT_STARTUP is "+skipMountValdationAtStartup);
            }

            QueryResult qr = PersistenceHelper.manager.navigate ( folder, 
                                                                  "fileFolder",
                                                                  RootFolderFileFolderLink.class );
            // No file folders under the root folder yet, so the automatic folder is considered.
            // Otherwise each existing child is mounted instead.
            if ( qr.size () == 0 ) 
            {
                //The auto folder is added once the number of hosts of the site that are
                //not a cluster's default node equals the number of mounts to the folder
                //that are not on a default node.
                
                int maxSlaveNode=0;
                
                // Counts the site's hosts that are not a cluster default node. Example: three
                // hosts, one of them a default node, gives 2. The auto folder is added only once
                // the root folder has two mounts on non-default hosts.
                Enumeration allType= getAllHosts(host.getSite());
                while (allType.hasMoreElements()) {
                    FvHost hostObj= (FvHost ) allType.nextElement();
                    if(FvClusterServerHelper.isDefaultNode(hostObj)){
                        continue;
                    }
                    maxSlaveNode++;
                }
                Vector allRootMoutOfGivenType= getMountsToRootFolder(folder);
                for(int i=0; i<allRootMoutOfGivenType.size(); i++){
                    RootMount rootMount2= (RootMount) allRootMoutOfGivenType.get(i);
                    if(FvClusterServerHelper.isDefaultNode(rootMount2.getHost ())){
                       
                        allRootMoutOfGivenType.remove(rootMount2);
                    } 
                }
                if(maxSlaveNode==allRootMoutOfGivenType.size()){
                    if ( vault.getSite ().isLocalMaster () ) {
                        try {
                            addLocalAutoFolder ( folder );
                            }
                        catch ( WTException te ) {
                            throw new WTException ( te, "wt.fv.fvResource", 
                                                "55",
                                                new Object[] {
                                                    path
                                                    } 
                                                );
                            }
                        }
                    else 
                    {
                        //Need to first broadcast the config changes since there may be new 
                        //storage vaults and folder created locally (due to the mount operation)
                        //which will be managed by the master, and hence need to be populated 
                        //locally to be able to add the local auto folder  
                        logger.debug ("Broadcasting Config..." );
                        MasterHelper.service.broadcastConfig ( vault.getSite () );
                        logger.debug ( "Broadcasting Config...Done." );
                        
                        try {
                            addRemoteAutoFolder ( vault, folder );
                            }
                        catch ( WTException te ) {
                            throw new WTException ( "wt.fv.fvResource", 
                                                "50",
                                                new Object[] {
                                                    folder.getName (),
                                                    path } );
                            }                    
                        }//end else local master
                    }//end if maxSlaveNode
                }//end if qr == 0 
            else 
            {        
                //Do a mount on each of the children
                ContentStorageManager contentManager = ContentManagerFactory.getContentManager(mountType);
                while ( qr.hasMoreElements () ) {
                    FileFolder child = (FileFolder)qr.nextElement ();
                    getFvService ().mountFolder ( host, child, 
                                                  savedRootMount.getPath () + 
                                                  contentManager.getPathSeperator () + 
                                                  child.getName (), 
                                                  local, isInternalCall,skipMountingOnCluster);
                }//end while
            }

            // Setting tx to null marks the commit, so the finally block rolls back only when
            // something threw first.
            tx.commit ();
            tx = null;         
          }
        catch ( WTPropertyVetoException we ) {
          throw new WTException ( we );
          }
        catch (WTException e ) {
            logger.error(e.getLocalizedMessage());
            WTMessage wm = new WTMessage("wt.fv.fvResource", "54",
                                 new Object[] {folder.getName ()}); 
            throw new WTException(e, wm);       
        }  
        finally {
          if( tx != null ) 
          {       
              tx.rollback();           
          }
        }
        return savedRootMount;
    }

    /**
     * Convenience method that creates a new RootFolder and mounts it on the given
     * FvHost, using the default mount type.
     */
    public RootFolder createRootFolder(Vault vault,
                                       FvHost host,
                                       String path )
                 throws WTException 
           {
        return createRootFolder(vault,host,path, ContentManagerFactory.getDefaultMountType());
    }

   /**
    * Creates a new RootFolder and mounts it on the given FvHost.
    */
    public RootFolder createRootFolder(Vault vault,
                                       FvHost host,
                                       String path,
                                       String mountType ) throws WTException {
        Site site = vault.getSite ();
        // The same site checks run in the single-argument createRootFolder. Here they reject the
        // request before any transaction starts.
        if ( site.getStatus () == 2 ) {
            logger.error ("Cannot add a new root folder. Site " + site.getName () + " is not online" );
            throw new WTException ("wt.fv.fvResource", "38", new Object[] { site.getName ()} );
            }
        if ( site.isReadOnly () ) {
          logger.error ( "Cannot add a new root folder. Site " + site.getName () + " is set to read only" );
          throw new WTException ( "wt.fv.fvResource", "39", new Object[] { site.getName ()} );
          }
        
        Transaction tx = new Transaction();
        try 
        {
            tx.start();          
            // Creating and mounting share one transaction, so a failed mount also removes the new
            // root folder.
            RootFolder rootFolder = FvHelper.service.createRootFolder(vault);
                
            FvHelper.service.mountRootFolder ( host, rootFolder, path, mountType, false);
            tx.commit();
            tx = null;
            // The cached count is changed only after the commit. A value of -1 means nothing is
            // cached, and that stays untouched rather than becoming 0. Example: a cached 4 becomes
            // 5.
            int count =getValidFolderCountFromCache(vault);
            if (count !=-1){
                putValidFolderCountInCache(vault,count+1); 
            }
            return rootFolder;
        }
        catch (WTException e) {
            logger.error("Root Folder Creation failed. "+e.getLocalizedMessage(), e);
            throw new WTException("wt.fv.fvResource", "40", null);
            }    
        finally {
          if (tx != null) {
            tx.rollback();
            }
          }
    }//end method createRootFolder


    //This method will NOT do any mount processing, since at time of creating
    //the rootfolder, it is initially empty
    public RootFolder createRootFolder (Vault vault) throws WTException {
        Site site = vault.getSite ();
        if ( site.getStatus () == 2 ) {
            logger.error ("Cannot add a new root folder. Site " + site.getName () + " is not online" );
            throw new WTException ("wt.fv.fvResource", "38", new Object[] { site.getName ()} );
            }
        if ( site.isReadOnly () ) {
          logger.error ( "Cannot add a new root folder. Site " + site.getName () + " is set to read only" );
          throw new WTException ( "wt.fv.fvResource", "39", new Object[] { site.getName ()} );
          }
    

        RootFolder rootFolder = RootFolder.newRootFolder ();
        try {
            //We keep the root folders with names as vaultName_RootFolder and then append
            //the seq number to make it unique.
            rootFolder.setName ( vault.getName () + "_" + "RootFolder" );
            rootFolder.setDomainRef ( vault.getDomainRef () );
            // A negative number tells addRootFolder to put this folder after the highest existing
            // one.
            rootFolder.setSeqNumber (-1);//will be set properly in addRootFolder
            rootFolder.setEnabled ( true ); 
            rootFolder.setReadOnly(false);             
           
            rootFolder = addRootFolder ( vault, rootFolder, true );
            }
        catch ( WTPropertyVetoException pve ) {
            logger.error (pve.getLocalizedMessage (), pve );
            }

        return rootFolder;
    }
    
  /**
   * This method gets all the root mounts on the hosts of the given site.
   */
  public Vector getSiteRootMounts ( Site site ) throws WTException {
      Vector rootMounts = new Vector ();

      QuerySpec qs = new QuerySpec ();
      // Only the mount column is selected. The host class is joined in only to filter on its site,
      // and RootMount's role A is its host.
      int mountPos = qs.addClassList ( RootMount.class, true );
      int hostPos = qs.addClassList ( FvHost.class, false );
      qs.appendWhere ( new SearchCondition ( FvHost.class, "siteReference.key.id",
                                             "=", PersistenceHelper.getObjectIdentifier (site).getId () ), 
                                             hostPos, -1 );
      qs.appendAnd ();
      qs.appendWhere ( new SearchCondition ( FvHost.class, "thePersistInfo.theObjectIdentifier.id",
                                             RootMount.class, 
                                             "roleAObjectRef.key.id" ), 
                                             hostPos, mountPos );

      QueryResult qr = PersistenceHelper.manager.find ( qs );
      while ( qr.hasMoreElements () ) {
          // Each row is an array indexed by class-list position. An empty result gives an empty
          // Vector.
          Object mount = ((Object[])qr.nextElement ())[ mountPos ];
          rootMounts.addElement ( mount );
          }

      return rootMounts;
  }

  
    public RootFolder addRootFolder (Vault vault, RootFolder rootFolder, boolean appendSeqNumber )
                 throws WTException 
    {
        Transaction tx = new Transaction();
        try 
            {             
            tx.start();
            // Locking the vault serializes sequence allocation, so two concurrent adds to the same
            // vault cannot pick or shift the same number.
            PersistenceServerHelper.manager.lock(vault);
            int lowestSeqNumber = 0;
            int tmpSeqNumber = 0;
            int incomingSeqNumber = rootFolder.getSeqNumber();
            int nextSeqNumber = incomingSeqNumber;

            // Get all the rootfolders for the vault whose seq number is greater 
            // than or equal to the current
            QuerySpec spec = new QuerySpec(RootFolder.class);                
            spec.appendWhere(new SearchCondition(RootFolder.class, 
                                                 "vaultReference.key.id", 
                                                 "=", 
                                                 PersistenceHelper.getObjectIdentifier(vault).getId()));
            spec.appendAnd();                                                               
              
            spec.appendWhere(new SearchCondition(RootFolder.class, 
                                                 "seqNumber", 
                                                 ">=", 
                                                 incomingSeqNumber ));
            // The shifting loop below only works if rows arrive in ascending seqNumber order.
            // Example: incoming 2 with existing 2, 3 and 5 moves 2 to 3 and 3 to 4, leaves 5
            // alone, and frees 2 for the new folder.
            spec.appendOrderBy(new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber"), 
                                                             false), 
                                           spec.getFromClause ().getPosition (RootFolder.class));
            QueryResult qr = PersistenceHelper.manager.find(spec);
              logger.debug("addRootFolder: "+spec);

            while (qr.hasMoreElements()) {
                RootFolder r = (RootFolder) qr.nextElement();
                tmpSeqNumber = r.getSeqNumber();
                // After the loop this holds the seqNumber of the last row read, which is the
                // highest one when rows are ascending. With no rows it stays 0.
                lowestSeqNumber = tmpSeqNumber;
                // Only a positive incoming number causes shifting. A negative number (append at
                // the end) or 0 never renumbers existing folders.
                if ((nextSeqNumber > 0) && (nextSeqNumber == tmpSeqNumber)){
                    nextSeqNumber++;
                    //update the current root folder
                    r.setSeqNumber(nextSeqNumber);
                    PersistenceHelper.manager.save(r);
                }
            }
            
            if (incomingSeqNumber < 0 ) {
                // Appends after the highest existing number. Example: existing 1, 2, 3 gives 4; a
                // vault with no root folders gives 1. An incoming 0 is kept as 0.
                rootFolder.setSeqNumber(lowestSeqNumber+1);
            }            

            try {
                rootFolder.setVaultReference( ObjectReference.newObjectReference( vault ) );
                // When appendSeqNumber is false the name is kept exactly as given.
                if(appendSeqNumber){
                rootFolder.setName ( rootFolder.getName () + "_" + rootFolder.getSeqNumber () ); }
                else {
                rootFolder.setName ( rootFolder.getName ()); }
            }
            catch ( WTPropertyVetoException pve ) {
                logger.error (pve.getLocalizedMessage (), pve );
                }
            rootFolder = (RootFolder)PersistenceHelper.manager.save ( rootFolder );
              
            tx.commit();
            tx = null;
        }
        finally 
        {
            if (tx != null) 
            {
                tx.rollback();
            }        
        }
        return rootFolder;
    }  
    
  
  
  /************************************************Recovery methods*********************************/
  
  
  public Hashtable findAllContHolderClasses ( Class ofThisParticularType ) throws WTException {
      Hashtable classNamesMap = new Hashtable ();
      Vector listOfNonAbstractSubtypeNames = new Vector ();

      // Walks all descendants of wt.content.ContentHolder. With a null filter every concrete type
      // is taken; otherwise only the filter type and its subtypes.
      ClassInfo ci = WTIntrospector.getClassInfo ( "wt.content.ContentHolder" );
      ClassInfo subTypes[] = ci.getDescendentInfos ();

      for ( int i = 0; i < subTypes.length ; i ++ ) {
          Class type = subTypes[ i ].getConcreteClass ();

          //type will be null for abstract classes
          if ( type != null ) {
              if ( ofThisParticularType != null ) {
                  //if the type is either the parameter type or a child of that type 
                  //then only it gets included
                  if ( ofThisParticularType.isAssignableFrom( type ) ) {
                      addDescendent ( classNamesMap, subTypes[ i ], type );
                      listOfNonAbstractSubtypeNames.add ( type.getName () );
                      }
                  }
              else {
                  addDescendent ( classNamesMap, subTypes[ i ], type );
                  listOfNonAbstractSubtypeNames.add ( type.getName () );
                  }
              }
          }// end for
        // The key wt.fc.WTObject always holds the names of all types taken, even when that list is
        // empty.
        classNamesMap.put ( "wt.fc.WTObject", listOfNonAbstractSubtypeNames );
        
      return classNamesMap;
    }
  
  
  /**
   * Keeps the mount's current mount type and changes only the path.
   */
  public void updateRootMount(RootMount rootMount, String path) throws WTPropertyVetoException, WTException {
      updateRootMount(rootMount,path, rootMount.getMountType());
  }
  
  
  public void updateRootMount(RootMount rootMount, String path, String mountType) throws WTPropertyVetoException, WTException {
      RootFolder rootFolderMounted = rootMount.getRootFolder();
      FvHost hostOld = rootMount.getHost();
      
        // This check has no internal-call exception, so a mount on a cluster node can never be
        // updated directly, only through its default node.
        if ( FvClusterServerHelper.isClusterNode ( hostOld ) ) {                
            throw new WTException ( "Invalid Operation. Cannot mount on individual node in a cluster" );
            }
        
        boolean isClusterMapping = FvClusterServerHelper.isDefaultNode ( hostOld );
        WTHashSet savedRootMounts = null;
        
        Transaction tx= new Transaction();
        try 
        {
            // Path length and mount type are checked before the transaction starts. A null
            // mountType skips the type check.
            if ( !InterSvrComHelper.isFilePathLengthValid ( path ) ) 
            {
                throw new WTException("wt.clients.filevault.filevaultResource", "526", null); 
            }
            String mountTypes=FvProperties.getMountTypes();
            if(mountType!=null && !mountTypes.contains(mountType)){
                throw new WTException ( "wt.fv.fvResource", "INVALID_MOUNT_TYPE", new Object[] { mountType } );
            }
              
          tx.start();
          
            /***************Update rootMount to be the *master* mount*******************/
            savedRootMounts = new WTHashSet ();
            RootMount savedRootMount = null;

          // For a default node, the same path and type go to every cluster mount of the folder and
          // to the default mount, and all are saved in one batch.
          if ( isClusterMapping ) {
            savedRootMounts = FvClusterServerHelper.getAllClusterMounts( hostOld.getSite (), 
                                                                         rootFolderMounted );
            if ( savedRootMounts.size () == 0 ) {
                logger.error ( "Only updating default mount,no cluster nodes present" );
                }

            savedRootMounts.add ( rootMount );
            for(Iterator iterator = savedRootMounts.persistableIterator (); iterator.hasNext (); ) {
                RootMount mount = (RootMount)iterator.next ();
                mount.setPath ( path );
                mount.setMountType ( mountType );                
                }
            savedRootMounts = ( WTHashSet)PersistenceHelper.manager.save ( savedRootMounts );
            // Picks the saved copy of the default mount out of the saved set, so validation sees
            // the persisted object.
            savedRootMount = (RootMount)savedRootMounts.getReference ( rootMount ).getObject ();
            }
          else {
            rootMount.setPath ( path );
            rootMount.setMountType ( mountType );
            savedRootMount = (RootMount) PersistenceHelper.manager.save ( rootMount );
            savedRootMounts.add ( savedRootMount );
            }

         //Need to verify/validate remapping
        FvMountStatus status = null;
        String siteURL = hostOld.getSite().getUrl();
        try {
            status = validateRootMount ( rootFolderMounted, savedRootMount );
            }
        catch ( WTException wte ) {
            processMountValidationStatus ( savedRootMounts, siteURL );
            throw new WTException ( "wt.fv.fvResource", invalidMountKey ( FvMountStatus.UNKNOWN ), null );
            }

        if ( !status.equals ( FvMountStatus.VALID ) ) 
        {
            processMountValidationStatus ( savedRootMounts, siteURL );
            throw new WTException ( "wt.fv.fvResource", invalidMountKey ( status ), null );
            }
             
          /**************Update fvMount*********************************************/
          QueryResult folders = PersistenceHelper.manager.navigate ( rootFolderMounted, 
                                                                     "fileFolder", 
                                                                     RootFolderFileFolderLink.class );
          // A null navigate result is treated as a folder with no file folders.
          int size = 0;
          if(folders !=null){
              size= folders.size ();
          }
          if ( size == 0 ) {
                // Unlike mountRootFolder, this count includes every host of the site, default
                // nodes too. The auto folder is only added when the mount count equals it.
                Enumeration allType= getAllHosts(hostOld.getSite());
                int maxSlaveNode=0;
                int totalMounts=0;
                while (allType.hasMoreElements()) {
                    allType.nextElement();
                    maxSlaveNode++;
                }
                Vector allRootMoutOfGivenType= getMountsToRootFolder(rootFolderMounted);
            
                            try {
                                if(maxSlaveNode ==allRootMoutOfGivenType.size()){
                                    Vault vault = rootFolderMounted.getVault ();
                                    if ( vault.getSite ().isLocalMaster () ) {
                                    
                                        addLocalAutoFolder ( rootFolderMounted );
                                        }// end if localMaster
                                    else {
                                        // When this site is not the local master, only a
                                        // ReplicaVault gets a remote auto folder. Other vaults get
                                        // none here.
                                        if ( vault instanceof ReplicaVault ) {
                                    
                                            //Need to first broadcast the config changes since there may be new 
                                            //storage vaults and folder created locally (due to the mount operation)
                                            //which will be managed by the master, and hence need to be populated 
                                            //locally to be able to add the local auto folder
                                            logger.debug("Broadcasting Config..." );
                                            MasterHelper.service.broadcastConfig ( vault.getSite () );
                                            logger.debug("Broadcasting Config...Done." );
                                            addRemoteAutoFolder ( vault, rootFolderMounted );        
                                        }
                                    }//end else !local master
                                }//end if
                            }//end try
                            catch ( WTException te ) {
                                throw new WTException ( "wt.fv.fvResource", 
                                                    "55",
                                                    new Object[] {
                                                        path
                                                    } ); 
                            }                    
        }
        else 
        {
          Enumeration e = folders;
          WTSet updatedFvMounts = new WTHashSet ();
          // Cluster mounts of the file folders are looked up on the local site, not on the site of
          // hostOld.
          Site localSite = InterSvrComHelper.service.getLocalSite ();
          
          while ( e.hasMoreElements () ) {
              FileFolder folder = (FileFolder)e.nextElement ();
              WTHashSet mounts = null;
              
              if ( FvClusterServerHelper.isDefaultNode ( hostOld ) ) {
                  mounts = FvClusterServerHelper.getAllClusterMounts ( localSite, folder, true );
                  }
              else {
                  FvMount mount = FvClusterServerHelper.getFvMount ( folder, hostOld );
                  if ( mount != null ) {
                      mounts = new WTHashSet ();
                      mounts.add ( mount );
                      } 
                  else {
                      logger.debug ( "No mount present for " + folder + " on host " + hostOld );
                      }
                  }            
              if ( mounts != null ) 
              {
                for ( Iterator iterator = mounts.persistableIterator (); iterator.hasNext (); ) 
                { 
                    FvMount mount = (FvMount)iterator.next ();           
                    //Check for the separators which are being used by the user to give mount path
                    //as there is no validation
                    String tempPathSep = "\\"; 
                    for (int i=0; i<fileSeperators.size() ; i++)
                    {
                        if(path.lastIndexOf(fileSeperators.get(i))!=-1){   
                            tempPathSep = fileSeperators.get(i).toString();
                        break;}
                        
                    } 
                    String serverProtSepWWW = folder.getName().toString();
                    // The folder's mount path is derived from the new root path, the folder name
                    // and the separator found above.
                    BackupedPath backupedPath= new BackupedPath (path,serverProtSepWWW,tempPathSep);                                
                    mount.setPath ( backupedPath.getAbsolutePath());
                    // Mounts found through a default node are marked VALID here. Other mounts stay
                    // UNKNOWN until validateRelatedFvMounts runs.
                    if ( FvClusterServerHelper.isDefaultNode ( hostOld ) ) {
                        mount.setStatus ( FvMountStatus.VALID );
                        }
                    else {
                        //Status is unknown until the mount is validated
                        mount.setStatus ( FvMountStatus.UNKNOWN );
                    }
                    updatedFvMounts.add ( mount );
                }//end for
                }//end if mount != null            
              }//end while
          
          PersistenceHelper.manager.save ( updatedFvMounts );
          
          validateRelatedFvMounts ( rootFolderMounted );
    	}    	    	
        tx.commit();
        tx=null;
      }//end try
      catch (WTException e) {
            logger.error(e.getLocalizedMessage());
            WTMessage wm = new WTMessage("wt.fv.fvResource", "51",
                                 new Object[] {rootFolderMounted.getName ()}); 
            throw new WTException(e, wm);       
      }
      finally {
          if(tx !=null){
              tx.rollback();
            }
      }
    }
  
  
  public void unmountRootFolder ( FvHost host, RootFolder folder ) throws WTException {
      unmountRootFolder ( host, folder, false );
  }
  

  /**
   * Unmounts the root folder and all its child folders from the given host. When the
   * host is the default node of a cluster, the mounts on all cluster nodes are deleted too.
   */   
  private void unmountRootFolder ( FvHost host, RootFolder folder, boolean isInternalCall ) 
      throws WTException {
        if ( logger.isDebugEnabled () ) {
            logger.debug ( "Unmounting folder " + folder + " from host " + host + "." );
            logger.debug ( "isInternalCall: " + isInternalCall );
            }
        
        if ( FvClusterServerHelper.isClusterNode ( host ) ) {
                if ( !isInternalCall ) {
                    throw new WTException ( "Invalid Operation. Cannot mount on individual node in a cluster" );
                    }
            }

        Transaction tx = new Transaction ();
        try 
        {
            tx.start();
            
            PersistenceServerHelper.manager.lock ( folder );
            PersistenceServerHelper.manager.lock ( host);
            
            // A host with no mount for this folder raises key 10, and the transaction is rolled
            // back.
            RootMount mount = getMountForRootFolder ( folder, host );
            if ( mount == null ) {
                throw new WTException ( "wt.fv.fvResource", "10", null);
                }

            Enumeration allFileFolders = getFvService ().getAllFoldersForRootFolder ( folder );
            
            //Unmount the children if the folder is not childless.
              if ( allFileFolders != null ) {
                while ( allFileFolders.hasMoreElements () ) {
                    FileFolder child = (FileFolder)allFileFolders.nextElement ();
                    unmountFolder ( host, child, isInternalCall );            
                  }
              }                    
              
            // All cluster hosts of the local site are locked before their mounts are deleted. The
            // default mount is then deleted in the same call as the node mounts.
            if ( FvClusterServerHelper.isDefaultNode ( host ) ) {
                Site localSite = InterSvrComHelper.service.getLocalSite ();
                
                WTCollection qrClusterNodes = FvClusterServerHelper.getAllClusterHosts ( 
                                                                            localSite.getPersistInfo ().getObjectIdentifier () );
                for ( Iterator iterator = qrClusterNodes.persistableIterator (); iterator.hasNext (); ) {
                    FvHost tmpHost = (FvHost)iterator.next ();
                    PersistenceServerHelper.manager.lock ( tmpHost );
                    }

                //Delete the mounts on the cluster nodes together with the default node's mount
                WTHashSet clusterMounts = FvClusterServerHelper.getAllClusterMounts ( localSite, 
                                                                                      folder );
                logger.info ( "Deleting mounts on cluster nodes " + clusterMounts.size () );
                clusterMounts.add ( mount );

                PersistenceHelper.manager.delete ( clusterMounts );
                }
            else {
                PersistenceHelper.manager.delete ( mount );
                }
            
            tx.commit();
            tx = null;
        }
        finally 
        {
            if (tx != null) 
            {
                tx.rollback();
            }        
        }
    }

  public RootFolder updateRootFolder ( RootFolder folder, boolean enabled, boolean readOnly ) throws WTException {
      logger.trace ( "In updateRootFolder " + folder.getName () );
      Transaction tx = new Transaction ();
      try 
      {
          tx.start ();
          // The folder is locked before it is re-read, so the state restored below cannot change
          // before the save in this transaction.
          PersistenceServerHelper.manager.lock ( folder, FvProperties.REVAULTING_LOCK_TIME, 1 );
          // The update works on a freshly restored copy, so only enabled and readOnly change.
          // Other fields of the caller's object are not written back.
          RootFolder restoredFolder = (RootFolder)PersistenceServerHelper.manager.restore ( folder );
          try {
              restoredFolder.setEnabled ( enabled );
              restoredFolder.setReadOnly ( readOnly );
              }
          catch ( WTPropertyVetoException pve ) {
              throw new WTException ( pve );
              }
          PersistenceHelper.manager.save ( restoredFolder );
          logger.trace ( "Updating RootFolder [" + restoredFolder.getName () + "] ReadOnly = " + readOnly + ", Enabled = " + enabled );
          tx.commit ();
          tx = null;
          return restoredFolder;
      }
      finally 
      {
          if (tx != null) 
          {
              tx.rollback();
          }        
      }
  } //lock for synchronizing revaulting procedure

    /**
     * Unsets DefaultTarget flag on old defaultTarget for a given site.
     * Returns name of the old defaultTarget. If there was not old defaultTarget
     * returns empty string.
     */
    @Override
    public String unsetOldDefaultTargetForSite(Site site)
            throws WTException {

        QuerySpec qs = null;
        QueryResult qr = null;
        String vltNm;

        try {
            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            long siteId = ((Long) (PersistenceHelper.getObjectIdentifier(site).getId())).longValue();
            int vault = qs.addClassList(ReplicaVault.class, true);
            int[] idx = new int[]{vault};
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id", "=", siteId));

            qr = PersistenceServerHelper.manager.query(qs);

            if (!qr.hasMoreElements()) {
                return "";
            }

            // Only the first flagged vault of the site is cleared. Any others keep the flag.
            ReplicaVault obj = (ReplicaVault) ((Object[]) qr.nextElement())[0];
            vltNm = obj.getName();

            try {
                obj.setDefaultTargetForSystemObjects(false);
            } catch (WTPropertyVetoException e) {
                // A veto is only logged; the vault is saved anyway.
                logger.error("", e);
            }
            PersistenceHelper.manager.save(obj);

        } catch (QueryException e) {
            throw new WTException(e);
        }

        return vltNm;
    }

    /**
     * Returns default target replica vault for a given site
     */
    @Override
    public ReplicaVault getDefaultTargetForSite(Site site)
            throws WTException {

        // A null site is logged and answered with null instead of an exception.
        if (site == null) {
            logger.error("Wrong argument of the method getDefaultTargetVault: site = <" + site);
            return null;
        }

        QuerySpec qs = null;
        QueryResult qr = null;

        long siteId = ((Long) (PersistenceHelper.getObjectIdentifier(site).getId())).longValue();

        VaultCache cache = getVaultCache();

        // A cache hit skips the database. A miss that finds no row caches nothing, so the query
        // repeats on every call.
        ReplicaVault result = cache.getDefaultTargetForSite(siteId);

        if (result != null) {
            return result;
        }

        try {

            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            int vault = qs.addClassList(ReplicaVault.class, true);
            int[] idx = new int[]{vault};
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(ReplicaVault.class, "siteReference.key.id", "=", siteId), idx);

            qr = PersistenceServerHelper.manager.query(qs);

            if (!qr.hasMoreElements()) {
                return null;
            }

            result = (ReplicaVault) ((Object[]) qr.nextElement())[0];

            // Only the first matching vault is cached; further matches are logged as an error.
            cache.putDefaultTargetForSite(siteId, result);

            if (qr.hasMoreElements()) {
                logger.error("getDefaultTargetForSite: The Site [" + site + "] can't have more then one Default target vault.");
            }

        } catch (QueryException e) {
            throw new WTException(e);
        }

        return result;
    }

    /**
     * Unsets DefaultTarget flag on old defaultSysTarget.
     * Returns name of the old defaultSysTarget. If there was not old defaultSysTarget
     * returns empty string.
     */
    @Override
    public String unsetOldDefaultSysTarget() throws WTException {

        String vltNm;
        QuerySpec qs = null;
        QueryResult qr = null;

        try {
            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            int vault = qs.addClassList(FvVault.class, true);
            int[] idx = new int[]{vault};
            // No site filter: this looks at flagged vaults of every site and clears only the
            // first.
            qs.appendWhere(new SearchCondition(FvVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);

            qr = PersistenceServerHelper.manager.query(qs);

            if (!qr.hasMoreElements()) {
                return "";
            }

            FvVault obj = (FvVault) ((Object[]) qr.nextElement())[0];
            vltNm = obj.getName();

            try {
                obj.setDefaultTargetForSystemObjects(false);
            } catch (WTPropertyVetoException e) {
                logger.error("", e);
            }
            PersistenceHelper.manager.save(obj);

        } catch (QueryException e) {
            throw new WTException(e);
        }

        return vltNm;
    }

    @Override
    public FvVault getDefaultSysTarget() throws WTException {

        QuerySpec qs;
        QueryResult qr;

        VaultCache cache = getVaultCache();
        FvVault result = cache.getDefaultSystemTarget();
        if (result != null) {
            return result;
        }

        try {

            qs = new QuerySpec();
            qs.setAdvancedQueryEnabled(true);

            int vault = qs.addClassList(FvVault.class, true);
            // Joining Site and filtering on localMaster limits the result to vaults of the local
            // master site.
            int site = qs.addClassList(Site.class, false);
            int[] idx = new int[]{vault};
            qs.appendWhere(new SearchCondition(FvVault.class, "defaultTargetForSystemObjects", "TRUE"), idx);
            qs.appendAnd();
            qs.appendWhere(
                    new SearchCondition(FvVault.class,
                            "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"),
                    new int[]{vault, site}
            );
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(Site.class, "localMaster", "TRUE"), new int[]{site});
            qr = PersistenceServerHelper.manager.query(qs);
            // When several vaults carry the flag, only the first row is returned and cached.
            if (qr.size() > 1) {
                logger.warn("There are more than one 'Default system target' vaults on master site.");
                logger.warn("Please reset 'Default system target' flag on one of the vaults and perform revaulting.");
            }
            if (!qr.hasMoreElements()) {
                return null;
            }
            result = (FvVault) ((Object[]) qr.nextElement())[0];
            cache.putDefaultSystemTarget(result);
        } catch (QueryException e) {
            throw new WTException(e);
        }

        return result;
    }


    @Override
    public void addRecordedObjectHistory(final Recordable Object, final ChangeOperation operation, final String comments) throws WTException {
        logger.trace(" --- In addRecordedObjectHistory -- Object : " + Object.getClass().getName()
                + " Operation : " + (operation != null ? operation.toString() : ("null")));
        Recordable originalObj = Object;
        // operation must not be null here. For MODIFY the stored state is read again through a
        // fresh reference, so it can be compared with the in-memory object passed in.
        if (operation.equals(ChangeOperation.MODIFY)) {
            originalObj = (Recordable) new ReferenceFactory().getReference(PersistenceHelper.getObjectIdentifier(Object).toString()).getObject();
        }
        RecordedObjectHistory recordHistory = null;
        RecordedObjectHistory recordedObject = RecordedObjectHistory.newRecordedObjectHistory();
        try {
            // Without comments, the stack traces of all live threads are stored as the comment
            // text.
            if (comments == null) {
                final Map<Thread, StackTraceElement[]> stackTraceMap = Thread.getAllStackTraces();
                recordedObject.setComments(stackTraceMap.toString());
            } else {
                recordedObject.setComments(comments);
            }
            recordedObject.setOperation(operation);
            recordedObject.setRecordedObject(Object);
            recordedObject.setInstance(getXML(Object));
            // The history record is saved first because each attribute row below references the
            // saved record.
            recordHistory = (RecordedObjectHistory) PersistenceHelper.manager.save(recordedObject);
        } catch (final WTPropertyVetoException e) {
            throw new WTException(e);
        }
        if (operation.equals(ChangeOperation.MODIFY)) {
            final HashMap<String, Object> methodsWithMismatch = getChangedattributes(Object, originalObj);
            final WTHashSet recordedObjecthistorySet = new WTHashSet();
            // One row is written per changed attribute name. The previous state is left unset when
            // the old value is null, and all rows go in with a single insert.
            for (final String a : methodsWithMismatch.keySet()) {
                final Object m = methodsWithMismatch.get(a);
                RecordedHistory recordedHistory = RecordedHistory.newRecordedHistory();
                try {
                    recordedHistory.setRecordedObject(Object);
                    recordedHistory.setRecordHistoty(recordHistory);
                    recordedHistory.setChangedAttribute(a);
                    if (m != null) {
                        recordedHistory.setPreviousState(m.toString());
                    }
                    recordedObjecthistorySet.add(recordedHistory);
                } catch (final WTPropertyVetoException e) {
                    throw new WTException(e);
                }
            }
            PersistenceServerHelper.manager.insert(recordedObjecthistorySet);
        }

    }

    @Override
    public Enumeration getAllFoldersForRootFolder(RootFolder RootFolder) throws WTException {
        QueryResult result = new QueryResult();
        // A root folder that is not persistent yields an empty result instead of a query.
        if (PersistenceHelper.isPersistent(RootFolder)) {
            result = PersistenceHelper.manager.navigate(RootFolder,
                    "fileFolder",
                    RootFolderFileFolderLink.class);
        }
        return result;
    }

    private static String getXML(Persistable pPersistable) throws WTException {

        try {

            StringWriter stringWriter = new StringWriter();
            DOMDocumentWriter domWriter = new DOMDocumentWriter(stringWriter);

            // Generate the DOM, to hold and encode the object.
            Document dtd = DOMDocumentGenerator.newDOMDocumentGenerator(
                    "wt.xml.WTIntrospectorToDOMDocumentGenerator").createDOMDocument();
            DOMTreeEncoder treeEncoder = null;

            // Encode the object, and write the resulting DOM to the string.
            treeEncoder = new DOMTreeEncoder(dtd, pPersistable);
            pPersistable.writeExternal(treeEncoder);
            Element root = (Element) treeEncoder.getTree();
            // A null tree is only reported on standard error; writing still goes ahead.
            if (root == null)
                System.err.println("DOMTreeEncoding == null");
            domWriter.write(root);
            domWriter.flush();
            // The text is taken from the string writer after the flush, so nothing buffered in the
            // DOM writer is lost.
            String xmlFile = stringWriter.toString();
            domWriter.close();
            return xmlFile;
        } catch (XMLMechanismException xmlme) {
            throw new WTException(xmlme);
        } catch (IOException ioe) {
            throw new WTException(ioe);
        } catch (SQLException sqle) {
            throw new WTException(sqle);
        } catch (DatastoreException dse) {
            throw new WTException(dse);
        }
    }

    protected static FileFolder getActiveFolderFromCache(Vault vault) {
        return getActiveFolderCache().getActiveFolder(vault);
    }

    protected static Vault getVaultFromCache(FileFolder folder) {
        return getActiveFolderCache().getVault(folder);
    }

    protected static void putActiveFolderInCache(Vault vault, FileFolder folder) {
        getActiveFolderCache().putActiveFolder(vault, folder);
    }

    protected static void removeActiveFolderFromCache(FileFolder folder) {
        getActiveFolderCache().removeActiveFolder(folder);
    }

    protected static void removeActiveFolderFromCache(Vault vault) {
        getActiveFolderCache().removeActiveFolder(vault);
    }

    protected static int getValidFolderCountFromCache(Vault vault) {
        Integer cnt = (Integer) getActiveFolderCache().get("VaultActiveFolderCount" + vault);
        logger.debug("getValidFolderCountFromCache v: " + vault + ", cnt:" + cnt);
        // -1 means no count is cached for this vault. The key is built from the vault's string
        // form.
        return (cnt != null ? cnt.intValue() : -1);
    }

    protected static void putValidFolderCountInCache(Vault vault, int cnt) {
        logger.debug("putValidFolderCountInCache v: " + vault + ", cnt:" + cnt);
        getActiveFolderCache().put("VaultActiveFolderCount" + vault, new Integer(cnt));
    }

    private static boolean checkAndLockAutoFolderCreate(Vault vault) {
        ActiveFolderCache cache = getActiveFolderCache();
        logger.debug("checkAndLockAutoFolderCreate get lock: " + cache.get("AutoFolderLock" + vault));
        // The cache entry under this key acts as a per-vault marker. It is checked again inside
        // the synchronized block so that two threads passing the first check cannot both take it.
        String key = "AutoFolderLock" + vault;
        if (cache.get(key) == null) {
            synchronized (MY_LOCK) {
                if (cache.get(key) == null) {
                    logger.debug("checkAndLockAutoFolderCreate put lock: " + MY_LOCK);
                    cache.put(key, MY_LOCK);
                    // Returns true only if the entry read back is this class's lock object, i.e.
                    // this call placed it. Every true result must be followed by
                    // unlockAutoFolderCreate for the same vault, or later calls keep returning
                    // false.
                    if (MY_LOCK.equals(cache.get("AutoFolderLock" + vault))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static void unlockAutoFolderCreate(Vault vault) {
        logger.debug("unlockAutoFolderCreate vault: " + vault);
        getActiveFolderCache().remove("AutoFolderLock" + vault);
    }

    public static FileFolder getActiveFolder(Vault vault) throws FvFileCanNotBeStored {
        return getActiveFolder(vault, false);
    }

    /**
     * Returns the active folder of the vault. If none is found and the vault
     * does not create folders automatically, the vault is marked read-only.
     */
    public static FileFolder getActiveFolder(Vault vault, boolean is) throws FvFileCanNotBeStored {
        FileFolder activeFolder = findAndGetActiveFolder(vault, is);
        // Only a vault without auto-create is marked read-only here. Any failure while marking is
        // logged and swallowed, and the caller still gets null.
        if (activeFolder == null) {
            if (!vault.isAutoFolderCreate()) {
                try {
                    markVaultReadOnlyAndNotify(vault);
                } catch (Exception e) {
                    logger.error("Exception occured while marking vault read only");
                }
            }
        }
        return activeFolder;
    }

    public static FileFolder findAndGetActiveFolder(Vault vault) throws FvFileCanNotBeStored {
        return findAndGetActiveFolder(vault, false);
    }

    /**
     * Returns the active folder of the vault, from the cache if it is still
     * below the file threshold, otherwise from the database.
     */
    public static FileFolder findAndGetActiveFolder(Vault vault, boolean is) throws FvFileCanNotBeStored {
        FileFolder activeFolder = getActiveFolderFromCache(vault);
        if (activeFolder != null) {
            // FV_FILES_TRESHOLD checked only if USE_FV_FILES_TRESHOLD is TRUE
            if (FvProperties.USE_FV_FILES_TRESHOLD) {
                try {
                    // A cached folder that has reached the threshold is dropped and looked up
                    // again in the database. If counting fails, the error is only logged and the
                    // cached folder is still used.
                    if (getNumberFilesInFolder(activeFolder, is) >= FvProperties.FV_FILES_TRESHOLD) {
                        activeFolder = null;
                    }
                } catch (WTException e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        }
        if (activeFolder == null) {
            activeFolder = getActiveFolderFromDatabase(vault, is);
            if (activeFolder != null)
                putActiveFolderInCache(vault, activeFolder);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("[findAndGetActiveFolder] Is Vault: " + vault + " auto folder create enabled: " + vault.isAutoFolderCreate());
            if (vault.isAutoFolderCreate()) {
                logger.debug("[findAndGetActiveFolder] Current folder count for vault: " + vault + " is: " + getValidFolderCountFromCache(vault));
            }
        }

        // getValidFolderCountFromCache returns -1 when no count is cached. So this branch also
        // runs before any database lookup has stored a count, not only when one or no usable
        // folder remains.
        if ((vault.isAutoFolderCreate()) && (getValidFolderCountFromCache(vault) <= 1))
            autoFolderCheckAndCreate(vault);

        return activeFolder;
    }

    public static boolean shouldMarkVaultReadOnly(Vault vault) throws FvFileCanNotBeStored {
        boolean shouldReadOnly = false;
        // Only write-enabled vaults are ever proposed for read-only. Auto-create vaults are judged
        // by their active root folders, other vaults by whether an active folder exists.
        if (vault.isWriteEnabled()) {
            if (vault.isAutoFolderCreate()) {
                QueryResult activeRootFolders = getActiveRootFolders(vault);
                if (activeRootFolders.size() <= 0) {
                    shouldReadOnly = true;
                }
            } else {
                FileFolder afolder = findAndGetActiveFolder(vault);
                if (afolder == null) {
                    shouldReadOnly = true;
                }
            }

        }

        return shouldReadOnly;
    }

    public static void markVaultReadOnlyAndNotify(Vault vault) throws wt.util.WTException {
        // mark vault as read-only in a separate transaction
        if (vault.isWriteEnabled()) {
            Transaction transaction = null;
            try {
                transaction = new Transaction();
                transaction.start();
                vault = (Vault) PersistenceHelper.manager.lockAndRefresh(vault);
                // Checked again after lockAndRefresh because the stored vault may differ from the
                // caller's copy. The save still runs if it is already read-only.
                if (vault.isWriteEnabled()) {
                    vault.setReadOnly(true);
                }
                PersistenceHelper.manager.save(vault);
                transaction.commit();
                transaction = null;
            } catch (Exception e) {
                logger.error("Error occured while saving vault status", e);
            } finally {
                if (transaction != null)
                    transaction.rollback();
                // onSaveFailure runs on every path once the vault was write-enabled on entry,
                // including after a successful commit. It receives the refreshed vault when
                // lockAndRefresh succeeded.
                try {
                    StandardFvService service = (StandardFvService) ManagerServiceFactory.getDefault().getManager(StandardFvService.class);
                    service.onSaveFailure(vault);
                } catch (wt.util.WTPropertyVetoException wtpve) {
                    throw new WTException(wtpve);
                }
            }
        }
    }

    private static FileFolder getActiveFolderFromDatabase(Vault vault, boolean is) throws FvFileCanNotBeStored {
        FileFolder activeFolder = null;
        FileFolder theSavedFolder = null;
        ObjectReference theRoot = null;
        QuerySpec qsf;
        int matchCount = 0;
        QueryResult qrf = null;

        try {
            qsf = new QuerySpec();
            int f = qsf.addClassList(FileFolder.class, true);

            int[] index = new int[]{f, -1};
            qsf.appendWhere(new SearchCondition(FileFolder.class,
                            "vaultReference.key.id", "=",
                            ((Long) PersistenceHelper.getObjectIdentifier(vault).getId()).longValue()),
                    index);
            qsf.appendAnd();
            qsf.appendWhere(new SearchCondition(FileFolder.class,
                    "enabled", "TRUE"), index);
            qsf.appendAnd();
            qsf.appendWhere(new SearchCondition(FileFolder.class,
                    "readOnly", "FALSE"), index);
            if (vault.isAutoFolderCreate()) {
                int g = qsf.addClassList(RootFolder.class, false);
                qsf.appendAnd();
                qsf.appendWhere(new SearchCondition(FileFolder.class,
                                "rootFolderReference.key.id", RootFolder.class, "thePersistInfo.theObjectIdentifier.id"),
                        new int[]{f, g});
                qsf.appendAnd();
                qsf.appendWhere(new SearchCondition(RootFolder.class, "enabled", "TRUE"),
                        new int[]{g, -1});
                qsf.appendAnd();
                qsf.appendWhere(new SearchCondition(RootFolder.class, "readOnly", "FALSE"),
                        new int[]{g, -1});

                // Rows are ordered by root folder seqNumber before folder seqNumber, so all
                // folders of one root folder arrive together. The loop below relies on this to
                // count one root folder's folders and stop at the next root.
                qsf.appendOrderBy(new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber"), false),
                        new int[]{qsf.getFromClause().getPosition(RootFolder.class)});

            }
            qsf.appendOrderBy(new OrderBy(new ClassAttribute(FileFolder.class, "seqNumber"), false),
                    new int[]{qsf.getFromClause().getPosition(FileFolder.class)});

            if (logger.isDebugEnabled()) {
                logger.debug("qsf =" + qsf);
            }

            qrf = PersistenceHelper.manager.find((StatementSpec) qsf);

            while (qrf.hasMoreElements()) {
                theSavedFolder = (FileFolder) ((Persistable[]) qrf.nextElement())[0];
                if (logger.isDebugEnabled()) {
                    logger.debug("value of use_fv_files_threshold property is" + FvProperties.USE_FV_FILES_TRESHOLD);
                    logger.debug("Actual number of files in folder" + theSavedFolder + "are =" + getNumberFilesInFolder(theSavedFolder, is));
                    logger.debug("Threshold value is =" + FvProperties.FV_FILES_TRESHOLD);
                }
                // FV_FILES_TRESHOLD checked only if USE_FV_FILES_TRESHOLD is TRUE
                if (FvProperties.USE_FV_FILES_TRESHOLD) {
                    if (getNumberFilesInFolder(theSavedFolder, is) >= FvProperties.FV_FILES_TRESHOLD) {
                        // folder is full: mark it read-only as administrator
                        SessionContext oldcontext = SessionContext.newContext();
                        Transaction theTransaction = new Transaction();
                        boolean enforced = SessionServerHelper.manager.setAccessEnforced(false);
                        try {
                            // Serializes marking full folders read-only across threads in this
                            // server. The folder is locked for the revaulting lock time and then
                            // restored, so the read-only flag is set on the stored copy rather
                            // than on the copy read by the query.
                            synchronized (object) {
                                SessionHelper.manager.setAdministrator();
                                theTransaction.start();
                                PersistenceServerHelper.manager.lock(theSavedFolder, FvProperties.REVAULTING_LOCK_TIME, 1);

                                FileFolder lockedFolder = (FileFolder) PersistenceServerHelper.manager.restore(theSavedFolder);
                                lockedFolder.setReadOnly(true);
                                StandardMasterService.ReplicaOverflowListener trl = new StandardMasterService.ReplicaOverflowListener(lockedFolder);
                                // The overflow listener is registered before the save inside the
                                // same transaction, so it is tied to this read-only change.
                                Transaction.addTransactionListener(trl);
                                PersistenceHelper.manager.save(lockedFolder);
                                logger.debug("Folder [" + lockedFolder.getName() + "]" + " exeeded file limit." + "  Setting it as read-only");
                                theTransaction.commit();
                                theTransaction = null;
                            }
                        } finally {
                            SessionServerHelper.manager.setAccessEnforced(enforced);
                            if (theTransaction != null) {
                                theTransaction.rollback();
                            }
                            SessionContext.setContext(oldcontext);
                        }
                        // A full folder is never returned; the loop moves on to the next candidate
                        // in query order.
                        theSavedFolder = null;
                        continue;
                    }
                }

                if (vault.isAutoFolderCreate()) {
                    boolean isMountValid = isAnyMountNotValid(theSavedFolder);
                    logger.debug("For AutoFolderCreate type of value valid mounts not present is " + isMountValid);
                    // isAnyMountNotValid returning true means at least one mount is not valid, and
                    // the folder is skipped.
                    if (isMountValid) {
                        logger.warn("One or more mounts for the folder " + theSavedFolder.getName() + " are either not validated or validated to be not valid.");
                        continue;
                    }
                    // count the valid folders of the first root folder found
                    if (theRoot == null) {
                        theRoot = theSavedFolder.getRootFolderReference();
                        activeFolder = theSavedFolder;
                        matchCount = 1;
                    } else if (theRoot.equals(theSavedFolder.getRootFolderReference())) {
                        matchCount++;
                    } else {
                        break;
                    }
                } else if (isAnyMountNotValid(theSavedFolder)) {
                    logger.warn("One or more mounts for the folder " + theSavedFolder.getName() + " are either not validated or validated to be not valid.");
                    continue;
                } else {
                    logger.debug("Found Active FvFolder " + theSavedFolder);
                    activeFolder = theSavedFolder;
                    break;
                }
            }
        } catch (QueryException e) {
            logger.error("Error occured in getActiveFolderFromDatabase API", e);
            throw new FvFileCanNotBeStored(e);
        } catch (WTException wte) {
            logger.error("Error occured in getActiveFolderFromDatabase API", wte);
            throw new FvFileCanNotBeStored(wte);
        }

        // The count is cached only for auto-create vaults, and it is 0 when no usable folder was
        // found. findAndGetActiveFolder uses it to decide whether to create folders.
        if (vault.isAutoFolderCreate())
            putValidFolderCountInCache(vault, matchCount);

        logger.debug("Returning value as" + activeFolder);

        return activeFolder;

    }

    /**
     * Auto folder creation runs at most once per vault at a time. The lock taken by
     * checkAndLockAutoFolderCreate is released only in the outer finally of run().
     */
    private static void autoFolderCheckAndCreate(final Vault vault){
        if (checkAndLockAutoFolderCreate(vault)){
            logger.debug("checkAndLockAutoFolderCreate returned true for vault"+vault)                ;
            // The principal and session context are read on the calling thread, because the pool
            // thread runs under a new MethodContext of its own.
            final MethodContext context = MethodContext.getContext();
            /**
             * Local class to create an auto folder in its own transaction and separate thread
             */
            final class CreateAutoFolder implements Runnable {
                private Vault vault = null;
                private Object currentUser = null;
                private Object sessionContext = null;
                
                public CreateAutoFolder(Vault vault, Object currentUser, Object sessionContext) {
                    this.vault = vault;
                    this.currentUser = currentUser;
                    this.sessionContext = sessionContext;;
                }
                
                public void run() {
                    try {
                        logger.debug("*** Creating new auto folder for vault " + vault);
                        MethodContext context = new MethodContext("", null);
                        context.setEffectivePrincipal(this.currentUser);
                        context.setSessionContext(this.sessionContext);
                        Transaction transaction = new Transaction();
                        boolean accessControlled = SessionServerHelper.manager.setAccessEnforced(false);
                        try {
                            transaction.start();
                            if (!vault.getSite().isLocalMaster()) {
                                addRemoteAutoFolder(vault);
                            }
                            else {
                                addLocalAutoFolder(vault);
                            }
                            transaction.commit();
                            // Clearing the reference after commit means the finally block rolls
                            // back only when the commit was not reached.
                            transaction = null;
                            logger.debug("folder added to vault=" + vault);
                            // The cached folder count is raised only after a successful commit.
                            int folderCount = getValidFolderCountFromCache(vault);
                            putValidFolderCountInCache(vault,++folderCount );
                        }
                        catch (WTException wte) {
                            logger.error(wte.getLocalizedMessage(), wte);
                        }
                        finally {
                            if (transaction != null) {
                                transaction.rollback();
                            }
                            logger.debug(" *** End new auto folder for vault " + vault);
                            // Access enforcement is put back to its earlier state, and the
                            // thread's context is unregistered, whether or not creation failed.
                            SessionServerHelper.manager.setAccessEnforced(accessControlled);
                            context.unregister();
                        }
    
                    }
                    finally{
                        unlockAutoFolderCreate(vault);
                        logger.debug("Auto Folder creation is unlocked for vault"+vault);
                    }
                } // end run()
    
            }// end class CreateAutoFolder implements Runnable
    
            CreateAutoFolder createVolume = new CreateAutoFolder(vault, context.getEffectivePrincipal(), context
                    .getSessionContext());
            logger.debug("putting CreateAutoFolder to thread pool, vault:"+vault);
            pool.execute(createVolume);

        }else{
            logger.debug("checkAndLockAutoFolderCreate returned false for vault"+vault);
        }
          
    }

    /**
     * Return the writable, enabled root folders of a Vault, ordered by sequence number.
     */
    private static QueryResult getActiveRootFolders(Vault vault) {
        // Returns null if the query fails. Folders are ordered by ascending seqNumber.
        QueryResult rootFolderResult = null;
        try {
            QuerySpec newQuery = new QuerySpec(RootFolder.class );
            int wherePosition[] = {};
            newQuery.appendWhere(new SearchCondition(RootFolder.class, "vaultReference.key.id", "=",
                    PersistenceHelper.getObjectIdentifier(vault).getId()), wherePosition);            
            newQuery.appendAnd();
            newQuery.appendWhere(new SearchCondition(RootFolder.class, "readOnly", "FALSE"),wherePosition);
            newQuery.appendAnd();
            newQuery.appendWhere(new SearchCondition(RootFolder.class, "enabled", "TRUE"),wherePosition);
            OrderBy orderBy = new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber"), false);
            int position[] = new int[1];
            position[0] = newQuery.getFromClause().getPosition(RootFolder.class);
            newQuery.appendOrderBy(orderBy, position);
            rootFolderResult = PersistenceHelper.manager.find((StatementSpec) newQuery);
        }
        catch (WTException wte) {
            logger.error(wte.getLocalizedMessage(), wte);
        }
        return rootFolderResult;
    }

    public static int getAutoFolderNameAppend(RootFolder rootfolder) throws WTException {
        QuerySpec newQuery = new QuerySpec(FileFolder.class );
        int wherePosition[] = {};
        newQuery.appendWhere(new SearchCondition(FileFolder.class, "rootFolderReference.key.id", "=",
                PersistenceHelper.getObjectIdentifier(rootfolder).getId()), wherePosition);
        newQuery.appendAnd();
        newQuery.appendWhere(new SearchCondition(FileFolder.class, "seqNumber", ">=", -1),wherePosition);
        OrderBy orderBy = new OrderBy(new ClassAttribute(FileFolder.class, "seqNumber"), true);
        int position[] = new int[1];
        position[0] = newQuery.getFromClause().getPosition(FileFolder.class);
        newQuery.appendOrderBy(orderBy, position);
        QueryResult queryResult = PersistenceHelper.manager.find((StatementSpec) newQuery);

        // Folders are sorted by descending seqNumber, so the first one read is the newest. Its
        // name suffix after the last underscore is parsed, so "x_7" gives 7. Returns 1 when the
        // root folder has no folders. A name with no underscore is parsed whole, and a non-numeric
        // suffix throws NumberFormatException.
        int lastSeqNumber = 1;
        if (queryResult.hasMoreElements()) {
            FileFolder folder = (FileFolder) queryResult.nextElement();
            String folderName = folder.getName();
            String lastPartOfTheName = folderName.substring(folderName.lastIndexOf("_") + 1);
            lastSeqNumber = new Integer(lastPartOfTheName);
        }

        return lastSeqNumber;

    }

    private static int getNumberFilesInFolderFromDB(FileFolder folder,boolean forced) throws WTException {
        int totalObjects = 0;
        try {
            // On a replica site, unless forced, replicated items are counted only when
            // LOCAL_REPLICA or DISABLEREPLCONTENTCOPY is set. Otherwise the count stays 0. A
            // master site, or a forced call, counts stored items.
            if (!folder.getVault().getSite().isLocalMaster() && !forced) {
                if (FvProperties.LOCAL_REPLICA || FvProperties.DISABLEREPLCONTENTCOPY) {
                    QuerySpec spec = new QuerySpec();
                    spec.setAdvancedQueryEnabled( true );
                    int position = spec.addClassList( ReplicatedItem.class, false );
                    spec.appendWhere(new SearchCondition(ReplicatedItem.class, "folderReference.key.id",
                            "=", PersistenceHelper.getObjectIdentifier(folder).getId()), position, -1);
                    SQLFunction sqlfunction = SQLFunction.newSQLFunction( "COUNT", KeywordExpression.COLUMN_WILDCARD );
                    spec.appendSelect( sqlfunction, false );
                    logger.debug( spec.toString() );
                    QueryResult queryResult = PersistenceServerHelper.manager.query( spec );
                    if (queryResult.size() > 0) {
                        Object[] o = (Object[]) queryResult.nextElement();

                        // The COUNT value arrives as a BigDecimal.
                        totalObjects = ( (BigDecimal) o[ 0 ] ).intValue();
                    }
                }
            }
            else {
                QuerySpec spec = new QuerySpec();
                spec.setAdvancedQueryEnabled( true );
                int position = spec.addClassList( StoredItem.class, false );
                spec.appendWhere(new SearchCondition(StoredItem.class, "folderReference.key.id",
                        "=", PersistenceHelper.getObjectIdentifier(folder).getId()), position, -1);
                SQLFunction sqlfunction = SQLFunction.newSQLFunction( "COUNT", KeywordExpression.COLUMN_WILDCARD );
                spec.appendSelect( sqlfunction, false );
                logger.debug( spec.toString() );
                QueryResult queryResult = PersistenceServerHelper.manager.query( spec );
                while (queryResult.hasMoreElements()) {
                    Object[] o = (Object[]) queryResult.nextElement();
                    totalObjects += ( (BigDecimal) o[ 0 ] ).intValue();
                }
            }
            logger.debug("getNumberFilesInFolderFromDB: Found " + totalObjects
                    + " files in active folder with id" + PersistenceHelper.getObjectIdentifier(folder).getId());
        }
        catch (WTException wte) {
            // A failed query is logged, and the count read so far, usually 0, is returned.
            logger.error(wte.getLocalizedMessage(), wte);
        }
        return totalObjects;
    }

    private static int getAutoFolderSeqNo(RootFolder rootfolder) throws WTException {
        QueryResult queryResult = null;
        // Returns the highest folder seqNumber plus one, so 4 becomes 5. Returns -1 when the root
        // folder has no folders.
        int seqFolderNumber = -1;
        try {
            QuerySpec newQuery = new QuerySpec(FileFolder.class );
            int wherePosition[] = {};
            newQuery.appendWhere(new SearchCondition(FileFolder.class, "rootFolderReference.key.id",
                    "=", PersistenceHelper.getObjectIdentifier(rootfolder).getId()), wherePosition);
            OrderBy orderBy = new OrderBy(new ClassAttribute(FileFolder.class, "seqNumber"), true);
            int position[] = new int[1];
            position[0] = newQuery.getFromClause().getPosition(FileFolder.class);
            newQuery.appendOrderBy(orderBy, position);
            queryResult = PersistenceHelper.manager.find((StatementSpec) newQuery);
            if (queryResult.hasMoreElements()) {
                FileFolder latestFileFolder = (FileFolder) queryResult.nextElement();
                seqFolderNumber = latestFileFolder.getSeqNumber() + 1;
            }
            return seqFolderNumber;
        }
        catch (QueryException qe) {
            throw new WTException(qe);
        }
        catch (WTException wte) {
            throw new WTException(wte);
        }

    }

    private static boolean hasActiveFolders(Vault vault) {
        boolean hasActiveFolders = false;
        try {
            if (getActiveFolder(vault) != null) {
                hasActiveFolders = true;
            }

        }
        catch (FvFileCanNotBeStored fvFileCannotBeStored) {
            hasActiveFolders = false;
        }
        return hasActiveFolders;
    }

    public static FvHost getMyFvHost() throws WTException {
        try {
            HostCache hostCache = getHostCache();
            logger.debug("In getMyFvHost");
            logger.debug(" hostCache = " + hostCache);
            // Hosts are cached under one fixed key. On a miss the cache is filled and read again.
            FvHost[] cacheHostArray = (FvHost[]) hostCache.get("FvHostCacheKey");
            logger.debug(" cacheHostArray = " + cacheHostArray);


            if (cacheHostArray != null) {
                logger.debug(" cacheHostArray.length " + cacheHostArray.length);
            }
            else {
                logger.debug(" cacheHostArray == null");
                boolean localSiteExists = putHostArrayToHostCache();
                logger.debug(" localSiteExists = " + localSiteExists);
                // Null means no local site exists. It is not an error.
                if (!localSiteExists) {
                    logger.debug(" Returning null from getMyFvHost");
                    return null;
                }
                cacheHostArray = (FvHost[]) hostCache.get("FvHostCacheKey");
                logger.debug("Again collecting cacheHostArray =  " + cacheHostArray);
                if (cacheHostArray == null) {
                    throw new FvException("wt.fv.fvResource", "12", null);
                }
                logger.debug(" cacheHostArray.length " + cacheHostArray.length);
            }

            for (int host = 0; host < cacheHostArray.length; host++) {
                logger.debug("getMyFvHost: numOfHosts = " + cacheHostArray.length);
                FvHost a_host = cacheHostArray[ host ];
                logger.debug(" FvHost a_host =  " + a_host);
                logger.debug("Checking Host " + a_host.getHostName());
                try {
                    // The default cluster node is never returned. The first host whose name
                    // resolves to this machine wins. A name that does not resolve is logged and
                    // skipped.
                    if (!FvClusterServerHelper.isDefaultNode(a_host) && RMIServer.isLocalHost(a_host.getHostName())) {
                        logger.debug("Found FvHost: " + a_host);
                        return a_host;
                    }
                }
                catch (UnknownHostException e) {
                    logger.error("Cannot resolve host " + a_host.getHostName(), e);
                }
            }
        }
        catch (IOException ex) {
            logger.error("Error while connecting to hosts", ex);
            throw new FvException("wt.fv.fvResource", "12", null);
        }
        // No host matched this machine, so resource message 12 is thrown.
        logger.warn(" no local host found in DB ");
        throw new FvException("wt.fv.fvResource", "12", null);
    }

    public static FvMount getLocalMount(FileFolder folder) throws WTException {
        FvMount mount = getFvMountFromCache(folder, getMyFvHost());
        logger.debug("Found FvMount " + mount);
        return mount;
    }

    private Selector[] getSelectors(Selector s) throws WTException
    {
      QuerySpec queryspec = new QuerySpec(FvPolicyRule.class);
      queryspec.appendWhere(new SearchCondition(FvPolicyRule.class,"selector.ownerRef.key"
                ,"=",(ObjectIdentifier)s.getOwnerRef().getKey()));
      Enumeration enm = PersistenceServerHelper.manager.query(queryspec);

      Vector selectors       = new Vector();


      // Each copy carries only owner, type and state of a rule with the same owner as the given
      // selector.
      while (enm.hasMoreElements()){

         FvPolicyRule pr = (FvPolicyRule) enm.nextElement();
         Selector selector = Selector.newSelector();
         selector.setOwnerRef(pr.getSelector().getOwnerRef());
         selector.setTypeId(pr.getSelector().getTypeId());
         selector.setStateName(pr.getSelector().getStateName());
         selectors.addElement(selector);
      }
      Selector[] sel = new Selector[selectors.size()];
      selectors.copyInto(sel);
      return sel;
    }

    private FvVault getVaultFromDB(Selector sel, Selector[] policyArray) {
        FvVault vault = null;
        boolean found = false;
        
        Selector newSelector = null;

        try {
            newSelector = Selector.newSelector();
            newSelector.setOwnerRef(sel.getOwnerRef());
            newSelector.setTypeId(sel.getTypeId());
            newSelector.setStateName(sel.getStateName());
        }
        catch (WTException wte) {
            return vault;
        }

        // Search order: exact type and state, then the same type with state "ALL", then the parent
        // class with the original state again. The search stops at TOP_CLASS, or when a class has
        // no parent.
        while (true) { //search through Classes hierarchy
            for (int ii = 0; ii < policyArray.length; ii++) {
                if ((newSelector.getTypeId()).equals(policyArray[ ii ].getTypeId())
                        && (newSelector.getStateName()).equals(policyArray[ ii ].getStateName())) {
                    FvPolicyRule policyRule;
                    try {
                        policyRule = getPolicyRule(newSelector);
                    }
                    catch (WTException wte) {
                        return null;
                    }
                    vault = (FvVault) (policyRule.getVaultReference().getObject());
                    // A rule whose vault is not write enabled is passed over, and the search goes
                    // on.
                    if (vault.isWriteEnabled()) {
                        found = true;
                        break;
                    }
                }
            }//end for

            if (found) {
                break;
            }

            //search detected =ALL= in selector
            newSelector.setStateName("ALL");
            for (int i = 0; i < policyArray.length; i++) {
                if ((newSelector.getTypeId()).equals(policyArray[ i ].getTypeId())
                        && (newSelector.getStateName()).equals(policyArray[ i ].getStateName())) {
                    FvPolicyRule policyRule;
                    try {
                        policyRule = getPolicyRule(newSelector);
                    }
                    catch (WTException wte) {
                        return null;
                    }
                    vault = (FvVault) policyRule.getVaultReference().getObject();
                    if (vault.isWriteEnabled()) {
                        found = true;
                        break;
                    }
                }
            }//end for

            if (found || newSelector.getTypeId().equals(Selector.TOP_CLASS)) {
                break;
            }

            //continue with the parent class
            try {
                Class parentClass = WTIntrospector.getClassInfo(newSelector.getTypeId()).getParentClassInfo()
                        .getBusinessClass();
                if (parentClass == null) {
                    break;
                }
                newSelector.setTypeId(WTIntrospector.getClassInfo(parentClass).getBusinessClass().getName());
                newSelector.setStateName(sel.getStateName());
            }
            catch (WTIntrospectionException wtie) {
                // search again with the current selector
            }
        }

        // The vault variable may still hold the last matched vault that was not write enabled, so
        // it is cleared.
        if (found == false) {
            vault = null;
        }
        return vault;
    }

    static boolean lockFilesExist(FvFolder folder) throws WTException {

        FvMount mount = null;
        try {
            // With no local mount, or a mount path that is not a directory, no lock files are
            // reported.
            mount = getLocalMount(folder);
        }
        catch (wt.fv.FvException fe) {
            mount = null;
        }
        if (mount == null) {
            return false;
        }

        String path = mount.getPath();
        String type = FvHelper.service.getMountType(mount);
        ContentStorageManager manager = ContentManagerFactory.getContentManager(type);
        ContentFile folderDir = manager.createNewFile(path);
        if (!folderDir.isDirectory()) {
            return false;
        }

        ContentFile[] files = folderDir.listFiles(new ContentFileFilter() {

            // Only the first ".lock" entry is accepted, so the listing holds at most one file. The
            // caller only checks whether it is empty.
            boolean alreadyFound = false;

            public boolean accept(ContentFile itemFile) {
                if (!alreadyFound) {
                    try {
                        alreadyFound = itemFile.getName().endsWith(".lock");
                        return alreadyFound;
                        
                    } catch (ObjectStorageException e) {
                        logger.error(e);
                        return false;
                    } 
                }
                return false;
            }
        });
        
        if (files.length > 0 ) {
            return true;
        }
        
        return false;
    }

    
    
    
    @Deprecated
    private DeletedFilesStatistics cleanUpFolder(ContentFile folderDir, FileFolder folder) throws WTException {
        logger.trace("Entered cleanUpFolder(dir, folder) method");
        DeletedFilesStatistics stats = new DeletedFilesStatistics();

        ContentStorageManager manager = ContentManagerFactory
                .getContentManager(ContentManagerFactory.getDefaultMountType());
        ContentFile listFile = manager.createNewFile(FvProperties.CLEANUP_TEMP_DIR, "CLUPLST");

        try {
            BackupedFile backupedFile = new BackupedFile(ContentManagerFactory.getDefaultMountType(),
                    FvProperties.CLEANUP_TEMP_DIR, "CLUPLST");
            OutputStream fos = manager.getContentFileWriter(backupedFile.getFirstContentFile()).getOutputStream(
                    backupedFile, false);
            final DataOutputStream listOut = new DataOutputStream(fos);
            ContentFile sortedListfile = null;

            try {
                try {
                    // The filter always returns false and is used only for its side effect of
                    // writing each numeric file name as a long to the listing. Names that do not
                    // parse give -1 and are left out.
                    folderDir.listFiles(new ContentFileFilter() {

                        public boolean accept(ContentFile itemFile) throws ObjectStorageException {
                            long number = checkFileName(itemFile.getName());

                            if (number >= 0) {
                                try {
                                    listOut.writeLong(number);
                                }
                                catch (IOException ex) {
                                    logger.trace("cleanUpFolder: caught IOException creating dir listing");
                                    int i = 1 / 0;
                                }
                            }

                            return false;
                        }
                    });
                }
                catch (ArithmeticException ex) {
                    throw new WTException("wt.fv.fvResource", "18", null);
                }
                finally {
                    // The listing is closed before sorting, so every written number is in the file
                    // when it is read back.
                    listOut.close();
                }

                logger.trace("Finished creating a directory listing");
                sortedListfile = FileSort.sortFile(listFile);
                logger.trace("Finished sorting the directory listing");
                
                try (InputStream reader = manager.getContentFileReader(sortedListfile).fetchContentStream();
                        DataInputStream in = new DataInputStream(reader)) {
                    int bufSize = FvProperties.CLEANUP_BUF_SIZE;
                    Vector itemNumbersVector = new Vector(bufSize);
                    boolean fileExhausted = false;

                    // The listing is consumed in batches of CLEANUP_BUF_SIZE numbers. A failed
                    // readLong marks the end of the file. The last, possibly empty, batch is still
                    // passed on, and an empty batch yields empty statistics.
                    while (!fileExhausted) {
                        for (int v = 0; v < bufSize; v++) {
                            try {
                                itemNumbersVector.addElement(new Long(in.readLong()));
                            }
                            catch (IOException ex) {
                                fileExhausted = true;
                                break;
                            }
                        }
                        
                        logger.trace("Finished creating the vector of file numbers");
                        DeletedFilesStatistics newStatistics = cleanUpFilesInFolder(folderDir, itemNumbersVector, folder);
                        logger.trace("Finished updating the statistics");
                        stats.updateStatistics(newStatistics);
                        itemNumbersVector.removeAllElements();
                    }
                }
                logger.trace("Successfully closed DataInputStream");
            }
            catch (WTException e) {
                logger.debug(e.getMessage(), e);
                throw new WTException(e, "wt.fv.fvResource", "18", null);
            }
            finally {
                // The sorted copy is removed whether or not the cleanup succeeded.
                if (sortedListfile != null) {
                    sortedListfile.delete();
                }

            }
            return stats;
        }
        catch (IOException e) {
            throw new WTException(e, "wt.fv.fvResource", "18", null);
        }
    }

    @Deprecated
    private DeletedFilesStatistics cleanUpFilesInFolder(ContentFile folderDir, Vector vector, FileFolder folder)
            throws WTException {
        logger.trace("Entered cleanUpFilesInFolder method");
        DeletedFilesStatistics stats = new DeletedFilesStatistics();
        long largestValue, currentNumber = -1;
        Enumeration numbers = vector.elements();

        if (numbers.hasMoreElements()) {

            QuerySpec sqls = new QuerySpec( FvItem.class );
            sqls.appendWhere(new SearchCondition(FvItem.class, "folderReference.key.id", "=",
                    PersistenceHelper.getObjectIdentifier(folder).getId()));
            sqls.appendAnd();
            // The range is bounded by the first and last numbers of the batch, so the vector must
            // already be in ascending order.
            sqls.appendWhere(new SearchCondition(FvItem.class, "uniqueSequenceNumber", true, new AttributeRange(
                    ((Long) vector.firstElement()).longValue(), ((Long) vector.lastElement()).longValue())));
            sqls.appendOrderBy(new OrderBy(new ClassAttribute(FvItem.class, "uniqueSequenceNumber"), false), sqls
                    .getFromClause().getPosition(FvItem.class));
            QueryResult results = PersistenceHelper.manager.find(sqls);
            logger.trace("Finished executing query");

            while (numbers.hasMoreElements()) {
                largestValue = ((Long) numbers.nextElement()).longValue();
                while (results.hasMoreElements() && currentNumber < largestValue) {
                    FvItem item = (FvItem) results.nextElement();
                    currentNumber = item.getUniqueSequenceNumber();
                    if (currentNumber < largestValue) {                        
                        
                        logger.debug("Possibly corrupted DB: item #" + currentNumber 
                                + " has no file in " + folderDir.getAbsolutePath());
                    }
                }
                // A file is removed when the query has already passed its number, or when the
                // results are exhausted below it. With no items at all, currentNumber stays -1 and
                // every listed file is deleted.
                if ((largestValue < currentNumber) || (largestValue > currentNumber && !results.hasMoreElements())) {
                    if (deleteFile(folderDir, StoredItem.buildFileName(largestValue))) {
                        stats.updateDeletedNum();
                    }
                    else {
                        stats.updateUndeletedNum();
                    }
                }

            }

        }

        return stats;
    }

    private long checkFileName(String fileName) {
        try {
            // File names are 14 hexadecimal characters, so "0000000000001f" gives 31. Any other
            // length, or a name that does not parse, gives -1 and is skipped by the caller.
            if (fileName.length() != 14) { return -1; }
            return Long.parseLong(fileName, 16);
        }
        catch (NumberFormatException nfe) {
            logger.debug("File name of unknown format: not an FvItem:" + fileName);
            return -1;
        }
    }

    /**
     * deletes the given file unless a matching ".lock" file exists
     */
    @Deprecated
    private boolean deleteFile(ContentFile dir, String fileName) {
        // A ".lock" companion file keeps the file in place and yields false. Storage errors are
        // logged and also yield false, so callers only learn whether the file was deleted.
        try {
            if (ContentManagerFactory.getContentManager(dir.getMountType())
                    .createNewFile(dir.getAbsolutePath(), fileName + ".lock").exists()) {
                return false;
            }
            ContentFile file = ContentManagerFactory.getContentManager(dir.getMountType())
                    .createNewFile(dir.getAbsolutePath(), fileName);
            if (!file.delete()) {
                logger.debug("File " + file.getAbsolutePath() + " could not be deleted.");
                return false;
            }
            logger.debug("File " + file.getAbsolutePath() + " deleted.");
            return true;
        } catch (ObjectStorageException ex) {
            logger.error(ex);
            return false;
        }
    }

    /**
     * verifies that there are no duplication problems with mount objects
     */
    public static void validateMount(FvMount mount) throws WTException {
        // Mounts are matched on host and folder. A mount that is not yet persistent fails on any
        // match. A stored mount passes only when the single match is itself, and fails if a second
        // match exists.
        QueryResult qr = PersistenceHelper.manager.find(FvMount.class, mount.getHost(),
                "host", mount.getFolder());

        if (qr.hasMoreElements()) {
            FvMount mountFound = (FvMount) qr.nextElement();
            if (!PersistenceHelper.isPersistent(mount)) {
                throw new WTException("wt.fv.fvResource",
                        "9", null);
            } else {
                ObjectIdentifier oidMount = PersistenceHelper
                        .getObjectIdentifier(mount);
                ObjectIdentifier oidMountFound = PersistenceHelper
                        .getObjectIdentifier(mountFound);
                if (!oidMount.equals(oidMountFound)) {
                    throw new WTException("wt.fv.fvResource",
                            "9", null);
                }

                if (qr.hasMoreElements()) {
                    throw new WTException("wt.fv.fvResource",
                            "9", null);
                }
            }
        }

    }

    /**
     * writes host name and path of each mount of the host, one per line,
     * skipping mounts on the default cluster node
     *
     * @param node owner of the mount (host)
     */
    private void downloadMountInfo(FvHost node, BufferedWriter bw)
            throws WTException, IOException {
        QueryResult qr = PersistenceHelper.manager.navigate(node,
                "folder", FvMount.class, false);
        while (qr.hasMoreElements()) {
            FvMount mount = (FvMount) qr.nextElement();
            if (FvClusterServerHelper.isDefaultNode(mount.getHost()))
                continue;
            // Each line holds the host name, one space and the mount path, ending with the
            // platform line separator.
            bw.write(node.getHostName() + " " + mount.getPath());
            bw.write(System.getProperty("line.separator"));
        }
    }


    public void revaultHolderContent(ContentHolder holder)
            throws WTException {
        // Access checks are off while content moves. The finally block restores the caller's
        // earlier setting even when a move throws.
        boolean origEnforce = SessionServerHelper.manager.setAccessEnforced(false);

        try {
            // The vault this holder maps to on the local site is where its content should end up.
            // Null means the content belongs in PDS.
            FvVault oldVault = (FvVault) getVault(holder, InterSvrComHelper.service.getLocalSite(), FvVault.class.getName());
            Enumeration streamedEnum = getHolderItems(holder);
            while (streamedEnum.hasMoreElements()) {
                Streamed streamed = (Streamed) streamedEnum.nextElement();
                revaultHolderContent(holder, streamed, oldVault);
            }

        } finally {
            SessionServerHelper.manager.setAccessEnforced(origEnforce);
        }
    }

    public void revaultHolderContent(ContentHolder holder, Streamed streamed, FvVault oldVault)
            throws WTException {

        // vault is where the item sits now (null for non-vault items), and oldVault is where it
        // should be. At most one vetoable event is dispatched per item: PDS->vault, vault->PDS or
        // vault->vault. Nothing is dispatched when the item is already in place or the destination
        // vault is not write-enabled.
        FvVault vault = getVault(streamed);
        ApplicationData appData = getAppData(holder, streamed);
        // PDS content with no destination vault is already where it belongs.
        if (streamed instanceof wt.content.StreamData && oldVault == null) {
            // nothing to revault
        } else if (appData == null) {
            // no application data to process
        } else {
            String eventName = null;
            if (streamed instanceof wt.content.StreamData && oldVault != null) {
                if (oldVault.isWriteEnabled()) {
                    eventName = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                    RevaultingEvent event = new RevaultingEvent(
                            streamed,
                            eventName,
                            new Serializable[]{
                                    ObjectReference.newObjectReference(streamed),
                                    ObjectReference.newObjectReference(appData),
                                    ObjectReference.newObjectReference(oldVault)}
                            , null);
                    try {
                        getManagerService().dispatchVetoableEvent(event, event.getEventKey());
                    } catch (Exception ex) {
                        // Both checked and runtime failures surface as WTException. Because the
                        // caller does not catch it, the remaining items of the holder are not
                        // processed.
                        if (ex instanceof WTException)
                            throw (WTException) ex;
                        else
                            throw new WTException(ex);
                    }
                } else {
                    logger.debug("FvVault [" + oldVault.getName() + "] is either READ ONLY");
                }
            } else if (streamed instanceof FvItem && oldVault == null) {
                eventName = new String("wt.fv.RevaultElemMover.moveItemVaultToPDS");
                RevaultingEvent event = new RevaultingEvent(
                        streamed,
                        eventName,
                        new Serializable[]{
                                ObjectReference.newObjectReference(streamed),
                                ObjectReference.newObjectReference(appData),
                                ObjectReference.newObjectReference(vault)}
                        , null);
                try {
                    getManagerService().dispatchVetoableEvent(event, event.getEventKey());
                } catch (Exception ex) {
                    if (ex instanceof WTException)
                        throw (WTException) ex;
                    else
                        throw new WTException(ex);
                }
            } else if (streamed instanceof FvItem && oldVault != null && !oldVault.equals(vault)) {
                if (oldVault.isWriteEnabled()) {
                    eventName = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                    RevaultingEvent event = new RevaultingEvent(
                            streamed,
                            eventName,
                            new Serializable[]{
                                    ObjectReference.newObjectReference(streamed),
                                    ObjectReference.newObjectReference(appData),
                                    ObjectReference.newObjectReference(oldVault)}
                            , null);
                    try {
                        getManagerService().dispatchVetoableEvent(event, event.getEventKey());
                    } catch (Exception ex) {
                        if (ex instanceof WTException)
                            throw (WTException) ex;
                        else
                            throw new WTException(ex);
                    }
                } else {
                    logger.debug("FvVault [" + oldVault.getName() + "] is either READ ONLY");
                }
            }
        }
    }

    private Enumeration getHolderItems(ContentHolder holder)
            throws WTException {
        ObjectVector objectVec = new ObjectVector();
        Enumeration contentItemEnum = PersistenceHelper.manager.navigate(
                holder, "theContentItem", HolderToContent.class);
        while (contentItemEnum.hasMoreElements()) {
            ContentItem contentItem = (ContentItem) contentItemEnum.nextElement();
            if (contentItem instanceof ApplicationData) {
                try {
                    ApplicationData appData = (ApplicationData) contentItem;
                    // Each item is re-read so its stream data reflects the stored state. If the
                    // refresh or the lookup fails, that item is silently skipped and does not fail
                    // the holder.
                    appData = (ApplicationData) PersistenceHelper.manager.refresh(appData);
                    if (logger.isDebugEnabled()) {
                        getFileLocation((ApplicationData) contentItem, "\n");
                    }
                    Streamed streamedRef = (Streamed) appData.getStreamData().getObject();
                    // Items without stream data are left out, so the caller only ever sees
                    // non-null Streamed objects.
                    if (streamedRef != null)
                        objectVec.addElement(streamedRef);

                } catch (WTRuntimeException ex) {
                } catch (WTException ex) {
                }
            }
            // end if (contentItem instanceof ApplicationData)
        }
        // end while(contentItemEnum.hasMoreElements() )
        return objectVec.getVector().elements();
    }


    FvVault getVault(Streamed streamed) throws WTException {
        // Only vault items carry a folder and therefore a vault. Any other Streamed, such as PDS
        // stream data, gives null.
        if (!(streamed instanceof FvItem)) {
            return null;
        }
        FvItem item = (FvItem) streamed;
        FvVault oldVault = null;
        oldVault = (FvVault) item.getFolder().getVault();
        return oldVault;
    }

    /**
     * check if this revaulting session was agborted- this is determed by
     * analazing the instanceStatus value of fvSession.
     */
    private boolean isAbortRevaulting(RevaultingSession fvSession) {
        // This returns true when the restored session's status code is "ABORTED", and also when
        // restoring throws a WTException. Any other Throwable is swallowed and reads as not
        // aborted. A null session, a null restore result or a missing status also reads as not
        // aborted.
        boolean isAbort = false;
        SchedStatusInfo status = null;


        try {
            if (fvSession != null) {
                fvSession = (RevaultingSession) PersistenceServerHelper.manager.restore(
                        fvSession);
                if (fvSession != null) {
                    status = fvSession.getInstanceStatus();
                    if (status != null) {
                        if (logger.isDebugEnabled()) {
                            WTMessage statusMessage = status.getSummaryMessage();
                            logger.debug("************ Status: ");
                            logger.debug(statusMessage);
                        }

                        if (status.getCode().equals("ABORTED")) {
                            isAbort = true;
                        }
                    } // end if (status != null)
                } // end if (fvSession != null)
            } // end if (fvSession != null)
        } catch (WTException e) {
            isAbort = true;
        } catch (Throwable e) {
        }

        return isAbort;
    }

    private void reVault(FvVault oldVault, RevaultingSession fvSession) throws WTException {
        int executionItems = 0;
        Timestamp executionBegin = null;
        boolean SessionWasCompleted = false;

        logger.debug("Revaulting process started at " + new java.util.Date() + " on vault: " + oldVault.getName());

        Transaction aTrx = null;
        try {
            aTrx = new Transaction();    //BEGIN TRANSACTION
            aTrx.start();

            if (fvSession != null) {
                // Locking and then restoring makes the status change work on the current row
                // rather than the caller's possibly stale copy. Concurrent runs on the same
                // session wait up to REVAULTING_LOCK_TIME for each other.
                PersistenceServerHelper.manager.lock(fvSession,
                        FvProperties.REVAULTING_LOCK_TIME,
                        1);
                fvSession = (RevaultingSession) PersistenceServerHelper.manager.restore(fvSession);
                SchedStatusInfo status = fvSession.getInstanceStatus();
                if (status == null) {
                    status = SchedStatusInfo.newSchedStatusInfo("EXECUTING");
                    fvSession.setInstanceStatus(status);
                } else {
                    status.setCode("EXECUTING");
                }
                PersistenceServerHelper.manager.update(fvSession);
            }

            // Committing here releases the session lock and makes the EXECUTING status visible
            // before the long finder steps run. aTrx is set to null so the finally block does not
            // roll back a transaction that is already committed.
            aTrx.commit();
            aTrx = null;             //COMMIT TRANSACTION


            //add one run to the session
            updateNumElemInRevSession(fvSession, 1, false, false);


            // A new sequence value is taken for each run and handed to every finder. All steps of
            // one run share this id, and the next run gets a different one.
            long revaultSessionId = Long.parseLong(PersistenceHelper.manager
                    .getNextSequence(CurrentCounterValueSeq.class));
            logger.debug("Revaulting: assigned Session Id ( " + revaultSessionId + " )to the process.");

            int thisRunElements = 0;
            int totalElementsMoved = 0;
            QueryResult itemsFromFinder = null;
            RevaultFinderAction finder = null;

            // timer for the process stats
            FvTimer internalTimer = new FvTimer();


            // Forced mode runs only the single PDS-to-vault step and skips the general steps. The
            // site-target step further below is checked in either mode.
            if (forceOneVault) {
                logger.debug("Running in \"forced Vaulting\" mode");
                String eventName = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                finder = new RevaultFinderActionForceToSingleVault(
                        oldVault, revaultSessionId);
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName, executionItems, fvSession, null);
                internalTimer.endTimer("Finder.  Retrieved all force to vault");
            } else {       //GENERAL VAULTING
                logger.debug("Running in \"General Vaulting\" mode");
                Vector vecClassesExcludeVector = FvHelper.findContentHolderTypesinVault(oldVault);

                Vector exVecContainerClassesOnly = FvHelper.findAllContHolderClasses(oldVault);
                Vector exVecList = new Vector();
                // This holds the same vector as vecClassesExcludeVector. The first outgoing step
                // and the CurVault->OtherVaults step share that list, while the
                // OtherVaults->CurVault and PDS->Vault steps use exVecContainerClassesOnly.
                Vector exVecListContainerClassesOnly = vecClassesExcludeVector;

                // At most one outgoing step runs here. When all content goes to vaults, items
                // leave this vault for the default system target, unless this vault is that
                // target, in which case there is no outgoing step. Otherwise items leave this
                // vault for PDS.
                if (FvProperties.USE_VAULT_FOR_ALL_CONTENT)    //VaultToVault
                {
                    if (!oldVault.isDefaultTargetForSystemObjects()) {
                        String eventName0 = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                        finder = new RevaultFinderActionVaultToTargetForSiteVault(
                                oldVault, revaultSessionId);
                        internalTimer.startTimer();
                        executionItems += revaultStep(finder, revaultSessionId, eventName0, executionItems,
                                fvSession, exVecListContainerClassesOnly);
                        internalTimer.endTimer("Finder. Retrieved all of VaultToTargetForSite");
                    }                 // end if(!isDefaultTargetForSysObj)

                } else        //VaultToPds
                {
                    String eventName1 = new String("wt.fv.RevaultElemMover.moveItemVaultToPDS");
                    finder = new RevaultFinderActionVaultToPDS(
                            oldVault, revaultSessionId);
                    internalTimer.startTimer();
                    executionItems += revaultStep(finder, revaultSessionId, eventName1, executionItems,
                            fvSession, exVecListContainerClassesOnly);
                    internalTimer.endTimer("Finder. Retrieved all vaultToPDS");
                }

                // These three steps always run, in this order: other vaults into this vault, this
                // vault out to other vaults, then PDS into this vault. Each step is timed on its
                // own.
                String eventName2 = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                finder = new RevaultFinderActionOtherVaultsToCurVault(
                        oldVault, revaultSessionId);
                exVecList = exVecContainerClassesOnly;
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName2, executionItems, fvSession,
                        exVecList);
                internalTimer.endTimer("Finder. Retrieved all OtherVaults->CurVault");

                String eventName3 = new String("wt.fv.RevaultElemMover.moveItemVaultToVault");
                finder = new RevaultFinderActionCurVaultToOtherVaults(
                        oldVault, revaultSessionId);
                exVecList = vecClassesExcludeVector;
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName3, executionItems, fvSession,
                        exVecList);
                internalTimer.endTimer("Finder. Retrieved all CurVault->OtherVaults");


                String eventName4 = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                exVecList = exVecContainerClassesOnly;
                finder = new RevaultFinderActionPDSToVault(
                        oldVault, revaultSessionId);
                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName4, executionItems, fvSession,
                        exVecList);
                internalTimer.endTimer("Finder. Retrieved all PDSToVault");
            }

            //additional runthrough for PDS TO SYS TARGER
            if (oldVault.isDefaultTargetForSystemObjects() && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                String eventName0 = new String("wt.fv.RevaultElemMover.moveItemPDSToVault");
                finder = new RevaultFinderActionPDSToTargetForSiteVault(
                        oldVault, revaultSessionId);

                internalTimer.startTimer();
                executionItems += revaultStep(finder, revaultSessionId, eventName0, executionItems, fvSession,
                        null);
                internalTimer.endTimer("Finder. Retrieved all PDSToTargetForSiteVault");
            }

            // The abort check restores the session again, so it is done only when debug logging is
            // on. It changes nothing but the message.
            if (logger.isDebugEnabled()) {
                if (!isAbortRevaulting(fvSession)) {
                    logger.debug("Revaulting process finished at " + new java.util.Date() + " on vault: " + oldVault.getName());
                    logger.debug("Total number of execution items queued: " + executionItems);
                } else {
                    logger.debug("Revaulting process aborted at " + new java.util.Date() + " on vault: " + oldVault.getName());
                    logger.debug("Total number of execution items queued: " + executionItems);
                }
            } // end if (logger.isDebugEnabled())
        }
        catch (Throwable e) {
            // Every failure, including an Error, is logged and swallowed here. The flag is passed
            // on as hasError to the completion check in the finally block.
            SessionWasCompleted = true;
            logger.error(e.getLocalizedMessage(), e);
        } finally {
            if (aTrx != null) {
                aTrx.rollback();
            }
            // This call always runs, with decrement true, so the count drops by one and the
            // session checks for completion. It pairs with the +1 added after the first commit.
            // The count therefore returns to its earlier value even when a step throws.
            fvSession = updateNumElemInRevSession(fvSession, -1, true, SessionWasCompleted);
        }

    }

    RevaultingSession updateNumElemInRevSession(
            RevaultingSession fvSession,
            int diff,
            boolean decrement,
            boolean hasError) throws WTException {

        // With no session there is nothing to count, and null is returned.
        if (fvSession == null)
            return null;

        Transaction aTrx = new Transaction();    //BEGIN TRANSACTION

        try {
            aTrx.start();

            // Lock and restore so that the read-modify-write of totalRuns uses the current row.
            // Without this, two runs ending together could each read 2 from a stale copy, add -1
            // and both write 1 instead of 0.
            PersistenceServerHelper.manager.lock(fvSession,
                    FvProperties.REVAULTING_LOCK_TIME,
                    1);
            fvSession = (RevaultingSession) PersistenceServerHelper.manager.restore(fvSession);
            // diff is +1 when a run starts and -1 when it ends. Completion is checked only on the
            // decrement, so the count already excludes the finishing run.
            fvSession.setTotalRuns(fvSession.getTotalRuns() + diff);
            if (decrement) {
                fvSession.checkForCompletition(hasError);
            }

            fvSession = (RevaultingSession) PersistenceHelper.manager.save(fvSession);

            aTrx.commit();
            aTrx = null;             //COMMIT TRANSACTION
        } catch (WTException ex) {
            logger.warn(ex.getMessage(), ex);
        } finally {
            if (aTrx != null) {
                aTrx.rollback();
            }
        }

        return fvSession;
    }

    private void markMountInvalid(FvMount mount) throws WTException {
        FvMountStatus bs = FvMountStatus.INVALID;
        Transaction aTrx = new Transaction();
        try {
            aTrx.start();

            // Lock and restore so the status write starts from the current row rather than the
            // caller's copy.
            PersistenceServerHelper.manager.lock(mount);

            mount = (FvMount) PersistenceServerHelper.manager.restore(mount);
            mount.setStatus(bs);
            mount.setLastStatusUpdateTime(new java.sql.Timestamp(System.currentTimeMillis()));

            PersistenceServerHelper.manager.update(mount);

            aTrx.commit();
            aTrx = null;             //COMMIT TRANSACTION
        } finally {
            if (aTrx != null) {
                aTrx.rollback();
            }
        }
    }

    private void invalidateMountSet(QueryResult qr) throws WTException {
        invalidateMountSet(qr, false);
    }

    private void invalidateMountSet(QueryResult qr, boolean isClassRestricted) throws WTException {
        FvMount mount = null;
        Object qe = null;
        Persistable[] perParams = null;
        while (qr.hasMoreElements()) {
            // Class-restricted results hold one Persistable[] per row, with the mount in the first
            // slot. Otherwise each element is the mount itself.
            if (isClassRestricted) {
                perParams = (Persistable[]) qr.nextElement();
                mount = (FvMount) perParams[0];
            } else {
                mount = (FvMount) qr.nextElement();
            }
            // Each mount is invalidated in its own transaction. An error partway through leaves
            // the earlier mounts already marked INVALID.
            markMountInvalid(mount);
        }
    }

    private boolean validateHostName(String hostName) {
        try {
            // This only checks that the name resolves, and the address is discarded. The lookup
            // may block on name resolution.
            InetAddress ia = InetAddress.getByName(hostName);
        } catch (UnknownHostException ue) {
            return false;
        }
        return true;
    }

    private Vector getHostMounts(FvHost theHost, boolean lockMode) throws WTException {
        Vector vecMounts = new Vector();
        QuerySpec querySpecMount = new QuerySpec(FvMount.class);
        // lockMode goes straight to the query's lock setting. The public overload always passes
        // false.
        querySpecMount.setLock(lockMode);
        // This selects the mounts whose role B reference points at this host.
        querySpecMount.appendWhere(new SearchCondition(
                FvMount.class,
                "roleBObjectRef.key.id",
                "=",
                PersistenceHelper.getObjectIdentifier(theHost).getId()));

        QueryResult qrMount = PersistenceHelper.manager.find(querySpecMount);
        while (qrMount.hasMoreElements()) {
            vecMounts.addElement((FvMount) qrMount.nextElement());
        }
        return vecMounts;
    }

    public Vector getHostMounts(FvHost theHost) throws WTException {
        return (getHostMounts(theHost, false));
    }

    /**
     * Creates only the caches that are still null. Any getter that calls this fills every missing
     * cache, not just its own.
     */
    private static void initCache()
    {
        try
        {
            if (_fvFolderCache == null)
               _fvFolderCache = new FvFolderCache();

            if (_rootFolderCache == null)
               _rootFolderCache = new RootFolderCache();

            if (_rootMountCache == null)
               _rootMountCache = new RootMountCache();

            if (_fvMountCache == null)
                _fvMountCache = new FvMountCache();

            if (_activeFolderCache == null)
                _activeFolderCache = new ActiveFolderCache();

            if (_hostCache == null)
                _hostCache = new HostCache();

            if (_vaultCache == null)
                _vaultCache = new VaultCache();
        }
        catch (RemoteException remoteexception)
        {
            // When a constructor throws, that cache and every cache after it in this order stay
            // null, and the getters then return null.
            logger.debug("StandardFvService: can not create new Cache:" + remoteexception);
            logger.error(remoteexception.getLocalizedMessage(), remoteexception);
            remoteexception.printStackTrace();
        }
    }

    protected static FvFolderCache getFvFolderCache()
            throws MethodServerException
    {
        if (_fvFolderCache == null)
            initCache();
        return (_fvFolderCache);
    }

    private static RootFolderCache getRootFolderCache()
            throws MethodServerException
    {
        if (_rootFolderCache == null)
           initCache();
        return (_rootFolderCache);
    }

    private static RootMountCache getRootMountCache()
            throws MethodServerException
    {
        if (_rootMountCache == null)
           initCache();
        return (_rootMountCache);
    }

    protected static FvMountCache getFvMountCache()
            throws MethodServerException
    {
        if (_fvMountCache == null)
            initCache();
        return (_fvMountCache);
    }

    protected static ActiveFolderCache getActiveFolderCache()
            throws MethodServerException
    {
        if (_activeFolderCache == null)
            initCache();
        return (_activeFolderCache);
    }

    protected static HostCache getHostCache()
            throws MethodServerException
    {
        if (_hostCache == null)
            initCache();
        return (_hostCache);
    }

    protected static VaultCache getVaultCache()
    {
        if (_vaultCache == null)
            initCache();
        return (_vaultCache);
    }

    /*
     * Cleans hosts array from the cache.
     */
    protected static void remHostArrayFromHostCache() throws WTException
    {
        logger.debug(" In remHostArrayFromHostCache ");
        HostCache hostCache = getHostCache() ;
        // This key must match the one used by putHostArrayToHostCache. The remove happens only
        // when an array is cached.
        FvHost[] hostsArr = (FvHost [])hostCache.get("FvHostCacheKey");
        if( hostsArr != null )
        hostCache.remove("FvHostCacheKey");
    }

    /*
     * Obtain all the Fv hosts of current site and put in the above cache.
     */
    protected static boolean putHostArrayToHostCache() throws WTException
    {
        logger.debug(" In putHostArrayToHostCache ");
        Site a_site = InterSvrComHelper.service.getLocalSite();
        logger.debug("for site " + a_site);
        // With no local site, no host array is cached and callers see false.
        if (a_site == null)
        {
            logger.error("StdFvService: could not find local site (ok if installation)");
            return false;
        }
        logger.debug("for site " + a_site.getName());
        QueryResult results = PersistenceHelper.manager.navigate(a_site, "host", SiteHostLink.class, true);
        // The array is sized from the result count before iterating, so it holds exactly the hosts
        // returned for the site.
        int hostNum = results.size();
        logger.debug(" Total number of hosts hostNum =  " + hostNum);
        FvHost[] hostArr = new FvHost[hostNum];


        int i = 0;
        while(results.hasMoreElements())
        {
            FvHost a_host = (FvHost)results.nextElement();
            logger.debug(" FvHost a_host = " + a_host.getHostName());
            hostArr[i++] = a_host;
        }
        logger.debug(" hostArr " + hostArr + " hostArr.length " + hostArr.length);
        getHostCache().put("FvHostCacheKey",hostArr);
        return true;
    }

    private void checkMasterAttr() throws ManagerException
    {
        // Access enforcement is switched off for the whole check and restored to its previous
        // value in the outer finally.
        boolean flag = SessionServerHelper.manager.setAccessEnforced(false);
        try
        {
            Site localSite = InterSvrComHelper.service.getLocalSite();
            // Nothing is written unless at least one of the master, replica or prodReplPeer flags
            // is set on the local site.
            if ((localSite != null) && (localSite.isMaster() || localSite.isReplica() || localSite.isProdReplPeer()))
            {
                // The update runs as administrator in a fresh session context. The previous
                // context is put back in the finally, even when the update fails.
                SessionContext sessioncontext = SessionContext.newContext();
                try
                {
                    SessionHelper.manager.setAdministrator();
                    localSite.setReplica(false);
                    localSite.setMaster(false);
                    localSite.setProdReplPeer(false);
                    PersistenceServerHelper.manager.update(localSite);
                }
                catch (UserNotFoundException usernotfoundexception)
                {
                }
                catch(WTException wtexception)
                {
                    logger.debug("Couldn't update the local master site to the default case.");
                    logger.error(null, wtexception);
                }
                catch(WTPropertyVetoException wtpropertyvetoexception)
                {
                    logger.debug("Couldn't update the local master site to the default case.");
                    logger.error(null, wtpropertyvetoexception);
                }
                finally
                {
                    SessionContext.setContext(sessioncontext);
                }
            }
        }
        catch (WTException e)
        {
            logger.debug("ERROR: in initializing default master site.");
            logger.error(null, e);
            return;
        }
        finally
        {
            SessionServerHelper.manager.setAccessEnforced(flag);
        }
    }

     /**
     * Finds and returns a FileFolder object by its OID.
     *
     * @return The matching <CODE>FileFolder</CODE>, or null if none is found.
     */
    public static FileFolder getFolderById(long fvFolderId)
            throws WTException
    {
        QueryResult  qr = null;
        QuerySpec qs;

        qs = new QuerySpec(FileFolder.class);
        // Matches on the object id, so at most the first row is returned. Null means no folder has
        // this id.
        SearchCondition sc = new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", "=", fvFolderId);
        qs.appendWhere(sc);
        qr = PersistenceHelper.manager.find(qs);
        if (qr.hasMoreElements())
        {
            FileFolder fvFolder = (FileFolder)qr.nextElement();
            logger.debug("getFolderById: Found FvFolder " + fvFolder);
            return(fvFolder);
        }
        else
        {
            return(null);
        }
    }

    /**
     * Returns a Vector of full paths in string representation for
     * the specified <CODE>ApplicationData</CODE> object.<br>
     *
     * If no URLs could be built, the Vector is empty and not null.
     *
     * @param apd The passed <CODE>ApplicationData</CODE> object.
     * @return A <CODE>Vector</CODE> of full paths in string representation.
     */
    public static Vector getFileLocation(ApplicationData apd)
    {
        return(getFileLocation(apd, (ContentHolder)null));
    }

    /**
     * Returns a Vector of full paths in string representation for
     * the specified <CODE>ApplicationData</CODE> object.<br>
     *
     * If no URLs could be built, the Vector is empty and not null.
     *
     * The last entry in the vector will be a http-URL, all previous entries will
     * be direct access paths.
     *
     * @param apd The passed <CODE>ApplicationData</CODE> object.
     * @param ch The <CODE>ContentHolder</CODE> containing the <CODE>ApplicationData</CODE> object.
     * @return A <CODE>Vector</CODE> of full paths in string representation.
     */
    public static Vector getFileLocation(ApplicationData apd, ContentHolder ch)
    {
        // Entries are appended in order: host-qualified file URLs, then mount-path-only file URLs,
        // then the view URL last. Two non-default mounts give 2 + 2 + 1 = 5 entries.
        Vector url = new Vector(5);
        String mountPath = new String("");

        try
        {
            ObjectReference streamRef = apd.getStreamData();
            // These early returns, and the ones for a missing folder or vault, also skip the view
            // URL, so the vector comes back empty.
            if (streamRef == null)
            {
                return(url);
            }

            Streamed streamRole = (Streamed)streamRef.getObject();
            if (streamRole != null)
            {
            }
            else
            {
                return(url);
            }

            // Only StoredItem streams have folder mounts. Other stream types get only the view
            // URL.
            if (streamRole instanceof StoredItem)
            {
                StoredItem fItem = (StoredItem)streamRole;
                Vector fvMountVector = new Vector();
                // Reading the folder, its vault and its mounts happens with access enforcement
                // off. The previous setting is restored in the finally.
                boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
                FileFolder f;
                try {
                    f = fItem.getFolder();
                    if (f == null)
                    {
                        // file item has no folder
                        return(url);
                    }
                    else if (f.getVault() == null)
                    {
                        // the folder object is no longer existing
                        return(url);
                    }

                    fvMountVector = StandardFvService.getFvMountsFromCache(f);
                    for (int i = 0; i < fvMountVector.size(); i++)
                     {
                        // path among mounts might differ
                        FvMount fvMount = (FvMount)fvMountVector.elementAt(i);
                        FvHost fvHost = fvMount.getHost() ;

                        // Mounts whose host is the default cluster node are left out of both
                        // passes.
                        if (!(FvClusterServerHelper.isDefaultNode(fvHost)))
                        {
                            mountPath = "file://" + fvHost.getHostName()+"/";
                            mountPath += fvMount.getPath()+"/";
                            url.addElement((mountPath + fItem.getName()));
                          }
                     }
                } finally {
                    enforce=SessionServerHelper.manager.setAccessEnforced(enforce);
                }

                // The second pass reuses the mounts already read and runs after access enforcement
                // is restored. It adds paths without the host name.
                for (int i = 0; i < fvMountVector.size(); i++)
                {
                    FvMount fvMount = (FvMount)fvMountVector.elementAt(i);
                    FvHost fvHost = fvMount.getHost();
                    if (!(FvClusterServerHelper.isDefaultNode(fvHost)))
                    {
                        mountPath = "file://" + fvMount.getPath()+"/";
                        url.addElement((mountPath + fItem.getName()));
                    }
                }
            }

            // The holder is looked up only when the caller passed none. Without a holder no view
            // URL is added.
            if (ch == null)
            {
                ch = getContentHolder(apd);
            }

            if (ch != null)
            {
                url.addElement(apd.getViewContentURL(ch).toString());
            }
        }
        catch(Exception e)
        {
            // Any failure is logged, and whatever entries were added before it are still returned.
            logger.error(e.getLocalizedMessage(), e);
            logger.debug("StandardFvService - Unable to get direct file location.");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("-- getFileLocation --------------------------------------");
            logger.debug("Paths found: " + url.size());
       }
        return(url);
    }

    /**
     * Returns a String of full paths in string representation for
     * the specified <CODE>ApplicationData</CODE> object. A delimiter may
     * be defined to insert into the string.<br>
     *
     * If no URLs could be built, the String is empty and not null.
     *
     * @param apd The passed <CODE>ApplicationData</CODE> object.
     * @param delimiterStr The passed delimiter string.
     * @return A <CODE>String</CODE> of full paths.
     */
    public static String getFileLocation(ApplicationData apd, String delimiterStr)
    {
        Vector vUrl;
        String delim;
        String url = new String("");

        // A null or empty delimiter falls back to ";".
        if ( (delimiterStr == null) || (delimiterStr.length() == 0) )
        {
            delim = ";";
        }
        else
        {
            delim = delimiterStr;
        }

        try
        {
            vUrl = getFileLocation(apd);
            for (int i = 0; i < vUrl.size(); i++)
            {
                url += vUrl.elementAt(i);

                // No delimiter follows the last entry: entries a, b and c give "a;b;c".
                if (i < vUrl.size() - 1)
                {
                    url += delim;
                }
            }
        }
        catch(Exception e)
        {
            logger.debug("StandardFvService - Unable to get direct file location.", e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("");
            logger.debug(url);
            logger.debug("-- getFileLocation - end --------------------------------");
        }
        return(url);
    }

    private static ContentHolder getContentHolder(ApplicationData apd)
    {
        ContentHolder toolContainer = null;

        try {
          // Takes the first holder linked to the content item. It returns null when there is none
          // or the lookup throws.
          QueryResult qr = PersistenceHelper.manager.navigate(apd, "theContentHolder", HolderToContent.class);
          if (qr.hasMoreElements()) {
              toolContainer = (ContentHolder)qr.nextElement();
          }
        } catch (Exception e) {
              logger.debug(e.getLocalizedMessage(), e);

        }
        return(toolContainer);
    }

    public static Vector getMountsToFolder (FileFolder folder)
    {
        Vector mounts = new Vector();
        try {
           // A WTException is logged and an empty vector is returned.
           mounts = getFvMountsFromCache(PersistenceHelper.getObjectIdentifier(folder));
        } catch (WTException e) {
           logger.error("Exception while getting mounts to folder",e);
        }
        return mounts;
    }
     public static Vector getMountsToRootFolder(RootFolder folder) {
         Vector mounts = new Vector();
         try {
          QueryResult  qr = null;
          QuerySpec qs1 = new QuerySpec(RootMount.class);
          // Selects every RootMount whose role B is this root folder. On an error the mounts
          // gathered so far are returned.
          SearchCondition sc = new SearchCondition(RootMount.class,"roleBObjectRef.key.id","=",PersistenceHelper.getObjectIdentifier(folder).getId());
          qs1.appendWhere(sc);
          qr = PersistenceHelper.manager.find(qs1);
          while(qr.hasMoreElements())
            {
                  mounts.addElement((RootMount)qr.nextElement());
            }
        }catch(Exception e)
             {
                logger.debug(e.getLocalizedMessage(), e);
             }
        return mounts;
    }

    public static Map<RootFolder, Map<FvHost, RootMount>> getMountsToRootFolder
        (WTList rootFolderWTLst) throws WTException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToRootFolder: rootFolderWTLst: " + rootFolderWTLst);
        }

        Map<RootFolder, Map<FvHost, RootMount>> rfToMountsMap =
            new HashMap<RootFolder, Map<FvHost, RootMount>>();

        // Only folders that appear in the expanded map get an entry in the result.
        Map mountMap = PersistenceServerHelper.expand(rootFolderWTLst, "host", RootMount.class);
        if (mountMap != null) {
            Iterator i = mountMap.entrySet().iterator();
            Map.Entry entry;
            while (i.hasNext()) {
                entry = (Map.Entry)i.next();
                RootFolder rf = (RootFolder)((ObjectReference)entry.getKey()).getObject();
                Map<FvHost, RootMount> hmMap = new HashMap<FvHost, RootMount>();
                rfToMountsMap.put(rf, hmMap);

                Collection mounts = ((WTArrayList)entry.getValue()).persistableCollection();
                Iterator j = mounts.iterator();
                RootMount rm;
                FvHost host;
                while (j.hasNext()) {
                    rm = (RootMount)j.next();
                    host = rm.getHost();
                    // Mounts are keyed by host, so a later mount on the same host replaces an
                    // earlier one.
                    hmMap.put(host, rm);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToRootFolder: rfToMountsMap: " + rfToMountsMap);
        }

        return rfToMountsMap;
    }

    public static Map<FileFolder, Map<FvHost, FvMount>> getMountsToFolder
        (WTList folderWTLst) throws WTException
    {
        Map<FileFolder, Map<FvHost, FvMount>> folderToMountsMap =
            new HashMap<FileFolder, Map<FvHost, FvMount>>();
        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToFolder: folderWTLst: " + folderWTLst);
        }

        Map mountMap = PersistenceServerHelper.expand(folderWTLst, "host", FvMount.class);
        if (mountMap != null) {
            Iterator i = mountMap.entrySet().iterator();
            Map.Entry entry;
            while (i.hasNext()) {
                entry = (Map.Entry)i.next();
                FileFolder ff = (FileFolder)((ObjectReference)entry.getKey()).getObject();
                Map<FvHost, FvMount> hmMap = new HashMap<FvHost, FvMount>();
                folderToMountsMap.put(ff, hmMap);

                Collection mounts = ((WTArrayList)entry.getValue()).persistableCollection();
                Iterator j = mounts.iterator();
                FvMount fm;
                FvHost host;
                while (j.hasNext()) {
                    fm = (FvMount)j.next();
                    host = fm.getHost();
                    // Mounts are keyed by host, so a later mount on the same host replaces an
                    // earlier one.
                    hmMap.put(host, fm);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getMountsToFolder: folderToMountsMap: " + folderToMountsMap);
        }

        return folderToMountsMap;
    }

    public static WTKeyedMap getFileURLs(WTKeyedMap woFileMap, WTValuedHashMap aieToFVMap) throws WTException
    {
        int n, step, nPageSize;

        HashSet hset;
        WTCollection wtc;
        Iterator j, k;

        // The HashSet drops repeated ids, so an ApplicationData listed under several keys of
        // woFileMap is queried only once.
        hset = new HashSet(woFileMap.size() * 2);

        for (j = woFileMap.values().iterator(); j.hasNext();)
        {
            wtc = (WTCollection)j.next();
            for (k = wtc.persistableIterator(); k.hasNext();)
            {
                ContentItem p = (ContentItem)k.next();
                // Content items that are not ApplicationData have no stored file here and are
                // skipped.
                if (p instanceof ApplicationData)
                    hset.add((ObjectIdentifier) PersistenceHelper.getObjectIdentifier((ApplicationData) p));
            }
        }

        // With no ApplicationData ids there is nothing to query, so the shared empty map is
        // returned and aieToFVMap is left untouched.
        if (hset.size() == 0)
            return CollectionsHelper.EMPTY_MAP;

        final WTKeyedMap wkm = new WTKeyedHashMap(hset.size());
        final Map urlMap = new HashMap(hset.size());

        final CompositeQuerySpec cqs = new CompositeQuerySpec();

QueryResult    qr;
QuerySpec      qs;

int adi, fi, fmi, fhi;

Class adc = ApplicationData.class;
Class sc = FvItem.class;                                                                         
Class fmc = FvMount.class;                                                                             
Class fhc = FvHost.class;

SearchCondition sc1, sc2, sc3, sc4;

// Object ids go into the IN clause in pages of nPageSize, one sub-query per page.
        nPageSize = 250;

        j = hset.iterator();		
        n = 0;
        do
        {
            // Each pass takes at most nPageSize ids: 600 distinct ids give passes of 250, 250 and
            // 100, and so three sub-queries in the composite query. The do-while body always runs
            // once, which is fine because an empty id set has already returned.
            step = Math.min(nPageSize, hset.size()-n);

            long[] objIds = new long[step];

            for (int i=0; i<step; i++)
            {
                ObjectIdentifier oid = (ObjectIdentifier) j.next();
                objIds[i] = oid.getId();
            }

				qs = new QuerySpec();

            // The class indices are fixed when the classes are added, and each result row is read
            // back through adi, fi, fmi and fhi.
            adi = qs.appendClassList(adc, true);
            fi = qs.addClassList(sc, true);
            fmi = qs.appendClassList(fmc, true);	
            fhi = qs.appendClassList(fhc, true);

            // This join chain runs from ApplicationData through its stream item and the item's
            // folder to every mount of that folder and the mount's host. It yields one row per
            // ApplicationData and mount pair.
            sc1 = new SearchCondition(adc, "thePersistInfo.theObjectIdentifier.id", objIds);
            qs.appendWhere(sc1, new int[]{adi});
            qs.appendAnd();
            sc2 = new SearchCondition(adc, "streamData.key.id", sc, "thePersistInfo.theObjectIdentifier.id");
            qs.appendWhere(sc2, new int[]{adi, fi});
             qs.appendAnd();
            sc3 = new SearchCondition(sc, "folderReference.key.id", fmc, "roleAObjectRef.key.id");
            qs.appendWhere(sc3, new int[]{fi, fmi});
             qs.appendAnd();
            sc4 = new SearchCondition(fhc, "thePersistInfo.theObjectIdentifier.id", fmc, "roleBObjectRef.key.id");
            qs.appendWhere(sc4, new int[]{fhi, fmi});
             
				qs.setAdvancedQueryEnabled(true);  
				cqs.addComponent(qs);
            n += nPageSize;
        }
        while (n < hset.size());

			cqs.setAdvancedQueryEnabled(true);  
			qr = PersistenceServerHelper.manager.query(cqs);

        // Each row is an array of Persistables laid out by the class indices above.
        while (qr.hasMoreElements()) {
            Persistable p[] = (Persistable[]) qr.nextElement();
            ApplicationData ad = (ApplicationData) p[adi];
            StoredItem item = (StoredItem) p[fi];
            FvMount  m = (FvMount) p[fmi];
            FvHost h = (FvHost) p[fhi];

            // Rows for the same ApplicationData carry the same item, so repeated puts leave one
            // entry per ApplicationData.
            aieToFVMap.put(ad, item);
            String url = "file://"
                       + h.getHostName()
                       + "/"
                       + m.getPath()
                       + "/"
                       + item.getName();

            List paths = (List) wkm.get(ad);
            if (paths == null) {
                paths = new ArrayList();
                wkm.put(ad, paths);
            }
            paths.add(url);
        }

        return wkm;
    }

    static class UnreferencedFvItemsPurging implements java.lang.Runnable {
        private SessionContext sessionCtxt;
        public UnreferencedFvItemsPurging(SessionContext ctxt) {
            this.sessionCtxt = ctxt;
        }
        public void run() {
            SessionContext oldCtxt = null;
            MethodContext mc = null;
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("==================================================");
                    java.sql.Timestamp ts = new java.sql.Timestamp(System.currentTimeMillis());
                    logger.debug("Entering UnreferencedFvItemsPurging thread: " + ts.toString());
                    logger.debug("==================================================");
                }
                // Lower down the priority of this thread

                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // sleep some time to let other waiting threads to run.
                Thread.sleep(2000);

                if (logger.isDebugEnabled()) {
                    logger.debug("==================================================");
                    java.sql.Timestamp ts = new java.sql.Timestamp(System.currentTimeMillis());
                    logger.debug("Executing UnreferencedFvItemsPurging thread: " + ts.toString());
                    logger.debug("==================================================");
                }
                // The thread's priority is lowered first, and the two-second sleep lets waiting
                // threads run before purging starts.
                mc = new MethodContext("", null);
                // The passed session context is installed for this thread, and the one it replaces
                // is restored in the finally.
                oldCtxt = SessionContext.setContext(sessionCtxt);

                SessionHelper.manager.setAdministrator();


                // Purging runs as administrator with access enforcement off, and the previous
                // enforcement setting is restored afterwards.
                boolean old = SessionServerHelper.manager.setAccessEnforced(false);
                try {
                    StandardFvService.activateUnreferencedFvItemsPurging();
                } finally {
                    SessionServerHelper.manager.setAccessEnforced(old);
                }

            } catch (Exception ex) {
                // Any failure ends the thread after the finally has unregistered the method
                // context and restored the session.
                logger.debug("Unable to spawn Unreferenced FvItems Purging thread.", ex);
                return;
            } finally {
                // The method context is unregistered only if it was created, so a failure before
                // that point skips this step.
                if (mc != null)
                    mc.unregister();
                if (oldCtxt != null)
                    SessionContext.setContext(oldCtxt);
            }
        }
    }

    private void spawnUnreferencedFvItemsPurging() {
        // The administrator session built here is the one handed to the purge thread. The caller's
        // context is restored in the finally.
        SessionContext context = SessionContext.newContext();
        try {
            SessionHelper.manager.setAdministrator();
            // No thread is started unless purging of unreferenced items is enabled in
            // FvProperties.
            if (FvProperties.PURGE_UNREFERENCED_FVITEMS) {
                SessionContext tmpCtxt = SessionContext.getContext();
                // The purge thread is created in the current thread's group.
                new Thread(java.lang.Thread.currentThread().getThreadGroup(),new UnreferencedFvItemsPurging(tmpCtxt)).start();
            }
        } catch (UserNotFoundException unfExcpt) {
            // A missing administrator user only logs an error, and no thread is started.
            logger.error("UnreferencedFvItemsPurging: failed to set Administrator (ok if installation)");
        } catch (Exception ex) {
            logger.debug("Unable to activate Unreferenced FvItem Purging.", ex);
        } finally {
            SessionContext.setContext(context);
        }
    }

    /**
     * Registers a periodic job that calls purgeUnreferencedFvItems on commonScheduleQueue through
     * addItemUnique. On any exception the static field is set to null and null is returned.
     */
    private static ScheduleItem activateUnreferencedFvItemsPurging() {
        ScheduleItem item = null;
        Transaction t = new Transaction();
        try {
            item = ScheduleItem.newScheduleItem();
            item.setStartDate(new Timestamp(System.currentTimeMillis()));
            item.setNextTime(new Timestamp(System.currentTimeMillis()));
            item.setItemDescription("Clean up of unreferenced filevault items");
            item.setItemName("purgeUnreferencedFvItems");
            item.setMethod(StandardFvService.class.getName(), "purgeUnreferencedFvItems");
            item.setQueueName("commonScheduleQueue");
            item.setToBeRun(-1L);
            // Days to seconds, e.g. an interval of 7 gives 7 * 24 * 3600 = 604800.
            item.setPeriodicity(FvProperties.PURGE_UNREFERENCED_FVITEM_INTERVAL * 24L * 3600L);
            item = StandardSchedulingService.addItemUnique(item, null, null);
        } catch (Exception e) {
            logger.debug("Unable to create Unreferenced FvItems Purging item.");
            t.rollback();
            item = null;
            logger.debug(e.getLocalizedMessage(), e);
        }
        g_scheduledUnreferencedFvItemsPurging = item;
        return g_scheduledUnreferencedFvItemsPurging;
    }

    /**
     * Runs as administrator in a fresh session context, which is restored in finally. It looks the
     * job up by the same name and queue that activation uses.
     */
    private boolean cancelUnreferencedFvItemsPurging() {
        SessionContext context = SessionContext.newContext();
        boolean cancelled = false;
        try {
            SessionHelper.manager.setAdministrator();
            ScheduleItem item = StandardSchedulingService
                    .retrieveScheduleItem("purgeUnreferencedFvItems",
                            "commonScheduleQueue");
            if (item != null) {
                Transaction t = new Transaction();
                try {
                    t.start();
                    // The lock serializes removal between method servers. The one that loses the
                    // race lands in the catch below and returns false.
                    PersistenceServerHelper.manager.lock(item);
                    SchedulingHelper.service.removeItem(item);
                    cancelled = true;
                    t.commit();
                    t = null;
                } catch (Exception e) {
                    logger.debug(
                            "Unable to cancel Unreferenced FvItems Purging. This task is probably being performed by another MethodServer.",
                            e);
                } finally {
                    if (t != null) {
                        t.rollback();
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("Unable to cancel Unreferenced FvItems Purging.", e);
        } finally {
            SessionContext.setContext(context);
        }
        return cancelled;
    }

    /**
     * Deletes FvItems older than PURGE_UNREFERENCED_FVITEM_OLDER_THAN days that no ApplicationData
     * points at through streamData.key.id. Deletion runs in chunks, each in its own transaction.
     * Afterwards the optional replication cleanup is invoked.
     */
    public static void purgeUnreferencedFvItems() throws WTException {

        long registryDays = FvProperties.PURGE_UNREFERENCED_FVITEM_OLDER_THAN;
        // Days to milliseconds, e.g. 30 days gives 30 * 86400000 = 2592000000. registryDays is a
        // long, so the product is computed in long arithmetic and does not overflow.
        long registryMillis = registryDays * 24 * 60 * 60 * 1000L;

        QuerySpec eqs = new QuerySpec();
        eqs.setAdvancedQueryEnabled(true);

        int eqid = eqs.appendClassList(FvItem.class, false);

        // oid of all FvItem objects
        eqs.appendSelectAttribute("thePersistInfo.theObjectIdentifier.id", eqid, false);

        // restrict eqs on elements that are old :
        SearchCondition sc = new SearchCondition(FvItem.class, "thePersistInfo.createStamp", "<",
                new Timestamp(System.currentTimeMillis() - registryMillis));
        eqs.appendWhere(sc, eqid, -1);
        eqs.appendAnd();

        // exclude FvItems referenced by an ApplicationData
        QuerySpec incompleteFvItemSpec = new QuerySpec();
        incompleteFvItemSpec.setAdvancedQueryEnabled(true);
        try {
            // The prefix keeps the subquery's table aliases apart from the outer query's. If it is
            // vetoed, the exception is ignored and the default prefix stays.
            incompleteFvItemSpec.getFromClause().setAliasPrefix("B");
        } catch (WTPropertyVetoException e) {
        }
        int appdcs = incompleteFvItemSpec.appendClassList(ApplicationData.class, false);
        incompleteFvItemSpec.appendSelectAttribute("streamData.key.id", appdcs, true);

        // The FvItem table expression and alias are taken from the outer query. This makes the
        // condition below correlated, so NOT EXISTS is checked per outer FvItem row.
        TableExpression[] ths = new TableExpression[2];
        String[] aliases = new String[2];
        ths[0] = incompleteFvItemSpec.getFromClause().getTableExpressionAt(appdcs);
        ths[1] = eqs.getFromClause().getTableExpressionAt(eqid);
        aliases[0] = incompleteFvItemSpec.getFromClause().getAliasAt(appdcs);
        aliases[1] = eqs.getFromClause().getAliasAt(eqid);
        ClassAttribute ca = new ClassAttribute(ApplicationData.class, "streamData.key.id");
        ClassAttribute ca1 = new ClassAttribute(FvItem.class, "thePersistInfo.theObjectIdentifier.id");
        sc = new SearchCondition(ca, "=", ca1);
        incompleteFvItemSpec.appendWhere(sc, ths, aliases);

        // open query result for old unreferenced FvItems only
        eqs.appendWhere(new NegatedExpression(new ExistsExpression(incompleteFvItemSpec)));
        // -1 removes the row limit, so every candidate is returned rather than a truncated page.
        eqs.setQueryLimit(-1);

        QueryResult qr = PersistenceServerHelper.manager.query(eqs);
        List<WTSet> eqsOfFvItemsToPurge = new ArrayList<WTSet>();
        WTSet eqFvItemsToPurge = new WTHashSet();
        eqsOfFvItemsToPurge.add(eqFvItemsToPurge);
        logger.debug("Retrieved [" + qr.size() + "] incomplete FvItems to purge. Breaking them in chunks of "
                + FvProperties.REVAULT_QUERY_SIZE);

        while (qr.hasMoreElements()) {
            Object[] obj = (Object[]) qr.nextElement();
            // Rows without an id value are skipped instead of failing the cast.
            if (obj == null || obj.length == 0 || obj[0] == null) {
                continue;
            }
            BigDecimal oid = (BigDecimal) obj[0];
            ObjectIdentifier oi = ObjectIdentifier.newObjectIdentifier(FvItem.class, oid.longValue());

            // Starts a new chunk only when the current one is full. With a size of 1000, 2500 ids
            // give chunks of 1000, 1000 and 500. The first chunk is added before the loop, so with
            // no rows one empty set is passed on.
            if (eqFvItemsToPurge.size() == FvProperties.REVAULT_QUERY_SIZE) {
                eqFvItemsToPurge = new WTHashSet();
                eqsOfFvItemsToPurge.add(eqFvItemsToPurge);
            }
            eqFvItemsToPurge.add(ObjectReference.newObjectReference(oi));
        }
        deleteFvItemsInChunk(eqsOfFvItemsToPurge);

        // The helper is looked up reflectively, so it runs only when that class is present. A
        // missing class is a warning and any other failure an error. Neither stops the purge or
        // propagates.
        try {
            Class<?> creplicationCollectionHelper = Class
                    .forName("com.ptc.windchill.enterprise.replication.server.ReplicationCollectionHelper");
            Method m = creplicationCollectionHelper.getMethod("cleanUpPredictiveCachingRules");
            m.invoke(null);
        } catch (ClassNotFoundException e) {
            logger.warn("Exception...", e);
        } catch (Exception e) {
            logger.error("Exception...", e);
        }
    }

    /**
     * Each chunk commits or rolls back on its own. A WTException in one chunk is logged, and later
     * chunks are still attempted. A set is cleared only after its commit.
     */
    private static void deleteFvItemsInChunk(List<WTSet> eqsOfFvItemsToPurge) {
        logger.debug("Deleting " + eqsOfFvItemsToPurge.size() + " chunks");
        for (WTSet eqFvItemsToPurge : eqsOfFvItemsToPurge) {
            Transaction tx = new Transaction();
            try {
                tx.start();
                FvProperties.getInfoLogger()
                        .info("StandardFvService.deleteFvItemsInChunk : Deleting unreferenced FvItems :: "
                                + Arrays.toString(eqFvItemsToPurge.toIdArray()));
                PersistenceServerHelper.manager.remove(eqFvItemsToPurge);
                tx.commit();
                // A null tx tells the finally block the commit happened and no rollback is needed.
                tx = null;
                eqFvItemsToPurge.clear();
            } catch (WTException e) {
                logger.debug("Error trying to remove FvItems");
                logger.debug(e.toString());
            } finally {
                if (tx != null) {
                    tx.rollback();
                }
            }
        }
    }

    /**
     * Makes sure the site has its default vaults and cache flags. Access enforcement, the session
     * context and the mount-validation flag in MethodContext are all restored in finally blocks.
     */
    private void initSiteCacheVault(Site site) throws WTException {
        SessionContext pContext = SessionContext.newContext();
        boolean oldEnforce = SessionServerHelper.manager.setAccessEnforced(false);
        try {

            MethodContext mc = MethodContext.getContext();
            logger.debug("SKIP_MOUNT_VALIDATION_AT_STARTUP is set to true");
            mc.put("skipMountValdationAtStartup", Boolean.TRUE);

            // set admin
            SessionHelper.manager.setAdministrator();
            // get admin
            WTPrincipal admin = SessionHelper.manager.getAdministrator();

            WTOrganization org = OrganizationServicesHelper.manager.getOrganization(admin);
            WTContainerRef ref = WTContainerHelper.service.getOrgContainerRef(org);
            // Falls back to the exchange container when the admin's organization has no container.
            if (ref == null) {
                ref = WTContainerHelper.service.getExchangeRef();
            }

            Boolean val = (Boolean) PreferenceHelper.service.getValue(ref,
                    "/wt/fv/uploadtocache/defaultCacheVaultCreated", "WINDCHILL", (WTUser) admin);
            logger.debug("Boolean bool_value =   " + val);
            // With no preference value the method returns without touching any vault. The log
            // treats this as expected during installation.
            if (val == null) {
                logger.info("StandardFvService: failed to get DefaultCacheVault (ok if installation.)");
                return;
            }

            logger.debug("[StandardFvService.initSiteCacheVault] is defaultVaultCreated " + val.booleanValue());
            boolean defaultVaultCreated = val.equals(Boolean.TRUE);
            logger.info("  @initSiteCacheVault, defaultVaultCreated is " + defaultVaultCreated);
            String defaultSystemVaultName = null;
            // The system vault name is set only under these flags. It is used only under the same
            // condition.
            if (FvProperties.USE_VAULT_FOR_ALL_CONTENT || FvProperties.FORCE_ONE_VAULT) {
                defaultSystemVaultName = "defaultsystemvault";
            }
            AdminDomainRef SysDomain = AdministrativeDomainHelper
                    .getAdminDomainRef(AdministrativeDomainHelper.SYSTEM_DOMAIN);
            if (SysDomain == null) {
                logger.info("StandardFvService: failed to get System Domain (ok if installation.)");
                return;
            }
            // get fv host object associated with the local site.
            FvHost host_obj = getLocalHost(SysDomain, site);

            // On a clustered node the vault is mounted on the cluster's default host instead of
            // the local one.
            if (!FvClusterServerHelper.isStandaloneNode(host_obj)) {
                host_obj = FvClusterHelper.getDefaultHost(site);
            }

            // get default mount type
            String default_type = ContentManagerFactory.getDefaultMountType();

            Transaction tx = new Transaction();
            try {
                tx.start();
                // First run: it creates the vaults and then sets the preference to true inside the
                // same transaction. If anything fails, the preference stays false and the next
                // start retries.
                if (!defaultVaultCreated) {
                    // create vault and folder and update preference
                    ContentFile rf = null;
                    if (!FvProperties.FORCE_ONE_VAULT) {
                        rf = createVaultDir("defaultuploadvault",
                                "defaultuploadrootfolder", default_type);
                        createVaultandFolder("defaultuploadvault",
                                "defaultuploadrootfolder", SysDomain, host_obj, rf, site,
                                true,
                                true, true);
                    }
                    if (FvProperties.USE_VAULT_FOR_ALL_CONTENT || FvProperties.FORCE_ONE_VAULT) {
                        rf = createVaultDir(defaultSystemVaultName, "defaultsystemrootfolder",
                                default_type);
                        createVaultandFolder(defaultSystemVaultName,
                                "defaultsystemrootfolder", SysDomain, host_obj, rf, site,
                                false, true, false);
                    }
                    logger.debug(
                            "[StandardFvService.initSiteCacheVault] Setting preference Value for DEFAULT_CACHE_VAULT_CREATED to true");
                    PreferenceHelper.service.setValue("/wt/fv/uploadtocache/defaultCacheVaultCreated",
                            Boolean.valueOf(true), Boolean.valueOf(true));

                    logger.debug("[StandardFvService.initSiteCacheVault] Preference Value "
                            + PreferenceHelper.service.getValue(ref,
                                    "/wt/fv/uploadtocache/defaultCacheVaultCreated", "WINDCHILL", (WTUser) admin));
                    tx.commit();
                    tx = null;
                } else {
                    // check that the default system vault is there and set
                    // default target flag on it
                    Vault defaultTargetFvVault = null;
                    Vault vaultWithCacheFlag = null;
                    Vault defaultUploadVault = null;
                    Vault defaultSystemVault = null;
                    QueryResult qRes = getVaults(site, FvVault.class, false, false, false);
                    if (qRes == null) {
                        if (FvProperties.USE_VAULT_FOR_ALL_CONTENT || FvProperties.FORCE_ONE_VAULT) {
                            ContentFile rf = createVaultDir(defaultSystemVaultName,
                                    "defaultsystemrootfolder", default_type);
                            createVaultandFolder(defaultSystemVaultName,
                                    "defaultsystemrootfolder", SysDomain, host_obj, rf, site,
                                    false,
                                    true, false);
                        }
                    } else {
                        // after the loop, holds the last vault found
                        Vault vlt = null;
                        while (qRes.hasMoreElements()) {
                            vlt = (Vault) qRes.nextElement();
                            if (vlt.isForCachedItems()) {
                                if (vaultWithCacheFlag != null) {
                                    logger.error(
                                            "[StandardFvService.initSiteCacheVault] Multiple vaults with cache flag");
                                } else {
                                    vaultWithCacheFlag = vlt;
                                }
                            }
                            if (vlt.isDefaultTargetForSystemObjects()) {
                                if (defaultTargetFvVault != null) {
                                    logger.error(
                                            "[StandardFvService.initSiteCacheVault] Multiple vaults set as default target");
                                } else {
                                    defaultTargetFvVault = vlt;
                                }
                            }
                            // find defaultsystemvault, only depending on its natural key
                            if (vlt.getName().equals("defaultsystemvault")) {
                                defaultSystemVault = vlt;
                            }
                        }
                        // A non-replica vault with the cache flag loses it. That vault may also
                        // become default target when none exists and USE_VAULT_FOR_ALL_CONTENT is
                        // set.
                        if (vaultWithCacheFlag != null) {
                            // clear the cache flag on the FvVault
                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] setting the cache flag to false for "
                                            + vaultWithCacheFlag);
                            vaultWithCacheFlag.setForCachedItems(false);
                            if (defaultTargetFvVault == null && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                                logger.debug(
                                        "[StandardFvService.initSiteCacheVault] setting default target for system objects true for "
                                                + vaultWithCacheFlag);
                                vaultWithCacheFlag.setDefaultTargetForSystemObjects(true);
                            }
                            vaultWithCacheFlag = (Vault) PersistenceHelper.manager.save(vaultWithCacheFlag);
                        } else {
                            // Default target candidates in order: the vault that had the cache
                            // flag, then defaultsystemvault, then the last vault iterated. A
                            // candidate is used only when no vault is default target and
                            // USE_VAULT_FOR_ALL_CONTENT is set.
                            if (defaultSystemVault != null) {
                                if (defaultTargetFvVault == null && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                                    logger.debug(
                                            "[StandardFvService.initSiteCacheVault] setting default target for system objects true for "
                                                    + defaultSystemVault);
                                    defaultSystemVault.setDefaultTargetForSystemObjects(true);
                                    defaultSystemVault = (Vault) PersistenceHelper.manager.save(defaultSystemVault);
                                }
                            } else if (defaultTargetFvVault == null && vlt != null
                                    && FvProperties.USE_VAULT_FOR_ALL_CONTENT) {
                                logger.debug(
                                        "[StandardFvService.initSiteCacheVault] setting default target for system objects true for "
                                                + vlt);
                                // The argument is always true here because of the enclosing check.
                                vlt.setDefaultTargetForSystemObjects((defaultTargetFvVault == null));
                                vlt = (Vault) PersistenceHelper.manager.save(vlt);
                            }
                        }
                    }
                    // replica vaults are checked on their own
                    vaultWithCacheFlag = null;
                    // The trackers are reset so the checks below consider replica vaults only. A
                    // replica can thus become default target even when a non-replica vault already
                    // is.
                    defaultTargetFvVault = null;
                    qRes = getVaults(site, ReplicaVault.class, true, false, false);
                    while (qRes != null && qRes.hasMoreElements()) {
                        Vault vlt = (Vault) qRes.nextElement();
                        if (vlt.isForCachedItems()) {
                            if (vaultWithCacheFlag != null) {
                                logger.error(
                                        "[StandardFvService.initSiteCacheVault] Multiple vaults with cache flag");
                            } else {
                                vaultWithCacheFlag = vlt;
                            }
                        }
                        if (vlt.isDefaultTargetForSystemObjects()) {
                            if (defaultTargetFvVault != null) {
                                logger.error(
                                        "[StandardFvService.initSiteCacheVault] Multiple vaults set as default target");
                            } else {
                                defaultTargetFvVault = vlt;
                            }
                        }
                        if (vlt.getName().equals("defaultuploadvault")) {
                            defaultUploadVault = vlt;
                        }
                    }
                    // With no cache-flagged replica, an existing defaultuploadvault is reused by
                    // name. Otherwise one is created, unless FORCE_ONE_VAULT is set.
                    if (vaultWithCacheFlag == null) {
                        logger.debug(
                                "[StandardFvService.initSiteCacheVault] No Replica vault found with cache flag");
                        if (defaultUploadVault != null) {
                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] Existing replica vault named defaultuploadvault found");

                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] Setting it with cache flag");
                            defaultUploadVault.setForCachedItems(true);
                            if (defaultTargetFvVault == null) {
                                logger.debug(
                                        "[StandardFvService.initSiteCacheVault] Existing replica vault 'defaultuploadvault' set as default target");
                                defaultUploadVault.setDefaultTargetForSystemObjects(defaultTargetFvVault == null);
                            }
                            defaultUploadVault = (Vault) PersistenceHelper.manager.save(defaultUploadVault);
                        } else if (!FvProperties.FORCE_ONE_VAULT) {
                            ContentFile rf = createVaultDir("defaultuploadvault",
                                    "defaultuploadrootfolder", default_type);
                            createVaultandFolder("defaultuploadvault",
                                    "defaultuploadrootfolder", SysDomain, host_obj, rf, site,
                                    true,
                                    (defaultTargetFvVault == null), true);
                        }
                    } else {
                        if (defaultTargetFvVault == null) {
                            logger.debug(
                                    "[StandardFvService.initSiteCacheVault] Existing replica vault set as default target:"
                                            + vaultWithCacheFlag);
                            vaultWithCacheFlag.setDefaultTargetForSystemObjects(defaultTargetFvVault == null);
                            vaultWithCacheFlag = (Vault) PersistenceHelper.manager.save(vaultWithCacheFlag);
                        }
                    }
                    // One commit covers both the non-replica and the replica changes.
                    tx.commit();
                    tx = null;
                }
            } finally {
                if (tx != null) {
                    tx.rollback();
                }

                if (mc != null) {
                    mc.remove("skipMountValdationAtStartup");
                }
            }

        } catch (UserNotFoundException e) {
            logger.error(
                    "wt.fv.StandardFvService: failed to set Administrator (ok if installation)");
        } catch (WTPropertyVetoException pe) {
            logger.error(pe.getLocalizedMessage(), pe);
            throw new WTException(
                    pe, "ERROR: During creation of Default cache vault and folder");
        } finally {
            SessionServerHelper.manager.setAccessEnforced(oldEnforce);
            SessionContext.setContext(pContext);
        }
    }

    /**
     * The vault is saved first because the root folder is added to the persisted vault. The folder
     * is then mounted at rf's path and mount type on host_obj, so rf must not be null.
     */
    private void createVaultandFolder(String vName, String folderName, AdminDomainRef vaultDomainRef,
            FvHost host_obj, ContentFile rf, Site site,
            boolean isForCacheItems, boolean targetForSystemDefaultObjects, boolean makeReplicaVault)
            throws WTException, WTPropertyVetoException {
        // create vault
        Vault vlt = null;
        if (makeReplicaVault) {
            vlt = ReplicaVault.newReplicaVault();
        } else {
            vlt = FvVault.newFvVault();
        }
        vlt.setDefaultTargetForSystemObjects(targetForSystemDefaultObjects);
        vlt.setName(vName);
        vlt.setForCachedItems(isForCacheItems);
        vlt.setReadOnly(false);
        vlt.setEnabled(true);
        vlt.setDomainRef(vaultDomainRef);
        vlt.setAutoFolderCreate(true);
        vlt.setSite(site);
        vlt = (Vault) PersistenceHelper.manager.save(vlt);
        // create root folder
        logger.debug("Creating root folder");
        RootFolder rfolder = RootFolder.newRootFolder();
        rfolder.setName(folderName);
        rfolder.setDomainRef(vaultDomainRef);
        rfolder.setSeqNumber(-1);
        rfolder.setEnabled(true);
        rfolder.setReadOnly(false);

        rfolder = addRootFolder(vlt, rfolder, false);
        mountRootFolder(host_obj, rfolder, rf.getAbsolutePath(), rf.getMountType(), false);
    }

    /**
     * Whenever a site is preModiffed or deleted from site administration all the references in prefs
     * needs to be updated...
     * 
     * @param site
     *            The site that is getting modiffed or deleted...
     * @param arg
     *            The action to be performed
     * @throws WTException
     */
    private void updateUserCacheSitePreference(Site site, String arg) throws WTException {
        Site latestSiteObj = site;
        if (arg.equals("PRE_MODIFY")) {
            latestSiteObj = (Site) PersistenceHelper.manager.refresh(site);
        }
        // check action
        if (arg.equals("PRE_MODIFY")
                && (latestSiteObj.isReplica() || latestSiteObj.isLocalMaster())) {
            if (site.getName().equals(latestSiteObj.getName())) {

                if (logger.isDebugEnabled())
                    logger.debug("----names are equal... nothing to do!!!");
            } else {
                if (site.isReplica() || site.isLocalMaster()) {
                    updatePreferredSiteName(latestSiteObj.getName(), site.getName());
                    // Renaming the local master also changes the definition's default value, so
                    // users without their own value follow the new name.
                    if (site.isLocalMaster()) {
                        // update the site name set by default at prefDefitionLevel
                        // we are changing the local master to a new local master.
                        StandardPreferenceService2 service = (StandardPreferenceService2) ((ManagerServiceFactory) ManagerServiceFactory
                                .getDefault()).getManager(StandardPreferenceService2.class);
                        service.setDefaultValue(sitePreferenceDefinitionName, site.getName());
                    }
                } else {
                    resetPreferredSiteToMaster(site.getName());
                }

            }
        } else if (arg.equals("PRE_DELETE")) {
            // there can be users who have specified site.name as their prefered site
            // putting it back to value of default site
            resetPreferredSiteToMaster(site.getName());
        }

    }

    private void resetPreferredSiteToMaster(String siteName) throws WTException {
        updatePreferredSiteName(siteName, PreferencesModel.getMasterSiteName());
    }

    /**
     * Rewrites every instance of the preferred-site preference equal to oldName, for that
     * instance's user. Errors are logged, not thrown, and access enforcement is restored either
     * way.
     */
    private void updatePreferredSiteName(String oldName, String newName) throws WTException {
        PreferenceInstance inst = null;
        boolean oldEnforce = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            PreferenceDefinition def = PreferenceHelper.service
                    .getPreferenceDefinition(sitePreferenceDefinitionName);
            QuerySpec qs = new QuerySpec(PreferenceInstance.class);
            // Locks the matched preference rows while they are read and rewritten.
            qs.setLock(true);

            qs.appendWhere(new SearchCondition(PreferenceInstance.class,
                    "thePreferenceDefinitionReference.key.id",
                    "=", (PersistenceHelper.getObjectIdentifier(def)).getId()));

            QueryResult qr = PersistenceServerHelper.manager.query(qs);
            inst = null;
            while (qr.hasMoreElements()) {
                inst = (PreferenceInstance) qr.nextElement();
                String value = inst.getValue();
                if (value != null && value.equals(oldName)) {

                    MethodContext mc = null;
                    try {
                        mc = MethodContext.getContext();
                        //mc could be null here at times..we should protect
                        if (mc != null) {
                            // The flag is set only when a MethodContext exists. A failure here is
                            // logged and the update still goes ahead.
                            mc.put("updatingSiteName", true);
                        }
                    } catch (Exception e) {
                        logger.debug(
                                "exception occured while placing the value in MC -update of site name might fail due to this. ");
                    }
                    PreferenceHelper.service.setValue(sitePreferenceDefinitionName, newName,
                            inst.getWTUser());
                }
            }
        } catch (WTException e) {
            // inst is null when the failure came before the first row, so only the user name part
            // is guarded.
            logger.error("Could not update site preference" + inst + " for user "
                    + (inst == null ? "" : inst.getWTUser().getName()), e);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(oldEnforce);
        }
    }

    /**
     * Reads wt.fv.forceContentToVault into the static forceOneVault on every call. When it is set,
     * at most one master vault may exist across the site, and that vault must belong to the local
     * site. Otherwise a WTException is thrown from wt.fv.fvResource.
     */
    private void checkForceContentToVaultConditions() throws WTException {
        // temporarily disable access enforcement to be able to read restricted objects
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        // Access enforcement is off here so that every master vault is counted, including ones
        // this user cannot read. The finally block restores the previous setting even when one of
        // the checks throws.
        try {
            forceOneVault = WTProperties.getServerProperties().getProperty("wt.fv.forceContentToVault", false);

            if (forceOneVault) {
                Vector masters = getAllMasterVaultsAcrossSite();

                if (masters.size() > 1)
                    throw new WTException("wt.fv.fvResource", "34", null);
                else if (masters.size() > 0 && !((Vault) masters.get(0)).getSite()
                        .equals(InterSvrComHelper.service.getLocalSite()))
                    throw new WTException("wt.fv.fvResource", "518", null);
            }
        } catch (IOException ioe) {
            throw new WTException(ioe);
        } finally {
            SessionServerHelper.manager.setAccessEnforced(enforce);
        }

    }

    /**
     * Determines whether the given content is special. It is considered special when it
     * is managed specially within the application server
     *
     * @param content content to be determined to be special or not
     * @return returns <CODE>true</CODE> if it is considered special, <CODE>false</CODE> otherwise.
     */
    static boolean isSpecialContent(Object content) {
        boolean special = false;

        if ((content instanceof DerivedImage) || (content instanceof WTMarkUp)
                || (content instanceof EPMSepFamilyTable)) {
            special = true;
        }

        return special;
    }

    /**
     * Determines whether the class is special. It is considered special when it
     * is managed specially within the application server
     *
     * @param contentClass class to be determined to be special or not
     * @return returns <CODE>true</CODE> if it is considered special, <CODE>false</CODE> otherwise.
     */
    static boolean isSpecialContentClass(Class contentClass) {

        boolean special = false;

        if (contentClass.getName().equals("wt.viewmarkup.DerivedImage") ||
                contentClass.getName().equals("wt.viewmarkup.WTMarkUp") ||
                contentClass.getName().equals("wt.epm.familytable.EPMSepFamilyTable")) {
            special = true;
        }

        return special;
    }

    /**
     * get all items of the specified StreamClass vaulted to this vault with ids
     * greater than what is specified in the given queryInfoList -- which in
     * this case there is only one such entry in the form: startingId,lastId
     * <BR>
     * The ids kept track of by queryInfo list are those of the StreamedClass
     * id's. This is used to determine which items of the StreamClass have
     * already been inspected and filtered through the various filters.
     *
     * @param vault             reference to this vault
     * @param holderClass       class of the holder (eg. wt.epm.EPMDocument)
     * @param queryInfo         list of information used on this and subsequent calls.
     * @param resultItems       list into which the ids of items to be returned are added.
     * @param streamedClassName name of the Class for the StreamedClass (eg. wt.fv.FvItem)
     * @param numElemToGet      number of elements to get
     * @param numElemToReturn   requested number of items to be returned
     */
    private void getAllRevaultableItems(Vault vault, Class holderClass, Vector queryInfo, Vector resultItems,
                                        String streamedClassName, int numElemToGet, int numElemToReturn)
            throws WTException, WTPropertyVetoException {

        logger.debug("\n ---- Entering getAllRevaultableItems 2222 ");
        logger.debug("     vault: " + vault.getName() + "; holderClass: " + holderClass);
        logger.debug("     resultItems size: " + resultItems.size() + "; queryInfo: " + queryInfo);
        logger.debug("     StreamedClass: " + streamedClassName + "; numElemToReturn: " + numElemToReturn);

        // queryInfo element 0 has the form "startingId,lastId", and only the part after the first
        // comma is read. For example, "100,250" gives lastId 250.
        String queryInfoStr = (String) queryInfo.elementAt(0);
        long lastId = Long.parseLong(queryInfoStr.substring(queryInfoStr.indexOf(",") + 1));

        // add query specifications to properly constraint the query
        //
        QuerySpec qs = null;
        qs = new QuerySpec();
        Object indeces[] = null;
        qs.setAdvancedQueryEnabled(true);
        Class strmClass = null;

        try {
            strmClass = Class.forName(streamedClassName);
        } catch (ClassNotFoundException e) {
            throw new WTException(e);
        }

        indeces = new Object[6];
        indeces[0] = new Integer(qs.addClassList(strmClass, true));
        indeces[1] = new Integer((qs.addClassList(holderClass, false)));
        indeces[2] = new Integer((qs.addClassList(ApplicationData.class, false)));
        indeces[3] = new Integer((qs.addClassList(HolderToContent.class, false)));
        indeces[4] = new Integer(qs.addClassList(FvPolicyItem.class, false));
        // HolderToContent links the holder (roleA) to its ApplicationData (roleB). The next two
        // joins tie holder, link and content together.
        qs.appendWhere(new SearchCondition(HolderToContent.class, "roleBObjectRef.key.id",
                ApplicationData.class, "thePersistInfo.theObjectIdentifier.id"), ((Integer) indeces[3]).intValue(),
                ((Integer) indeces[2]).intValue());
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(holderClass, "thePersistInfo.theObjectIdentifier.id",
                HolderToContent.class, "roleAObjectRef.key.id"), ((Integer) indeces[1]).intValue(),
                ((Integer) indeces[3]).intValue());
        qs.appendAnd();

        qs.appendWhere(
                new SearchCondition(ApplicationData.class, "streamData.key.classname", "=", streamedClassName),
                ((Integer) indeces[2]).intValue(), -1);

        // -------------------------
        // POLICY TIE-IN
        // -------------------------
        qs.appendAnd();
        // Policy match: the holder's domain, exact class name and life cycle state must all equal
        // the selector of a policy item that targets this vault.
        qs.appendWhere(
                new SearchCondition(holderClass, "domainRef.key.id", FvPolicyItem.class, "selector.ownerRef.key.id"),
                ((Integer) indeces[1]).intValue(), ((Integer) indeces[4]).intValue());
        qs.appendAnd();
        qs.appendWhere(
                new SearchCondition(holderClass, "thePersistInfo.theObjectIdentifier.classname", FvPolicyItem.class,
                        "selector.typeId"), ((Integer) indeces[1]).intValue(), ((Integer) indeces[4]).intValue());

        qs.appendAnd();
        qs.appendWhere(new SearchCondition(holderClass, "state.state", FvPolicyItem.class, "selector.stateName"),
                ((Integer) indeces[1]).intValue(), ((Integer) indeces[4]).intValue());

        // -------------------------
        // END -- POLICY TIE-IN
        // -------------------------

        // constrain based on this vault
        ObjectIdentifier vaultId = PersistenceHelper.getObjectIdentifier(vault);
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(FvPolicyItem.class, "vaultReference.key.id", "=", vaultId.getId()),
                ((Integer) indeces[4]).intValue(), -1);

        qs.appendAnd();
        qs.appendWhere(
                new SearchCondition(ApplicationData.class, "streamData.key.id", strmClass,
                        "thePersistInfo.theObjectIdentifier.id"), ((Integer) indeces[2]).intValue(),
                ((Integer) indeces[0]).intValue());

        // constrain based on the deepest class
        qs.appendAnd();
        // Only rows whose holder is exactly holderClass qualify. Subclass instances are found by
        // separate calls for their own concrete class.
        qs.appendWhere(
                new SearchCondition(holderClass, "thePersistInfo.theObjectIdentifier.classname", "=",
                        holderClass.getName()), ((Integer) indeces[1]).intValue(), -1);

        // needed to accommodate fetch of ApplicationData corresponding >lastId
        // of
        // entries from streamedclass. this constrains the number of size of
        // result
        // returned appropriately.
        qs.appendAnd();
        // Only streamed rows with an id above lastId are selected, so repeated calls page forward
        // through the stream class without returning a row twice.
        qs.appendWhere(new SearchCondition(strmClass, "thePersistInfo.theObjectIdentifier.id", ">", lastId),
                ((Integer) indeces[0]).intValue(), -1);

        // The row cap is numElemToReturn. Rows dropped in the loop below still use up this limit,
        // so one call can return fewer items than requested.
        qs.setQueryLimit(numElemToReturn);
        logger.debug("  !!!   query string is " + qs);

        QueryResult qr = null;
        try {
            qr = PersistenceHelper.manager.find(qs);
        } catch (PartialResultException pe) {
            qr = pe.getQueryResult();
        }

        logger.debug("     size of query result is " + qr.size());
        Persistable persistables[];
        long maxId = lastId;

        while (qr.hasMoreElements()) {
            persistables = (Persistable[]) qr.nextElement();
            boolean isPersistable = true;
            Streamed streamed = (Streamed) persistables[0];

            // check that this is still a persistable
            try {
                // The refresh detects rows deleted since the query ran. Those rows are skipped,
                // and their ids do not advance maxId.
                streamed = (Streamed) PersistenceHelper.manager.refresh(streamed);
            } catch (ObjectNoLongerExistsException e) {
                isPersistable = false;
            }

            if (isPersistable) {
                // add the stream id or the sequence number as appropriate
                if (streamed instanceof StreamData) {
                    // resultItems gets a mixed type list: a Long stream id for StreamData and a
                    // String sequence number for FvItem. An object that is both adds two entries.
                    resultItems.addElement(new Long(streamed.getStreamId()));
                }

                if (streamed instanceof FvItem) { //FvItem derives from StoredItem
                    resultItems.addElement("" + ((StoredItem) streamed).getUniqueSequenceNumber());
                }

                long temp = PersistenceHelper.getObjectIdentifier(streamed).getId();
                if (maxId < temp)
                    maxId = temp;
            }
        }

        // update the queryInfo to reflect the last id that has been processed.
        String oldStr = (String) queryInfo.elementAt(0);
        // The starting id before the comma is kept and the tail becomes the highest id processed.
        // For example, "100,250" becomes "100,300" after row 300. If no row survived, the string
        // keeps lastId and is unchanged.
        String newStr = oldStr.substring(0, oldStr.indexOf(",")) + ("," + maxId);
        queryInfo.setElementAt(newStr, 0);

        logger.debug(" --- leaving getAllRevaultableItems 2222...queryInfo: " + queryInfo + "; size of returned: "
                + resultItems);
    }

    /**
     * Finds an list of content holder classes for this vault. This is the list
     * of all content-holders that are rules to this vault.
     *
     * @param vault vault for which the list is being determined
     * @return <CODE>Vector</CODE> of <CODE>String</CODE>s which are name
     *         of classes of holders for which rules are defined to this
     *         vault
     */
    private Vector findAllContHolderClasses(Vault vault) throws WTException {
        Vector contHolderClasses = new Vector();
        QueryResult qr;

        // first find all rules that are target to this vault and get a uniqe
        // list
        // of holder type ids
        QuerySpec qs = new QuerySpec();
        int selIdx = qs.appendClassList(FvPolicyRule.class, false);
        qs.setAdvancedQueryEnabled(true);

        // Only the typeId column is selected, so each row is an Object[] with the type id at index
        // 0.
        qs.appendSelectAttribute("selector.typeId", selIdx, false);

        qs.appendWhere(
                new SearchCondition(FvPolicyRule.class, "vaultReference.key.id", "=",
                        PersistenceHelper.getObjectIdentifier(vault).getId()), selIdx, -1);

        qr = PersistenceHelper.manager.find(qs);

        while (qr.hasMoreElements()) {
            Object simpleArr[] = (Object[]) qr.nextElement();
            String typeId = (String) simpleArr[0];
            logger.debug("++++  className: " + typeId);
            accumulateAllConcreteHolders(typeId, contHolderClasses);
        }

        return contHolderClasses;
    }

    /**
     * recursively accumulate all end-class definition for the given class Name
     *
     * @param className name of the system class for which ConcreteClass
     *                  definitions are being sought.
     * @param result    result Vector to which the found classes are appended.
     */
    private void accumulateAllConcreteHolders(String className, Vector result) throws WTException {
        try {
            Vector contentClasses = getAllContentHolderClassesInfo();

            if (className.equals("wt.fc.WTObject")) {
                for (int i = 0; i < contentClasses.size(); i++) {
                    accumulateAllConcreteHolders(((String) contentClasses.elementAt(i)).trim(), result);
                }
            }

            // Classes outside the lifecycle-managed content holder trees are ignored. This
            // includes WTObject itself once it has been expanded above.
            if (!isHolderClassASubClassOf(className, contentClasses)) {
                return;
            }

            ClassInfo dummyClassInfo = WTIntrospector.getClassInfo("wt.content.ContentHolder");
            ClassInfo cInfo = WTIntrospector.getClassInfo(className);
            if (cInfo.isConcrete() && !result.contains(className)) {
                logger.debug("    **** ADD " + className);
                result.addElement(className);
            }

            ClassInfo cInfos[] = cInfo.getDirectDescendentInfos();

            if (cInfos == null || cInfos.length == 0)
                return;

            int len = cInfos.length;

            // for each subeclass find and accumulate end-class definitions.
            for (int i = 0; i < len; i++) {
                if (dummyClassInfo.isSuperclassOf(cInfos[i])) {
                    accumulateAllConcreteHolders(cInfos[i].getBusinessClass().getName(), result);
                }
            }

        } catch (Exception exe) {
            throw new WTException(exe);
        }
    }

    /**
     * determine whether the given <CODE>className</CODE> is a subclass of
     * any one of the classes defined in as system classes in <CODE>contentHolders</CODE>.
     *
     * @param className name of a class to test
     * @param contentHolders collection of class names with which to test for subclass.
     * @return <CODE> true</CODE> if <CODE>className</CODE> is a subclass otherwise <CODE> false</CODE>
     */
    private boolean isHolderClassASubClassOf(String className, Vector contentHolders) throws WTException {
        boolean ans = false;

        try {
            Class cls2 = Class.forName(className);
            Class cls1;

            for (int cnt = 0; cnt < contentHolders.size(); cnt++) {
                cls1 = Class.forName(((String) contentHolders.elementAt(cnt)).trim());
                ans = cls1.isAssignableFrom(cls2);

                if (ans)
                    return true;
            }
        } catch (ClassNotFoundException exc) {
            throw new WTException(exc);
        }

        return ans;
    }

    /**
     * return the list of all system classes that are both LifeCycleManaged
     * and ContentHolder, except <CODE>wt.fc.WTObject</CODE>.
     *
     * @return list of system class names. For example, <CODE>wt.doc.WTDocument</CODE>.
     */
    private Vector getAllContentHolderClassesInfo() throws Exception {
        Vector result = new Vector();
        Vector other = new Vector();
        Vector lfcmngClasses = Domain.getClassesTree("wt.lifecycle.LifeCycleManaged");
        Vector holders = Domain.getClassesTree("wt.content.ContentHolder");

        String value = null;
        Enumeration derivedEnum = lfcmngClasses.elements();

        while (derivedEnum.hasMoreElements()) {
            String derivedClass = (String) derivedEnum.nextElement();
            Enumeration holderEnum = holders.elements();
            value = derivedClass.trim();

            while (holderEnum.hasMoreElements()) {
                String holderClass = (String) holderEnum.nextElement();

                if (value.equals(holderClass.trim()) && !result.contains(derivedClass))
                    result.addElement(derivedClass);
            }
        }
        // WTObject is removed because accumulateAllConcreteHolders treats it as a wildcard.
        // Leaving it in would make that method expand it again.
        if (result.contains("wt.fc.WTObject"))
            result.removeElement("wt.fc.WTObject");

        return result;
    }

    /**
     * execute the revaulting of the particular class of content.
     *
     * @param revFinderActn RevaultFinderAction to be executed.
     * @param moduleId unique identifier for the module that initiated the operation
     * @param eventType event type passed to the queued RevaultingEvents
     * @param numToConsume number of elements to consume (not used)
     * @param update revaulting session the queued elements belong to
     * @param classList list passed to the finder
     * @return number of items queued for revaulting
     */
    private int revaultStep(RevaultFinderAction revFinderActn, long moduleId, String eventType, int numToConsume,
                            RevaultingSession update, Vector classList) throws WTException, WTPropertyVetoException {

        boolean processBatch = true;
        int batch = 0;

        int[] retryCount = new int[]{0};

        FvTimer timer = new FvTimer();
        timer.startTimer();
        QueryResult qr = revFinderActn.executeFinder(classList);
        if (qr == null) {
            return batch;
        }

        List objects = new ArrayList(FvProperties.REVAULT_QUERY_SIZE);
        int cnt = 0;

        while (qr.hasMoreElements()) {
            if (objects.size() < FvProperties.REVAULT_QUERY_SIZE) {
                // Appending the name of the class saves on
                // processResults lookup in DefaultPreparedQueryStatement
                objects.add(new Object[]{ApplicationData.class.getName(), ((Object[]) qr.nextElement())[0]});
            } else {
                // only queue the batch when this revaulting session has not been aborted
                if (!isAbortRevaulting(update)) {
                    cnt = queueAppDatasForRevaulting(revFinderActn, moduleId, eventType, update, objects, retryCount, timer);
                    batch += cnt;
                    objects.clear();
                } else {
                    // an aborted session queues no further rows
                    return batch;
                }
            }
        }


        // Rows left over after the last full batch are queued here. The abort check is not applied
        // to this final batch.
        if (objects.size() != 0) {
            batch += queueAppDatasForRevaulting(revFinderActn, moduleId, eventType, update, objects, retryCount, timer);
        }

        return batch;
    }


    private int queueAppDatasForRevaulting(RevaultFinderAction revFinderActn, long moduleId,
                                           String eventType, RevaultingSession update, List<Object> objects,
                                           int[] retryCount, FvTimer timer)
            throws WTException, WTPropertyVetoException {
        // The ApplicationData for the whole batch is inflated in one query rather than fetched one
        // object at a time.
        QueryResult batchAppData = PersistenceServerHelper.manager.query(new InflateSpec(objects.toArray()));
        Transaction trx = new Transaction();
        int batch = 0;

        try {
            // one transaction for the whole batch of queued events.
            trx.start();

            // Iterate through the batch of application data:
            // queue the ObjectReferences of the objects to be revaulted.
            while (batchAppData.hasMoreElements()) {
                ApplicationData appData = (ApplicationData) batchAppData.nextElement();
                ObjectReference contentRef = appData.getStreamData();
                FvVault targetVault = revFinderActn.getTargetVault(appData);

                // dispatch the RevaultingEvent
                String uniqueID = new Long(((ObjectIdentifier) contentRef.getKey()).getId()).toString();

                if (logger.isDebugEnabled()) {
                    logger.debug("Adding " + contentRef + " of " + appData + " for revaulting to target vault " + targetVault);
                }

                RevaultingEvent revEvt = RevaultingEvent.newRevaultingEvent(uniqueID, eventType,
                        new Serializable[]{contentRef, ObjectReference.newObjectReference(appData),
                                ObjectReference.newObjectReference(targetVault)},
                        update);

                getManagerService().dispatchVetoableEvent(revEvt, revEvt.getEventKey());
                batch++;
            }

            // update the service statuses while current transaction is open.
            updateNumElemInRevSession(update, batch, false, false);
            trx.commit();
            // Clearing trx after commit stops the finally block from rolling back work that has
            // already been committed.
            trx = null;

            timer.endTimer("Finder. Retrieved/Queued set of [" + batch + "] items.");
        } catch (WTException e) {
            e.printStackTrace();
            retryCount[0]++;

            // The count is shared by the batches of one step: the exception is rethrown only when
            // the incremented count exceeds 1. Otherwise the finally block rolls back and 0 is
            // returned for the batch.
            if (retryCount[0] > 1) {
                throw e;
            }
        } finally {
            if (trx != null) {
                trx.rollback();
                trx = null;
                // A rolled-back batch counts as 0 items queued.
                batch = 0;
                timer.endTimer("Finder. Batch Failed.");
            }
        }

        return batch;
    }

    /**
     * Return the application data for the requested content.
     *
     * @param txH ContentHolder that is pointing to the data
     * @param data Streamed object pointed to by requested application data
     * @return ApplicationData requested
     * @throws WTException
     */
    private ApplicationData getAppData(ContentHolder txH, Streamed data) throws WTException {
        ApplicationData appData = null;

        QuerySpec qs = new QuerySpec();
        qs.setAdvancedQueryEnabled(true);

        int txIdx = qs.appendClassList(HolderToContent.class, false);
        int appIdx = qs.appendClassList(ApplicationData.class, true);
        qs.appendWhere(new SearchCondition(HolderToContent.class, "roleAObjectRef.key.id", "=",
                        PersistenceHelper.getObjectIdentifier(txH).getId()), txIdx, -1);

        qs.appendAnd();
        qs.appendWhere(new SearchCondition(HolderToContent.class, "roleBObjectRef.key.id",
                        ApplicationData.class, "thePersistInfo.theObjectIdentifier.id"), txIdx, appIdx);

        qs.appendAnd();
        qs.appendWhere(new SearchCondition(ApplicationData.class, "streamData.key.id", "=",
                        PersistenceHelper.getObjectIdentifier(data).getId()), appIdx, -1);
        QueryResult qr = PersistenceServerHelper.manager.query(qs);

        if (qr.hasMoreElements()) {
            Persistable appObjects[] = (Persistable[]) qr.nextElement();
            appData = (ApplicationData) appObjects[0];
        }

        return appData;
    }

    /**
     * return the cached Mount for the requested host and folder.
     *
     * @param folder FileFolder for which to return the Mount of the specified Host
     * @param host host for which the Mount object is to be returned
     * @return FvMount for the folder on the specified host. If it is not found <CODE>null</CODE> is returned.
     */
    public static FvMount getFvMountFromCache(FileFolder folder, FvHost host) throws WTException {
        logger.debug("getFvMountFromCache: get mount for folder : " +
                PersistenceHelper.getObjectIdentifier(folder) + " on host " + host);

        FvMount thisMount = null;
        boolean found = false;
        // get all mounts for folder and find the one for this host
        Vector allMounts = getFvMountsFromCache(folder);

        if (allMounts != null) {
            Iterator mountsI = allMounts.iterator();
            ObjectIdentifier hostOid = PersistenceHelper.getObjectIdentifier(host);

            while (mountsI.hasNext() && !found) {
                FvMount candidate = (FvMount) mountsI.next();

                if (hostOid.equals(candidate.getRoleBObjectId())) {
                    thisMount = candidate;
                    found = true;
                }
            }
        }
        logger.debug("getFvMountFromCache: found mount " + thisMount);
        return thisMount;
    }

    /**
     * return the RootMount for the requested host and folder among the mounts to the folder.
     *
     * @param folder RootFolder for which to return the Mount of the specified Host
     * @param host host for which the Mount object is to be returned
     * @return RootMount for the folder on the specified host. If it is not found <CODE>null</CODE> is returned.
     */
    private static RootMount getMountForRootFolder(RootFolder folder, FvHost host) throws WTException {
        logger.debug("getFvMountFromCache: get mount for folder : " + PersistenceHelper.getObjectIdentifier(folder));

        RootMount thisMount = null;
        boolean found = false;
        // get all mounts for folder and find the one for this host
        Vector allMounts = getMountsToRootFolder(folder);

        if (allMounts != null) {
            Iterator mountsI = allMounts.iterator();
            ObjectIdentifier hostOid = PersistenceHelper.getObjectIdentifier(host);

            while (mountsI.hasNext() && !found) {
                RootMount candidate = (RootMount) mountsI.next();

                if (hostOid.equals(candidate.getRoleAObjectId())) {
                    thisMount = candidate;
                    found = true;
                }
            }
        }

        logger.debug("getMountForRootFolder: found mount " + thisMount);
        return thisMount;
    }

    /**
     * Remove the mount from the cache of mounts
     */
    private static void removeFvMountFromCache(FvMount mount) throws WTException {
        if (getFvMountCache() != null) {
            // only look for the cached mount if there is a cache
            removeFvMountFromCache((ObjectIdentifier) mount.getRoleAObjectId());

        }
    }

    /**
     * Remove the mount for the given folder from the cache of mounts
     */
    private static void removeFvMountFromCache(ObjectIdentifier folderId) throws WTException {
        if (getFvMountCache() != null) {
            // only look for the cached mount if there is a cache
            logger.debug("removeFvMountFromCache: removing mount for folder = " + folderId);
            debugLogger.debug("removeFvMountFromCache: removing mount for folder = " + folderId);
            debugLogger.debug("removeFvMountFromCache: FvMount = " + getFvMountCache().get(folderId));

            getFvMountCache().remove(folderId);
        }

    }

    /**
     * Remove all entries for the folder from the cache of root folders
     */
    private static void removeRootFolderFromCache(RootFolder folder) throws WTException {
        logger.debug("removeRootFolderFromCache");
        if (getRootFolderCache() != null) {
            // only look for the cached folder if there is a cache
            List folderKeyList = new ArrayList();
            RootFolderCache theRootFolderCache = getRootFolderCache();
            Set theSet = theRootFolderCache.getKeySet();
            Iterator theKeys = theSet.iterator();
            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                RootFolder cachedRootFolder = (RootFolder) theRootFolderCache.get(key);

                if (folder.equals(cachedRootFolder)) {
                    folderKeyList.add(key);
                }

            }
            theKeys = folderKeyList.iterator();

            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                if (logger.isDebugEnabled()) {
                    logger.debug("removeRootFolderFromCache: removing mount for key = " + key);
                    logger.debug("removeRootFolderFromCache: RootFolder = " + theRootFolderCache.get(key));
                }

                theRootFolderCache.remove(key);
            }
        }

    }

    /**
     * Remove all entries for the mount from the cache of root mounts
     */
    private static void removeRootMountFromCache(RootMount mount) throws WTException {
        logger.debug("removeRootMountFromCache");
        if (getRootMountCache() != null) {
            // only look for the cached mount if there is a cache
            List mountKeyList = new ArrayList();
            RootMountCache theRootMountCache = getRootMountCache();
            Set theSet = theRootMountCache.getKeySet();
            Iterator theKeys = theSet.iterator();
            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                RootMount cachedRootMount = (RootMount) theRootMountCache.get(key);

                if (mount.equals(cachedRootMount)) {
                    mountKeyList.add(key);
                }

            }
            theKeys = mountKeyList.iterator();

            while (theKeys.hasNext()) {
                Object key = theKeys.next();
                if (logger.isDebugEnabled()) {
                    logger.debug("removeRootMountFromCache: removing mount for key = " + key);
                    logger.debug("removeRootMountFromCache: RootMount = " + theRootMountCache.get(key));
                }

                theRootMountCache.remove(key);
            }
        }

    }

    /**
     * Remove the entries for the folder from the cache of root folders
     */
    private static void removeRootFolderFromCache(FileFolder folder) throws WTException {
        if (getRootFolderCache() != null) {
            // only look for the cached folder if there is a cache
            removeRootFolderFromCache(PersistenceHelper.getObjectIdentifier(folder));
        }

    }

  private static void removeRootFolderFromCache(FvMount fvMount) throws
      WTException {
    if (getRootFolderCache() != null) {
      ObjectIdentifier oIdentifier = PersistenceHelper.getObjectIdentifier(
          fvMount);
      removeRootFolderFromCache(oIdentifier);
    }
  }

  private static void removeRootFolderFromCache(ObjectIdentifier oIdentifier) throws
      WTException {
    if (getRootFolderCache() != null) {
      if (logger.isDebugEnabled()) {
        logger.debug(
            "removeRootFolderFromCache: removing rootFolder for object = " +
            oIdentifier);
      }

      if (debugLogger.isDebugEnabled()) {
        debugLogger.debug(
            "removeRootFolderFromCache: removing rootFolder for object = " +
            oIdentifier);
        debugLogger.debug("removeRootFolderFromCache: RootFolder = " +
                          getRootFolderCache().get(oIdentifier));
      }

      getRootFolderCache().remove(oIdentifier);
    }
  }

  private static void removeRootMountFromCache(RootFolder rootFolder) throws
      WTException {
    logger.debug("removeRootMountFromCache");
    RootMountCache cache = getRootMountCache();
    Set keys = cache.getKeySet();

    // A null key set means the keys could not be read twice in a row, so remove(null) is called in
    // place of the per-key removal below.
    if (keys == null) {
      cache.remove(null);
    }
    else {
      ObjectIdentifier oIdentifier = PersistenceHelper.getObjectIdentifier(
          rootFolder);
      String strFolderOID = oIdentifier.toString();

      // Root mount keys are the host id string followed by the root folder id string (see
      // getRootMountFromCache). Any key containing this folder's id string belongs to a mount of
      // it on any host. Removing inside the loop is allowed because keys is a separate copy.
      for (Object key : keys) {
        if ( (key instanceof String) && ( ( (String) key).contains(
            strFolderOID))) {
          if (logger.isDebugEnabled()) {
            logger.debug("removeRootMountFromCache: removing mount for key = " +
                         key);
            logger.debug("removeRootMountFromCache: RootMount = " +
                         cache.get(key));
          }
          cache.remove(key);
        }
      }
    }
  }

  private static void removeRootMountFromCache(FvHost fvHost) throws WTException {
    logger.debug("removeRootMountFromCache");
    RootMountCache cache = getRootMountCache();
    Set keys = cache.getKeySet();
    if (keys == null) {
      cache.remove(null);
    }
    else {
      ObjectIdentifier oIdentifier = PersistenceHelper.getObjectIdentifier(
          fvHost);
      String strHostOID = oIdentifier.toString();

      // Same substring match as the root folder variant, here on the host id part of the key, so
      // every root mount of this host is dropped.
      for (Object key : keys) {
        if ( (key instanceof String) && ( ( (String) key).contains(strHostOID))) {
          if (logger.isDebugEnabled()) {
            logger.debug("removeRootMountFromCache: removing mount for key = " +
                         key);
            logger.debug("removeRootMountFromCache: RootMount = " +
                         cache.get(key));
          }
          cache.remove(key);
        }
      }
    }
    return;
  }

  private static void removeRootMountFromCache(FvHost fvHost,
                                               RootFolder rootFolder) throws
      WTException {

    if (getRootMountCache() != null) {
      ObjectIdentifier hostID = PersistenceHelper.getObjectIdentifier(fvHost);
      ObjectIdentifier rFoldID = PersistenceHelper.getObjectIdentifier(
          rootFolder);
      // The key must be built exactly as in getRootMountFromCache, host id string then root folder
      // id string, or the entry is not found.
      String mountId = hostID.toString().concat(rFoldID.toString());
      removeRootMountFromCache(mountId);
    }
  }

  private static void removeRootMountFromCache(String key) throws WTException {
    if (getRootMountCache() != null) {
      if (logger.isDebugEnabled()) {
        logger.debug(
            "removeRootMountFromCache: removing rootMount for key = " + key);
      }
      if (debugLogger.isDebugEnabled()) {
        debugLogger.debug(
            "removeRootMountFromCache: removing rootMount for key = " + key);
        debugLogger.debug("removeRootMountFromCache: RootMount = " +
                          getRootMountCache().get(key));
      }
      getRootMountCache().remove(key);
    }
  }

  private static Vector getFvMountsFromCache(FileFolder folder) throws
      WTException {
    ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(folder);
    return getFvMountsFromCache(folderId);
  }

  /**
   * Looks up the mount id first and then the folder id. On a full miss it asks the folder and
   * caches the result under both ids, so a later lookup by either id hits. A null root folder is
   * never cached, so a folder without one is resolved again on every call.
   */
  private static RootFolder getRootFolderFromCache(FvMount fvMount) {
    logger.debug("getRootFolderFromCache: get rootFolder for mount");

    if (fvMount == null) {
      return null;
    }

    RootFolder rootFolder = null;
    RootFolderCache rootFolderCache = getRootFolderCache();

    ObjectIdentifier mountId = PersistenceHelper.getObjectIdentifier(fvMount);
    logger.debug("getRootFolderFromCache: mountId: " + mountId);

    if (rootFolderCache != null) {
      rootFolder = (RootFolder) rootFolderCache.get(mountId);
    }

    if (rootFolder == null) {
      logger.debug("getRootFolderFromCache: rootFolder is not in the cache");

      FileFolder ffolder = fvMount.getFolder();
      ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(ffolder);
      // A hit under the folder id is copied to the mount id, so the next call for this mount stops
      // at the first lookup.
      rootFolder = (RootFolder) rootFolderCache.get(folderId);
      if (rootFolder == null) {
        rootFolder = ffolder.getRootFolder();
        if (rootFolder != null) {
          rootFolderCache.put(mountId, rootFolder);
          rootFolderCache.put(folderId, rootFolder);
        }
      }
      else {
        rootFolderCache.put(mountId, rootFolder);
      }
    }

    return rootFolder;
  }

  /**
   * Null results are not cached, so a folder without a root folder is asked again each time.
   */
  private static RootFolder getRootFolderFromCache(FileFolder folder) {
    logger.debug("getRootFolderFromCache: get rootFolder for folder");
    if (folder == null) {
      return null;
    }
    RootFolder rootFolder = null;
    RootFolderCache rootFolderCache = getRootFolderCache();

    ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(folder);
    logger.debug("getRootFolderFromCache: folderId: " + folderId);

    if (rootFolderCache != null) {
      rootFolder = (RootFolder) rootFolderCache.get(folderId);
    }

    if (rootFolder == null) {
      logger.debug("getRootFolderFromCache: rootFolder is not in the cache");
      rootFolder = folder.getRootFolder();
      if (rootFolder != null) {
        rootFolderCache.put(folderId, rootFolder);
      }
    }

    return rootFolder;
  }

  /**
   * Returns null if either argument is null. The key is the two id strings joined with no
   * separator: host id "A" and root folder id "B" give "AB". Only non-null mounts are cached.
   */
  private static RootMount getRootMountFromCache(FvHost fvHost,
                                                 RootFolder rootFolder) throws
      WTException {
    logger.debug("getRootMountFromCache: get rootMount for host and rootFolder");
    if (fvHost != null && rootFolder != null) {
      RootMount rootMount = null;
      RootMountCache rootMountCache = getRootMountCache();

      ObjectIdentifier hostId = PersistenceHelper.getObjectIdentifier(fvHost);
      ObjectIdentifier rootFolderId = PersistenceHelper.getObjectIdentifier(
          rootFolder);
      logger.debug("getRootFolderFromCache: hostId: " + hostId +
                   ", rootFolderId: " + rootFolderId);
      // the cache key is the host id followed by the root folder id
      String mountKey = hostId.toString().concat(rootFolderId.toString());

      if (rootMountCache != null) {
        rootMount = (RootMount) rootMountCache.get(mountKey);
      }

      if (rootMount == null) {
        logger.debug("getRootFolderFromCache: rootFolder is not in the cache");
        rootMount = getRootMount(fvHost, rootFolder);
        if (rootMount != null) {
          rootMountCache.put(mountKey, rootMount);
        }
      }

      return rootMount;
    }
    return null;
  }

  /**
   * On a miss the folder is refreshed from persistence, and only a non-null result is cached.
   */
  public static FileFolder getFileFolderFromCache(ObjectIdentifier folderId) throws
      WTException {
    logger.debug("getFvFolderFromCache: get folder for folderId : " + folderId);
    FileFolder folder = null;
    FvFolderCache fvFolderCache = getFvFolderCache();

    if (fvFolderCache != null) {
      folder = (FileFolder) fvFolderCache.get(folderId);
    }

    if (folder == null) {
      logger.debug("getFvFolderFromCache: folder is not in the cache");
      folder = (FileFolder) PersistenceHelper.manager.refresh(folderId);
      if (folder != null && fvFolderCache != null) {
        fvFolderCache.put(folderId, folder);
      }
    }

    logger.debug("getFvFolderFromCache: found folder " + folder);
    return folder;
  }

  private static void removeFileFolderFromCache(FileFolder folder) throws
      WTException {
    if (getFvFolderCache() != null) {
      ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(folder);
      removeFileFolderFromCache(folderId);
    }
  }

  private static void removeFileFolderFromCache(ObjectIdentifier folderId) throws
      WTException {
    if (getFvFolderCache() != null) {
      logger.debug("removeFileFolderFromCache: removing folder with key = " +
                   folderId);
      getFvFolderCache().remove(folderId);
    }
  }

  // Runs the queue check with access enforcement switched off; a method
  // context created here is unregistered again afterwards.
  private static boolean purgeQueueThisHost() {
    // Returns false when executeQueues is off or when the queue lookup throws. Returns true when
    // no commonScheduleQueue exists.
    if (executeQueues) {
      MethodContext context = MethodContext.getContext(Thread.currentThread());
      boolean newContext = context == null;
      boolean wasEnforced = false;
      if (newContext) {
        context = new MethodContext(null, null);
        context.setAccessEnforced(false);
      }
      else {
        // The caller's previous enforcement flag is kept so the finally block can restore it.
        wasEnforced = context.setAccessEnforced(false);
      }
      try {
        QueueMonitorHelper helper = new QueueMonitorHelper();
        WtQueue queue = QueueMonitorHelper.getWtQueue("commonScheduleQueue",
            ScheduleQueue.class);
        if (queue != null) {
          return helper.thisQueueThisHost("commonScheduleQueue", queue);
        }
        return true;
      }
      catch (WTException wte) {
        wte.printStackTrace();
      }
      finally {
        // Only a context created here is unregistered. A caller's context stays registered with
        // its own flag restored.
        if (newContext) {
          context.unregister();
        }
        else {
          context.setAccessEnforced(wasEnforced);
        }
      }
    }
    return false;
  }

  /**
   * Serializable snapshot of one mount for validation. equals and hashCode use only
   * mount_reference, so two snapshots of the same mount are equal whatever their other fields
   * hold.
   */
  static class MountInfo
      implements Serializable {

    private ObjectReference mount_reference = null;
    private String mount_path = "";
    private String mount_details = "";
    private String host_name = null;
    private String folder_name = null;
    private String site_name = "";
    private wt.fv.FvHostType host_type = null;
    private String mount_type = null;

    public MountInfo(FvMount mountObj) throws WTException {
      try {
    	  
    	mount_path = mountObj.getPath();
        mount_reference = ObjectReference.newObjectReference(mountObj);

        FileFolder folder = mountObj.getFolder();
        Vault vault = folder.getVault();
        folder_name = folder.getName();

        vault.getName();
        site_name = vault.getSite().getName();

        String folderId = PersistenceHelper.getObjectIdentifier(folder).idAsString();
        String vaultId = PersistenceHelper.getObjectIdentifier(vault).idAsString();
        String siteId = PersistenceHelper.getObjectIdentifier(vault.getSite()).
            idAsString();

        // For example, site id 5, vault id 12 and folder id 40 give "SITE_5_12_40".
        mount_details = "SITE_" + siteId + "_" + vaultId + "_" + folderId;

        FvHost host = mountObj.getHost();
        host_name = host.getHostName();
        host_type = host.getHostType();

        // mount_type stays null when the folder has no root folder.
        RootFolder root = folder.getRootFolder();
        if(root != null) {
        	mount_type = getRootMount(host, root).getMountType();
        }
      }
      catch (WTException wte) {
        wte.printStackTrace();
        throw new WTException(wte);
      }
    }

    public MountInfo(RootMount mountObj) throws WTException {
        try {
          mount_path = mountObj.getPath();
          mount_reference = ObjectReference.newObjectReference(mountObj);

          RootFolder rootFolder = mountObj.getRootFolder();
          folder_name = rootFolder.getName();

          // For a RootMount, the vault and the site are resolved by id through the vault cache and
          // FvServerHelper, not by following the references directly.
          Vault vault = getVaultbyId(((ObjectIdentifier) rootFolder.getVaultReference().getKey()).getId());
          vault.getName();
          Site site = FvServerHelper.getSiteById(((ObjectIdentifier) vault.getSiteReference().getKey()).getId());
          site_name = site.getName();

          String folderId = PersistenceHelper.getObjectIdentifier(rootFolder).idAsString();
          String vaultId = PersistenceHelper.getObjectIdentifier(vault).idAsString();
          String siteId = PersistenceHelper.getObjectIdentifier(site).idAsString();

          mount_details = "SITE_" + siteId + "_" + vaultId + "_" + folderId;

          FvHost host = mountObj.getHost();
          host_name = host.getHostName();
          host_type = host.getHostType();

          mount_type = mountObj.getMountType();
        }
        catch (WTException wte) {
          wte.printStackTrace();
          throw new WTException(wte);
        }
      }

    public String getMountPath() {
      return mount_path;
    }

    public String getHostName() {
      return host_name;
    }

    public FvHostType getHost_type() {
      return host_type;
    }

    public String getFolderName() {
      return folder_name;
    }

    public ObjectReference getMountReference() {
      return mount_reference;
    }

    public String getMountDetails() {
      return mount_details;
    }

    public String getSiteName() {
      return site_name;
    }

    public String getMountType(){
      return mount_type;
    }
    
    public String toString() {
      return ("MountInfo" + this.hashCode() + "::\tFvMountReference : " +
              mount_reference.toString() + " Mount Path : " + mount_path +
              "\tMount File : " + mount_details.toString() + " ");
    }

    public int hashCode() {
      return mount_reference.hashCode();
    }

    public boolean equals(Object object) {
      if (object instanceof MountInfo) {
        return mount_reference.equals( ( (MountInfo) object).getMountReference());
      }
      return false;
    }
  }

  /**
   * Compares the read-method results of both objects for each introspected property, except the
   * five infrastructure properties listed. The map holds the new value under the property name.
   */
  private HashMap<String, Object> getChangedattributes(Recordable oldValue,
      Recordable newValue) throws WTException {
    Class classObj = oldValue.getClass();

    ClassInfo classInfo = WTIntrospector.getClassInfo(classObj);
    PropertyDescriptor[] pDescriptors = classInfo.getPropertyDescriptors();

    HashMap<String, Object> changedAttribute = new HashMap<String, Object>();

    for (int Intcounter = 0; Intcounter < pDescriptors.length; Intcounter++) {

      PropertyDescriptor pDescriptor = pDescriptors[Intcounter];
      String propertyName = pDescriptor.getName();
      if (!propertyName.equalsIgnoreCase("allObjects") &&
          !propertyName.equalsIgnoreCase("displayIdentifier") &&
          !propertyName.equalsIgnoreCase("displayIdentity") &&
          !propertyName.equalsIgnoreCase("displayType") &&
          !propertyName.equalsIgnoreCase("persistInfo")
          ) {
        Class propertyType = pDescriptor.getPropertyType();

        Method method = pDescriptor.getReadMethod();
        Object referenceValue = null;
        Object currentValue = null;
        try {
          referenceValue = method.invoke(oldValue, (Object[]) null);
          currentValue = method.invoke(newValue, (Object[]) null);

          // A property that was null on the old object is never reported, even if it now has a
          // value.
          if (referenceValue == null ||
              referenceValue.equals(currentValue)) {
            continue;
          }
          changedAttribute.put(propertyName, currentValue);
        }
        catch (IllegalArgumentException ex) {
          ex.printStackTrace();
        }
        catch (IllegalAccessException ex) {
          ex.printStackTrace();
        }
        catch (InvocationTargetException ex) {
          ex.printStackTrace();
        }
      }
    }

    return changedAttribute;
  }

  /**
   * Maps each class name to a Vector of its direct concrete descendants' names, recursing down the
   * tree. The entry is put before the recursion, so a leaf still maps to an empty Vector. A
   * descendant with no concrete class is skipped, and so is its whole subtree.
   */
  private static void addDescendent(Hashtable map, ClassInfo classInfo,
                                    Class clazz) throws WTException {
    Vector desc = new Vector();
    map.put(clazz.getName(), desc);

    ClassInfo descendents[] = classInfo.getDirectDescendentInfos();

    if (descendents == null) {
      return;
    }

    for (int i = 0; i < descendents.length; ++i) {
      Class dclazz = descendents[i].getConcreteClass();
      if (dclazz != null) {
        addDescendent(map, descendents[i], dclazz);
        desc.add(dclazz.getName());
      }
    }
  }

  private static boolean isAnyMountNotValid(FileFolder dst_folder) throws
      WTException {
    logger.trace("In isAnyMountNotValid : folder= " + dst_folder);
    Enumeration en = getMountsToFolder(dst_folder).elements();
    logger.debug("Checking mounts corresponding to Folder " +
                 dst_folder.getName());
    boolean result = evaluateIfMountNotValid(en);

    logger.debug("Return value from isAnyMountNotValid is " + result);
    return result;
  }
   

  /**
   * When getObject is true, each row is a Persistable array with the mount first; otherwise each
   * row is the mount itself. Returns null for an empty result. The map is created before the
   * default-node check, so if every host is a default cluster node the map is empty, not null.
   */
  protected static HashMap<FvHost, List<MountInfo>> getMountsForValidation(
      QueryResult qResult, boolean getObject) throws WTException {

    HashMap<FvHost, List<MountInfo>> host_mount_map = null;
    Site site = null;

    while (qResult.hasMoreElements()) {
      FvMount mount = null;
      if (getObject) {
        Persistable objArray[] = (Persistable[]) qResult.nextElement();
        mount = (FvMount) objArray[0];
      }
      else {
        mount = (FvMount) qResult.nextElement();
      }
      FileFolder folder = mount.getFolder();

      if (host_mount_map == null) {
        host_mount_map = new HashMap<FvHost, List<MountInfo>>(1);
      }
      FvHost host = mount.getHost();

      if (FvClusterServerHelper.isDefaultNode(host))
    	  continue;

      // The site is fetched from the first host only and set into every later host's site
      // reference, so all hosts are treated as sharing that site.
      if (site == null) {
        site = host.getSite();
      }
      else {
    	  host.getSiteReference().setObject(site);
      }

      if (host_mount_map.containsKey(host)) {
        List<MountInfo> list = host_mount_map.get(host);
        list.add(new MountInfo(mount));
        host_mount_map.put(host, list);
      }
      else {
        List<MountInfo> list = new ArrayList<MountInfo>(1);
        list.add(new MountInfo(mount));
        host_mount_map.put(host, list);
      }

      // A disabled folder is only logged; its mount is still in the map.
      if (!folder.isEnabled()) {
        logger.error("***  Folder [" + folder.getName() +
                     "] is NOT enabled. Enable it for usage.");
      }
    }

    logger.debug("host_mount_map  " + host_mount_map);
    return host_mount_map;

  }
  
  /**
   * Single-mount variant: always returns a map with one host and one MountInfo. Unlike the
   * QueryResult variant, it does not skip default cluster nodes.
   */
  private HashMap<FvHost, List<MountInfo>> getMountsForValidation(
	      FvMount mount) throws WTException {

	    HashMap<FvHost, List<MountInfo>> host_mount_map = null;

	    FileFolder folder = mount.getFolder();

	    if (host_mount_map == null) {
	      host_mount_map = new HashMap<FvHost, List<MountInfo>>(1);
	    }
	    FvHost host = mount.getHost();

	    if (host_mount_map.containsKey(host)) {
	      List<MountInfo> list = host_mount_map.get(host);
	      list.add(new MountInfo(mount));
	      host_mount_map.put(host, list);
	    }
	    else {
	      List<MountInfo> list = new ArrayList<MountInfo>(1);
	      list.add(new MountInfo(mount));
	      host_mount_map.put(host, list);
	    }

	    if (FvProperties.VERBOSE) {
	      logger.debug("host_mount_map  " + host_mount_map);
	    }
	    return host_mount_map;

	  }

	  /**
	   * Total number of MountInfo entries across all hosts, for example two hosts with 3 and 2
	   * mounts give 5.
	   */
	  private int getNumberOfMounts(
	      HashMap<FvHost, List<MountInfo>> host_mount_map) {

	    List<MountInfo> final_list = new ArrayList<MountInfo>();
	    Collection<List<MountInfo>> mounts_collection = host_mount_map.values();
	    if (mounts_collection != null) {
	      for (Collection<MountInfo> elem_list : mounts_collection) {
	        final_list.addAll(elem_list);
	      }
	    }
	    logger.debug("getNumberOfMounts :: Mount_list " + final_list.toString());
	    return final_list.size();

	  }
	public static ReplicaVault getDefaultReplicaVault(Site site) throws
	  WTException {
		  if (site == null) {
			    logger.debug(
			        "Wrong argument of the method getDefaultReplicaVault: site = " +
			        site);
		  }
		    // The site's numeric id is the cache key, and a hit returns without querying.
		    long key = PersistenceHelper.getObjectIdentifier(site).getId();
		    VaultCache vaultCache = getVaultCache();
		    // the mapping is : key1 = site_identifier.id ; value1 = ReplicaVault;
		    ReplicaVault targetVault = vaultCache.getEnabledDefaultTargetForSite(
		        key);
		    if (targetVault != null) {
		      return targetVault;
		    }
		    Class c = ReplicaVault.class;
		    QueryResult qr = getVaults(site, c, true, true, false);
		    targetVault = null;
		    if (qr == null) {
		      return targetVault;
		    }
		    // Only the first default target vault found is cached and returned; any further ones
		    // are only logged. A null or empty query result returns null without caching anything.
		    if (qr.hasMoreElements()) {
		      targetVault = (ReplicaVault) qr.nextElement(); // search for Default Target Vault
		      vaultCache.putEnabledDefaultTargetForSite(key, targetVault); // save the mapping
		      if (qr.hasMoreElements()) {
		        logger.debug("getDefaultReplicaVault: The Site " + site +
		                     "can't have more then one Default Target Vaults.");
		      }
		    }
		    return targetVault;
	  }

	  @Override
	  public Vault getLocalVault(long key) throws WTException {
		    VaultCache vaultCache = getVaultCache();
		    Vault vault = vaultCache.getVaultById(key);
		    if (vault != null) {
		      return vault;
		    }
		    // FORCE_ONE_VAULT switches the queried class to FvVault, otherwise ReplicaVault;
		    // either way the where clause filters on the Vault id. A miss returns null and is not
		    // cached.
		    Class c = FvProperties.FORCE_ONE_VAULT ? FvVault.class : ReplicaVault.class;
		    QuerySpec qSpec = new QuerySpec(c);
		    qSpec.appendWhere(new SearchCondition(Vault.class,
		                                          "thePersistInfo.theObjectIdentifier.id",
		                                          "=",
		                                          key), new int[] {});
		    QueryResult qr = PersistenceServerHelper.manager.query(qSpec);
		    if (!qr.hasMoreElements()) {
		      return null;
		    }
		    vault = (Vault) qr.nextElement();
		    vaultCache.putVaultById(key, vault);
		    return vault;
		  }

/**
 * Unlike getLocalVault, this matches any Vault class. Misses are not cached, so an unknown id is
 * queried on every call.
 */
public static Vault getVaultbyId(long key) throws WTException {
    VaultCache vaultCache = getVaultCache();
    Vault vault = vaultCache.getVaultById(key);
    if (vault != null) {
      return vault;
    }
    Class c = Vault.class;
    QuerySpec qSpec = new QuerySpec(c);
    qSpec.appendWhere(new SearchCondition(Vault.class,
                                          "thePersistInfo.theObjectIdentifier.id",
                                          "=", key),
                      new int[] {});
    QueryResult qr = PersistenceServerHelper.manager.query(qSpec);
    if (!qr.hasMoreElements()) {
      return null;
    }
    vault = (Vault) qr.nextElement();
    vaultCache.putVaultById(key, vault);
    return vault;
  }


  /**
   * Checks the mounts of the folder and returns true if the one corresponding to the current host is not valid.
   */
  public static boolean isAnyMountNotValid(ObjectIdentifier folderKey, boolean forRead) throws WTException {

    logger.trace("In isAnyMountNotValid : folderKey= " + folderKey + " forRead= " + forRead);

    Vector mounts = getFvMountsFromCache(folderKey);
    Enumeration enu = mounts.elements();

    logger.debug("Checking mounts corresponding to folder " + folderKey);
    boolean retVal = evaluateIfMountNotValid(enu);
    logger.debug("Return value from isAnyMountNotValid is " + retVal);

    return retVal;
  }

  private static boolean evaluateIfMountNotValid(Enumeration<FvMount> enumeration) throws WTException {

    FvMount currentHostMount = null;
    FvHost currentHost = getMyFvHost();

    while (enumeration.hasMoreElements()) {
      FvMount mnt = enumeration.nextElement();

      logger.debug("\t Mount Path = " + mnt.getPath() + " and MounStatus " + mnt.getStatus());

      // The loop stops at the first mount whose host belongs to a replica site or is this server's
      // host. For replica sites the order of mounts therefore decides which mount is checked.
      if (mnt.getHost().getSite().isReplica() || currentHost.equals(mnt.getHost())) {
        currentHostMount = mnt;
        break;
      }
    }

    // If no mount matches, this throws instead of returning a result, so a folder with no mount
    // for this host is an error rather than "not valid".
    if (currentHostMount == null) {
      throw new WTException("Mount not found for host: " + currentHost);
    }
    FvMountStatus status = currentHostMount.getStatus();

    logger.debug("\t Current host mount path = " + currentHostMount.getPath() + " and Mount Status = " + status);

    // VALID and UNKNOWN are not in this set, so both count as usable.
    Set invalidStates = new HashSet();
    invalidStates.add(FvMountStatus.INVALID);
    invalidStates.add(FvMountStatus.DUPLICATE);
    invalidStates.add(FvMountStatus.DOES_NOT_EXISTS);
    invalidStates.add(FvMountStatus.NOT_A_DIRECTORY);
    invalidStates.add(FvMountStatus.READ_ONLY);

    // Validation runs at most once per call. The result is decided only by the status read after
    // that single attempt.
    if (invalidStates.contains(status)) {
      logger.debug(
          "evaluateIfMountValid: Mount path = " + currentHostMount.getPath() + " status is not valid. Trying to perform validation to get current status");
      FvHelper.service.validateRelatedFvMounts(currentHostMount, false, false);
      // The mount is re-read so that the status set during validation is seen, not the status held
      // by the old in-memory copy.
      currentHostMount = (FvMount) PersistenceHelper.manager.refresh(currentHostMount);
      status = currentHostMount.getStatus();
    }

    if (invalidStates.contains(status)) {
      logger.warn("evaluateIfMountValid: Mount path = " + currentHostMount.getPath() + " is not valid.");
      return true;
    } else {
      return false;
    }
  }

  /**
   * Query errors are logged at debug level and swallowed. The caller gets an empty or partly
   * filled vector, never null.
   */
  private static Vector getMountsToFolder(ObjectIdentifier fileFolderOID) {
    Vector result = new Vector();
    try {
      QuerySpec qs = new QuerySpec(FvMount.class);
      SearchCondition sc =
          new SearchCondition(FvMount.class, "roleAObjectRef.key.id", "=", fileFolderOID.getId());
      qs.appendWhere(sc);
      QueryResult qr = PersistenceHelper.manager.find(qs);
      while (qr.hasMoreElements()) {
        FvMount mnt = (FvMount) qr.nextElement();
        result.addElement(mnt);
      }
    } catch (Exception e) {
      logger.debug(e.getLocalizedMessage(), e);
    }
    return result;
  }

  /**
   * Get the mounts from cache. If the cache returns null, read from the database and populate the cache.
   */
  public static Vector getFvMountsFromCache(ObjectIdentifier key) throws WTException {
    Vector mounts = null;
    FvMountCache cache = getFvMountCache();
    if (cache != null) {
      mounts = (Vector) cache.get(key);
      if (mounts == null) {
        logger.debug("getFvMountsFromCache: mounts are not in the cache");
        debugLogger.debug("getFvMountsFromCache: mounts are not in the cache");
        // Access enforcement is turned off only for the query. The finally block restores the
        // caller's previous setting even if the query fails.
        boolean ea = SessionServerHelper.manager.setAccessEnforced(false);
        try {
          mounts = getMountsToFolder(key);
          debugLogger.debug("getFvMountsFromCache: mountsV = " + mounts);
        } finally {
          SessionServerHelper.manager.setAccessEnforced(ea);

        }

        // Empty results are not cached, so a folder with no mounts is queried again on every call.
        if (mounts.size() > 0 && cache != null) {
          cache.put(key, mounts);
        }
      }
    }
    return mounts;
  }

  public int validateRelatedFvMounts(RootFolder rootFolder) throws WTException {
    int result = 0;
    QuerySpec qs = new QuerySpec();
    qs.setAdvancedQueryEnabled(true);
    int mountIdx = qs.appendClassList(FvMount.class, true);
    int folderIdx = qs.appendClassList(FileFolder.class, false);
    SearchCondition sc = new SearchCondition(FileFolder.class, "rootFolderReference.key.id", "=",
        PersistenceHelper.getObjectIdentifier(rootFolder).getId());
    qs.appendWhere(sc, new int[] {folderIdx});
    qs.appendAnd();
    sc = new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", FvMount.class, "roleAObjectRef.key.id");
    qs.appendWhere(sc, new int[] {folderIdx, mountIdx});
    QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
    HashMap mounts = getMountsForValidation(qr, true);
    if (mounts != null) {
      // Validate mounts for this rootFolder.
      int size = getNumberOfMounts(mounts);
      // A root folder with no mounts returns 0 without calling the validator.
      if (size <= 0) {
        return 0;
      }
      try {
        result = FvMountValidator.validateFvMounts(mounts, false);
      } catch (Exception e) {
        throw new WTException(e);
      }
    }
    return result;
  }

  FvMountStatus validateRootMount(RootFolder rootFolder, RootMount rootMount) throws WTException {
    HashMap hosts = null;
    Site mainSite = null;
    HashMap hostMounts = null;
    MountInfo rootMountInfo = null;
    QuerySpec qs = new QuerySpec(RootMount.class);
    SearchCondition sc =
        new SearchCondition(RootMount.class, "roleBObjectRef.key.id", "=", PersistenceHelper.getObjectIdentifier(rootFolder).getId());
    qs.appendWhere(sc, new int[0]);
    QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
    FvHost tmpHost;
    hostMounts = new HashMap(1);
    while (qr.hasMoreElements()) {
      RootMount rm = (RootMount) qr.nextElement();
      rm.getRootFolder();
      tmpHost = rm.getHost();
      if (mainSite == null) {
        mainSite = tmpHost.getSite();
      } else {
        // Every host after the first is given the same Site instance as the first host found. All
        // mounts are then validated against one site object.
        tmpHost.getSiteReference().setObject(mainSite);
      }
      // Mounts on DEFAULT hosts are left out of the validation input. A DEFAULT root mount is
      // judged only through its cluster nodes.
      if (!tmpHost.getHostType().equals(FvHostType.DEFAULT)) {
        List mounts = (List) hostMounts.get(tmpHost);
        if (mounts == null) {
          mounts = new ArrayList(1);
          hostMounts.put(tmpHost, mounts);
        }
        MountInfo mi = new MountInfo(rm);
        mounts.add(mi);
        if (rm.equals(rootMount)) {
          rootMountInfo = mi;
        }
      }
    }
    FvMountStatus status = null;
    try {
      hosts = FvMountValidator.validateRootMount(mainSite, hostMounts);
    } catch (Exception e) {
      throw new WTException();
    }
    if (rootMount.getHost().getHostType().equals(FvHostType.DEFAULT)) {
      // If mount host is a default host check if rootFolder is available on all cluster nodes.
      if (hosts != null) {
        Set set = hosts.entrySet();
        Iterator iter = set.iterator();
        MountInfo mi;
        FvMountStatus mnts;
        boolean valid = true;
        while (iter.hasNext()) {
          Map.Entry hme = (Map.Entry) iter.next();
          mi = (MountInfo) hme.getKey();
          mnts = (FvMountStatus) hme.getValue();
          // A cluster node whose status is UNKNOWN does not make the default host's mount fail.
          // Only a cluster node whose status is neither VALID nor UNKNOWN does.
          if (mi.getHost_type().equals(FvHostType.CLUSTER_NODE) && !FvMountStatus.VALID.equals(mnts) && !FvMountStatus.UNKNOWN.equals(mnts)) {
            valid = false;
            logger.error("Mount for " + mi.getFolderName() + " on " + mi.getHostName() + " is not valid ( " + mnts + ")");
          }
        }
        if (valid) {
          status = FvMountStatus.VALID;
        } else {
          status = FvMountStatus.NOT_ALL_VALID;
        }
      } else {
        // hosts is null.
        status = FvMountStatus.INVALID;
      }
    } else {
      // Get status for a particular host.
      status = (FvMountStatus) hosts.get(rootMountInfo);
    }
    return status;
  }

  /**
   * UNKNOWN and any status not listed here, VALID included, all return "60".
   */
  public static String invalidMountKey(FvMountStatus status) {
    if (status.equals(FvMountStatus.DOES_NOT_EXISTS)) {
      return "56";
    }
    if (status.equals(FvMountStatus.DUPLICATE)) {
      return "57";
    }
    if (status.equals(FvMountStatus.INVALID)) {
      return "58";
    }
    if (status.equals(FvMountStatus.NOT_A_DIRECTORY)) {
      return "59";
    }
    if (status.equals(FvMountStatus.UNKNOWN)) {
      return "60";
    }
    if (status.equals(FvMountStatus.READ_ONLY)) {
      return "61";
    }

    return "60";
  }

  protected void onSaveFailure(Object[] saved) throws WTException, WTPropertyVetoException {
    logger.debug("In onSaveFailure");
    Transaction tra = new Transaction();
    try {
      tra.start();
      for (int cnt = 0; cnt < saved.length; cnt++) {
        Object masterObj = saved[cnt];
        // One vetoable OVERFLOW event is sent per saved object, all inside one transaction. A veto
        // or failure for any object rolls back the whole batch.
        FvServiceEvent fvse = new FvServiceEvent(this, "OVERFLOW", masterObj);
        try {
          getManagerService().dispatchVetoableEvent(fvse, fvse.getEventKey());
        } catch (Exception e) {
          if (e instanceof WTException) {
            throw (WTException) e;
          }
          throw new WTException(e);
        }
      }
      tra.commit();
      // Clearing the reference after commit stops the finally block from rolling back a committed
      // transaction.
      tra = null;
    } finally {
      if (tra != null) {
        tra.rollback();
      }
    }
  }

  /**
   * The AND filters are added only for the flags that are true. When no vault matches, this
   * returns null rather than an empty result.
   */
  private static QueryResult getVaults(Site site, Class vaultClass, boolean enable, boolean default_target, boolean writable) throws WTException {
    if (site == null) {
      logger.debug("Wrong argument of the method getDefaultReplicaVault: site = " + site);
    }

    QuerySpec qs = new QuerySpec(vaultClass);
    qs.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(site).getId()));

    if (default_target) {
      qs.appendAnd();
      qs.appendWhere(new SearchCondition(Vault.class, "defaultTargetForSystemObjects", "TRUE"));
    }

    if (enable) {
      qs.appendAnd();
      qs.appendWhere(new SearchCondition(Vault.class, "enabled", "TRUE"));

    }

    if (writable) {
      qs.appendAnd();
      qs.appendWhere(new SearchCondition(Vault.class, "readOnly", "FALSE"));

    }

    QueryResult qr = PersistenceHelper.manager.find(qs);
    if (!qr.hasMoreElements()) {
      return null;
    }

    return qr;
  }

  // get default local host only
  private FvHost getLocalHost(AdminDomainRef domain, Site repSite) throws WTException, WTPropertyVetoException {
    FvHost localHost = null;
    try {
      // An FvException here is treated the same as having no host, which leads to creating one.
      localHost = getMyFvHost();
    } catch (FvException e) {
    }

    if (localHost == null) {
      String hostName = null;
      try {
        hostName = WTProperties.getServerProperties().getProperty("java.rmi.server.hostname");
        if (hostName == null) {
          throw new WTException("StandardFvService: java.rmi.server.hostname is not set. Can not create default host");
        }
      } catch (IOException e) {
        throw new WTException(e);
      }

      // The new host is a CLUSTER_NODE named from the java.rmi.server.hostname server property. If
      // that property is missing, no host is created and a WTException is thrown.
      localHost = FvClusterServerHelper.createHost(repSite, domain, FvHostType.CLUSTER_NODE, hostName);
    }

    return localHost;
  }

  /**
   * Builds the directory DEFAULT_VAULT_DIR/vaults/rootFolder. A directory that already exists is
   * reused. The warning is logged before the check, so it also appears when creation fails.
   */
  private ContentFile createVaultDir(String vaultName, String rootFolder, String location) throws WTException {
    ContentStorageManager contentManager = ContentManagerFactory.getContentManager(location);
    ContentFile vaultsDir = contentManager.createNewFile(FvProperties.DEFAULT_VAULT_DIR, "vaults");
    vaultsDir.mkdir();
    ContentFile contentFile = contentManager.createNewFile(vaultsDir.getAbsolutePath(), rootFolder);

    String timeStamp = "WARNING!!! Creating a new Vault using";
    String vaultPrompt = "      Vault name  : " + vaultName;
    String folderPrompt = "      Folder name : " + rootFolder;
    String rootFolderPrompt = "      directory   : " + contentFile.getAbsolutePath();
    String separator = "***************************************************************************************************";
    StringBuffer message = new StringBuffer(separator);
    message.append("\n" + timeStamp + "\n" + vaultPrompt + "\n" + folderPrompt + "\n" + rootFolderPrompt + "\n" + separator + "\n");
    logger.info(message);
    // The return value of mkdir is not used. Success is judged only by the vaults directory
    // existing as a directory afterwards.
    if (vaultsDir.exists() && vaultsDir.isDirectory()) {
      if (!contentFile.exists()) {
        contentFile.mkdir();
      }
      return contentFile;
    } else {
      throw new WTException("Creation of Default Cache Vault failed. " + vaultsDir.getAbsolutePath() + " does not exist or is not a directory.");
    }
  }

  private static void deleteFvPolicyRules(AdministrativeDomain container) throws WTException {
    // The caller's session context is saved here because the administrator is set in the current
    // context. The finally block puts the saved context back whether or not the delete commits.
    SessionContext context = SessionContext.newContext();
    Transaction tx = new Transaction();
    try {
      tx.start();
      SessionHelper.manager.setAdministrator();
      QuerySpec qs = null;
      qs = new QuerySpec(FvPolicyRule.class);
      SearchCondition sc = new SearchCondition(FvPolicyRule.class, "selector.ownerRef.key.id", "=", PersistenceHelper.getObjectIdentifier(container).getId());
      qs.appendWhere(sc, new int[0]);
      WTSet policyRuleSet = new WTHashSet();
      policyRuleSet.addAll(PersistenceServerHelper.manager.query(qs));
      // When the domain owns no rules, the delete call is skipped and the empty transaction still
      // commits.
      if (!policyRuleSet.isEmpty()) {
        PersistenceHelper.manager.delete(policyRuleSet);
      }
      tx.commit();
      tx = null;
    } finally {
      SessionContext.setContext(context);
      if (tx != null) {
        tx.rollback();
      }
    }
  }

  private static void removeFvMountFromCache(FvHost host) throws WTException {

    // Follows the host's FvMount links to their folders and evicts each folder's cached mounts.
    Enumeration enumeration = PersistenceHelper.manager.navigate(host, "folder", FvMount.class);
    FileFolder folder;

    while (enumeration.hasMoreElements()) {
      folder = (FileFolder) enumeration.nextElement();

      removeFvMountFromCache(PersistenceHelper.getObjectIdentifier(folder));
    }
  }

  @Override
  public void repopulateFvPolicyRules() throws WTException {
    QueryResult qr = null;
    AdministrativeDomain ad = null;
    Vault vault = null;
    QuerySpec qs = null;
    try {
      qs = new QuerySpec(FvPolicyRule.class);
      // Only rules whose selector state is ALL are processed. Each one has its policy items
      // deleted and rebuilt for its vault's site, vault class and domain.
      qs.appendWhere(new SearchCondition(FvPolicyRule.class, "selector.stateName", "=", "ALL"));
      qr = PersistenceServerHelper.manager.query(qs);
      while (qr.hasMoreElements()) {
        FvPolicyRule fvPol = (FvPolicyRule) qr.nextElement();
        FvPolicyRule autoReviltFvPol = (FvPolicyRule) ObjectReference.newObjectReference(PersistenceHelper.getObjectIdentifier(fvPol)).getObject();
        vault = autoReviltFvPol.getVault();
        ad = (AdministrativeDomain) autoReviltFvPol.getSelector().getOwnerRef().getObject();
        AdminDomainRef domainRef = AdminDomainRef.newAdminDomainRef(ad);
        policyHelper.deletePolicyItemsPerSiteDomain(vault.getSite(), vault.getConceptualClassname(), domainRef);
        policyHelper.refreshPolicyItems(vault.getSite(), vault.getConceptualClassname(), domainRef);
      }
      getPolicyItemCache().remove(null);
      stopRevaulting();
    } catch (WTException e) {
      logger.error(" ", e);
    }
  }

  @Override
  public AutoVaultCleanupMaster getAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster task) throws WTException {

    try {
      logger.trace("StandardFvSercive:getAutoCleanupRuleAndSchedule::begin");
      AutoVaultCleanupCriteria criteria = getAutoCleanupCriteriaFromSiteName(task.getSiteName(), false);
      logger.debug("StandardFvSercive:getAutoCleanupRuleAndSchedule::Got criteria for site:" + task.getSiteName() + ".Criteria is:" + criteria);
      AutoVaultCleanupMaster avcm = new AutoVaultCleanupMaster(task.getSiteName(), task.getClientLocale(), task.getClientTimeZoneId());
      if (criteria != null) {
        /* Criteria found, fill out */
        avcm.setNewRuleAndSchedule(false);
        populateVaultSizeMapForSite((Site) criteria.getAutoVaultCleanableReference(), avcm);

        /* logic to populate size based rule if it exists */
        if (criteria.getSizeBasedAbsoluteValue() != null || criteria.getSizeBasedPercentageValue() != null) {
          logger.debug("Size based rule!");
          avcm.setSizeBasedRule(true);
          /*
           * Value is either an absolute value or a percentage; the absolute value takes precedence.
           */
          if (criteria.getSizeBasedAbsoluteValue() != null) {
            logger.debug("Size based absolute value = " + criteria.getSizeBasedAbsoluteValue());
            avcm.setSizeBasedAbsoluteValue(criteria.getSizeBasedAbsoluteValue());
            logger.debug("isSizeBasedValueInMB?" + criteria.getIsSizeAbsValueInMB());
            avcm.setSizeBasedAbsValInMB(criteria.getIsSizeAbsValueInMB());
          } else {
            logger.debug("Size based percent value=" + criteria.getSizeBasedPercentageValue());
            avcm.setSizeBasedPercentValue(criteria.getSizeBasedPercentageValue());
          }
        }

        /* Fill out age based rule */
        Long days = criteria.getAgeBasedNumDays();

        if (days != null) {
          logger.debug("Age based rule!");
          avcm.setAgeBasedRule(true);

          /* Some conversion needed to set value,unit as expected on the client UI */
          if ( days % 30 == 0) {
            avcm.setAgeBasedValue(days / 30);
            logger.debug("Age based rule value: " + days / 30 + " month(s)");
            avcm.setAgeBasedUnits(AutoVaultCleanupMaster.ageBasedUnitsEnum.months);
          } else if ( days % 7 == 0) {
            avcm.setAgeBasedValue(days / 7);
            logger.debug("Age based rule value: " + days / 7 + " week(s)");
            avcm.setAgeBasedUnits(AutoVaultCleanupMaster.ageBasedUnitsEnum.weeks);
          } else {
            avcm.setAgeBasedValue(days);
            logger.debug("Age based rule value: " + days + " day(s)");
            avcm.setAgeBasedUnits(AutoVaultCleanupMaster.ageBasedUnitsEnum.days);
          }
        } // age based rule section complete
        logger.debug("Last saved Start date:" + criteria.getLatestStartDate());

        avcm.setScheduleStartDate(criteria.getLatestStartDate());
        ScheduleItem sc = criteria.getScheduleItem();

        /* Populating Schedule */
        if (sc != null) {
          logger.debug("Schedule Item exists for this rule:" + sc);

          if (isAutoVaultCleanupScheduledRunExecuting(task)) {
            avcm.setScheduleOpInProgressDuringLaunch(true);
          }

          boolean scheduleEnable = false;

          /*
           * Get the schedule entry from the queue, it is active only if SchedulingHelper.service.isQueueEntryActive
           * says so.
           */
          if (SchedulingHelper.service.isQueueEntryActive(sc)) {
            logger.debug("Queue entry active for this schedule item");

            // See if it is scheduled to run periodically
            if (sc.getPeriodicity() > 0) {
              scheduleEnable = true;
            } else {
              // See if it is scheduled to run for a set number of times.
              if ((sc.getToBeRun() > sc.getCurrentRunCount())

                  // is the next run more than five seconds away
                  && ( sc.getNextTime().after(new Timestamp(System.currentTimeMillis() + (5 * 1000))))) {
                scheduleEnable = true;
              }
            }

          }
          logger.debug("Logic to know if schedule enabled returned:" + scheduleEnable);
          avcm.setScheduleEnabled(scheduleEnable);
          avcm.setSchedulePeriodicityInDays(sc.getPeriodicity());

          /*
           * Is this schedule's next run time scheduled after current time on server?
           */
          Calendar nextRunTimeSchedule = Calendar.getInstance(TimeZone.getDefault(), SessionHelper.getLocale());
          nextRunTimeSchedule.setTimeInMillis(sc.getNextTime().getTime());
          Calendar currentTimeNow = Calendar.getInstance(TimeZone.getDefault(), SessionHelper.getLocale());
          currentTimeNow.setTimeInMillis(System.currentTimeMillis());
          // The next run time is filled in only for an enabled schedule whose next run is still in
          // the future.
          if (avcm.isScheduleEnabled() && nextRunTimeSchedule.after(currentTimeNow)) {
            logger.debug("Scheduled time after now, showing next schedule time as:" + sc.getNextTime());
            avcm.setNextScheduledRunTime(sc.getNextTime());
          }
        }

        logger.trace("StandardFvSercive:getAutoCleanupRuleAndSchedule::end");
      } else {

        /*
         * No cleanup criteria exists, so only fill out the vault sizes of the site found by name for the current user.
         */
        populateVaultSizeMapForSite(InterSvrComHelper.service.getSiteByName((WTUser) SessionHelper.getPrincipal(), task.getSiteName()), avcm);

      }

      /*
       * Fill out info about the latest run of vault cleanup
       */
      AutoVaultCleanupCriteria latestCriteria = getLatestAutoCleanupCriteriaFromSiteName(avcm.getSiteName());
      // Details of the last run are added whether or not current criteria exist.
      if (latestCriteria != null) {
        setLastAutoVaultCleanupRunStatus(latestCriteria, avcm);
      }
      logger.trace("StandardFvSercive:getAutoCleanupRuleAndSchedule::No cleanup criteria exists for this site, returning null::end");

      return avcm;

    } catch (Exception e) {
      // Every failure, including a WTException, reaches the caller wrapped in a new WTException.
      logger.trace("StandardFvService:getAutoCleanupRuleAndSchedule::Exeption occurred", e);
      throw new WTException(e);
    }
  }
	
	/**
	 * Only vaults flagged for auto cleanup are recorded in the id-to-name map and sized. Any
	 * failure is wrapped in a WTException.
	 */
	private void populateVaultSizeMapForSite(Site fromSite, AutoVaultCleanupMaster avcm) throws WTException {
		try {
			ReplicaVault vlt;
			for (Enumeration e = MasterHelper.service.getRemoteVaults(fromSite).elements(); e.hasMoreElements(); ) {
				vlt = (ReplicaVault) e.nextElement();
				if (!vlt.isIncludeForAutoCleanup()) continue;
				long vaultId = PersistenceHelper.getObjectIdentifier(vlt).getId();
				avcm.getVaultIdToNameMap().put(vaultId, vlt.getName());
				AutoVaultCleanupUtility.getVaultSizePerVault(avcm, vaultId);
			}
		}
		catch (Exception e) {
			throw new WTException(e);
		}
	}
	
  private void setLastAutoVaultCleanupRunStatus(AutoVaultCleanupCriteria rule, AutoVaultCleanupMaster avcm) throws WTException{
  	try{
  		//get timestamp representing execution date, and break down start run date into individual parts to build message pattern
  		Timestamp startExecDate = rule.getExecutionStartTime();
  		AutoVaultCleanupDateHelper dateHelper = new AutoVaultCleanupDateHelper(startExecDate, 
  																																		avcm.getClientLocale(), 
  																																		TimeZone.getTimeZone(avcm.getClientTimeZoneId()));
  		String[] startDate = dateHelper.getDateAsArray();
  		// Element 3 of the date array is not passed to the message.
  		Object[] execArgs = new Object[]{startDate[0], startDate[1], startDate[2], startDate[4]};
  		
  		//logfile name contains site name and execution start datetime 
  		String logFileName = AutoVaultCleanupDateHelper.buildLogFileNameFromTimestamp(startExecDate, avcm.getSiteName());
  		
  		if(isAutoVaultCleanupInProgress(rule)){
				//service is running
  			avcm.setLastRunStatus(WTMessage.getLocalizedMessage("wt.fv.fvResource", "513", new Object[] {}, avcm.getClientLocale()));
  			avcm.setLastRunExecInfo(WTMessage.getLocalizedMessage("wt.fv.fvResource", "504", execArgs, avcm.getClientLocale()));
  			avcm.setLogFilePath(logFileName);
  		}
  		else{
  			//either the service has finished running, or it is scheduled to run again.
  			ScheduleItem item = rule.getScheduleItem(); 
				// With no schedule item, the status fields of avcm are left untouched.
				if(item != null){
					//criteria has an associated schedule item
					SchedStatusInfo statusInfo = getCurrentRunStatus(item);
					// Only READY or RESCHEDULE leads to the next execution time being consulted.
					// Any other code, or no history at all, is reported as completed or failed.
					if(statusInfo != null && (statusInfo.getCode().equals("READY") || statusInfo.getCode().equals("RESCHEDULE"))){
							Timestamp nextExec = item.getNextTime();
							Timestamp now = new Timestamp(System.currentTimeMillis());
							if(nextExec.before(now)){
								//the next execution time has already passed, so report the run as scheduled
								dateHelper = new AutoVaultCleanupDateHelper(nextExec, avcm.getClientLocale(), TimeZone.getTimeZone(avcm.getClientTimeZoneId()));
  							String[] nextRun = dateHelper.getDateAsArray();
  							Object[] nextRunDate = new Object[]{nextRun[0], nextRun[1], nextRun[2], nextRun[4]};
  							avcm.setLastRunStatus((new WTMessage("wt.fv.fvResource", "512", new Object[] {})).getLocalizedMessage(avcm.getClientLocale()));
  							String execInfoKey = "";
  							if(rule.isImmediate())
  								execInfoKey = "504";
  							else
  								execInfoKey = "505";
  							avcm.setLastRunExecInfo(WTMessage.getLocalizedMessage("wt.fv.fvResource", execInfoKey, nextRunDate, avcm.getClientLocale()));
							}
							else{
								//either service complete/failed
								setAVCStatusCompletedOrFailed(logFileName, avcm, rule, execArgs);
							}
					}
					else{
						//either service complete/failed
						setAVCStatusCompletedOrFailed(logFileName, avcm, rule, execArgs);
					}
				}
  		}
  	}
  	catch(Exception e){
  		// A WTException is rethrown as is, so it is not wrapped twice.
  		if(e instanceof WTException)
  			throw (WTException) e;
  		else
  			throw new WTException(e);
  	}
  }
  
  private void setAVCStatusCompletedOrFailed(String logFileName, AutoVaultCleanupMaster avcm, AutoVaultCleanupCriteria rule, Object[] execArgs) throws Exception{
  	if(rule.getLastRunStatus()!=null){
  		//to avoid NPE incase the rule was interrupted in between. 
  		//i.e., database crashes, running task in db session crashes, etc.
			avcm.setLogFilePath(logFileName);
			avcm.setLastRunExecInfo(WTMessage.getLocalizedMessage("wt.fv.fvResource", "504", execArgs, avcm.getClientLocale()));
			String key = "";
			// A message key is chosen only for COMPLETED or FAILED.
			if(rule.getLastRunStatus().getCode().equals("COMPLETED"))
				key = "506";
			else if(rule.getLastRunStatus().getCode().equals("FAILED"))
				key = "507";
			avcm.setLastRunStatus(WTMessage.getLocalizedMessage("wt.fv.fvResource", key, new Object[] {}, avcm.getClientLocale()));
  	}
  	else{
  		// Both fields are blanked. The log file path keeps whatever value it had.
  		avcm.setLastRunExecInfo("");
  		avcm.setLastRunStatus("");
  	}
  }
  
  /**
   * Only the last element of the enumeration is kept. Returns null when the item has no history.
   */
  private SchedStatusInfo getCurrentRunStatus(ScheduleItem item) throws Exception{	
		//get list of histories that this schedule item was involved in
		Enumeration enumSchedHistory = SchedulingHelper.service.getItemHistories(item);
		//get the most recent execution details
		SchedStatusInfo statusInfo = null;
		ScheduleHistory re = null;
		while(enumSchedHistory.hasMoreElements()){
			re = (ScheduleHistory) enumSchedHistory.nextElement();
		}
		if(re == null)
			return null;
		statusInfo = re.getInstanceStatus();	
		return statusInfo;
	}

  private boolean isAutoVaultCleanupScheduledRunExecuting(AutoVaultCleanupMaster avcm) throws Exception{
  	AutoVaultCleanupCriteria criteria = getAutoCleanupCriteriaFromSiteName(avcm.getSiteName(), false);
  	return isAutoVaultCleanupInProgress(criteria);
  }
  
  /**
   * True when the rule's own last run status is EXECUTING, or when the newest schedule history of
   * its item is EXECUTING. A null criteria or a null last run status gives false without
   * consulting the schedule item.
   */
  private boolean isAutoVaultCleanupInProgress(AutoVaultCleanupCriteria criteria) throws Exception{
  	if(criteria != null){
  		if(criteria.getLastRunStatus()==null)
  			return false; //criteria without any associated schedule item would have null last run status.
  		if(criteria.getLastRunStatus().getCode().equals("EXECUTING"))
  			return true;
  		else{
  			//the last run status may not have the correct status, so check on the schedule item to see if it is running
  			ScheduleItem item = criteria.getScheduleItem();
  			if(item != null){
  				SchedStatusInfo statusInfo = getCurrentRunStatus(item);
  				if(statusInfo!= null){
  					if(statusInfo.getCode().equals("EXECUTING"))
  						return true;
  				}
  			}
  		}
  	}
  	return false;
  }

	/**
	 * @see wt.fv.FvService#runAutoVaultCleanupImmediately(AutoVaultCleanupMaster)
	 * @param avcm - class that transfers info from client to server
	 * @throws WTException
	 */
	@Override
	public void runAutoVaultCleanupImmediately(AutoVaultCleanupMaster avcm) throws WTException{
		Transaction trans = new Transaction();
		WTPrincipal caller = SessionContext.getEffectivePrincipal();
		try{
			//immediate runs do not have the use of schedule information. avcm will have only rule info, immediate execution information
			//throw an error if there is already an execution using this service
			if(isAutoVaultCleanupScheduledRunExecuting(avcm)){
				WTMessage wtm = new WTMessage("wt.fv.fvResource", "509", new Object[]{"\""+avcm.getSiteName()+"\""});
				throw new WTException(wtm.getLocalizedMessage(avcm.getClientLocale()));
			}
			
			createAutoVaultCleanupQueue();
			//check for schedule item
			AutoVaultCleanupCriteria ruleExisting = getAutoCleanupCriteriaFromSiteName(avcm.getSiteName(), true);
			AutoVaultCleanupCriteria newRule = null;
			boolean newItem = false;
			ScheduleItem item = null;
			// A newly created rule is marked immediate. An existing rule keeps its immediate flag.
			if(ruleExisting == null){
				//doesnt have associated rule and schedule item
				newRule = AutoVaultCleanupCriteria.newAutoVaultCleanupCriteria();
				newRule.setImmediate(true);
				item = ScheduleItem.newScheduleItem();
				newItem = true;
			}
			else{
				newRule = ruleExisting;	//this is the previous rule existing on the system
				item = newRule.getScheduleItem();
				//check if the queue entry is still active while this operation is being performed
				if(SchedulingHelper.service.isQueueEntryActive(item)){
					abortAVCEditIfQueueExecuting(avcm.getClientLocale());	//throws an exception, so that user is notified his edit operation wasnt allowed to complete.
				}
			}
			
			if(avcm.isAgeBasedRule()){
				newRule.setAgeBasedNumDays(new Long(avcm.getAgeBasedValue()));
			}
			else{
				newRule.setAgeBasedNumDays(null);
			}
			// For an immediate run the percentage value is always cleared, so a size-based rule
			// keeps only its absolute value.
			if(avcm.isSizeBasedRule()){
				newRule.setSizeBasedAbsoluteValue(avcm.getSizeBasedAbsoluteValue());
				newRule.setIsSizeAbsValueInMB(avcm.isSizeBasedAbsValInMB());
				newRule.setSizeBasedPercentageValue(null);
			}
			else{
				newRule.setSizeBasedPercentageValue(null);
				newRule.setSizeBasedAbsoluteValue(null);
				newRule.setIsSizeAbsValueInMB(null);
			}
			
			setScheduleItemAdminInfoForAutoVaultCleanup(item, avcm);
			// Allows exactly one more run from the current count: a count of 4 gives toBeRun 5.
			item.setToBeRun(item.getCurrentRunCount()+1);	//run once from this point on
			item.setStartDate(new Timestamp(System.currentTimeMillis()));	//start now
			item.setNextTime(null);

			item.setImmediateMode(true);	//specify that schedule item is to be executed immediately
			// The transaction starts only after the in-progress check, queue creation and rule
			// lookup, so those steps are not rolled back on failure.
			trans.start();
			
			// Only a newly created item gets the site reference, is registered with immediate-mode
			// method arguments and starts with READY status. An existing item keeps its
			// registration and is only modified.
			if(newItem){
				logger.debug("Adding unique schedule item:"+item);
				Site fromSite = InterSvrComHelper.service.getSiteByName((WTUser) SessionHelper.getPrincipal(), avcm.getSiteName());
				newRule.setAutoVaultCleanableRef(ObjectReference.newObjectReference(fromSite));
				item = StandardSchedulingService.addItemUnique(item, 
																											 createScheduledMethodArgs(fromSite, true), 
																											 null);
				newRule.setLastRunStatus(SchedStatusInfo.newSchedStatusInfo("READY"));
			}
			else{
				logger.debug("Modifying the schedule item, new schedule item is:"+item);
				item = SchedulingHelper.service.modifyItem(item);
			}
			try{
				newRule.setScheduleItem(item);//for cancelling
			}
			catch(WTPropertyVetoException e){
				throw new WTException(e);
			}
			PersistenceHelper.manager.save(newRule);
			trans.commit();
			// Clearing the reference stops the finally block from rolling back a committed
			// transaction.
			trans = null;
		}
		catch(Exception e){
			if(e instanceof WTException)
				throw (WTException) e;
			else
				throw new WTException(e);
		}
		finally{
			if(trans!=null)
				trans.rollback();
			SessionContext.setEffectivePrincipal(caller);
		}
	}
	
	/**
	 * Getting, creating and then getting again makes this safe to call on every operation: if
	 * creation fails because another caller created the queue first, the re-read finds it and the
	 * failure is swallowed; the exception is rethrown only when the queue is still absent.
	 */
	private void createAutoVaultCleanupQueue() throws WTException{
		ScheduleQueue queue = (ScheduleQueue)QueueHelper.manager.getQueue("AutomaticVaultCleaner",
		ScheduleQueue.class);
		if(queue == null){
			try{
				logger.debug("AutomaticVaultCleaner queue found null, creating...");
				StandardQueueService s = (StandardQueueService)ManagerServiceFactory.getDefault().getManager(StandardQueueService.class);
				s.createScheduleQueue("AutomaticVaultCleaner", true);
				logger.trace("Scheduled queue created");
			}
			catch(WTException wte){
				logger.trace("Scheduled queue creation failed; check to see if something else created the queue");
				queue = (ScheduleQueue)QueueHelper.manager.getQueue("AutomaticVaultCleaner",
				ScheduleQueue.class);
				if(queue == null){
					throw wte;
				}
				logger.trace("Scheduled queue found -- something else created it for us");
			}
		}
	}
	  
	/**
	 * @see wt.fv.FvService#createAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster)
	 */
	@Override
	public void createAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster avcm)
			throws WTException {
		logger.trace("StandardFvService:createAutoCleanupRuleAndSchedule::begin");
		Transaction trans = new Transaction();
		WTPrincipal caller = SessionContext.getEffectivePrincipal();
		try{
			// Unlike the immediate run, the transaction here starts before queue creation.
			trans.start();
			createAutoVaultCleanupQueue();
			//create new rule and schedule info and set values from avcm object
			AutoVaultCleanupCriteria rule = null;
			ScheduleItem item = null;
			logger.debug("StandardFvService:createAutoCleanupRuleAndSchedule::New rule and schedule");
			rule = AutoVaultCleanupCriteria.newAutoVaultCleanupCriteria();
			rule.setImmediate(false);
			Site fromSite = InterSvrComHelper.service.getSiteByName((WTUser) SessionHelper.getPrincipal(), avcm.getSiteName());
			if(avcm.isAgeBasedRule()){
				logger.debug("Age based rule:value = "+avcm.getAgeBasedValue());
				rule.setAgeBasedNumDays(avcm.getAgeBasedValue());
			}
			
			if(avcm.isSizeBasedRule()){
				logger.debug("Size based rule");
				// An absolute value of -1 or lower selects the percentage form. Zero counts as an
				// absolute value.
				if(avcm.getSizeBasedAbsoluteValue()>-1){
					logger.debug("Size based Abs value="+avcm.getSizeBasedAbsoluteValue()+". isInMB?"+avcm.isSizeBasedAbsValInMB());
					rule.setSizeBasedAbsoluteValue(avcm.getSizeBasedAbsoluteValue());
					rule.setIsSizeAbsValueInMB(avcm.isSizeBasedAbsValInMB());
				}
				else{
					logger.debug("Size based Perc value="+avcm.getSizeBasedPercentValue());
					rule.setSizeBasedPercentageValue(avcm.getSizeBasedPercentValue());
				}
			}
			try{
				rule.setAutoVaultCleanableRef(ObjectReference.newObjectReference(fromSite));
			}
			catch(WTPropertyVetoException wtp){
				throw new WTException(wtp);
			}
			rule.setLatestStartDate(avcm.getScheduleStartDate());
			// Without a schedule the rule is saved with no schedule item and a null last run
			// status, so isAutoVaultCleanupInProgress reports it as not running.
			if(!avcm.isScheduleEnabled()){
				logger.debug("No schedule info present, so no need of creating a schedule item, only rule is being created");
			}
			else{
				logger.debug("Creating new schedule item");
				item = ScheduleItem.newScheduleItem();
				setScheduleItemAdminInfoForAutoVaultCleanup(item, avcm);
				if(avcm.isScheduleEnabled()){
					item.setStartDate(avcm.getScheduleStartDate());
					try{
						item.setMeasurementUnit(3);
					}
					catch(WTPropertyVetoException wtp){
						throw new WTException(wtp);
					}
					// A periodicity of 0 gives a single run. Any other value sets toBeRun to -1,
					// which repeats the run with that periodicity.
					if(avcm.getSchedulePeriodicityInDays() == 0){
						//the schedule will run only once
						item.setPeriodicity(0);
						item.setToBeRun(1);
					}
					else{
						item.setPeriodicity(avcm.getSchedulePeriodicityInDays());
						item.setToBeRun(-1);
					}
				}
				logger.debug("Schedule item will now be added (add Unique sched item), sched item is:"+item);
				item = StandardSchedulingService.addItemUnique(item, 
																												createScheduledMethodArgs(fromSite, false), 
																												null);
																												
				try{
					rule.setScheduleItem(item);	//we need a ref at the time of cancelling the schedule
					rule.setLastRunStatus(SchedStatusInfo.newSchedStatusInfo("READY"));
				}
				catch(WTPropertyVetoException wtp){
					throw new WTException(wtp);
				}
			}
			
			PersistenceHelper.manager.save(rule);
			trans.commit();
			trans = null;
		}
		catch(Throwable e){
			e.printStackTrace(System.err);
			//dont wrap WTExceptions in another WTException.
			if(e instanceof WTException)
				throw (WTException) e;
			else
				throw new WTException(e);
		}
		finally {
			if (trans != null) {
				trans.rollback();
			}
			SessionContext.setEffectivePrincipal(caller);
		}
	}
	/**
	 * @see wt.fv.FvService#editAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster)
	 */
	@Override
	public void editAutoCleanupRuleAndSchedule(AutoVaultCleanupMaster avcm)
			throws WTException {
		logger.trace("StandardFvService:editAutoCleanupRuleAndSchedule::begin");
		Transaction trans = new Transaction();
		WTPrincipal caller = SessionContext.getEffectivePrincipal();
		// The transaction is started outside the try, so a failure in start() skips the rollback
		// in finally.
		trans.start();
		try{
			createAutoVaultCleanupQueue();
			//load the existing rule and schedule info and set values from avcm object
			AutoVaultCleanupCriteria rule = null;
			ScheduleItem item = null;
			logger.debug("Editing existing schedule");
			rule = getAutoCleanupCriteriaFromSiteName(avcm.getSiteName(), false);
			//refresh to make sure any changes made to the rule in the database are in our object
			PersistenceHelper.manager.refresh(rule);
			logger.debug("Existing criteria is:"+rule);
			if(avcm.isSizeBasedRule()){
				if(avcm.getSizeBasedAbsoluteValue() > -1){	
					//if abs value specified, specify not percent
					logger.debug("Size based abs val="+avcm.getSizeBasedAbsoluteValue());
					logger.debug("Size based abs is in MB?"+avcm.isSizeBasedAbsValInMB());
					rule.setSizeBasedAbsoluteValue(avcm.getSizeBasedAbsoluteValue());
					rule.setIsSizeAbsValueInMB(avcm.isSizeBasedAbsValInMB());
					rule.setSizeBasedPercentageValue(null);
				}
				else{
					logger.debug("Size based perc val="+avcm.getSizeBasedPercentValue());
					rule.setSizeBasedPercentageValue(avcm.getSizeBasedPercentValue());
					rule.setSizeBasedAbsoluteValue(null);
					rule.setIsSizeAbsValueInMB(null);
				}
			}
			else{
				rule.setSizeBasedAbsoluteValue(null);
				rule.setIsSizeAbsValueInMB(null);
				rule.setSizeBasedPercentageValue(null);
			}
			
			if(avcm.isAgeBasedRule()){
				logger.debug("Age based val="+avcm.getAgeBasedValue());
				rule.setAgeBasedNumDays(avcm.getAgeBasedValue());
			}
			else
				rule.setAgeBasedNumDays(null);	//this is done so the earlier value of the age based rate is nullified
			rule.setLatestStartDate(avcm.getScheduleStartDate());
			
			item = rule.getScheduleItem();
			boolean newItem = false;
			
			// Four cases follow. With no item and schedule enabled, a new item is created. With no
			// item and schedule disabled, item stays null and the rule is saved without one. With
			// an item and schedule disabled, the item is modified and then cancelled. With an item
			// and schedule enabled, it is only modified.
			if(item == null){
				if(avcm.isScheduleEnabled()){	//there is no schedule item for the criteria yet, but a schedule is being added
					logger.debug("Creating new schedule item for the criteria");
					item = ScheduleItem.newScheduleItem();
					rule.setLastRunStatus(SchedStatusInfo.newSchedStatusInfo("READY"));
					newItem = true;
				}
			}
			else{
				if(!avcm.isScheduleEnabled()){
					//cancel future scheduled runs
					item.setStartDate(new Timestamp(System.currentTimeMillis()));
					newItem = false;
				}
			}
			if(item != null){
				setScheduleItemAdminInfoForAutoVaultCleanup(item, avcm);
				if(avcm.isScheduleEnabled()){
					item.setStartDate(avcm.getScheduleStartDate());
					// A one-off schedule counts from the runs already made: with a current run
					// count of 3, toBeRun becomes 4, or 5 when an immediate run is requested as
					// well. A negative periodicity leaves toBeRun unchanged.
					if(avcm.getSchedulePeriodicityInDays() == 0){
						//run twice when an immediate run is requested as well, otherwise run once
						if(!avcm.isRunImmediately()){
							logger.debug("Setting schedule item to run once");
							item.setToBeRun(item.getCurrentRunCount()+1);
						}
						else{
							logger.debug("Setting schedule item to run twice");
							item.setToBeRun(item.getCurrentRunCount()+2);
						}
					}
					else if(avcm.getSchedulePeriodicityInDays() > 0){
						logger.debug("Setting schedule item to run infinite times with a periodicity");
						item.setToBeRun(-1);
					}
				}
				try{
					item.setMeasurementUnit(3);
				}
				catch(WTPropertyVetoException wtp){
					throw new WTException(wtp);
				}
				// The periodicity is copied even when the schedule is disabled.
				item.setPeriodicity(avcm.getSchedulePeriodicityInDays());
				item.setNextTime(null);	//so that at the first run the timestamp for the next execution will be set
				if(newItem){
					logger.debug("Adding unique schedule item:"+item);
					item = StandardSchedulingService.addItemUnique(item, 
																												 createScheduledMethodArgs((Site)rule.getAutoVaultCleanableReference(), false), 
																												 null);
				}
				else{
					logger.debug("Modifying the schedule item, new schedule item is:"+item);
					// This check comes after the rule fields have been changed in memory. The
					// exception it throws rolls back the transaction, so none of those edits is
					// saved.
					abortAVCEditIfQueueExecuting(avcm.getClientLocale());	//throws an exception, so that user is notified his rule wasnt edited
					
					item = SchedulingHelper.service.modifyItem(item);
					if(!avcm.isScheduleEnabled()){
						//cancel the schedule item only once it has been modified, so that our item is the up to date one
						logger.debug("Removing schedule item for criteria");
						// Cancelling the item that modifyItem returned cancels the latest version
						// of the item.
						SchedulingHelper.service.cancelItem(item);
					}
				}
			}
			
			try{
				// item is null when no schedule exists and none is enabled, so the rule is saved
				// without one.
				rule.setScheduleItem(item);//for cancelling
			}
			catch(WTPropertyVetoException wtp){
				throw new WTException(wtp);
			}
			PersistenceHelper.manager.save(rule);
			trans.commit();
			trans = null;
		}
		catch(Throwable e){
			e.printStackTrace(System.err);
			//dont wrap WTExceptions in another WTException.
			if(e instanceof WTException)
				throw (WTException) e;
			else
				throw new WTException(e);
		}
		finally {
			if (trans != null) {
				trans.rollback();
			}
			SessionContext.setEffectivePrincipal(caller);
		}

	}
	
	/**
	 * Any entry in the AutomaticVaultCleaner queue that is EXECUTING blocks the change, whichever
	 * site it belongs to. The method returns normally when no entry is executing.
	 */
	private void abortAVCEditIfQueueExecuting(Locale clientLocale) throws WTException{
		ScheduleQueue queue = (ScheduleQueue)QueueHelper.manager.getQueue("AutomaticVaultCleaner", ScheduleQueue.class);
		Enumeration enumQueueEntries = QueueHelper.manager.queueEntries(queue);
		ScheduleQueueEntry entry = null;
		while(enumQueueEntries.hasMoreElements()){
			entry = (ScheduleQueueEntry) enumQueueEntries.nextElement();
			if(entry.getStatusInfo().getCode().equals("EXECUTING")){
				//we are not allowing modifications. So throw exception
				WTMessage wtm = new WTMessage("wt.fv.fvResource", "508", new Object[]{});
				throw new WTException(wtm.getLocalizedMessage(clientLocale));
			}
		}
	}
private void setScheduleItemAdminInfoForAutoVaultCleanup(ScheduleItem itm, AutoVaultCleanupMaster master) throws WTException {
	try
	{
	    itm.setQueueName("AutomaticVaultCleaner");
	    itm.setMethod("wt.fv.master.StandardMasterService","doAutoCleanupOfVaultsPerSite");
	    itm.setItemName(buildAutoVaultCleanupScheduleItemName(master.getSiteName(), master.isRunImmediately()));
	    itm.setItemDescription("Automatic cleanup of vault data for site:" + master.getSiteName());
	    // The caller is read before the effective principal is switched to the administrator, so
	    // the schedule item is owned by the calling user, not the administrator. The calling
	    // method sets its caller back as the effective principal when it ends.
	    WTPrincipal pp = SessionHelper.getPrincipal();
	    SessionContext.setEffectivePrincipal(SessionHelper.manager.getAdministrator());
	    itm.setPrincipalRef(WTPrincipalReference.newWTPrincipalReference(pp));
	}
	catch (Exception ex) {
		if(ex instanceof WTException) {
			throw (WTException) ex;
		}
		else {
			throw new WTException(ex);
		}
	}
}

@Override
public void deleteAutoCleanupRuleAndSchedule(String siteName) throws WTException  {
	QuerySpec qs;
	Transaction tx = new Transaction();
	try {
	    qs = getAutoCleanupCriteriaQSFromSiteName(siteName);
	    QueryResult qr = PersistenceHelper.manager.find(qs);
		// With no match nothing is started or deleted and no error is raised, so an unknown site
		// name passes silently.
		if (qr != null && qr.size() > 0) {
			tx.start();
			try {
			    while (qr.hasMoreElements()) {
			        // Each row is an array because two classes are in the from clause; only the
			        // criteria class is selected, so it sits at index 0.
			        Persistable[] obj = (Persistable[]) qr.nextElement();
			        AutoVaultCleanupCriteria autoCleanupDef = (AutoVaultCleanupCriteria) obj[0];
			        // Lock and refresh before reading the schedule item, so the reference removed
			        // below is the current one and no other session changes the row meanwhile.
			        PersistenceHelper.manager.lockAndRefresh((Persistable) autoCleanupDef);
					ScheduleItem scheduleItem = autoCleanupDef.getScheduleItem();
                    if (scheduleItem != null) {
  						SchedulingHelper.service.removeItem(scheduleItem);
                    }
                    try {
                    	// The reference is cleared before the delete so the criteria row no longer
                    	// points at the schedule item removed just above.
                    	autoCleanupDef.setScheduleItem(null);
					} catch (WTPropertyVetoException e) {
						throw new WTException(e);
					}
                    PersistenceHelper.manager.delete(autoCleanupDef);
			    }
			    tx.commit();
			    // Nulling tx marks the commit as done; the finally block rolls back only when the
			    // loop or the commit failed.
			    tx = null;
			} catch (ObjectNoLongerExistsException e) {
				logger.debug("" + e);
				throw new WTException(e);
			} finally {
			    if (tx != null)
			        tx.rollback();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
		if(e instanceof WTException) {
			throw (WTException) e;
		}
		else {
			throw new WTException(e);			
		}
	}
}

private String buildAutoVaultCleanupScheduleItemName(String siteName, boolean isRunImmediately) {
    // Example: site "siteA" run immediately gives "AutomaticVaultCleanerTask_siteA_Immediate", so
    // immediate and regular items for one site get different names.
    String itemName = "AutomaticVaultCleanerTask_" + siteName;
    if (isRunImmediately) {
        itemName = itemName + "_Immediate";
    }
    return itemName;
}

private ScheduleMethodArg[] createScheduledMethodArgs(Site s, boolean runImmediately) throws WTException{
    ScheduleMethodArg methodArg[] = null;
    ObjectReference siteRef = ObjectReference.newObjectReference(s);
    // Sequence numbers set the argument order: the site reference is 0 and the run-immediately
    // flag is 1.
    methodArg = new ScheduleMethodArg[2];
    PersistantArg arg1 = PersistantArg.newPersistantArg();
    arg1.setSequenceNumber(0);
    arg1.setClassName(Site.class.getName());
    arg1.setArgRef(siteRef);
    arg1.setSequenceNumber(0);
    methodArg[0] = arg1;
   
    PrimitiveArg arg2 = PrimitiveArg.newPrimitiveArg();
    
    // pass the run-immediately flag
    arg2.setSequenceNumber(1);
    arg2.setArgVal(new MethodArgument(Boolean.class, runImmediately));
    methodArg[1] = arg2;
    return methodArg;
}

public static AutoVaultCleanupCriteria getAutoCleanupCriteriaFromSiteName(String siteName, Boolean isRunImmediately) {
    QuerySpec qs;
	try
	{
		qs = getAutoCleanupCriteriaQSFromSiteName(siteName);
	    SearchCondition sc = null;
	    qs.appendAnd();
	    // A null flag fails on unboxing; the catch below turns that, like any other error, into a
	    // null result.
	    if(isRunImmediately){
	    	sc = new SearchCondition(AutoVaultCleanupCriteria.class, "isImmediate", "TRUE");
	    } else {
	    	sc = new SearchCondition(AutoVaultCleanupCriteria.class, "isImmediate", "FALSE");
	    }
	    // Only the first matching row is returned; null when there is none.
	    qs.appendWhere(sc, new int[] { qs.getFromClause().getPosition(AutoVaultCleanupCriteria.class) });

	    QueryResult qr = PersistenceHelper.manager.find(qs);
	    if (qr != null && qr.hasMoreElements()) {
    		Persistable[] obj = (Persistable[]) qr.nextElement();
    		return (AutoVaultCleanupCriteria) obj[0];
	    }
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
    return null;
}

private AutoVaultCleanupCriteria getLatestAutoCleanupCriteriaFromSiteName(String siteName) {
    try
    {
        QuerySpec qs = getAutoCleanupCriteriaQSFromSiteName(siteName);
        qs.appendAnd();
        // The criteria row flagged as last run is the one whose audit log is reported.
        qs.appendWhere(new SearchCondition(AutoVaultCleanupCriteria.class, "isLastRun", "TRUE"), new int[] { qs.getFromClause().getPosition(AutoVaultCleanupCriteria.class) });

        QueryResult qr = PersistenceHelper.manager.find(qs);
        if (qr != null && qr.hasMoreElements()) {
            Persistable[] obj = (Persistable[]) qr.nextElement();
            return (AutoVaultCleanupCriteria) obj[0];
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    return null;
}
private static QuerySpec getAutoCleanupCriteriaQSFromSiteName(String siteName) throws Exception {
	QuerySpec spec = new QuerySpec();
    int i2 = spec.appendClassList(AutoVaultCleanupCriteria.class, true);
    int i1 = spec.appendClassList(Site.class, false);
    SearchCondition sc = new SearchCondition(Site.class, "name", "=", siteName);
    spec.appendWhere(sc, new int[] { spec.getFromClause().getPosition(Site.class), i2 });
    spec.appendAnd();
    // Joins each criteria row to its site by matching the cleanable reference id to the site's
    // object id; the site name must match exactly.
    sc = new SearchCondition(new ClassAttribute(AutoVaultCleanupCriteria.class, "autoVaultCleanableRef.key.id"),
            "=", new ClassAttribute(Site.class, "thePersistInfo.theObjectIdentifier.id"));
    spec.appendWhere(sc, new int[] { spec.getFromClause().getPosition(AutoVaultCleanupCriteria.class), i1 });
	return spec;
}


/** Update a FvPolicyRule.
* @param pRule a FvPolicyRule object to be updated.
* @return updated FvPolicyRule object.
* @exception WTException client exception.
*/
@Override
public FvPolicyRule updateFvPolicyRule(FvPolicyRule pRule) throws WTException {
		
	FvPolicyRule ePRule = (FvPolicyRule) PersistenceHelper.manager.save(pRule);

	// Access enforcement is off so both domains and their containers can be read whatever the
	// caller's rights; the previous setting is restored in the finally block.
	boolean m = SessionServerHelper.manager.setAccessEnforced(false);
	try {
		AdminDomainRef ruleDomainRef = AdminDomainRef.newAdminDomainRef(ePRule.getDomainRef());
		ObjectReference selectorRef = ObjectReference.newObjectReference(ePRule.getSelector().getOwnerRef());

		AdministrativeDomain ruleDomain = (AdministrativeDomain) ruleDomainRef.getObject();
		AdministrativeDomain selectorDomain =  (AdministrativeDomain) selectorRef.getObject();

		AdminDomainRef ruleSysRef = ruleDomain.getContainer().getSystemDomainReference();
		AdminDomainRef selectorSysRef = selectorDomain.getContainer().getSystemDomainReference();

		// A rule whose system domain differs from its selector owner's is moved to the selector's
		// system domain and saved a second time.
		if (!ruleSysRef.equals(selectorSysRef)) {
			ePRule.setDomainRef(selectorSysRef);		
			ePRule = (FvPolicyRule) PersistenceHelper.manager.save(ePRule);
		}
	} finally {
		SessionServerHelper.manager.setAccessEnforced(m);
	}

	logger.debug("FvPolicyRule [" + ePRule + "] updated successfully.");
	return ePRule;
}

@Override
public VaultCleanupAuditLogs getVaultCleanupAuditLogs(String siteName) {
    AutoVaultCleanupCriteria latestAutoCleanupCriteriaFromSiteName = getLatestAutoCleanupCriteriaFromSiteName(siteName);
    // Null when the site has no last-run criteria.
    if(latestAutoCleanupCriteriaFromSiteName != null){
    	return (VaultCleanupAuditLogs) latestAutoCleanupCriteriaFromSiteName.getVaultCleanUpAuditRef().getObject();
    } else {
        return null;
    }
}

/**
 * Returns the last generated sequence number for the sequence name passed as argument.
 * For Oracle, the value is returned from ALL_SEQUENCES db table.
 * For other datastores, the value is taken from the stream id and file name pools.
 * @param sequenceName
 * @return
 * @throws WTException
 */
private long getLastGeneratedSeqVal(String sequenceName) throws WTException {
	logger.debug("trying to find last number generated for seqeunce " + sequenceName);
	// Oracle reads the sequence without drawing from it; other datastores take the value from the
	// stream id or file name pool call.
	if (DataServiceFactory.getDefault().getDatastore() instanceof Oracle) {
		return getLastGeneratedSeqValORA(sequenceName);
	}
	logger.debug("getting next values of seqeunces ");
	switch (sequenceName) {
	   case "STREAMID_SEQ":
		return StreamIdPool.getStreamId();
	    case "FILENAMEUSN_SEQ":
	              return FileNameUSNPool.getNextUniqueSequenceNumber();
	    default:
		  // Only the two sequence names used by the consistency check are accepted.
		  throw new WTException("unexpected seqeunce name ");
	}
		
	 
}
   
/**
* Get Last Number Generated for the sequence 
 * @param sequenceName
 * @return lastNumber
 * @throws WTException
 */
private long getLastGeneratedSeqValORA(String sequenceName) throws WTException {

	// Stays -1 when no row matches the name and owner; the consistency check then fails for any
	// non-empty table.
	long nextval = -1;
	WTConnection con = null;
	try {
		con = (WTConnection) MethodContext.getContext().getConnection();
		// LAST_NUMBER is the next value Oracle will write to disk, so with sequence caching it can
		// be higher than the last value handed out.
		try (   PreparedStatement ps = con.prepareStatement("SELECT LAST_NUMBER from ALL_SEQUENCES WHERE SEQUENCE_NAME = ? AND SEQUENCE_OWNER = ?");){
			ps.setString(1, sequenceName);
			// Oracle stores unquoted owner names in upper case, so the schema user is upper-cased
			// to match.
			ps.setString(2, DBProperties.DB_SCHEMA_USER.toUpperCase());
		    logger.debug("Executing query to find LAST_NUMBER");
			try (ResultSet rs = ps.executeQuery();){
				if (rs.next()) {
					logger.debug("QUERY returned results");
					nextval = rs.getLong("LAST_NUMBER");
				}
			}
		}
	} catch (Exception e) {
		throw new WTException(e);
	} finally {
		if (con != null) {
			con.release();
		}
	}
	return nextval;
	 
}

/**
 * This method checks for the consistency of Sequence no generated by server
 * with the maxStreamId present in the tables
 * @throws WTException throws exception if last number generated for
 * SEQUENCE is less than max value of streamid column in any table
 */
private void checkSequenceNumberConsistency() throws WTException {
   /*
	* Get MAX(STREAMID) from Streamed and MAX(UNIQUESEQUENCENUMBER) from StoredItem and StreamData
	*/
	long   lastStreamIdSeqVal = getLastGeneratedSeqVal("STREAMID_SEQ");
	long   lastFileNameUsnSeqVal = getLastGeneratedSeqVal("FILENAMEUSN_SEQ");
	// Starting at 0 lets empty tables pass, since MAX over no rows gives null and null results are
	// skipped.
	long   maxStreamId = 0;
	long   maxUniqueSeq = 0;
	FvProperties.getInfoLogger().info("Last generated value of STREAMID_SEQ "
		+ lastStreamIdSeqVal);
	FvProperties.getInfoLogger().info("Last generated value of FILENAMEUSN_SEQ "
	   + lastFileNameUsnSeqVal);
	try {
		QuerySpec qsStreamed = new QuerySpec();
		qsStreamed.appendClassList(Streamed.class, false);
		qsStreamed.appendSelect(SQLFunction.newSQLFunction("MAX", new ClassAttribute(Streamed.class, "streamId")),new int[0], false);
		qsStreamed.setAdvancedQueryEnabled(true);
		logger.debug("qsStreamed = " + qsStreamed);

		QueryResult qrStreamed = PersistenceServerHelper.manager.query(qsStreamed);
		while (qrStreamed.hasMoreElements()) {
			Object[] objA = (Object[]) qrStreamed.nextElement();
			BigDecimal resultObj = (BigDecimal) objA[0];
			logger.debug("resultObj = " + resultObj);
			if (resultObj != null) {
			    if (maxStreamId < resultObj.longValue()) {
			    	maxStreamId = resultObj.longValue();
			    }
			}
		}
		FvProperties.getInfoLogger().info("max(streamid) from tables = " + maxStreamId);
		// A sequence behind the stored maximum could hand out an id already in use. Example:
		// sequence at 1000, max streamId 1200, so error 515 is thrown.
		if (lastStreamIdSeqVal < maxStreamId) {
			throw new WTException("wt.fv.fvResource","515",null);
                    
		}
		
		// Get max uniqueSequenceNumber from StoredItem and StreamData
		try {
			QuerySpec qsStoredItem = new QuerySpec();
			qsStoredItem.appendClassList(StoredItem.class, false);
			qsStoredItem.appendSelect(SQLFunction.newSQLFunction("MAX", new ClassAttribute(StoredItem.class, "uniqueSequenceNumber")),new int[0], false);
			qsStoredItem.setAdvancedQueryEnabled(true);

			QuerySpec qsStreamData = new QuerySpec();
			qsStreamData.appendClassList(StreamData.class, false);
			qsStreamData.appendSelect(SQLFunction.newSQLFunction("MAX", new ClassAttribute(StreamData.class, "uniqueSequenceNumber")),new int[0], false);
			qsStreamData.setAdvancedQueryEnabled(true);

			CompoundQuerySpec compoundQuerySpec = new CompoundQuerySpec();
			// The union yields up to two rows, one MAX per table; the loop keeps the larger. Equal
			// maxima collapse into one row, which gives the same result.
			compoundQuerySpec.setSetOperator(SetOperator.UNION);
			compoundQuerySpec.setAdvancedQueryEnabled(true);
			compoundQuerySpec.addComponent(qsStoredItem);
			compoundQuerySpec.addComponent(qsStreamData);
			logger.debug("compoundQuerySpec = " + compoundQuerySpec);

			QueryResult qrUSN = PersistenceServerHelper.manager.query(compoundQuerySpec);
			while (qrUSN.hasMoreElements()) {
				Object[] objA = (Object[]) qrUSN.nextElement();
				BigDecimal resultObj = (BigDecimal) objA[0];
				logger.debug("resultObj = " + resultObj);
				if (resultObj != null) {
					if (maxUniqueSeq < resultObj.longValue()) {
						maxUniqueSeq = resultObj.longValue();
					}
			    }
			}
		} catch (WTPropertyVetoException ex) {
		   throw new WTException(ex);
		}
		FvProperties.getInfoLogger().info("max(uniqueSequenceNumber) from tables = " + maxUniqueSeq);
		// Same rule as for stream ids, applied to file name numbers; error 516.
		if (lastFileNameUsnSeqVal < maxUniqueSeq) {
			throw new WTException("wt.fv.fvResource","516",null);                    
		}
	} catch (QueryException ex) {
		logger.error(ex.getLocalizedMessage(), ex);
	}
}

/** Method returns the set of StoredItem objects from the FV cache.Note this method is used for EDM Import
 * @param vault The vault into which the set of StoredItem objects are to be placed
 * @param nofImportObj The number of objects to be created
 * @return Array of StoredItem objects
 * @throws WTException Exception thrown if call fails
 */
public static Persistable[]	getStoredItemObjectsForVault(Vault vault, int nofImportObj) throws WTException {
	new WTArrayList();
	FileFolder activeFolder = getActiveFolder(vault);
	// Items need an active folder; without one FvFileCanNotBeStored is thrown.
	if(activeFolder == null) {
		throw new FvFileCanNotBeStored("wt.fv.fvResource", "11", null);
	}
	StandardUploadToCacheService stdFVService = (StandardUploadToCacheService) ManagerServiceFactory.getDefault().getManager(StandardUploadToCacheService.class);
	// Replica folders get items mastered on the replica; all other folders get plain vault items.
	if(activeFolder instanceof ReplicaFolder){
		return stdFVService.createMultipleMasteredOnReplicaItems(activeFolder, nofImportObj);
	} else {
		return stdFVService.createMultipleFvItems(activeFolder, nofImportObj);
	}
}

/**
* Method used to check if the total length of the mount path including the domain is within the operating system limit
* 
* @param mountPath the mount path to be checked.
* throws WTException
*/
public static void validateMountPath(String mountPath) throws WTException{	
		
	// The length limit applies to the whole string, separators included, before it is split.
	if(!InterSvrComHelper.isFilePathLengthValid(mountPath)) {
		throw new WTException("wt.clients.filevault.filevaultResource", "525", null);
	}
	// StringTokenizer skips empty tokens, so ";;" adds nothing. Duplicates are compared exactly
	// and case-sensitively, e.g. "/a;/b;/a" fails with 527.
	StringTokenizer st = new StringTokenizer(mountPath, ";");
	ArrayList<String> mountPathAList = new ArrayList<String>();
	while(st.hasMoreTokens()) {
		String token = st.nextToken();
		if(mountPathAList.contains(token)) {
			throw new WTException("wt.clients.filevault.filevaultResource", "527", null);
		} else {
			mountPathAList.add(token);
		}
	}
}

private static Vector getAllMasterVaultsAcrossSite() throws WTException {
	Vector storedFilesFilters = new Vector();
	Class theVaultClass = FvVault.class;	
	QuerySpec qsFilter = new QuerySpec(FvVault.class.getName());
    OrderBy uniqueSequenceNumberOrderBy = new OrderBy(new ClassAttribute(Vault.class, "name"), false);
    int uniqueSequenceNumberAttCol = qsFilter.getFromClause().getPosition(Vault.class);
    qsFilter.appendOrderBy(uniqueSequenceNumberOrderBy, new int[] { uniqueSequenceNumberAttCol });
	QueryResult qrFilter = PersistenceHelper.manager.find(qsFilter);
	while (qrFilter.hasMoreElements())
		storedFilesFilters.addElement(qrFilter.nextElement());
	return storedFilesFilters;
}

private static StandardFvService getFvService() {
	return (StandardFvService) ManagerServiceFactory.getDefault().getManager(FvService.class);
}

@Override
public void updateMount(FvMount thisMount, String mountPath) throws WTException {
	FvHost host = thisMount.getHost();
	// A cluster node's mount is changed only through the default node, never on its own.
	if (FvClusterServerHelper.isClusterNode(host)) {
		throw new WTException("Invalid Operation. Cannot mount on individual node in a cluster");
	} else {
		if(!InterSvrComHelper.isFilePathLengthValid(mountPath)) {
			throw new WTException("wt.clients.filevault.filevaultResource", "525", null);
		}
		// If mounting default node, check if cluster nodes exist	
		WTHashSet mountSet = new WTHashSet();

		// For the default node the path goes to every cluster mount of the same folder and to this
		// mount; the set keeps each mount once.
		if (FvClusterServerHelper.isDefaultNode(host)) {
			Site localSite = InterSvrComHelper.service.getLocalSite();
			WTHashSet nodes = FvClusterServerHelper.getAllClusterMounts(localSite, thisMount.getFolder());
			if (nodes.size() == 0) {
				// Cluster nodes don't exist-just mount default node
				logger.error("Only default mount will be updated , no cluster nodes ");
			}

			//mount on all nodes
			nodes.add(thisMount);

			Iterator it = nodes.persistableIterator();
			while (it.hasNext()) {
				FvMount mount = (FvMount) it.next();
				try {
					mount.setPath(mountPath); 
				} catch (WTPropertyVetoException wpe) {
					throw new WTException(wpe);
				}
				mountSet.add(mount);
			}
			// Update all cluster nodes and default node
		} else {
			try {
				thisMount.setPath(mountPath);
			} catch (WTPropertyVetoException wpe) {
				throw new WTException(wpe);
			}
			// not a cluster host - update only this mount
			mountSet.add(thisMount);
		}

		// UpdateMount
		Transaction tx = new Transaction();
		    // All collected mounts are saved in one transaction, so either every node gets the new
		    // path or none does.
		    try {
		    tx.start();
		    PersistenceHelper.manager.save(mountSet);
		    tx.commit();
		        tx = null;
		} finally {
		    if (tx != null)
		        tx.rollback();
		}
	}
}

	/**
	 * Saves the host in one transaction. When the host is a cluster node, its folder and root
	 * folder mounts are brought in line with the site's default host. The default host's mount
	 * always wins: an existing mount on this node is replaced by a copy of the default path. A
	 * mount found only on this node is copied to the default host. Folders with no mount on either
	 * host are left alone.
	 */
	@Override
	public FvHost saveHost(FvHost host) throws WTException {

		if (logger.isDebugEnabled()) {
			logger.debug("saveHost: Saving host :: " + host);
		}

		Transaction trxn = null;
		FvHost persistedHost;
		try {
			trxn = new Transaction();
			trxn.start();

			persistedHost = (FvHost) PersistenceHelper.manager.save(host);
			if (FvClusterServerHelper.isClusterNode(persistedHost)) {
				if (logger.isDebugEnabled()) {
					logger.debug("saveHost: The host is cluster node. Managing the mounts configured in cluster configuration.");
				}

				// If has the mounts from Default nodes, then copy over to this cluster node. If
				// not check if has the mounts configured, then copy to default node.

				Site localSite = InterSvrComHelper.service.getLocalSite();
				FvHost defaultHost = FvClusterHelper.getDefaultHost(localSite);

				List rootFolders = getRootFoldersOfSite(localSite);
				Map<RootFolder, Map<FvHost, RootMount>> mountsToRoot = getMountsToRootFolder(new WTArrayList(rootFolders));
				// Root folders are reconciled first, then plain folders that have no root folder.
				for (RootFolder root : (List<RootFolder>) rootFolders) {
					Map<FvHost, RootMount> mounts = mountsToRoot.get(root);
					RootMount mountOnDefaultNode = null;
					RootMount mountOnClusterNode = null;
					// A null map means no host mounts this root folder, so both lookups stay null
					// and nothing is changed.
					if (mounts != null) {
						mountOnDefaultNode = mounts.get(defaultHost);
						mountOnClusterNode = mounts.get(persistedHost);
					}

					if (mountOnDefaultNode != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("saveHost: Root mount exists on default host for RootFolder: " + root
									+ ". Unmounting on cluster host and copying from default mount.");
						}

						// The node's own mount is removed before the default path is mounted, so
						// the node ends with one mount for this root folder.
						if (mountOnClusterNode != null) {
							unmountRootFolder(persistedHost, root, true);
						}
						mountRootFolder(persistedHost, root, mountOnDefaultNode.getPath(), false, true);
					} else if (mountOnClusterNode != null) {
						// Next, if the mount exists on Cluster node, then copy over the mount to the
						// default host.
						if (logger.isDebugEnabled()) {
							logger.debug(
									"saveHost: Copying root mounts from cluster to default node for RootFolder: " + root);
						}

						mountRootFolder(defaultHost, root, mountOnClusterNode.getPath(), null, false, true, true);
					}
				}

				List folders = getFoldersWithoutRootFolderOfSite(localSite);
				Map<FileFolder, Map<FvHost, FvMount>> mounts = getMountsToFolder(new WTArrayList(folders));
				for (FileFolder folder : (List<FileFolder>) folders) {
					Map<FvHost, FvMount> mountMap = mounts.get(folder);
					FvMount mountOnDefaultNode = null;
					FvMount mountOnClusterNode = null;
					if (mountMap != null) {
						mountOnDefaultNode = mountMap.get(defaultHost);
						mountOnClusterNode = mountMap.get(persistedHost);
					}

					if (mountOnDefaultNode != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("saveHost: Mount exists on default host for FileFolder: " + folder
									+ ". Unmounting on cluster host and copying from default mount.");
						}

						if (mountOnClusterNode != null) {
							unmountFolder(persistedHost, folder, true);
						}
						mountFolder(persistedHost, folder, mountOnDefaultNode.getPath(), false, true);
					} else if (mountOnClusterNode != null) {
						// Next, if the mount exists on Cluster node, then copy over the mount to the
						// default host.
						if (logger.isDebugEnabled()) {
							logger.debug("saveHost: Copying mounts from cluster to default node for FileFolder: "
									+ folder);
						}

						mountFolder(defaultHost, folder, mountOnClusterNode.getPath(), false, true, true);
					}
				}
			}

			trxn.commit();
			// Clearing the reference is what stops the finally block from rolling back. Any
			// exception thrown before this point, including a failure in commit, leaves it set so
			// the save and every mount change are undone together.
			trxn = null;
		} catch (WTException e) {
			logger.error("Error occured in saveHost", e);
			throw e;
		} catch (WTPropertyVetoException pve) {
			throw new WTException(pve);
		} finally {
			if (trxn != null) {
				trxn.rollback();
			}
		}

		return persistedHost;
	}

	private void unmountHost(FvHost host) throws WTException {
		long hostID = host.getPersistInfo().getObjectIdentifier().getId();

		// The host is locked before its mounts and root mounts are deleted. Empty sets are
		// skipped, so a host without mounts only takes the lock.
		PersistenceServerHelper.manager.lock(host);

		WTHashSet mounts = getMounts(host);
		if (mounts.size() > 0) {
			PersistenceHelper.manager.delete(mounts);
		}
		WTHashSet rootmounts = getRootMounts(host);
		if (rootmounts.size() > 0) {
			PersistenceHelper.manager.delete(rootmounts);
		}
	}

	private WTHashSet getMounts(FvHost host) throws WTException {
		long hostID = host.getPersistInfo().getObjectIdentifier().getId();

		WTHashSet response = new WTHashSet();

		QuerySpec qs = new QuerySpec(FvMount.class);
		// On FvMount the host is the role B end of the link, while on RootMount it is role A.
		// Swapping the role names would match mounts by the wrong object id.
		qs.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", "=", hostID));
		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			FvMount mount = (FvMount) qr.nextElement();
			response.addElement(mount);
		}
		return response;
	}

	private WTHashSet getRootMounts(FvHost host) throws WTException {
		long hostID = host.getPersistInfo().getObjectIdentifier().getId();

		WTHashSet response = new WTHashSet();

		QuerySpec qs = new QuerySpec(RootMount.class);
		qs.appendWhere(new SearchCondition(RootMount.class, "roleAObjectRef.key.id", "=", hostID));
		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			RootMount mount = (RootMount) qr.nextElement();
			response.addElement(mount);
		}
		return response;
	}

	/**
	 * Standalone nodes are rejected. On any other node the mount is made on the site's default
	 * host instead of the given one, so cluster mounts are always held by the default node.
	 */
	@Override
	public FvMount mountFolderOnCluster(FvHost host, FileFolder folder, String mountPath)
			throws WTPropertyVetoException, WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountFolder(host, folder, mountPath);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountFolder(defaultNode, folder, mountPath);
		}
	}

	@Deprecated
	@Override
	public FvMount mountFolderOnCluster(FvHost host, FileFolder folder, String mountPath, boolean isLogicallyMounted)
			throws WTPropertyVetoException, WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountFolder(host, folder, mountPath, isLogicallyMounted);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountFolder(defaultNode, folder, mountPath, isLogicallyMounted);
		}
	}

	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath, String mountType)
			throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountRootFolder(host, rootFolder, mountPath, mountType);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountRootFolder(defaultNode, rootFolder, mountPath, mountType);
		}
	}

	@Deprecated
	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath,
			String mountKeystore, boolean isLogicallyMounted) throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			return mountRootFolder(host, rootFolder, mountPath, mountKeystore, isLogicallyMounted);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			return mountRootFolder(defaultNode, rootFolder, mountPath, mountKeystore, isLogicallyMounted);
		}
	}

	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath) throws WTException {
		return mountRootFolderOnCluster(host, rootFolder, mountPath, null);
	}

	@Deprecated
	@Override
	public RootMount mountRootFolderOnCluster(FvHost host, RootFolder rootFolder, String mountPath,
			boolean isLogicallyMounted) throws WTException {
		return mountRootFolderOnCluster(host, rootFolder, mountPath, null, isLogicallyMounted);
	}

	@Override
	public void updateMountOnCluster(FvMount mount, String mountPath) throws WTException {
		FvHost host = mount.getHost();
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot update mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			updateMount(mount, mountPath);
		} else {
			Site site = host.getSite();
			FileFolder folder = mount.getFolder();

			FvMount defaultMount = FvClusterServerHelper.getDefaultMount(site, folder);
			updateMount(defaultMount, mountPath);
		}
	}

	@Override
	public void updateRootMountOnCluster(RootMount mount, String mountPath)
			throws WTPropertyVetoException, WTException {
		// using existing mount type
		updateRootMountOnCluster(mount, mountPath, mount.getMountType());
	}

	/**
	 * Follows the same routing as updateMountOnCluster: the default node's root mount for the same
	 * root folder is the one changed.
	 */
	@Override
	public void updateRootMountOnCluster(RootMount mount, String mountPath, String mountType)
			throws WTPropertyVetoException, WTException {
		FvHost host = mount.getHost();
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot update mount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			updateRootMount(mount, mountPath, mountType);
		} else {
			Site site = host.getSite();
			RootFolder folder = mount.getRootFolder();

			RootMount defaultMount = FvClusterServerHelper.getDefaultMount(site, folder);
			updateRootMount(defaultMount, mountPath, mountType);
		}
	}

	@Override
	public void unmountFolderOnCluster(FvHost host, FileFolder folder) throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot unmount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			unmountFolder(host, folder);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			unmountFolder(defaultNode, folder);
		}
	}

	@Override
	public void unmountRootFolderOnCluster(FvHost host, RootFolder folder) throws WTException {
		if (FvClusterServerHelper.isStandaloneNode(host)) {
			throw new WTException("Invalid Operation. Cannot unmount on Standalone node in a cluster");
		}

		if (FvClusterServerHelper.isDefaultNode(host)) {
			unmountRootFolder(host, folder);
		} else {
			Site site = host.getSite();
			FvHost defaultNode = FvClusterHelper.getDefaultHost(site);
			unmountRootFolder(defaultNode, folder);
		}
	}

	/**
	 * Remove the ActiveFolder information from VaultCache for the folder
	 *
	 * @param folder the folder for which ActiveFolder information needs to be
	 *               removed
	 */
	public static void removeActiveFolderAndFileInfoFromCache(FileFolder folder) throws WTException {
		removeActiveFolderAndFileInfoFromCache(folder, null);
	}

	/**
	 * Remove the ActiveFolder information for the folder from the vault
	 *
	 * @param folder the folder for which ActiveFolder information needs to be
	 *               removed
	 * @param vault  the vault that need to be looked for ActiveFolder information.
	 *               If vault is null, vault will be obtained from the folder
	 */
	public static void removeActiveFolderAndFileInfoFromCache(FileFolder folder, Vault vault) throws WTException {
		logger.debug("removeActiveFolderAndFileInfoFromCache: folder " + folder + " and vault " + vault);

		removeActiveFolderFromCache(folder);
		if (vault == null) {
			// Access checks are turned off only while the folder's vault is read. The finally
			// block restores the caller's previous setting even if the read throws.
			boolean former = SessionServerHelper.manager.setAccessEnforced(false);
			try {
				logger.debug("setAccessEnforced = false. previous access = " + former + ".");

				vault = folder.getVault();
			} finally {
				SessionServerHelper.manager.setAccessEnforced(former);
			}
		}
		// clear active folder for folder's vault too
		removeActiveFolderFromCache(vault);
		// remove static info of file folder and files as well from
		// VaultCache
		removeFolderFileInfoFromCache(folder);
	}

	public static Vault getEnabledCacheDesignatedVaultForSiteFromCache(Site site) throws WTException {
		if (site == null) {
			LogHelper
					.devError("Wrong argument of the method getEnabledCacheDesignatedVaultForSiteFromCache: site = "
							+ site);
		}
		long siteId = PersistenceHelper.getObjectIdentifier(site).getId();
		VaultCache vaultCache = getVaultCache();
		// Null results are never stored, so a site with no matching vault goes back to
		// StandardUploadToCacheService on every call.
		Vault vault = vaultCache.getEnabledCacheDesignatedVaultForSite(siteId);
		if (vault == null) {
			vault = StandardUploadToCacheService.getEnabledCacheDesignatedVault(site);
			if (vault != null) {
				vaultCache.putEnabledCacheDesignatedVaultForSite(siteId, vault);
			}
		}
		return vault;
	}

	public static Vault getEnabledSingleMasterVaultForSiteFromCache(Site site) throws WTException {
		if (site == null) {
			LogHelper.devError("Wrong argument of the method getEnabledSingleMasterVaultForSiteFromCache: site = "
					+ site);
		}
		long siteId = PersistenceHelper.getObjectIdentifier(site).getId();
		VaultCache vaultCache = getVaultCache();
		Vault vault = vaultCache.getEnabledSingleMasterVaultForSite(siteId);
		if (vault == null) {
			vault = StandardUploadToCacheService.getEnabledSingleMasterVault(site);
			if (vault != null) {
				vaultCache.putEnabledSingleMasterVaultForSite(siteId, vault);
			}
		}
		return vault;
	}

	/**
	 * Same cache-aside rule: the cache is filled only when a preferred master vault exists.
	 */
	public static Vault getPreferredMasterVaultFromCache() throws WTException {
		VaultCache vaultCache = getVaultCache();
		Vault vault = vaultCache.getPreferredMasterVault();
		if (vault == null) {
			vault = StandardUploadToCacheService.getPreferredMasterVault();
			if (vault != null) {
				vaultCache.putPreferredMasterVault(vault);
			}
		}
		return vault;
	}

	/**
	 * Storing null makes the next getPreferredMasterVaultFromCache call fetch the vault again.
	 */
	public static void clearPreferredMasterVaultFromCache() throws WTException {
		getVaultCache().putPreferredMasterVault(null);
	}

	// Mount Block code start
	@Override
	public Map<String, String> getConfiguredMountTypes() throws WTException {
		return getConfiguredMountTypes(null);
	}

	@Override
	public Map<String, String> getConfiguredMountTypes(Locale locale) throws WTException {
		Map<String, String> keystoreTypes = new HashMap<String, String>();

		String types = FvProperties.getMountTypes();
		// Entries are split on commas with no trimming, so each raw entry becomes a key. Duplicate
		// entries collapse into one. A type with no content manager makes getMountTypeLabel throw,
		// and that aborts the whole map.
		String[] typeArray = types.split(",");
		for (String type : typeArray) {
			keystoreTypes.put(type, getMountTypeLabel(type, locale));
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Configured mount types: " + keystoreTypes);
		}

		return keystoreTypes;
	}

	@Override
	public String getMountTypeLabel(String mountType) throws WTException {
		return getMountTypeLabel(mountType, null);
	}

	@Override
	public String getMountTypeLabel(String mountType, Locale locale) throws WTException {
		// Every mount type must resolve to a registered content manager, otherwise
		// CONTENT_MANAGER_NOT_FOUND is thrown.
		ContentStorageManager contentManager = ContentManagerFactory.getContentManager(mountType);
		if (contentManager == null) {
			throw new WTException(fvResource.class.getName(), "CONTENT_MANAGER_NOT_FOUND",
					new Object[] { mountType });
		}

		return contentManager.getMountTypeLabel(locale);
	}

	public static RootMount getRootMount(FvHost host, RootFolder rootFolder) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getRootMount: host - " + host + ", root folder - " + rootFolder);
		}

		// Only the first matching RootMount is returned. The method returns null when the host
		// does not mount the root folder.
		QueryResult qr = PersistenceHelper.manager.find(RootMount.class, host, "host", rootFolder);
		if (qr.hasMoreElements()) {
			RootMount response = (RootMount) qr.nextElement();
			if (logger.isDebugEnabled()) {
				logger.debug("returning rootmount = " + response);
			}
			return response;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("rootmount not found for host = " + host + ", rootfolder = " + rootFolder);
		}

		return null;
	}

	@Override
	public String getMountType(FileFolder folder) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: folder: " + folder);
		}

		Vector current = getFvMountsFromCache(folder);
		if (current.isEmpty()) {
			// the folder has no mount
			throw new WTException(fvResource.class.getName(), "78", null);
		}

		// Only the first cached mount's host is used to find the mount type.
		FvMount mount = (FvMount) current.get(0);
		RootFolder rootFolder = getRootFolderFromCache(folder);
		return getMountType(rootFolder, mount.getHost());
	}

	@Override
	public String getMountType(FvMount mount) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: mount: " + mount);
		}

		RootFolder rootFolder = getRootFolderFromCache(mount);
		return getMountType(rootFolder, mount.getHost());
	}

	@Override
	public String getMountType(RootFolder rootFolder, FvHost host) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: root folder: " + rootFolder + ", host: " + host);
		}

		// A folder without a root folder always gets the default mount type, with no host lookup.
		if (rootFolder == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("getMountType: rootFolder is null, return default mount type");
			}

			return ContentManagerFactory.getDefaultMountType();
		}

		RootMount rootMount = getRootMountFromCache(host, rootFolder);
		// A root folder that exists but is not mounted on this host is an error, not a fallback to
		// the default type.
		if (rootMount == null) {
			// no "RootMount" found for host: error
			throw new WTException(fvResource.class.getName(), "ROOT_MOUNT_NOT_FOUND",
					new Object[] { rootFolder.getName() });
		}

		String mountType = rootMount.getMountType();

		if (logger.isDebugEnabled()) {
			logger.debug("getMountType: mount type for " + rootFolder + ": " + mountType);
		}

		return mountType;
	}

	// Mount Block code end

	private void processMountValidationStatus(WTHashSet mounts, String nodeName) throws WTException {
		HashMap<MountInfo, List<FvMountStatus>> statusList = (HashMap<MountInfo, List<FvMountStatus>>) FvMountValidator
				.getStatusHash().get(nodeName);

		if (statusList == null) {
			logger.debug("Validation status not found");
			return;
		}

		for (RootMount rootMount : (Collection<RootMount>) mounts.persistableCollection()) {
			MountInfo mountInfo = new MountInfo(rootMount);
			List<FvMountStatus> status = statusList.get(mountInfo);
			if (status != null) {
				String errorString = "";
				// The mount path holds several entries separated by semicolons. The status list
				// runs parallel to them, so status i belongs to entry i. Entries beyond the end of
				// the status list are not checked.
				String[] ecas = mountInfo.getMountPath().split("\\;");

				for (int i = 0; i < ecas.length; i++) {
					if (i >= status.size()) {
						break;
					}
					FvMountStatus ms = status.get(i);
					if (!ms.equals(FvMountStatus.VALID)) {
						String error = ms.getMessage();
						if (error != null) {
							errorString += error + "\n";
						}
						errorString += "\n" + ecas[i] + " - " + ms.getFullDisplay();
					}
				}
				// An empty string means every checked entry was VALID.
				if (!"".equals(errorString)) {
					String mountError = WTMessage.getLocalizedMessage(fvResource.class.getName(), "46");
					String errMsg = mountError + "\n" + errorString;
					throw new WTException(errMsg);
				}
				// The loop stops after the first root mount that has stored statuses, whether or
				// not any of them failed.
				break;
			}
		}

	}
}
