/*
 * Messages of the migration verification tool: each constant's value is the lookup key and its
 * RBEntry text is the English message, with {0}, {1} and {2} filled from the arguments passed to
 * getMessage. The option descriptions of the command use the first group of keys, and the tool
 * looks up several of the others for log and report lines.
 */
package wt.fv.tools.datamigration;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The bundle id equals the class name, which is the name getMessage passes to WTMessage.
 */
@RBUUID("wt.fv.tools.datamigration.DataMigrationVerificationUtilityCLIRB")
public class DataMigrationVerificationUtilityCLIRB extends WTListResourceBundle {
    // CLI argument descriptions
    @RBEntry("Administrator user name")
    public static final String USERNAME = "USERNAME";
    @RBEntry("Administrator password")
    public static final String PASSWORD = "PASSWORD";
    @RBEntry("Target file system mount path")
    public static final String MOUNT_PATH = "MOUNT_PATH";
    @RBEntry("Target file system mount type")
    public static final String MOUNT_TYPE = "MOUNT_TYPE";
    /**
     * {0} is the target mount path given on the command line.
     */
    @RBEntry("Target file system mount path {0} is not found.")
    public static final String TARGET_MOUNT_PATH_INVALID = "TARGET_MOUNT_PATH_INVALID";
    /**
     * Text for the r option, srcRootFolderName.
     */
    @RBEntry("Name of source root folder to check, can be used instead of sub folder name")
    public static final String FOLDER_NAME = "FOLDER_NAME";
    /**
     * Text for the f option, srcSubFolderName.
     */
    @RBEntry("Name of source folder to check, can be used instead of root folder name")
    public static final String SUB_FOLDER_NAME = "SUB_FOLDER_NAME";
    @RBEntry("Skip validating size of files")
    public static final String SKIP_SIZE_VALIDATION = "SKIP_SIZE_VALIDATION";

    @RBEntry("Executing DataMigrationVerificationUtil")
    public static final String TOOL_STARTED = "TOOL_STARTED";
    @RBEntry("DataMigrationVerificationUtil completed")
    public static final String TOOL_COMPLETED = "TOOL_COMPLETED";

    @RBEntry("Can not find root folder")
    public static final String ROOT_FOLDER_NOT_FOUND = "ROOT_FOLDER_NOT_FOUND";

    /**
     * {0} is the number of folders found for validation.
     */
    @RBEntry("Found {0} sub folders")
    public static final String FOUND_FOLDERS = "FOUND_FOLDERS";

    @RBEntry("Found folder {0}")
    public static final String FOUND_FOLDER = "FOUND_FOLDER";

    /**
     * The key string is SOURCE_FOLDER, not the constant's name, and that string is what the tool
     * looks up.
     */
    @RBEntry("Source path: {0}")
    public static final String SOURCE_PATH = "SOURCE_FOLDER";

    /**
     * Likewise looked up by the string TARGET_FOLDER.
     */
    @RBEntry("Target path: {0}")
    public static final String TARGET_PATH = "TARGET_FOLDER";

    @RBEntry("All data is valid")
    public static final String ALL_DATA_VALID = "ALL_DATA_VALID";
    @RBEntry("Some data is not valid")
    public static final String DATA_NOT_VALID = "DATA_NOT_VALID";
    @RBEntry("Error occured during validation. Some data is not valid")
    public static final String DATA_NOT_VALID_ERROR_OCCURED = "DATA_NOT_VALID_ERROR_OCCURED";

    /**
     * {0} is whole seconds, truncated.
     */
    @RBEntry("Finished validation in {0} seconds")
    public static final String VALIDATION_FINISHED = "VALIDATION_FINISHED";

    /**
     * {0} is the expected folder path on the target.
     */
    @RBEntry("Folder not found: {0}")
    public static final String FOLDER_NOT_FOUND = "FOLDER_NOT_FOUND";

    /**
     * {0} is the source folder path on the old mount.
     */
    @RBEntry("All data for folder {0} is valid")
    public static final String FOLDER_VALID = "FOLDER_VALID";

    @RBEntry("Inconsistency detected for the files in folder {0}")
    public static final String FOLDER_NOT_VALID = "FOLDER_NOT_VALID";

    @RBEntry("File {0} not found")
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";

    /**
     * {0} is the file name, {1} and {2} the source and target sizes.
     */
    @RBEntry("{0} size mismatch detected. Original file size: {1}, new file size: {2}")
    public static final String FILE_SIZE_MISMATCH = "FILE_SIZE_MISMATCH";

    /**
     * {0} is the target folder path, {1} whole seconds, truncated.
     */
    @RBEntry("Folder {0} validated in {1} seconds")
    public static final String FOLDER_VALIDATED = "FOLDER_VALIDATED";

    /**
     * {0} is the option's short name, such as m.
     */
    @RBEntry("Missing argument: {0}")
    public static final String MISSING_ARG = "MISSING_ARG";

    @RBEntry("Report path: {0}")
    public static final String REPORT_PATH = "REPORT_PATH";

    /**
     * Used when neither r nor f is given.
     */
    @RBEntry("No folder specified, specify either root folder name or folder name")
    public static final String NO_FOLDER_SPECIFIED = "NO_FOLDER_SPECIFIED";

    @RBEntry("Number of missing files: {0}")
    public static final String NUMBER_OF_MISSING_FILES = "NUMBER_OF_MISSING_FILES";

    @RBEntry("Number of file size mismatches: {0}")
    public static final String NUMBER_OF_SIZE_MISMATCHES = "NUMBER_OF_SIZE_MISMATCHES";

    @RBEntry("File sizes check skipped!")
    public static final String SKIPPED_SIZE_CHECK = "SKIPPED_SIZE_CHECK";

    @RBEntry("Data migration verification utility")
    public static final String REPORT_HEADER = "REPORT_HEADER";

    @RBEntry("Example:")
    public static final String EXAMPLE = "EXAMPLE";

    @RBEntry("Summary:")
    public static final String SUMMARY = "SUMMARY";

    @RBEntry("Detailed report")
    public static final String DETAILED_REPORT = "DETAILED_REPORT";

    @RBEntry("End of report")
    public static final String REPORT_END = "REPORT_END";

    /**
     * Logged with the count 0 as argument, which this text does not show.
     */
    @RBEntry("No folders found")
    public static final String NO_FOLDERS_FOUND = "NO_FOLDERS_FOUND";
}
