/*
 * Holds static helpers for an import/export run whose application context is BAC: it classifies
 * the importer's context and subcontext, finds existing objects through locator delegates, and
 * gathers one report row per object in maps kept in the current MethodContext. Each set method
 * creates its IMPORT_REPORT_CACHE or DELETE_REPORT_CACHE map on first use. A new row takes its
 * display name from the NAME_SECURED_NAME map, so putSecuredIdentityInCache should run before the
 * first set call for that identity. generateImportReport merges the delete rows, counts summary
 * messages, writes an HTML report, uploads it to the holder stored under BAC_RD and clears the
 * import map. Other helpers export persistence stamps, detect modify-stamp conflicts and compare
 * zip contents.
 */
package wt.ixb.bac;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

import wt.clients.ixb.ixbResource;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.ContentRoleType;
import wt.content.ContentServerHelper;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTList;
import wt.fedInfra.collaboration.CollaborationInfo;
import wt.fedInfra.collaboration.RepositoryType;
import wt.fedInfra.delegate.FedInfraObjLocatorDelegate;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ac.DefaultServices;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.vc.Iterated;
import wt.vc.Mastered;

public class BACIXBHelper {
    /**
     * Regex patterns that match "<script" and "</script" in any letter case through per-letter
     * character classes; replaceScriptTag applies them in this order.
     */
    private static final String SCRIPT_START = "<[Ss][Cc][Rr][Ii][Pp][Tt]";
    private static final String SCRIPT_END = "</[Ss][Cc][Rr][Ii][Pp][Tt]";
    /**
     * Replacements that escape only the opening bracket and write the tag name in upper case.
     */
    private static final String SCRIPT_START_REPLACE_STR ="&lt;SCRIPT";
    private static final String SCRIPT_END_REPLACE_STR = "&lt;/SCRIPT";
    /**
     * Resource bundle name given to IXBImpConflict when checkConflictForModifyStamp records a
     * conflict.
     */
    private static final String CONFLICT_RESOURCE = "wt.ixb.publicforhandlers.imp.IXBImpConflictRB";
	/**
	 * MethodContext key for a Map from object identity to ImportReportData, holding one import
	 * report row per object.
	 */
	public static final String IMPORT_REPORT_CACHE = "IMPORT_REPORT_CACHE";
	 /**
	  * MethodContext key for the delete report rows; generateImportReport merges them into the
	  * import rows under suffixed keys.
	  */
	 public static final String DELETE_REPORT_CACHE = "DELETE_REPORT_CACHE";
	 /**
	  * MethodContext key for a Map from identity to secured name. Its size is reported as the
	  * number of objects in the package.
	  */
	 public static final String NAME_SECURED_NAME = "NAME_SECURED_NAME";
	 /**
	  * MethodContext key for the ContentHolder that receives the uploaded report file.
	  */
	 public static final String BAC_RD = "BAC_RD";
	 public static final String BAC_CONTEXT = "BAC_CONTEXT";
	/**
	 * Used as both category and description of the uploaded report content.
	 */
	public static final String BAC_IMPORT_REPORT = "BAC_IMPORT_REPORT";
	public static final String BAC_IMPORT_ERROR_MESSAGE = "BAC_IMPORT_ERROR_MESSAGE";
	/**
	 * MethodContext key for an ordered label-to-value map that fills the first table of the
	 * report.
	 */
	public static final String BAC_IMPORT_INFO = "BAC_IMPORT_INFO";
	 /**
	  * MethodContext key under which the report path is stored, only when the import ended with an
	  * error message.
	  */
	 public static final String IMPORT_REPORT_PATH = "IMPORT_REPORTPATH";
	private static Logger logger = LogR.getLogger(BACIXBHelper.class.getName());
	
   


	
	/**
	 * Status codes. getSummaryMap counts a row only when its import summary message equals one of
	 * these strings exactly.
	 */
	public static final String CREATE_SUCCESSFUL = "CREATE_SUCCESSFUL";
	public static final String UPDATE_SUCCESSFUL = "UPDATE_SUCCESSFUL";
	public static final String DELETE_SUCCESSFUL = "DELETE_SUCCESSFUL";
	public static final String CREATE_SUCCESSFUL_WITH_CONFLICT = "CREATE_SUCCESSFUL_WITH_CONFLICT";
	public static final String UPDATE_SUCCESSFUL_WITH_CONFLICT = "UPDATE_SUCCESSFUL_WITH_CONFLICT";
	public static final String DELETE_SUCCESSFUL_WITH_CONFLICT = "DELETE_SUCCESSFUL_WITH_CONFLICT";
	public static final String DELETE_SKIPPED_DUE_TO_CONFLICT = "DELETE_SKIPPED_DUE_TO_CONFLICT";
	public static final String IMPORT_SKIPPED_DUE_TO_CONFLICT = "IMPORT_SKIPPED_DUE_TO_CONFLICT";


	
	/**
	 * Phase labels passed to logMethodBeginEnd.
	 */
	public static final String METHOD_BEGIN = "Begin";
	public static final String METHOD_END = "End";

	 public static final String RENAME_CANDIDATES = "RENAME_CANDIDATES";
	 public static final String IS_DELETE_SUCCESSFUL = "IS_DELETE_SUCCESSFUL";


	/**
	 * Class name used as the prefix of begin/end debug lines.
	 */
	private static final String CLASSNAME = BACIXBHelper.class.getName(); 

    /**
     * Checks each link of the chain for null before comparing, so a null importer, null context
     * data or null application context gives false rather than an exception.
     */
    public static boolean isBAC(ExpImporter importer) throws WTException {

    	boolean returnState = false;
    	if (importer != null && importer.getContextData() != null && importer.getContextData().getIXApplicationContext() != null && importer.getContextData().getIXApplicationContext().equals(IXApplicationContext.BAC))
    	{
    		returnState = true;
    	}
    	return returnState;
    }
    
    /**
     * Same test applied directly to a context; null gives false.
     */
    public static boolean isBAC (IXApplicationContext context) throws WTException {
    	if (context != null && context.equals(IXApplicationContext.BAC)) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * True only for a BAC importer whose subcontext is SYNCHRONIZED.
     */
    public static boolean isSynchronized(ExpImporter importer) throws WTException {
    	return isSystemOfType(importer, IXApplicationContext.SYNCHRONIZED);
    }

    /**
     * True only for a BAC importer whose subcontext is SELECTIVEMODE.
     */
    public static boolean isTracked(ExpImporter importer) throws WTException {
    	return isSystemOfType(importer, IXApplicationContext.SELECTIVEMODE);
    }

    /**
     * True only for a BAC importer whose subcontext is INDEPENDENT_SYSTEM.
     */
    public static boolean isIndependent(ExpImporter importer) throws WTException {
    	return isSystemOfType(importer, IXApplicationContext.INDEPENDENT_SYSTEM);
    }
    
   
    /**
     * isBAC runs first so the subcontext is read only from a non-null BAC context. A non-BAC
     * importer therefore reports false for every subcontext type.
     */
    private static boolean isSystemOfType(ExpImporter importer, IXApplicationContext type) throws WTException {
    	if (isBAC(importer))
    	{
    		IXApplicationContext subContext = importer.getContextData().getIXApplicationContext().getSubContext();
    		if (subContext != null && subContext.equals(type)) return true;
    	}
    	
    	return false;
    }
    
    /**
     * Builds the identifier from the element's "ObjectID/localId" value; a null element gives
     * null.
     */
    public static ObjectIdentifier getOIDFromElement(IxbElement element) throws WTException
	{
		ObjectIdentifier oid = null;
		if (element != null)
		{
			oid = ObjectIdentifier.newObjectIdentifier(element.getValue("ObjectID/localId"));
		}
		return oid;		
	}

	
	/**
	 * Unlike isBAC, this dereferences the importer and its context data without a null check, so
	 * both must be present. Returns the context's text, or null when no context is set.
	 */
	public static String getSystemType(ExpImporter importer) throws WTException {

		IXApplicationContext appContext = (importer.getContextData()).getIXApplicationContext();
	    if (appContext != null) return appContext.toString();
	    return null;
		
	}

	
	
	/**
	 * Finds existing objects for the given local ids, but only when the importer is synchronized.
	 * It uses the locator delegate registered under "localID_DEFLATE" and the importer's
	 * last-known repository. Null or empty ids, or any other subcontext, give an empty mutable
	 * map. Keys are whatever the delegate returns.
	 */
	public static Map<Object, WTReference> findObjectsByLocalId(HashSet<String> ids, Importer importer) throws WTException 
	{
		
		// The trace level is read once, so the loop that logs each result is skipped completely
		// when tracing is off.
		boolean trace = logger.isTraceEnabled();		
		Map<Object, WTReference> foundMap = new HashMap<Object, WTReference>();
		
		if (ids != null && ids.size() != 0)
		{
			String context = null;
			// The service lookup passes a null context, so the delegate is chosen by class and
			// selector alone.
			if (isSynchronized(importer)) {
	    		
	    		FedInfraObjLocatorDelegate delegate = (FedInfraObjLocatorDelegate) DefaultServices.getService(context, FedInfraObjLocatorDelegate.class, "localID_DEFLATE");
		    	logger.trace("Looking for objects using delegate "+delegate);
		    	Map<Object, WTReference> foundObjs = delegate.locateObjects(ids, importer.getContextData().getLastknownRepository());
		    	if (trace)
		    	{
		    		for (Map.Entry<Object, WTReference> obj : foundObjs.entrySet()) {
		    			logger.trace(obj);
		    		}
		    	}
		    	
		    	// Results are copied into a local HashMap, so callers can change the returned map
		    	// without touching the delegate's own map.
		    	foundMap.putAll(foundObjs);
		    	
				
			}

		}
		return foundMap;
	}


	
	/**
	 * Same flow as findObjectsByLocalId, but it runs for tracked as well as synchronized importers
	 * and uses the delegate registered under "baccollaborationInfo_DEFLATE". Other cases, and null
	 * or empty ids, return an empty map.
	 */
	public static Map<Object, WTReference> findObjectsByCI(HashSet<String> ids, Importer importer) throws WTException 
	{
		
		boolean trace = logger.isTraceEnabled();		
		Map<Object, WTReference> foundMap = new HashMap<Object, WTReference>();
		
		if (ids != null && ids.size() != 0)
		{
			String context = null;
			if (isTracked(importer) || isSynchronized(importer)) {
	    		
	    		FedInfraObjLocatorDelegate delegate = (FedInfraObjLocatorDelegate) DefaultServices.getService(context, FedInfraObjLocatorDelegate.class, "baccollaborationInfo_DEFLATE");
		    	logger.trace("Looking for objects using delegate "+delegate);
		    	Map<Object, WTReference> foundObjs = delegate.locateObjects(ids, importer.getContextData().getLastknownRepository());
		    	if (trace)
		    	{
		    		for (Map.Entry<Object, WTReference> obj : foundObjs.entrySet()) {
		    			logger.trace(obj);
		    		}
		    	}
		    	
		    	foundMap.putAll(foundObjs);
		    	
				
			}

		}
		return foundMap;
	}
	
	
	/**
	 * Returns the first non-null of name, groupName and ufid, in that order. A null element gives
	 * null, and if all three are absent the null ufid is returned.
	 */
	public static String getPrincipalStr(IxbElement principalElement) throws WTException
	{		
		if(principalElement == null)
		{
			return null;
		}
		else 
		{
			String name = principalElement.getValue("name");
			if(name != null)
			{
				return name;
			}

			String groupName = principalElement.getValue("groupName");
			if(groupName != null)
			{
				return groupName;
			}

			String ufid = principalElement.getValue("ufid");
			return ufid;
		}		
	}
	
	/**
	 * Builds the two-element replacement array {errorLabel, identifier}, picking the identifier
	 * with the same name, groupName, ufid order as getPrincipalStr. The element must not be null
	 * here. groupType is read only for the debug line.
	 */
	public static String[] getPrincipalNotFoundMsg(IxbElement principalElement, String errorLabel) throws WTException
	{		
		String[] replacements = null;
		String name = principalElement.getValue("name");
		if(name != null)
		{
			replacements = new String[] { errorLabel, name };
			// store("") serializes the incoming element into the debug text; it runs only when
			// debug logging is on.
			if (logger.isDebugEnabled()) logger.debug("WTPrincipalReference not found for name: " + name + ". Incoming fileXML: " + principalElement.store(""));
		}
		else
		{
			String groupName = principalElement.getValue("groupName");
			String groupType = principalElement.getValue("groupType");

			if(groupName != null)
			{
				replacements = new String[] { errorLabel, groupName };
				if (logger.isDebugEnabled()) logger.debug("WTPrincipalReference not found for groupName: " + groupName  + " and groupType: " + groupType  + ". Incoming fileXML: " + principalElement.store(""));
			}
			else {				
				String ufid = principalElement.getValue("ufid");
				replacements = new String[] { errorLabel, ufid };
				if (logger.isDebugEnabled()) logger.debug("WTPrincipalReference not found for ufid: " + ufid + ". Incoming fileXML: " + principalElement.store(""));
			}
		} 
		return replacements;
	}
	
	
	 
		 
		 /**
		  * Calls the override form with false, so the first non-empty status recorded for an
		  * identity is kept.
		  */
		 public static void setImportStatusInImportCache(String objId, String status) throws WTException {
			 setImportStatusInImportCache( objId, status, false);
		}
		/**
		 * Looks up or creates the import map and the row for objId, then writes the status only if
		 * override is set or the row has no status yet. Example: CREATE_SUCCESSFUL followed by
		 * UPDATE_SUCCESSFUL, both without override, leaves CREATE_SUCCESSFUL. The final put stores
		 * rows created on this call.
		 */
		public static void setImportStatusInImportCache(String objId, String status, boolean override) throws WTException {
			 
			    @SuppressWarnings("unchecked")
			    Map<String, ImportReportData> importReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(IMPORT_REPORT_CACHE);
			    // The secured name is looked up on every call but used only when a new row is
			    // created, so an existing row keeps the name it got first.
			    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
				ImportReportData repData;
				// The map is put into the context as soon as it is created, so later calls in the
				// same method context find it.
				if (importReportCache == null) {
					importReportCache = new HashMap<String, ImportReportData>();
					MethodContext.getContext().put(IMPORT_REPORT_CACHE, importReportCache);				 
				}

				repData  = importReportCache.get(objId);
				if(repData == null) {
				repData = new ImportReportData(secNameStr);
			    }
				// Null and "" both count as unset, so an empty status never blocks a later one.
				if(override || repData.getStatus() == null || repData.getStatus().equals("")) {
				repData.setStatus(status);	
				if (logger.isDebugEnabled()) {		
					logger.debug("Import report cache updated :Identity= "+ objId +", status=" + status );
			    }
				}
				importReportCache.put(objId,repData);
		}
		
		/**
		 * Calls the override form with false, so the first summary message is kept.
		 */
		public static void setImportSummaryInImportCache(String objId, String summaryStr) throws WTException {
			setImportSummaryInImportCache( objId, summaryStr, false);
		}
			 /**
			  * Write-once rule as for the status, applied to the import summary message. This
			  * message, not the status, is what getSummaryMap counts, so it must be one of the
			  * status constants to show up in the totals.
			  */
			 public static void setImportSummaryInImportCache(String objId, String summaryStr, boolean overrride) throws WTException {
				 
				    @SuppressWarnings("unchecked")
				    Map<String, ImportReportData> importReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(IMPORT_REPORT_CACHE);
				    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
					ImportReportData repData;
					if (importReportCache == null) {
						importReportCache = new HashMap<String, ImportReportData>();
						MethodContext.getContext().put(IMPORT_REPORT_CACHE, importReportCache);				 
					}

					repData  = importReportCache.get(objId);
					if(repData == null) {
					repData = new ImportReportData(secNameStr);
				    }
					if (overrride || repData.getImportSummaryMsg() == null || repData.getImportSummaryMsg().equals(""))
					{
						repData.setImportSummaryMsg(summaryStr);	
						if (logger.isDebugEnabled()) {		
							logger.debug("Import report cache updated :Identity= "+ objId +", importSummary=" + summaryStr );
						}
					}				
					importReportCache.put(objId,repData);
			}
		 /**
		  * Delete-map version of the summary setter. It has no override, so the first non-empty
		  * message always wins.
		  */
		 public static void setImportSummaryInDeleteCache(String objId, String summaryStr) throws WTException {
		 @SuppressWarnings("unchecked")
		Map<String, ImportReportData> deleteReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(DELETE_REPORT_CACHE);
			    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
				ImportReportData repData;
				if (deleteReportCache == null) {
					deleteReportCache = new HashMap<String, ImportReportData>();
					MethodContext.getContext().put(DELETE_REPORT_CACHE, deleteReportCache);				 
				}

				repData  = deleteReportCache.get(objId);
				if(repData == null) {
				repData = new ImportReportData(secNameStr);
			    }
				if ( repData.getImportSummaryMsg() == null || repData.getImportSummaryMsg().equals(""))
				{
					repData.setImportSummaryMsg(summaryStr);	
					if (logger.isDebugEnabled()) {		
						logger.debug("Import report cache updated :Identity= "+ objId +", importSummary=" + summaryStr );
					}
				}				
				deleteReportCache.put(objId,repData);
		}
		 
		 
		 /**
		  * Unlike status and summary, the search mechanism is overwritten on every call, so the
		  * last value wins.
		  */
		 public static void setsearchMechanismInImportCache(String objId, String searchMechanism) throws WTException {
			 
		    @SuppressWarnings("unchecked")
		    Map<String, ImportReportData> importReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(IMPORT_REPORT_CACHE);
		    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
			ImportReportData repData;
			if (importReportCache == null) {
				importReportCache = new HashMap<String, ImportReportData>();
				MethodContext.getContext().put(IMPORT_REPORT_CACHE, importReportCache);				 
			}

			repData  = importReportCache.get(objId);
			if(repData == null) {
			repData = new ImportReportData(secNameStr);
		    }
			repData.setSearchMechanism(searchMechanism);	
			if (logger.isDebugEnabled()) {		
				logger.debug("Import report cache updated : Identity= "+ objId +", searchMechanism=" + searchMechanism );
			}
			importReportCache.put(objId,repData);
	}
		 /**
		  * The conflict message is overwritten unconditionally; only the last conflict recorded
		  * for an identity is kept.
		  */
		 public static void setConflictInImportCache(String objId, String conflictMsg) throws WTException {		 
			    @SuppressWarnings("unchecked")
			    Map<String, ImportReportData> importReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(IMPORT_REPORT_CACHE);
			    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
				ImportReportData repData;
				if (importReportCache == null) {
					importReportCache = new HashMap<String, ImportReportData>();
					MethodContext.getContext().put(IMPORT_REPORT_CACHE, importReportCache);				 
				}

				repData  = importReportCache.get(objId);
				if(repData == null) {
				repData = new ImportReportData(secNameStr);
			    }
				repData.setConflict(conflictMsg);	
				if (logger.isDebugEnabled()) {		
					logger.debug("Import report cache updated with conflict message : Identity= "+ objId +", conflictMsg=" + conflictMsg );
				}
				importReportCache.put(objId,repData);
		}
			 
		 /**
		  * The object type is overwritten unconditionally.
		  */
		 public static void setObjectTypeInImportCache(String objId, String objType) throws WTException {		 
			    @SuppressWarnings("unchecked")
			    Map<String, ImportReportData> importReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(IMPORT_REPORT_CACHE);
			    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
				ImportReportData repData;
				if (importReportCache == null) {
					importReportCache = new HashMap<String, ImportReportData>();
					MethodContext.getContext().put(IMPORT_REPORT_CACHE, importReportCache);				 
				}

				repData  = importReportCache.get(objId);
				if(repData == null) {
				repData = new ImportReportData(secNameStr);
			    }
				repData.setObjType(objType);	
				if (logger.isDebugEnabled()) {		
					logger.debug("Import report cache updated with object type : Identity= "+ objId +", objectType=" + objType );
				}
				importReportCache.put(objId,repData);
		}	
		 
		 /**
		  * Removes only the import map. The delete map and the secured-name map stay in the method
		  * context.
		  */
		 public static void clearImportCache()
		 {
			 logger.debug("BAC import report cache cleared!");
			 MethodContext.getContext().remove(IMPORT_REPORT_CACHE);
		 }
		 
		 /**
		  * Builds and uploads the report for the current run, then clears the import map.
		  * BAC_IMPORT_INFO must already be in the context, because its entries are iterated
		  * without a null check. With an error message the report holds only the info table and
		  * that message; otherwise it also holds a summary table and a sorted detail table.
		  */
		 public static void generateImportReport(String typeOfReport,String imporNameString,String importContext, String errorMessage ) throws WTException { 
			 
			 // Any context string that does not convert to BAC makes the call do nothing.
			 if(!IXApplicationContext.BAC.equals(IXApplicationContext.toIXApplicationContext(importContext))) return;
		    @SuppressWarnings("unchecked")
		    Map<String,String> importInfo =  (LinkedHashMap<String,String>) MethodContext.getContext().get(BAC_IMPORT_INFO);
		    
		    @SuppressWarnings("unchecked")
		    Map<String, ImportReportData> repDataMap  = (Map<String, ImportReportData>) MethodContext.getContext().get(IMPORT_REPORT_CACHE);
		    @SuppressWarnings("unchecked")
			Map<String, ImportReportData> deleteRepDataMap = (Map<String, ImportReportData>) MethodContext.getContext().get(DELETE_REPORT_CACHE);
		    Map<String, ImportReportData> newdeleteRepDataMap = new HashMap<String, ImportReportData>();
		   
		    // Delete rows are renamed so that an identity present in both maps gives two rows and
		    // the delete row does not replace the import row. Example: key "abc" becomes
		    // "abc-DeleteRecord".
		    if(deleteRepDataMap != null && deleteRepDataMap.size() != 0) {
		    	for(Entry<String, ImportReportData> repData: deleteRepDataMap.entrySet()) {			    	
		    		 String key = repData.getKey() + "-" + "DeleteRecord";
		    		 newdeleteRepDataMap.put(key, repData.getValue());
		                
		    	}
		    }
		    // With no import rows at all, a fresh map still lets the delete rows reach the report.
		    if(repDataMap == null)
	    	{
	    		repDataMap = new HashMap<String, ImportReportData>();
	    	}
		    repDataMap.putAll(newdeleteRepDataMap);
		   
		    String reportPath;
		    
		    // Picks a file name not yet used in the report folder, so earlier reports are not
		    // overwritten.
		    reportPath = 	getReportFilePath(typeOfReport, imporNameString);
		    logger.debug("import report file path " + reportPath);
		 
		    List<BACReportData> importInfoDataList = new ArrayList<BACReportData>();
		    // Rows follow the insertion order of the info map, which is stored as a LinkedHashMap.
		    for (Entry<String, String> importInfoEntry :importInfo.entrySet())
		    {
		    	String label = importInfoEntry.getKey();
		    	String value = importInfoEntry.getValue();
		    	importInfoDataList.add( new BACImportInfoReportData( label, value));
		    }

		    List<String> importInfoTableHeaders = new ArrayList<String>();
		    importInfoTableHeaders.add(new WTMessage(ixbResource.class.getName(), "ATTRIBUTES", null).getLocalizedMessage());
		    importInfoTableHeaders.add(new WTMessage(ixbResource.class.getName(), "VALUE", null).getLocalizedMessage());
			ImportInfoReportTable importInfoReportingTable = new ImportInfoReportTable(importInfoDataList,importInfoTableHeaders);
	    	
	    	List<ReportTable> tables = new ArrayList<ReportTable>();
	    	tables.add(importInfoReportingTable);
	    	
		    BACReport report = new BACReport();		
		    report.setTables(tables);
		    report.setTitle(new WTMessage(ixbResource.class.getName(), "323", null).getLocalizedMessage());
		   
		    // Error path: the path is published under IMPORT_REPORT_PATH, the report is written
		    // with only the info table and the message, uploaded, and the import map is cleared
		    // before returning. The summary and detail tables are not built.
		    if(errorMessage != null)
		    {		 
		    	logger.debug("There are errors during import. Import report will only show the errors.");
		    	logger.debug(errorMessage);
			    MethodContext.getContext().put(IMPORT_REPORT_PATH, reportPath);
			    report.generateReport(reportPath,errorMessage); 
			    uploadImportLogToRd(reportPath);
			    clearImportCache();
		    	return ;
	
		    }
		    
		    List<BACReportData> summaryDataList = new ArrayList<BACReportData>();
		    
		    // The summary is computed on the merged map, so delete rows add to the delete-related
		    // counts.
		    Map<String,Integer> summaryMap = getSummaryMap(repDataMap);
		    for(Entry<String, Integer> summaryReportEntry :summaryMap.entrySet())
		    {
		    	String label = summaryReportEntry.getKey();
		    	Integer value = summaryReportEntry.getValue();
		    	summaryDataList.add( new BACImportInfoReportData( label, value.toString()));

		    }
		    List<String> summaryTableHeaders = new ArrayList<String>();
		    summaryTableHeaders.add(new WTMessage(ixbResource.class.getName(), "SUMMARY_DEATAILS", null).getLocalizedMessage());
		    summaryTableHeaders.add(new WTMessage(ixbResource.class.getName(), "VALUE", null).getLocalizedMessage());
			ImportInfoReportTable summaryReportingTable = new ImportInfoReportTable(summaryDataList,summaryTableHeaders);
			summaryReportingTable.setName(new WTMessage(ixbResource.class.getName(), "NO_OF_OBJECTS", null).getLocalizedMessage());
			tables.add(summaryReportingTable);
		
			
		    // Rows are sorted by ImportReportData's natural order and then copied into a
		    // List<BACReportData>, the element type ImportReportTable takes.
		    Collection<ImportReportData> reportDataCollection =  repDataMap.values();
			  List<ImportReportData> reportDataList = new ArrayList<ImportReportData>(reportDataCollection);
			  Collections.sort(reportDataList);    
			    
			    List<BACReportData> detailsReportDataList = new ArrayList<BACReportData>();			    
			    for(BACReportData data: reportDataList){
			    	detailsReportDataList.add(data);
			    }		    
			    
				ImportReportTable repTable = new ImportReportTable(detailsReportDataList);	 
				String tableName = new WTMessage(ixbResource.class.getName(), "DETAIL_TABLE_TITLE", null).getLocalizedMessage();	
				repTable.setName(tableName);
				tables.add(repTable);
				
				// A null error message selects the full report with every table. Upload and cache
				// clearing follow in the same order as on the error path.
				report.generateReport(reportPath,null);		
				uploadImportLogToRd(reportPath);
			    clearImportCache();		    
		 }

		 
		 /**
		  * Returns a path of the form folder/type_name.html, or with a numeric suffix, in the
		  * report folder. The file is only named here; generateReport creates it.
		  */
		 private static String getReportFilePath(String typeOfReport, String imporNameString) throws WTException {
			    
			    String temp = getTempFolderPath();
			    int i = 1;
			    // A new suffix is taken while the file already exists, so earlier reports are
			    // kept. With "Import_pkg.html" and "Import_pkg_1.html" present, the next try is
			    // "Import_pkg_2.html".
			    String basePath = temp + File.separator  + typeOfReport + "_" + imporNameString;
			    String tempReportPath = basePath;
			    while (new File(tempReportPath +".html").exists()) {
			    	tempReportPath = basePath + "_" + i++;
			    }	
			    tempReportPath += ".html";
		    	return tempReportPath;	
		}
		/**
		 * Attaches the report file as SECONDARY content of the holder stored under BAC_RD, inside
		 * its own transaction. The ApplicationData's file name is the full path and its category
		 * and description are BAC_IMPORT_REPORT. IOException and PropertyVetoException are wrapped
		 * in WTException.
		 */
		public static void uploadImportLogToRd(String filePath) throws WTException {
			
			ContentHolder holder = (ContentHolder) MethodContext.getContext().get(BAC_RD);
			Transaction tx = new Transaction();
			
			
			try {
				
				tx.start();
				
				logger.debug("uploading file "+filePath+"to RD as secondary argument");
				
				FileInputStream fs = new FileInputStream(filePath);
				// The inner finally closes the stream even when updateContent fails, before the
				// outer finally rolls back.
				try {
				
				ApplicationData appData = ApplicationData.newApplicationData(holder);
				
				appData.setFileName(filePath);				
				appData.setRole(ContentRoleType.SECONDARY);
				appData.setCategory(BAC_IMPORT_REPORT);
				appData.setDescription(BAC_IMPORT_REPORT);
				ContentServerHelper.service.updateContent(holder, appData, fs);
				
				} finally {
					fs.close();
				}
			
				tx.commit();
				// Clearing tx after commit marks success; any exception before this point, checked
				// or runtime, leaves tx set and the finally rolls it back.
				tx = null;
			
				if (logger.isDebugEnabled())
				{
					logger.debug( "The file \""+ filePath + "\" has been uploaded to BACRD \""+ holder + "\" under category \""+BAC_IMPORT_REPORT+"\"");
				}
			} catch (IOException ioException) {
			throw new WTException(ioException);
			}
			catch (PropertyVetoException pve) {
				throw new WTException(pve);
			}
			finally {
				if(tx != null)
					tx.rollback();
			}
			
		}
		/**
		 * Reads BACPreview.css from the com/ptc/windchill/bac folder under the codebase location
		 * given by the local wt.codebase.location property. readLine strips line terminators and
		 * nothing is added back, so the returned CSS is a single line. A failure while reading or
		 * closing becomes a WTException.
		 */
		public static String getCSSForBACReport() throws WTException {
				
			StringBuilder buffer=new StringBuilder();
			BufferedReader br = null;
				 
			try {
				String wtCodeBase = WTProperties.getLocalProperties().getProperty("wt.codebase.location");
				br = new BufferedReader(new FileReader(wtCodeBase + File.separator+"com"+File.separator+"ptc"+File.separator+"windchill"+File.separator+"bac"+File.separator+"BACPreview.css")); 
				 String sCurrentLine = "";
		        
		            while ((sCurrentLine = br.readLine()) != null) {
		    	    	buffer.append(sCurrentLine);
		             }
			} 
		    catch (IOException e) {
		    	
			  throw new WTException(e);
			 }
			finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException e) {
					throw new WTException(e);
				}
			}
		           
	      return buffer.toString();
		
		}
		
			    
		    /**
		     * Uses the configured report location property when it names an existing, writable
		     * directory. Otherwise it falls back to wt.temp/bac/reports and creates that folder
		     * tree if missing.
		     */
		    private static String getTempFolderPath() throws WTException {
				
				WTProperties wtproperties;
				try {
					wtproperties = WTProperties.getLocalProperties();
				} catch (IOException ioException) {
					
					throw new WTException(ioException);
				} 
				String retValue = wtproperties.getProperty("com.ptc.windchill.bac.import.report.location");
				
				if (retValue != null && isValidPath(retValue)) {
					
					return retValue;
				}

				retValue = wtproperties.getProperty("wt.temp");	
				retValue = retValue + File.separator + "bac" + File.separator + "reports";
				File reportLocation = new File(retValue);
				if (!reportLocation.exists()) {
					reportLocation.mkdirs();
				}
				return retValue;
			}

			/**
			 * False when the path does not exist, is not a directory, or cannot be written.
			 */
			private static boolean isValidPath(String path) throws WTException {
				
				boolean retval = true;
				File f1 = new File(path);
				if (!f1.exists() || !f1.isDirectory()) retval = false;
				if (!f1.canWrite())	retval = false;
				
				return retval;
				
			}
			
			/**
			 * Looks up the BACIdentityDelegate registered for the selector. When none is
			 * registered, the miss is logged and null is returned.
			 */
			public static String getIdentityFromElement(IxbElement element, String selector) throws WTException 
			{
				String identity=null;
				BACIdentityDelegate identityDelegate = (BACIdentityDelegate) DefaultServices.getService(null, BACIdentityDelegate.class, selector);
				if(identityDelegate == null) {
					logger.debug("No identity delegate for selector " + selector);
					return identity;
				}
				identity=identityDelegate.getIdentityFromElement(element);
				return identity;
			}
				
			/**
			 * Same delegate lookup as getIdentityFromElement, but the result is used directly.
			 */
			public static String getIdentityFromObject(Object obj, String selector) throws WTException 
			{
				BACIdentityDelegate identityDelegate = (BACIdentityDelegate) DefaultServices.getService(null, BACIdentityDelegate.class, selector);
				return identityDelegate.getIdentityFromObject(obj);
				
			}
			
			/**
			 * Records the secured display name for an identity. The report set methods read it
			 * when they first create a row. A second put for the same identity replaces the name,
			 * so the identity is still counted once in the package total.
			 */
			public static void putSecuredIdentityInCache(String identity, String secNameStr) throws WTException {
				@SuppressWarnings("unchecked")
				Map<String, String> secNameMap = (Map<String, String>) MethodContext.getContext().get(NAME_SECURED_NAME);
				if(secNameMap == null)
		    	{
		    		secNameMap = new HashMap<String, String>();
					MethodContext.getContext().put(NAME_SECURED_NAME, secNameMap);	
		    	}
				secNameMap.put(identity, secNameStr);		
			}
			/**
			 * Returns null when the map was never created or the identity has no entry.
			 */
			public static String getSecuredNameFromCache(String identity) throws WTException
			{
				
				 String secNameStr = null;				
				@SuppressWarnings("unchecked")
				Map<String, String> secNameMap = (Map<String, String>) MethodContext.getContext().get(NAME_SECURED_NAME);
				if(secNameMap != null)
		    	{		    		
					secNameStr = secNameMap.get(identity);
		    	}
				return secNameStr;		
			}
			 /**
			  * Delete-map version of setObjectTypeInImportCache; the type is overwritten on each
			  * call.
			  */
			 public static void setObjectTypeInDeleteCache(String oid, String objType) throws WTException {
				 
				    @SuppressWarnings("unchecked")
				    Map<String, ImportReportData> deleteReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(DELETE_REPORT_CACHE);
				    String secNameStr = BACIXBHelper.getSecuredNameFromCache(oid);
					ImportReportData repData;
					if (deleteReportCache == null) {
						deleteReportCache = new HashMap<String, ImportReportData>();
						MethodContext.getContext().put(DELETE_REPORT_CACHE, deleteReportCache);				 
					}
		
					repData  = deleteReportCache.get(oid);
					if(repData == null) {
					repData = new ImportReportData(secNameStr);
				    }
					repData.setObjType(objType);	
					if (logger.isDebugEnabled()) {		
						logger.debug("Import report cache updated with object type : Identity= "+ oid +", objectType=" + objType );
					}
					deleteReportCache.put(oid,repData);
			}
				 /**
				  * Delete-map version of setConflictInImportCache; the last conflict message wins.
				  */
				 public static void setConflictInDeleteCache(String objId, String summaryStr) throws WTException {
					 
					    @SuppressWarnings("unchecked")
					    Map<String, ImportReportData> deleteReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(DELETE_REPORT_CACHE);
					    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
						ImportReportData repData;
						if (deleteReportCache == null) {
							deleteReportCache = new HashMap<String, ImportReportData>();
							MethodContext.getContext().put(DELETE_REPORT_CACHE, deleteReportCache);				 
						}
						repData  = deleteReportCache.get(objId);
						 if(repData == null) {
								repData = new ImportReportData(secNameStr);
							    }
							repData.setConflict(summaryStr);	
							if (logger.isDebugEnabled()) {		
								logger.debug("Import report cache updated with conflict message : Identity= "+ objId +", conflictMsg=" + summaryStr );
							}
							 deleteReportCache.put(objId,repData);
					}
			 /**
			  * Delete-map status setter with the write-once rule and no override. The map is
			  * created before the secured name lookup, which has no effect on the result.
			  */
			 public static void setStatusInDeleteCache(String objId, String status) throws WTException {
				 
				    @SuppressWarnings("unchecked")
				    Map<String, ImportReportData> deleteReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(DELETE_REPORT_CACHE);
				    if(deleteReportCache == null)
			    	{
			    		deleteReportCache = new HashMap<String, ImportReportData>();
			    		MethodContext.getContext().put(DELETE_REPORT_CACHE, deleteReportCache);	
			    	}
				    String secNameStr = BACIXBHelper.getSecuredNameFromCache(objId);
				    ImportReportData repData  = deleteReportCache.get(objId);
				    if(repData == null) {
						repData = new ImportReportData(secNameStr);
					    }
					if (repData.getStatus() == null || repData.getStatus().equals(""))
					{
						repData.setStatus(status);	
						if (logger.isDebugEnabled()) {		
							logger.debug("Import report cache updated :Identity= "+ objId +", status=" + status );
						}
					}
					deleteReportCache.put(objId,repData);
			}
		 /**
		  * Delete-map search mechanism setter; overwritten on every call.
		  */
		 public static void setsearchMechanismInDeleteCache(String oid, String searchMechanism) throws WTException {
			 
		    @SuppressWarnings("unchecked")
		    Map<String, ImportReportData> deleteReportCache = (Map<String, ImportReportData>) MethodContext.getContext().get(DELETE_REPORT_CACHE);
		    String secNameStr = BACIXBHelper.getSecuredNameFromCache(oid);
			ImportReportData repData;
			if (deleteReportCache == null) {
				deleteReportCache = new HashMap<String, ImportReportData>();
				MethodContext.getContext().put(DELETE_REPORT_CACHE, deleteReportCache);				 
			}

			repData  = deleteReportCache.get(oid);
			if(repData == null) {
			repData = new ImportReportData(secNameStr);
		    }
			repData.setSearchMechanism(searchMechanism);	
			if (logger.isDebugEnabled()) {		
				logger.debug("delete report cache updated : Identity= "+ oid +", searchMechanism=" + searchMechanism );
			}
			deleteReportCache.put(oid,repData);
	}	
		 /**
		  * Returns localized label-to-count rows in a fixed order. The first row is the size of
		  * the secured-name map, or 0 when it is absent. Each further row counts the rows whose
		  * import summary message matches one status constant. Example: summary messages
		  * CREATE_SUCCESSFUL, CREATE_SUCCESSFUL and "other" give 2 for the created row and leave
		  * the rest at 0.
		  */
		 public static LinkedHashMap<String,Integer> getSummaryMap(Map<String, ImportReportData> repDataMapp ) {
			 LinkedHashMap<String,Integer> summaryMap = new LinkedHashMap<String,Integer>() ;
			String objectsInContainer =  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_CONTAINERD_IN_PACKAGE", null).getLocalizedMessage();
			String createdSuccess     =  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_CREATED_SUCCESSFULLY", null).getLocalizedMessage();
			String updatedSuccess     =  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_UPDATED_SUCCESSFULLY", null).getLocalizedMessage();
			String createdWithConflict=  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_CREATED_WITH_CONFLICT", null).getLocalizedMessage();
			String updatedWithConflict=  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_UPDATED_WITH_CONFLICT", null).getLocalizedMessage();
			String deletedSuccess     =  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_DELETED", null).getLocalizedMessage();
			String deletedSucessWithConflict =  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_DELETED_WITH_CONFLICT", null).getLocalizedMessage();
			String skippedWithConflict =  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_SKIPPED_WITH_CONFLICT", null).getLocalizedMessage();
			String deleteSkippedWithConflict =  new WTMessage(ixbResource.class.getName(), "NUMBER_OF_OBJECTS_SKIPPED__FROM_DELETE_WITH_CONFLICT", null).getLocalizedMessage();
		 
			int sizeVal = 0;
			if((Map<String,String>)MethodContext.getContext().get(NAME_SECURED_NAME) != null) {
				sizeVal = ((Map<String,String>)MethodContext.getContext().get(NAME_SECURED_NAME)).size();
			}
			// Every counter is seeded here, so the lookup in the counting loop always finds an
			// Integer to unbox.
			summaryMap.put(objectsInContainer, sizeVal);
			summaryMap.put(createdSuccess, 0);
			summaryMap.put(updatedSuccess, 0);
			summaryMap.put(createdWithConflict, 0);
			summaryMap.put(updatedWithConflict, 0);
			summaryMap.put(deletedSuccess, 0);
			summaryMap.put(deletedSucessWithConflict, 0);
			summaryMap.put(skippedWithConflict, 0);
			summaryMap.put(deleteSkippedWithConflict, 0);
			 
			 for(ImportReportData impData : repDataMapp.values()) {
				 String status = impData.getImportSummaryMsg();
				 String key = null;
				 
				 switch(status) {
				 	case CREATE_SUCCESSFUL: 
				 		key = createdSuccess;
				 		break;
				 	case UPDATE_SUCCESSFUL: 
				 		key = updatedSuccess;
				 		break;
				 	case CREATE_SUCCESSFUL_WITH_CONFLICT: 
				 		key = createdWithConflict;
				 		break;
				 	case UPDATE_SUCCESSFUL_WITH_CONFLICT: 
				 		key = updatedWithConflict;
				 		break;
				 	case DELETE_SUCCESSFUL: 
				 		key = deletedSuccess;
				 		break;
				 	case DELETE_SUCCESSFUL_WITH_CONFLICT: 
				 		key = deletedSucessWithConflict;
				 		break;
				 	case IMPORT_SKIPPED_DUE_TO_CONFLICT: 
				 		key = skippedWithConflict;
				 		break;
				 	case DELETE_SKIPPED_DUE_TO_CONFLICT: 
				 		key = deleteSkippedWithConflict;
				 		break;
				 	// Messages that match no constant are not counted in any row.
				 	default : break;
				 
				 }
				 if(key != null){
				 int value = (int) summaryMap.get(key);
				 summaryMap.put(key, value+1);
				 }
			 }
				 return  summaryMap; 
			 
		}

		/**
		 * Escapes script tags case-insensitively by replacing only their opening '<' and
		 * upper-casing the tag name. For example "<Script src=a></script>" becomes "&lt;SCRIPT
		 * src=a>&lt;/SCRIPT>". A null argument throws NullPointerException.
		 */
		public static final String replaceScriptTag(String s1) {
			// The end-tag pattern runs on the result of the start-tag replacement. The escaped
			// "&lt;SCRIPT" no longer begins with "<", so it cannot match again.
			return s1.replaceAll(BACIXBHelper.SCRIPT_START, BACIXBHelper.SCRIPT_START_REPLACE_STR).replaceAll(BACIXBHelper.SCRIPT_END, BACIXBHelper.SCRIPT_END_REPLACE_STR);
		}
		
		/**
		 * Writes the stamps as Timestamp text. exportBACInfo writes epoch milliseconds, which is
		 * the form checkConflictForModifyStamp parses with Long.parseLong.
		 */
		@Deprecated
		public static void exportAttributesForBAC(Persistable persistable,IxbElement element, Exporter exporter) throws WTException {
			if(!isBAC(exporter)) {
				return;
			}
		    element.addValue("BACInfo/createStamp",persistable.getPersistInfo().getCreateStamp().toString());
		    element.addValue("BACInfo/modifyStamp",persistable.getPersistInfo().getModifyStamp().toString());
		    element.addValue("BACInfo/updateCount",persistable.getPersistInfo().getUpdateCount());		   	   
		
		}
	/**
	 * Adds the create stamp, modify stamp (epoch milliseconds) and update count under BACInfo,
	 * only for BAC exporters. checkConflictForModifyStamp reads BACInfo/modifyStamp back on
	 * import.
	 */
	public static void exportBACInfo(Persistable persistable,IxbElement element, Exporter exporter) throws WTException {
		if(!isBAC(exporter)) {
			return;
		}
	    element.addValue("BACInfo/createStamp",persistable.getPersistInfo().getCreateStamp().getTime());
	    element.addValue("BACInfo/modifyStamp",persistable.getPersistInfo().getModifyStamp().getTime());
	    element.addValue("BACInfo/updateCount",persistable.getPersistInfo().getUpdateCount());		 
	
	}
	/**
	 * Writes "class::method - phase" at debug level; used with METHOD_BEGIN and METHOD_END around
	 * a call.
	 */
	public static void logMethodBeginEnd(Logger logger, String className, String methodName, String phase) {
		if (logger.isDebugEnabled()) {

			logger.debug(className+"::"+methodName+ " - " + phase);
		}
	}
	
	/**
	 * Looks up existing admin objects with access checks off, so permissions do not hide matches.
	 * Elements that findAdminObjects places in outputList are appended as pairs with a null
	 * object, so each of those inputs also appears in the result.
	 */
	public static List<ElementObjectPair> findAmongExistingObjectsByID(List<IxbElement> inputList,
			Importer importer) throws WTException {
		logMethodBeginEnd(logger, BACIXBHelper.CLASSNAME, "findAmongExistingObjectsInternalForBAC", BACIXBHelper.METHOD_BEGIN);
		
		List<IxbElement> outputList = new ArrayList<IxbElement>();
		List<ElementObjectPair> elemObjPair  = new ArrayList<>();
		
		// The value returned here is passed back in the finally block, so an exception cannot
		// leave enforcement disabled.
		boolean prevSecurityOff = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			elemObjPair =  IxbHndHelper.findAdminObjects(inputList, importer,outputList,null);
			
			for(int i=0; i<outputList.size();i++) {
				IxbElement elem = outputList.get(i);
				elemObjPair.add(new ElementObjectPair(elem,null));
			}
		} finally {
			SessionServerHelper.manager.setAccessEnforced(prevSecurityOff);
		}
		logMethodBeginEnd(logger, BACIXBHelper.CLASSNAME, "findAmongExistingObjectsInternalForBAC", BACIXBHelper.METHOD_END);
		return elemObjPair;
	}
	
	
	/**
	 * True only when both archives have the same set of entry names and each entry's bytes are
	 * equal; entry order does not matter. A null archive, a name present on one side only, a byte
	 * mismatch or any read exception gives false.
	 */
	public static boolean compare(ZipFile f1, ZipFile f2) {

		if (f1 == null || f2 == null)
			return false;

		if (logger.isDebugEnabled()) {
			logger.debug("Comparing " + f1.getName() + " with " + f2.getName() + ":");
		}

		// Names go into sets, so a name repeated within one archive is compared once.
		Set<String> entries1 = new LinkedHashSet<String>();
		for (Enumeration<? extends ZipEntry> e = f1.entries(); e.hasMoreElements();) {
			entries1.add(e.nextElement().getName());
		}

		Set<String> entries2 = new LinkedHashSet<String>();
		for (Enumeration<? extends ZipEntry> e = f2.entries(); e.hasMoreElements();) {
			entries2.add(e.nextElement().getName());
		}

		int matched = 0;
		for (String entry : entries1) {
			if (!entries2.contains(entry)) {
				if (logger.isDebugEnabled())
					logger.debug(entry + " not found in " + f2.getName());

				return false;
			}

			try {
				// Each matched name is removed from the second set, so after the loop any names
				// left occur only in the second archive.
				entries2.remove(entry);
				if (!streamsEqual(f1.getInputStream(f1.getEntry(entry)), f2.getInputStream(f2.getEntry(entry)))) {
					if (logger.isDebugEnabled())
						logger.debug(entry + " does not match");
					return false;
				}
			} catch (Exception e) {
				logger.error(e);
				return false;
			}
			matched++;
		}
		
		Iterator<String> it = entries2.iterator();
		// Only the first leftover name is logged before returning false.
		if (it.hasNext()) {
			String entry = it.next();
			if(logger.isDebugEnabled())
				logger.debug(entry + " not found in " + f1.getName());
			return false;
		}
		
		if(logger.isDebugEnabled())
			logger.debug(matched + " entries matched");
		return true;
	}
	/**
	 * Reads both streams in 4096-byte blocks and keeps reading until each block is full or its
	 * stream ends, because a single read may return fewer bytes. It then compares the fill counts,
	 * the end flags and the bytes. Example: 4096 against 4097 bytes fill the first blocks equally,
	 * then give 0 against 1 byte, so the result is false. Both streams are closed in every case.
	 */
	private static boolean streamsEqual(InputStream zip1, InputStream zip2) throws IOException {

		byte[] buf1 = new byte[4096];
		byte[] buf2 = new byte[4096];
		
		boolean eof1 = false;
		boolean eof2 = false;
		try {
			while (!eof1) {

				int off1 = 0;
				int off2 = 0;
				for (int num = 0; off1 < buf1.length; off1 += num) {
					num = zip1.read(buf1, off1, buf1.length - off1);
					if (num < 0) {
						eof1 = true;
						break;
					}
				}

				for (int num = 0; off2 < buf2.length; off2 += num) {
					num = zip2.read(buf2, off2, buf2.length - off2);
					if (num < 0) {
						eof2 = true;
						break;
					}
				}

				// With 5000 bytes on each side, the second round gives 904 and 904 with both
				// streams ended, so the comparison passes and the loop stops.
				if (off1 != off2 || eof1 != eof2) {
					return false;
				}

				for (int x = 0; x < off1; x++) {
					if (buf1[x] != buf2[x]) {
						return false;
					}
				}
			}
		} finally {
			zip1.close();
			zip2.close();
		}
		return true;
	}
	
	/**
	 * Collects the object of each pair, in list order, into a new WTArrayList.
	 */
	public static WTList getObjListFromElemObjPairList(List<ElementObjectPair> elemObjPairList) {
		WTList objList =  new WTArrayList();

		for(ElementObjectPair elemObj : elemObjPairList) {
			objList.add(elemObj.object);
		}
		
		return objList;
	}
	
	/**
	 * Adds ObjectID/FederationInfo/additionalPersistInfo holding the create and modify stamps as
	 * decimal epoch milliseconds and the update count. For an Iterated object it also adds the
	 * master's local identifier string and the master's stamps and count under master/.
	 */
	public static void setPersistInfoAttribute(Persistable per,IxbElement elem, Exporter exporter) throws WTException {			
		
		IxbElement fedInfoInfoElement = elem.addElement("ObjectID/FederationInfo");
		IxbElement additionalPersistElem = fedInfoInfoElement.addElement("additionalPersistInfo");
		
		additionalPersistElem.addValue("createStamp",Long.toString(per.getPersistInfo().getCreateStamp().getTime()));
		additionalPersistElem.addValue("modifyStamp",Long.toString(per.getPersistInfo().getModifyStamp().getTime()));
		additionalPersistElem.addValue("updateCount",Long.toString(per.getPersistInfo().getUpdateCount()));					
		
		if (per instanceof Iterated) {
			
			Iterated iter=(Iterated)per;
			Mastered master = iter.getMaster();
		
			additionalPersistElem.addValue("master/localId",master.getPersistInfo().getObjectIdentifier().getStringValue());
			additionalPersistElem.addValue("master/createStamp",Long.toString(master.getPersistInfo().getCreateStamp().getTime()));
			additionalPersistElem.addValue("master/modifyStamp",Long.toString(master.getPersistInfo().getModifyStamp().getTime()));
			additionalPersistElem.addValue("master/updateCount",Long.toString(master.getPersistInfo().getUpdateCount()));
			
		    }	
	}

	
	/**
	 * Compares the incoming BACInfo/modifyStamp, in epoch milliseconds, with the target's modify
	 * stamp and records a conflict when the target is strictly newer. Example: source 1000 against
	 * target 1500 is a conflict, and equal stamps are not. Only when the object itself has no
	 * conflict and is Iterated is the master checked, against the child element named
	 * masterElementName. A conflict is added to the importer's general conflict set rather than
	 * thrown.
	 */
	public static void checkConflictForModifyStamp(IxbElement sourceElem, Persistable target, Importer importer, String identity,String objectType, String masterElementName) throws WTException 
		 {
		    String sourceElemVal  = sourceElem.getElement("BACInfo/modifyStamp").getValue();
			Timestamp sourceModifyStamp = new Timestamp(Long.parseLong(sourceElemVal));
							
			Timestamp targetModifyStamp = target.getPersistInfo().getModifyStamp();
			if (logger.isDebugEnabled()) {
				logger.debug(" Source object modify time stamp "+ sourceModifyStamp);
				logger.debug(" Target object modify time stamp "+ targetModifyStamp);
			}
			boolean isModifyStampConflictForMaster = false;
			boolean isModifyStampConflict = false;
			// Timestamp.after is strict, so an unchanged target whose stamp equals the exported
			// one passes.
			if(targetModifyStamp.after(sourceModifyStamp)) {
				isModifyStampConflict = true;
			}
			else if(target instanceof Iterated)
			{
				Iterated iterated = (Iterated)target;
				Mastered iMaster = iterated.getMaster();				
			    String sourceMasterElemVal  = sourceElem.getElement(masterElementName).getElement("BACInfo/modifyStamp").getValue();
			    Timestamp sourceMasterModifyStamp = new Timestamp(Long.parseLong(sourceMasterElemVal));
				if(iMaster.getPersistInfo().getModifyStamp().after(sourceMasterModifyStamp)) {
					isModifyStampConflictForMaster = true;
				}
			}
			
			if(	isModifyStampConflictForMaster || isModifyStampConflict) 
			{					
					// The identity is both the message argument and the conflict's identifier.
					IXBImpConflict impConflict =  new IXBImpConflict(CONFLICT_RESOURCE, 
					"OBJECT_MODIFIED_IN_TARGET", new Object[] {identity}, "name",
					identity, 
					objectType, true);					
					importer.generalConflictSet.addConflict(IXBConflictType.OBJECT_ON_TARGET_HAS_BEEN_UPDATED, impConflict, sourceElem, importer, null);				
			}						
			return;
	  }	
	
	/**
	 * Returns the update stamp of the matching CollaborationInfo record, not of the object itself.
	 * The record must match the object's local reference, the element's remote id, the given
	 * repository id and the last-known repository type. Null is returned when either argument is
	 * null or no record matches.
	 */
	public static Timestamp getLocalObjectModifyStamp(IxbElement ixbElement, Persistable persist, String remoteRepositoryId) throws WTException {
		
		if(persist == null || ixbElement == null) {
			return null;
		}
		
		ObjectIdentifier localObjectIdentifier = persist.getPersistInfo().getObjectIdentifier();
		String repositoryId = remoteRepositoryId;
		String remoteId = ixbElement.getValue("ObjectID/localId");
		String repositoryType = RepositoryType.LAST_KNOWN_REPOSITORY.toString();
		
		QuerySpec qs = new QuerySpec();
		java.sql.Timestamp updateStamp = null;
		int iCollabInfo = qs.addClassList(CollaborationInfo.class, false);
		// Only this one column is selected, so each result row is an array whose first element is
		// that stamp.
		qs.appendSelectAttribute("thePersistInfo.updateStamp", iCollabInfo, false);
		qs.appendWhere(new SearchCondition(CollaborationInfo.class, "localObjectReference.key", SearchCondition.EQUAL,
				localObjectIdentifier), new int[] { iCollabInfo });
		qs.appendAnd();
		qs.appendWhere(
				new SearchCondition(CollaborationInfo.class, "remoteID", SearchCondition.EQUAL, remoteId),
				new int[] { iCollabInfo });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(CollaborationInfo.class, "repositoryID", SearchCondition.EQUAL,
				repositoryId), new int[] { iCollabInfo });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(CollaborationInfo.class, "repositoryType", SearchCondition.EQUAL,
				repositoryType), new int[] { iCollabInfo });
		QueryResult qr = PersistenceServerHelper.manager.query(qs);
		// When several records match, only the first returned row is used.
		if (qr.hasMoreElements()) {

			Object[] oa = (Object[]) qr.nextElement();
			updateStamp = (java.sql.Timestamp) oa[0];
		}
		
		return updateStamp;
	}
}
