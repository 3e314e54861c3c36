/*
 * Command-line command that moves every mount of a named read-only root folder to a new mount type
 * and path. execute reads the options, sets the user's credentials and calls a server-side admin
 * check. It then calls migrate, which rejects null parameters and invokes _server_updateRootMount
 * on the server by method name. The server method validates the type, looks up the folder by name,
 * requires that the folder is read-only and gathers its mounts. It then updates the mounts whose
 * type differs, all inside one transaction. The static _VERBOSE flag is set in execute and read by
 * the static migrate.
 */
package wt.fv.tools.datamigration;

import com.ptc.core.command.common.CommandException;
import com.ptc.net.auth.NetAuthenticatorInstaller;

import java.util.Vector;

import org.apache.log4j.Logger;

import wt.facade.cli.AbstractCommand;
import wt.facade.cli.CRLogger;
import wt.facade.cli.CommandAttribute;
import wt.facade.cli.CommandOption;
import wt.facade.cli.OptionsAttribute;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.CommandLineLoginUtil;
import wt.fv.FvClusterServerHelper;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvProperties;
import wt.fv.RootFolder;
import wt.fv.RootMount;
import wt.fv.StandardFvService;
import wt.fv.fvResource;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.LightweightServiceHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Only -r, -m and -t are marked required. The shortName values here must match the constants
 * declared below, because getArgValue and isArgPresent look options up by those short names.
 */
@CommandAttribute(name = "MountMigrationUtility", description = "Mount Migration Utility", optionsAttribute = {
        @OptionsAttribute(shortName = "h", longName = "help", description = "HELP_OPTION_DESCRIPTION", isArgValueRequired = false, hasArg = false, isRequired = false, rbName = "wt.facade.cli.WncCMDRB"),
        @OptionsAttribute(shortName = "u", longName = "userName", description = MountMigrationCLIRB.USERNAME, isArgValueRequired = true, hasArg = true, isRequired = false, rbName = "wt.fv.tools.datamigration.MountMigrationCLIRB"),
        @OptionsAttribute(shortName = "p", longName = "password", description = MountMigrationCLIRB.PASSWORD, isArgValueRequired = true, hasArg = true, isRequired = false, rbName = "wt.fv.tools.datamigration.MountMigrationCLIRB"),
        @OptionsAttribute(shortName = "r", longName = "rootFolderName", description = MountMigrationCLIRB.ROOT_FOLDER_NAME, isArgValueRequired = true, hasArg = true, isRequired = true, rbName = "wt.fv.tools.datamigration.MountMigrationCLIRB"),
        @OptionsAttribute(shortName = "m", longName = "newMountPath", description = MountMigrationCLIRB.MOUNT_PATH, isArgValueRequired = true, hasArg = true, isRequired = true, rbName = "wt.fv.tools.datamigration.MountMigrationCLIRB"),
        @OptionsAttribute(shortName = "t", longName = "newMountType", description = MountMigrationCLIRB.MOUNT_TYPE, isArgValueRequired = true, hasArg = true, isRequired = true, rbName = "wt.fv.tools.datamigration.MountMigrationCLIRB"),
        @OptionsAttribute(shortName = "v", longName = "verbose", description = MountMigrationCLIRB.VERBOSE, isArgValueRequired = false, hasArg = false, isRequired = false, rbName = "wt.fv.tools.datamigration.MountMigrationCLIRB") })
public class MountMigrator extends AbstractCommand implements RemoteAccess {

    /*
     * MountMigrationUtility - Mount Migration Utility to migrate one type of mount to other type
     */

    private static String CLASSNAME = MountMigrator.class.getName();
    // Server-side logger used by the _server_ method and getRootFolder. Client-side messages go
    // through CR_LOGGER instead.
    private static Logger logger = LogR.getLogger(CLASSNAME);

    private static final CRLogger CR_LOGGER = CRLogger.getInstance();

    // Short option names used as keys into definition.getOptions().
    private static final String USER = "u";
    private static final String PASSWORD = "p";
    private static final String MOUNT_TYPE = "t";
    private static final String MOUNT_PATH = "m";
    private static final String ROOT_FOLDER_NAME = "r";
    private static final String VERBOSE = "v";

    // Static, so the static migrate can read it. It is reassigned at the start of every execute
    // call.
    private static boolean _VERBOSE = false;

    public MountMigrator() {
        super();
        this.COMMAND_NAME = "migrate";
    }

    // No preparation step, because all option handling happens in execute.
    @Override
    public void prepareCommand(Object cr) throws Exception {
    }

    @Override
    public Logger getLogger() {
        return CR_LOGGER.getLogger();
    }

    // Left empty because execute prints its result directly to standard output.
    @Override
    public void showOutput(Object cr) {
    }

    @Override
    public Object execute() throws CommandException {
        getLogger();
        try {
            // Read first so that the start and completion messages both depend on -v.
            _VERBOSE = isArgPresent(VERBOSE);
            if (_VERBOSE) {
                CR_LOGGER.debug(MountMigrationTool.getMessage(MountMigrationCLIRB.TOOL_STARTED));
            }
            String username = getArgValue(USER);
            String password = getArgValue(PASSWORD);

            // set the username and password, then check that the user is an administrator
            NetAuthenticatorInstaller.netAuthenticator.setCredentials(null, null, null, username, false, password);
            // If this server-side check throws, control jumps to the catch block and migrate is
            // never called.
            LightweightServiceHelper.invoke("_server_checkAdminUser", CommandLineLoginUtil.class.getName(), null, null);
            
            String mountType = getArgValue(MOUNT_TYPE);
            String mountPath = getArgValue(MOUNT_PATH);
            // getArgValue returns null for an absent or repeated option, and migrate rejects a
            // null value.
            String rootFolder = getArgValue(ROOT_FOLDER_NAME);
            migrate(mountType, mountPath, rootFolder);
            // The folder name fills {0} and the type fills {1}. For example, rootFolder "rf1" with
            // type "amazonS3" gives "Root Folder [rf1] migrated successfully to amazonS3".
            String message = MountMigrationTool.getMessage(MountMigrationCLIRB.ROOT_FOLDER_MIGRATED, rootFolder, mountType);
            System.out.println(message);
        } catch (Exception e) {
            // Every failure is reduced to its localized message at info level and is not rethrown.
            // execute returns null whether or not migration succeeded.
            CR_LOGGER.info(e.getLocalizedMessage());
        } finally {
            // Runs in finally, so with -v the completion message also appears after a failure.
            if (_VERBOSE) {
                CR_LOGGER.debug(MountMigrationTool.getMessage(MountMigrationCLIRB.TOOL_COMPLETED));
            }
        }
        return null;
    }

    /**
     * 
     * @param mountType
     * @param mountPath
     * @param rootFolderName
     * @throws ObjectStorageException
     * @throws WTException
     */
    private static void migrate(String mountType, String mountPath, String rootFolderName)
            throws ObjectStorageException, WTException {
        if (_VERBOSE) {
            CR_LOGGER.debug("mountType  = " + mountType);
            CR_LOGGER.debug("mountPath  = " + mountPath);
            CR_LOGGER.debug("rootFolder = " + rootFolderName);
        }

        // Catches options that were missing or given several values, before any server call is
        // made.
        if (mountType == null || mountPath == null || rootFolderName == null) {
            throw new ObjectStorageException(new Exception("Invalid parameters."));
        }
        // The type and value arrays match, by position, the three String parameters of
        // _server_updateRootMount, which is named only as a string. Any change to that method's
        // name or parameters must be mirrored here.
        @SuppressWarnings("rawtypes")
        Class[] classes = new Class[] { String.class, String.class, String.class };
        Object[] objects = new Object[] { mountType, mountPath, rootFolderName };
        LightweightServiceHelper.invoke("_server_updateRootMount", CLASSNAME, classes, objects);
    }

    /**
     * Updates the mounts of a read-only RootFolder to the given mount type and path.
     * 
     * @param mountType
     * @param mountPath
     * @param rootFolderName
     * @throws WTException
     */
    public static void _server_updateRootMount(String mountType, String mountPath, String rootFolderName)
            throws WTException {

        logger.debug("_server_updateRootMount : mountType = " + mountType);
        logger.debug("_server_updateRootMount : mountPath = " + mountPath);
        logger.debug("_server_updateRootMount : rootFolderName = " + rootFolderName);

        // The type must be one of the mount types configured in FvProperties, or nothing is looked
        // up or changed.
        if (!FvProperties.getMountTypes().contains(mountType)) {
            throw new WTException(fvResource.class.getName(), "INVALID_MOUNT_TYPE",
                    new Object[] { mountType });
        }

        // Returns null when no folder has this name. It throws when more than one does.
        RootFolder rf = getRootFolder(rootFolderName);

        if (rf == null) {
            // The RootFolder does not exist
            throw new WTException(fvResource.class.getName(), "ROOTFOLDER_NOT_FOUND",
                    new Object[] { rootFolderName });
        }

        // The read-only check comes before any mount is touched, so a writable folder is left
        // unchanged.
        if (!rf.isReadOnly()) {
            // only read-only root folders can be updated.
            throw new WTException(fvResource.class.getName(), "ROOTFOLDER_NOT_READ_ONLY",
                    new Object[] { rf.getName() });
        }

        Vector<RootMount> mounts = StandardFvService.getMountsToRootFolder(rf);

        if (mounts.isEmpty()) {
            // Didn't find a RootMount for RootFolder
            throw new WTException(fvResource.class.getName(), "MOUNT_NOT_FOUND_FOR_ROOT_FOLDER",
                    new Object[] { rf.getName() });
        }

        // The site is only logged and plays no part in the update.
        Site rfSite = rf.getVault().getSite();
        logger.debug("site = " + rfSite);

        // Every mount update commits together. Setting trx to null after the commit means finally
        // rolls back only when the commit was not reached.
        Transaction trx = new Transaction();
        try {
            trx.start();
            for (RootMount mount : mounts) {
                // Only the type is compared, not the path. A mount already of the target type
                // keeps its current path, even if that differs from mountPath.
                if (!mountType.equals(mount.getMountType())) {
                    FvHost host = mount.getHost();
                    // Hosts that are cluster nodes are skipped. The default node is updated
                    // through the cluster-wide call, and any other host through the single-mount
                    // update.
                    if (!FvClusterServerHelper.isClusterNode(host)) {
                        if (FvClusterServerHelper.isDefaultNode(host)) {
                            FvHelper.service.updateRootMountOnCluster(mount, mountPath, mountType);
                        } else {
                            FvHelper.service.updateRootMount(mount, mountPath, mountType);
                        }
                    }
                }
            }

            trx.commit();
            trx = null;
        } catch (WTPropertyVetoException wte) {
            logger.error("Exception occured during updateRootMountOnCluster", wte);
            throw new WTException(wte);
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
    }

    /**
     * Get the RootFolder with the specified name
     *
     * @param rootFolderName
     *            The name of the RootFolder to return
     * @return The RootFolder with the specified name
     * @throws WTException
     */
    private static RootFolder getRootFolder(String rootFolderName) throws WTException {

        if (logger.isDebugEnabled()) {
            logger.debug("getRootFolder(), rootFolderName = " + rootFolderName);
        }

        RootFolder rootFolder = null;
        RootFolder tmpRF = null;

        // Create query statement to find the rootFolder
        QuerySpec qsRF = new QuerySpec(RootFolder.class);
        // Exact match on the name attribute. The index 0 passed to appendWhere refers to
        // RootFolder, the only class in the QuerySpec.
        SearchCondition cs = new SearchCondition(RootFolder.class, "name", "=", rootFolderName);
        qsRF.appendWhere(cs, new int[] { 0 });

        if (logger.isDebugEnabled()) {
            logger.debug("qsRF = " + qsRF);
        }

        // Perform the query
        QueryResult qrRF = PersistenceHelper.manager.find((StatementSpec) qsRF);

        // Takes at most one row. The second hasMoreElements check then detects duplicates; for
        // example, two folders named "rf1" raise MULTIPLE_ROOTFOLDERS_FOUND instead of picking
        // one.
        if (qrRF.hasMoreElements()) {
            tmpRF = (RootFolder) qrRF.nextElement();
            rootFolder = tmpRF;

        }

        // if more than one RootFolder exists throw exception
        if (qrRF.hasMoreElements()) {
            throw new WTException(fvResource.class.getName(), "MULTIPLE_ROOTFOLDERS_FOUND",
                    new Object[] { rootFolderName });
        }

        if (logger.isDebugEnabled()) {
            logger.debug("rootFolder = " + rootFolder);
        }

        // Null only when the query returned no rows.
        return rootFolder;
    }

    /**
     * Utility method to get option value
     * 
     * @param name
     * @return value
     */
    private String getArgValue(String name) {
        // definition is inherited from AbstractCommand and maps short option names to parsed
        // options.
        CommandOption option = definition.getOptions().get(name);
        String argValue = null;
        if (option != null && option.isPresent()) {
            // A single value is returned. When the option carries more than one value, null is
            // returned, and migrate treats that as a missing parameter.
            if (option.getArgValues().length <= 1) {
                argValue = option.getArgValues()[0];
            } else {
                return null;
            }
        }
        return argValue;
    }

    /**
     * Utility method to check if option is present
     * 
     * @param name
     * @return value
     */
    private boolean isArgPresent(String name) {
        // Used for -v, which takes no value, so only presence is checked.
        CommandOption option = definition.getOptions().get(name);
        if (option != null && option.isPresent()) {
            return true;
        }
        return false;
    }
}
