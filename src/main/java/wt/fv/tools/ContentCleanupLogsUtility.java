/*
 * Extracts content cleanup audit log records from the database into one zip archive on disk,
 * optionally purging them afterwards, or instead deletes the lock records of the
 * remove-unreferenced-files operation. main parses name=value arguments into the static parameter
 * fields, runs the admin check on the server, then invokes _getLogs or _deleteRemoveUnferLock by
 * name through LightweightServiceHelper, passing the field values as arguments. _getLogs builds
 * its query with getQueryForVaultCleanupAuditLogs and writes each record's blob to a file in a
 * fresh folder. createZipFile then packs that folder and removes it with deleteDir. Both server
 * methods call _server_checkAdminUser first.
 */
package wt.fv.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

import wt.access.NotAuthorizedException;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fv.AutoVaultCleanupCriteria;
import wt.fv.CleanupType;
import wt.fv.VaultCleanupAuditLogs;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.pds.StatementSpec;
import wt.query.ArrayExpression;
import wt.query.AttributeRange;
import wt.query.ClassAttribute;
import wt.query.OrderBy;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.TableColumn;
import wt.services.LightweightServiceHelper;
import wt.session.SessionHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.verification.CallContext;

/**
 * Utility class for Administrator to extract content cleanup history logs
 * 
 *  usage:
 *  java wt.fv.tools.ContentCleanupLogsUtility [-sites|vaults|folders=name1,name2] [-fromdate=<mm/dd/yyyy> -todate=<mm/dd/yyyy>] [-path=<path>] [-purge=true/false]
 */

public class ContentCleanupLogsUtility implements RemoteAccess {
	// utility parameters
	static String operationLevel,	siteOrVaultOrFolderNames;
	/**
	 * Filled by processArgs on the client and copied into the argument array in main; the server
	 * methods take same-named parameters that shadow these fields instead of reading them.
	 */
	static Date toTime, fromTime;
    static String path;
	/**
	 * Both stay false unless the matching argument parses as true; deleteRemoveUnrefLock switches
	 * main from log extraction to lock deletion.
	 */
	static boolean purge = false, deleteRemoveUnrefLock = false;
	
	/**
	 * Target class name for every LightweightServiceHelper.invoke call in main.
	 */
	private static String CLASSNAME = ContentCleanupLogsUtility.class.getName();
	
	private static Logger logger = null;
	private static WTProperties wtp = null;
	static{
		logger = LogR.getLogger("wt.fv.tools");
		try {
			// Local properties supply wt.logs.dir, the output folder used when _getLogs gets no
			// path; on IOException wtp stays null and the error is only logged.
			wtp = WTProperties.getLocalProperties();
		} catch (IOException e) {
			logger.error("Exception in static initialization.", e);
		}
	}

	/**
	 * Method to delete lock for remove unreferenced files.
	 * Does not perform any operation if lock does not exist.
	 */
	public static String _deleteRemoveUnferLock() throws WTException{
		String resultMsg = "";
		try{
			// Runs before any query, so a caller that fails the admin check deletes nothing.
			_server_checkAdminUser();
			logger.info("ContentCleanupLogsUtility. Deleting remove unreferenced file operation lock.");			
			QuerySpec qSpec = new QuerySpec(VaultCleanupAuditLogs.class);
            // Matches every lock record regardless of site, vault or date; these are the records
            // that getQueryForVaultCleanupAuditLogs excludes, so extraction and purge never touch
            // them.
            qSpec.appendWhere(new SearchCondition(VaultCleanupAuditLogs.class, "CleanupType", "=", CleanupType.LOCK_REMOVE_UR), new int[] {});
            
            QueryResult qr1 = PersistenceServerHelper.manager.query(qSpec);
            // Wrapping the result in a set lets one remove call delete all matches and gives the
            // count reported back.
            WTSet vaultAuditLogRecordsToBeDeleted = new WTHashSet(qr1);
            if(!vaultAuditLogRecordsToBeDeleted.isEmpty()){
            	logger.info("Deleting lock records " + vaultAuditLogRecordsToBeDeleted);
            	PersistenceServerHelper.manager.remove(vaultAuditLogRecordsToBeDeleted);
            	int lockRecordsToBeDeleted = vaultAuditLogRecordsToBeDeleted.size();
            	resultMsg = "Deleted [" + lockRecordsToBeDeleted + "] VaultCleanupAuditLogs lock records successfully.";
            }
            else{
            	resultMsg = "No Records Found";
            }
		}
		catch (WTException e) {
			   logger.error("Exception occured in _deleteRemoveUnferLock.", e);
			   throw e;
		}
		logger.info(resultMsg);
		return resultMsg;
	}
	
	/**
	 * Method to extract content cleanup history logs, filtered by operation level (sites/vaults/folders)
	 * and a date range (last 60 days if none is given).
	 * Creates a zip file containing the individual logs and writes it to the given path.
	 * Modifies the database state by deleting the corresponding records if purge is set to true.
	 */
	public static String _getLogs(String operationLevel, Date fromTime, Date toTime, String siteOrVaultOrFolderNames, String path, Boolean purge) throws WTException, SQLException, IOException, WTPropertyVetoException  {
		String queryDubugInfo = "";
		String resultMsg = "";
		try {
			_server_checkAdminUser();
			logger.info("ContentCleanupLogsUtility. Operation Level:" + operationLevel + "StartDate:" + fromTime +
					"EndDate:" + toTime + "siteOrVaultOrFolderName" + siteOrVaultOrFolderNames);
			
			// Lock records and records still in progress are already filtered out by this query.
			QuerySpec qSpec = getQueryForVaultCleanupAuditLogs(operationLevel, fromTime, toTime, siteOrVaultOrFolderNames);
			QueryResult qResult = (QueryResult)PersistenceHelper.manager.find((StatementSpec)qSpec);
			
			// A null and an empty result both return "No Records Found" before any folder is
			// created, so nothing is written to disk; only the empty case is logged.
			if(qResult == null){
				resultMsg = "No Records Found";
				return resultMsg;
			}
			else{
				if(qResult.size() == 0){
					resultMsg = "No Records Found";
					logger.info(resultMsg);
					return resultMsg;
				}
			}

			//generate a folder name which will contain individual logs
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			// The folder name is 15 timestamp characters in the form yyyyMMdd_HHmmss followed by
			// one or two digits; the same name plus ".zip" becomes the archive name.
			Timestamp date = new Timestamp(System.currentTimeMillis());
			Random rn = new Random(); 
			// The format is seconds-resolution ("HH" is the 0–23 hour), with a 0–99 number
			// appended directly, so two runs in the same second usually get different folders.
			String folderName = dateFormat.format(date) + rn.nextInt(100);  //append a random number to avoid foldername clash
			String zipFileName = "";
	        
			// With no path, the wt.logs.dir property is used; an empty or missing property aborts
			// before anything is created, and the reassigned path is what createZipFile later
			// receives.
			if (path==null) {
	            String winChillLogsDirPath = wtp.getProperty("wt.logs.dir","");
	            if (winChillLogsDirPath.equals("")) {
	                throw new WTException("Setting output directory path.  Cannot determine path to Windchill\\logs directory!");
	            }
	            path = winChillLogsDirPath;
	        }
			
			String dirPath = path + File.separator + folderName;
			File fDirPath = new File(dirPath);
			
			// mkdir creates only the last level, so the parent path must already exist; mkdir also
			// returns false when the folder already exists, and either case aborts the run.
			if(!fDirPath.mkdir()){
				logger.debug("Can not create Directory");
				throw new WTException("Can not create Directory");
	        }
			
			
	        FileInputStream is = null;
	        FileOutputStream fos = null;
	        
	        GZIPInputStream uncompressedStream=null;
	        // Collects every record written to disk; when purge is set these become the deletion
	        // candidates once the archive exists.
	        WTSet vaultAuditLogRecordsToBeDeleted = new WTHashSet();
			
			while(qResult.hasMoreElements()){
				// The query selects a single class, so each row is a Persistable array whose first
				// element is the log record.
				Persistable[] elements = (Persistable[])qResult.nextElement();
				VaultCleanupAuditLogs vaultCleanupAuditLogs = (VaultCleanupAuditLogs)elements[0];
				if(vaultCleanupAuditLogs != null){
					String xmlLog = "";					
					
					// file name: start timestamp, site reference and a random number
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			        File file; 
			        // Each record gets its own file, named from the 14-digit execution start time,
			        // the site reference's string form and a number from 0 to 99, and starting
			        // with a .zip extension.
			        String xmlFileName = fDirPath.getAbsolutePath() + File.separator + 
			        		sdf.format(vaultCleanupAuditLogs.getExecutionStartTime()) + 
			        		vaultCleanupAuditLogs.getSiteReference() + rn.nextInt(100) + ".zip";
			        file = new File(xmlFileName);
			        
				        fos = new FileOutputStream(file);

				        Blob blobData = vaultCleanupAuditLogs.getLog();
		                
				        try{
				        	// Blob positions start at 1, so getBytes(1L, length) returns the whole
				        	// log, with the length cast to int; if getLog returns null, the
				        	// NullPointerException is logged and the file is left empty.
				        	fos.write(blobData.getBytes(1L, 
				        			(int)blobData.length()));
						} catch (NullPointerException npe) { 
							logger.error("Error occurred in _getLogs", npe);
						}

				        // The file is closed here so the gzip probe below can reopen it and the
				        // rename can act on a closed file.
				        fos.flush();
				        fos.close();
				        fos=null;
						
						// logs that are not gzip compressed are kept as plain .log files
						try {
							is = new FileInputStream(xmlFileName);
							// The GZIPInputStream constructor reads the gzip header, so content
							// without one throws IOException here; gzip content keeps its .zip
							// name.
							uncompressedStream = new GZIPInputStream(is);
 
						} catch (IOException e) {
							logger.debug(e.getMessage());
							if (is != null) {
				                is.close();
				                is=null;
				            }
							// Cuts "zip" but keeps the dot, then appends "log", so "x.zip" becomes
							// "x.log".
							file.renameTo(new File(xmlFileName.substring(0, xmlFileName.length() - "zip".length()) + "log"));
						} finally {
							if(is!=null){
								is.close();
							}
							if(uncompressedStream!=null){
								uncompressedStream.close();
							}
						}
						// Each record is added whether its log was gzip or plain.
						vaultAuditLogRecordsToBeDeleted.add(vaultCleanupAuditLogs);
				}
			}

			// createZipFile packs the folder and then deletes it, so only the archive is left
			// under path.
			zipFileName = createZipFile(fDirPath.getAbsolutePath(), path, folderName);
			resultMsg  =  zipFileName + " Created Successfully";
	        
	        // Purging runs only after the archive is written; any exception before this point
	        // leaves every record in the database.
	        if(purge){
	        	//This prevents purging of vault cleanup audit logs which are associated with auto cleanup criteria
	        	QuerySpec qs = new QuerySpec();
	        	int srcFrom = -1;
	        	srcFrom = qs.appendClassList(AutoVaultCleanupCriteria.class, true);
	        	// The candidate ids feed an IN query on
	        	// AutoVaultCleanupCriteria.vaultCleanUpAuditRef; each criteria found pins its
	        	// referenced log, which the loop takes out of the set.
	        	long[] referencedIds = vaultAuditLogRecordsToBeDeleted.toIdArray();
	        	SearchCondition sc = new SearchCondition(new ClassAttribute(AutoVaultCleanupCriteria.class, "vaultCleanUpAuditRef.key.id"), "IN", new ArrayExpression(referencedIds));
	        	qs.appendWhere(sc, new int[] { srcFrom });
	        	QueryResult qResult2 = (QueryResult)PersistenceServerHelper.manager.query(qs); 
	            while(qResult2.hasMoreElements()){
	            	Object[] row = (Object[])qResult2.nextElement();
	            	AutoVaultCleanupCriteria currentCriteria = (AutoVaultCleanupCriteria) row[0];
	            	VaultCleanupAuditLogs log = (VaultCleanupAuditLogs) currentCriteria.getVaultCleanUpAuditRef().getObject(); 
	            	// For example, 10 candidates with 3 of them referenced by criteria leave 7 to
	            	// delete.
	            	vaultAuditLogRecordsToBeDeleted.remove(log);
	            }
	        	
	        	// The count is taken after the exclusions, so it reports only the records passed
	        	// to remove.
	        	int noOfLogs = vaultAuditLogRecordsToBeDeleted.size();
	        	PersistenceServerHelper.manager.remove(vaultAuditLogRecordsToBeDeleted);
	        	
	        	resultMsg += "\nPurged [" + noOfLogs + "] VaultCleanupAuditLogs records successfully.";
	        }
		} catch (IOException e) {
			// Each checked exception is logged and rethrown unchanged, so main prints the original
			// message.
			logger.error("Exception occured in _getLogs.", e);
			throw e;
		} catch (SQLException e) {
			logger.error("Exception occured in _getLogs.", e);
			throw e;
		} catch (WTPropertyVetoException e) {
			logger.error("Exception occured in _getLogs.", e);
			throw e;
		} catch (WTException e) {
			logger.error("Exception occured in _getLogs.", e);
			throw e;
		}

		logger.info(resultMsg);
		return resultMsg;
	}
	
	/**
	 * Builds a flat zip with one entry per file name in srcFolder, copying 2048-byte chunks, then
	 * deletes srcFolder.
	 */
	private static String createZipFile(String srcFolder,String location, String folderName) throws IOException{
        String zipToLocation=folderName + ".zip";
        // With a null location the archive goes to the working directory; _getLogs always passes a
        // non-null path.
        if (location!=null){
        	zipToLocation=location + File.separator + folderName + ".zip";
        }
        FileOutputStream dest = new FileOutputStream(	zipToLocation);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(dest));
        zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
        byte[] data = new byte[2048];
        
        // list returns bare names, so entries carry no folder prefix.
        String files[] = (new File(srcFolder)).list();
        for (int i = 0; i < files.length; i++) {
        	logger.info("Adding: " + files[i]);
        	FileInputStream fi = new FileInputStream(srcFolder
					+ File.separator + files[i]);
			BufferedInputStream origin = new BufferedInputStream(fi, 2048);
			ZipEntry entry = new ZipEntry(files[i]);
			zipOutputStream.putNextEntry(entry);
			int count;

			while ((count = origin.read(data, 0, 2048)) != -1) {
				zipOutputStream.write(data, 0, count);
			}
			// Closing the buffered stream also closes the FileInputStream under it, once per file.
			origin.close();
		}
        
        // Closing the zip stream writes the zip's central directory and closes the buffered and
        // file streams beneath it.
        zipOutputStream.close();
        dest.close();
        // The folder is deleted only after the archive is closed; the boolean result is not
        // checked, so a folder that cannot be deleted raises no error.
        deleteDir(new File(srcFolder));
        return zipToLocation;
	}
	
	/**
	 * Depth-first: children are deleted before the folder itself, and the first child that cannot
	 * be deleted stops the walk and returns false; a plain file is deleted directly.
	 */
	private static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	/**
	 * Order matters: WTContext.init prepares the client, the admin check runs on the server before
	 * any argument is parsed, and only then is the selected method invoked.
	 */
	public static void main(String args[]) throws RemoteException, InvocationTargetException, java.text.ParseException, WTException{
		
		WTContext.init(new String[0]);
		try {
			// Passes null types and arguments for the no-argument _server_checkAdminUser; on
			// failure it prints the message and returns without an exit status.
			LightweightServiceHelper.invoke("_server_checkAdminUser", CLASSNAME, null, null);
		} catch (WTException e) {
			System.out.println(e.getLocalizedMessage());
			return;
		}
		
		try{
			String msg = "";
			// Six is the number of options that can be combined: one of -sites, -vaults or
			// -folders, plus -fromdate, -todate, -path, -purge and -deleteRemoveUnrefLock.
			if((args.length > 6) || !processArgs(args)) {
				usage();
				return;
			}
			
			if (!deleteRemoveUnrefLock){
				// These types line up with the _getLogs parameter list, including Boolean rather
				// than boolean, and are what the by-name invocation uses to locate the method.
				Class argTypes[] = new Class[] {String.class, java.util.Date.class, java.util.Date.class, String.class, String.class, Boolean.class};
				// operationLevel is never null here, because processArgs defaults it to "Site".
				Object[] arguments = new Object[] {new String(operationLevel), fromTime, toTime, siteOrVaultOrFolderNames, path, new Boolean(purge)};
				msg = (String)LightweightServiceHelper.invoke("_getLogs", CLASSNAME, argTypes, arguments);
			}
			else{
				Class argTypes[] = new Class[] {};
				Object[] arguments = new Object[] {};
				msg = (String)LightweightServiceHelper.invoke("_deleteRemoveUnferLock", CLASSNAME, argTypes, arguments);
			}
			System.out.println("Method Invoked successfully \n" + msg);
		}
		catch(Exception ex) {
			// Any failure, including a date ParseException, prints the message and exits with
			// status 1.
			System.out.println("Error occured while performing operation:");
			System.out.println(ex.getMessage());
			deleteRemoveUnrefLock = false;
			System.exit(1);
		}
		finally{
			deleteRemoveUnrefLock = false;
		}
	}
	
	/**
	 * Splits each argument at its first '=', so a value may itself contain '='; an argument
	 * without '=' fails the parse, and a repeated key keeps only its last value.
	 */
	private static boolean processArgs(String[] args) throws ParseException, java.text.ParseException {
		HashMap argMap = new HashMap(args.length * 2);
		for (int i = 0; i < args.length; i++) {
			int index = args[i].indexOf('=');
			if (index < 0) {
				return false;
			}
			argMap.put(args[i].substring(0, index), args[i].substring(index + 1));
		}

		// Reset so the per-key handler can reject a second one of -sites, -vaults or -folders.
		operationLevel = null;
		
		//fromdate and todate must be given together
		Set keySet = argMap.keySet();
		boolean hasFvd = keySet.contains("-fromdate");
		boolean hasTvd = keySet.contains("-todate");
		// XOR is true when exactly one of the two dates is given.
		if ( hasFvd ^ hasTvd ){
			return false;
		}
		
		Iterator keysIt = keySet.iterator();
		// HashMap iteration order is unspecified; each key handler sets only its own field, so the
		// order does not change the result.
		while (keysIt.hasNext()) {
			String key = (String) keysIt.next();
			if (!processArgs(key, (String) argMap.get(key))) {
				return false;
			}
		}
		
		// With no level option, Site with a null name list means logs of all sites.
		if(operationLevel == null){
			operationLevel = "Site"; 
		}
		
		System.out.println("Arguments to Utility are");
		if(!deleteRemoveUnrefLock){
			System.out.println("Operation Level   = " + operationLevel);
			System.out.println("Site/Vault/Folder = " + siteOrVaultOrFolderNames);
			System.out.println("From Date         = " + fromTime);
			System.out.println("To Date           = " + toTime);
			System.out.println("Path              = " + path);
			System.out.println("Purge logs        = " + purge);
		}
		else{
			System.out.println("Delete lock       = " + deleteRemoveUnrefLock);
		}
		
		return true;
	}

	/**
	 * Handles one option with a case-insensitive key match; it returns false for -usage, unknown
	 * keys or a second level option, which makes main print usage.
	 */
	private static boolean processArgs(String key, String value) throws ParseException, java.text.ParseException {
	    
		if (key.equalsIgnoreCase("-sites")) {
			if (operationLevel != null) {  
				return false;
			}
			operationLevel = "Site";   
			siteOrVaultOrFolderNames = value;
		}
		
		else if (key.equalsIgnoreCase("-vaults")) {
			if (operationLevel != null) {  
				return false;
			}
			operationLevel = "Vault";
			siteOrVaultOrFolderNames = value;
		}
		
		else if (key.equalsIgnoreCase("-folders")) {
			if (operationLevel != null) {  
				return false;
			}
			operationLevel = "Folder";
			siteOrVaultOrFolderNames = value;
		}
		
		else if (key.equalsIgnoreCase("-fromdate")) {
			// The parsed Date is the start of that day in the default time zone; text that cannot
			// be parsed throws ParseException, which reaches main's catch.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			fromTime = sdf.parse(value);
		}
		
		else if (key.equalsIgnoreCase("-todate")) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			toTime = sdf.parse(value);
		}
		
	    else if (key.equalsIgnoreCase("-path")) {
			path = value;
		}
		
	    else if (key.equalsIgnoreCase("-purge")) {
	    	// parseBoolean gives true only for "true" in any letter case; any other value, for
	    	// example "yes", gives false.
	    	purge = (Boolean.parseBoolean(value) ? true : false);
	    }
	    
	    else if (key.equalsIgnoreCase("-deleteRemoveUnrefLock")) {
	    	deleteRemoveUnrefLock = (Boolean.parseBoolean(value) ? true : false);
	    }
		
	    else if(key.equalsIgnoreCase("-usage")){
			return false;
		}
	    
	    else {
			System.out.println("Invalid argument [" + key + "]\n");
			return false;
		}
        return true;        
    }

	private static void usage() {
		// Printed by main when processArgs returns false or more than six arguments are given.
		System.out.println("Content Cleanup Logs Extraction Utility.");
		System.out.println("Usage:\n java wt.fv.tools.ContentCleanupLogsUtility [-sites|vaults|folders=name1,name2] [-fromdate=<mm/dd/yyyy> " +
				"-todate=<mm/dd/yyyy>] [-path=<path>] [-purge=true/false]");

		System.out.println("All command line arguments are optional, and if no arguments are supplied,\n" +
        		"the system runs in the following way:");
		System.out.println("All content cleanup logs at Site level for last 60 days are extracted.");
        
        System.out.println("\nList of valid arguments:");

		System.out.println("-sites=site1,site2,..       Only logs at specified sites will be extracted.\n" +
                                                       "                              If no value specified, logs at all sites\n" +
                                                       "                              will be extracted.");

        System.out.println("-vaults=vault1,vault2,..    Only logs at specified vaults will be extracted.\n" +
		                                               "                              If no value specified, logs at all vaults\n" +
		                                               "                              will be extracted.");

        System.out.println("-folders=folder1,folder2,.. Only logs at specified folders will be extracted.\n" +
		                                               "                              If no value specified, logs at all folders\n" +
		                                               "                              will be extracted.");

        System.out.println("-fromdate=<mm/dd/yyyy>      Only logs created after specified date will be\n" +
                                                       "                              extracted. To be used in conjuction with\n" +
                                                       "                              -todate option.");

        System.out.println("-todate=<mm/dd/yyyy>        Only logs created before specified date will be\n" +
                                                       "                              extracted. To be used in conjuction with\n" +
                                                       "                              -fromdate option.");

        System.out.println("-path=<path>                Extracts logs at specified path. If not specified,\n" +
				                                       "                              then the logs will be extracted at current\n" +
				                                       "                              location.");

        System.out.println("-purge=true/false           After extraction, removes the Content Cleanup\n" +
		                                               "                              History Logs from Database.");

		System.out.println("-usage                      Prints usage for utility.");
    }
	
	/**
	 * Throws unless CallContext.isNotInUntrustedRmiCall(false) returns true, then switches the
	 * session to administrator; an IOException from that check is treated as a refusal, and a
	 * NotAuthorizedException is rewrapped with a login hint.
	 */
	public static void _server_checkAdminUser() throws WTException {
          try {
               boolean notInInsecureCall =false ;
        	   try{
        	   notInInsecureCall = CallContext.isNotInUntrustedRmiCall(false);
        	   }catch(IOException e){
        		   throw new WTException(e, "This tool can only be run from trusted host.");
        	   }
               if(!notInInsecureCall )
                    throw new WTException("This tool can only be run from trusted host.");
               SessionHelper.manager.setAdministrator();
          } catch(NotAuthorizedException nae) {
               throw new WTException(nae, "This tool can only be run by a user in the Administrators group, please " +
                                      "relogin with an administrator username and password");
          }
    }
	
	/**
	 * Builds a query over VaultCleanupAuditLogs filtered by name list, start-time range, finished
	 * state and type, excluding lock records so they are neither exported nor purged.
	 */
	private static QuerySpec getQueryForVaultCleanupAuditLogs(String operationLevel, Date fromTime, Date toTime, String siteOrVaultOrFolderNames) throws WTPropertyVetoException, QueryException {
		//default range is the last 60 days
		AttributeRange ar = new AttributeRange();
		if( fromTime == null && toTime == null ){
			// 5,184,000,000 ms is 60 × 24 × 3,600 × 1,000, so the default range runs from 60 days
			// ago to now.
			long TIME_MAX = 5184000000L;
			ar.setStart(new Date(System.currentTimeMillis() - TIME_MAX));
			ar.setEnd(new Date(System.currentTimeMillis()));
		}
		else{
			// Given dates are used as they are; main accepts both dates or neither.
			ar.setStart(fromTime);
			ar.setEnd(toTime);
		}
		
		//query generation
		QuerySpec qSpec = new QuerySpec();
		int srcDomain = qSpec.appendClassList(VaultCleanupAuditLogs.class, true);
		String filterField = null;
		// operationLevel picks the reference column that the names are compared against; main
		// always sets one of these three values.
		if(operationLevel.equals("Site")){
			filterField = "siteReference";
		}
		else if(operationLevel.equals("Vault")){
			filterField = "vaultReference";
		}
		else if(operationLevel.equals("Folder")){
			filterField = "folderReference";
		}
		String vaultsTableAlias = qSpec.getFromClause().getAliasAt(srcDomain);  
		TableColumn col = new TableColumn(vaultsTableAlias, filterField);
		if(siteOrVaultOrFolderNames != null){
			// Names are split on commas, and StringTokenizer drops empty tokens, so "v1,,v2" gives
			// two values, each matched exactly by IN without trimming.
			StringTokenizer strTok = new StringTokenizer(siteOrVaultOrFolderNames,",");
			String[] array = new String[strTok.countTokens()];
			int i = 0;
			while( strTok.hasMoreTokens() ){
				array[i] = strTok.nextToken();
				i++;
			}
	       	  qSpec.appendWhere(new SearchCondition(col,"IN",new ArrayExpression(array)), new int[] {qSpec.getFromClause().getPosition(VaultCleanupAuditLogs.class), srcDomain} );
	       	  // appendAnd after the IN condition joins the date condition with AND; without names,
	       	  // the date condition comes first.
	       	  qSpec.appendAnd();
		}
		
		qSpec.appendWhere(new SearchCondition(VaultCleanupAuditLogs.class,"executionStartTime",true,ar), new int[] {qSpec.getFromClause().getPosition(VaultCleanupAuditLogs.class), srcDomain} );
		qSpec.appendAnd();
		// Records still marked in progress are left out.
		qSpec.appendWhere(new SearchCondition(VaultCleanupAuditLogs.class,"inProgress","FALSE"), new int[] {qSpec.getFromClause().getPosition(VaultCleanupAuditLogs.class), srcDomain});
		qSpec.appendAnd();
		qSpec.appendWhere(new SearchCondition(VaultCleanupAuditLogs.class,"CleanupType","<>",CleanupType.LOCK_REMOVE_UR), new int[] {qSpec.getFromClause().getPosition(VaultCleanupAuditLogs.class), srcDomain});
		// Results are ordered by executionStartTime, which sets the order in which files are
		// written.
		qSpec.appendOrderBy(new OrderBy(new ClassAttribute(VaultCleanupAuditLogs.class,"executionStartTime"),false), new int[] {srcDomain});
		
		logger.debug("qs = " + qSpec);
		
		return qSpec;
	}

}
