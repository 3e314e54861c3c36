/*
 * Streams a vault check report as XML by emitting SAX events through output helpers inherited from
 * Info2XMLConverter. createXML is the entry point. It opens the Report root, writes fixed
 * definitions, the run options, an optional summary tree and one Document element per collected
 * info, and then closes the root. Some elements depend on command-line flags captured when the
 * converter is built (file-existence-only mode, email options), and others on flags passed on each
 * call (checksum checking). Sites in the summary are ordered by the MasterFirst comparator, so a
 * master site comes first.
 */
package wt.fv.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Wrapper class to generate XML output for WCVault report<br><br>
 * There are multiple ways to generate the XML on the disk. This approach streams the XML to the disk using SAX events
 * in order to prevent <code>OutOfMemory</code> Error.<br><br>
 *
 * <b>Sample XML Output</b>
 * <pre>
 * &lt;Report&gt;
 *  &lt;definitions&gt;
 *     &lt;term&gt;....&lt;/term&gt;
 *  &lt;/definitions&gt;
 *  &lt;executionStats&gt;
 *     &lt;executionDate&gt;&lt;/executionDate&gt;
 *     &lt;reportVersion&gt;&lt;/reportVersion&gt;
 *     &lt;runtimeOptions&gt;
 *          &lt;vaults&gt;&lt;/vaults&gt;
 *          &lt;folders&gt;&lt;/folders&gt;
 *          &lt;replica_vaults&gt;&lt;/replica_vaults&gt;
 *          &lt;replica_folders&gt;&lt;/replica_folders&gt;
 *          &lt;checkFileExistenceOnly&gt;&lt;/checkFileExistenceOnly&gt;
 *          &lt;reportLastIterationOnly&gt;&lt;/reportLastIterationOnly&gt;
 *          &lt;checkFilesCorrupt&gt;&lt;/checkFilesCorrupt&gt;
 *          &lt;emailToGroupEnabled&gt;&lt;/emailToGroupEnabled&gt;
 *          &lt;directEmailEnabled&gt;&lt;/directEmailEnabled&gt;
 *     &lt;/runtimeOptions&gt;
 *  &lt;/executionStats&gt;
 *  &lt;summary&gt;
 *       &lt;per_folder&gt;
 *          &lt;site&gt;
 *              &lt;name&gt;&lt;/name&gt;
 *              &lt;vault&gt;
 *                  &lt;name&gt;&lt;/name&gt;
 *                  &lt;folder&gt;
 *                      &lt;name&gt;&lt;/name&gt;
 *                      &lt;mountType&gt;&lt;/mountType&gt;
 *                      &lt;missing_files&gt;&lt;/missing_files&gt;
 *                      &lt;file_size_mismatch&gt;&lt;/file_size_mismatch&gt;
 *                      &lt;missing_business_objects&gt;&lt;/missing_business_objects&gt;
 *                      &lt;checksum_mismatch&gt;&lt;/checksum_mismatch&gt;
 *                  &lt;/folder&gt;
 *              &lt;/vault&gt;
 *          &lt;/site&gt;
 *       &lt;/per_folder&gt;
 *       &lt;total&gt;
 *          &lt;link_errors&gt;&lt;/link_errors&gt;
 *          &lt;missing_files&gt;&lt;/missing_files&gt;
 *          &lt;file_size_mismatch&gt;&lt;/file_size_mismatch&gt;
 *          &lt;checksum_mismatch&gt;&lt;/checksum_mismatch&gt;
 *          &lt;missing_business_objects&gt;&lt;/missing_business_objects&gt;
 *          &lt;affectedDocuments&gt;&lt;/affectedDocuments&gt;
 *       &lt;/total&gt;
 *  &lt;/summary&gt;
 *  &lt;Document&gt;
 *      &lt;type/&gt;
 *      &lt;internal_id/&gt;
 *      &lt;name/&gt;
 *      &lt;number/&gt;
 *      &lt;cadname/&gt;
 *      &lt;version/&gt;
 *      &lt;iteration/&gt;
 *      &lt;isLatest/&gt;
 *      &lt;modifiedBy&gt;
 *          &lt;username/&gt;
 *          &lt;email/&gt;
 *      &lt;/modifiedBy&gt;
 *      &lt;content&gt;
 *          &lt;name/&gt;
 *          &lt;id/&gt;
 *          &lt;uploaded/&gt;
 *          &lt;actualTime/&gt;
 *          &lt;refSize/&gt;
 *          &lt;actualSize/&gt;
 *          &lt;storage&gt;
 *              &lt;vault/&gt;
 *              &lt;folder/&gt;
 *              &lt;mountType/&gt;
 *              &lt;filename/&gt;
 *              &lt;location/&gt;
 *              &lt;actualLocation/&gt;
 *          &lt;/storage&gt;
 *          &lt;replicatedTo&gt;
 *              &lt;mountType/&gt;
 *              &lt;location/&gt;
 *              &lt;actualLocation/&gt;
 *          &lt;/replicatedTo&gt;
 *          &lt;copies&gt;
 *              &lt;mountType/&gt;
 *              &lt;location/&gt;
 *              &lt;actualLocation/&gt;
 *          &lt;/copies&gt;
 *          &lt;status/&gt;
 *      &lt;/content&gt;
 *  &lt;/Document&gt;
 * &lt;/Report&gt;
 * </pre>
 *
 */
public class WCV_Info2XMLConverter extends Info2XMLConverter
{
    /**
     * Written verbatim as the reportVersion element of executionStats; it is protected so that
     * subclasses write the same value.
     */
    protected String utilityVersion = "X12_01";
    /**
     * Shared argument holder fetched once when the class loads. The three instance flags below
     * copy its boolean values at construction, so a converter keeps the flags it saw when it was
     * created even if the arguments change later.
     */
    protected static WCV_Argument cmdLineArgs = WCV_Argument.getInstance();
    private boolean isEmailGroupEnabled = cmdLineArgs.isEmailGroupEnabled();
    private boolean isDirectEmailEnabled = cmdLineArgs.isDirectEmailEnabled();
    /**
     * When true, the summary leaves out file size counts, link errors and checksum totals; see
     * generateSAXEventsforSummary for the exact rules.
     */
    private boolean fileExistOnly = cmdLineArgs.isFileExistOnly();
    protected static Logger logger = null;
    static {
        // Set once in a static initializer and shared with subclasses through the protected field.
        logger = LogR.getLogger("wt.fv.tools");
    }

    /**
     * Site names must be non-null, since o1.equals is called on them. "master" sorts first; other
     * names keep natural String order.
     */
    final static Comparator<String> MasterFirst = new Comparator<String>() {
        public int compare(String o1, String o2) {
            if (o1.equals(o2))
                return 0;
            else if (o1.equals("master"))
                return -1;
            else if (o2.equals("master"))
                return 1;
            else
                return o1.compareTo(o2);
        }
    };
    /**
     * Writes the report in a fixed order: Report start, definitions, execution stats, summary,
     * documents, Report end. The writer prepared by the parent class must already be initialized;
     * otherwise a WTException is thrown before anything is written. Each SAXException is logged at
     * debug level and rethrown wrapped in a WTException, which stops the remaining sections from
     * being written. The option strings are written as given, and only checkFilesCorrupt also
     * changes which summary elements appear.
     */
    public void createXML(WCV_ReportSummary summary, String vaults, String folders, String replicaVaults, String replicaFolders, boolean checkFileExistenceOnly, boolean reportLastIterationOnly, boolean checkFilesCorrupt)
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
            generateSAXEventsForExecutionStats(vaults, folders, replicaVaults, replicaFolders, checkFileExistenceOnly, reportLastIterationOnly, checkFilesCorrupt);
        }catch(SAXException e)
        {
            logger.debug("Exception generating XML for Execution stats" + e);
            throw new WTException(e);
        }

        // A null summary skips both the summary element and all Document elements, which leaves a
        // report with only definitions and execution stats.
        if(summary != null)
        {
            try{
                generateSAXEventsforSummary(summary, checkFilesCorrupt);
            }catch(SAXException e)
            {
                logger.debug("Exception generating XML for Summary data" + e);
                throw new WTException(e);
            }
        }

        if(summary != null)
        {
            Vector<WCV_Info> infos = summary.getAllInfos();
            WCV_Info info;

            // Documents are written in the order of the summary's info vector. The first failure
            // aborts the loop, so the documents after it are not written.
            for(WCV_Info info1 : infos) {
                info = info1;
                try{
                    generateSAXEventsForDoc(info);
                }catch(SAXException e)
                {
                    logger.debug("Exception generating XML for WCV_DocInfo" + e);
                    throw new WTException(e);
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

        // The elapsed milliseconds are computed only when debug logging is on, so no message
        // string is built otherwise.
        if(logger.isDebugEnabled()){
            logger.debug("Time spent in createXML() = " + String.valueOf((System.currentTimeMillis()-ts)));
        }
    }

    /**
     * Writes a fixed glossary of error categories that does not depend on run options, so terms
     * such as checksum mismatch appear even when that check was not run. The replication history
     * subclass overrides this method with its own terms.
     */
    void generateXMLDefns() throws SAXException
    {
        outputParentStart("definitions");
        output("term", "1. Link Errors - Disconnect between metadata of object and content");
        output("term", "2. Missing files - File referenced from the metadata missing from the vault");
        output("term", "3. Missing business objects - Business object missing in database");
        output("term", "4. File size mismatch - File size per metadata differs from actual file size");
        output("term", "5. CheckSum mismatch - CheckSum of file on master differs from checkSum of file on replica indicating corrupt file");
        output("term", "6. Affected documents - Metadata objects that reference files with errors." +
                " Since one file may be shared by multiple metadata objects, this number can be higher than" +
                " the sum of the files with errors");
        outputParentEnd("definitions");
    }

    /**
     * The four location strings and the checkFileExistenceOnly, reportLastIterationOnly and
     * checkFilesCorrupt flags come from the caller. The two email flags come from the command-line
     * values captured at construction.
     */
    void generateSAXEventsForExecutionStats(String vaults, String folders, String replicaVaults, String replicaFolders, boolean checkFileExistenceOnly, boolean reportLastIterationOnly, boolean checkFilesCorrupt) throws SAXException
    {
        outputParentStart("executionStats");
        output("executionDate", getNow());
        output("reportVersion", utilityVersion);

        outputParentStart("runtimeOptions");
        output("vaults", vaults);
        output("folders", folders);
        output("replica_vaults", replicaVaults);
        output("replica_folders", replicaFolders);
        output("checkFileExistenceOnly", checkFileExistenceOnly);
        output("reportLastIterationOnly", reportLastIterationOnly);
        output("checkFilesCorrupt", checkFilesCorrupt);
        output("emailToGroupEnabled", isEmailGroupEnabled);
        output("directEmailEnabled", isDirectEmailEnabled);
        outputParentEnd("runtimeOptions");

        outputParentEnd("executionStats");
    }

    /**
     * Writes one Document element for an info: document metadata, who modified it, and, when
     * content info is present, a content element with sizes, storage, replicas, local copies and
     * statuses. getDocInfo must return non-null, because its getters are called without a check.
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
        // version is written only for versioned documents, and iteration and isLatest only for
        // iterated ones, so readers must treat all three as optional.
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
            // A business filename equal to the literal placeholder {$CAD_NAME} is replaced by the
            // document name. The filename must be non-null, because equals is called on it.
            if(tempBusinessFilename.equals("{$CAD_NAME}")){
                tempBusinessFilename = docName;
            }
            output("name", tempBusinessFilename);
            // When the stream is absent, the id element still appears with the text Not Found, and
            // the storage block below is skipped.
            if(contentInfo.doesStreamedExist())
                output("id", contentInfo.getStreamId());
            else
                output("id", "Not Found");
            output("uploaded", getTime(contentInfo.getCreationTimeMS()));
            long actualTimeStamp = contentInfo.getActualTimeStamp();
            // A negative time stamp means no measured value. For example, -1 leaves actualTime
            // out, while 0 or any positive value is formatted by getTime and written.
            if(actualTimeStamp > -1){
                output("actualTime", getTime(actualTimeStamp));
            }
            output("refSize", new Long(contentInfo.getRealFileSize()));
            Long actualSize = new Long(contentInfo.getActualFileSize());
            // The same rule applies to size: actualSize is written only when it is 0 or more,
            // whereas refSize is written for every content element.
            if(actualSize > -1){
                output("actualSize", actualSize);
            }
            // storage, replicatedTo and copies are all nested under this check, so they appear
            // only for existing streams.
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
                String actualLocation = contentInfo.getPhysicalStorageLocation();
                output("location", location);
                output("actualLocation", actualLocation);
                outputParentEnd("storage");
                // Each replicatedTo entry maps a location string to a list. The list holds the
                // actual location at index 0 and, when it has exactly two items, a mount type at
                // index 1. For a two-item list, the output order is mountType, location,
                // actualLocation. The HashMap does not define its key order, so the order of
                // entries in the XML follows the map's iteration and not the order in which
                // replicas were added.
                HashMap replicatedTo = contentInfo.getReplicatedTo();
                if(!(replicatedTo == null))
                {
                    String repLocation;
                    List repActualLocation;
                    outputParentStart("replicatedTo");
                    // Entries are written flat inside one replicatedTo element with no wrapper per
                    // entry, so readers must group mountType, location and actualLocation by their
                    // sequence.
                    for(String rloc : (Set<String>) replicatedTo.keySet()) {
                        repLocation = rloc;
                        repActualLocation = (List) replicatedTo.get(repLocation);
                        if(repActualLocation.size() == 2)
                            output("mountType", (String) repActualLocation.get(1));
                        output("location", repLocation);
                        output("actualLocation", (String) repActualLocation.get(0));
                    }
                    outputParentEnd("replicatedTo");
                }
                // Local copies use the same list layout and the same flat output as replicatedTo,
                // under a copies element.
                HashMap localCopies = contentInfo.getLocalCopies();
                if(!(localCopies == null))
                {
                    String copyLocation;
                    List copyActualLocation;
                    outputParentStart("copies");
                    for(String loc : (Set<String>) localCopies.keySet()) {
                        copyLocation = loc;
                        copyActualLocation = (List) localCopies.get(copyLocation);
                        if(copyActualLocation.size() == 2)
                            output("mountType", (String) copyActualLocation.get(1));
                        output("location", copyLocation);
                        output("actualLocation", (String) copyActualLocation.get(0));
                    }
                    outputParentEnd("copies");
                }
            }
            // The status string holds statuses separated by |, and each token becomes its own
            // status element. For example, A|B yields two elements, and A||B also yields two
            // because StringTokenizer skips empty tokens. A null status writes none.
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
     * Builds the summary element: a per_folder tree of site, vault and folder counts, followed by
     * report-wide totals. Vaults and folders are written in the order the summary returns them;
     * only sites are sorted here.
     */
    void generateSAXEventsforSummary(WCV_ReportSummary summary, boolean checkFilesCorrupt)throws SAXException
    {
        String siteName;
        String vaultName;
        String folderName;
        WCV_PerVaultStats perVaultStats;
        WCV_PerFolderStats perFolderStats;
        outputParentStart("summary");
            outputParentStart("per_folder");                // Per folder data
                Set siteNames =  summary.getSiteNames();
                // The site set is copied to a list so it can be sorted with MasterFirst. For
                // example, {siteB, master, siteA} is written as master, siteA, siteB.
                List l = new ArrayList(siteNames);
                Collections.sort(l, MasterFirst);
                for(String sName : (List<String>) l){
                    siteName = sName;
                    outputParentStart("site");
                        output("name", siteName);
                        for(String vName : summary.getVaultNamesForSite(siteName)){
                             vaultName = vName;
                             outputParentStart("vault");
                                 output("name", vaultName);
                                 // Vault stats are looked up by vault name alone.
                                 perVaultStats = summary.getVaultStats(vaultName);
                                 for(String fName : perVaultStats.getFolderNames()){
                                     folderName = fName;
                                     outputParentStart("folder");
                                         output("name", folderName);
                                         perFolderStats = perVaultStats.getFolderStats(folderName);
                                         // For each folder, mountType is skipped when the label is
                                         // null, file_size_mismatch is skipped in
                                         // file-existence-only mode, and checksum_mismatch depends
                                         // only on checkFilesCorrupt.
                                         if(!(perFolderStats.getMountTypeLbl() == null))
                                             output("mountType", perFolderStats.getMountTypeLbl());
                                         output("missing_files", perFolderStats.getFilesMissing());
                                         if(!fileExistOnly)
                                             output("file_size_mismatch", perFolderStats.getFilesWrongSize());
                                         output("missing_business_objects", perFolderStats.getDocsMissing());
                                         if(checkFilesCorrupt == true)
                                             output("checksum_mismatch", perFolderStats.getFilesCorrupt());
                                         outputParentEnd("folder");
                                 }
                             outputParentEnd("vault");
                        }
                    outputParentEnd("site");
                }
            outputParentEnd("per_folder");
            // The totals come from the summary's own counters, not from adding up the per-folder
            // values written above.
            long totalLinkMissing = summary.getTotalLinkMissing();      // Summary data
            long totalFilesMissing = summary.getTotalFilesMissing();
            long totalDocsMissing = summary.getTotalDocsMissing();
            long totalFilesWrongSize = summary.getTotalFilesWrongSize();
            long totalFilesCorrupt = summary.getTotalFilesCorrupt();
            long totalAffectedDocs = summary.getTotalAffectedDocs();
            outputParentStart("total");
                // In the totals, link_errors and file_size_mismatch are left out in
                // file-existence-only mode, and checksum_mismatch needs that mode off as well as
                // checkFilesCorrupt on. This differs from the per-folder block, where only
                // checkFilesCorrupt matters. missing_files, missing_business_objects and
                // affectedDocuments are always written.
                if(!fileExistOnly)
                    output("link_errors", totalLinkMissing);
                output("missing_files", totalFilesMissing);
                if(!fileExistOnly){
                    output("file_size_mismatch", totalFilesWrongSize);
                    if(checkFilesCorrupt == true)
                        output("checksum_mismatch", totalFilesCorrupt);
                }
                output("missing_business_objects", totalDocsMissing);
                output("affectedDocuments", totalAffectedDocs);
            outputParentEnd("total");
        outputParentEnd("summary");
    }
}
