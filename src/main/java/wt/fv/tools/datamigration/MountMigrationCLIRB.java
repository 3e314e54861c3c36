/*
 * Base message bundle for the mount migration command. Each constant's value is the same as its
 * own name and serves as the lookup key. The RBEntry annotation on each constant holds the English
 * text. MountMigrator uses these keys in two ways: as option descriptions in its command
 * annotation, and as messages through MountMigrationTool.getMessage. ROOT_FOLDER_MIGRATED takes
 * two arguments, filled with the root folder name and then the mount type.
 */
package wt.fv.tools.datamigration;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("wt.objectstorage.tools.MountMigrationCLIRB")
public class MountMigrationCLIRB extends WTListResourceBundle {

	@RBEntry("Mount path on amazon S3")
	public final static String MOUNT_PATH = "MOUNT_PATH";
	
	@RBEntry("Mount type. Valid value is 'amazonS3'")
	public final static String MOUNT_TYPE = "MOUNT_TYPE";
	
	@RBEntry("Name of root folder")
	public final static String ROOT_FOLDER_NAME = "ROOT_FOLDER_NAME";
	
	@RBEntry("Runs utility in debug")
	public final static String VERBOSE = "VERBOSE";
	
	@RBEntry("Administrator user name")
	public final static String USERNAME = "USERNAME";
	
	@RBEntry("Administrator password")
	public final static String PASSWORD = "PASSWORD";
	
	@RBEntry("Executing MountMigrationTool")
	public final static String TOOL_STARTED = "TOOL_STARTED";
	
	@RBEntry("Execution of MountMigrationTool completed")
	public final static String TOOL_COMPLETED = "TOOL_COMPLETED";
	
	@RBEntry("Root Folder [{0}] migrated successfully to {1}")
	public final static String ROOT_FOLDER_MIGRATED = "ROOT_FOLDER_MIGRATED";
}
