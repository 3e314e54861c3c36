/*
 * Finds content files in vault folders that no database row references, on the master or on a
 * replica site, and then previews, moves or deletes them. A command-line run (main, processArgs,
 * process) or a cleanUpRemoteFolder entry point reaches serverSide_cleanUpRemoteFolder. That
 * method takes a single lock row and writes the sorted sequence numbers of referenced items to a
 * temp file framed by a header and a footer. It then either processes the file locally through
 * cleanUpFilesInMaster or ships it to the replica, where cleanUpFilesInReplica runs. Both paths
 * list the folder files, merge them against the referenced stream, act on the rest, and return
 * statistics through cleanUpFilesInReplicaComplete, which parks them in hashObjects__ by folder id
 * for the server side to collect. The operation, output writer and log names are static state
 * shared by every call.
 */
package wt.fv;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import wt.access.NotAuthorizedException;
import wt.content.ApplicationData;
import wt.content.Streamed;
import wt.fc.PagingQueryResult;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.RootFolderDesc;
import wt.fv.master.MasterHelper;
import wt.fv.master.MasterLog;
import wt.fv.master.MasteredOnReplicaItem;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.fv.replica.ReplicaLog;
import wt.fv.replica.ReplicaServerHelper;
import wt.fv.replica.StandardReplicaService;
import wt.inf.container.WTContainerHelper;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.StandardInterSvrComService;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileFilter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ObjectStorageException;
import wt.org.WTPrincipalReference;
import wt.pom.DBProperties;
import wt.pom.Transaction;
import wt.query.BasicPageableQuerySpec;
import wt.query.ClassAttribute;
import wt.query.ClassViewExpression;
import wt.query.CompoundQuerySpec;
import wt.query.OrderBy;
import wt.query.PageableQuerySpec;
import wt.query.PagingSessionSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.services.LightweightServiceHelper;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.FileIS;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.PayloadShippingItem;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;
import wt.wrmf.delivery.WTDeliveryException;

/**
 * 
 * This class transfers the ReferencedFiles to the Replica Site and generate the
 * response file from the Replica Site. It also lists the files in the folder(s)
 * and the difference between the Referenced Files and the files in the
 * folder(s) of the Replica Site gives the list of Unreferenced Files. This
 * logic is used for both CC Implementation and Simple Mounts.
 */
public class ReplicaCleanUp implements RemoteAccess {
    /** Operation chosen by the user (preview, move or delete) */
    private static int operation__ = -1;

    /** Holds the type of object the user is moving/deleting. */

    private static int targetType__ = 0;

    /** Cleanup target: a single folder */
    public static final int CLEANUP_FOLDER = 1;

    /** Cleanup target: all folders of a vault */
    public static final int CLEANUP_VAULT = 2;

    /** Cleanup target: all folders of a site */
    public static final int CLEANUP_SITE = 3;

    /** Move operation of Replica Preview utility */
    public static final int MOVE_OPERATION = 4;

    /** Delete operation of Replica Preview utility */
    public static final int DELETE_OPERATION = 5;

    /** Preview operation of Replica Preview utility */
    public static final int PREVIEW_OPERATION = 6;

    /** name of the vault or folder user wants to move or delete */
    private static String targetName__ = "";

    /** user's preference to use console or file as output stream */
    private static boolean logToFile__ = false;

    /** user's preferred file name for storing output */
    private static String logFileName__ = "";

    /** print writer to which output will go during execution */
    private static PrintWriter outWriter__ = null;

    /**
     * Resource bundle for the WTException messages raised here, such as the lock errors and the
     * missing header or footer of the referenced-items stream.
     */
    private static final String RESOURCE = "wt.fv.fvResource";

    /**
     * True inside the method server; chooses between direct calls and RemoteMethodServer
     * invocation, and gates creation of the log directory in the static block.
     */
    static final boolean SERVER = RemoteMethodServer.ServerFlag;

    private static final String CLASSNAME = ReplicaCleanUp.class.getName();

    /**
     * Resource bundle used only to wrap remote invocation failures, with message key "0" and the
     * invoked method name as parameter.
     */
    private static final String FC_RESOURCE = "wt.fc.fcResource";
    
    /**
     * Separator between folder paths in the string given to findUnreferencedFiles and
     * processUnreferencedFiles; "a;b" names two directories that are searched for files of the
     * same sequence numbers.
     */
    private static final String BACKUPED_FILE_NAMES_DELIMITER = ";";
    
    /** The name of a directory where unreferenced files are moved. */
    private static final String UNREFERENCED_DIRECTORY	= ".unreferenced";


    /** This contains all the classes to be excluded from query */
    private static List excludedList__ = new ArrayList();

    static {
	// Filled once at class load; buildFirstCompound passes this list to exclude these classes from
	// a Streamed class view.
	excludedList__.add(MasteredOnReplicaItem.class);
    }

    /**
     * Prefix of the temp file holding referenced sequence numbers; getUniqueRefItemFileName
     * appends folder id, time and a random number to it.
     */
    private static final String TEMP_FILE_NAME = "ReferencedFiles";
    
    /**
     * Value of the wt.temp property, read in the static block; directory of the referenced-items
     * temp files.
     */
    private static String WT_TEMP__ = "";    
    
    /**
     * Statistics handed in by cleanUpFilesInReplicaComplete, keyed by folder object id;
     * serverSide_cleanUpRemoteFolder removes the entry for its folder, and a missing entry makes
     * that folder FAILED.
     */
    private static HashMap <Long, RemoteSiteCleanUpStatistics>  hashObjects__; 

    /**
     * Audit log writer replaced by each createAndOpenLog call; methods that write through it
     * expect that call to have happened first in this JVM, since it starts as null.
     */
    private static VaultCleanupAuditLogger logFileWriter = null;    

    /**
     * Name returned by the latest logFileWriter.openLog; recorded in audit rows, reported as the
     * detailed log path, and on a replica read back to send to the master.
     */
    public static String logFileName="";
    
    /**
     * Directory under wt.logs.dir for per-run output files named log_<start millis>.log; set only
     * in the server JVM.
     */
    private static String logFileDir = "";
    
    /**
     * Shared generator for the 0 to 999 suffix of temp file names.
     */
    private static Random random = new Random();

    static {                
        // Runs once at class load; any failure becomes ExceptionInInitializerError, so the class
        // cannot be used at all when the properties cannot be read.
        try {
            WTProperties props1 = WTProperties.getLocalProperties();
            WT_TEMP__ = props1.getProperty("wt.temp");
            if(SERVER){
        	String logDir = props1.getProperty("wt.logs.dir");
            	logFileDir = logDir+File.separator+"RemoveUnreferencedFiles";
            	// mkdir creates only the last directory level, so it succeeds only when
            	// wt.logs.dir itself already exists.
            	File logDirFile = new File(logFileDir);
		if (!logDirFile.exists()) {
		     logDirFile.mkdir();
		}
	    }
            hashObjects__   = new HashMap<Long, RemoteSiteCleanUpStatistics>();
	    
        }
	catch (Throwable thr) {
	    System.out.println("Error while initializing properties..." + thr);
	    throw new ExceptionInInitializerError(thr);
	}
    }

    /**
    * This method is the starting point for the application
    */
    @SuppressWarnings("deprecation")
    public static void main(String args[]) {
	// Initialises the client context before any server call; the command-line arguments are not
	// passed to it.
	WTContext.init(new String[0]);

	if (args.length == 0) {
	    System.out.println("Exiting. No arguments specified.");
	    usage();
	    return;
	}

	// Accepts three to five arguments: operation, target switch, target name and optionally -o
	// with a file name; "-move -v VaultA -o /tmp/out.log" has five.
	if (args.length < 3 || args.length > 5) {
	    System.out.println("Exiting. Correct arguments not specified.");
	    usage();
	    return;
	}

	// processArgs fills the static operation, target and output settings that process() reads, so
	// it must run first.
	if (!processArgs(args)) {
	    usage();
	    return;
	}

	try {
	    String targetTypeText = "";
	    // Label used only in log text; an unrecognised target type leaves it empty.
	    switch (targetType__) {
	    case CLEANUP_FOLDER:
		targetTypeText = "Replica Folder";
		break;
	    case CLEANUP_VAULT:
		targetTypeText = "Replica Vault";
		break;
	    case CLEANUP_SITE:
		targetTypeText = "Replica Site";
		break;
	    default:
		break;
	    }

	    if (operation__ == PREVIEW_OPERATION) {
		log("Starting preview of " + targetTypeText + " [" + targetName__ + "]...");
	    } else if (operation__ == MOVE_OPERATION) {
		log("Starting cleanup of " + targetTypeText + " [" + targetName__ + "]...");
	    } else if (operation__ == DELETE_OPERATION) {
		log("Starting cleanup of " + targetTypeText + " [" + targetName__ + "]...");
	    }

	    // process() may end the JVM itself with -1 when the target name matches nothing.
	    process();

	    StringBuffer sb = new StringBuffer();

	    if (operation__ == PREVIEW_OPERATION) {
		sb.append("Preview of ");
	    } else if (operation__ == MOVE_OPERATION) {
		sb.append("Cleanup of ");
	    } else if (operation__ == DELETE_OPERATION) {
		sb.append("Cleanup of ");
	    }
	    sb.append(targetName__);
	    sb.append(" started. Please check the Event Manager window for results.");

	    // Without -o, logToFile__ is false and log() writes nothing, so this message reaches only
	    // an output file.
	    log(sb.toString());

	    // Flushes and closes the output writer before exit code 0; the exception path skips this
	    // and exits with -1.
	    doCleanUp();
	    System.exit(0);
	} catch (WTException wte) {
	    System.out.println("Execution completed with exception!!!!");
	    wte.printStackTrace();
	}
	System.exit(-1);
    }

    protected static void checkAdminUser() throws WTException {
	// Runs _server_checkAdminUser in the server through the lightweight service; a
	// non-administrator gets the WTException below, which stops process() before any query.
	LightweightServiceHelper.invoke("_server_checkAdminUser", CLASSNAME, null, null);
    }

    public static void _server_checkAdminUser() throws WTException {
	try {
	    // setAdministrator throws NotAuthorizedException for callers outside the Administrators
	    // group; it is rethrown with a readable message.
	    SessionHelper.manager.setAdministrator();
	} catch (NotAuthorizedException e) {
	    throw new WTException(e,
		    "This tool can only be run by a user in the Administrators group, please relogin with an administrator username and password");
	}
    }
    
    public static boolean processArgs(String[] args) {
	boolean retVal = true;
	// Arguments are read by position; the first three are trimmed and required, the fourth and
	// fifth default to empty strings. The caller must pass at least three entries, as main checks,
	// or args[2] fails.
	String firstArg = args[0].trim();
	String secondArg = args[1].trim();
	String thirdArg = args[2].trim();
	String fourthArg = "";
	String fifthArg = "";

	if (args.length > 3) {
	    fourthArg = args[3];
	}

	if (args.length == 5) {
	    fifthArg = args[4];
	}

	// Matching ignores case, so "-MOVE" is accepted; anything else returns false and main prints
	// usage.
	if (firstArg.equalsIgnoreCase("-preview")) {
	    operation__ = PREVIEW_OPERATION;
	} else if (firstArg.equalsIgnoreCase("-move")) {
	    operation__ = MOVE_OPERATION;
	} else if (firstArg.equalsIgnoreCase("-delete")) {
	    operation__ = DELETE_OPERATION;
	} else {
	    System.out.println("ERROR!!!: Argument [" + firstArg + "] is not valid");
	    return false;
	}

	// Only -f/-folder and -v/-vault are recognised, so CLEANUP_SITE is never selected from the
	// command line.
	if (secondArg.equalsIgnoreCase("-f") || secondArg.equalsIgnoreCase("-folder")) {
	    targetType__ = CLEANUP_FOLDER;
	} else if (secondArg.equalsIgnoreCase("-v") || secondArg.equalsIgnoreCase("-vault")) {
	    targetType__ = CLEANUP_VAULT;
	} else {
	    System.out.println("ERROR!!!: Argument [" + secondArg + "] is not valid");
	    return false;
	}

	// The value is trimmed first, so an all-blank name such as "  " is rejected as well.
	if (thirdArg.equals("")) {
	    System.out.println("ERROR!!!: Argument [" + thirdArg + "] is not valid");
	    return false;
	}

	targetName__ = thirdArg;

	// "-o" with no fifth argument leaves logFileName__ empty, so createLogFile prompts on standard
	// input; its false result, for example at end of input, makes main print usage.
	if (fourthArg.equalsIgnoreCase("-o") || fourthArg.equalsIgnoreCase("-output")) {
	    logToFile__ = true;
	    logFileName__ = fifthArg;
	    retVal = createLogFile();
	} else if (fourthArg.equals("")) {
	    retVal = true;
	} else {
	    System.out.println("ERROR!!!: Argument [" + fourthArg + "] is not valid");
	    return false;
	}

	return retVal;
    }

    

    /*
     * This is the helper method to process the arguments of the ReplicaCleanUp
     */
    private static void process() throws WTException {

	// Fails before any query for callers who are not administrators.
	checkAdminUser();

	Vector resultVector = new Vector();

	Vault vault = null;

	Site site = null;

	List hiddenFolders = new ArrayList();

	// Builds the folder list: one named folder, every folder of a named vault, or every folder of
	// every vault of a named site; a name that matches nothing ends the JVM with -1.
	switch (targetType__) {
	case ReplicaCleanUp.CLEANUP_FOLDER:
	    FileFolder folder = getFileFolderByName(targetName__);
	    if (folder == null) System.exit(-1);
	    resultVector.add(folder);
	    break;
	case ReplicaCleanUp.CLEANUP_VAULT:
	    vault = getVaultByName(targetName__);
	    if (vault == null) System.exit(-1);
	    site = vault.getSite();
	    resultVector = MasterHelper.service.getFolders(site, vault);
	    break;
	case ReplicaCleanUp.CLEANUP_SITE:
	    site = getSiteByName(targetName__);
	    if (site == null) System.exit(-1);
	    Vector vaultVector = doGetVaults(site);
	    for (Enumeration enumeration = vaultVector.elements(); enumeration.hasMoreElements();) {
		vault = (Vault) enumeration.nextElement();
		resultVector.addAll(MasterHelper.service.getFolders(site, vault));
	    }
	    break;
	default:
	    break;
	}

	FileFolder folder;
	// The increment clause runs after each body, so each folder is printed and then a
	// RemoveUnreferencedFilesTask is requested for it with the chosen operation; an empty list
	// requests nothing.
	for (Enumeration enumeration = resultVector.elements(); enumeration.hasMoreElements(); serverRequestor_createRemoteSiteCleanUpTask(folder,
		operation__)) {
	    folder = (FileFolder) enumeration.nextElement();
	    System.out.println("Folder Name = " + folder.getName());
	}

    }

    /**
     * Cleans up the folders of all vaults of the given site.
     * 
     * @param site
     *            the site whose vaults are cleaned up.
     * @param operation
     *            , preview/move/delete.
     */
    public static synchronized ArrayList cleanUpRemoteFolder(Site site, int operation) throws WTException {
	// Concatenates the per-folder statistics of every vault of the site; each vault call opens and
	// closes its own output file.
	ArrayList retval = new ArrayList();
	MasterLog.writeLog("Getting vaults for the site " + site);
	Vector vaultVector = doGetVaults(site);
	for (Enumeration enumeration = vaultVector.elements(); enumeration.hasMoreElements();) {
	    Vault vault = (Vault) enumeration.nextElement();
	    retval.addAll(cleanUpRemoteFolder(vault, operation));
	}
	return retval;
    }

    /**
     * This method cleans up folders for remote vault
     * @param operation -  preview/move/delete.
     */
    public static synchronized ArrayList cleanUpRemoteFolder(Vault vault, Integer operation) throws WTException {
	// Unboxes the operation, so a null Integer throws NullPointerException.
	return cleanUpRemoteFolder(vault, operation.intValue());
    }

    /**
     * This method cleans up folders for remote vault
     * @param operation -  preview/move/delete.
     */
    public static synchronized ArrayList cleanUpRemoteFolder(Vault vault, int operation) throws WTException {
	// Runs with no user name or argument text, so those two log lines are skipped.
	return cleanUpRemoteFolder(vault, operation, null, null);
    }
    
    /**
     * Cleans up all folders of the given vault, audits the cleanup and
     * writes the results to a log file.
     * 
     * @param vault
     *            the vault whose folders are cleaned up.
     * @param operation
     *            , preview/move/delete.
     */
    public static synchronized ArrayList cleanUpRemoteFolder(Vault vault, int operation, String userName, String cmdArg) throws WTException {
	long stTime = System.currentTimeMillis();
	// The start time names the output file; a start at 123456 ms gives log_123456.log inside
	// logFileDir.
	logFileName__ = logFileDir+File.separator + "log_"+stTime+".log";
	logToFile__ = true;
	// Opens outWriter__ on that file; the log() calls below write only if it succeeded.
	createLogFile();
	log("Operation Start Time: "+(new Date(stTime)));
	if(userName!=null){
	    log("User: "+userName);	
	}
	log("Arguments:");
	if(operation == MOVE_OPERATION){
	    log("\t-move");
	}else if(operation == DELETE_OPERATION) {
	    log("\t-delete");
	}else if (operation == PREVIEW_OPERATION){
	    log("\t-preview");
	}
	    
	if(cmdArg!=null){
	    log("\t"+cmdArg);	
	}
	
	ArrayList retval = new ArrayList();
	MasterLog.writeLog("Getting folders for the vault " + vault);
	Vector resultVector = MasterHelper.service.getFolders(vault.getSite(), vault);
	RemoteSiteCleanUpStatistics folderStats = null;
	Enumeration enumeration = resultVector.elements();

	Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	WTPrincipalReference callingPrincipalref = null;
	  
	WTCollection wtc = new WTHashSet();
	ArrayList logFileNameList = new ArrayList();
	while (enumeration.hasMoreElements()) {
	    FileFolder folder = (FileFolder) enumeration.nextElement();
	    // With isBulk true and printLog false, the folder call neither audits nor opens its own
	    // output file, so this method writes one audit row per folder and one combined output
	    // file.
	    folderStats = cleanUpRemoteFolder(folder, operation,true,userName, cmdArg, false);
	    
	    // The principal is read again for each folder and identifies the session user in the audit
	    // row.
	    callingPrincipalref = WTPrincipalReference.newWTPrincipalReference();      
	    callingPrincipalref.setObject(SessionHelper.getPrincipal());
	    
	    // Previews are not audited; logFileName holds whatever log name createAndOpenLog last set
	    // in this JVM.
	    if(operation != PREVIEW_OPERATION){
		wtc.add(new VaultCleanUpAuditHelper(CleanupType.REMOVE_UR_VAULT, callingPrincipalref, timestamp, new Timestamp(System.currentTimeMillis()), folderStats.getSiteName(), folderStats.getVaultName(), folderStats.getFolderName(), logFileName, false).auditVaultCleanup());
	    }
	    
	    retval.add(folderStats);
	    logFileNameList.add(logFileName);
	}
	
	// One end time is stamped on all audit rows after every folder has finished.
	Timestamp timestamp1 = new Timestamp(System.currentTimeMillis());
	
	Iterator toBeAudited = wtc.persistableIterator();
	VaultCleanupAuditLogs audit = null;
	
	while (toBeAudited.hasNext()) {
	 audit = (VaultCleanupAuditLogs) toBeAudited.next();
	 audit.setExecutionEndTime(timestamp1);
	 
	}
	    
	// All audit rows are modified in one transaction; a failure is only printed, and the results
	// are still logged and returned.
	try{
	    Transaction trx5 = new Transaction();
	    trx5.start();
	    PersistenceHelper.manager.modify(wtc);
	    trx5.commit();
	    trx5 = null;
	    audit = null;
            toBeAudited =  null;
            wtc = null;
	} catch(Exception e){
	    if (outWriter__ != null) {
		e.printStackTrace(outWriter__);
	    }
	    
	    e.printStackTrace();;
	}
	// proccessedFiles indexes logFileNameList in step with retval, since both lists got one entry
	// per folder in the same order.
	int proccessedFiles = 0;
	log("Cleanup of "+ vault.getName()+" done. Following are the results :- ");
	log("---------------------------------------------------------------------");
	Iterator iterator = retval.iterator();
	while (iterator.hasNext()) {
	    String fileName=(String)logFileNameList.get(proccessedFiles);
	    log("Detailed log can be found in file: "+new File(fileName).getAbsolutePath());
	    RemoteSiteCleanUpStatistics stats = (RemoteSiteCleanUpStatistics) iterator.next();
	    stats.print(outWriter__);
	    proccessedFiles							 += 1;
	}	
	long edTime = System.currentTimeMillis();
	log("Operation End Time: "+new Date(edTime));
	// Integer division truncates, so 2,999 ms reports 0 sec and 12,500 ms reports 12 sec.
	log("Time taken to complete Operation: "+(edTime-stTime)/1000 +" sec");	
	
	// Closes the output file; logToFile__ is reset so later log() calls write nothing until a new
	// file is opened.
	doCleanUp();
	logToFile__ = false;
	
	return retval;
    }

    /**
     * Cleans up a single folder.
     * 
     * @param folder
     *            , apart from representing replica folder object in master it
     *            contains site, vault, vault folder information as well.
     * @param operation
     *            , preview/move/delete.
     */
    public static synchronized RemoteSiteCleanUpStatistics cleanUpRemoteFolder(FileFolder folder, int operation, boolean isBulk) throws WTException {
	// Delegates with no user name or argument text; printLog becomes true in the next overload.
	return cleanUpRemoteFolder(folder, operation,isBulk,null,null);
    }
    
    /**
     * Cleans up a single folder.
     * 
     * @param folder
     *            , apart from representing replica folder object in master it
     *            contains site, vault, vault folder information as well.
     * @param operation
     *            , preview/move/delete.
     */
    public static synchronized RemoteSiteCleanUpStatistics cleanUpRemoteFolder(FileFolder folder, int operation, boolean isBulk, String userName, String cmdArg) throws WTException {
	// printLog true: a single-folder cleanup writes its own output file with start time, arguments
	// and summary.
	return cleanUpRemoteFolder(folder, operation,isBulk, userName, cmdArg,true);
    }
    /**
     * Cleans up a single folder; audits the cleanup unless it is part of a
     * bulk run and writes a log file when printLog is set.
     * 
     * @param folder
     *            , apart from representing replica folder object in master it
     *            contains site, vault, vault folder information as well.
     * @param operation
     *            , preview/move/delete.
     */
    private static synchronized RemoteSiteCleanUpStatistics cleanUpRemoteFolder(FileFolder folder, int operation, boolean isBulk, String userName, String cmdArg,boolean printLog) throws WTException {
	long stTime = System.currentTimeMillis();
	// The output-file setup mirrors the vault method; bulk calls skip it because the vault method
	// owns the file.
	if(printLog){
	    logFileName__ = logFileDir + File.separator + "log_"+stTime+".log";
	    logToFile__ = true;
	    createLogFile();
	    log("Operation Start Time: "+(new Date(stTime)));
	    if(userName!=null){
	        log("User: "+userName);	
	    }
	    log("Arguments:");
	    if(operation == MOVE_OPERATION){
		log("\t-move");
	    }else if(operation == DELETE_OPERATION) {
		log("\t-delete");
	    }else if (operation == PREVIEW_OPERATION){
		log("\t-preview");
	    }
		
	    if(cmdArg!=null){
		log("\t"+cmdArg);	
	    }
	
	}
        
	
        ArrayList logFiles = new ArrayList();
	// Pre-filled with the folder so a failure below still returns statistics that name it.
	RemoteSiteCleanUpStatistics retval = new RemoteSiteCleanUpStatistics(folder);
        try {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            // Runs serverSide_cleanUpRemoteFolder directly in the server or through the method
            // server from a client.
            retval = serverRequestor_cleanUpRemoteFolder(folder, operation);
            // Only a single-folder, non-preview cleanup writes its REMOVE_UR_FOLDER audit row
            // here; bulk runs are audited by the vault method.
            if(isBulk == false){
        	WTPrincipalReference callingPrincipalref = WTPrincipalReference.newWTPrincipalReference();      
        	callingPrincipalref.setObject(SessionHelper.getPrincipal());
        		
        	if(operation != PREVIEW_OPERATION){        		
        	    VaultCleanUpAuditHelper vaultCleanUpAuditHelper = new VaultCleanUpAuditHelper(CleanupType.REMOVE_UR_FOLDER, callingPrincipalref, timestamp, new Timestamp(System.currentTimeMillis()), retval.getSiteName(), retval.getVaultName(), retval.getFolderName(), logFileName, false);
        	    vaultCleanUpAuditHelper.auditVaultCleanup();
        	}
            
            }
        }catch (Exception error) {
            if (outWriter__ != null) {
        	error.printStackTrace(outWriter__);
            }
            // A preview failing with this deserialization class mismatch is reported as
            // INCOMPATIBLE_REPLICA; any other exception gives FAILED, and neither is rethrown.
            if(operation == PREVIEW_OPERATION && error.getMessage().contains("java.io.InvalidClassException: wt.fv.RemoteSiteCleanUpStatistics")){  
        	// When previewing an incompatible replica, InvalidClassException is thrown on master. 
            	retval.setStatus("INCOMPATIBLE_REPLICA");
            	retval.setFolder(folder);
            }else{
        	System.out.println("Error while cleaning up remote folder..." + error);
            	error.printStackTrace();
            	retval.setStatus("FAILED");
            	retval.setFolder(folder);	
            }	
        	
	}
        
        // Writes the summary and closes the file only when this call opened it.
        if(printLog){
	    log("Cleanup of " + folder.getName() + " done. Following are the results :- ");
	    log("---------------------------------------------------------------------");
	    log("Detailed logs can be found in file: "+new File(logFileName).getAbsolutePath());
	    retval.print(outWriter__);
	    long edTime = System.currentTimeMillis();
	    log("Operation End Time: "+new Date(edTime));
	    log("Time taken to complete Operation: "+(edTime-stTime)/1000 +" sec");	
	    
	    doCleanUp();
	    logToFile__ = false;
        }
	return retval;

    }

    /**
     * From a client, asks the method server to create and run a RemoveUnreferencedFilesTask for
     * the folder; in the server JVM only the log line is written. A WTException thrown by the
     * target is rethrown as is, anything else is wrapped with the method name.
     */
    public static void serverRequestor_createRemoteSiteCleanUpTask(Persistable folder, int Operation) throws WTException {
	MasterLog.writeLog("serverRequestor_createRemoteSiteCleanUpTask : ");

	if (!SERVER)
	    try {
		// Integer.class, not int, is declared, matching the boxed Operation placed in the argument
		// array.
		Class argTypes[] = { Persistable.class, Integer.class };
		Object args[] = { folder, Operation };
		RemoteMethodServer.getDefault().invoke("createAndRunTask", "com.ptc.windchill.enterprise.replication.server.RemoveUnreferencedFilesTask",
			null, argTypes, args);
	    } catch (InvocationTargetException ite) {
		Throwable targetException = ite.getTargetException();
		if (targetException instanceof WTException) {
		    throw (WTException) targetException;
		} else {
		    Object[] params = new Object[] { "createAndRunTask" };
		    throw new WTException(targetException, FC_RESOURCE, "0", params);
		}
	    } catch (RemoteException re) {
		Object[] params = new Object[] { "createAndRunTask" };
		throw new WTException(re, FC_RESOURCE, "0", params);
	    }
    }

    /**
     * Print the usage syntax on the console
     */
    private static void usage() {
	// The text lists -move and -delete; processArgs also accepts -preview.
	System.out.println("Replica Preview/CleanUp utility for unreferenced files.");
	System.out.print("Usage:");
	System.out.println(" java wt.fv.ReplicaCleanUp {-move/-delete} {-f/-v <foldername>/<vaultname>} [-o] [<fileNameWithPath>]");
	System.out.println("\nwhere options include:");
	System.out.println("      -move -f <foldername>    move all the unreferenced files of a folder to '.unreferenced' sub folder");
	System.out.println("      -move -v <vaultname>     move all the unreferenced files of a vault to '.unreferenced' sub folder");
	System.out.println("      -delete -f <foldername>  remove permanently all the unreferenced files of a folder");
	System.out.println("      -delete -v <vaultname>   remove permanently all the unreferenced files of a vault");
	System.out.println("      -o <fileNameWithPath>    create log file");
    }

    /**
     * A helper method to get FileFolder object given the name of the folder as
     * input.
     */
    private static FileFolder getFileFolderByName(String folderName) throws WTException {
	// Exact name match; when several folders share the name, the first row returned is used.
	QuerySpec qs = new QuerySpec(FileFolder.class);
	qs.appendWhere(new SearchCondition(FileFolder.class, "name", "=", folderName), 0);

	QueryResult qr = PersistenceHelper.manager.find(qs);
	if (!qr.hasMoreElements()) {
	    System.out.println("ERROR: RemoteFolder with name [" + folderName + "] does not exist.");
	    return null;
	} else {
	    return (FileFolder) qr.nextElement();
	}
    }

    /**
     * A helper method to get Site object given the name of the site as input.
     */
    private static Site getSiteByName(String siteName) throws WTException {
	Site site = null;

	QuerySpec qs = new QuerySpec(Site.class);
	// Exact name match; returns null after printing an error when no site has the name.
	qs.appendWhere(new SearchCondition(Site.class, "name", "=", siteName), 0);

	QueryResult qr = PersistenceHelper.manager.find(qs);
	if (qr.hasMoreElements()) {
	    site = (Site) qr.nextElement();
	} else {
	    System.out.println("ERROR: Site with name [" + siteName + "] does not exist.");
	}

	return site;
    }

    /**
     * A helper method to the get the Vault object given the name of the vault
     * as input.
     */
    private static Vault getVaultByName(String vaultName) throws WTException {
	QuerySpec qs = new QuerySpec(Vault.class);
	// Exact name match; returns null after printing an error when no vault has the name.
	qs.appendWhere(new SearchCondition(Vault.class, "name", "=", vaultName), 0);

	QueryResult qr = PersistenceHelper.manager.find(qs);
	if (!qr.hasMoreElements()) {
	    System.out.println("ERROR: Vault with name [" + vaultName + "] does not exist.");
	    return null;
	} else {
	    return (Vault) qr.nextElement();
	}
    }

    /**
     * Runs serverSide_cleanUpRemoteFolder directly on the server, otherwise
     * through the method server.
     * 
     * @see wt.fv.ReplicaCleanUp#serverSide_cleanUpRemoteFolder
     */
    private static RemoteSiteCleanUpStatistics serverRequestor_cleanUpRemoteFolder(FileFolder folder, int operation) throws WTException {
	// In the server the work runs in-process; a client sends the folder and a boxed operation with
	// Integer.TYPE, so the server resolves the overload taking an int.
	if (SERVER) { return serverSide_cleanUpRemoteFolder(folder, operation); }

	try {
	    Class argTypes[] = { FileFolder.class, Integer.TYPE };
	    Object args[] = { folder, new Integer(operation) };
	    return (RemoteSiteCleanUpStatistics) RemoteMethodServer.getDefault().invoke("serverSide_cleanUpRemoteFolder", CLASSNAME, null, argTypes, args);
	} catch (InvocationTargetException ite) {
	    // A WTException from the target is rethrown unchanged; other throwables are wrapped with
	    // the method name as message parameter.
	    Throwable targetException = ite.getTargetException();
	    if (targetException instanceof WTException) {
		throw (WTException) targetException;
	    } else {
		Object[] params = new Object[] { "serverSide_cleanUpRemoteFolder" };
		throw new WTException(targetException, FC_RESOURCE, "0", params);
	    }
	} catch (RemoteException re) {
	    Object[] params = new Object[] { "serverSide_cleanUpRemoteFolder" };
	    throw new WTException(re, FC_RESOURCE, "0", params);
	}

    }

    private static void log(String message) {
	// Messages go only to the output file; with logging off or no writer they are dropped, not
	// printed to the console.
	if (logToFile__ == true && outWriter__ != null) {
	    outWriter__.println(message);
	    outWriter__.flush();
	}
    }

    /**
     * Asks the user for filename where to store the output. This method is used
     * if user asked to write output in user specified file and not in console.
     */
    private static boolean createLogFile() {
	boolean retval = false;	

	// When no name was given, one line is read from standard input; end of input yields null, and
	// the method reports an improper file and returns false.
	if (logFileName__.equals("")) {
	    System.out.println("   Please enter the full file name of the file to store the output.");
	    System.out.println("   Enter full file name: ");
	    try {
		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader br = new BufferedReader(isr);
		logFileName__ = br.readLine();
	    } catch (Exception err) {
		log("Error Reading input. Exiting.");
		err.printStackTrace();
	    }	
	}
	
	

	try {
	    if (logFileName__ != null) {
		logFileName__ = logFileName__.trim();
		// Exit codes tell the failures apart: -1 a blank name, -2 a name with no parent directory
		// such as "out.log", -3 directories that could not be created, -4 a file that could not be
		// created.
		if (logFileName__.length() < 1) {
		    System.out.println("Improper file specified [" + logFileName__ + "]. Exiting.");
		    System.exit(-1);
		} else {
		    File logFile = new File(logFileName__);
		    if (!logFile.exists()) {
			File parentF = logFile.getParentFile();
			if (parentF == null) {
			    System.out.println("File[" + logFileName__ + "] did not contain full path. Exiting.");
			    System.exit(-2);
			}

			if (!parentF.exists()) {
			    if (!parentF.mkdirs()) {
				System.out.println("Could not create folder structure for the file[" + logFileName__ + "]. Exiting.");
				System.exit(-3);
			    }
			}

			if (!logFile.createNewFile()) {
			    System.out.println("Could not create the file to store the output. Exiting.");
			    System.exit(-4);
			} else {
			    MasterLog.writeLog("Created the output file [" + logFileName__ + "]");
			}
		    }
		    MasterLog.writeLog("Output file is: " + logFile.getAbsolutePath());
		    // FileWriter truncates an existing file, so rerunning with the same name replaces
		    // earlier output.
		    FileWriter fw = new FileWriter(logFile);
		    outWriter__ = new PrintWriter(fw);
		    retval = true;
		}
	    } else {
		System.out.println("Improper file specified [" + logFileName__ + "]. Exiting.");
	    }
	} catch (IOException ioex) {
	    // This message reaches only a writer left open by an earlier call; the method then returns
	    // false.
	    log("Error setting up output file. Exiting.");
	    ioex.printStackTrace();
	}
	return retval;
    }

    /**
     * Closes the print writer.
     */
    private static void doCleanUp() {
	// The field is not cleared, so a later log() writes to a closed PrintWriter, which sets its
	// error flag instead of throwing.
	if (outWriter__ != null) {
	    outWriter__.flush();
	    outWriter__.close();
	}
    }

    /**
     * This method cleans up unreferenced files in a folder. The referenced
     * items are collected here; they are processed locally when the site is
     * the local master, otherwise they are shipped to the replica site.
     */
    public static RemoteSiteCleanUpStatistics serverSide_cleanUpRemoteFolder(FileFolder inputFolder, int operation) throws WTException {
	RemoteSiteCleanUpStatistics stats = new RemoteSiteCleanUpStatistics();
	boolean acquiredLock = false;
	File fileUnRefSrc = null;
	try {
		// The lock is one table row shared by all folders, so any second cleanup fails with
		// REMOVE_UNFER_JOB_RUNNING until this one releases it in the finally block.
		acquiredLock = acquireLock(inputFolder);
		if(!acquiredLock){
			throw new WTException(RESOURCE, "REMOVE_UNFER_JOB_RUNNING", new Object[] { inputFolder });
		}
		MasterLog.openLog();
		ReplicaLog.openLog();
		// Also the name of the audit log; it is sent to the replica so both sites write their logs
		// under the same name.
		String uniqueString = generateUniqueString(inputFolder);
		createAndOpenLog(uniqueString);
		// Checked after the lock is taken; the NotAuthorizedException is wrapped by the catch
		// below and the lock is still released.
		if (!WTContainerHelper.service.isAdministrator(WTContainerHelper.service.getExchangeRef(), SessionHelper.getPrincipal())){
		    throw new NotAuthorizedException();
		}
		long testTimer = System.currentTimeMillis();
		Long folderId;
		String folderName = inputFolder.getName();
		// Object id of the folder; it keys hashObjects__ and is the id the replica uses to look
		// the folder up on the master.
		Long inputFolderId = new Long(PersistenceHelper.getObjectIdentifier(inputFolder).getId());
		if (operation == PREVIEW_OPERATION) {
		    MasterLog.writeLog("serverSide_cleanUpRemoteFolder: Previewing unreferenced Files in " + folderName);
		} else if (operation == MOVE_OPERATION) {
		    MasterLog.writeLog("serverSide_cleanUpRemoteFolder: Moving unreferenced Files in " + folderName);
		} else if (operation == DELETE_OPERATION) {
		    MasterLog.writeLog("serverSide_cleanUpRemoteFolder: Deleting unreferenced Files in " + folderName);
		    logFileWriter.writeLine("###############Logging started for Remove Unreference Task for folder " +folderName+" ###############");
		    logFileWriter.writeLine("serverSide_cleanUpRemoteFolder: Deleting unreferenced Files in " + folderName);
		}
		folderId = inputFolderId;
		Vault vault = inputFolder.getVault();
		Site site = vault.getSite();
		// An offline site returns FAILED statistics at once; the finally block still closes the
		// logs and releases the lock.
		if (site.getStatus() == Site.OFFLINE) {
		    MasterLog.writeLog("Site [" + site.getName() + "] is offline.");
		    MasterLog.writeLog("Aborting Cleanup.");
		    logFileWriter.writeLine("Site [" + site.getName() + "] is offline.");
		    logFileWriter.writeLine("Aborting Cleanup.");
		    stats.setFolderName(folderName);
		    stats.setVaultName(vault.getName());
		    stats.setSiteName(site.getName());
		    stats.setFolder(inputFolder);
		    stats.setStatus("FAILED");
		    return stats;
		}

		FileInputStream refStream = null;
        // Temp file of referenced sequence numbers, deleted in the finally block once used.
        fileUnRefSrc = getAllReferencedItems(inputFolder);          
		MasterLog.writeLog("serverSide_cleanUpRemoteFolder: Vault Name=" + vault.getName());
		MasterLog.writeLog("serverSide_cleanUpRemoteFolder: Folder Name=" + inputFolder);
		logFileWriter.writeLine("serverSide_cleanUpRemoteFolder: Vault Name=" + vault.getName());
		logFileWriter.writeLine("serverSide_cleanUpRemoteFolder: Folder Name==" + inputFolder);
		// Local master: the folder is scanned within this call, and cleanUpFilesInMaster stores
		// its statistics in hashObjects__ before returning.
		if (site.isLocalMaster()) {
		    MasterLog.writeLog("serverSide_cleanUpRemoteFolder: Calling cleanUpFilesInMaster...");
		    logFileWriter.writeLine("serverSide_cleanUpRemoteFolder: Calling cleanUpFilesInMaster...");
		    refStream = new FileInputStream(fileUnRefSrc);
		    // The stream is closed even when the local cleanup throws.
		    try {
			cleanUpFilesInMaster(inputFolder, new Integer(operation), StandardInterSvrComService.MASTER_URL, refStream);
		    } finally {
			refStream.close();
		    }
		    MasterLog.writeLog("Processed - " + "Unreferenced Files to Site [ " + site.getUrl() + "]");
		    logFileWriter.writeLine("Processed - " + "Unreferenced Files to Site [ " + site.getUrl() + "]");
		} else {
		    MasterLog.writeLog("serverSide_cleanUpRemoteFolder: Calling cleanUpFilesInReplica...");
		    // Otherwise the file is shipped as the payload of a call to cleanUpFilesInReplica on
		    // the replica; the descriptor lists four arguments and the referenced stream travels
		    // as the payload.
		    FileIS fileIS = new FileIS(fileUnRefSrc);
		    PayloadShippingItem item = ShippingHelper.service.createPayloadShippingItem();
		    SiteAddress sAddr = SiteAddress.newSiteAddress();
		    sAddr.setAddress(vault.getSite().getUrl());
		    MethodInvocationDesc methodDesc = MethodInvocationDesc.newMethodInvocationDesc();
		    methodDesc.setTargetClass("wt.fv.ReplicaCleanUp");		    
		    methodDesc.setTargetMethod("cleanUpFilesInReplica");
			String types[]   = new String[4];
			types[0] = Long.class.getName();
			types[1] = Integer.class.getName();
			types[2] = String.class.getName();		
			types[3] = String.class.getName();
		    methodDesc.setArgTypes(types);
		    Serializable arguments[] =  new Serializable[4];
			arguments[0] = folderId;
			arguments[1] = new Integer(operation);
			arguments[2] = StandardInterSvrComService.MASTER_URL;
			arguments[3] = uniqueString;
		    methodDesc.setArgs(arguments);
		    item.setDesc(methodDesc);
		    item.setPayload(fileIS);
		    TransportType transport = TransportType.newTransportType();
		    transport.setTransportType(null);
		    ShippingHelper.service.sendImmediateItem(item, sAddr, transport);
		    MasterLog.writeLog("Processed - " + "Unreferenced Files to Site [ " + vault.getSite().getUrl() + "]");
		    logFileWriter.writeLine("Processed - " + "Unreferenced Files to Site [ " + vault.getSite().getUrl() + "]");
		    logFileWriter.writeLine("###############Logging ends for Remove Unreference Task for folder " +folderName+" ###############");
		}
		System.out.println("removeing stats in hashObjects for key = " + folderId);
		// Statistics exist only if cleanUpFilesInReplicaComplete ran for this folder id before
		// this point; without them, including after a failed local scan, the folder is FAILED.
		if (!hashObjects__.containsKey(folderId)) {
		    MasterLog.writeLog("Warning: RemoteSiteCleanUpStatistics Not Found for folder " + inputFolder);
		    stats.setFolderName(folderName);
		    stats.setVaultName(vault.getName());
		    stats.setSiteName(site.getName());
		    stats.setFolder(inputFolder);
		    stats.setStatus("FAILED");
		    return stats;
		}
		// Removing the entry keeps a later run for the same folder from reading these results.
		stats = hashObjects__.remove(folderId);
		
		stats.setFolderName(folderName);
		stats.setVaultName(vault.getName());
		stats.setSiteName(site.getName());
		stats.setFolder(inputFolder);		

		// Any failed file marks the run COMPLETED_WITH_ERRORS; otherwise it is COMPLETED, even
		// when nothing was unreferenced.
		if(stats.getNoOfFailedFiles() > 0){
		    stats.setStatus("COMPLETED_WITH_ERRORS");
		}else{
		    stats.setStatus("COMPLETED");		    
		}

		long testTime = System.currentTimeMillis() - testTimer;
		MasterLog.writeLog("Replica Cleanup for folder " + folderName + " took " + testTime + " milliseconds.");
		ReplicaLog.writeLog("Replica Cleanup for folder " + folderName + " took " + testTime + " milliseconds.");
	   }catch (WTDeliveryException exc) {
	       System.out.println("ActionShippingItem - DELIVERY_FAILED");
	       System.out.println("Failure msg [" + exc.getLocalizedMessage() + "]");
	       throw new WTException(exc);
	   }catch (Exception ex) {	    
	       MasterLog.writeLog("Clean up remote folders failed.");
	       MasterLog.logException(ex);
	       throw new WTException(ex);	    
	   } finally {
		// Cleanup runs only when this call owns the lock; the nested finally makes releaseLock run
		// even when closing the logs or deleting the temp file throws.
		if(acquiredLock){
			try {
				MasterLog.closeLog();
				ReplicaLog.closeLog();
				logFileWriter.closeLog();
				if(fileUnRefSrc != null){
					fileUnRefSrc.delete();
				}
			} finally {
				releaseLock();
			}
		}
	   }
	return stats;
    }
    
    
     private static String generateUniqueString(FileFolder inputFolder) throws WTException {
	// Joins vault name, folder name and a number from 0 to 99, such as VaultA_Folder1_42, then
	// makes it file-name-safe; two runs can draw the same number.
	String folderName = inputFolder.getName();
	String vaultName = inputFolder.getVault().getName();
	Random generator = new Random();
	int randomint = generator.nextInt(100);
	String uniqueName = vaultName + "_" + folderName + "_" + randomint;
	return InterSvrComHelper.convertToValidFileName(uniqueName);
    }
    
    
    /**
     * This method returns a File object which is Sorted set of the Ref. item
     * Unique Sequence Numbers.
     * @see wt.fv.ReplicaCleanUp#findUnreferencedFiles
     * findUnreferencedFiles searches the ReferencedFiles Stream and files in
     *      the folder(s) of an StandardFvFolder[ Server Side ].
     */

	public static File getAllReferencedItems(FileFolder inputFolder) {
		// Chooses the replica query for ReplicaFolder and the FvItem query for any other folder,
		// which must then be an FvFolder.
		if (inputFolder instanceof ReplicaFolder) {
			return getAllReferencedItems((ReplicaFolder) inputFolder);
		} else {
			return getAllReferencedItems((FvFolder) inputFolder);
		}
	    }

    public static File getAllReferencedItems(FvFolder inputFolder) {
		long purgeAge = FvProperties.PURGE_UNREFERENCED_FVITEM_OLDER_THAN * 24 * 60 * 60 * 1000L;
		MasterLog.writeLog("In getAllReferencedItems..." + purgeAge);
		long inputFolderRefKey = PersistenceHelper.getObjectIdentifier(inputFolder).getId();
		File refFile = null;
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
		// Selects the sequence number of every FvItem in this folder that some ApplicationData row
		// points to through streamData; items without such a row are not written.
		QuerySpec qs = new QuerySpec();
	
		// include FvItem class
		int fvIndex = qs.appendClassList(FvItem.class, false);
		// include ApplicationData class
		int appDataIndex = qs.appendClassList(ApplicationData.class, false);
		//select unique sequence number from FVItem
		String USN = "USN"; 
		ClassAttribute classAtt = new ClassAttribute(FvItem.class,"uniqueSequenceNumber");
			classAtt.setColumnAlias(USN);
		qs.appendSelect(classAtt, new int[]{fvIndex}, false);
		int[] idxs = {appDataIndex, fvIndex};
		// append query for retrieving only referenced items
		qs.appendWhere(new SearchCondition(ApplicationData.class, "streamData.key.id", FvItem.class, "thePersistInfo.theObjectIdentifier.id"), idxs);
		qs.appendAnd();
		// restrict the items to the given folder
		int[] idxs1 = {fvIndex,-1};
		qs.appendWhere(new SearchCondition(FvItem.class, "folderReference.key.id", "=", inputFolderRefKey), idxs1);		
		// Sorted by sequence number; findUnreferencedFiles walks this stream and the folder
		// listing in step, so both must share one ascending order.
		qs.appendOrderBy(new OrderBy(classAtt, false));
		MasterLog.writeLog("FvFolder Referenced Item Query..." + qs.toString());
		
		String frn = getUniqueRefItemFileName(inputFolder);
		refFile = new File(frn);
	    fos = new FileOutputStream(refFile);
	    dos = new DataOutputStream(fos);
	    System.out.println("Writing to file " + refFile.getPath());

	    // Header marker; findUnreferencedFiles rejects a stream whose first value is not
	    // Long.MIN_VALUE.
	    dos.writeLong(Long.MIN_VALUE);

	    QueryResult qr = null;
	    long uniqueseqnumber = 0;
	    int queryCount = 0;
		// Page size falls back to 50,000 rows when QUERY_LIMIT is not positive.
		int queryPageSize = DBProperties.QUERY_LIMIT > 0 ? DBProperties.QUERY_LIMIT : 50000;
	    // The first page opens a paging session at offset 0; later pages reuse its id with offset
	    // equal to rows read so far. With 120,000 rows and pages of 50,000 the offsets are 0,
	    // 50,000 and 100,000, which gives 20,000 rows, then 120,000 returns nothing and the loop
	    // stops.
	    while (true) {
		if (qr == null) {
		    MasterLog.writeLog("Executing paging query qs = " + qs);
		    BasicPageableQuerySpec bpqs = new BasicPageableQuerySpec();
		    bpqs.setPrimaryStatement(qs);
		    bpqs.setOffset(0);
		    bpqs.setRange(queryPageSize);
		    bpqs.setBackgroundThreadEnabled(false);
		    bpqs.setPagingSnapshotQueryLimit(-1);
		    qr = (PagingQueryResult) PersistenceServerHelper.manager.query(bpqs);
		} else {
		    long sessionId = ((PagingQueryResult) qr).getSessionId();
		    PagingSessionSpec psqs = new PagingSessionSpec(sessionId);
		    psqs.setOffset(queryCount);
		    psqs.setRange(queryPageSize);
		    qr = (PagingQueryResult) PersistenceServerHelper.manager.query(psqs);
		}
		MasterLog.writeLog("Query Size..." + qr.size());
		queryCount += qr.size();

		if (!qr.hasMoreElements())
		    break;
		while (qr.hasMoreElements()) {
		    Object[] results = (Object [])qr.nextElement();
		    // The selected column arrives as BigDecimal; each value is written as an 8-byte
		    // big-endian long.
		    uniqueseqnumber = ((BigDecimal)results[0]).longValue();
		    Long mapKey = new Long(uniqueseqnumber);
		    MasterLog.writeLog("uniqueseqnumber="+mapKey);
		    MasterLog.writeLog("FileName=" + StoredItem.buildFileName(mapKey.longValue()));
		    dos.writeLong(mapKey.longValue());

		} // end while qr.hasMoreElements()
	    }

	    // footer marker read back by findUnreferencedFiles
	    dos.writeLong(-9223372036854774808L);
	    // Returned after the footer is written, with the streams closed by the finally block; any
	    // exception yields null instead of a file.
	    return refFile;

	}catch (Exception ex) {
	    if (outWriter__ != null) {
		ex.printStackTrace(outWriter__);
	    }
	    MasterLog.writeLog("Exception in getAllReferencedItems " + ex);
	    ex.printStackTrace();
	    return null;
	}
	finally{
	    if(fos!=null){
		try {
		    fos.flush();
		    fos.close();
		    dos.close();
		} catch (IOException e1) {
		    e1.printStackTrace();
		}
		    
	    }
	}

	}
	
    /**
     * Builds the same header, values and footer file for a replica folder from the union of two
     * queries.
     */
    public static File getAllReferencedItems(ReplicaFolder replicaFolder) {
 	long purgeAge = FvProperties.PURGE_UNREFERENCED_FVITEM_OLDER_THAN * 24 * 60 * 60 * 1000L;
 	MasterLog.writeLog("In getAllReferencedItems..." + purgeAge);
 	long inputFolderRefKey = PersistenceHelper.getObjectIdentifier(replicaFolder).getId();
 	File refFile = null;
 	FileOutputStream fos = null;
 	DataOutputStream dos = null;
 	try {
 			QuerySpec qs = new QuerySpec();

 			int replicatedItemIdx = qs.addClassList(ReplicatedItem.class, false);
 			int appDtATTIdx = qs.addClassList(ApplicationData.class, false);
 			String USN = "USN";
 			ClassAttribute clsAtt = new ClassAttribute(StoredItem.class, "uniqueSequenceNumber");
 			clsAtt.setColumnAlias(USN);
 			qs.appendSelect(clsAtt, new int[] { replicatedItemIdx }, false);
 			// First part: ReplicatedItem rows of this folder with REPLICATED status that share a
 			// streamId with an ApplicationData row.
 			qs.appendWhere(new SearchCondition(ApplicationData.class, "streamId", ReplicatedItem.class, "streamId"),
 					new int[] { appDtATTIdx, replicatedItemIdx });
 			qs.appendAnd();
 			int[] idxs1 = { replicatedItemIdx, -1 };
 			qs.appendWhere(new SearchCondition(ReplicatedItem.class, "folderReference.key.id", "=",
 					inputFolderRefKey), idxs1);
 			qs.appendAnd();
 			qs.appendWhere(new SearchCondition(ReplicatedItem.class, "replication", "=", ReplicationStatus.REPLICATED),
 					idxs1);
 			// Query for MasteredOnReplicaItem, so files mastered on the replica vault count as referenced

 			QuerySpec qs1 = new QuerySpec();

 			int masteredOnReplicaItemIdx = qs1.appendClassList(MasteredOnReplicaItem.class, false);

 			int appDataIdx = qs1.appendClassList(ApplicationData.class, false);

 			qs1.appendSelect(clsAtt, new int[] { masteredOnReplicaItemIdx }, false);

 			// Second part: MasteredOnReplicaItem rows of this folder that an ApplicationData row
 			// points to; UNION also drops a number found in both parts.
 			qs1.appendWhere(new SearchCondition(ApplicationData.class, "streamData.key.id", MasteredOnReplicaItem.class,
 					"thePersistInfo.theObjectIdentifier.id"), new int[] { appDataIdx, masteredOnReplicaItemIdx });
 			qs1.appendAnd();

 			qs1.appendWhere(new SearchCondition(MasteredOnReplicaItem.class, "folderReference.key.id", "=",
 					inputFolderRefKey), new int[] { masteredOnReplicaItemIdx, -1 });

 			// union query of ReplicaItem and MasteredOnReplica item
 			CompoundQuerySpec cqs = new CompoundQuerySpec();
 			cqs.setSetOperator(SetOperator.UNION);
 			cqs.setAdvancedQueryEnabled(true);
 			cqs.addComponent(qs);
 			cqs.addComponent(qs1);

 			// Orders the union by sequence number, as the merge in findUnreferencedFiles requires.
 			cqs.appendOrderBy(new OrderBy(clsAtt, false));

 			MasterLog.writeLog("Compound Query(Replica Folder)..." + cqs.toString());

 		String frn = getUniqueRefItemFileName(replicaFolder);
	    refFile = new File(frn);
 		fos = new FileOutputStream(refFile);

 		dos = new DataOutputStream(fos);
 		System.out.println("Writing to file " + refFile.getPath());

 		// Header marker checked first by findUnreferencedFiles.
 		dos.writeLong(Long.MIN_VALUE);

 		QueryResult qr = null;
 		int queryCount = 0;
		int queryPageSize = DBProperties.QUERY_LIMIT > 0 ? DBProperties.QUERY_LIMIT : 50000;
 		
 		while (true) {
 			if (qr == null) {
 				MasterLog.writeLog("Executing paging query qs = " + cqs);
 				BasicPageableQuerySpec bpqs = new BasicPageableQuerySpec();
 				bpqs.setPrimaryStatement(cqs);
 				bpqs.setOffset(0);
 				bpqs.setRange(queryPageSize);
 				bpqs.setBackgroundThreadEnabled(false);
 				bpqs.setPagingSnapshotQueryLimit(-1);
 				qr = (PagingQueryResult) PersistenceServerHelper.manager.query(bpqs);
 			} else {
 				long sessionId = ((PagingQueryResult) qr).getSessionId();
 				PagingSessionSpec psqs = new PagingSessionSpec(sessionId);
 				psqs.setOffset(queryCount);
 				psqs.setRange(queryPageSize);
 				qr = (PagingQueryResult) PersistenceServerHelper.manager.query(psqs);

 			}
 			// Same paging scheme as the FvFolder query: offsets grow by each page's size until a
 			// page comes back empty.
 			MasterLog.writeLog("Query Size..." + qr.size());
 			queryCount += qr.size();

 			if (!qr.hasMoreElements())
 				break;
 			while (qr.hasMoreElements()) {
 		        Object[] results = (Object [])qr.nextElement();		
 			    // Each value is converted from BigDecimal and written as an 8-byte long.
 			    Long uniqueseqnumber = new Long(((BigDecimal)results[0]).longValue());
 			    MasterLog.writeLog("uniqueseqnumber="+uniqueseqnumber);
 			    MasterLog.writeLog("FileName=" + StoredItem.buildFileName(uniqueseqnumber.longValue()));
 			    dos.writeLong(uniqueseqnumber.longValue());
 			}

 		}
 		// footer marker read back by findUnreferencedFiles
 		dos.writeLong(-9223372036854774808L);
 		// Returned after the footer is written; any exception yields null instead.
 		return refFile;

 	} catch (Exception ex) {
 		if (outWriter__ != null) {
 			ex.printStackTrace(outWriter__);
 		}
 		MasterLog.writeLog("Exception in getAllReferencedItems " + ex);
 		ex.printStackTrace();
 		return null;
 	} finally {
 		if (fos != null) {
 			try {
				fos.flush();
				fos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

 		}
 	}
 }
    

    public static void cleanUpFilesInReplicaComplete(RemoteSiteCleanUpStatistics stats, Long folderId, Integer operation, InputStream logFilesStream) throws WTException {
	// Unboxes the operation, so a null Integer throws NullPointerException.
	cleanUpFilesInReplicaComplete( stats, folderId, operation.intValue(), logFilesStream);
    }
    
    /**
     * Runs on the master: stores the statistics under the folder id for
     * serverSide_cleanUpRemoteFolder, and appends the replica's log lines to the current audit
     * log. Null statistics store nothing, so that folder is later reported FAILED.
     */
    public static void cleanUpFilesInReplicaComplete(RemoteSiteCleanUpStatistics stats, Long folderId, int operation, InputStream logFilesStream) throws WTException {
        MasterLog.writeLog("In cleanUpFilesInReplicaComplete...");
        System.out.println("logFilesStream recieved at Master:\n "+logFilesStream);
        if(stats != null){
            MasterLog.writeLog("stats = " + stats.toString(operation));
            System.out.println("Stats recieved at Master:\n "+stats.toString(operation));
            MasterLog.writeLog("Total Unreferenced Items = " + stats.getNoOfUnreferencedItems());
            MasterLog.writeLog("Total Files For Cleanup = " + stats.getNoOfFilesForCleanup());
            if(operation == PREVIEW_OPERATION){
              // Bytes become rounded KB: 5,000,000 / 1024 = 4882.8 gives 4883 KB.
              MasterLog.writeLog("Total Size = " + (Math.round(stats.getSizeFreed()/(1024F))) + " KB");
            }else{
              MasterLog.writeLog("Total Cleaned Files = " + stats.getNoOfCleanedFiles());
              MasterLog.writeLog("Total Failed Files = " + stats.getNoOfFailedFiles());
              MasterLog.writeLog("Total Size Freed = "  + (Math.round(stats.getSizeFreed()/(1024F))) + " KB");                
            }            
            System.out.println("putting stats in hashObjects for key = "+folderId);
            hashObjects__.put(folderId,stats);
        }
        // cleanUpFilesInMaster passes null here, so only replica runs add the remote log section.
        if (logFilesStream != null) {
	    try
	    {
	      // Reads the whole stream line by line; an IOException loses the remote log, but the
	      // statistics are already stored.
	      BufferedReader reader = new BufferedReader(new InputStreamReader(logFilesStream));		                      
	      StringBuffer resultFileContent = new StringBuffer();
	      String line = reader.readLine();	              
	      while (line != null)
	      {
		  resultFileContent.append(line);
		  resultFileContent.append("\n");
		  line = reader.readLine();;
	      } 				
	      logFileWriter.writeLine("-------------------- LOGS FROM REMOTE REPLICA SITE START-------------------------------");
	      logFileWriter.writeLine(resultFileContent.toString());
	      logFileWriter.writeLine("---------------------LOGS FROM REMOTE REPLICA SITE END--------------------------------");
	    } catch (IOException e)
	    {
	      e.printStackTrace();
	    }
        }
    }
    
    private static ClassViewExpression buildFirstCompound(List excludedList) throws WTException {
	// Builds a class view of Streamed without the given descendant classes; a null or empty list
	// leaves it unrestricted, and a property veto is wrapped.
	ClassViewExpression cve = new ClassViewExpression(Streamed.class);
	if (excludedList != null && excludedList.size() > 0) {
	    try {
		cve.setExcludedDescendants(excludedList);
	    } catch (WTPropertyVetoException wte) {
		throw new WTException(wte);
	    }
	}
	return cve;
    }

    /**
     * Local variant for a master folder: finds this server's mount, scans its path, and passes the
     * results to cleanUpFilesInReplicaComplete with no remote log.
     */
    public static synchronized void cleanUpFilesInMaster(FileFolder inputFolder, Integer operationInt, String hostUrl, InputStream refStream)
	    throws WTException {
	    // Sets the shared static operation from the boxed value.
	    operation__ = operationInt;
	    ReplicaLog.writeLog("Entered cleanUpFilesInMaster...");
	    ReplicaLog.writeLog("operation = "+operationInt.intValue());     
	    logFileWriter.writeLine("Entered cleanUpFilesInMaster...");
	    logFileWriter.writeLine("operation = "+operationInt.intValue()); 
	try {
	    FvMount mount = StandardFvService.getLocalMount(inputFolder);
	    // A folder with no mount in this server fails with message "14" of the fv resource.
	    if (mount == null) {
		throw new WTException(RESOURCE, "14", null);
	    }
	    Long inputFolderId = new Long(PersistenceHelper.getObjectIdentifier(inputFolder).getId());
	    String path = mount.getPath();
	    ReplicaLog.writeLog("File Folder Path = " + path);
	    logFileWriter.writeLine("File Folder Path =" + path);
	    // findUnreferencedFiles returns null on failure; cleanUpFilesInReplicaComplete then stores
	    // nothing and the caller marks the folder FAILED.
	    cleanUpFilesInReplicaComplete(findUnreferencedFiles(FvHelper.service.getMountType(inputFolder), refStream,  path, operationInt.intValue()), inputFolderId, operationInt,null);
	    
	} catch (Exception ex) {
	    if (outWriter__ != null) {
		ex.printStackTrace(outWriter__);
	    }
	    ReplicaLog.writeLog("Exception...." + ex);
	}

    }
    /*
     * Runs on the replica site.
     * */
    public static PayloadShippingItem cleanUpFilesInReplica(Long inputFolderId, Integer operationInt, String masterUrl, String uniqueString, InputStream refStream) {
	operation__ = operationInt;
	// Created first so an item is returned even on failure, in which case it carries no method
	// descriptor.
	PayloadShippingItem payloadItem = ShippingHelper.service.createPayloadShippingItem();
	try {
	        ReplicaLog.openLog();
	        // Opens the audit log under the name chosen by the master, so logFileName below points
	        // at it.
	        createAndOpenLog(uniqueString);
	    ReplicaLog.writeLog("Entered cleanUpFilesInReplica...");
	    ReplicaLog.writeLog("operation = "+operationInt.intValue());
	    logFileWriter.writeLine("Entered cleanUpFilesInReplica...");
	    logFileWriter.writeLine("operation = "+operationInt.intValue());
	    // Asks the master for the folder description by id; its path may list several directories
	    // separated by ';'.
	    FolderDesc inputFolderDesc = ReplicaServerHelper.service.getFolderDescById(masterUrl, inputFolderId);
	    String replicaSitepath = inputFolderDesc.getPath();
	    ReplicaLog.writeLog("Replica Folder Path = " + replicaSitepath);	    
	    logFileWriter.writeLine("Replica Folder Path = " + replicaSitepath);
	    String mountType = null;
	    RootFolderDesc folderDesc = inputFolderDesc.getRootFolderDesc();
	    // Without a root folder description mountType stays null.
	    if (folderDesc != null) { 
		mountType = folderDesc.getMountType(); 
	    }
	    RemoteSiteCleanUpStatistics stats = findUnreferencedFiles(mountType,refStream, replicaSitepath, operationInt.intValue());
	    // Only move and delete lower the folder's file count on the master, by the number of
	    // cleaned files, so 12 cleaned files send -12; a failure there is logged and the reply
	    // still goes out.
	    if(stats != null && operationInt.intValue() != PREVIEW_OPERATION){
		int noOfFilesCleaned = new Long (stats.getNoOfCleanedFiles()).intValue();
		try {
		    StandardReplicaService.updateNoOfFilesCount(masterUrl, inputFolderId, (-noOfFilesCleaned));
		} catch (WTException e) {
		    ReplicaLog.logException(e);
		}
	    }
	    System.out.println("Sending following stats to Master.");
	    System.out.println(stats);
	    try {
		MethodInvocationDesc methodDesc = MethodInvocationDesc.newMethodInvocationDesc();
		methodDesc.setTargetClass("wt.fv.ReplicaCleanUp");
		methodDesc.setTargetMethod("cleanUpFilesInReplicaComplete");
		// The reply calls cleanUpFilesInReplicaComplete on the master with statistics, folder id
		// and operation; the local audit log file rides along as the payload that the master
		// appends to its own log.
		String types[] = {RemoteSiteCleanUpStatistics.class.getName(), Long.class.getName(), Integer.class.getName()};
		methodDesc.setArgTypes(types);
		Serializable arguments[] = {stats, inputFolderId, operationInt};
		methodDesc.setArgs(arguments);
		payloadItem.setDesc(methodDesc);
		System.out.println("getting data from logfile to send to master:-"+logFileName);
		File logFile = new File(logFileName);
		FileIS refFileStream = new FileIS(logFile);
		payloadItem.setPayload(refFileStream);
		ReplicaLog.writeLog("Successfully notified master site of operation status.");
		logFileWriter.writeLine("Successfully notified master site of operation status.");
	    } catch (WTPropertyVetoException wte) {
		ReplicaLog.logException(wte);
		logFileWriter.logException(wte);
	    }

	} catch (Exception error) {
	    ReplicaLog.writeLog("Exception...." + error);
	    try {
        	logFileWriter.writeLine("Exception...." + error);
	    } catch (WTException e) {
		e.printStackTrace();
	    }
	} finally{
	    try {
		    // Both logs are closed before the item is returned, whether or not the cleanup
		    // succeeded.
		    ReplicaLog.closeLog();
		} catch (WTException e) {
		    e.printStackTrace();
		}
		logFileWriter.closeLog();
	}
	return payloadItem;
    }
    

    /**
     * Lists the files in the given folder(s), compares them with the
     * referenced items stream and moves, deletes or previews the
     * unreferenced ones. This logic is used for both CC Implementation and
     * Simple Mounts. Returns null if the processing fails.
     * @see wt.fv.ReplicaCleanUp#cleanUpFilesInMaster cleanUpFilesInMaster
     */
    public static RemoteSiteCleanUpStatistics findUnreferencedFiles(String mountType, InputStream refStream, String folderPaths, int operationInt) {
	ArrayList logFiles = new ArrayList();
	// Wraps the referenced stream; the private merge overload reads it once, front to back.
	DataInputStream dis = new DataInputStream(refStream);
	RemoteSiteCleanUpStatistics stats = new RemoteSiteCleanUpStatistics();
	
	try {
	    try{
            	    // TreeSet keeps sequence numbers ascending and drops duplicates found in
            	    // several folders, as the merge needs.
            	    Set allFiles = new TreeSet();
            
            	    // Every ';'-separated path is listed, and a number found in any of them counts
            	    // once.
            	    StringTokenizer st = new StringTokenizer(folderPaths, BACKUPED_FILE_NAMES_DELIMITER);
            	    while (st.hasMoreTokens()) {
            		
            		String folderPath = null;
            		folderPath = st.nextToken();
            		
            		ReplicaLog.writeLog("Listing files in folder " + folderPath + "...");
                	logFileWriter.writeLine("Listing files in folder " + folderPath + "...");

            		// Process files in one of the folders.
            
            		ContentFile file = ContentManagerFactory.getContentManager(mountType).createNewFile(folderPath);
            		
            		// The filter records each recognised number and returns false, so the listing
            		// serves only this side effect and comes back empty; names that are not 14 hex
            		// digits, such as the .unreferenced directory, are ignored.
            		ContentFile[] listing = (ContentFile[]) file.listFiles(new ContentFileFilter() {
            		    public boolean accept(ContentFile fl) throws ObjectStorageException {
            			long uniqueSeq = checkFileName(fl.getName());
            
            			if (uniqueSeq >= 0) {
            			    allFiles.add(uniqueSeq);
            			}
            
            			return false;
            		    }
            
            		});
            
		// A null listing for a path aborts the scan; the catch below turns it into a null result.
		if (listing == null) {
		    System.out.println("Error: dir listing returned null. Path [" + folderPath + "]");
		    throw new WTException();
            }
            	    }
            	    // The merge yields sequence numbers of files present on disk that the
            	    // referenced stream does not contain.
            	    ArrayList toBeRemoved = findUnreferencedFiles(allFiles.iterator(), dis);
            	    ReplicaLog.writeLog(toBeRemoved.toString());
                	logFileWriter.writeLine(toBeRemoved.toString());
            	    stats = processUnreferencedFiles(mountType, toBeRemoved, folderPaths, operationInt);
		} catch (Throwable thr) {
		// Any failure, Errors included, is logged and gives null statistics.
		stats = null;

		if (outWriter__ != null) {
		    thr.printStackTrace(outWriter__);
		}

		if (thr instanceof Exception) {
		    ReplicaLog.logException((Exception) thr);
		    thr.printStackTrace();
		} else {
		    ReplicaLog.writeLog(thr.toString());
		    thr.printStackTrace();
		}	
	    }    
        } catch (Exception ex) {
            stats = null;
	}finally{
		// Returning from finally ends the method with the current stats in every case, so no
		// exception reaches the caller.
		return stats;
	}
    }

    /**
     * Acts on each unreferenced number in every listed path and totals the results into a new
     * statistics object.
     */
    private static RemoteSiteCleanUpStatistics processUnreferencedFiles(String mountType, ArrayList toBeRemoved,  String folderPaths, int operationInt) throws WTException {

	ArrayList unreferencedDirListings = new ArrayList();
	ArrayList failedDirListings = new ArrayList();
	RemoteSiteCleanUpStatistics stats = new RemoteSiteCleanUpStatistics();

	long noOfUnreferencedItems = 0;	
	long noOfCleanedFiles = 0;
	long noOfFailedFiles = 0;
	long noOfFilesForCleanup = 0;
	long sizeCleanedUp = 0;
	
	// The .unreferenced directory is created under the first path only, and moved files go there;
	// a failed mkdir is only logged.
	String firstFolder = getFirstPath(folderPaths);
	ContentStorageManager csm = ContentManagerFactory.getContentManager(mountType);
	// Create the sub directory for unreferenced files, if it does not exist
	ContentFile unRefDirF = csm.createNewFile(firstFolder + csm.getPathSeperator() + UNREFERENCED_DIRECTORY);
	if (!unRefDirF.exists()) {
	    if (!unRefDirF.mkdir()) {
		ReplicaLog.writeLog("Directory Creation Failed...");
                System.out.println("Directory Creation Failed...");
                logFileWriter.writeLine("Directory Creation Failed...");

	    }
	}

	if(operationInt == PREVIEW_OPERATION){
            ReplicaLog.writeLog("Unreferenced Files in folder(s) " + folderPaths + ":\n");
	}else{
            ReplicaLog.writeLog("Cleaning folder(s) " + folderPaths + "...");
        }
	logFileWriter.writeLine("Cleaning folder(s) " + folderPaths + "...");
	logFileWriter.writeLine("PURGE_UNREFERENCED_FILES_OLDER_THAN = "+FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN);
	ReplicaLog.writeLog("PURGE_UNREFERENCED_FILES_OLDER_THAN = "+FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN);
	if(FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN < 0){
	    ReplicaLog.writeLog("Found PURGE_UNREFERENCED_FILES_OLDER_THAN negative, considering timeLimit in seconds.");
	}
	logFileWriter.writeLine("Files moved (or deleted):");
	// For each unreferenced number, every path is checked for the file named by
	// StoredItem.buildFileName.
	for (Iterator it = toBeRemoved.iterator(); it.hasNext();) {

	    Long key = (Long) it.next();
	    
	    // The continue below skips the reset at the end of the loop, so isFirstPath stays true
	    // across paths that lack the file; "first" means the first path that has it.
	    boolean isFirstPath = true;
	    StringTokenizer st1 = new StringTokenizer(folderPaths, BACKUPED_FILE_NAMES_DELIMITER);	    
	    while (st1.hasMoreTokens()) {
	    	String folderPath_ = st1.nextToken();	    	
		ContentFile f2move = csm.createNewFile(folderPath_, StoredItem.buildFileName(key.longValue()));

            if (!f2move.exists()) {
		continue;
	    }

	    // Files newer than the age limit are skipped and not counted at all.
	    if (isValidForCleanUp(f2move)) {
	    	long fSize = f2move.length();
	    	int successFlag = 0;
            // Only that first copy is moved; in a move run, copies in later paths fall through to
            // the delete branch. A preview touches nothing and counts as success.
            if (isFirstPath && operationInt == MOVE_OPERATION) {
            	if (f2move.renameTo(csm.createNewFile(unRefDirF.getAbsolutePath(),f2move.getName()))){
                    logFileWriter.writeLine(f2move.getName());
                    ReplicaLog.writeLog(f2move.getName() + " was successfully moved to " + unRefDirF.getAbsolutePath());
                    successFlag=1;
                }else {
                    logFileWriter.writeLine("Error:- "+f2move.getName() + " was not moved to " + unRefDirF.getAbsolutePath());
                    ReplicaLog.writeLog("Error:- "+f2move.getName() + " was not moved to " + unRefDirF.getAbsolutePath());	
            	}
            } else if(operationInt == PREVIEW_OPERATION) {
            	ReplicaLog.writeLog(f2move.getName());
		 successFlag = 1;
	    }else{
		if(f2move.delete()){
		    logFileWriter.writeLine(f2move.getName() + " was successfully deleted  ");
		    ReplicaLog.writeLog(f2move.getName() + " was successfully deleted  ");
		    successFlag = 1;
		}else {
        	    logFileWriter.writeLine("Error:- "+f2move.getName() + " was not deleted  ");
                    ReplicaLog.writeLog("Error:- "+f2move.getName() + " was not deleted  ");
		}
	    }
            
            if (isFirstPath && successFlag == 1) {
        	    unreferencedDirListings.add(key);
            }
            // Example: a number with old files in two paths, the move succeeds and the second
            // delete fails, gives items 1, files for cleanup 2, cleaned 1, failed 1, and both
            // sizes added.
            if (successFlag == 1) {
		noOfCleanedFiles += 1;
   	    } else {
		noOfFailedFiles += 1;
		failedDirListings.add(key);
   	    }
            if (isFirstPath) {
        	noOfUnreferencedItems +=1;
            }
            noOfFilesForCleanup += 1;
            // Size is added for every copy handled, whatever its outcome; in a preview it is the
            // space that would be freed.
            sizeCleanedUp += fSize;
        }else {
    	    ReplicaLog.writeLog(f2move.getName() + " is not valid for cleanup.");
            logFileWriter.writeLine(f2move.getName() + " is not valid for cleanup.");
        }
	    isFirstPath = false;
	    }
	}

	System.out.println("No. of unreferenced items = "+noOfUnreferencedItems);	
	System.out.println("Total files for cleanup = "+noOfFilesForCleanup);	
	if(operationInt == PREVIEW_OPERATION){
	    System.out.println("Size = "+sizeCleanedUp);
	}else {
	    logFileWriter.writeLine("No. of cleaned files = "+noOfCleanedFiles);
	    logFileWriter.writeLine("No. of failed files = "+noOfFailedFiles);
	    // Integer division: 3,000 bytes are logged as 2 KB.
	    logFileWriter.writeLine("Size Freed = "+(sizeCleanedUp/1024)+" KB");
	    System.out.println("No. of cleaned files = "+noOfCleanedFiles);
	    System.out.println("No. of failed files = "+noOfFailedFiles);
	    System.out.println("Size Freed = "+sizeCleanedUp);
	}
	
	stats.setSizeFreed(sizeCleanedUp);
	stats.setNoOfUnreferencedItems(noOfUnreferencedItems);
	stats.setNoOfFilesForCleanup(noOfFilesForCleanup);
	stats.setNoOfCleanedFiles(noOfCleanedFiles);
	stats.setNoOfFailedFiles(noOfFailedFiles);
	return stats;

    }

    /**
     * Given the stream written by getAllReferencedItems and an iterator over
     * the sequence numbers of the files found in the folder(s), this method
     * returns a List of unreferenced files.
     * 
     * @see wt.fv.ReplicaCleanUp#getAllReferencedItems
     */
    private static ArrayList findUnreferencedFiles(Iterator fileFolderItems, DataInputStream dis) throws WTException {
	boolean hadMoreData = true;
	boolean footerFound = false;
	ArrayList toBeRemoved = new ArrayList();

	try {
	    // headers will always be present
	    Long inputLong = dis.readLong();
	    ReplicaLog.writeLog("Header is " + inputLong);
	    logFileWriter.writeLine("Header is " + inputLong);
	    // A first value other than Long.MIN_VALUE means the stream is not a referenced-items file,
	    // and nothing is returned for removal.
	    if (inputLong == null || inputLong.longValue() != Long.MIN_VALUE) { throw new WTException(RESOURCE, "REF_ITEMS_FILE_MISSSING_HEADER", null); }
	    
	} catch (IOException ioex) {
	    if (outWriter__ != null) {
		ioex.printStackTrace(outWriter__);
	    }
	    throw new WTException(ioex);
	}
	// -1 is below every number checkFileName accepts, so the first file always triggers a read.
	long longFromDis = -1;

    ReplicaLog.writeLog("Searching for unreferenced files...");
    logFileWriter.writeLine("Searching for unreferenced files...");


	// main reading loop starts
	if (fileFolderItems.hasNext()) {
	    // For each file number, ascending, reference values are read until one is not smaller. The
	    // file is unreferenced when that value passes it or the stream ends below it. With
	    // references 3, 7 and files 3, 5, 9: 3 matches, 5 is added because 7 > 5, and 9 is added
	    // once the stream ends at 7, giving [5, 9].
	    while (fileFolderItems.hasNext()) {
		long fileToSearch = ((Long) fileFolderItems.next()).longValue();
		while (hadMoreData && longFromDis < fileToSearch) {
		    // reading the next file name from dis
		    try {
			long readLong = dis.readLong();
			// The footer is noted and skipped; reading goes on, so the inner loop ends only at end
			// of stream or a value not below the file number.
			if (readLong == -9223372036854774808L) {
			    footerFound = true;
			    ReplicaLog.writeLog("Footer is " + longFromDis);
			    logFileWriter.writeLine("Footer is " + longFromDis);

			    // after footer, check for data
			    continue;
			}
			longFromDis = readLong;

			ReplicaLog.writeLog("FileName from input stream : " + longFromDis);
		    } catch (EOFException eof) {
			System.out.println(" >> Normal program termination. End of Stream reached");
			hadMoreData = false;
		    } catch (IOException ioex) {
			if (outWriter__ != null) {
			    ioex.printStackTrace(outWriter__);
			}
			ioex.printStackTrace();
		    }

		    // A reference below the current file has no file on disk; references 2, 3 and file 3
		    // log item #2 as already deleted.
		    if (longFromDis < fileToSearch) {
            		ReplicaLog.writeLog("Content already deleted for item #" + longFromDis);  
            		logFileWriter.writeLine("Content already deleted for item #" + longFromDis);  				
		    }
		}

		// Equal numbers mean the file is referenced, so nothing is added.
		if (fileToSearch < longFromDis || (fileToSearch > longFromDis && !hadMoreData)) {
            		ReplicaLog.writeLog("Adding to ArrayList : " + fileToSearch);
            		toBeRemoved.add(new Long(fileToSearch));
		}
	    }

	}

	// we need to confirm that we got a valid footer.
	if (!footerFound) {
	    // When no file forced reading up to the footer, as with an empty folder, the rest of the
	    // stream is drained and the last value before end of stream must be the footer.
	    if (hadMoreData) {
		long testTail = 0;
		while (hadMoreData) {
		    try {
			// Read till end of file
			testTail = dis.readLong();

		    } catch (EOFException eof) {
			hadMoreData = false;
			break;
		    } catch (IOException ioex) {
			if (outWriter__ != null) {
			    ioex.printStackTrace(outWriter__);
			}
			throw new WTException(ioex);
		    }

		}
		if (testTail == -9223372036854774808L) {
		    footerFound = true;
		    ReplicaLog.writeLog("The footer of referenced items file was found.");
		    logFileWriter.writeLine("The footer of referenced items file was found.");
		}
	    }
	}

	// Without a footer the stream is treated as cut short and the whole result is discarded by
	// throwing.
	if (!footerFound) { throw new WTException(RESOURCE, "REF_ITEMS_FILE_MISSSING_FOOTER", null); }
	return toBeRemoved;
    }

    /*
     * This method returns Vector of vaults for a given site.
     */
    private static Vector doGetVaults(Site site) throws WTException {

	// get the objects
	QuerySpec qsObjs = new QuerySpec();
	qsObjs.setAdvancedQueryEnabled(true);
	// The class is selectable, so each row is an Object[] with the vault at index 0.
	int clsIdx = qsObjs.appendClassList(Vault.class, true);
	qsObjs.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", "=", PersistenceHelper.getObjectIdentifier(site).getId()), clsIdx);

	System.out.println("query=" + qsObjs);
	QueryResult qrObjs = PersistenceHelper.manager.find(qsObjs);

	Vector vaults = new Vector();

	while (qrObjs.hasMoreElements()) {
	    Object[] data = (Object[]) qrObjs.nextElement();
	    vaults.addElement(data[0]);
	}

	return vaults;
    }
    
    /**
     * Returns the sequence number for the file name specified.
     * 
     * @param name
     *            the file name
     * @return the sequence number parsed from the hexadecimal name, or -1 if
     *         name cannot be converted
     */
    public static long checkFileName(String name) {
	try {
	    // Only names of exactly 14 characters are parsed as hexadecimal: "00000000000010" gives
	    // 16, "readme.txt" gives -1, and a 14-character non-hex name is logged and gives -1.
	    if (name.length() != 14) { return -1; }
	    return Long.parseLong(name, 16);
	} catch (NumberFormatException nfe) {
	    ReplicaLog.writeLog("File name of unknown format: " + name);
	}
	return -1;
    }
    
    /**
     * Determines if the file is old enough to be moved to the
     * unreferenced folder.
     * 
     * @param fl
     * @return true = file is valid for cleanup false = is too recent for cleanup
     * 
     */
    private static boolean isValidForCleanUp(File fl) {
	boolean retval = false;
	if (fl.exists()) {
	    int numDays = 0;
	    long numDaysAsMilliseconds = 0;
	    long timeLimit = 0;
	    // A negative setting counts seconds, so -30 gives 30,000 ms; otherwise it counts days with
	    // a minimum of 2, so 0 or 1 gives 172,800,000 ms and 5 gives 432,000,000 ms.
	    if(FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN<0){
		/*Here we are interested in cleaning up files older files than PURGE_UNREFERENCED_FILES_OLDER_THAN  seconds*/
		timeLimit = - FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN*1000L;
	    }else {
		/*
		 * Here Here we are interested in cleaning up files older than PURGE_UNREFERENCED_FILES_OLDER_THAN  days,
		 * if It is less than two then considering it as two days
		 * */
		numDays = (FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN > 2) ? FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN : 2;
		numDaysAsMilliseconds = 24 * 60 * 60 * 1000L;
		timeLimit = numDays * numDaysAsMilliseconds;
	    }
	    long lastModifiedtime = fl.lastModified();
	    ReplicaLog.writeLog("lastmodifiedtime = "+lastModifiedtime+" timeLimit = "+timeLimit+" current time = "+System.currentTimeMillis());
	    ReplicaLog.writeLog("isValidForCleanUp = "+(lastModifiedtime < System.currentTimeMillis() - timeLimit));
	    // The file must be strictly older than now minus the limit; a file that does not exist is
	    // never valid.
	    retval = (lastModifiedtime < (System.currentTimeMillis() - timeLimit));
	}

	return retval;
    }

    /**
     * Same age rule for storage-manager files, using getLastModified.
     */
    private static boolean isValidForCleanUp(ContentFile fl) throws ObjectStorageException {
	boolean retval = false;
	if (fl.exists()) {
	    int numDays = 0;
	    long numDaysAsMilliseconds = 0;
	    long timeLimit = 0;
	    if(FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN<0){
	    
		/*
		 * Here we are interested in cleaning up files older files than PURGE_UNREFERENCED_FILES_OLDER_THAN  seconds 
		*/
		timeLimit = - FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN*1000L;
	    }else {
		/*
		 * Here we are interested in cleaning up files older than PURGE_UNREFERENCED_FILES_OLDER_THAN  days, if It is
		 * less than two then considering it as two days
		 * */
		numDays = (FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN > 2) ? FvProperties.PURGE_UNREFERENCED_FILES_OLDER_THAN : 2;
		numDaysAsMilliseconds = 24 * 60 * 60 * 1000L;
		timeLimit = numDays * numDaysAsMilliseconds;
	    }
	    long lastModifiedtime = fl.getLastModified();
	    ReplicaLog.writeLog("lastmodifiedtime = "+lastModifiedtime+" timeLimit = "+timeLimit+" current time = "+System.currentTimeMillis());
	    ReplicaLog.writeLog("isValidForCleanUp = "+(lastModifiedtime < System.currentTimeMillis() - timeLimit));
	    retval = (lastModifiedtime < (System.currentTimeMillis() - timeLimit));
	}

	return retval;
    }


    /**
     * A helper method to get the first folder in the list of folder(s) for
     * which cleanup has to be done.
     * 
     * @param backedUpFilesNames
     *            list of folders separated by ';'
     * @return the first folder from the list in backedUpFilesNames
     */
    private static String getFirstPath(String backedUpFilesNames) {
	String firstFldrPath = null;

	// Returns the text before the first ';', or null when there is no token, as for "" or ";".
	StringTokenizer st = new StringTokenizer(backedUpFilesNames, BACKUPED_FILE_NAMES_DELIMITER);

	while (st.hasMoreTokens()) {
	    firstFldrPath = st.nextToken();
	    break; // Get the only first name from the referenced names.
	}

	return firstFldrPath;
    }
    
    private static void createAndOpenLog(String fileName) throws Exception {
		try {
		    // Each call replaces the shared logger, and logFileName takes the name openLog
		    // returns; any failure, Errors included, is printed and wrapped in WTException.
		    logFileWriter = new VaultCleanupAuditLogger();
		    logFileName = logFileWriter.openLog(fileName);
		} catch (Throwable t) {
		    String msg = "Error instantiating object of thread:" + ReplicaCleanUp.class.getName();
		    System.err.print(msg);
		    t.printStackTrace(System.err);
		    throw new WTException(t);
		}
    }
    
    /**
    * Builds a unique temporary file name under wt.temp, where the Referenced
    * Files Stream of the folder is written before it is processed or
    * transferred.
    */
     private static String getUniqueRefItemFileName(FileFolder inputFolder) {
    	long folderId = inputFolder.getPersistInfo().getObjectIdentifier().getId();
    	// Folder 12345 gives <wt.temp>/ReferencedFiles_12345_<millis>_<0 to 999>, so repeated runs
    	// for one folder get distinct files.
    	return WT_TEMP__ + File.separator+TEMP_FILE_NAME+"_" + folderId + "_"+ System.currentTimeMillis()+"_"+random.nextInt(1000);
     }
     
     private static boolean acquireLock(FileFolder folder) throws WTException {
		log("Acquiring lock for " + folder);
		VaultCleanupAuditLogs lockFile = null;
		boolean lockAcquired = false;
		Transaction trx = new Transaction();
		try {
		    trx.start();
		    // The table lock serializes competing callers, so only one of them finds no record and
		    // inserts it.
		    PersistenceServerHelper.manager.lock(VaultCleanupAuditLogs.class);
		    // The lookup ignores the folder, so one record blocks cleanup of every folder.
		    lockFile = getLockRecord();
		    if (lockFile != null) {
				log("Lock already exists.");
				lockAcquired = false;
			} else {
				lockFile = new VaultCleanupAuditLogs();
				lockFile.setCleanupType(CleanupType.LOCK_REMOVE_UR);
				if(folder!=null){
					lockFile.setFolderReference(folder.getName());
				}
				PersistenceServerHelper.manager.insert(lockFile);
				lockAcquired = true;
				log("Successfully acquired lock for " + folder + " at " + new Date());
			}
		    	// After commit trx is cleared so the finally block does not roll back; on any
		    	// exception it is rolled back and the error rethrown wrapped.
		    	trx.commit();
		    	trx = null;
		} catch (Throwable th) {
		    lockFile = null;
		    throw new WTException(th);
		} finally {
		    if (trx != null) {
			trx.rollback();
		    }
		}
		return lockAcquired;
     }
     
    /**
     * Removes the lock record under the same table lock; finding no record is not an error.
     */
    private static void releaseLock() throws WTException {
		log("Releasing lock");
		VaultCleanupAuditLogs lockRecord = null;
		Transaction trx = new Transaction();
		try {
		    trx.start();
		    PersistenceServerHelper.manager.lock(VaultCleanupAuditLogs.class);

		    lockRecord = getLockRecord();
		    if (lockRecord != null) {
				PersistenceServerHelper.manager.remove(lockRecord);
			log("Successfully removed lock at " + new Date());
		    }
		    trx.commit();
		    trx = null;
		} finally {
		    if (trx != null) {
			trx.rollback();
		    }
		}
	}
     
    private static VaultCleanupAuditLogs getLockRecord() throws WTException {
		VaultCleanupAuditLogs lockFile = null;
		QuerySpec query = new QuerySpec(VaultCleanupAuditLogs.class);
		query.appendWhere(
			new SearchCondition(VaultCleanupAuditLogs.class, "CleanupType", "=", CleanupType.LOCK_REMOVE_UR),
			new int[] {});
		QueryResult results = PersistenceServerHelper.manager.query(query);
		// More than one lock record is an error; none gives null, which acquireLock reads as free.
		if (results.size() > 1) {
			throw new WTException(RESOURCE, "REMOVE_UNREF_MULTIPLE_LOCKS", null);
		} else if (results.hasMoreElements()) {
			lockFile = (VaultCleanupAuditLogs) results.nextElement();
		}
		return lockFile;
    }

}
