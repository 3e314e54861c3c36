/*
 * Writes a diagnosis report as XML through the inherited SAX output helpers. createXML requires an
 * initialized writer, then opens a "Report" root, emits execution stats, one masterObject per
 * mastered object in WMP_Stats with its content holders and primary content items, then a summary,
 * and closes the root. noOfDuplicatePrimaryFiles is shared state: generateSAXEventsForMasteredObj
 * adds to it, and the summary reads it, so the summary must follow all masters. Each SAXException
 * is logged at debug level and rethrown wrapped in a WTException.
 */
package wt.fv.tools;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import wt.log4j.LogR;
import wt.util.WTException;

public class WMP_Diagnosis2XMLConverter extends Info2XMLConverter {
	
	private String utilityVersion = "X10_01";
	/**
	 * Counts every non-null content item written by generateSAXEventsForMasteredObj. It is never
	 * reset, so it grows across all masters and any later createXML calls on the same instance.
	 */
	private int noOfDuplicatePrimaryFiles = 0;
    private static Logger logger                        = null;
	private static WMP_Argument cmdLineArgs = WMP_Argument.getInstance();		
    
	static{
        logger          = LogR.getLogger("wt.fv.tools");
    }
	
	public void createXML(WMP_Stats wmpStats) throws WTException {

		// Every later step writes through the inherited writer, so this check comes before any
		// output.
		if (!isInitialized()){
			throw new WTException("XML Writer not initialized");
		}

		long t1 = System.currentTimeMillis();
		try{
			generateXMLStart("Report");
		}
	    catch(SAXException saxe){
		logger.debug("Exception opening XML");		
	    	throw new WTException(saxe);
	    }

		try{
			generateSAXEventsForExecutionStats();
		}
		catch(SAXException e){
			logger.debug("Exception generating XML for Execution stats" + e);
			throw new WTException(e);
		}

	    // Sum of the per-master totals returned by generateSAXEventsForMasteredObj, written once
	    // in the summary.
	    float totalDiskSizeOfDuplicatePrimFiles = 0.0f;
	    
		Set<Long> mastKeySet = wmpStats.getMasteredObjMapKeySet();
		for (Iterator<Long> mKeysIter = mastKeySet.iterator(); mKeysIter.hasNext(); ) {
			Long masterId = mKeysIter.next();
			// Null keys, and keys whose master lookup yields null, are skipped without writing
			// anything.
			if (masterId != null) {
				WMP_Mastered wmpMaster = wmpStats.getMasteredObj(masterId);
				if (wmpMaster != null) {
					try{
						totalDiskSizeOfDuplicatePrimFiles += generateSAXEventsForMasteredObj(masterId, wmpMaster);
					}
					catch(SAXException e){
							logger.debug("Exception generating XML for WMP_Mastered" + e);
						    throw new WTException(e);
					}
				}
			}
		}
		
		
		try{
			generateSAXEventsforSummary(totalDiskSizeOfDuplicatePrimFiles);
		}
		catch(SAXException e){
			logger.debug("Exception generating XML for Summary data"+e);
		    throw new WTException(e);
		}

		try{
			generateXMLEnd("Report");
		}
		catch(SAXException saxe){
			logger.debug("Exception closing XML");
		    throw new WTException(saxe);
		}

	    if(logger.isDebugEnabled()) 
	    logger.debug("Time spent in createXML() = " + (System.currentTimeMillis() - t1));
	}
	
	/**
	 * Returns the sum of diskSize over the content items written for this master. A null wmpMaster
	 * gives 0.0.
	 */
	float generateSAXEventsForMasteredObj(Long masterId, WMP_Mastered wmpMaster) throws SAXException{
		
		float temporaryTotalDiskSize = 0.0f;
		
		outputParentStart("masterObject");
		if (wmpMaster != null){
			output("masterId",wmpMaster.getIdentifier());
			output("masterDisplayIdentity",wmpMaster.getDisplayIdentity());
			List<WMP_ContentHolder> chList = wmpMaster.getContentHolderList();
			for(WMP_ContentHolder ch : chList) {
				if(ch != null) {
					outputParentStart("contentHolder");
						String type=ch.getChClassNameA2A2();
						output("type",type);
						output("id",ch.getChIdentifier());
						// Context, folder, version and iteration are each written only when the
						// holder's matching flag is set.
						if(ch.isContained()){
							output("context",ch.getContainerName());
						}
						if(ch.isFoldered()){
							output("folderLocation",ch.getFolderLoc());
						}
						if(ch.isVersioned()){
							output("version",ch.getVersion());
						}
						if(ch.isIterated()){
							output("iteration",ch.getIteration());
						}
						List<WMP_ContentItem> ciList = ch.getContentItemList();
						if(ciList != null) {
							for ( WMP_ContentItem ci : ciList) {
								if(ci != null) {
									noOfDuplicatePrimaryFiles = noOfDuplicatePrimaryFiles+1;
									outputParentStart("primaryContentItem");
										// App data items get a fileName element and all others a
										// displayName. For "wt.epm.EPMDocument" holders, the
										// literal name "{$CAD_NAME}" is replaced by the holder's
										// CAD name.
										if(ci.isAppData()){
											String extDataFileLoc = ci.getFileName();
											if(("wt.epm.EPMDocument").equals(type)){
												if(extDataFileLoc.equals("{$CAD_NAME}")){
													extDataFileLoc=ch.getCadName();
													output("fileName",extDataFileLoc);
												}
												else{
													output("fileName",extDataFileLoc);
												}
											}
											else{
												output("fileName",extDataFileLoc);
											}
										}
										else{
											output("displayName", ci.getDisplayName());
										}
										output("deleteThisItem", "N");
										outputParentStart("attributes");
											output("id",ci.getCiIdentifier());
											// Exactly one storage element is written: streamId for
											// app data, urlLocation for URL data, and
											// externalStorageLocation otherwise.
											if(ci.isAppData()){
												output("streamId",ci.getStreamedObjRefStr());
											}
											else if(ci.isUrlData()){
												output("urlLocation",ci.getUrlLocation());
											}
											else{
												output("externalStorageLocation",ci.getExternalLocation());
											}
											output("description",ci.getDescription());
											output("modifyTime",ci.getModifyTime());
											output("modifiedBy",ci.getModifiedBy());
											float ciDiskSize = ci.getDiskSize();
											//updating the diskSize values to get the total diskSize
											temporaryTotalDiskSize = temporaryTotalDiskSize + ciDiskSize;
											output("diskSize",ciDiskSize);
										outputParentEnd("attributes");
									outputParentEnd("primaryContentItem");
								}
							}
						}
					outputParentEnd("contentHolder");
				}
			}
			// Written after all holders, so it holds this master's full total in the float
			// overload's KB format.
			output("diskSizeOfContentFiles", temporaryTotalDiskSize);
			outputParentEnd("masterObject");
		}
		return temporaryTotalDiskSize;		
	}
	
	void generateSAXEventsForExecutionStats() throws SAXException {
		outputParentStart("executionStats");
			String now = getNow();
			output("executionDate",now);
			output("reportVersion",utilityVersion);
			String username = cmdLineArgs.getUserName();
			// The toolExecutedBy element is left out when no user name was given, or when it is
			// empty.
			if(username != null && !username.equals("")){
				output("toolExecutedBy",username);
			}
		outputParentEnd("executionStats");
	}
	
	void generateSAXEventsforSummary(float totalDiskSizeOfPrimaryFiles)throws SAXException{
		outputParentStart("summary");
			output("no_of_duplicate_primary_files",noOfDuplicatePrimaryFiles);
			output("disk_size_for_all_duplicate_primary_content_files",totalDiskSizeOfPrimaryFiles);
		outputParentEnd("summary");
	}
	
	/**
	 * DecimalFormat with no pattern uses the default locale's pattern, so values are rounded to
	 * whole numbers and grouped. For example, 1234.6 in an English locale becomes "1,235 KB".
	 */
	void output(String tagName, float tagValue) throws SAXException {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(0); 
		df.setMinimumFractionDigits(0);
		df.setDecimalSeparatorAlwaysShown(false);
		String formattedVal = df.format(tagValue);
		output(tagName,formattedVal + " KB");
	}
}
