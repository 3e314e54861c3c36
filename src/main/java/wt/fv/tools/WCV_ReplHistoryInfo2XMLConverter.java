/*
 * Produces an XML report for a replication session, reusing the streaming writer and fields of
 * WCV_Info2XMLConverter. Its createXML follows the parent's Report layout but writes its own
 * two-term glossary, only the replica vault and schedule as run options, and a summary holding
 * just the number of replicated items. Document elements come from an overriding
 * generateSAXEventsForDoc, which leaves out replicatedTo and finds each stored file's actual
 * location by looking up the replica folder by name in the database. Entries that are not WCV_Info
 * are logged and skipped.
 */
package wt.fv.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.SAXException;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.master.ReplicaFolder;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class WCV_ReplHistoryInfo2XMLConverter extends WCV_Info2XMLConverter
{
	/**
	 * Overloads the parent's createXML and takes a flat list of infos instead of a report summary.
	 * A null list writes only definitions and execution stats. Any SAXException is wrapped in a
	 * WTException and ends the run.
	 */
	public void createXML(Vector<WCV_BaseInfo> infos, String replicaVault, String replicationSchedule)
            throws WTException
    {
        if(!isInitialized()) throw new WTException("XML Writer not initialized");

        long ts = System.currentTimeMillis();
        try {
            generateXMLStart("Report");
        }
        catch(SAXException e){
            logger.debug("Exception opening XML");
            throw new WTException(e);
        }
        try
        {
            generateXMLDefns();
        }catch(SAXException e){
            logger.debug("Exception writing definitions");
            throw new WTException(e);
        }
        try {
            generateSAXEventsForExecutionStats(replicaVault,replicationSchedule);
        }catch(SAXException e)
        {
            logger.debug("Exception generating XML for Execution stats" + e);
            throw new WTException(e);
        }

        if(infos != null)
        {
            // The count covers every entry in the vector, including entries skipped below. For
            // example, 5 entries of which one is not a WCV_Info give noOfReplicatedItems 5 but
            // only four Document elements.
            int numReplicatedItems = infos.size();
            try{
                generateSAXEventsforSummary(numReplicatedItems);
            }catch(SAXException e)
            {
                logger.debug("Exception generating XML for Summary data" + e);
                throw new WTException(e);
            }
        }

        if(infos != null){
        	for(WCV_BaseInfo baseInfo : infos){
        		if(baseInfo instanceof WCV_Info){
        			WCV_Info contentInfo = (WCV_Info) baseInfo;
		        	try{
		        		generateSAXEventsForDoc(contentInfo);
		            }catch(SAXException e)
		            {
		                logger.debug("Exception generating XML for WCV_DocInfo" + e);
		                throw new WTException(e);
		            }
        		}else{
        			logger.error("Instance of WCV_BaseInfo received in createXML is not of type WCV_Info " + baseInfo);
        			logger.error("This should never happen");
        		}
        	}
        }

        try{
            generateXMLEnd("Report");
        }catch(SAXException e)
        {
            logger.debug("Exception closing XML");
            throw new WTException(e);
        }

        if(logger.isDebugEnabled())
        {
            logger.debug("Time spent in createXML() = " + String.valueOf((System.currentTimeMillis()-ts)));
        }
    }

    /**
     * Overrides the parent's glossary, so a call to generateXMLDefns on this class writes only
     * these two terms.
     */
    void generateXMLDefns() throws SAXException
    {
        outputParentStart("definitions");
        output("term", "1. Replicated Item - Item replicated in the Replication session queried by user");
        output("term", "2. Missing business objects - Business object missing in database");
        outputParentEnd("definitions");
    }

    /**
     * An overload, not an override. replicaVault and replicationSchedule are each left out when
     * null, so runtimeOptions can be empty.
     */
    void generateSAXEventsForExecutionStats(String replicaVault, String replicationSchedule) throws SAXException
    {
        outputParentStart("executionStats");
        output("executionDate", getNow());
        output("reportVersion", utilityVersion);
        outputParentStart("runtimeOptions");
        if(replicaVault != null)
        	output("replicaVault", replicaVault);
        if(replicationSchedule != null)
        	output("replicationSchedule", replicationSchedule);
        outputParentEnd("runtimeOptions");
        outputParentEnd("executionStats");
    }

    void generateSAXEventsforSummary(int numReplicatedItems) throws SAXException
    {
        outputParentStart("summary");
        output("noOfReplicatedItems", numReplicatedItems);
        outputParentEnd("summary");
    }


	/**
	 * Overrides the parent's document writer, so this layout applies wherever
	 * generateSAXEventsForDoc is called on this class. It matches the parent's layout, except that
	 * the storage actualLocation comes from a database lookup and no replicatedTo element is
	 * written.
	 */
	void generateSAXEventsForDoc(WCV_Info info) throws SAXException, WTException
    {
        WCV_DocInfo wcDocInfo = info.getDocInfo();
        WCV_ContentInfo contentInfo = info.getContentInfo();
        outputParentStart("Document");
        output("type", wcDocInfo.getDocClassname());
        output("internal_id", new Long(wcDocInfo.getDocId()));
        String docName = wcDocInfo.getDocName();
        output("name", docName);
        output("number", wcDocInfo.getDocNumber());
        output("cadname", wcDocInfo.getDocCadName());
        Object docVersion = null;
        if(wcDocInfo.isDocumentVersioned())
            output("version", wcDocInfo.getDocVersion());
        String docIteration = null;
        String docIsLatest = null;
        if(wcDocInfo.isDocumentIterated()){
            docIteration = wcDocInfo.getDocIteration();
            docIsLatest = new Boolean(wcDocInfo.getDocIsLatest()).toString();
            output("iteration", docIteration);
            output("isLatest", docIsLatest);
        }
        outputParentStart("modifiedBy");
        output("username", wcDocInfo.getDoc_userFullName());
        output("email", wcDocInfo.getDoc_userEmail());
        outputParentEnd("modifiedBy");
        if(contentInfo != null)
        {
            outputParentStart("content");
            String tempBusinessFilename = contentInfo.getBusinessFileName();
            if(tempBusinessFilename.equals("{$CAD_NAME}")){
                tempBusinessFilename = docName;
            }
            output("name", tempBusinessFilename);
            if(contentInfo.doesStreamedExist())
                output("id", contentInfo.getStreamId());
            else
                output("id", "Not Found");
            output("uploaded", getTime(contentInfo.getCreationTimeMS()));
            long actualTimeStamp = contentInfo.getActualTimeStamp();
            if(actualTimeStamp > -1){
                output("actualTime", getTime(actualTimeStamp));
            }
            output("refSize", new Long(contentInfo.getRealFileSize()));
            Long actualSize = new Long(contentInfo.getActualFileSize());
            if(actualSize > -1){
                output("actualSize", actualSize);
            }
            if(contentInfo.doesStreamedExist()){
                outputParentStart("storage");
                output("vault", contentInfo.getWCVaultName());
                String folderName = contentInfo.getWCFolderName();
                output("folder", folderName);
                String mountTypeLbl = contentInfo.getMountTypeLbl();
                if(!(mountTypeLbl == null))
                    output("mountType", mountTypeLbl);
                output("filename", contentInfo.getWCFileName());
                String location = contentInfo.getWCStorageLocation();
                // Resolved for each document from its folder name, so every document with an
                // existing stream costs a database query.
                String actualLocation = getPhysicalStorageLocation(folderName);
                output("location", location);
                output("actualLocation", actualLocation);
                outputParentEnd("storage");
                HashMap localCopies = contentInfo.getLocalCopies();
                if(!(localCopies == null))
                {
                    String copyLocation;
                    List copyActualLocation;
                    outputParentStart("copies");
                    // Local copy entries are written flat, as in the parent: mountType first when
                    // the list has two items, then the location key and the actual location from
                    // index 0.
                    for(Iterator i = localCopies.keySet().iterator(); i.hasNext(); )
                    {
                        copyLocation = (String)i.next();
                        copyActualLocation = (List)localCopies.get(copyLocation);
                        if(copyActualLocation.size() == 2)
                            output("mountType", (String)copyActualLocation.get(1));
                        output("location", copyLocation);
                        output("actualLocation", (String)copyActualLocation.get(0));
                    }
                    outputParentEnd("copies");
                }
            }
            String status = info.getStatusString();
            if(status != null){
                for(StringTokenizer st = new StringTokenizer(status, "|"); st.hasMoreTokens();) {
                    String str = st.nextToken();
                    output("status", str);
                }
            }
            outputParentEnd("content");
        }
        outputParentEnd("Document");
    }

    /**
	 * Returns the physical storage location for the passed in folder
	 * @return physicalStorageLocation
	 */
	private static String getPhysicalStorageLocation(String folderName)
			throws WTException {
		// Finds the replica folder with this name and returns the string form of
		// WCV_Helper.getMountsToFolder for it. Any exception from the lookup is wrapped in a
		// WTException.
		String physicalStorageLocation = "";
		ReplicaFolder rFolder = new ReplicaFolder();
		try{
			rFolder = getFolderByName(folderName);
		}catch(Exception e)
		{
			throw new WTException(e);
		}
		// The folder found by name is passed on unchanged; getFolderByName returns null when no
		// folder has that name.
		physicalStorageLocation = WCV_Helper.getMountsToFolder(rFolder).toString();
			
		return physicalStorageLocation;
	}
	
	/**
	 * Returns the folder by the name
	 * @param folderName
	 * @return ReplicaFolder
	 * @throws Exception
	 */
	private static ReplicaFolder getFolderByName(String folderName)
			throws Exception {
		// Queries ReplicaFolder objects whose name attribute equals folderName. Index 0 in the
		// array points the condition at the first class in the spec, which is the only class here.
		QuerySpec qSpec = new QuerySpec(ReplicaFolder.class);
		qSpec.appendWhere(new SearchCondition(ReplicaFolder.class, "name", "=", folderName), new int[]{0});
		QueryResult qResult = PersistenceHelper.manager.find((StatementSpec)qSpec);
		// Returns null when nothing matches. When several folders share the name, only the first
		// element of the result is returned, and this query sets no order.
		if(!qResult.hasMoreElements()){
			return null;
		}else{
			return (ReplicaFolder)qResult.nextElement();
		}
	}

}
