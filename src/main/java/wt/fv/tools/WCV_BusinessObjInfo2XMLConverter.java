/*
 * Writes an XML report through SAX events for one queried business object and its content entries,
 * using output helpers inherited from WCV_Info2XMLConverter. createXML drives the fixed order:
 * Report start, definitions, executionStats taken from the queried object, a summary with the
 * entry count, then one Document element holding content and replication/revault stats for each
 * WCV_Info entry, and finally the Report end. The writer must be initialized before createXML is
 * called. Each SAXException is logged at debug level and rethrown wrapped in WTException, which
 * stops the report partway through.
 */
package wt.fv.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.SAXException;

import wt.util.WTException;

public class WCV_BusinessObjInfo2XMLConverter extends WCV_Info2XMLConverter {

	/** Generates the XML file from the Map of all WCV_Info objects.
	 *
	 * @throws WTException
	 */
	public void createXML(HashMap<String, WCV_BaseInfo> mapOfInfos, WCV_CheckContentHolder.BizObj bizObject, boolean executedOnMaster) throws WTException {
		// Fails before any SAX event is written, so an uninitialized writer produces no output at
		// all.
		if(!isInitialized()) {
    		throw new WTException("XML Writer not initialized");
		}
		// Start time in wall-clock milliseconds, used only for the debug timing message at the
		// end.
		long t = 0;
		t = System.currentTimeMillis();
	 	try {
		   generateXMLStart("Report");
		} catch(SAXException e) {
		   logger.debug("Exception opening XML");
		   throw new WTException(e);
		}
		try {
		   generateXMLDefns();
		} catch(SAXException e) {
		   logger.debug("Exception writing definitions");
		   throw new WTException(e);
		}

	 	try{
			generateSAXEventsForExecutionStats(bizObject);
	 	}catch(SAXException e){
            logger.debug("Exception generating XML for Execution stats" + e);
            throw new WTException(e);
	 	}

	 	// A null map leaves out the summary element entirely, while an empty map still writes a
	 	// summary with a count of zero.
	 	if (mapOfInfos != null)
		{
	   		try{
				generateSAXEventsforSummary(mapOfInfos.size());
		}catch(SAXException e){
            logger.debug("Exception generating XML for Summary data" + e);
            throw new WTException(e);
		}
		}
	    if (mapOfInfos != null && !mapOfInfos.isEmpty()) {
			// Only the first WCV_Info seen opens the single Document element, and every content
			// entry after it is nested inside. HashMap order decides which entry that is. The
			// element is closed once, after the loop, when it was opened.
			boolean genDoc = true;


			// Entries with a null key, a null value or a value that is not a WCV_Info are skipped
			// without a message, although they were already counted in the summary size.
			for (Iterator ii = mapOfInfos.keySet().iterator();ii.hasNext();){
				String ident = (String)ii.next();
				if (ident != null) {
					WCV_BaseInfo info = mapOfInfos.get(ident);
					if (info != null) {
						if (info instanceof WCV_Info){
							WCV_DocInfo docInfo = ((WCV_Info)info).getDocInfo();
							WCV_ContentInfo contentInfo = ((WCV_Info)info).getContentInfo();

							try{
									if (genDoc){
										generateSAXEventsForDoc((WCV_Info) info );
										genDoc = false;
									}
							// Content is written before its stats, so inside Document each content
							// element is followed by its ReplicationStats and RevaultStats
							// elements.
							generateSAXEventsForContent(docInfo, contentInfo);
							generateSAXEventsForStats(docInfo,(WCV_Detailed_ContentInfo)contentInfo);
							}catch(SAXException e){
								logger.debug("Exception generating XML for WCV_DocInfo" + e);
								throw new WTException(e);
							}
						}
					}
				}
			}
			try {
					// genDoc is false only after generateSAXEventsForDoc was called; when no entry
					// was a WCV_Info, nothing is closed here.
					if (!genDoc) {
						outputParentEnd("Document");
					}
			}catch (SAXException e){
					logger.debug("Exception generating XML for WCV_DocInfo" + e);
					throw new WTException(e);
			}

		}
		try {
		   // Report is closed for null and empty maps too, leaving just definitions and
		   // executionStats, plus the summary when the map is empty.
		   generateXMLEnd("Report");
		} catch(SAXException e) {
		   logger.debug("Exception closing XML");
		   throw new WTException(e);
		}
		// The guard avoids building the timing string when debug logging is off.
		if (logger.isDebugEnabled()) {
		  logger.debug("Time spent in createXML() = "+String.valueOf(System.currentTimeMillis() - t));
		}
    }






	/** Generate the definitions
	* These are hard coded.
	*
	*
	**/
	@Override
	void generateXMLDefns() throws SAXException {
	     // Fixed content: no argument or state changes what the definitions block holds.
	     outputParentStart("definitions");
	     output("term","1. Supplied Business Object - Content Holder queried by user");
	     outputParentEnd("definitions");
	}

	/** Generate the ExecutionStats
	*
	**/
	void generateSAXEventsForExecutionStats(WCV_CheckContentHolder.BizObj firstBizObj) throws SAXException{
		 
		// Everything starts as null, so a null bizObject still writes executionDate and
		// reportVersion but leaves runtimeOptions empty.
		String containerType = null;
		String  containerNo = null;
		String  containerName = null;
		String version = null;
		String iteration = null;

		// get required parameters here
		if(firstBizObj != null) {
			containerType = firstBizObj.getDocType();
			containerNo = firstBizObj.getDocNumber();
			containerName = firstBizObj.getDocName();
			version = firstBizObj.getVersion();
			iteration = firstBizObj.getIteration();
		}

	   outputParentStart("executionStats");
		   // get Report date and execution time out here
		   output("executionDate", getNow());
		   output("reportVersion", utilityVersion);
		   outputParentStart("runtimeOptions");
			  // Each option is written only when non-null, so a missing value produces no element
			  // rather than an empty one.
			  if (containerType != null) 
				output("ContentHolderType", containerType);
			  if (containerName != null) 
				output("ContentName", containerName);
			  if (containerNo != null) 
				output("ContentNumber", containerNo);
			  if (version != null) 
				output("Version", version);
			  if (iteration != null) 
				output("Iteration", iteration);
		   outputParentEnd("runtimeOptions");
	   outputParentEnd("executionStats");
	}
	/** This is to generate the overall Summary of content files inspected
	**/
	void generateSAXEventsforSummary(long noOfContent) throws SAXException {
	   outputParentStart("summary");
		   // noOfContent is the map size passed from createXML, which includes entries that the
		   // loop later skips.
		   output("noOfContentItems",noOfContent);
		outputParentEnd("summary");
	}

	/** This Generates the Statistics of the document
	* These are the replication and revault statuses
	**/

	void generateSAXEventsForStats (WCV_DocInfo docInfo, WCV_Detailed_ContentInfo contentInfo) throws SAXException {

		outputParentStart("ReplicationStats");
		// Session times are left out when null, and statuses when they equal the empty string, so
		// both stats elements can end up empty.
		if (contentInfo.getLastReplicationSessionTime() != null) {
			 output("LastReplicationSession",contentInfo.getLastReplicationSessionTime());
		}
		if (!((contentInfo.replicationStatus).equals(""))) {
			 output ("LastReplicationStatus",contentInfo.replicationStatus);
		}
	   outputParentEnd("ReplicationStats");

	   outputParentStart("RevaultStats");
		if (contentInfo.getLastRevaultSessionTime() != null) {
			 output("LastRevaultSession",contentInfo.getLastRevaultSessionTime());
		}
		if (!((contentInfo.revaultStatus).equals(""))) {
			 output ("LastRevaultStats",contentInfo.revaultStatus);
		}
	   outputParentEnd("RevaultStats");
	}

	@Override
	void generateSAXEventsForDoc(WCV_Info info) throws SAXException, WTException{

		// Document is opened only when both info and its doc info are non-null; createXML writes
		// the matching end element.
		if (info != null) {
			WCV_DocInfo doc_Info = info.getDocInfo();
			if (doc_Info != null) {
				outputParentStart("Document");
				String docType = doc_Info.getDocClassname();
				output("type", docType);
				Long internalID = new Long(doc_Info.getDocId());
				output("internal_id",internalID);

				String docName = doc_Info.getDocName();
				output ("name", docName);

				String docNum = doc_Info.getDocNumber();
				output ("number",docNum);

				String cadName = doc_Info.getDocCadName();
				output ("cadname",cadName);

				String versionStr = null;
				String iterationStr = null;
				String isLatestStr = null;
				// version is written only for versioned documents, and iteration plus isLatest
				// only for iterated ones; isLatest becomes the text "true" or "false".
				if (doc_Info.isDocumentVersioned()){
				   versionStr = doc_Info.getDocVersion();
				   output ("version",versionStr);
				}
				if (doc_Info.isDocumentIterated()) {
					iterationStr = doc_Info.getDocIteration();
					Boolean isLatest = new Boolean(doc_Info.getDocIsLatest());
					isLatestStr = isLatest.toString();
					output ("iteration",iterationStr);
					output("isLatest",isLatestStr);
				}
				outputParentStart("modifiedBy");
					String doc_userFullName = doc_Info.getDoc_userFullName();
					output("username",doc_userFullName);
					String doc_userEmail = doc_Info.getDoc_userEmail();
					output("email", doc_userEmail);
				outputParentEnd("modifiedBy");

				// status will have info with |'s as delimiters
				String statusString = info.getStatusString();
				// Each token becomes its own status element: "OK|Moved" writes "OK" and "Moved".
				// StringTokenizer skips empty tokens, so "A||B" writes two elements, and a null
				// status writes one empty element.
				if (statusString != null) {
					StringTokenizer stIn = new StringTokenizer(statusString,"|");
					for (;stIn.hasMoreTokens();) {
						 output("status", stIn.nextToken());
					}
				}
				else {
					output("status","");
				}
			}
		}
	}

	void generateSAXEventsForContent(WCV_DocInfo docInfo, WCV_ContentInfo contentInf) throws SAXException ,WTException {
		if (contentInf != null) {
			outputParentStart("content");
			String filename = contentInf.getBusinessFileName();
			// The "{$CAD_NAME}" placeholder file name is replaced by the document name.
			if (filename.equals("{$CAD_NAME}")) {
			 filename = docInfo.getDocName();
			}
			output ("name",filename);
			// Without an existing stream, the id is "Not Found" and the storage, replicatedTo and
			// copies sections below are all skipped.
			if(contentInf.doesStreamedExist()) 
				output("id",contentInf.getStreamId());
			else
				output	("id","Not Found");

			long creationTimeMS =  contentInf.getCreationTimeMS();
			output("uploaded", getTime (creationTimeMS));
			long secondaryCreationTimeMS = contentInf.getActualTimeStamp();
			// A value of -1 or below means there is no actual timestamp, so the element is
			// omitted; refSize, by contrast, is always written.
			if (secondaryCreationTimeMS > -1 ) {
				 output("actualTime", getTime(secondaryCreationTimeMS));
			}
			Long realFileSize = new Long (contentInf.getRealFileSize());
			output("refSize", realFileSize);

			Long actualFileSize =  new Long(contentInf.getActualFileSize());
			// An actual size of -1 leaves actualSize out, so a reader can tell an unknown size
			// apart from a zero-length file.
			if (actualFileSize > -1 ) {
				output("actualSize",actualFileSize);
			}

				if(contentInf.doesStreamedExist()) {
				   outputParentStart("storage");
					output ("vault", contentInf.getWCVaultName());
					String folderName = contentInf.getWCFolderName();
					output ("folder",folderName );
	 	   			String mountType = contentInf.getMountTypeLbl();
					if (mountType != null) {
						output("mountType",mountType);
					}
					output ("filename", contentInf.getWCFileName());
					String location = contentInf.getWCStorageLocation();
					String actualLocation = contentInf.getPhysicalStorageLocation();
					output ("location", location);
					output ("actualLocation",actualLocation);
					outputParentEnd("storage");

				 
				   // Keys are replica locations and values are lists holding the actual location
				   // and, at index 1, an optional mount type. Each entry writes mountType (only
				   // when the list has two items), location and actualLocation as flat sibling
				   // elements, so entries are told apart only by their order.
				   HashMap replicatedTo = contentInf.getReplicatedTo();
					if (replicatedTo != null) {
						outputParentStart("replicatedTo");
								String replicaLocation = null;
								String replicaActualLocation = null;

						for(Iterator ii = replicatedTo.keySet().iterator(); ii.hasNext();){
								replicaLocation = (String)ii.next();
								List repInfo = (List) replicatedTo.get(replicaLocation);
								if (repInfo.size() == 2) { // meaning has mount type info also
									replicaActualLocation = (String)repInfo.get(0);
									String replicaMountType = (String)repInfo.get(1);
									output("mountType",replicaMountType);
								} else {
									replicaActualLocation = (String)repInfo.get(0);
								}
									output("location",replicaLocation);
									output("actualLocation",replicaActualLocation);
						}
						outputParentEnd("replicatedTo");
					}
				 
					// Local copies use the same key and list layout and the same flat output as
					// replicatedTo.
					HashMap localCopies = contentInf.getLocalCopies();
					if (localCopies != null) {
						outputParentStart("copies");

								String copyLocation = null;
								String copyActualLocation = null;

						for(Iterator ii = localCopies.keySet().iterator(); ii.hasNext();){
								copyLocation = (String)ii.next();
								List copyInfo = (List)localCopies.get(copyLocation);

								if (copyInfo.size() == 2) { // meaning has mount type info also
									copyActualLocation = (String)copyInfo.get(0);
									String copyMountType = (String)copyInfo.get(1);
									output("mountType",copyMountType);
								} else {
									copyActualLocation = (String)copyInfo.get(0);
								}
									output("location",copyLocation);
									output("actualLocation",copyActualLocation);
						}

					  outputParentEnd("copies");
					}
				}
				outputParentEnd("content");
		}
	}
}
