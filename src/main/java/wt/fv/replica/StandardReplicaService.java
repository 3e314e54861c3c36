/*
 * Runs the replica site's side of content replication: serving stored content to HTTP clients,
 * storing streams pushed or pulled from master sites, and answering master requests with shipping
 * items. receiveConfigInfo keeps each master's HostDesc and SiteDesc in static tables, and
 * initConfigInfo turns one master's entry into the folder and vault lookups that path and folder
 * queries read. performStartupProcess builds the thread pool and listeners, and initConfigCache
 * runs once all services have started and asks masters lacking cached configuration to send it.
 * In-memory per-folder file counts steer where new files go, and folders found full or unwritable
 * are reported to the master as read-only.
 */
package wt.fv.replica;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.clients.filevault.AutoVaultCleanupMaster;
import wt.content.ContentHelper;
import wt.content.ContentHttp;
import wt.content.upgrade.ContentReader;
import wt.content.upgrade.ContentUpgradeCommand;
import wt.content.upgrade.MultiFileMoveResult;
import wt.events.KeyedEvent;
import wt.fv.AbstractSiteStatusImpl;
import wt.fv.FvException;
import wt.fv.FvFileCanNotBeStored;
import wt.fv.FvHelper;
import wt.fv.FvMountStatus;
import wt.fv.FvMountValidator;
import wt.fv.FvProperties;
import wt.fv.StoredItem;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.HostDesc;
import wt.fv.configurator.RootFolderDesc;
import wt.fv.configurator.SiteDesc;
import wt.fv.configurator.VaultDesc;
import wt.fv.master.MasterProperties;
import wt.fv.master.PullStreamFromMaster;
import wt.fv.uploadtocache.BackupedFile;
import wt.fv.uploadtocache.CachedContentDescriptor;
import wt.fv.uploadtocache.DoUploadToCache_Server;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.httpgw.WTURLEncoder;
import wt.intersvrcom.PassCodeDB;
import wt.intersvrcom.SiteChecksumLevel;
import wt.intersvrcom.StandardInterSvrComService;
import wt.intersvrcom.URLAuthenticator;
import wt.jmx.core.NamedThreadFactory;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.MethodServerException;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileFilter;
import wt.objectstorage.ContentFileWriter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.configurator.ObjectStorageDesc;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.objectstorage.exception.ContentFileDoesNotExistsException;
import wt.objectstorage.exception.ObjectStorageException;
import wt.services.ManagerException;
import wt.services.ManagerServiceFactory;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.services.StandardManagerServiceEvent;
import wt.session.SessionContext;
import wt.session.SessionServerHelper;
import wt.util.EncodingConverter;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.util.WTThread;
import wt.wrmf.delivery.ActionPullItem;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ObjectIS;
import wt.wrmf.delivery.PayloadShippingItem;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.ShippingItem;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;
import wt.wrmf.delivery.WTDeliveryException;
import wt.wrmf.transport.WTTransportException;

public class StandardReplicaService extends StandardManager implements ReplicaServiceSvr, Serializable
{

    /**
     * Bundle name for the localized messages of the WTExceptions this class throws; the second
     * argument of each such throw is a key into it.
     */
    private static final String RESOURCE = "wt.fv.replica.replicaResource";

    /**
     * Fully qualified name of this class, returned as the conceptual class name and given as the
     * service name of each event listener registered at startup.
     */
    private static final String CLASSNAME = (wt.fv.replica.StandardReplicaService.class).getName();

    private Vector siteDescConfig;

    /**
     * Shared by all instances and static methods. getConfigCache creates it on first use from
     * initConfigCache. receiveConfigInfo stores HostDesc objects in it under host name plus master
     * URL, and notifyMasterWithFolderReadOnly parks arrays of folder ids in it under host name
     * plus a millisecond stamp. initConfigInfo, receiveConfigInfo and the verify methods read it
     * without creating it.
     */
    private static ConfigCache _configCache = null;

    /**
     * Filled by getMyHostName on the first successful lookup; every host-specific key in
     * _configCache starts with it.
     */
    private static String _myHostName = null;

    /**
     * Readiness flag per master. initConfigCache keys it by the trimmed master name from
     * PassCodeDB and sets FALSE while a fetch is pending, or TRUE when a HostDesc is already
     * cached. receiveConfigInfo sets TRUE under the master URL it was given.
     */
    private static Hashtable _mastersReady = new Hashtable();

    /**
     * Holds the masters loaded by initConfigInfo, keyed by master URL plus folder id.
     */
    private static Hashtable _folderKeys = new Hashtable();

    /**
     * Maps master URL plus vault id to its VaultDesc, so master "M" and vault 7 give key "M7".
     * initConfigInfo fills it, and addRemoteAutoFolder, deletePhysicalFolder and
     * findFolderToSaveFile read it.
     */
    private static Hashtable _vaultKeys = new Hashtable();

    /**
     * Folder and vault keys last loaded by initConfigInfo, per master URL.
     */
    private static Hashtable _loadedKeys = new Hashtable();

    /**
     * Maps each master URL to the SiteDesc last received from it. getAllSiteDesc hands out this
     * table itself, and the POST_DOWNLOAD listener takes the first key its enumeration yields as
     * the master to notify.
     */
    private static Hashtable _siteKeys = new Hashtable();

    /**
     * File count per folder, keyed by master URL plus folder id. FileCountFetcher inserts an entry
     * with count 0 before listing and sets -1 if listing fails. getNoOfFilesInFolder treats a
     * missing or negative count as unknown, and updateNoOfFilesCount adjusts the count as files
     * are stored or removed.
     */
    private static Map<String, ReplicaFolderFileCountInfo> _folderToFileCountMap = new ConcurrentHashMap<>();

    /**
     * Maps the master site id from each received SiteDesc to that master's URL.
     */
    private static Hashtable _masterID2URLKeys = new Hashtable();
    
    /**
     * Quarantine settings per master, keyed by master URL followed by QUARANTINE_ENABLED or
     * QUARANTINED_ALLOW_DOWNLOAD; a master with no entry reads as false in both lookups.
     */
    private static Hashtable _mastersQuarantineSettings = new Hashtable();

    /**
     * Guards the choice and insertion of the millisecond key in notifyMasterWithFolderReadOnly, so
     * two threads notifying at once cannot both find the same key free and then overwrite each
     * other's entry.
     */
    private static final Object folderROLockObject = new Object();

    public static final String CONTENT_TYPE_HDR = "Content-Type";

    /**
     * Value of java.rmi.server.hostname from the server properties, null when absent; when set,
     * getMyHostName uses it instead of the local host name.
     */
    private static final String JAVA_RMI_HOST_NAME;

    /**
     * Read size for the download copy loops and for the BufferedInputStream in doDownload, from
     * wt.fv.download.buffer_size with a default of 8192 bytes.
     */
    private static int bufferSize;

    /**
     * A folder path may name several locations separated by this character; findActiveFolder
     * requires every one of them to exist, while FileCountFetcher lists only the first.
     */
    private static final String PATH_DELIMITER = ";";
    
    private static boolean NAMEFIX = false;

    /**
     * Together with FS_FOLDER_NAME this builds the names of folders that createPhysicalFolder
     * makes: root folder name, separator, "Folder", separator, number. Root "vaultA" with number 3
     * gives "vaultA_Folder_3".
     */
    public static final String NAME_SEPERATOR = "_";

    public static final String FS_FOLDER_NAME = "Folder";

    /**
     * Created in performStartupProcess and used only for the executor's threads, which get names
     * based on "ThreadedMasterInvocation".
     */
    private ThreadFactory THREAD_FACTORY = null;

    /**
     * Checksum level of this replica, populated at startup and refreshed by
     * getReplicaSiteChecksumLevel; receiveConfigInfo compares it with the master's level to decide
     * whether to request an upgrade.
     */
    private static SiteChecksumLevel replicaSiteChecksumLevel = null;

    /**
     * The master most recently loaded into _folderKeys and _vaultKeys. Null forces a reload.
     */
    private static String currMasterUrl = null;

    private static Logger replica_logger = null;

    /**
     * From wt.fv.replica.verbose; when true the static initializer opens replica_logger to every
     * level.
     */
    private static boolean VERBOSE = false;

    /**
     * From wt.intersvrcom.disableAutoCCSUpdate. When true, receiveConfigInfo never builds a
     * checksum upgrade request, and getConfigCacheFromMaster sends updateRequired as false.
     */
    private static boolean DISABLE_AUTO_UPDATES = false;
    
    /**
     * Runs the ThreadedMasterInvocationHelper tasks queued by the POST_DOWNLOAD listener. It stays
     * null until performStartupProcess builds it, and the listener checks for null before queuing.
     */
    ThreadPoolExecutor executor = null;
    
    /**
     * Prefixes placed before a folder id when a folder is reported to the master, as in
     * "wt.fv.master.ReplicaFolder:42". isReplicaFolder on the FolderDesc chooses between this and
     * fvFolderStr, and verifyReplicaAdHocPullCompletion splits the id back off at the colon.
     */
    private static final String replicaFolderStr = "wt.fv.master.ReplicaFolder:";
    
    private static final String fvFolderStr = "wt.fv.FvFolder:";   

    /**
     * Suffixes appended to a master URL to form the two _mastersQuarantineSettings keys.
     */
    private static final String	QUARANTINE_ENABLED =  "quarantine_enabled";

    private static final String	QUARANTINED_ALLOW_DOWNLOAD =  "allow_dwnld_quarant";

    private static final String FV_RESOURCE = "wt.fv.fvResource";

    private static final String QUARANTINE_RESOURCE = "wt.content.quarantineContentResource";

    /**
     * Obtained once in the static initializer; holds one RemoteStatusOfItem per sequence number.
     * remotePullAndStoreStream creates the entries, the StatusUpdateEvent listener updates them
     * and statusOfPullAndStoreStream reads them.
     */
    private static ReplicationStatusCache replicationStatusCache = null;

    private static Logger infoLogger = LogR.getLogger("wt.fv.replica.status_check");

    /**
     * User-agent fragments split from MasterProperties.SUPPORTED_BROWSERS on commas. A download
     * error for a client whose user agent contains any of them is answered with an HTTP status;
     * other clients get the exception.
     */
    private static final List<String> supportedBrowsers = new ArrayList<>();

    /**
     * Core size of the executor, from wt.fv.replica.masterInvocationThreadCount with default 1.
     * MAX_MASTER_NOTIFICATION_THREADS is twice it, so a value of 3 gives a maximum of 6.
     */
    public static final int NUM_MASTER_NOTIFICATION_THREAD;

    public static final int MAX_MASTER_NOTIFICATION_THREADS;

    
    @Override
    public String getConceptualClassname ( )
    {
        return CLASSNAME;
    }

    /**
     * Startup runs in a fixed order. First the executor, then a listener that defers
     * initConfigCache to the ALL_SERVICES_STARTED event, then, on ultra-light installs, the mount
     * validator and site status registrations, then the checksum level. Last come the download
     * event branches with their listener and the StatusUpdateEvent listener. Any failure in the
     * registrations or the checksum level becomes a ManagerException, which stops the service from
     * starting.
     */
    @Override
    protected void performStartupProcess ( ) throws ManagerException
    {
        super.performStartupProcess();
        this.THREAD_FACTORY = new NamedThreadFactory("ThreadedMasterInvocation",true);
        
        try
        {
	        // Keep-alive is zero and the work queue is unbounded, so submitted tasks wait in the
	        // queue rather than being rejected when every thread is busy.
	        executor = new ThreadPoolExecutor(NUM_MASTER_NOTIFICATION_THREAD, MAX_MASTER_NOTIFICATION_THREADS,
	                0L, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
        }
        catch (Exception e)
        {
            replica_logger.error("Error occured while initializing ThreadPoolExecutor." , e);
            // Rethrown after logging so a pool that cannot be built aborts startup instead of
            // leaving executor null.
            throw e;
        }
        
        // Configuration loading waits for ALL_SERVICES_STARTED rather than running here;
        // initConfigCache reads the master list from PassCodeDB and creates the config cache once
        // the whole service set is up.
        getManagerService().addEventListener(new ServiceEventListenerAdapter(CLASSNAME)
        {
            public void notifyVetoableEvent ( Object eventObject ) throws WTException
            {
                if ( eventObject instanceof KeyedEvent )
                {
                    KeyedEvent event = (KeyedEvent) eventObject;
                    if ( event.getEventType().equals("ALL_SERVICES_STARTED") )
                    {
                        initConfigCache();
                    }
                }

            }
        }, StandardManagerServiceEvent.generateEventKey("ALL_SERVICES_STARTED"));
        
        // Only ultra-light installs register these two components; each registration failure is
        // reported as a ManagerException naming the component.
        if(StandardInterSvrComService.ULTRA_LIGHT)
        {
            try
            {
                FvMountValidator.getFvMountValidatorInstance();
            }
            catch (WTException e)
            {
                throw new ManagerException("Unable to register FvMountValidator");
            }
        
            try
            {
                AbstractSiteStatusImpl.getNewRegisteredInstance(false , 0.0f);
            }
            catch (WTException e)
            {
                throw new ManagerException("Unable to register SiteStatusImpl");
            }
        }
        
        try
        { 
            replicaSiteChecksumLevel = new SiteChecksumLevel();
            // The populated instance returned by populateSiteChecksumLevel replaces the empty one.
            // getReplicaSiteChecksumLevel later repopulates from this same field, so it has to be
            // set before any master configuration is handled.
            replicaSiteChecksumLevel = replicaSiteChecksumLevel.populateSiteChecksumLevel(false);
        }
        catch (WTException e)
        {
            replica_logger.error("Error in getting SiteChecksumLevel ",e);
            throw new ManagerException("Unable to get the ReplicaSite ChecksumLevel ");
        }

        replica_logger.trace("Replica Service initialized");
        replica_logger.trace("register ReplicaServiceEvent.PRE_DOWNLOAD, ReplicaServiceEvent.POST_DOWNLOAD");
        // Both branches are registered before the listener is attached to their keys; doDownload
        // and doIndirectDownLoad dispatch their vetoable events under these keys.
        getManagerService().addEventBranch(ReplicaServiceEvent.generateEventKey("PRE_DOWNLOAD"), ReplicaServiceEvent.class.getName(), "PRE_DOWNLOAD");
        getManagerService().addEventBranch(ReplicaServiceEvent.generateEventKey("POST_DOWNLOAD"), ReplicaServiceEvent.class.getName(), "POST_DOWNLOAD");
        replica_logger.trace("ReplicaServiceEvent.PRE_DOWNLOAD, ReplicaServiceEvent.POST_DOWNLOAD are registered");
        ReplicaServiceEventListener replicaServiceEventListener = new ReplicaServiceEventListener(CLASSNAME);
        getManagerService().addEventListener(replicaServiceEventListener, ReplicaServiceEvent.generateEventKey("PRE_DOWNLOAD"));
        getManagerService().addEventListener(replicaServiceEventListener, ReplicaServiceEvent.generateEventKey("POST_DOWNLOAD"));

        
        // Receives the StatusUpdateEvent that storeStreamOnReplicaInternal2 and
        // remotePullAndStoreStream dispatch when a status check is active. Only sequence numbers
        // already in replicationStatusCache are updated, with the current time and the status
        // converted to the form sent to the master, so statusOfPullAndStoreStream later returns
        // the outcome of the store.
        this.getManagerService().addEventListener(new ServiceEventListenerAdapter(CLASSNAME) {
        	
        	public void notifyEvent(Object event) {
        		if (event instanceof StatusUpdateEvent) {
        			StatusUpdateEvent statusUpdateEvt = (StatusUpdateEvent) event;
           			replica_logger.debug("Received update " + event);
        			RemoteStatusOfItem status = (RemoteStatusOfItem) replicationStatusCache.get(statusUpdateEvt.getSeqNo());
        			if (status != null) {
        				status.setLastUpdateMillis(System.currentTimeMillis());
        				Object [] statusArray = convertStatusInfoToSendToMaster(statusUpdateEvt.getStatus());
           				replica_logger.debug("Status to send to master:: " + Arrays.toString(statusArray));
        				status.setStatus(statusArray);
        				replica_logger.debug("Updating replicationStatusCache for " + statusUpdateEvt.getSeqNo()); 
        				replicationStatusCache.put(new Long(statusUpdateEvt.getSeqNo()), status);
        			}
        		}
        	}
        	
        } ,  StandardManagerServiceEvent.generateEventKey(StatusUpdateEvent.class, null));
        
    } // performStartupProcess

    /**
     * POST form of the download entry point. It only parses the request body into request.bizData;
     * the two-argument overload does the transfer.
     */
    public static void doDownload ( HTTPRequest request , HTTPResponse response , InputStream stream )
    {
        request.bizData = ContentHttp.parsePOSTInputStream(request, stream);
    }

    /**
     * Streams one stored file of a replica folder to an HTTP client. The query names the master
     * site, folder id, file name, MIME type and the optional userid, adId, riid, refsize and ofn.
     * The method authenticates if required, resolves the folder through the master's
     * configuration, fires PRE_DOWNLOAD, applies quarantine rules, sends the bytes as a multipart
     * or plain body, and fires POST_DOWNLOAD. Every exception, including those thrown inside, goes
     * to processExForDownload, which either sets the HTTP status or rethrows.
     */
    public static void doDownload ( HTTPRequest request , HTTPResponse response ) throws WTException
    {
        replica_logger.trace("In doDownload ");
        replica_logger.info("request for content download received from " + request.getFullURL());
        // With request verification on, an unauthenticated request gets 401 and an exception
        // before any query parameter is read.
        if (ReplicaProperties.VERIFY_REQUESTS && !URLAuthenticator.checkAuthentication(request))
        {
            replica_logger.error("Authorization failed while attempting to get: " + request.getFullURL());
            response.setStatus(401);
            throw new WTException(RESOURCE, "6", null);
        }
        Properties properties = request.splitQueryString();
        String masterURL = (String) properties.get("site");
        replica_logger.debug("the master url is " + masterURL);
        String sFolderID = (String) properties.get("folderId");
        String fileName = (String) properties.get("fileName");
        String mime = (String) properties.get("mime");
        boolean isForceDownloadRequest = false;
        String donotShowDialog = properties.getProperty("forceDownload");
        // A refsize of -1, the default, turns off the size comparison in the quarantine check.
        String refSizeStr = properties.getProperty("refsize", "-1");
        
        if ( donotShowDialog != null && donotShowDialog.equals("true") )
        {
            isForceDownloadRequest = true;
        }
        replica_logger.debug("Request String has :: ");
        replica_logger.debug(" folderIdD : " + sFolderID + " fileName : " + fileName + " mimeType : " + mime + " forceDownloadStr : " + donotShowDialog);       
        response.setHeader(CONTENT_TYPE_HDR, mime);
        String userid = (String) properties.get("userid");
        String adId = (String) properties.get("adId");
        String pathInfo = request.getProperty("cgi.path_info", "");
        // The name offered to the client is the last path segment, so "/x/y/report.pdf" gives
        // "report.pdf"; an ofn parameter replaces it.
        String nameFromReq = pathInfo.substring(pathInfo.lastIndexOf('/') + 1);
        String ofn = properties.getProperty("ofn");
        if (ofn != null)
        {
           nameFromReq = ofn;
        }
        replica_logger.debug("Original File Name is " + nameFromReq);
        String riid_str = (String) properties.get("riid");
        // A missing or empty riid becomes -1 so the event constructors can parse it; the
        // POST_DOWNLOAD listener only notifies the master when the id is above -1.
        if (riid_str == null || riid_str.length() == 0)
        {
            riid_str = "-1";
        }
        BufferedInputStream bin = null;
        String folderPath = null;
        try
        {
        	ContentHttp.addForceContentInfoToResponse(request , response , nameFromReq , null , isForceDownloadRequest, ContentHttp.isRequestFromIE(request));
        	ContentHttp.addExpiresHeader(request, response);
    		ContentHttp.addCacheHeader(response, nameFromReq);
        	DoUploadToCache_Server.addResponseHeadersForAJAX(request, response);
            
            // The 404 is set before throwing, and processExForDownload then sets a status again
            // for supported browsers.
            if (masterURL == null)
            {
                response.setStatus(404);
                replica_logger.error("doDownload: Configuration information not available on replica site");
                throw new WTException(RESOURCE, "1", null);
            }
            // A missing or non-numeric folderId fails here and reaches processExForDownload as a
            // generic exception.
            Long folderId = new Long(sFolderID);
            // Builds this master's lookups first, so the folder lookups below read its entries.
            initConfigInfo(masterURL);
            StandardReplicaService service = (StandardReplicaService) ManagerServiceFactory.getDefault().getManager(StandardReplicaService.class);

            // Events fire only when both userid and adId are given. The file name is read as hex
            // for the event, so "1a" becomes 26.
            if (userid != null && adId != null)
            {
                replica_logger.trace("firing replica pre download event");
                ReplicaServiceEvent evt = new ReplicaServiceEvent("PRE_DOWNLOAD", new Long(userid), new Long(adId),
                        new Long(Long.parseLong(fileName, 16)), folderId, new Long(-1), new Long(riid_str));
                service.getManagerService().dispatchVetoableEvent(evt, evt.getEventKey());
                replica_logger.trace("replica pre download event done");
            }

            folderPath = getFolderPathFromCache(masterURL, folderId);
            replica_logger.debug("folderPath from cache " + folderPath);

            // A missing folder path, or a file name containing a slash or backslash or equal to
            // "." or "..", is reported as a missing file.
            if ( folderPath == null || !isPlainFileName(fileName) )
            {
               throw new ContentFileDoesNotExistsException();
            }


            String currMountType = null;
            // The storage manager follows the mount type of the folder's root folder; with no root
            // folder the type stays null and is passed on as is.
            FolderDesc foldDesc = ReplicaServerHelper.service.getFolderDescById(masterURL, folderId);
            RootFolderDesc rfd = foldDesc.getRootFolderDesc();
            if (rfd != null)
            {
                currMountType = rfd.getMountType();
            }
            ContentStorageManager manager = ContentManagerFactory.getContentManager(currMountType);

            // A mount type with no content manager stops the download with a message naming that
            // type.
            if (manager == null)
            {
                throw new WTException(FV_RESOURCE, "CONTENT_MANAGER_NOT_FOUND", new Object[] {currMountType});
            }

            if (replica_logger.isDebugEnabled())
            {
                replica_logger.debug("Using " + manager.getMountTypeLabel() + " for file " + fileName);
            }

            // BackupedFile combines the folder path and file name; getFirstContentFile on it gives
            // the ContentFile that is read below.
            BackupedFile file = new BackupedFile(currMountType, folderPath, fileName);
            boolean skipMountValidation = true;
            
            boolean isFileExist = file.exists();
            
            // Two cases report the file to the master for quarantine. Either the file is missing
            // while its parent directory exists, sent with length -1, or it exists and its size
            // differs from a given refsize, sent with the actual size. With refsize 1000 and a
            // 900-byte file, 900 is sent. The download then stops unless the master allows
            // quarantined content to be downloaded.
            if (isQuarantineEnabled(masterURL))
            {
            	long refSize = Long.parseLong(refSizeStr);
            	if (!isFileExist  && file.getFirstContentFile().getParentFile().exists())
            	{
            		requestMasterQuaranineContent(masterURL, sFolderID, fileName, -1l);
            		if (!isAllowDownloadQuarantined(masterURL))
            		{
            			throw new WTException(RESOURCE, "11", new Object[] { fileName });
            		}
            	}else if (isFileExist && refSize > -1 && file.getFileSize() != refSize)
            	{
            		requestMasterQuaranineContent(masterURL, sFolderID, fileName, file.getFileSize());
            		if (!isAllowDownloadQuarantined(masterURL))
            		{
            			throw new WTException(RESOURCE, "11", new Object[] { fileName });
            		}
            }
            }
            // Multi-chapter requests get a multipart response built from the content file; all
            // others receive the whole file as one body.
            if ( ContentHttp.isMultiChapterDownloadRequest(request) )
            {
                replica_logger.debug("post doDownload request");
                ContentHttp.generateMultipartResponse(request, response, file.getFirstContentFile());
            }
            else
            {
                long fileSize = file.getFileSize();
                // Both length headers, the standard one and a custom one, carry the file size and
                // are set before any byte is written.
                response.setHeader("X-PTC-Content-Length", Long.toString(fileSize));    
                response.setHeader("Content-Length", Long.toString(fileSize));    
                InputStream sin = manager.getContentFileReader(file.getFirstContentFile()).fetchContentStream();
                bin = new BufferedInputStream(sin, bufferSize);

                int bytesRead = 0;
                OutputStream os = response.getOutputStream();
                int total = 0;
                byte[] buff = new byte[bufferSize];

                Instant downloadTime_start = Instant.now();
                // Copies until read returns zero or less; total counts the bytes written.
                while ((bytesRead = bin.read(buff, 0, buff.length)) > 0)
                {
                    total += bytesRead;
                    os.write(buff, 0, bytesRead);
                }
                os.flush();

                Duration dt = Duration.between(downloadTime_start, Instant.now());
                // Speed is computed only for the debug log. 10,000,000 bytes in 2.5 seconds give
                // 4,000,000 bytes per second for the formatter, and an elapsed time under one
                // millisecond is logged as 0 sec instead of dividing by zero.
                double dt_sec = dt.toMillis() / 1000.0;
                
                if (replica_logger.isDebugEnabled())
                {
                    replica_logger.debug("StdReplicaSvc.doDownload: " + total + " bytes successfully downloaded.");
                    if (dt_sec == 0)
                    {
                        replica_logger.debug("StdReplicaSvc.doDownload: download completed in 0 sec");
                    }
                    else
                    {
                        replica_logger.debug("StdReplicaSvc.doDownload: download speed: " + FvHelper.formatDownloadSpeed(total / dt_sec));
                    }
                }
            }

            // POST_DOWNLOAD fires only after the whole body was written; an exception earlier
            // skips it.
            if (userid != null && adId != null)
            {
                replica_logger.trace("firing replica post download event");
                ReplicaServiceEvent evt = new ReplicaServiceEvent("POST_DOWNLOAD", new Long(userid), new Long(adId),
                        new Long(Long.parseLong(fileName, 16)), folderId, new Long(-1), new Long(riid_str));
                service.getManagerService().dispatchVetoableEvent(evt, evt.getEventKey());
                replica_logger.trace("replica post download event fired");
            }
        }
        catch (Exception e)
        {	
        	// Every failure, including the WTExceptions thrown above, is mapped here to an HTTP
        	// status or rethrown.
        	processExForDownload(e,request,response,folderPath,fileName);
        }finally
        {
        	 // Closing the buffered stream also closes the storage stream it wraps.
        	 replica_logger.trace("Closing bufferedInputStream");
        	 if (bin != null)
             {
                 try
                 {
                     bin.close();
                 }
                 catch (IOException e)
                 {
                	 replica_logger.error(e);
                 }
             }
        }
    }

    /**
     * Turns a download failure into a client answer. File-not-found, IO and object storage
     * failures all get the same localized replica message, while other exceptions keep their own.
     * A client whose user agent contains a supported fragment gets status 404 for IO and object
     * storage failures and 500 otherwise, and the method returns normally. Any other client
     * receives the exception, wrapped in a WTException if it is not one.
     */
    private static void processExForDownload(Exception e, HTTPRequest request, HTTPResponse response, String folderPath,
			String fileName) throws WTException {

    	String msg = null;
    	
         if (e instanceof ContentFileDoesNotExistsException)
         {
             replica_logger.error("Replica file " + fileName + " on path: " + folderPath + " was not found." , e);
             msg = WTMessage.getLocalizedMessage(RESOURCE, "1");
         }
         else if (e instanceof IOException)
         {
        	 replica_logger.error("ReplicaService.doDownload: IOException encountered during download" , e);
             msg = WTMessage.getLocalizedMessage(RESOURCE, "1");
         }
         else if (e instanceof ObjectStorageException)
         {
        	 replica_logger.error("StdReplicaSvc.doDownload: ObjectStorageException encountered during download" , e);
             msg = WTMessage.getLocalizedMessage(RESOURCE, "1");
         }
         else
         {
        	 replica_logger.error("ReplicaService.doDownload: Exception encountered during download" , e);
             msg = e.getLocalizedMessage();
         }
         
		boolean isSupportedBrowser = false;
		// StringTokenizer yields no empty fragments, so a request without a user agent matches
		// nothing; the first matching fragment ends the scan.
		for(int i = 0, len = supportedBrowsers.size(); i < len; i++)
		{
			if (request.getProperty("cgi.http_user_agent", "").indexOf(supportedBrowsers.get(i)) >= 0)
			{
				isSupportedBrowser = true;
				break;
			}
		}
		
		if (isSupportedBrowser)
		{
			if (e instanceof IOException || e instanceof ObjectStorageException)
			{
				response.setStatus(404, msg);
			}
			else
			{
				response.setStatus(500, msg);
			}   
			return;
		}
		
		/* unsupported browsers get the exception instead of an HTTP status */
		if (e instanceof WTException)
			throw (WTException) e;
		
		throw new WTException(e);
	}

	/**
	 * Returns the path of a folder configured by the given master, rebuilding that master's
	 * lookups first. The key is the master URL followed by the folder id, so master "M" and folder
	 * 42 give "M42". A folder the master has not configured for this host throws instead of
	 * returning null.
	 */
	public static String getFolderPathFromCache ( String sourceMasterURL, Long folderIdObj ) throws WTException
    {
        replica_logger.trace("In getFolderPathFromCache ");

        initConfigInfo(sourceMasterURL);
        String currKey = sourceMasterURL + folderIdObj.toString();
        if ( _folderKeys == null )
        {

            replica_logger.error("Configuration not initialized for " + sourceMasterURL);
            replica_logger.error("This could mean that the configuration is not properly defined in the Vault Confuguration GUI");
            throw new WTException(RESOURCE, "2", null);
        }
        FolderDesc currFolder = (FolderDesc) _folderKeys.get(currKey);
        if ( currFolder == null )
        {
            replica_logger.error("Configuration is not initialized for master site " + sourceMasterURL);
            replica_logger.error("This is probably due to the target folder not being enabled in the Vault Configuration GUI");
            throw new WTException(RESOURCE, "2", null);

        }
        String path = currFolder.getPath();
        return path;
    }
    
    /**
     * Creates a new physical folder under a writable root folder of a vault. It returns an item
     * that calls addRemoteAutoFolderComplete on the master with the root folder id, the root
     * folder ids that failed, the folder name and the path separator. With rfId -1 it keeps
     * choosing the enabled, writable root with the lowest sequence number until a folder is made
     * or none is left; a given rfId is tried only once. When nothing was created the item carries
     * root id -1 and a null name.
     */
    public static ActionShippingItem addRemoteAutoFolder ( Long vaultId, Long rfId, String masterURL )
    {
        replica_logger.trace("In addRemoteAutoFolder ");

        ActionShippingItem shippingItem = ShippingHelper.service.createActionShippingItem();
        initConfigInfo(masterURL);
        boolean validRun = true;
        String folderName = null;
        long rootFolId = -1;
        String vaultKey = masterURL + vaultId;
        replica_logger.debug("vaultKey is " + vaultKey);
        VaultDesc vaultDesc = (VaultDesc) _vaultKeys.get(vaultKey);
        RootFolderDesc currRootFolder = null;
        Vector rootFolsToMarkRO = new Vector();
        String currMountType = null;
        
        while ( validRun && folderName == null )
        {
            currRootFolder = null;

            Vector vaultRootFolders = vaultDesc.getVaultRootFolders();

            // Roots that failed earlier are skipped on later passes because createPhysicalFolder
            // marks them read-only. With rfId -1 and writable roots of sequence 5 and 3 plus a
            // read-only one of sequence 2, the sequence 3 root is chosen.
            for ( RootFolderDesc currRF : (Vector<RootFolderDesc>) vaultRootFolders )
            {
                replica_logger.debug(" RootFolderDesc rfd = " + currRF);
                replica_logger.debug(" rfId = " + rfId);
                if ( rfId.longValue() == -1 )
                {
                    if ( currRF.isEnabled() && !currRF.isReadOnly() )
                    {
                        if ( currRootFolder == null )
                        {
                            currRootFolder = currRF;
                            replica_logger.debug("currRootFolder = rfd with " + currRF.getSeqNumber());
                        }
                        else if ( currRF.getSeqNumber() < currRootFolder.getSeqNumber() )
                        {
                            currRootFolder = currRF;
                            replica_logger.debug("currRootFolder = rfd with " + currRF.getSeqNumber());
                        }
                    }
                }
                else
                {
                    if ( currRF.getId() == rfId.longValue() )
                    {
                        if ( currRF.isEnabled() && !currRF.isReadOnly() )
                        {
                            currRootFolder = currRF;
                            replica_logger.debug("currRootFolder = rfd is " + rfId);
                        }
                        // The scan stops at the matching id even when that root is disabled or
                        // read-only, leaving currRootFolder null, which ends the outer loop.
                        break;
                    }
                }

            }
    

            if ( currRootFolder != null )
            {
            	currMountType = currRootFolder.getMountType();
                int folNameAppend = currRootFolder.getNextFolderNameAppend();
                
                folderName = createPhysicalFolder(currRootFolder, folNameAppend);
                replica_logger.debug("folderName =  " + folderName);
                if (folderName == null)
                {
                    // Failed roots are collected into the list passed to the master as the second
                    // argument.
                    rootFolsToMarkRO.add(new Long(currRootFolder.getId()));
                    replica_logger.debug("Added currentRootFolder to the rootFoldersToMarkRO " + rootFolsToMarkRO.toString());
                    if (rfId.longValue() != -1)
                    {
                        replica_logger.debug("Marking loop = false ");
                        validRun = false;
                    }
                }
                else
                {
                    rootFolId = currRootFolder.getId();
                    replica_logger.debug("rootFolId =  " + rootFolId);
                }
            }
            else
            {
                validRun = false;
                replica_logger.debug("No writable root folder exists");
            }
        }
        try
        {
            replica_logger.trace("Creating MIDesc object to call addRemoteAutoFolderComplete on Master");
            // The manager follows the mount type of the last root folder tried; when no root was
            // found the type is null.
            ContentStorageManager manager = ContentManagerFactory.getContentManager(currMountType);

            Serializable[] args;
            String[] argTypes;
            MethodInvocationDesc md = MethodInvocationDesc.newMethodInvocationDesc();
            md.setTargetClass("wt.fv.master.StandardMasterService");
            md.setTargetMethod("addRemoteAutoFolderComplete");
            argTypes = new String[] { "java.lang.Long", Vector.class.getName(), "java.lang.String", "java.lang.String" };
        
            if (replica_logger.isDebugEnabled())
            {
                replica_logger.debug("Passing rootFolId : " + rootFolId + "rootFoldersToMarkRO : " + rootFolsToMarkRO + "folderName : " + folderName + " File Separator " + manager.getPathSeperator());
            }
            args = new Serializable[] { new Long(rootFolId), rootFolsToMarkRO, folderName, manager.getPathSeperator() };
            md.setArgTypes(argTypes);
            md.setArgs(args);
            shippingItem.setDesc(md);
            replica_logger.info("Successfully notified master site of operation status.");
        }
        catch ( WTPropertyVetoException e )
        {
            replica_logger.warn("", e);
        }
        catch ( WTException e )
        {
            // A failure while building the call is only logged, and the item is returned without a
            // description.
            replica_logger.error("ERROR while creating physical folder", e);
        }
        catch (Exception e)
        {
            replica_logger.error("ERROR while creating physical folder", e);
        }
        return shippingItem;
    }

    /**
     * Names candidate folders rootName_Folder_N starting at the given number and moves past every
     * name that already exists. The first free name is created: success returns it, failure marks
     * the root folder read-only in memory and returns null. Starting at 4 with vaultA_Folder_4 and
     * vaultA_Folder_5 present, it creates vaultA_Folder_6.
     */
    private static String createPhysicalFolder ( RootFolderDesc currRootFolder, int initialFolNameAppend )
    {
        replica_logger.trace("In createPhysicalFolder ");

        boolean validRun = true;
        int folderNameAppend = initialFolNameAppend;
        while ( validRun )
        {
            String newFolderName = currRootFolder.getName() + NAME_SEPERATOR + FS_FOLDER_NAME + NAME_SEPERATOR + folderNameAppend;
            replica_logger.debug("folderName : " + newFolderName + ", mountType : " + currRootFolder.getMountType());

            BackupedFile newFolder = new BackupedFile(currRootFolder.getMountType(), currRootFolder.getPath(), newFolderName);
            replica_logger.debug("Creating file object with " + newFolder.getAbsolutePath());
            if ( newFolder.exists() )
            {
                replica_logger.debug(" Physical folder " + newFolderName + " exists");
                folderNameAppend++;
                replica_logger.debug("folNameAppend : " + folderNameAppend);
            }
            else
            {
                validRun = false;
                if ( newFolder.mkdir() )
                {
                    replica_logger.debug(" New physical folder created - " + newFolderName);
                    return newFolderName;
                }

                else
                {
                    FvProperties.getInfoLogger().info("createPhysicalFolder() ::- marking root folder readonly - " + currRootFolder);
                    currRootFolder.setReadOnly(true);
                    replica_logger.warn(" Cannot create folder - file system may be full or cannot write " + newFolderName);
                }
            }
        }
        return null;
    }

    /**
     * Deletes a physical folder under the root folder with the given id in a vault and returns the
     * outcome as a one-element Boolean payload. An unknown vault throws; a folder that cannot be
     * deleted is only logged and reported as false.
     */
    public static PayloadShippingItem deletePhysicalFolder ( Long vaultId, Long rfId, String folderName, String masterURL ) throws WTException
    {

        if ( replica_logger.isDebugEnabled() )
        {
            replica_logger.debug("In deletePhysicalFolder for vaultId: " + vaultId + " rootFolderId: " + rfId + " folderName: " + " masterUrl: " + masterURL);
        }
        initConfigInfo(masterURL);

        RootFolderDesc currRootFolder = null;
        String vaultKey = masterURL + vaultId;
        replica_logger.debug("vaultKey is " + vaultKey);
        VaultDesc vaultDesc = (VaultDesc) _vaultKeys.get(vaultKey);
        if ( vaultDesc == null )
        {
            replica_logger.error("Vault " + vaultId + " from site " + masterURL + " not found in deletePhysicalFolder");
            replica_logger.error("Configuration Update Needed from " + masterURL);
            replica_logger.error("This can be accomplished by stopping and starting the replica method server.");
            throw new WTException("Attempt to delete physical folder " + folderName + " failed");
        }
        Vector vaultRootFolders = vaultDesc.getVaultRootFolders();

        for ( RootFolderDesc currRF : (Vector<RootFolderDesc>) vaultRootFolders )
        {
            if ( replica_logger.isDebugEnabled() )
            {
                replica_logger.debug(" RootFolderDesc rfd = " + currRF);
            }
            if ( rfId.longValue() == -1 )
            {
                // no root folder is selected without an explicit id
            }
            else
            {
                if ( currRF.getId() == rfId.longValue() )
                {
                    currRootFolder = currRF;
                    if ( replica_logger.isDebugEnabled() )
                    {
                        replica_logger.debug("currRootFolder = rfd is " + currRootFolder);
                    }
                    break;
                }

            }
        }

        PayloadShippingItem payloadShippingItem;
        payloadShippingItem = ShippingHelper.service.createPayloadShippingItem();
        BackupedFile folder = new BackupedFile(currRootFolder.getMountType(), currRootFolder.getPath(), folderName);
        boolean result = folder.delete();
        if ( !result )
        {
            FvProperties.getInfoLogger().info(" Physical folder " + folder.getAbsolutePath() + " could not be deleted");
        }
        Object[] payloadArr = { Boolean.valueOf(result) };
        ObjectIS payloadIS = new ObjectIS(payloadArr);
        try
        {
            payloadShippingItem.setPayload(payloadIS);
        }
        catch ( WTPropertyVetoException e )
        {
            replica_logger.error("Property Veto Exception", e);
        }
        return payloadShippingItem;
    }

    /**
     * Reads the server properties once when the class loads. Any failure becomes
     * ExceptionInInitializerError, so the class cannot be used at all. The final fields for the
     * host name and thread counts get their only assignment here.
     */
    static
    {
        try
        {
            WTProperties webProps = WTProperties.getServerProperties();
            bufferSize = webProps.getProperty("wt.fv.download.buffer_size", 8192);  
            NAMEFIX = webProps.getProperty("wt.content.NameFix", false);
            JAVA_RMI_HOST_NAME = webProps.getProperty("java.rmi.server.hostname");
            VERBOSE = webProps.getProperty("wt.fv.replica.verbose", false);
            replica_logger = LogR.getLogger("wt.fv.replica");
            infoLogger.setLevel(Level.INFO);
            if (VERBOSE)
            {
                replica_logger.setLevel(Level.ALL);
            }
            replicationStatusCache = ReplicationStatusCache.getInstance();
            DISABLE_AUTO_UPDATES = webProps.getProperty("wt.intersvrcom.disableAutoCCSUpdate" , false);
            NUM_MASTER_NOTIFICATION_THREAD = webProps.getProperty("wt.fv.replica.masterInvocationThreadCount" , 1);
            MAX_MASTER_NOTIFICATION_THREADS = 2*NUM_MASTER_NOTIFICATION_THREAD;
            StringTokenizer stringTokenizer = new StringTokenizer(MasterProperties.SUPPORTED_BROWSERS,",");
            while (stringTokenizer.hasMoreTokens())
            {
                supportedBrowsers.add(stringTokenizer.nextToken());
            }
           
        }
        catch (Throwable throwable)
        {
            System.err.println("Error initializing " + StandardReplicaService.class.getName());
            throwable.printStackTrace(System.err);
            throw new ExceptionInInitializerError(throwable);
        }
    }

    public StandardReplicaService ( )
    {
        super();
    }

    /**
     * Builds an instance and runs StandardManager initialization on it before returning.
     */
    public static StandardReplicaService newStandardReplicaService ( ) throws WTException
    {
        StandardReplicaService instance = new StandardReplicaService();
        instance.initialize();
        return instance;

    }

    /**
     * Returns the FolderDesc for a folder of the given master after rebuilding that master's
     * lookups; a folder not configured for this host throws with the same message key as
     * getFolderPathFromCache.
     */
    @Override
    public FolderDesc getFolderDescById ( String masterURL, long folderId ) throws WTException
    {
        replica_logger.trace("In getFolderDescById ");

        initConfigInfo(masterURL);
        String currKey = masterURL + new Long(folderId).toString();
        replica_logger.trace("currKey = " + currKey);

        if ( _folderKeys == null )
        {
            replica_logger.error("Configuration has not been initialized for master site " + masterURL);
            throw new WTException(RESOURCE, "2", null);
        }
        FolderDesc currFolder = (FolderDesc) _folderKeys.get(currKey);
        if ( currFolder == null )
        {
            replica_logger.error("Configuration information is out of date.");
            replica_logger.error("Please update this information by stopping and restarting the replica method server.");
            throw new WTException(RESOURCE, "2", null);
        }
        return currFolder;
    }

    /**
     * Chooses a folder for a new file of the vault; if folders were marked read-only on the way,
     * they are reported to the master on a separate thread before returning.
     */
    @Override
    public FolderDesc findFolderToSaveFile ( String masterURL, long vaultId ) throws WTException
    {
        Vector foldersToMarkRO = new Vector();
        FolderDesc retFolder = findFolderToSaveFile(masterURL, vaultId, foldersToMarkRO);
        if (foldersToMarkRO.size() > 0)
        {
            replica_logger.trace("calling markFoldersReadOnlyOnMaster ..");
            markFoldersReadOnlyOnMaster(foldersToMarkRO, masterURL);
        }
        return retFolder;
    }
    
    /**
     * Same lookup as getFolderPathFromCache, but a missing folder throws with a different message
     * key.
     */
    @Override
    public String findFolderPathInCache (String masterURL, long folderId ) throws WTException
    {
        replica_logger.trace("In findFolderPathInCache ");

        initConfigInfo(masterURL);
        String currKey = masterURL + new Long(folderId).toString();
        FolderDesc currFolder = (FolderDesc) _folderKeys.get(currKey);
        if ( currFolder == null )
        {
            replica_logger.error("Could not find folder in configuration info.");
            replica_logger.error("Either the configuration information is out of date, or the replica folder needs to be enabled.");
            throw new WTException(RESOURCE, "1", null);
        }
        String path = currFolder.getPath();
        replica_logger.trace("returning currFolder path " + path);
        return path;
    }


    /**
     * Creates the shared config cache the first time it is needed; a RemoteException from its
     * construction becomes a MethodServerException.
     */
    private ConfigCache getConfigCache ( ) throws MethodServerException
    {
        replica_logger.trace("In getConfigCache ");

        if ( _configCache == null )
        {
            try
            {
                replica_logger.trace("creating new ConfigCache instance");
                _configCache = new ConfigCache();
            }
            catch (RemoteException e)
            {
                replica_logger.error("No config ", e);
                throw new MethodServerException("4", e);
            }
        }

        return _configCache;
    }

    /**
     * Prefers the configured RMI host name and falls back to the local host name; a failed lookup
     * leaves the field null, so the next call tries again.
     */
    private static String getMyHostName ( )
    {
        replica_logger.trace("In getMyHostName");

        if ( _myHostName == null )
        {
            if ( JAVA_RMI_HOST_NAME != null )
            {
                _myHostName = JAVA_RMI_HOST_NAME;
                replica_logger.trace(" From properties : _myHostName " + _myHostName);
            }
            else
            {
                try
                {
                    _myHostName = InetAddress.getLocalHost().getHostName();
                    replica_logger.trace(" _myHostName " + _myHostName);
                }
                catch (UnknownHostException e)
                {
                    replica_logger.error("java.rmi.server.hostname was not defined in wt.properties", e);
                }
            }
        }
        return _myHostName;
    }

    /**
     * For each master listed in PassCodeDB, looks up this host's HostDesc under host name plus
     * master URL. A cached entry marks the master ready; a missing one marks it not ready and
     * starts a FetchThread that asks the master for its configuration. hasSingleMaster is set true
     * when more than one master is listed, so with two masters every fetch tells the master no
     * update is required.
     */
    private void initConfigCache ( )
    {
        replica_logger.trace("In initConfigCache");
        
        String currHost = getMyHostName();
        Vector masters = PassCodeDB.getMasters();
        replica_logger.trace("Masters " + masters.toString());
        
        boolean hasSingleMaster = false;
        
        if(masters != null && masters.size() > 1)
        {
            hasSingleMaster = true;
            replica_logger.debug("hasSingleMaster " + hasSingleMaster);
        }

        for ( int i = 0; i < masters.size(); i++ )
        {
            String currMaster = (String) masters.elementAt(i);
            replica_logger.trace("currMaster " + currMaster);
            // The master name is mapped to its URL first, giving the same host-plus-URL key form
            // that receiveConfigInfo writes.
            String currKey = currHost + PassCodeDB.getMasterURL(currMaster.trim());
            HostDesc currConfig = (HostDesc) getConfigCache().get(currKey);
            if ( currConfig == null )
            {
                replica_logger.info("Not ready for master" + currMaster.trim());
                _mastersReady.put(currMaster.trim(), Boolean.FALSE);
                // Each missing master gets its own thread in the current thread group, so the
                // event handler does not wait for the fetch.
                new WTThread(Thread.currentThread().getThreadGroup(), new FetchThread(currMaster,hasSingleMaster)).start();
            }
            else
            {
                replica_logger.info("Ready for master " + currMaster.trim());
                _configCache.put(currKey, currConfig);
                _mastersReady.put(currMaster.trim(), Boolean.TRUE);
            }
        }
    }

    /**
     * Reads the readiness flag that initConfigCache or receiveConfigInfo stored for the master.
     */
    private boolean isMasterReady ( String master )
    {
        replica_logger.trace("In isMasterReady");

        Boolean ready = (Boolean) _mastersReady.get(master);
        replica_logger.trace("isMasterReady " + ready.booleanValue());
        return ready.booleanValue();
    }

    /**
     * Asks a master to generate this site's configuration by posting a serialized
     * SiteChecksumLevel, which is null unless the install is ultra-light. The configuration is not
     * read from the response, whose code is only logged; HostDesc entries are stored when
     * receiveConfigInfo is called. Failures are logged and not rethrown.
     */
    private void getConfigCacheFromMaster ( String masterURL, boolean hasSingleMaster )
    {
        replica_logger.trace("In getConfigCacheFromMaster ");
        String serviceName = "wt.fv.master.StandardMasterService";
        // For master "M" the request goes to
        // M/wt.fv.master.StandardMasterService/generateSiteConfig?R, where R is this site's own
        // URL.
        String commandName = "generateSiteConfig" + "?" + StandardInterSvrComService.MASTER_URL;
        String configURL = masterURL + "/" + serviceName + "/" + commandName;
        replica_logger.info("getting the configuration information from: " + masterURL);
        replica_logger.info("For site " + StandardInterSvrComService.MASTER_URL);        
        ObjectOutputStream out = null;
        HttpURLConnection con = null;
        try
        {
            URL url = new URL(configURL);
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestProperty(CONTENT_TYPE_HDR, "application/x-java-serialized-object");            
            OutputStream os = con.getOutputStream();
            out = new ObjectOutputStream(os);
            
            SiteChecksumLevel replicaInstance = null;
            if(StandardInterSvrComService.ULTRA_LIGHT)
            {
                replicaInstance = getReplicaSiteChecksumLevel();
                if(hasSingleMaster || DISABLE_AUTO_UPDATES)
                {
                    replica_logger.warn("This Replica has multiple Masters, or auto updates are explicitely disabled.");
                }
                // Either several masters or disabled auto updates make updateRequired false.
                boolean updateRequired = !(hasSingleMaster || DISABLE_AUTO_UPDATES);
                replica_logger.debug("Setting updateRequired for this Replica " + updateRequired);
                replicaInstance.setUpdateRequired(updateRequired);
            }
            // Outside ultra-light installs the object written is null, which still produces a
            // serialized body.
            out.writeObject(replicaInstance);
            out.flush();
          
            // getResponseCode completes the exchange, so the object written above has been sent by
            // the time the code is checked.
            int rc = con.getResponseCode();
            if ( rc == HttpURLConnection.HTTP_OK )
            {
                replica_logger.info("Response code was HTTP_OK, request for configuration information was successfully posted.");
                replica_logger.info("If no response is received, verify the following");
                replica_logger.info("1. The property wt.fv.replica.mysite matches the site name in the vault configuration screen");
                replica_logger.info("2. Verify that the url specified by wt.httpgw.url.anonymous does in fact allow anonymous access");
                replica_logger.info("3. Verify that entry wt.intersvrcom.masterSite is correct");
                replica_logger.info("");
            }
            else
            {
                replica_logger.warn("Problem connecting to master site located at " + url.toString());
                replica_logger.warn("Response code = " + rc);
            }
            con.disconnect();
        }
        catch (MalformedURLException mue)
        {
            replica_logger.error("Problem connecting to host. Message:[" + mue.toString() + "]" , mue);
        }
        catch (IOException ioe)
        {
            replica_logger.error("Problem connecting to host. Message:[" + ioe.toString() + "]" , ioe);
        }
        catch (WTException wte)
        {
            replica_logger.error("Problem getting SiteChecksumLevel for replica SIte . Message:[" + wte.toString() + "]" , wte);
        }
        finally
        {
            if ( out != null )
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    replica_logger.warn("", e);
                }
            }
            if ( con != null )
            {
                con.disconnect();
            }
        }
    }

    /**
     * Waits the configured interval, then asks the master for configuration once; no further
     * attempt is made if that request fails.
     */
    private class FetchThread implements Runnable
    {

        String _masterHost = null;

        boolean _hasSingleMaster = true;
 
         FetchThread ( String masterHost, boolean hasSingleMaster )
        {
            _masterHost = masterHost;
            _hasSingleMaster = hasSingleMaster ;
        }

        @Override
        public void run ( )
        {

            try
            {
                Thread.sleep(ReplicaProperties.GETINTERVAL);
            }
            catch (InterruptedException e)
            {
                replica_logger.warn("", e);
            }

            getConfigCacheFromMaster(_masterHost,_hasSingleMaster);
        }

    } // FetchThread

    /**
     * Takes a master's configuration for this replica. It records the SiteDesc and quarantine
     * settings, stores each HostDesc in the config cache, starts file counting for new writable
     * folders and applies the object storage descriptors. If ultra-light, auto updates are on and
     * the master's checksum level differs, it returns a checksum upgrade request. Otherwise it
     * returns a status call with value 3 when storage changed, value 1 when the site is read-only
     * on the ultra-light path, or null. A malformed URL or a failure while storing hosts returns
     * null.
     */
    public static ShippingItem receiveConfigInfo ( String masterURL, SiteDesc siteDesc, ArrayList objectStorageDescList )
    {
        replica_logger.trace("In receiveConfigInfo");
        _siteKeys.put(siteDesc.getMasterURL(), siteDesc);
        String clientURL = siteDesc.getMasterURL();
        replica_logger.debug(" masterURL : " + clientURL);
        // Clearing currMasterUrl for this master makes the next initConfigInfo call rebuild its
        // folders and vaults from the HostDesc stored below.
        if ( currMasterUrl != null )
        {
            if ( currMasterUrl.equals(clientURL) )
            {
                currMasterUrl = null;
                replica_logger.trace("currMasterUrl set to NULL");
            }
        }
        ActionShippingItem actionShippingItem = null;
        actionShippingItem = ShippingHelper.service.createActionShippingItem();

        replica_logger.info("Receiving the config info from '" + masterURL + "' for '" + StandardInterSvrComService.MASTER_URL + "'");
        
        
        // For master "M" the keys are "Mquarantine_enabled" and "Mallow_dwnld_quarant".
        _mastersQuarantineSettings.put(clientURL + QUARANTINE_ENABLED, Boolean.valueOf(siteDesc.isQuarantineEnabled()));
        _mastersQuarantineSettings.put(clientURL + QUARANTINED_ALLOW_DOWNLOAD, Boolean.valueOf(siteDesc.isAllowDownloadQuarantinedContent()));
        
        
        Vector hosts = siteDesc.getHosts();
        if ( hosts != null )
        {
            replica_logger.debug("Hosts configured at Replica : " + hosts.toString());
        }
        long masterID = siteDesc.getMasterSiteID();
        URL url = null;
        URL tempURL = null;

        String replicaSite = StandardInterSvrComService.MASTER_URL;
        try
        {
            url = new URL(clientURL);
        }
        catch (MalformedURLException mue)
        {
            replica_logger.error("MalformedURLException", mue);
            return null;
        }
        _masterID2URLKeys.put(new Long(masterID), clientURL);
        int i = 0;

        if ( url != null )
        {
            replica_logger.info("Master Site : " + url.toString());
        }

        replica_logger.info("has been configured to replicate data to the following directories");
        try
        {    
            for ( int j = 0; j < hosts.size(); j++ )
            {
                HostDesc hostDesc = (HostDesc) hosts.elementAt(j);
                // The key is host name followed by master URL, the same form initConfigInfo builds
                // from getMyHostName, so only the HostDesc of this host is found by later lookups.
                String currKey = hostDesc.getHostName() + clientURL;
                replica_logger.info("Config Key for host " + hostDesc.getHostName() + ": " + currKey);
                _configCache.put(currKey, hostDesc);
                
                // Runs for every host, and the count keys carry no host name, so folders of every
                // host descriptor are counted.
                populateFileCountInfoCache(clientURL, hostDesc);
                
                if (replica_logger.isInfoEnabled())
                {
                    replica_logger.info("Directories available on host " + hostDesc.getHostName());
                    logCurrDesc(hostDesc);
                    // i ends at the last host index only while info logging is on; with three
                    // hosts it is 2, and any non-zero value triggers the same-directory reminder
                    // below.
                    i = j;
                }

                // This flag is keyed by the masterURL argument, whereas initConfigCache keys it by
                // master name.
                _mastersReady.put(masterURL, Boolean.TRUE);
            }
        }
        catch ( WTException e )
        {
            replica_logger.error("Exception in receive config info ", e);
            return null;

        }
            
        if ( replica_logger.isInfoEnabled() )
        {
            if ( i != 0 )
            {
                replica_logger.info("Make sure that all host paths point to the same physical directory");
            }
        }
        boolean updated = false;
        try
        {
            // updated becomes true as soon as any storage configuration manager returns true from
            // applyConfig.
            for ( Iterator iterator = objectStorageDescList.iterator(); iterator.hasNext(); )
            {
                ObjectStorageDesc desc = (ObjectStorageDesc) iterator.next();
                replica_logger.debug("objectStorageDesc = " + desc);
                boolean result = ContentManagerFactory.getObjStorageConfigManager(desc.getMountType()).applyConfig(desc);
                if (result)
                {
                    updated = true;
                }
            }
        }
        catch ( WTException e )
        {
            replica_logger.error("Error while reading object storage configuration", e);
        }

        replica_logger.info("Configuration info is ready.");
        SiteChecksumLevel masterInstance = siteDesc.getMasterSiteChecksumLevel();
        if(masterInstance != null && StandardInterSvrComService.ULTRA_LIGHT && !DISABLE_AUTO_UPDATES)
        {
            replica_logger.debug("SiteChecksumLevel master_site_checksum_level = " + masterInstance.toString());
            try
            {
                replicaSiteChecksumLevel = getReplicaSiteChecksumLevel();
                replica_logger.debug("SiteChecksumLevel replica_site_checksum_level =  " + replicaSiteChecksumLevel.toString());
                // On a mismatch, the result of getMissingEntriesModified against this site's level
                // is what the upgrade request carries.
                if(!masterInstance.equals(replicaSiteChecksumLevel))
                {
                    replica_logger.debug("Mismatch found in the SiteChecksumeLevel of Master and Replica sites");
                    replica_logger.debug("Modifying ReplicaSiteChecksumLevel to indicate which entries are required to be fetched.");
                    SiteChecksumLevel diff = masterInstance.getMissingEntriesModified(replicaSiteChecksumLevel);
                    actionShippingItem = getShippingItemForCCSUpgradeOnMaster(actionShippingItem, clientURL, replicaSite, diff);
                }
                else
                {
                    if(updated)
                    {
                        actionShippingItem = getShippingItemToUpdateSiteStatusOnMaster
                        (actionShippingItem, clientURL, true, 3);    
                    }
                    else
                    {
                        boolean isReadOnly = siteDesc.isReadOnly();
                        replica_logger.debug("SiteConfig is ReadOnly : " + isReadOnly);
                        if(isReadOnly)
                        {
                            actionShippingItem = getShippingItemToUpdateSiteStatusOnMaster
                            (actionShippingItem, clientURL, false, 1);    
                        }
                        else
                        {
                            actionShippingItem = null;
                        }
                    }
                }
            }
            catch ( WTException e )
            {
                replica_logger.error(" ", e);
                actionShippingItem = null;
            }
        }
        else
        {
            if(updated)
            {
                try
                {
                    actionShippingItem = getShippingItemToUpdateSiteStatusOnMaster
                    (actionShippingItem, clientURL, true, 3);
                }
                catch(WTException e)
                {
                    replica_logger.error(" ", e);
                    actionShippingItem = null;    
                }    
            }
            else
            {
                actionShippingItem = null;
            }
        }
        return actionShippingItem;
    }

    /**
     * Exposes the live table, so callers see later updates and can change it.
     */
    public static Hashtable getAllSiteDesc ( )
    {

        return _siteKeys;
    }
    
    /**
     * Returns the vaults of this host for a master. It returns null when no config cache exists
     * yet, and throws when the cache exists but holds no entry for this host and master.
     */
    public static Vector getAllVaultsForSite ( String masterURL ) throws WTException
    {
        if ( _configCache != null )
        {
            HostDesc desc = (HostDesc) _configCache.get(getMyHostName() + masterURL);
    
            if ( desc == null )
            {
                replica_logger.error("Could not get host description for " + getMyHostName() + " from cache.");
                replica_logger.error("This could mean that the configuration information is out of date, or that the master site does not have the correct host/site name");
                replica_logger.error("Stop and start the replica method server or perform broadcast configuration for this site.");
                throw new WTException(RESOURCE, "5", null);
            }
            return desc.getHostVaults();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Traces the folder paths of the first vault and of all host folders; vaults after the first
     * are not read.
     */
    private static void printCurrDesc ( HostDesc desc )
    {
        replica_logger.trace("In printCurrDesc ");

        Vector vaultsVec = desc.getHostVaults();
        VaultDesc vd = (VaultDesc) vaultsVec.elementAt(0);
        Vector vaultFoldersVec = vd.getVaultFolders();
        if ( replica_logger.isTraceEnabled() )
        {
            FolderDesc fd = null;
            for ( int i = 0; i < vaultFoldersVec.size(); i++ )
            {
                replica_logger.trace("VaultFolder " + i);
                fd = ((FolderDesc) vaultFoldersVec.elementAt(i));
                replica_logger.trace(fd.getPath());
            }
            Vector hostFoldersVec = desc.getHostFolders();
            fd = null;
            for ( int i = 0; i < hostFoldersVec.size(); i++ )
            {
                replica_logger.trace("Host Folder " + i);
                fd = ((FolderDesc) hostFoldersVec.elementAt(i));
                replica_logger.trace(fd.getPath());
            }
        }
    }

    /**
     * Traces every vault folder path; the reminder line is logged only when trace logging is on.
     */
    private static void logCurrDesc ( HostDesc desc )
    {
        replica_logger.trace("In logCurrDesc");

        Vector hostVaults = desc.getHostVaults();
        if ( replica_logger.isTraceEnabled() )
        {
            FolderDesc fd = null;
            VaultDesc vd = null;
            for ( int j = 0; j < hostVaults.size(); j++ )
            {
                vd = ((VaultDesc) hostVaults.elementAt(j));
                Vector vaultFoldersVec = vd.getVaultFolders();
                {
                    for ( int i = 0; i < vaultFoldersVec.size(); i++ )
                    {
                        fd = ((FolderDesc) vaultFoldersVec.elementAt(i));
                        replica_logger.trace(fd.getPath());
                    }
                }
            }
            replica_logger.info("To ensure reliable content replication, verify that these paths are valid.");
        }

    }

    /**
     * Rebuilds the entries of _folderKeys and _vaultKeys for one master. Entries of other masters
     * are kept, and every lookup through them must first call this method with the same
     * URL. currMasterUrl records which master the tables were built for. receiveConfigInfo clears
     * it, so the next call rebuilds from the fresh configuration. When no HostDesc is cached for
     * this host and master, the tables are left as they were.
     */
    private static void initConfigInfo ( String masterURL )
    {
        replica_logger.trace("In initConfigInfo ");

        HostDesc desc = (HostDesc) _configCache.get(getMyHostName() + masterURL);
        // Only the last rebuilt master is remembered, so alternating calls for masters A and B
        // rebuild their entries on every call.
        if ( currMasterUrl != null )
        {
            if ( currMasterUrl.equals(masterURL) )
            {
                return;
            }
        }
        if ( desc == null )
        {
            replica_logger.warn("Could not get host description for " + getMyHostName() + " from cache.");
            replica_logger.warn("This could mean that the configuration information is out of date, or that the master site does not have the correct host/site name");
            return;
        }
        Vector hostVaults = desc.getHostVaults();
        HashSet newFolderKeys = new HashSet();
        HashSet newVaultKeys = new HashSet();
        for ( int j = 0; j < hostVaults.size(); j++ )
        {
            VaultDesc vaultDesc = (VaultDesc) hostVaults.elementAt(j);
            Long vaultIdObj = new Long(vaultDesc.getId());
            String currKey = masterURL + vaultIdObj.toString();
            _vaultKeys.put(currKey, vaultDesc);
            newVaultKeys.add(currKey);

            Vector vaultFoldersVec = vaultDesc.getVaultFolders();
            {
                for ( int i = 0; i < vaultFoldersVec.size(); i++ )
                {
                    FolderDesc fd = (FolderDesc) vaultFoldersVec.elementAt(i);
                    Long folderIdObj = new Long(fd.getId());
                    currKey = masterURL + folderIdObj.toString();
                    _folderKeys.put(currKey, fd);
                    newFolderKeys.add(currKey);
                }
            }
        }
        // Entries this master no longer configures are dropped only after the new ones are in
        // place, so lookups for other masters and for current folders keep working meanwhile.
        HashSet[] oldKeys = (HashSet[]) _loadedKeys.put(masterURL, new HashSet[] { newFolderKeys, newVaultKeys });
        if ( oldKeys != null )
        {
            // Removes keys this master had before and no longer configures: old folder keys M1 and
            // M2 with new keys M2 and M3 leave only M1 to be dropped.
            oldKeys[0].removeAll(newFolderKeys);
            oldKeys[1].removeAll(newVaultKeys);
            _folderKeys.keySet().removeAll(oldKeys[0]);
            _vaultKeys.keySet().removeAll(oldKeys[1]);
        }
        currMasterUrl = masterURL;
    }

    /**
     * Picks the folder new content should go to. A folder qualifies when it is enabled and
     * writable, sits under a writable root folder or none, has every ';'-separated path present,
     * and has mount status VALID or UNKNOWN. The lowest sequence number wins, and on a tie the
     * earlier folder stays; with eligible folders of sequence 4 and 2, the second is returned.
     * Null means no folder qualifies.
     */
    public static FolderDesc findActiveFolder ( VaultDesc vaultDesc ) throws WTException
    {
        replica_logger.trace("In findActiveFolder ");
        Vector vaultFolders = vaultDesc.getVaultFolders();
        FolderDesc currFolder = null;
        FolderDesc retFolder = null;
        boolean allFilesExist = false;
        String folderPath = null;
        replica_logger.debug("There are " + vaultFolders.size() + " Folders");

        for ( int i = 0; i < vaultFolders.size(); i++ )
        {
            currFolder = ((FolderDesc) vaultFolders.elementAt(i));
            folderPath = currFolder.getPath();
            replica_logger.debug("Folder path : " + folderPath);
            
            replica_logger.debug("Mount status for this folder  " + currFolder.getMountStatus());

            allFilesExist = true;
            
            // Existence is tested through the storage manager of the root folder's mount type, and
            // checking stops at the first missing path.
            StringTokenizer stringTokenizer = new StringTokenizer(folderPath, PATH_DELIMITER);
            String mountType = null;
            RootFolderDesc rd = currFolder.getRootFolderDesc();
            if (rd != null)
            {
            	mountType = rd.getMountType();
            }
            ContentStorageManager manager = ContentManagerFactory.getContentManager(mountType);
            while (stringTokenizer.hasMoreTokens() && allFilesExist)
            {
                if(!manager.createNewFile(stringTokenizer.nextToken()).exists())
                {
                    allFilesExist = false;
                }
            }
                        
             if (currFolder.isEnabled() 
            		&& (rd == null  || !rd.isReadOnly()) 
                 	&& !currFolder.isReadOnly()
                 	&& allFilesExist 
                 	&& (currFolder.getMountStatus().equals(FvMountStatus.VALID) 
                 		|| currFolder.getMountStatus().equals(FvMountStatus.UNKNOWN))   
              )
             {
            	 if (retFolder == null)
                 {
                     retFolder = currFolder;
                 }
                else
                {
                    if ( retFolder.getSeqNumber() > currFolder.getSeqNumber() )
                    {
                        replica_logger.debug(" setting retFolder = currFolder ");
                        retFolder = currFolder;
                    }
                }   
            }
        }
        return retFolder;
    }
    
    /**
     * Deletes the listed files, named from their ids, from one folder and writes the ids now gone
     * into argument 2 of the given item's method description. Ids of files already missing count
     * as cleaned; a failed delete leaves its id out. With five ids, two missing, two deleted and
     * one failing, four ids are returned and the folder count drops by two.
     */
    @Deprecated
    public static ActionShippingItem cleanUpFilesInFolder ( Long folderId, Vector stampedItems, String masterURL, ActionShippingItem shippingItem )
    {
        try
        {
            replica_logger.trace("In cleanUpFilesInFolder");

            BackupedFile currFile = null;
            String currMountType = null;
            FolderDesc foldDesc = ReplicaServerHelper.service.getFolderDescById(masterURL, folderId);
            RootFolderDesc rfd = foldDesc.getRootFolderDesc();
            if (rfd != null)
            {
                currMountType = rfd.getMountType();
            }
            String folPath = foldDesc.getPath();
            replica_logger.debug("FolderPath " + folPath);

            Vector cleanedItems = new Vector(0);
            long deletedFileCount = 0l;
            for ( Enumeration e = stampedItems.elements(); e.hasMoreElements(); )
            {
                Long currId = (Long) e.nextElement();
  
                currFile = new BackupedFile(currMountType, folPath, StoredItem.buildFileName(currId));

                if ( !currFile.exists() )
                {
                    //Keep track of non-existant items
                    cleanedItems.addElement(currId);
                    continue;
                }
                if ( currFile.delete() )
                {
                    deletedFileCount++;

                    cleanedItems.addElement(currId);
                }

            }
            replica_logger.debug("Removed " + cleanedItems.size() + " files of " + stampedItems.size());

            try
            {
                // Only files actually deleted lower the count; a count that would fall below zero
                // is logged and left unchanged.
                updateNoOfFilesCount(masterURL, folderId, -(int)deletedFileCount);
            }
            catch ( WTException e3 )
            {
                replica_logger.error(e3);
            }

            Serializable[] args = (Serializable[]) shippingItem.getDesc().getArgs();
            args[2] = cleanedItems;
            try
            {
                shippingItem.getDesc().setArgs(args);
            }
            catch ( WTPropertyVetoException e1 )
            {
                replica_logger.error("", e1);
            }
        }
        catch ( WTException e2 )
        {
        	replica_logger.error(e2);
        }

        return shippingItem;
    }

    /**
     * POST form of the indirect download entry point; it only parses the request body into
     * request.bizData.
     */
    public static void doIndirectDownLoad ( HTTPRequest request , HTTPResponse response , InputStream stream )
    {
        request.bizData = ContentHttp.parsePOSTInputStream(request, stream);
    }

    /**
     * Serves content that lives at another site: it parses the signed source URL from the url
     * parameter, pulls the stream over the named transport pipe and writes it to the client as
     * multipart or as a plain body. When AdHocCaching is "true" the content is also stored in a
     * vault of this replica and the master is told. Events, error handling and stream closing
     * follow the same pattern as doDownload.
     */
    public static void doIndirectDownLoad ( HTTPRequest request , HTTPResponse response ) throws WTException
    {

        replica_logger.trace("In doIndirectDownload ");
        replica_logger.debug("request for content received from " + request.getFullURL());       
        if (ReplicaProperties.VERIFY_REQUESTS && !URLAuthenticator.checkAuthentication(request))
        {
            replica_logger.error("Authorization failed while attempting to get: " + request.getFullURL());
            response.setStatus(401);
            throw new WTException(RESOURCE, "6", null);
        }
        Properties propsObj = request.splitQueryString();
        String masterURL = (String) propsObj.get("site");
        String vaultIDStr = (String) propsObj.get("vaultId");
        String fileName = (String) propsObj.get("fileName");
        String mime = (String) propsObj.get("mime");
        String pipe  = (String) propsObj.get("pipe");
        String doAdHocCaching = (String) propsObj.get("AdHocCaching");
        String userid = (String) propsObj.get("userid");
        String adId = (String) propsObj.get("adId");
        String pathInfo = request.getProperty("cgi.path_info", "");
        String nameFromReq = pathInfo.substring(pathInfo.lastIndexOf('/') + 1);
        String ofn = propsObj.getProperty("ofn");
        if (ofn != null)
        {
           nameFromReq = ofn;
        }
        String riid_str = (String) propsObj.get("riid");
        if (riid_str == null || riid_str.length() == 0)
        {
            riid_str = "-1";
        }
        // A non-numeric riid fails here, before the try block, so it does not pass through
        // processExForIndirectDownload.
        long riid = Long.parseLong(riid_str);
        replica_logger.trace("MasterURL : " + masterURL + " vaultIDStr : " + vaultIDStr + " fname : " + fileName + " doAdHocCaching : " + doAdHocCaching
                + " FileName : " + nameFromReq);
        response.setHeader(CONTENT_TYPE_HDR, mime);
        
        InputStream inputStream = null;
        boolean requestFromIE = ContentHttp.isRequestFromIE(request);
        String charset = request.getEncoding();
        boolean checkForXSSVulnerableExtensions = ContentHttp.checkForXSSVulnerableExtensions(nameFromReq);
        replica_logger.trace("setting Content-Disposition Header");
        // Names for requests that isRequestFromIE flags are escaped before being encoded with the
        // request charset.
        if (requestFromIE) 
    	{
    		nameFromReq = EncodingConverter.escape(nameFromReq);
    	}
        String encNameFromReq = ContentHelper.encode(nameFromReq , charset);
        // Names with extensions flagged by checkForXSSVulnerableExtensions also get
        // X-Download-Options: noopen; both branches set the same Content-Disposition.
        if (checkForXSSVulnerableExtensions)
        {
            ContentHttp.setContentDispositionHeader(response, charset, encNameFromReq);
            response.setHeader("X-Download-Options", "noopen");
        }
        else
        {
            ContentHttp.setContentDispositionHeader(response, charset, encNameFromReq);
        }        
        ContentHttp.addExpiresHeader(request, response);
        ContentHttp.addCacheHeader(response, encNameFromReq);
        DoUploadToCache_Server.addResponseHeadersForAJAX(request, response);        
        String urlToPull = "";
        String path = "";
       
        // Splits the decoded source URL into the site base before the transport segment and a
        // query rebuilt with the signature URL-encoded. For
        // "B/wt.wrmf.transport.httptransport.P?a=1&sign=xy&site=S", urlToPull is "B" and path is
        // "?a=1&sign=" plus the encoded "xy" plus "&site=S". Without a "?" both stay empty.
        String contentURL = WTURLEncoder.decode((String)propsObj.get("url"));
        replica_logger.debug(" == doIndirectDownload :  content url = " + contentURL);
        
        int index = contentURL.indexOf("?");
        String ending; 
        if(index != -1)
        {
           int tempIndex = contentURL.substring(0, index).indexOf("/wt.wrmf.transport.httptransport.");
           urlToPull = contentURL.substring(0, index).substring(0,tempIndex);
         
           ending = contentURL.substring(index);
           
           int signIndex = ending.indexOf("sign");
           int siteIndex = ending.indexOf("&site");
          
           String sign = ending.substring(signIndex + "sign".length() + 1, siteIndex);
           sign = WTURLEncoder.encode(sign);
           path = ending.substring(0, signIndex - 1) + "&" + "sign" + "=" + sign + "&" + ending.substring(siteIndex + 1);
        }
        replica_logger.debug(" == doIndirectDownload : replUrl = "+  urlToPull);
        replica_logger.debug(" == doIndirectDownload : queryString = "+  path);
        
        // A query carrying itemId is pulled through PullStreamFromMaster, any other through
        // PullStreamFromReplica.
        boolean isMaster = false;
        if(path.indexOf("itemId") != -1)
        {
        	isMaster = true;
        }
        replica_logger.debug("== doIndirectDownload : isMaster = " + isMaster);
        try
        {
            inputStream = pullStream(urlToPull, path, pipe, isMaster);
            StandardReplicaService service = (StandardReplicaService) ManagerServiceFactory.getDefault().getManager(StandardReplicaService.class);
            
            if (userid != null && adId != null) 
            {
                replica_logger.trace("firing replica pre download event");
                // The file name is parsed as decimal for these events, while doDownload parses it
                // as hex.
                ReplicaServiceEvent evt = new ReplicaServiceEvent("PRE_DOWNLOAD", new Long(userid), new Long(adId),
                        new Long(Long.parseLong(fileName)), new Long(-1), new Long(vaultIDStr), riid);
                service.getManagerService().dispatchVetoableEvent(evt, evt.getEventKey());
                replica_logger.trace("replica pre download event done");
            }
            
            if ( ContentHttp.isMultiChapterDownloadRequest(request) )
            {
                replica_logger.debug("post doIndirectDownload request");

                ContentFile file = null;
                replica_logger.debug("doAdHocCahing = " + doAdHocCaching);             
                if (doAdHocCaching.equals("true"))
                {
                    // The stream is stored first, so the multipart response is built from the file
                    // saved in the chosen folder rather than from the network stream.
                    Object[] statusArray = storeStreamOnReplicaInternal2(Long.parseLong(fileName), Long.parseLong(vaultIDStr), masterURL, false, inputStream);
                    for (int j = 0; j < statusArray.length; j++)
                    {
                        replica_logger.debug("returnValues[" + j + "] = " + statusArray[j]);
                    }

                    final FolderDesc currFolder = (FolderDesc)statusArray[0];
                    final Vector foldersToMarkRO = new Vector();
                  
                    
                    // A third element holds folders marked read-only while choosing the target; it
                    // is copied into a final Vector for the notifying thread.
                    if (statusArray.length > 2)
                    {
                        foldersToMarkRO.addAll((Vector) statusArray[2]);
                    }
                    
                    RootFolderDesc rfd = currFolder.getRootFolderDesc();
                    String currMountType = null;
                    if (rfd != null)
                    {
                        currMountType = rfd.getMountType();
                    } 
                    
                 
                    // The master is told on its own thread, so the client response does not wait
                    // for that HTTP call.
                    new Thread("notifyMasterAdHocSaveComplete")
                    {
                        @Override
                        public void run()
                        {
                            replica_logger.debug("calling notifyMasterAdHocSaveComplete");
                            notifyMasterAdHocSaveComplete(fileName, currFolder, new Long(riid), foldersToMarkRO ,  masterURL);
                        }
                    }.start();
                    
                    String folderPath = getFolderPathFromCache(masterURL, currFolder.getId());
                    replica_logger.debug("path = " + folderPath);

                    // The stored file name is built from the decimal fileName parameter in the
                    // same way storeStreamOnReplicaInternal2 builds it from the sequence number.
                    String toolName = StoredItem.buildFileName(Long.parseLong(fileName));
                    file = new BackupedFile(currMountType, folderPath, toolName).getFirstContentFile();
                    
                }
                else
                {
                    // Without caching, the stream is written to a staging file in wt.temp, named
                    // by fileName or, when absent, by the current milliseconds; the same name
                    // check as doDownload applies.
                    String stagingAreaPath = WTProperties.getLocalProperties().getProperty("wt.temp");
                    ContentStorageManager manager = ContentManagerFactory.getContentManager(ContentManagerFactory.getDefaultMountType());
                    String name;
                    if (fileName != null)
                    {
                        if (!isPlainFileName(fileName))
                        {
                            throw new ContentFileDoesNotExistsException();
                        }
                        name = fileName;
                    }
                    else
                    {
                        name = new Long(System.currentTimeMillis()).toString();
                    }
                    file = manager.createNewFile(stagingAreaPath, name);
                    ContentFileWriter writer = manager.getContentFileWriter(file);
                    writer.writeStream(inputStream, file);
                }
                ContentHttp.generateMultipartResponse(request, response, file);
            }
            else
            {      
                if (doAdHocCaching.equals("true"))
                {
                    // With caching on, the copy loop reads through a ReplicaUploadInputStream
                    // built from the vault id, file name, riid and master URL instead of the raw
                    // pulled stream.
                    inputStream = new ReplicaUploadInputStream(inputStream, vaultIDStr, fileName ,riid_str, masterURL);
                }
                
                OutputStream os = response.getOutputStream();
                int total = 0;
                int bytesRead = 0;
                int noUploadDownloadStartSignalBytesRead = 0;
                byte[] buff = new byte[bufferSize];        
                Instant downloadTime_start = Instant.now();
                while ((bytesRead = inputStream.read(buff, 0, buff.length)) > 0)
                {
                    // The byte total is kept only when debug logging is on, so otherwise it stays
                    // 0.
                    if (replica_logger.isDebugEnabled())
                    {
                        total += bytesRead;
                    }
                                    
                    os.write(buff, 0, bytesRead);      
                }
                
                os.flush();

                Duration dt = Duration.between(downloadTime_start, Instant.now());
                double dt_sec = dt.toMillis() / 1000.0;

                if (replica_logger.isDebugEnabled())
                {
                    replica_logger.debug("StdReplicaSvc.doDownload: " + total + " bytes successfully downloaded.");
                    if (dt_sec == 0)
                    {
                        replica_logger.debug("StdReplicaSvc.doDownload: download completed in 0 sec");
                    }
                    else
                    {
                        replica_logger.debug("StdReplicaSvc.doDownload: download speed: " + FvHelper.formatDownloadSpeed(total / dt_sec));
                    }
                }
            }
            
            if (userid != null && adId != null) 
            {
                replica_logger.trace("firing replica post download event");
                ReplicaServiceEvent evt = new ReplicaServiceEvent("POST_DOWNLOAD", new Long(userid), new Long(adId),
                        new Long(Long.parseLong(fileName)), new Long(-1), new Long(vaultIDStr), riid);
                service.getManagerService().dispatchVetoableEvent(evt, evt.getEventKey());
                replica_logger.trace("replica post download event fired");
            }
        }
        catch (Exception e)
        {
        	processExForIndirectDownload(e,request,response);
        }
        finally
    	{
    		replica_logger.trace("Closing InputStream");
        	if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                	//ignore exception
                }
            }
    	}

    }

    /**
     * Null counts as plain; otherwise any name with a slash or backslash, and the names "." and
     * "..", are rejected, so "a1b2" passes and "../x" fails.
     */
    private static boolean isPlainFileName(String name)
    {
        return name == null
                || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals(".."));
    }

    /**
     * Logs the failure and answers it like processExForDownload, but with the exception's own
     * localized message in every case. For a WTDeliveryException, a WTTransportException found as
     * its cause or as its cause's cause replaces it for logging, the status message and the
     * rethrow.
     */
    private static void processExForIndirectDownload(Exception e, HTTPRequest request, HTTPResponse response) throws WTException {
		
        if (e instanceof ObjectStorageException)
        {
            replica_logger.error("StdReplicaSvc.doIndirectDownload: ObjectStorageException encountered during download" , e);
        }
        else if (e instanceof IOException)
        {
            replica_logger.error("ReplicaService.doIndirectDownload: IOException encountered during download" , e);
        }
        else if (e instanceof WTDeliveryException)
        {
        	Throwable cause = e.getCause();
        	if (cause != null)
        	{
	        	if (cause instanceof WTTransportException)
	     	    {
	     	        e = (WTTransportException)cause;
	     	    }else if (cause.getCause() != null && cause.getCause() instanceof WTTransportException )
	     	    {
	     	        e=(WTTransportException)cause.getCause();
	     	    }
        	}
            replica_logger.error("ReplicaService.doIndirectDownload: Exception encountered during download" , e);
        }
        else
        {
	        replica_logger.error("ReplicaService.doIndirectDownload: Exception encountered during download" , e);
        }
        
        boolean isSupportedBrowser = false;
        for(int i = 0, len = supportedBrowsers.size(); i < len; i++)
        {
        	if (request.getProperty("cgi.http_user_agent", "").indexOf(supportedBrowsers.get(i)) >= 0)
        	{
        		isSupportedBrowser = true;
        		break;
        	}
        }
        
        
        if (isSupportedBrowser)
        {
	        if (e instanceof IOException || e instanceof ObjectStorageException)
	        {
	        	response.setStatus(404 ,e.getLocalizedMessage());
	        }
	        else
	        {
	        	response.setStatus(500 ,e.getLocalizedMessage());
	        } 
	        
	        return;
        }
        
        /* unsupported browsers get the exception instead of an HTTP status */
        if (e instanceof WTException)
    		throw (WTException) e;
    	
    	throw new WTException(e);
        
	}

	/**
	 * Asks the shipping service for the content at replUrl by sending an ActionPullItem. Its pull
	 * method is findStream of PullStreamFromMaster or PullStreamFromReplica, its full URL is the
	 * query string and its transport is the named pipe. The returned object is cast to the
	 * InputStream to read. A veto on any property is rethrown as WTException.
	 */
	public static InputStream pullStream ( String replUrl, String queryString, String pipe, boolean isMaster ) throws WTException
    {

        replica_logger.trace("In pullStream ");
        
        ActionPullItem pullActionItem = null;
        TransportType tType = null;
        SiteAddress sAddress = null;
        InputStream inputStream = null;
        try
        {
            pullActionItem = ShippingHelper.service.createActionPullItem();
            String pullClass = null;
            if(!isMaster)
            {
            	pullClass = PullStreamFromReplica.class.getName() + "/findStream";
            }
            else
            {
            	pullClass = PullStreamFromMaster.class.getName() + "/findStream";        
            }
            
            replica_logger.debug("created ActionPullItem with " + pullClass);
            pullActionItem.setPullMethod(pullClass) ;
            sAddress = SiteAddress.newSiteAddress();
            sAddress.setAddress(replUrl);
            tType = TransportType.newTransportType();
            tType.setTransportType(pipe);
            pullActionItem.setFullUrl(queryString);
          
            inputStream = (InputStream) ShippingHelper.service.sendImmediateItem(pullActionItem, sAddress, tType, 1);
        }
        catch (WTPropertyVetoException wtpve)
        {
            replica_logger.error("", wtpve);
            throw new WTException(wtpve);
        }
        return inputStream;
    }
    
    /**
     * Finds the active folder of the vault. When the file threshold is on, a folder whose count is
     * at or above FV_FILES_TRESHOLD is marked read-only in memory and added to foldersToMarkRO,
     * which drops it from the next findActiveFolder call. With a threshold of 1000, a folder
     * holding 1000 files is marked and one holding 10 is returned. A folder whose count is unknown
     * throws through getNoOfFilesInFolder.
     */
    @Override
    public FolderDesc findFolderToSaveFile ( String masterURL, long vaultId, Vector<FolderDesc> foldersToMarkRO ) throws WTException
    {
        replica_logger.trace("In findFolderToSaveFile ");

        initConfigInfo(masterURL);
        String currKey = masterURL + new Long(vaultId).toString();
        replica_logger.trace("currKey = " + currKey);

        VaultDesc vaultDesc = (VaultDesc) _vaultKeys.get(currKey);
        if ( vaultDesc == null )
        {
            replica_logger.error("Vault " + vaultId + " from site " + masterURL + " not found in findFolderToSaveFile");
            replica_logger.error("Configuration Update Needed from " + masterURL);
            replica_logger.error("This can be accomplished by stopping and starting the replica method server.");
            throw new FvFileCanNotBeStored(RESOURCE, "2", null);
        }

        FolderDesc currfolder = findActiveFolder(vaultDesc);
        if (FvProperties.USE_FV_FILES_TRESHOLD)
        {
	        while (currfolder != null)
	        {
	        	replica_logger.debug("currFolder " + currfolder.getPath());
	        	int noOfFiles = getNoOfFilesInFolder(masterURL, currfolder.getId());
	            if ( noOfFiles < FvProperties.FV_FILES_TRESHOLD )
	            {
	            	break;
	            }
	            else
	            {	
	            	replica_logger.trace("setting currFolder " + currfolder.getPath() + " to be ReadOnly ");
	            	FvProperties.getInfoLogger().info("findFolderToSaveFile() ::- marking folder readonly - " + currfolder);
	                currfolder.setReadOnly(true);
	                foldersToMarkRO.add(currfolder);
	            }
	            currfolder = findActiveFolder(vaultDesc);
	        }}
        // No active folder, or only full ones, throws FvFileCanNotBeStored rather than returning
        // null.
        if ( currfolder == null )
        {
            replica_logger.error("Could not find active folder in findFolderToSaveFile.");
            replica_logger.error("Possible fixes include, updating the configuration from " + masterURL);
            replica_logger.error("This can be accomplished by stopping and starting the replica method server.");
            replica_logger.error("Another reason for this error is that the folder is not enabled by the master site.");
            throw new FvFileCanNotBeStored(RESOURCE, "2", null);
        }
        return currfolder;

    }

    
    /**
     * Returns the in-memory count for master plus folder id. A missing entry, or one set to -1 by
     * a failed listing, throws, while a listing still running reads as 0 files.
     */
    public static int getNoOfFilesInFolder (String site, long folderId) throws WTException
    {
    	if (replica_logger.isDebugEnabled())
        {
            replica_logger.debug("getNumberFilesInFolder: Folder: " + folderId);
        }
    	
    	String currkey = site + folderId;
    	
    	
    	ReplicaFolderFileCountInfo replicaFolderFileCountInfo = _folderToFileCountMap.get(currkey);
    	
    	if(replicaFolderFileCountInfo != null && replicaFolderFileCountInfo.getFileCount() >=0)
    	{
    		int fileCount = replicaFolderFileCountInfo.getFileCount();
    		if (replica_logger.isDebugEnabled())
            {
                replica_logger.debug("getNumberFilesInFolder: Folder: " + folderId + " has : " + fileCount + " files");
            }
    		return fileCount;
    	}
    	
    	replica_logger.error("Could not find file count info for folder " + folderId);
        replica_logger.error("Possible fixes include, updating the configuration from " + site);
        replica_logger.error("This can be accomplished by stopping and starting the replica method server or performing broadcast configuration.");
        throw new FvException(RESOURCE, "FOLDER_FILE_COUNT_INFO_NOT_FOUND", null);
    }
    
    
    /**
     * Starts one FileCountFetcher thread per folder of every vault of the host. It skips read-only
     * folders, folders under a read-only root and folders whose count is already known. A count of
     * -1 counts as unknown, so such folders are listed again the next time configuration arrives.
     */
    private static void populateFileCountInfoCache(String masterURL,HostDesc hostDesc) throws WTException
	{
    	
		if(hostDesc == null || masterURL == null)
		{
			replica_logger.error("populateFileCountInfoCache: Could not populate file count cache");
			return;
		}
    	
		replica_logger.debug("populateFileCountInfoCache for host: " + hostDesc.getHostName());
		Vector hostVaults = hostDesc.getHostVaults();
		
		
        for ( int j = 0; j < hostVaults.size(); j++ )
        {
            VaultDesc vaultDesc = (VaultDesc) hostVaults.elementAt(j);
            replica_logger.debug("Fetching file count info for folders of vault " + vaultDesc.getName());
            Vector vaultFoldersVec = vaultDesc.getVaultFolders();
            {
                for ( int i = 0; i < vaultFoldersVec.size(); i++ )
                {
                    FolderDesc folderDesc = (FolderDesc) vaultFoldersVec.elementAt(i);
                    RootFolderDesc rootFolderDesc = folderDesc.getRootFolderDesc();
                    
                    String currkey = masterURL + folderDesc.getId();
                    ReplicaFolderFileCountInfo replicaFolderFileCountInfo = _folderToFileCountMap.get(currkey);
                    boolean isReadOnly = folderDesc.isReadOnly() || (rootFolderDesc != null && rootFolderDesc.isReadOnly());
                    boolean isFolderInfoAlreadyPresent = replicaFolderFileCountInfo != null && replicaFolderFileCountInfo.getFileCount() >= 0;
                    		
                    if(isFolderInfoAlreadyPresent || isReadOnly)
                    {
                    	replica_logger.debug("Folder is readonly or its count info is already populated hence not fetching the file count info for " + folderDesc.getName());
                    	continue;
                    }
                    
                    FileCountFetcher runnable = new FileCountFetcher(folderDesc, masterURL);
                    WTThread thread = new WTThread(runnable);
                    replica_logger.debug("Starting thread to fetch file count for " + folderDesc.getName());
                    thread.start();
                }
            }
        }
	}
	
   /**
    * Lists one folder on its own thread and records how many entries it holds.
    */
   private static class FileCountFetcher implements Runnable
    {
		private FolderDesc folderDesc;
		private String masterURL;

		public FileCountFetcher(FolderDesc folderDesc, String masterURL)
		{
			this.folderDesc = folderDesc;
			this.masterURL = masterURL;
		}
    	
		@Override
		public void run()
		{
			String currkey = masterURL + folderDesc.getId();
			
		
	    	// The entry goes in with count 0 before listing, so lookups and updates during the
	    	// listing find it; deltas applied meanwhile are overwritten by the final count.
	    	ReplicaFolderFileCountInfo replicaFolderFileCountInfo = new ReplicaFolderFileCountInfo(0);
	    	_folderToFileCountMap.put(currkey, replicaFolderFileCountInfo);
	    	
	    	replica_logger.debug("Fetching list of files for " + folderDesc.getPath());
	    	ContentFile[] listFiles = null;
	     	
			
	        try
	        {
	            String currMountType = null;
	            RootFolderDesc rfd = folderDesc.getRootFolderDesc();
	            if (rfd != null)
	            {
	                currMountType = rfd.getMountType();
	            }
	            ContentStorageManager manager = ContentManagerFactory.getContentManager(currMountType);
	            
	            // Only the first of the ';'-separated paths is listed.
	            ContentFile contentFile = manager.createNewFile(new StringTokenizer(folderDesc.getPath(), PATH_DELIMITER).nextToken());
				listFiles = contentFile.listFiles(new ContentFileFilter()
	            {
	                public boolean accept(ContentFile file) throws ObjectStorageException
	                {
	                     return true;
	                }
	            });
	            
				replicaFolderFileCountInfo.setFileCount(listFiles.length);
	            
	            replica_logger.debug("Set file count for " + folderDesc.getPath() + " as: " + listFiles.length);
	        	
			}
	        catch (Exception e)
	        {
	            replica_logger.error(e);
	            // -1 marks the count as unknown, so getNoOfFilesInFolder throws for this folder
	            // and the next configuration update lists it again.
	            replicaFolderFileCountInfo.setFileCount(-1);
			} 
			
		}
    }


    /**
     * Stores a stream as the file for seqNo in a folder chosen by findFolderToSaveFile and raises
     * that folder's count by one. It returns {folder, bytes written} or, when folders were marked
     * read-only, {folder, bytes, those folders}. Any failure sets the folder to null, so a failed
     * write that marked its folder returns {null, -1, [folder]}. When the method context carries
     * NEED_EVENTS_KEY, the result is also dispatched as a StatusUpdateEvent for seqNo.
     */
    public static Object[] storeStreamOnReplicaInternal2 (Long seqNo, Long vaultId, String masterURL, Boolean deleteOriginalFlag, InputStream inStream )
    {
        FolderDesc currFolder = null;
        Vector foldersToMarkRO = new Vector();
        long noOfBytesWritten = -1;
        
        Object[] os = null;

        try
        {
            StandardReplicaService service = (StandardReplicaService) ManagerServiceFactory.getDefault().getManager(StandardReplicaService.class);
            currFolder = service.findFolderToSaveFile(masterURL, vaultId.longValue(), foldersToMarkRO);
        
            String folderName = currFolder.getPath();
            String fileName =  StoredItem.buildFileName(seqNo);

            if (replica_logger.isDebugEnabled())
            {
                replica_logger.debug("storing content to the directory " + folderName + " destination file name = " + fileName);
            }
            RootFolderDesc rfd = currFolder.getRootFolderDesc();
            String currMountType = null;

            if (rfd != null)
            {
                currMountType = rfd.getMountType();
            }
            else
            {
                // Without a root folder the default mount type is used;
                // copyStreamOnReplicaInternal passes null instead.
                currMountType = ContentManagerFactory.getDefaultMountType();
            }

            BackupedFile currFile = new BackupedFile(currMountType, folderName, fileName);
           
            ContentStorageManager manager = ContentManagerFactory.getContentManager(currMountType);
            ContentFileWriter writer = manager.getContentFileWriter(currFile.getFirstContentFile());
            try
            {
                noOfBytesWritten = writer.storeStream(inStream, currFile, -1, deleteOriginalFlag.booleanValue());
    
            }
            catch (ContentFileCanNotBeStoredException e)
            {
                // Only a write error reported by the writer marks the folder and its root
                // read-only; other refusals are rethrown without marking.
                if (writer.isWriteException())
                {
                    FvProperties.getInfoLogger().info("storeStreamOnReplicaInternal2(): marking folder readonly - " + currFolder);
                    currFolder.setReadOnly(true);
                    if (rfd != null)
                    {
                        FvProperties.getInfoLogger().info("storeStreamOnReplicaInternal2(): marking root folder readonly - " + rfd);
                        rfd.setReadOnly(true);
                    }
                    foldersToMarkRO.add(currFolder);
                }
                throw e;
            }
            // The count rises only after the write succeeded.
            updateNoOfFilesCount(masterURL, currFolder.getId(), 1);
            replica_logger.debug("Successfully wrote " + noOfBytesWritten + " bytes to file " + currFile.getAbsolutePath());
        }
        catch (Throwable ce)
        {
            currFolder = null;
            replica_logger.error("ERROR while storing content", ce);

        }
        finally
        {
            if (foldersToMarkRO.size() > 0)
            {
                os = new Object[] { currFolder, new Long(noOfBytesWritten), foldersToMarkRO };
            }
            else
                os = new Object[] { currFolder, new Long(noOfBytesWritten) };

           
           // remotePullAndStoreStream sets this key when status checks are on; the event lets the
           // startup listener record this result for statusOfPullAndStoreStream.
           if (MethodContext.getContext().containsKey(FvProperties.NEED_EVENTS_KEY)) {

        	   StatusUpdateEvent evt = new StatusUpdateEvent(null);
        	   evt.setStatus(os);
        	   evt.setSeqNo(seqNo);
        	   ManagerServiceFactory.getDefault().dispatchEvent(evt, evt.getEventKey());
        	
           }
            
        }

        return os;
    }
    
    /**
     * Stores the stream and ships the converted status array as the payload; a veto on the payload
     * is only logged.
     */
    private static PayloadShippingItem storeStreamOnReplicaInternal (Long seqNo, Long vaultId, String masterURL, Boolean deleteOriginalFlag, InputStream inStream )
    {
        replica_logger.trace("In storeStreamOnReplicaInternal");  
        PayloadShippingItem payloadShippingItem = ShippingHelper.service.createPayloadShippingItem();
        Object[] statusArray = storeStreamOnReplicaInternal2(seqNo, vaultId, masterURL, deleteOriginalFlag, inStream);
        statusArray = convertStatusInfoToSendToMaster(statusArray);
        ObjectIS objectIS = new ObjectIS(statusArray);
        try
        {
            payloadShippingItem.setPayload(objectIS);
        }
        catch ( WTPropertyVetoException e )
        {
            replica_logger.error("Property Veto Exception", e);
        }
        replica_logger.trace("returning from storeStreamOnReplicaInternal");
        return payloadShippingItem;
    }

    /**
     * Converts the result of storeStreamOnReplicaInternal2 into what the master reads: the folder
     * becomes a prefixed id string, null on failure, and a third element of FolderDescs becomes
     * separate folder and root folder id lists. For {replica folder 42, 2048, [folder 7 under
     * read-only root 3]} it returns {"wt.fv.master.ReplicaFolder:42", 2048, [7], [3]}. A null
     * array returns null.
     */
    private static Object[] convertStatusInfoToSendToMaster ( Object[] statusArray )
    {
    	if (statusArray == null)
    	{
    		return null ;
    	}
    	Object [] objectToReturn = null ;
        long currFolderId = -1;
    	FolderDesc currFolder = (FolderDesc)statusArray[0];
        String folderKeyStr = null;
        if (currFolder != null)
        {
            currFolderId = currFolder.getId();
            folderKeyStr = (currFolder.isReplicaFolder() ? replicaFolderStr : fvFolderStr) + currFolderId;
        }
        
        if(statusArray.length == 3)
        {
        	Vector foldersToMarkRO = (Vector) statusArray[2];
            Vector rfIdsToMarkRO = new Vector();
            Vector fIdsToMarkRO = new Vector();
            
            populateReadOnlyVectors(foldersToMarkRO, fIdsToMarkRO, rfIdsToMarkRO);
            objectToReturn = new Object[] { folderKeyStr, statusArray[1], fIdsToMarkRO, rfIdsToMarkRO };
        } 
        else
        {
        	objectToReturn = new Object[] { folderKeyStr, statusArray[1] };
        }
        return objectToReturn;
    }
    
    /**
     * Copies a stream into a folder of the vault like storeStreamOnReplicaInternal2, but always
     * with the delete flag true and without status events. It returns {folder id, bytes} or, when
     * folders were marked read-only, {folder id, bytes, folder ids, root folder ids}; the folder
     * id is -1 when the copy failed.
     */
    private static Object[] copyStreamOnReplicaInternal (Long currentFileId, Long vaultId, String masterURL, InputStream inStream)
    {
        replica_logger.trace("In copyStreamOnReplicaInternal");
        FolderDesc currFolder = null;
        Vector foldersToMarkRO = new Vector();

        long noOfBytesWritten = -1;
        Object [] os = null;
        try
        {

            StandardReplicaService service = (StandardReplicaService) ManagerServiceFactory.getDefault().getManager(StandardReplicaService.class);
            currFolder = service.findFolderToSaveFile(masterURL, vaultId.longValue(), foldersToMarkRO);

            RootFolderDesc rfd = currFolder.getRootFolderDesc();
            String currMountType = null;

            if (rfd != null)
            {
                currMountType = rfd.getMountType();
            }

            String folderName = currFolder.getPath();

            String fileName = StoredItem.buildFileName(currentFileId);
            
            if (replica_logger.isDebugEnabled())
            {
                replica_logger.debug("copying content to the directory " + folderName + " destination file name = " + fileName);
            }

            BackupedFile currFile = new BackupedFile(currMountType, folderName, fileName);
            ContentStorageManager manager = ContentManagerFactory.getContentManager(currMountType);
            ContentFileWriter writer = manager.getContentFileWriter(currFile.getFirstContentFile());
            try
            {
                noOfBytesWritten = writer.storeStream(inStream, currFile, -1, true);
            }
            catch (ContentFileCanNotBeStoredException e)
            {
                if (writer.isWriteException())
                {
                    FvProperties.getInfoLogger().info("copyStreamOnReplicaInternal(): Marking folder readonly - " + currFolder);
                    currFolder.setReadOnly(true);
                    RootFolderDesc rfdd = currFolder.getRootFolderDesc();
                    if (rfdd != null)
                    {
                    	FvProperties.getInfoLogger().info("copyStreamOnReplicaInternal(): Marking root folder readonly - " + rfdd);
                    	rfdd.setReadOnly(true);
                    }
                    foldersToMarkRO.add(currFolder);
                }
                throw e;
            }
            updateNoOfFilesCount(masterURL, currFolder.getId(),1);
            replica_logger.debug("Successfully wrote " + noOfBytesWritten + " bytes to file " + currFile.getAbsolutePath());
        }
        catch (Throwable ce)
        {
            currFolder = null;
            replica_logger.error("ERROR while storing content", ce);
        }
        finally
        {
            long currFolderId = -1;
            String folderKeyStr = null;
            if (currFolder != null)
            {
                currFolderId = currFolder.getId();
                folderKeyStr = (currFolder.isReplicaFolder() ? replicaFolderStr : fvFolderStr) + currFolderId;
            }
            
        	if (foldersToMarkRO.size() > 0)
            {
                Vector rfIdsToMarkRO = new Vector();
                Vector fIdsToMarkRO = new Vector();
                
                populateReadOnlyVectors(foldersToMarkRO, fIdsToMarkRO, rfIdsToMarkRO);
                os = new Object[] { new Long(currFolderId), new Long(noOfBytesWritten), fIdsToMarkRO, rfIdsToMarkRO };
            }
            else
            {
            	os = new Object[] { new Long(currFolderId), new Long(noOfBytesWritten) };
            }
        }
        replica_logger.trace("returning from copyStreamOnReplicaInternal");
    	return os;
    }    
    
    
    /**
     * Entry point for a stream the master pushes; it returns the converted status payload from
     * storeStreamOnReplicaInternal.
     */
    public static PayloadShippingItem storeStreamOnReplica ( Long currentFileId, Long vaultId, String masterURL, Boolean deleteOriginalFlag, InputStream inStream )
    {
        replica_logger.trace("In storeStreamOnReplica - stream sent from master to replica");
        PayloadShippingItem payloadShippingItem = storeStreamOnReplicaInternal(currentFileId, vaultId, masterURL, deleteOriginalFlag, inStream);
        replica_logger.trace("returning from storeStreamOnReplica ");
        return payloadShippingItem;
    }
    
    /**
     * Copies an existing file of one folder into a folder of another vault at this site under a
     * new id. The source is read from folderId and the old id, and doDownload's quarantine rules
     * apply with docLength as the expected size. A failure to open the source returns a payload
     * holding {null}; otherwise the result of storeStreamOnReplicaInternal is returned and the
     * source stream is closed.
     */
    public static ActionShippingItem localContentMove ( Long currentFileId, Long newVaultId, Long oldFileId, Long folderId, String masterURL, Long docLength, Boolean deleteOriginalFlag )
    {
        replica_logger.trace("In localContentMove - one repVault to another at same remote site");
        PayloadShippingItem payload = null;
        FolderDesc currFolder = null;
        InputStream originalStream = null;

        try
        {
            StandardReplicaService service = (StandardReplicaService) ManagerServiceFactory.getDefault().getManager(StandardReplicaService.class);
            currFolder = service.getFolderDescById(masterURL, folderId);
            if (replica_logger.isDebugEnabled())
            {
                replica_logger.debug("SourceFolder : " + currFolder.getPath());
            }     
            String mountType = null;
            RootFolderDesc rootFolderDesc = currFolder.getRootFolderDesc();

            if (rootFolderDesc != null)
            {
                mountType = rootFolderDesc.getMountType();
            }
            String folderPath = currFolder.getPath();
            String fileName =  StoredItem.buildFileName(oldFileId);

            BackupedFile backupedFile = new BackupedFile(mountType, folderPath, fileName);
            
            long refSize = -1000;
            ContentFile contentFile = backupedFile.getFirstContentFile();
            if (isQuarantineEnabled(masterURL))
            {
            	// A null docLength becomes -1, and only sizes of 0 or more are compared, so a
            	// 500-byte expectation against a 480-byte file reports 480 to the master.
            	refSize = docLength != null ? docLength.longValue() : -1;
            	if(!contentFile.exists())
                {
            		// The master is given the old id in hex, so id 26 is sent as "1a".
            		requestMasterQuaranineContent(masterURL, folderId.toString(), Long.toHexString(oldFileId), -1);
                
                	if (!isAllowDownloadQuarantined(masterURL))
                	{
                		throw new ContentFileDoesNotExistsException(FV_RESOURCE, "6", new Object[] { contentFile.getAbsolutePath()});
                	}
                }else if (contentFile.exists() && refSize >= 0 && contentFile.length() != refSize)
                {
                	requestMasterQuaranineContent(masterURL, folderId.toString(), Long.toHexString(oldFileId), contentFile.length());
                	if (!isAllowDownloadQuarantined(masterURL))
                	{
                		throw new WTException(QUARANTINE_RESOURCE, "REASON_FILE_SIZE_DIFF", new Object[] {oldFileId});
                	}
                }
            }

            originalStream = ContentManagerFactory.getContentManager(mountType).getContentFileReader(contentFile).fetchContentStream();
            
           
        }
        catch (Throwable e)
        {
            originalStream = null;
            replica_logger.error("Exception occured. Could not retrieve input stream while moving stream within vaults", e);
        }    
    
        if (originalStream != null)
        {
        	try
            {
	            payload = storeStreamOnReplicaInternal(currentFileId, newVaultId, masterURL, deleteOriginalFlag, originalStream);
            }
            finally
            {
	            try
	            {
	                originalStream.close();
	            }
	            catch ( Throwable tthrowable )
	            {
	                replica_logger.error("Failed to close inputstream", tthrowable);
	            }

            }
        }
        else
        {
            payload = ShippingHelper.service.createPayloadShippingItem();
            try
            {
                payload.setPayload(new ObjectIS(new Object[] { null }));
            }
            catch ( WTPropertyVetoException e )
            {
                replica_logger.error("Property Veto Exception", e);
            }
        }
        replica_logger.trace("returning from localContentMove");
        return payload;
    }
    
    /**
     * Moves each staged file, read through the default mount type, into a folder of the vault
     * under its usn, and builds a CachedContentDescriptor per file from its stream id, new folder
     * id, bytes written and identity. The first failure stops the loop; descriptors are then left
     * unset and the error flag is set. Read-only folder and root ids from every file are merged
     * into sets, so duplicates collapse, and returned with the results.
     */
    public static ActionShippingItem localMultiFileMove (String[] fileNames, String[] identities, Long[] folderIds, Long[] usns, Long[] streamIds, Long vaultId, String masterURL) throws WTException
    {
        replica_logger.trace("In localMultiFileMove - from temp location  to  vault " + vaultId);      
        
    	int len = fileNames.length;
        CachedContentDescriptor[] newDescs = new CachedContentDescriptor[len];
        
        MultiFileMoveResult results = new MultiFileMoveResult();
        
        int i = 0;
        boolean failure = false;
        
        HashSet foldersSet = new HashSet();
        HashSet rootsSet = new HashSet();
        
        ContentStorageManager manager = ContentManagerFactory.getContentManager(ContentManagerFactory.getDefaultMountType());
        
        for (i = 0; i < len; i++)
        {
        	long folderId = folderIds[i];
        	long streamId = streamIds[i];
        	long usn = usns[i];
        	String fileName = fileNames[i];
        	String identity = identities[i];
        	
        	if(replica_logger.isDebugEnabled())
        	{
        		replica_logger.debug("Processing streamed with id =" + streamId + " usn =" + usn +" folder "+ folderId + " identity " + identity + " filename ="+ fileName);
        	}
        	
        	 InputStream in = null;
        	
	        try
	        {
	        	replica_logger.info("Trying to access file " + fileName);
	        	in = manager.getContentFileReader(manager.createNewFile(fileName)).fetchContentStream();
	        
	            Object[] statusArray = copyStreamOnReplicaInternal(usn, vaultId, masterURL, in);	
	            in.close();
	            // A four-element result means copyStreamOnReplicaInternal marked folders
	            // read-only; those ids are kept even when this copy itself failed.
	            if (statusArray.length == 4)
	            {
	            	replica_logger.error("some folder/rootfolders need to be made readonly");
	            	results.setFolderError(true);
	                foldersSet.addAll((Vector)statusArray[2]);
	                rootsSet.addAll((Vector)statusArray[3]);
	             }
	            	
	        
	            // Folder id -1 means the copy failed.
	            if(((Long)statusArray[0]).longValue() != -1)
	            {	
                    newDescs[i] = new CachedContentDescriptor(streamId, ((Long)statusArray[0]).longValue(), ((Long)statusArray[1]).longValue(), 0l, identity);
	            }else
	            {
	            	replica_logger.error("copyStreamfailed , cannot continue ...");
	            	failure = true;
	            	break;
	            }
	        }
	        catch (Throwable e)
	        {
	            replica_logger.error("Exception occured. Could not retrieve input stream while moving stream within vaults", e);
	            failure = true;
	            break;
	        }
        }
        
        if (!failure)
        {
        	results.setDescriptors(newDescs);
        }else
        {
        	results.setErrorOccured(true);
        }
        	
        
        
        if (results.isFolderError())
        {
        	replica_logger.debug("Folder error occured , populating folders/rootfolders to mark readonly");
        	Vector foldersToMarkRO = new Vector();
        	foldersToMarkRO.addAll(foldersSet);
        	results.setFoldersToMarkReadonly(foldersToMarkRO);
        	
        	Vector rootsToMarkRO = new Vector();
        	rootsToMarkRO.addAll(rootsSet);
        	results.setRootFoldersToMarkReadOnly(rootsToMarkRO);
        	
        	replica_logger.debug("Folders to mark RO" + foldersToMarkRO);
        	replica_logger.debug("Root Folders to mark RO" + rootsToMarkRO);
        }
        
        replica_logger.debug("Creating payload shipping item");
    
        PayloadShippingItem payload = ShippingHelper.service.createPayloadShippingItem();
        
		try {
			payload.setPayload(new ObjectIS(results));
		} catch (WTPropertyVetoException e) {
			replica_logger.error("Failed to set payload " , e);
			throw new WTException(e);
		}
			    	 	
    	return payload;
    }
    
	
    
    /**
     * Ships the stored RemoteStatusOfItem for seqNo, or a new one with -1 for both other values
     * when none is stored; a veto on the payload is logged.
     */
    public static ActionShippingItem statusOfPullAndStoreStream(Long seqNo) {
    	
    	PayloadShippingItem item = null;
    	try {
		RemoteStatusOfItem status = (RemoteStatusOfItem) replicationStatusCache.get(seqNo);
		infoLogger.info("Requested status of item " + seqNo);
		if (status == null)
		{
			infoLogger.error("Could not find the replication status ,creating dummy  ");
			status = new RemoteStatusOfItem(seqNo.longValue(), -1, -1);
		}
		item =  ShippingHelper.service.createPayloadShippingItem();
		infoLogger.info(status);
		item.setPayload(new ObjectIS(status));
		
    	}
        catch (WTPropertyVetoException e)
    	{
    		infoLogger.error(e);
    		e.printStackTrace();
    	}
    	return item;
    }
    
       
    /**
     * Pulls an item from another site and stores it in a vault of this replica. With status checks
     * on, it first records a RemoteStatusOfItem with timeout STATUS_CHECK_INTERVAL plus
     * REMOTE_ITEM_TIMEOUT and flags the method context so the store raises a StatusUpdateEvent.
     * The decoded URL must contain the transport segment, a "?", "sign" and "&site", or the pull
     * is abandoned. Failure then yields a {null} payload and, with status checks, an event
     * carrying it.
     */
    public static ActionShippingItem remotePullAndStoreStream (Long seqNo, Long vaultId, String itemUrl, Boolean gzip, String masterURL, Boolean deleteOriginalFlag)
    {
    	if (FvProperties.STATUS_CHECK_OF_REMOTEITEM) {
    		
    		replica_logger.debug("Running with status check on");
    		
    		int timeout = FvProperties.STATUS_CHECK_INTERVAL + FvProperties.REMOTE_ITEM_TIMEOUT;
    		replicationStatusCache.put(seqNo, new RemoteStatusOfItem(seqNo.longValue(), System.currentTimeMillis(),timeout));
    		
    		MethodContext context = MethodContext.getContext();
    		// Both keys live in the current method context, so only stores running within this
    		// same call raise events.
    		context.put(FvProperties.RI_SEQUENCE_NO_KEY, seqNo);
    		context.put(FvProperties.NEED_EVENTS_KEY,"true");
    		
    	}
    	InputStream remoteInputStream = null;
    	PayloadShippingItem payloadShippingItem = null;
        EncodingConverter encoding = new EncodingConverter();
        itemUrl = encoding.decode(itemUrl);
        replica_logger.trace("In remotePullAndStoreStream");
  
        try
        {
            int temp = itemUrl.indexOf("/wt.wrmf.transport.httptransport.");
        	if (temp == -1 )
        	{
                 replica_logger.debug("Incorrect source item url - transport tag missing - " + itemUrl);
                 throw new WTException("Incorrect source item url - transport tag missing - " + itemUrl);

        	}
            String replUrl = itemUrl.substring(0, temp);
            
            
            
            temp = itemUrl.indexOf("?");
            
            if (temp == -1)
            {
                replica_logger.debug("Incorrect source item url - parameters missing - " + itemUrl);
                throw new WTException("Incorrect source item url - parameters missing - " + itemUrl);
            }
            
                       
            String ending = itemUrl.substring(temp);
                        
            int signIndex = ending.indexOf("sign");
            if (signIndex == -1)
            {
                replica_logger.debug("Incorrect source item url - Signature missing - " + itemUrl);
                throw new WTException("Incorrect source item url - Signature missing - " + itemUrl);
            }
           
            int siteIndex = ending.indexOf("&site");
          
            if  (siteIndex == -1)
            {
                replica_logger.debug("Incorrect source item url - site tag missing - " + itemUrl);
                throw new WTException("Incorrect source item url - site tag missing - " + itemUrl);
            }
           
            String sign = ending.substring(signIndex + "sign".length() + 1, siteIndex);
            sign = encoding.encode(sign);
            // Rebuilt like doIndirectDownLoad, keeping "&site" and what follows:
            // "?a=1&sign=xy&site=S" becomes "?a=1&sign=" plus the encoded "xy" plus "&site=S".
            String filledURL = ending.substring(0, signIndex - 1) + "&" + "sign" + "=" + sign + ending.substring(siteIndex);
            
            // gzip true selects "GZIPHttpPipe", false selects "HttpPipe".
            String pipe = gzip.booleanValue() ? "GZIPHttpPipe" : "HttpPipe";
    
            replica_logger.debug("pull the stream from remote site" + replUrl);
            
            
            boolean isMaster = false;
            
            if (filledURL.indexOf("itemId") != -1 )
            {
                isMaster = true;
            }
            remoteInputStream = pullStream(replUrl, filledURL,pipe, isMaster);
        }
        catch (Throwable e)
        {
            replica_logger.error("ERROR: Could not retrieve stream from remote site", e);
            remoteInputStream = null;
        }
    
        if (remoteInputStream != null)
        {
       	 try
       	 {
                payloadShippingItem = storeStreamOnReplicaInternal(seqNo, vaultId, masterURL, deleteOriginalFlag, remoteInputStream);
	            
	        }
	        finally
	        {
	            try
	            {
	                remoteInputStream.close();
	            }
	            catch ( IOException ioe )
	            {
	            }
	        }
        }
        else
        {
            payloadShippingItem = ShippingHelper.service.createPayloadShippingItem();
            try
            {
		
                Object[] statusArray = new Object[]{null};
                payloadShippingItem.setPayload(new ObjectIS(statusArray));
                if (MethodContext.getContext().containsKey(FvProperties.NEED_EVENTS_KEY)) {

               	   StatusUpdateEvent evt = new StatusUpdateEvent(null);
               	   evt.setStatus(statusArray);
               	   evt.setSeqNo(seqNo);
               	   ManagerServiceFactory.getDefault().dispatchEvent(evt, evt.getEventKey());
               	
                  }
            }
            catch ( WTPropertyVetoException e )
            {
                replica_logger.error("Property Veto Exception", e);
            }
        }
        
        replica_logger.trace("returning from remotePullAndStoreStream");
        return payloadShippingItem;
    }
            
    
    
    //Get the SiteChecksumLevel And pass the same to the master
    public static ActionShippingItem getShippingItemForCCSUpgradeOnMaster(ActionShippingItem shippingItem, String masterURL, String replicaSite, SiteChecksumLevel replicaInstance) throws WTException
    {
        // Fills the given item with a call to upgradeCCS on the master, passing replicaSite and
        // the checksum level. A temporary method context is created when getContext throws, a new
        // session context is started and access enforcement is turned off. The finally block
        // restores enforcement, unregisters the temporary context and reinstates the previous
        // session.
        replica_logger.trace("In getShippingItemForCCSUpgradeOnMaster");
        
        MethodContext oldContext = null;
        
        try
        {
        	MethodContext.getContext();
        }
        catch(MethodServerException e)
        {
        	oldContext = new MethodContext((String) null, null);	
        }
                
        SessionContext oldSession = SessionContext.newContext();
        boolean oldVal = SessionServerHelper.manager.setAccessEnforced(false);
        
        try
        {
            
            if (replicaInstance != null)
            {
                if (replica_logger.isDebugEnabled())
                    replica_logger.debug("Invoking CCSUpgrade on master for Replica Site [" + replicaSite + "] with " + "localSiteChecksum as " + replicaInstance.toString());        
            }
            
            MethodInvocationDesc md = MethodInvocationDesc.newMethodInvocationDesc();
		    md.setTargetClass("wt.intersvrcom.StandardInterSvrComService");
		    md.setTargetMethod("upgradeCCS");
		    String argTypes[] = {String.class.getName(), SiteChecksumLevel.class.getName()};
            Serializable args[] = {replicaSite, replicaInstance};
            md.setArgTypes(argTypes);
            md.setArgs(args);
		    shippingItem.setDesc(md);
            
		    TransportType httpPipe = new TransportType();
	    	httpPipe.setTransportType("HttpPipe");
	    	SiteAddress siteAddress = SiteAddress.newSiteAddress();
	    	siteAddress.setAddress(masterURL);

	    	replica_logger.debug("Processed invoking CCSUpgrade to  [ " + masterURL + "] from ");
        }
        catch (WTPropertyVetoException wpve)
        {
            replica_logger.error("", wpve);
            // The item is cleared before the veto is rethrown, so the caller gets only the
            // exception.
            shippingItem = null;
            throw new WTException(wpve);
        }        
        finally
        {
        	SessionServerHelper.manager.setAccessEnforced(oldVal);
         	if ( oldContext != null )
            {
                oldContext.unregister();
            }
         	
        	if ( oldSession != null )
            {
                SessionContext.setContext(oldSession);
            }
        }
        
        return shippingItem;
    }
    
    /**
     * Fills the given item with a call to setReplicaSiteStatistic on the master carrying this
     * site's URL, the storage-updated flag and the status value. It handles the method context,
     * session and access enforcement the same way as getShippingItemForCCSUpgradeOnMaster.
     */
    public static ActionShippingItem getShippingItemToUpdateSiteStatusOnMaster(ActionShippingItem shippingItem, String masterURL, boolean isStorageUpdated, int siteStatus) throws WTException
    {
        replica_logger.trace("In getShippingItemToUpdateSiteStatusOnMaster ");
        
        MethodContext oldContext = null;
        
        try
        {
        	MethodContext.getContext();
        }
        catch(MethodServerException e)
        {
        	oldContext = new MethodContext((String) null, null);	
        }
                
        SessionContext oldSession = SessionContext.newContext();
        boolean oldVal = SessionServerHelper.manager.setAccessEnforced(false);
        
        try
        {
            replica_logger.info("Calling setReplicaSiteStatistic on master " + masterURL);
            String replicaHost = StandardInterSvrComService.MASTER_URL;
            replica_logger.debug("for replica " + replicaHost + " and readOnly " + isStorageUpdated);  
            MethodInvocationDesc md = MethodInvocationDesc.newMethodInvocationDesc();
    		md.setTargetClass("wt.intersvrcom.StandardInterSvrComService");
    		md.setTargetMethod("setReplicaSiteStatistic");
    		String[] argTypes = new String[] { String.class.getName(), Boolean.class.getName(), Integer.class.getName()};
            Serializable[] args = new Serializable[] { replicaHost, new Boolean(isStorageUpdated), siteStatus};
            md.setArgTypes(argTypes);
    		md.setArgs(args);
    		shippingItem.setDesc(md);
    		
    		TransportType httpPipe = new TransportType();
	    	httpPipe.setTransportType("HttpPipe");
	    	SiteAddress siteAddress = SiteAddress.newSiteAddress();
	    	siteAddress.setAddress(masterURL);
	    	
	    	replica_logger.debug("Processed invoking setReplicaSiteStatistic to  [ " + masterURL + "] from ");
        }
        catch (WTPropertyVetoException wpve)
        {
            replica_logger.error("", wpve);
            throw new WTException(wpve);
        }        
        finally
        {
        	SessionServerHelper.manager.setAccessEnforced(oldVal);
         	if ( oldContext != null )
            {
                oldContext.unregister();
            }
         	
        	if ( oldSession != null )
            {
                SessionContext.setContext(oldSession);
            }
        }
    	return shippingItem;
    }
    
    
    /**
     * Calls populateSiteChecksumLevel again on the instance set at startup and returns its result.
     */
    public static SiteChecksumLevel getReplicaSiteChecksumLevel() throws WTException
    {
        replica_logger.trace("In getReplicaSiteChecksumLevel");
        	return replicaSiteChecksumLevel.populateSiteChecksumLevel(false);
    }
    
    /**
     * Reports folders marked read-only to the master on a new thread and returns at once; a null
     * or empty list sends nothing.
     */
    public static void markFoldersReadOnlyOnMaster(Vector<FolderDesc> foldersToMarkRO, String masterURL)
    {
    	replica_logger.trace("In markFoldersReadOnlyOnMaster");
    	if (foldersToMarkRO == null || foldersToMarkRO.size() <= 0) {
    		return;
    	}
    	
    	replica_logger.debug("with folderDescVec " + foldersToMarkRO.toString() + " for master " + masterURL);

    	final class CallerForFolderMarker extends Thread
	    {
    		
    		private Vector<FolderDesc> folderDescsToMarkRO = null;
    	    private String currentMasterUrl = null;
    	    
    		public CallerForFolderMarker(Vector<FolderDesc> folderDescs, String currentMasterUrl)
    		{
    			this.folderDescsToMarkRO = folderDescs;
    			this.currentMasterUrl = currentMasterUrl;
    		}
	    	
    		@Override
    		public void run()
			{	
    			replica_logger.trace("- In the run of CallerForFolderMarker - ");
    			String serviceName = "wt.fv.master.StandardMasterService";
                // The URL is
                // M/wt.fv.master.StandardMasterService/markFolderReadOnly?remotefsurl=R, and
                // notifyMasterWithFolderReadOnly appends &cachekey=... to it.
                String commandName = "markFolderReadOnly"  + "?remotefsurl="+StandardInterSvrComService.MASTER_URL;
                String masterUrl = currentMasterUrl + "/" + serviceName + "/" + commandName;
                replica_logger.debug("calling markFolderReadOnly onto : " + currentMasterUrl);
                replica_logger.debug("For site " + StandardInterSvrComService.MASTER_URL);    
                notifyMasterWithFolderReadOnly(masterUrl,folderDescsToMarkRO);
			}
	    }
	    new CallerForFolderMarker(foldersToMarkRO,masterURL).start();
    }
    
    /**
     * Sends one GET to the master and only logs the outcome. When folders are given, their ids are
     * parked in _configCache under a key made of the host name plus the current milliseconds,
     * advanced past any key still parked. The
     * key is appended as &cachekey, so masterUrl must already carry a query string. The master
     * reads the ids back through verifyReadOnlyFolders or verifyReplicaAdHocPullCompletion while
     * this request is open.
     */
    static void notifyMasterWithFolderReadOnly(String masterUrl,Vector<FolderDesc> folderDescsToMarkRO)
    {
        String cacheKey = null;
        try
        {
            if (folderDescsToMarkRO.size() > 0)
            {
                Vector rfIdsToMarkRO = new Vector();
                Vector fIdsToMarkRO = new Vector();
                populateReadOnlyVectors(folderDescsToMarkRO, fIdsToMarkRO, rfIdsToMarkRO);                    
                synchronized (folderROLockObject)
                {
                    long keyStamp = System.currentTimeMillis();
                    // If the key for the current millisecond is taken, the stamp moves up by one
                    // until a free key is found: with key host1000 parked, the next notification
                    // in that millisecond uses host1001.
                    while (_configCache.get(getMyHostName() + keyStamp) != null)
                    {
                        keyStamp++;
                    }
                    cacheKey = getMyHostName() + keyStamp;
                    Object[] temp = new Object[] { fIdsToMarkRO, rfIdsToMarkRO };
                    replica_logger.debug("putting value in _configCache with key [" + cacheKey + "]");
                    _configCache.put(cacheKey , temp);
                }    
                // the master reads the cached ids back using this key
                masterUrl = masterUrl+"&cachekey="+cacheKey;
            }
            URL url = new URL(masterUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // getResponseCode waits for the master's answer, and the parked ids stay in the cache
            // until the finally block, so the master can read them while handling this request.
            int rc = con.getResponseCode();
            if (rc == HttpURLConnection.HTTP_OK)
            {
            replica_logger.info("Response code was HTTP_OK, request for markFoldersReadOnlyOnMaster was successfully posted.");
                
            }
            else
            {
                replica_logger.error("Problem connecting to master site located at " + url.toString());
                replica_logger.error("Response code = " + rc);
            }
            con.disconnect();
        }
        catch (MalformedURLException mue)
        {
            replica_logger.error("Problem connecting to host. Message:[" + mue.toString() + "]" , mue);
        }
        catch (IOException ioe)
        {
            replica_logger.error("Problem connecting to host. Message:[" + ioe.toString() + "]" , ioe);
        }
        catch(Exception e)
        {
            replica_logger.error("", e);
        }
        finally
        {
            if (cacheKey != null)
            {
                replica_logger.debug("removing value from _configCache with key [" + cacheKey + "]");    
                _configCache.remove(cacheKey);
            }
        }
    }
    
    /**
     * Adds every folder id to fIdsToMarkRO, and adds a root folder id only when that root is
     * read-only; duplicates are kept. Folders 7 and 8 under read-only root 3 and folder 9 under a
     * writable root give [7, 8, 9] and [3, 3]. A null folder list adds nothing.
     */
    static void populateReadOnlyVectors(Vector<FolderDesc> folderDescsToMarkRO,Vector<Long> fIdsToMarkRO,Vector<Long> rfIdsToMarkRO)
    {
        if (folderDescsToMarkRO != null)
        {
            Iterator<FolderDesc> itr = folderDescsToMarkRO.iterator();    
            FolderDesc temp = null;
            while (itr.hasNext())
            {
                temp = itr.next();        
                fIdsToMarkRO.add(new Long(temp.getId()));
                if (temp.getRootFolderDesc() != null && temp.getRootFolderDesc().isReadOnly())
                {
                    rfIdsToMarkRO.add(new Long(temp.getRootFolderDesc().getId()));
                }
            }        
        }
    }

    /**
     * Tells the master an ad hoc pull finished, through a GET to replicaAdHocPullComplete carrying
     * this site's URL, the folder key, the file name and the riid, and parks the read-only folder
     * ids for it. For folder 42, file "26" and riid 5 the query ends
     * "&folderId=wt.fv.master.ReplicaFolder:42&fname=26&riid=5"; a null folder leaves out
     * folderId.
     */
    public static void notifyMasterAdHocSaveComplete(String fileName, FolderDesc currFolder, Long riid, Vector<FolderDesc> foldersToMarkRO,  String masterURL)
    {
        replica_logger.trace("In notifyMaster ");

        String notifyUrl = masterURL + "/" + "wt.fv.master.StandardMasterService" + "/" + "replicaAdHocPullComplete" +"?remotefsurl="+StandardInterSvrComService.MASTER_URL;
        if (currFolder != null)
        {
            notifyUrl += "&folderId=" + replicaFolderStr + currFolder.getId() + "&fname=" + fileName; 
        }
        else
        {
            notifyUrl += "&fname=" + fileName;
        }
        notifyUrl += "&riid=" + riid;
        replica_logger.debug("notifying master ["+masterURL+"] of ad hoc pull completion ");
        replica_logger.debug("notifyMaster : url = " + notifyUrl );
    	notifyMasterWithFolderReadOnly(notifyUrl, foldersToMarkRO);
    }
    
    /**
     * True only when the last SiteDesc from this master enabled quarantine; before any
     * configuration arrives it is false.
     */
    public static boolean isQuarantineEnabled(String masterURL)
	{
    	String currKey = masterURL + QUARANTINE_ENABLED;
    	if(_mastersQuarantineSettings.containsKey(currKey))
    	{
    		return ((Boolean)_mastersQuarantineSettings.get(currKey)).booleanValue();
    	}
		return false;
	}

	/**
	 * Reads the second quarantine flag the same way; false until a SiteDesc from this master has
	 * arrived.
	 */
	public static boolean isAllowDownloadQuarantined(String masterURL)
	{
		String currKey = masterURL + QUARANTINED_ALLOW_DOWNLOAD;
		if(_mastersQuarantineSettings.containsKey(currKey))
    	{
    		return ((Boolean)_mastersQuarantineSettings.get(currKey)).booleanValue();
    	}
		
		return false;
	}
	
	/**
	 * Sends a GET to the master's QuarantinedContentManager asking it to quarantine a file, with
	 * the folder id, file name, a length of -1 when the file is missing, and this site's URL.
	 * Every failure, including a non-OK response, is only logged, so callers go on whatever the
	 * master answered.
	 */
	public static void requestMasterQuaranineContent(String masterURL, String folderId, String fileName, long cLen) throws WTException 
	{
		 replica_logger.trace("In requestMasterQuaranineContent ");
		 String url = masterURL;
	     String serviceName = "wt.content.QuarantinedContentManager";
	     String commandName = "replicaReqQuarantineContent";
	     url = url + "/" + serviceName + "/" + commandName;
	     String quaranineUrl = url + "?" + "folderId=" + folderId + "&fileName=" + fileName +  "&cLen=" + cLen + "&siteURL="+StandardInterSvrComService.MASTER_URL;
	     try
         { 
             URL url1 = new URL(quaranineUrl);
			 HttpURLConnection con = (HttpURLConnection) url1.openConnection();
	         int rc = con.getResponseCode();
	         if (rc == HttpURLConnection.HTTP_OK) {
	         replica_logger.debug("Response code was HTTP_OK, request for replicaReqQuarantineContent was successfully posted.");   
	         }
	         else
	         {
	             replica_logger.error("Problem connecting to master site located at " + url1.toString());
	             replica_logger.error("Response code = " + rc);
	         }
	         con.disconnect();
          }
         catch (MalformedURLException mue)
         {
              replica_logger.error("Problem connecting to host. Message:[" + mue.toString() + "]" , mue);
         }
         catch (IOException ioe)
         {
              replica_logger.error("Problem connecting to host. Message:[" + ioe.toString() + "]" , ioe);
         }
         catch(Exception e)
         {
              replica_logger.error("", e);
         }
	}
	
	/**
	 * Checks a file the master asks about and answers only if something is wrong. If the file is
	 * missing while its directory exists, or its size differs from cLen, it returns an item
	 * calling verifiedRemoteQuarantineContent with siteURL, quarantineId and the local size, -1
	 * when missing. A matching file, a missing directory or any error returns null. With cLen 500
	 * and a 480-byte file, 480 is sent.
	 */
	public static ActionShippingItem verifyRemoteQuarantineContent(String masterURL,String folderId,String fileName, Long cLen, String siteURL,Long quarantineId) 
	{
		replica_logger.trace("In verifyRemoteQuarantineContent");  
		ActionShippingItem shippingItem = ShippingHelper.service.createActionShippingItem();
		BackupedFile currFile = null;
		boolean fileNotAvailable = false;
		long localFileSize = -1;
		try
		{
			FolderDesc foldDesc = ReplicaServerHelper.service.getFolderDescById(masterURL, Long.parseLong(folderId));
			RootFolderDesc rfd = foldDesc.getRootFolderDesc();
			String currMountType = null;
			if (rfd != null)
			{
			currMountType = rfd.getMountType();
			}
			String folderPath = foldDesc.getPath();
			currFile = new BackupedFile(currMountType, folderPath, fileName);
			if(!currFile.exists() && currFile.getFirstContentFile().getParentFile().exists())
			{
				fileNotAvailable = true;
			}else if (currFile.exists()) 
			{
				localFileSize = currFile.getFileSize();
				if (localFileSize != cLen.longValue())
				{
					fileNotAvailable = true;  
				}	
            }    
			if(!fileNotAvailable)
			{
				return null;       
			}
            try
			{
            replica_logger.trace("calling verifiedRemoteQuarantineContent on master site");
	        MethodInvocationDesc md= MethodInvocationDesc.newMethodInvocationDesc();
	        md.setTargetClass("wt.content.QuarantinedContentManager");                         
	        md.setTargetMethod("verifiedRemoteQuarantineContent");
	        String[] argTypes = new String[] { String.class.getName(), Long.class.getName(), Long.class.getName() };
	        Serializable[] args = new Serializable[] {siteURL, quarantineId ,localFileSize };        
	        md.setArgTypes(argTypes);
	        md.setArgs(args);
	        shippingItem.setDesc(md);  
	        
			}catch (WTPropertyVetoException wpve)
			{
				replica_logger.warn("", wpve);
			}    
          }
	        catch(Exception e)
	   		{
	   		 replica_logger.error("ERROR while checking quarantine request: [" + e.toString() + "]" , e);
	   		 shippingItem = null;
	   		}
	        return shippingItem;
	 }

    /**
     * Handles the PRE_DOWNLOAD and POST_DOWNLOAD events dispatched by the download methods. Events
     * that are not keyed, or whose target is not a Long, are ignored, and PRE_DOWNLOAD is only
     * logged. A POST_DOWNLOAD with a replicated item id above -1 queues a
     * ThreadedMasterInvocationHelper on the executor for the first master the _siteKeys
     * enumeration yields.
     */
    class ReplicaServiceEventListener extends ServiceEventListenerAdapter
    {

        public ReplicaServiceEventListener ( String serviceName )
        {
            super(serviceName);
        }

        public void notifyVetoableEvent ( Object eventObject ) throws WTException
        {
            replica_logger.trace(" replica event listener ");
            if ( !(eventObject instanceof KeyedEvent) )
            {
                replica_logger.trace(" different event");
                return;
            }
            KeyedEvent keyedEventObject = (KeyedEvent) eventObject;            
            String eventType = keyedEventObject.getEventKey();
            Object eventTarget = keyedEventObject.getEventTarget();
            if ( !(eventTarget instanceof Long) )
                return;
                    
            if ( keyedEventObject.getEventType().equals("PRE_DOWNLOAD") )
            {
            	ReplicaServiceEvent evt = (ReplicaServiceEvent)eventObject;
                replica_logger.debug("Replica - Pre-Download Listener: eventType = " + eventType + " targetObject(AppDataId) = " + eventTarget + " principal id = "+ evt.getUserId());
            }
            
            if ( keyedEventObject.getEventType().equals("POST_DOWNLOAD") )
            {
                
            	ReplicaServiceEvent evt = (ReplicaServiceEvent)eventObject;
                replica_logger.debug("Replica - Post-Download Listener: eventType = " + eventType + " targetObject(AppDataId) = " + eventTarget + " principal id = "+ evt.getUserId() + " riid = "+ evt.getReplicatedItemId()); 
                if (evt.getReplicatedItemId() > -1)
                {
                   String currMaster = (String) _siteKeys.keys().nextElement();
                   ThreadedMasterInvocationHelper temp = new ThreadedMasterInvocationHelper(evt.getReplicatedItemId(), currMaster);
                   if (executor != null)
                   {
                       executor.execute(temp);               
                   }    
                }
            }
        }
    } // ReplicaServiceEventListener

    
    
    /**
     * Returns the folder and root folder ids cached under the given key,
     * or an array of two nulls when nothing is cached.
     */
    public static PayloadShippingItem verifyReadOnlyFolders (String folderKeyStr, String masterURL)
    {
        replica_logger.debug("Inside verifyReadOnlyFolders");    
        PayloadShippingItem payloadShippingItem = ShippingHelper.service.createPayloadShippingItem();
        Object[] temp = null;
        if (folderKeyStr != null)
        {
            if (_configCache.get(folderKeyStr) != null)
            {
                Object value = _configCache.get(folderKeyStr);
                temp = (Object[])value;        
            }    
        }

        if (temp == null)
        {
            temp = new Object[] { null, null };        
        }
        ObjectIS objectIS = new ObjectIS(temp);
        
        try
        {
            payloadShippingItem.setPayload(objectIS);
        }
        catch ( WTPropertyVetoException e )
        {
            replica_logger.error("Property Veto Exception", e);
        }
        return payloadShippingItem;
    
    }
    
    /**
     * Measures free space for the given folders through AutoVaultCleanupMaster, passing true, and
     * returns an item that hands the per-folder statistics to the master; any Throwable becomes a
     * WTException.
     */
    public static ActionShippingItem computeFreeSpaceOnVaultMounts (HashMap foldersMap, String masterURL) throws WTException
    {
    	try
    	{
	    	HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> freeSpaceMap = AutoVaultCleanupMaster.computeFreeSpaceOnMounts(foldersMap, true);
	    	return sendBackMountStatsToMasterSite(masterURL, freeSpaceMap);
    	}
    	catch(Throwable th)
    	{
    		throw new WTException(th);
    	}
    }
        
    /**
     * Builds the item calling recieveVaultMountStatisticsFromRemoteSite on the master with the
     * master URL and the statistics map; a veto is wrapped, and the outer handlers log it and wrap
     * it once more.
     */
    private static ActionShippingItem sendBackMountStatsToMasterSite(String masterURL, HashMap<Long, AutoVaultCleanupMaster.FolderMountStatistics> freeSpaceMap) throws WTException
    {
		String[] argTypes = new String[] 
		    { java.lang.String.class.getName(),  java.util.HashMap.class.getName()};
		Serializable[] args = new Serializable[] 
		   {masterURL, freeSpaceMap	};
		ActionShippingItem shippingItem = ShippingHelper.service.createActionShippingItem();
		
		try
	    {
	        replica_logger.debug("Sending back the Ack to Master site ");
	        try
	        {
			    MethodInvocationDesc md = MethodInvocationDesc.newMethodInvocationDesc();
			    md.setTargetClass("wt.fv.master.AutoVaultCleanupUtility");
			    md.setTargetMethod("recieveVaultMountStatisticsFromRemoteSite");
			    md.setArgTypes(argTypes);
			    md.setArgs(args);
			    shippingItem.setDesc(md);
	        	replica_logger.debug("Successfully notified master site of operation status.");
	        }
	        catch(WTPropertyVetoException e)
	        {
	        	replica_logger.error(e.getLocalizedMessage(), e);
	        	throw new WTException(e);
	        }	        
	    }
	    catch(WTException e)
	    {
	        replica_logger.error("ERROR while sending back ack to master site: [" + e.toString() + "]" , e);
	        throw new WTException(e);
	    }
	    catch(Exception e)
	    {
	        replica_logger.error("ERROR while sending back ack to master site: [" + e.toString() + "]" , e);
	        throw new WTException(e);
	    }
	    return shippingItem;
    }
    
    
    /**
     * Answers the master's check after replicaAdHocPullComplete. folderId arrives as a prefixed
     * key, so "wt.fv.master.ReplicaFolder:42" looks up folder 42 of this master. The payload is
     * {folder ids, root folder ids, fname, folderId}: the id lists come from the entry parked
     * under cacheKey or are null, and fname and folderId are echoed only when allFilesExist
     * reports the stored file present.
     */
    public static PayloadShippingItem verifyReplicaAdHocPullCompletion (String cacheKey, String masterURL, String fname ,String folderId) throws WTException
    {
        replica_logger.debug("Inside verifyReplicaAdHocPullCompletion");    
        initConfigInfo(masterURL);
        PayloadShippingItem payloadShippingItem = ShippingHelper.service.createPayloadShippingItem();
        String rfname = null;
        String rfolderId = null;
        String folKeyStr = masterURL + folderId.split(":")[1]; 
        FolderDesc foundFolder = (FolderDesc)_folderKeys.get(folKeyStr);        
        if (foundFolder != null)
        {
            String mountType = null;
            RootFolderDesc rd = foundFolder.getRootFolderDesc();        
            if (rd != null)
            {
                mountType = rd.getMountType();
            }

            BackupedFile toolFile = new BackupedFile(mountType, foundFolder.getPath(), StoredItem.buildFileName(Long.parseLong(fname)));
            if (toolFile.allFilesExist())
            {
               rfname = fname;
               rfolderId = folderId;
            }
        }
        Vector folderIdsToMarkRO = null;
        Vector rFIdsToMarkRO = null;
        if (cacheKey != null)
        {
            if (_configCache.get(cacheKey) != null)
            {
                Object value = _configCache.get(cacheKey);
                Object[] temp = (Object[])value;
                folderIdsToMarkRO = (Vector)temp[0];
                rFIdsToMarkRO = (Vector)temp[1];
            }    
        }

        Object[] values = new Object[] { folderIdsToMarkRO, rFIdsToMarkRO ,rfname, rfolderId };
        ObjectIS objectIS = new ObjectIS(values);
        try
        {
            payloadShippingItem.setPayload(objectIS);
        }
        catch ( WTPropertyVetoException e )
        {
            replica_logger.error("Property Veto Exception", e);
        }
        return payloadShippingItem;
    
    }
    
    /**
     * Instantiates the ContentReader class named by execClass, opens the stored file for usn in
     * folderId after quarantine checks, and ships the reader's Serializable result as a payload.
     * The stream is closed whether or not reading succeeds; failures to create the reader or open
     * the file throw.
     */
    public static ActionShippingItem remoteContentAccess(String execClass, Long usn ,Long folderId ,Long refSize ,  String masterURL) throws WTException
    {
        if (replica_logger.isDebugEnabled())
        {
            replica_logger.debug("remoteContentAccess called with the following paramters");
            replica_logger.debug("execClass : " + execClass);
            replica_logger.debug("usn       : " + usn);
            replica_logger.debug("folderId  : " + folderId);
            replica_logger.debug("ref_size  : " + refSize);
            replica_logger.debug("masterURL : " + masterURL);
        }
        
        ContentReader reader = createContentReader(execClass);
        InputStream inputStream = getStreamForItem(usn, folderId, refSize, masterURL);
        
        replica_logger.debug("Invoking readContent");
        Serializable readContent = null;
	    try
	    {
	    	readContent = reader.readContent(inputStream);
	    }
	    finally
	    {
	    	try
	    	{
	    		if (inputStream != null)
	    		{
	                inputStream.close();
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    		replica_logger.error("Failed to close stream " , e);
	    	}
	    }
        
        if (replica_logger.isTraceEnabled())
        {
        	replica_logger.debug("return value of readContent ");
        	replica_logger.debug(readContent);
        }

        PayloadShippingItem payloadShippingItem = ShippingHelper.service.createPayloadShippingItem();
		try {
			payloadShippingItem.setPayload(new ObjectIS(readContent));
		} catch (WTPropertyVetoException e) {
			replica_logger.error("Failed to set payload " , e);
			throw new WTException(e);
		}
			    	 	
    	return payloadShippingItem;
    }
    
    /**
     * The class needs an accessible no-argument constructor and must implement ContentReader; a
     * missing class, failed construction or wrong type all become WTException.
     */
    private static ContentReader createContentReader(String execClass) throws WTException
    {
    	try 
    	{
	    	return (ContentReader)Class.forName(execClass).newInstance();
    	} catch (Throwable e) 
    	{
	    	replica_logger.error("Failed to create ContentReader from " + execClass);
	    	throw new WTException(e);
    	} 
    }

    /**
     * Opens the stored file for a content sequence id in a folder of the master after rebuilding
     * its lookups and applying the quarantine rules with refSize. A null master throws before
     * anything else, and a missing file is rethrown with the same resource message doDownload uses
     * for missing files.
     */
    private static InputStream getStreamForItem(Long contentSeqId, Long folderId, Long refSize, String masterURL) throws WTException
    {
    	String currMountType = null;
        String folderPath = null;
        String fileName = null;
        if (masterURL == null)
		{	
    		replica_logger.error("getStreamForItem: Configuration information not available on replica site");
			throw new WTException(RESOURCE, "1", null);
		}
		initConfigInfo(masterURL);
		try
		{
    	fileName = StoredItem.buildFileName(contentSeqId);
		folderPath =  getFolderPathFromCache(masterURL, folderId);
        replica_logger.debug("folderPath from cache " + folderPath);
        if ( folderPath == null )
        {
           throw new ContentFileDoesNotExistsException();
        }
        
        RootFolderDesc rd = ReplicaServerHelper.service.getFolderDescById(masterURL, folderId).getRootFolderDesc();
        if (rd != null)
        {
            currMountType = rd.getMountType();
        }
		BackupedFile file = new BackupedFile(currMountType, folderPath, fileName);
				
		performQuarantineChecks(file, folderId,fileName,masterURL,refSize);
       
        ContentStorageManager manager = ContentManagerFactory.getContentManager(currMountType); 
        return manager.getContentFileReader(file.getFirstContentFile()).fetchContentStream();
        } catch ( ContentFileDoesNotExistsException e)
		{
	    	replica_logger.error(" Replica file " + fileName + " on path: " + folderPath + " was not found." , e);
            throw new WTException(e, RESOURCE, "1", null);
		}
	}

    /**
     * Applies doDownload's quarantine rules to a file: one missing while its directory exists, or
     * one whose size differs from a fileSize of 0 or more, is reported to the master. The method
     * then throws unless quarantined downloads are allowed, and does nothing when quarantine is
     * off for the master.
     */
    private static void performQuarantineChecks(BackupedFile file, Long folderId, String fileName, String masterURL,Long fileSize ) throws WTException
	{
    	if (replica_logger.isDebugEnabled())
        {
    		replica_logger.debug("performQuarantineChecks called with following paramters");
    		replica_logger.debug("folderId :" + folderId);
    		replica_logger.debug("fname :" + fileName);
    		replica_logger.debug("masterURL :" + masterURL);
    		replica_logger.debug("ref_length :" + fileSize);
        } 
    	
    	
    	if (isQuarantineEnabled(masterURL))
        {
        	long refSize = fileSize;
            if (!file.exists()  && file.getFirstContentFile().getParentFile().exists())
            {
            	requestMasterQuaranineContent(masterURL, folderId.toString(), fileName, -1);
            	if (!isAllowDownloadQuarantined(masterURL))
            	{
            		throw new WTException(RESOURCE, "11", new Object[] { fileName });
            	}
            }else if (file.exists() && refSize > -1 && file.getFileSize() != refSize)
            {
            	requestMasterQuaranineContent(masterURL, folderId.toString(), fileName, file.getFileSize());
            	if (!isAllowDownloadQuarantined(masterURL))
            	{
            		throw new WTException(RESOURCE, "11", new Object[] { fileName });
            	}
            }
        }
    }
	
	/**
	 * Runs the given ContentUpgradeCommand on this site and ships its result as a payload. A null
	 * command ships a null value, and a failing command throws with the command's text in the
	 * message.
	 */
	public static ActionShippingItem remoteExecuteCommand(ContentUpgradeCommand command, String masterURL) throws WTException
	{
		Serializable returnValue = null;
		
    	 if (replica_logger.isDebugEnabled())
         {
    		replica_logger.debug("remoteContentAccess called with the following paramters");
     		replica_logger.debug("masterURL : " + masterURL);
         }    	
    	 if (command != null)
    	 {
    		 replica_logger.debug("Attempting to execute " + command.toString());
    		 try
    	     {
    	        returnValue = command.execute();
    	        if (replica_logger.isTraceEnabled())
    	        {
    	        	replica_logger.debug("return value of execute ");
    	        	replica_logger.debug(returnValue);
    	        }
    	     }
    	     catch (Exception e)
    	     {
    	    	 replica_logger.error(e);
    	    	 throw new WTException(e, "Failed to execute ContentUpgradeCommand " + command.toString());
    	     }
    	 }
    	 PayloadShippingItem payloadShippingItem = ShippingHelper.service.createPayloadShippingItem();
		try {
			payloadShippingItem.setPayload(new ObjectIS(returnValue));
		} catch (WTPropertyVetoException e) {
			replica_logger.error("Failed to set payload " , e);
			throw new WTException(e);
		}
		return payloadShippingItem;
	}
	
	
	/**
	 * Adds delta to a folder's count under a lock on its count object, so concurrent calls of this
	 * method do not lose updates. A folder with no entry is left alone without error, and a result
	 * below zero throws and keeps the old count. With count 3, delta +1 gives 4 and delta -5
	 * throws.
	 */
	public static void updateNoOfFilesCount(String site, long folderId, int delta) throws WTException
    {
    	String currkey = site + folderId;
    	ReplicaFolderFileCountInfo replicaFolderFileCountInfo = _folderToFileCountMap.get(currkey);
    	if(replicaFolderFileCountInfo != null)
    	{
    		synchronized(replicaFolderFileCountInfo)
    		{
    			int newCount = replicaFolderFileCountInfo.getFileCount() + delta;
        		if(newCount < 0)
        		{
        			throw new WTException("The file count in folder " + folderId +" cannot be less than zero.");
        		}
        		replicaFolderFileCountInfo.setFileCount(newCount);
    		
    			replica_logger.debug("Updated file count for folder: " + folderId + " is " + newCount + " files.");
        		return ;
    		}
    	}
    }
    
	/**
	 * Mutable holder, so a count can change in place inside the concurrent map; -1 means the
	 * listing failed.
	 */
	private static class ReplicaFolderFileCountInfo {
		int fileCount;
		
		public ReplicaFolderFileCountInfo(int fileCount)
		{
			this.fileCount = fileCount;
		}
		
		public int getFileCount()
		{
			return fileCount;
		}

		public void setFileCount(int fileCount)
		{
			this.fileCount = fileCount;
		}
		
	}

}
