/*
 * Checks that the content files of vault folders exist, with matching sizes, at a new storage
 * location. execute reads the command options, sets the admin credentials and asks the server to
 * run findAndValidateFolders. That method picks the folders by root folder name or by folder name,
 * checks that the target mount path exists, and maps each folder's mount path to its expected path
 * under the target. On a local master site each folder pair is compared on its own worker thread.
 * Otherwise the pairs are shipped to the remote master, which runs validateFoundFoldersOnRemote
 * and sends back a report to merge. Every step writes into the one static report, whose save
 * result is returned as the report path.
 */
package wt.fv.tools.datamigration;

import com.ptc.core.command.common.CommandException;
import com.ptc.net.auth.NetAuthenticatorInstaller;

import java.io.EOFException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.access.NotAuthorizedException;
import wt.facade.cli.AbstractCommand;
import wt.facade.cli.CRLogger;
import wt.facade.cli.CommandAttribute;
import wt.facade.cli.CommandOption;
import wt.facade.cli.CommandPrinter;
import wt.facade.cli.OptionsAttribute;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.CommandLineLoginUtil;
import wt.fv.FileFolder;
import wt.fv.FvClusterServerHelper;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvMount;
import wt.fv.FvProperties;
import wt.fv.FvServerHelper;
import wt.fv.RootFolder;
import wt.fv.StandardFvService;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.objectstorage.ContentDirectoryFileStat;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileFilter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.exception.ObjectStorageException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.LightweightServiceHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.AlertItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ObjectIS;
import wt.wrmf.delivery.PayloadShippingItem;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

/**
 * Registers validateMigratedData with its options; user name, password, target mount path and
 * target mount type are required. r and f are both optional to the parser, but
 * findAndValidateFolders records an error in the report when both are absent, and r wins when both
 * are given; s is a flag with no value.
 */
@CommandAttribute(name = "validateMigratedData",
        description = "Data migration verification utility",
        optionsAttribute = {
                @OptionsAttribute(shortName = "h", longName = "help", description = "HELP_OPTION_DESCRIPTION", isArgValueRequired = false, hasArg = false, rbName = "wt.facade.cli.WncCMDRB", isRequired = false),
                @OptionsAttribute(shortName = DataMigrationVerificationUtil.USER, longName = "userName", description = "USERNAME", isArgValueRequired = true, hasArg = true, rbName = "wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB", isRequired = true),
                @OptionsAttribute(shortName = DataMigrationVerificationUtil.PASSWORD, longName = "password", description = "PASSWORD", isArgValueRequired = true, hasArg = true, rbName = "wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB", isRequired = true),
                @OptionsAttribute(shortName = DataMigrationVerificationUtil.ROOT_FOLDER_NAME, longName = "srcRootFolderName", description = "FOLDER_NAME", isArgValueRequired = true, hasArg = true, rbName = "wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB", isRequired = false),
                @OptionsAttribute(shortName = DataMigrationVerificationUtil.FOLDER_NAME, longName = "srcSubFolderName", description = "SUB_FOLDER_NAME", isArgValueRequired = true, hasArg = true, rbName = "wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB", isRequired = false),
                @OptionsAttribute(shortName = DataMigrationVerificationUtil.MOUNT_PATH, longName = "targetMountPath", description = "MOUNT_PATH", isArgValueRequired = true, hasArg = true, rbName = "wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB", isRequired = true),
                @OptionsAttribute(shortName = DataMigrationVerificationUtil.MOUNT_TYPE, longName = "targetMountType", description = "MOUNT_TYPE", isArgValueRequired = true, hasArg = true, rbName = "wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB", isRequired = true),
                @OptionsAttribute(shortName = DataMigrationVerificationUtil.SKIP_SIZE_VALIDAITON, longName = "skipSizeValidation", description = "SKIP_SIZE_VALIDATION", isArgValueRequired = false, hasArg = false, rbName = "wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB", isRequired = false)
        }
)
public class DataMigrationVerificationUtil extends AbstractCommand implements RemoteAccess {

    private static final String TAB = "\t";
    private static final String NEW_LINE = "\n";
    // Source of the command logger that getLogger swaps into logger.
    private static final CRLogger CR_LOGGER = CRLogger.getInstance();
    // Starts as the class logger and is replaced by CR_LOGGER's logger each time getLogger runs.
    private static Logger logger = LogR.getLogger(DataMigrationVerificationUtil.class.getName());
    // Shared by every step of a run and by all worker threads; findAndValidateFolders and
    // validateFoundFoldersOnRemote each replace it with a fresh report at their start, so entries
    // from an earlier run are not carried over.
    private static DataMigrationReport report;

    // CLI argument names
    static final String USER = "u";
    static final String PASSWORD = "p";
    static final String MOUNT_TYPE = "t";
    static final String ROOT_FOLDER_NAME = "r";
    static final String FOLDER_NAME = "f";
    static final String MOUNT_PATH = "m";
    // Flag option: only its presence is read, through isArgPresent, and it becomes the
    // skipSizeValidation Boolean.
    static final String SKIP_SIZE_VALIDAITON = "s";

    public DataMigrationVerificationUtil() {
        // Same name as in the CommandAttribute annotation, set on the inherited field.
        COMMAND_NAME = "validateMigratedData";
    }

    @Override
    public void prepareCommand(Object object) throws Exception {
        // nothing to prepare
    }

    @Override
    public void showOutput(Object output) {
        // no output
    }

    @Override
    public void showUsage(CommandPrinter printer) throws CommandException {
        // The inherited option list is printed first, then the example invocation is written
        // straight to standard output, not through the printer.
        super.showUsage(printer);

        System.out.println(NEW_LINE);
        System.out.println(getMessage("EXAMPLE"));
        System.out.println("windchill wt.fv.tools.datamigration.DataMigrationVerificationTool validateMigratedData --userName wcadmin --password myAdminPassword --srcRootFolderName testrootfolder --targetMountType amazonS3 --targetMountPath myTestBucket/vault/newLocation");
    }

    @Override
    public Logger getLogger() {
        logger = CR_LOGGER.getLogger();
        return logger;
    }

    @Override
    public Object execute() throws CommandException {
        // Called for its side effect of pointing logger at the command logger before the first
        // message.
        getLogger();
        logger.info(getMessage("TOOL_STARTED"));
        final String reportPath;
        try {
            String userName = getArgValue(USER);
            String password = getArgValue(PASSWORD);
            // Credentials from the command line are installed for the server calls that follow;
            // the CommandLineLoginUtil check runs before any folder is touched.
            NetAuthenticatorInstaller.netAuthenticator.setCredentials(null, null, null, userName, false, password);
            // A refusal here arrives as a WTException caused by NotAuthorizedException, which the
            // catch below logs and turns into a null result instead of an error.
            LightweightServiceHelper.invoke("_server_checkAdminUser", CommandLineLoginUtil.class.getName(), null, null);

            String targetMountPath = getArgValue(MOUNT_PATH);
            String targetMountType = getArgValue(MOUNT_TYPE);

            // Both folder options are optional at this point, so an absent one comes back as null
            // and findAndValidateFolders chooses which applies.
            String rootFolderName = getArgValue(ROOT_FOLDER_NAME, true);
            String folderName = getArgValue(FOLDER_NAME, true);

            // The validation runs through the lightweight service under the method name; the
            // argument types must match findAndValidateFolders' parameters, so the flag is passed
            // boxed as Boolean, and the returned String is the saved report's path.
            reportPath = (String) LightweightServiceHelper.invoke("findAndValidateFolders", DataMigrationVerificationUtil.class.getName(), new Class[]{String.class, String.class, String.class, String.class, Boolean.class}, new Object[]{rootFolderName, folderName, targetMountPath, targetMountType, isArgPresent(SKIP_SIZE_VALIDAITON)});
            logger.info(getMessage("REPORT_PATH", reportPath));
        } catch (WTException e) {
            // Only a cause of exactly the NotAuthorizedException class, not a subclass, ends the
            // command quietly; every other WTException is wrapped in a CommandException.
            Throwable throwable = e.getCause();
            if (throwable != null && throwable.getClass().equals(NotAuthorizedException.class)) {
                logger.info(e.getMessage());
                return null;
            }
            throw new CommandException(e);
        } catch (Exception e) {
            throw new CommandException(e);
        } finally {
            // Logged whether the run succeeded, was refused or failed.
            logger.info(getMessage("TOOL_COMPLETED"));
        }
        return reportPath;
    }

    // Queries root folders by exact name and returns the first result, or null when no root folder
    // has that name.
    private static RootFolder getRootFolderByName(String rootFolderName) throws WTException {
        QuerySpec querySpec = new QuerySpec(RootFolder.class);
        querySpec.appendWhere(new SearchCondition(RootFolder.class, "name", "=", rootFolderName), new int[]{0});
        QueryResult queryResult = PersistenceHelper.manager.find(querySpec);
        if (queryResult.hasMoreElements()) {
            return (RootFolder) queryResult.nextElement();
        }
        return null;
    }

    // Same lookup as getRootFolderByName but over FileFolder, used for the f option; returns null
    // when nothing matches.
    private static FileFolder getFolderByName(String folderName) throws WTException {
        QuerySpec querySpec = new QuerySpec(FileFolder.class);
        querySpec.appendWhere(new SearchCondition(FileFolder.class, "name", "=", folderName), new int[]{0});
        QueryResult queryResult = PersistenceHelper.manager.find(querySpec);
        if (queryResult.hasMoreElements()) {
            return (FileFolder) queryResult.nextElement();
        }
        return null;
    }

    public static String findAndValidateFolders(String rootFolderName, String folderName, String targetMountPath, String targetMountType, Boolean skipSizeValidation) throws Exception {
        // A fresh report per call, created with the skip flag so it knows whether sizes are
        // checked.
        report = new DataMigrationReport(skipSizeValidation);
        List<FileFolder> foundFolders = null;
        RootFolder rootFolder = null;
        try {
            try {
                // The target is checked through the content manager of targetMountType before any
                // folder lookup; a missing path stops the run with an error entry in the report
                // rather than an exception to the caller.
                ContentFile targetNewFile = ContentManagerFactory.getContentManager(targetMountType).createNewFile(targetMountPath);
                if (!targetNewFile.exists()) {
                    throw new IllegalArgumentException(getMessage("TARGET_MOUNT_PATH_INVALID", targetMountPath));
                }

                // The root folder option wins: all folders of that root are validated; otherwise
                // one folder by name, whose own root folder then supplies the site, host and mount
                // type.
                if (rootFolderName != null) {
                    rootFolder = getRootFolderByName(rootFolderName);
                    foundFolders = Collections.list(FvServerHelper.service.getAllFoldersForRootFolder(rootFolder));
                } else if (folderName != null) {
                    FileFolder subFolder = getFolderByName(folderName);
                    foundFolders = new ArrayList<>();
                    // An unknown folder name leaves the list empty, which is only logged as no
                    // folders found and is not marked as an error.
                    if (subFolder != null) {
                        foundFolders.add(subFolder);
                        rootFolder = subFolder.getRootFolder();
                    }
                } else {
                    throw new IllegalArgumentException(getMessage("NO_FOLDER_SPECIFIED"));
                }
                if (foundFolders.isEmpty()) {
                    report.addOverallLog(getMessage("NO_FOLDERS_FOUND", foundFolders.size()), Level.INFO);
                } else {
                    report.addOverallLog(getMessage("FOUND_FOLDERS", foundFolders.size()), Level.INFO);
                    validateFolders(foundFolders, rootFolder, targetMountPath, targetMountType, skipSizeValidation);
                }

            } catch (Exception e) {
                // Any Exception inside is recorded as an error and makes the report invalid; the
                // method still saves the report and returns its path instead of throwing.
                report.setErrorOccured(true);
                report.setValid(false);
                report.addOverallLog(e);
            }
        } catch (Throwable t) {
            // save what was collected before passing the error on
            report.save();
            // Only throwables the inner catch does not take reach here, such as Errors or anything
            // thrown while the inner catch records a failure.
            throw t;
        }
        return report.save();
    }

    /**
     * Generates data validation reports
     *
     * @param foundFolders    subfolders to be validated
     * @param rootFolder      the RootFolder that subfolders belongs to
     * @param targetMountPath path to the new location of root folder
     * @param targetMountType file system where folder is located after migration
     * @param skipSizeValidation If true validating size of all files is skipped
     * @throws Exception if anything goes wrong during validation
     */
    private static void validateFolders(List<FileFolder> foundFolders, RootFolder rootFolder, String targetMountPath, String targetMountType, Boolean skipSizeValidation) throws Exception {
        // local master, RootFolder is located on the same host as utility is run from
        // remote master, foundFolders in questions are on the same host as RootFolder lives - master site of RF
        Site site = rootFolder.getVault().getSite();
        // This server's host on a local master, otherwise the first host listed for the remote
        // site.
        FvHost host = getHost(site);
        // Find the original mount type
        String mountType = FvHelper.service.getMountType(rootFolder, host);
        // The old and new storage types may use different separators, so the folder's last path
        // segment is cut with the old one and joined to the target with the new one.
        String pathSeparatorOld = ContentManagerFactory.getContentManager(mountType).getPathSeperator();
        String pathSeparatorNew = ContentManagerFactory.getContentManager(targetMountType).getPathSeperator();

        // Key is the folder path on the source mount, value its expected path on the target; two
        // folders with the same mount path collapse into one entry.
        HashMap<String, String> foldersToCheck = new HashMap<>();

        for (FileFolder folder : foundFolders) {
            report.addOverallLog(TAB + getMessage("FOUND_FOLDER", folder.getName()), Level.INFO);
            FvMount mount = FvClusterServerHelper.getFvMount(folder, host);
            // A mount path string may hold several paths separated by ';'; only the first is used
            // as the source path.
            String pathToFolderOnMount = mount.getPath().split(";")[0];
            // Example: mount path /vault/f1 with separator / gives f1, so with target
            // bucket/vault/new and separator / the expected path is bucket/vault/new/f1; if the
            // separator does not occur, lastIndexOf gives -1 and the whole path is kept.
            String folderNameOnMount = mount.getPath().substring(mount.getPath().lastIndexOf(pathSeparatorOld) + 1);
            foldersToCheck.put(pathToFolderOnMount, targetMountPath + pathSeparatorNew + folderNameOnMount);
        }
        // On a local master the folders are compared in this JVM; otherwise the comparison runs on
        // the remote master, whose report is merged in.
        if (site.isLocalMaster()) {
            validateFoundFolders(foldersToCheck, mountType, targetMountType, skipSizeValidation);
        } else {
            validateFoundFoldersOnReplica(site, foldersToCheck, mountType, targetMountType, skipSizeValidation);
        }
    }

    private static void validateFoundFolders(HashMap<String, String> foldersToCheck, String mountType, String targetMountType, Boolean skipSizeValidation) throws WTException, WTPropertyVetoException {
        Instant start = Instant.now();
        boolean allValid = true;
        // A cached pool can start a thread for each submitted folder, so all folders are compared
        // at once without an upper bound on threads.
        ExecutorService executorService = Executors.newCachedThreadPool();
        List<Future<Boolean>> workers = new ArrayList<>();
        // for each folder that needs to be validated
        for (Map.Entry<String, String> folderToCheck : foldersToCheck.entrySet()) {
            String originalFolderName = folderToCheck.getKey();
            String targetFolderName = folderToCheck.getValue();
            // Both lines are filed under the target folder path, the key by which the report
            // groups entries for a folder.
            report.addFolderLog(getMessage("SOURCE_FOLDER", originalFolderName), Level.INFO, targetFolderName);
            report.addFolderLog(getMessage("TARGET_FOLDER", targetFolderName), Level.INFO, targetFolderName);

            // Each task compares one folder pair and returns whether it matched; an exception it
            // throws surfaces later from Future.get.
            workers.add(executorService.submit(() -> generateFolderStats(originalFolderName, mountType, targetFolderName, targetMountType, skipSizeValidation)));
        }
        // Blocks until every task is done, then combines their results.
        allValid = waitForWorkersAndGetResult(workers);
        // all folders are checked either valid/not valid, shutdown executor
        executorService.shutdown();
        // Whole seconds, truncated: 2,900 ms is logged as 2.
        long executionTime = Duration.between(start, Instant.now()).toMillis() / 1000;
        report.addOverallLog(getMessage("VALIDATION_FINISHED", executionTime), Level.INFO);
        // Validity reflects the folder comparisons only; an error flag set by a worker is kept
        // separately in the report.
        report.setValid(allValid);
    }

    // Run on the remote master by the call that validateFoundFoldersOnReplica ships: it starts its
    // own report, runs the same local comparison and returns the report wrapped as the payload
    // that is read back on the calling side.
    public static PayloadShippingItem validateFoundFoldersOnRemote(HashMap<String, String> foldersToCheck, String mountType, String targetMountType, Boolean skipSizeValidation) throws WTException, WTPropertyVetoException {
        report = new DataMigrationReport(skipSizeValidation);
        validateFoundFolders(foldersToCheck, mountType, targetMountType, skipSizeValidation);
        PayloadShippingItem payloadShippingItem = new PayloadShippingItem();
        payloadShippingItem.setPayload(new ObjectIS(report));
        return payloadShippingItem;
    }

    // Polls once a second until every future is done, then reads each result; a task that threw
    // counts as false and its exception is added to the report.
    private static boolean waitForWorkersAndGetResult(List<Future<Boolean>> workers) {
        long allTasks = workers.size();
        long tasksDone = 0;
        // Finished tasks are recounted on each pass; an empty list exits at once, since 0 is not
        // below 0.
        while ((tasksDone = workers.stream().filter(worker -> worker.isDone()).count()) < allTasks) {
            try {
                Thread.sleep(1000);
                if (logger.isDebugEnabled()) {
                    logger.debug("All jobs: " + allTasks + ", jobs done: " + tasksDone);
                }
                logger.debug("Sleeping main thread for 1 second");
            } catch (InterruptedException e) {
                // An interrupt is only recorded; the loop keeps waiting for the remaining tasks.
                report.addOverallLog(e);
            }
        }
        // Every future is already done here, so get returns without blocking.
        boolean allValid = workers.parallelStream().allMatch(worker -> {
            try {
                // get will throw an exception if anything goes wrong in async execution
                return worker.get();
            } catch (Exception e) {
                report.addOverallLog(e);
                return false;
            }
        });
        return allValid;
    }

    /**
     * Starts validation on remote master and merges its report into the local one
     *
     * @param site               remote master
     * @param foldersToCheck     list of folders to be checked
     * @param mountType          file system where folder was located before migration
     * @param targetMountType    file system where folder is located after migration
     * @param skipSizeValidation skip size validation of all files
     * @throws Exception if the remote call fails
     */
    private static void validateFoundFoldersOnReplica(Site site, Map<String, String> foldersToCheck, String mountType, String targetMountType, Boolean skipSizeValidation) throws Exception {
        // The remote item timeout is put under readtimeout in the method context for the send and
        // removed once the reply stream is returned.
        MethodContext context = MethodContext.getContext();
        if (context != null) {
            context.put("readtimeout", FvProperties.REMOTE_ITEM_TIMEOUT);
        }
        MethodInvocationDesc invocationDesc = MethodInvocationDesc.newMethodInvocationDesc();
        // Names validateFoundFoldersOnRemote by class and method name; the argument type names
        // must match its parameter list exactly, HashMap and not Map.
        invocationDesc.setTargetClass(DataMigrationVerificationUtil.class.getName());
        invocationDesc.setTargetMethod("validateFoundFoldersOnRemote");
        invocationDesc.setArgTypes(new String[]{HashMap.class.getName(), String.class.getName(), String.class.getName(), Boolean.class.getName()});
        // The map can be cast to Serializable because validateFolders passes a HashMap.
        invocationDesc.setArgs(new Serializable[]{(Serializable) foldersToCheck, mountType, targetMountType, skipSizeValidation});
        ActionShippingItem actionShippingItem = ShippingHelper.service.createActionShippingItem();
        actionShippingItem.setDesc(invocationDesc);
        SiteAddress siteAddress = SiteAddress.newSiteAddress();
        siteAddress.setAddress(site.getUrl());
        TransportType transportType = TransportType.newTransportType();
        transportType.setTransportType(null);
        // Sends the call to the site's URL and returns the reply as a stream of serialized
        // objects.
        InputStream is = ShippingHelper.service.sendImmediateItem(actionShippingItem, siteAddress, transportType, 1);
        if (context != null) {
            context.remove("readtimeout");
        }
        try {
            // The first object is only inspected: an AlertItem has its throwable logged, and any
            // other first object is ignored.
            ObjectInputStream objIS = new ObjectInputStream(is);
            Object itemResult = objIS.readObject();
            if (itemResult instanceof AlertItem) {
                Throwable alert = ((AlertItem) itemResult).getAlert();
                report.addOverallLog(alert);
            }
            try {
                // The report is read through a second ObjectInputStream on the same stream, and
                // its folder entries and errors are merged into the local report.
                DataMigrationReport remoteReport = (DataMigrationReport) new ObjectInputStream(is).readObject();
                report.merge(remoteReport);
            } catch (EOFException e) {
                // stream ended early, record the exception in the report
                report.addOverallLog(e);
            }
        } finally {
            // Closed even when reading or merging fails.
            is.close();
        }
    }

    private static boolean generateFolderStats(String originalFolderName, String mountType, String targetFolderName, String targetMountType, Boolean skipSizeValidation) throws WTException {
        // Each folder is opened through the content manager of its own mount type, so source and
        // target can be different storage systems.
        ContentFile mountPathFolder = ContentManagerFactory.getContentManager(mountType).createNewFile(originalFolderName);
        ContentFile newMountPathFolder = ContentManagerFactory.getContentManager(targetMountType).createNewFile(targetFolderName);
        try {
            // A missing target is logged as an error, but the comparison below still runs.
            if (!newMountPathFolder.exists()) {
                report.addFolderLog(TAB + getMessage("FOLDER_NOT_FOUND", targetFolderName), Level.ERROR, targetFolderName);
            }
        } catch (Exception e) {
            report.addFolderLog(NEW_LINE + e.getLocalizedMessage(), Level.ERROR, targetFolderName);
            // Ensure that report is set as not valid if unknown exception occurs
            report.setErrorOccured(true);
            // Only a failing existence check returns early; failures while listing propagate out
            // of the task and surface from Future.get.
            return false;
        }
        // Timing starts after the existence check and covers listing and comparison.
        Instant start = Instant.now();

        // list all files from all directories
        Map<String, Long> mountPathFileDetails = listDirAndConvertToMap(mountPathFolder);
        Map<String, Long> newMountPathFileDetails = listDirAndConvertToMap(newMountPathFolder);
        if (logger.isDebugEnabled()) {
            String debugInfo = "mountPathFileDetails are " + mountPathFileDetails;
            logger.debug(debugInfo);
            debugInfo = "newMountPathFileDetails are " + newMountPathFileDetails;
            logger.debug(debugInfo);
        }
        // try to find any missing files
        int invalidFiles = 0;
        boolean valid = false;
        // With the flag set, only the sets of names must match; otherwise names and sizes must be
        // equal, so source {a:10} against target {a:12} is invalid only when sizes are checked.
        if (skipSizeValidation) {
            // If sizes are not checked, we would just check list of file objects in both locations
            valid = mountPathFileDetails.keySet().equals(newMountPathFileDetails.keySet());
        } else {
            valid = (mountPathFileDetails).equals(newMountPathFileDetails);
        }
        if (valid) {
            report.addFolderLog(TAB + getMessage("FOLDER_VALID", originalFolderName), Level.INFO, targetFolderName);
        } else {
            // Only source entries are walked: each one missing on the target is recorded, and each
            // size difference unless sizes are skipped; files present only on the target make the
            // folder invalid but are not listed.
            report.addFolderLog(TAB + getMessage("FOLDER_NOT_VALID", originalFolderName), Level.INFO, targetFolderName);
            // find missing file and gather statistics
            mountPathFileDetails.entrySet().stream().forEach(mountPathFileDetail -> {
                String fileName = mountPathFileDetail.getKey();
                Long originalSizeValue = mountPathFileDetail.getValue();
                Long newSizeValue = newMountPathFileDetails.get(fileName);
                if (newSizeValue == null) {
                    report.addMissingFile(fileName, targetFolderName);
                } else if (!skipSizeValidation && !newSizeValue.equals(originalSizeValue)) {
                    report.addSizeMismatch(fileName, originalSizeValue, newSizeValue, targetFolderName);
                }
            });
        }
        long executionTime = Duration.between(start, Instant.now()).toMillis() / 1000;
        report.addFolderLog(getMessage("FOLDER_VALIDATED", targetFolderName, executionTime), Level.INFO, targetFolderName);
        return valid;
    }

    // Lists the folder's entries with their sizes, keeping only names that checkFileName accepts,
    // and returns them keyed by file name.
    private static Map<String, Long> listDirAndConvertToMap(ContentFile contentFile) throws ObjectStorageException {
        // stats contain both file names and file sizes
        // keep only entries whose names look like file objects
        List<ContentDirectoryFileStat> unfiltered = contentFile.getDirectoryStats(new ContentFileFilter() {
            @Override
            public boolean accept(ContentFile file) throws ObjectStorageException {
                // checkFileName returns -1 to reject; an accepted hexadecimal name parses to zero
                // or more, e.g. 0000000000000a gives 10, hence the >= 0 test.
                if (checkFileName(file.getName()) >= 0) {
                    return true;
                }
                return false;
            }
        });
        // Return map of Filenames to FileSizes
        return convertToMap(unfiltered);
    }

    // Later stats with the same file name overwrite earlier ones, so a duplicate name keeps the
    // last size seen.
    private static Map<String, Long> convertToMap(List<ContentDirectoryFileStat> list) {
        HashMap<String, Long> map = new HashMap<>();
        list.stream().forEach(st -> map.put(st.getFileName(), st.getFileSize()));
        return map;
    }

    // Returns the name parsed as hexadecimal when it is exactly 14 characters, otherwise -1; e.g.
    // 00000000000a1f gives 2591, abc gives -1 by length and 0000000000000g gives -1 as not hex. 14
    // hex digits are at most 56 bits, so the value never overflows, and a leading minus sign
    // yields a negative value that the filter also rejects.
    private static long checkFileName(String fileName) {
        // Windchill file objects have a fixed length of 14 characters
        try {
            if (fileName.length() != 14) {
                return -1;
            }
            // file object names are hexadecimal
            return Long.parseLong(fileName, 16);
        } catch (NumberFormatException e) {
            logger.debug("File name of unknown format: " + fileName);
            return -1;
        }
    }

    private String getArgValue(String argName) {
        // Required variant: throws MISSING_ARG when the option has no single value.
        return getArgValue(argName, false);
    }

    // Looks the option up by short name and returns its value when it has at most one; if the
    // option is absent or has several values, returns null for optional options and throws
    // MISSING_ARG otherwise.
    private String getArgValue(String argName, boolean isOptional) {
        CommandOption commandArgs = definition.getOptions().get(argName);
        if (commandArgs != null && commandArgs.isPresent()) {
            if (commandArgs.getArgValues().length <= 1) {
                return commandArgs.getArgValues()[0];
            }
        }
        if (isOptional) {
            return null;
        }
        throw new IllegalArgumentException(getMessage("MISSING_ARG", argName));
    }

    // Presence only; any value given with the option is not read.
    private boolean isArgPresent(String argName) {
        CommandOption commandArgs = definition.getOptions().get(argName);
        if (commandArgs != null && commandArgs.isPresent()) {
            return true;
        }
        return false;
    }

    // Looks up key in the CLI resource bundle and fills {0}-style placeholders in order, e.g.
    // FOUND_FOLDERS with 3 gives Found 3 sub folders.
    public static String getMessage(String key, Object... arguments) {
        return WTMessage.getLocalizedMessage(DataMigrationVerificationUtilityCLIRB.class.getName(), key, arguments);
    }

    private static FvHost getHost(Site site) throws WTException {
        if (site.isLocalMaster()) {
            return StandardFvService.getMyFvHost();
        }
        // For a site that is not the local master, the first host returned for that site is used.
        return (FvHost) FvHelper.service.getAllHosts(site).nextElement();
    }
}
