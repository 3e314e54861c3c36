package wt.fv.tools.datamigration;

import wt.facade.cli.WncCMD;
import wt.util.WTMessage;

/**
 * 
 * MountMigrationTool represents the java class used for migrating from one storage to other storage
 * 
 * To Run: MountMigrationUtility -u administrator -p password -r <Root
 * Folder> -m <New_Mount_Path> -t <New_Mount_Type> -v
 *
 */
public class MountMigrationTool extends WncCMD {

	private static String CLASSNAME = MountMigrationTool.class.getName();
	
	public static void main(String[] args) {
		new MountMigrationTool().execute(args);
	}

	/**
	 * The fully qualified class name serves as the lookup key for this command.
	 */
	@Override
	protected String getLookupKey() {
		return CLASSNAME;
	}
	
	/**
	 * Returns internationalized string of msgKey from MountMigrationCLIRB
	 * 
	 * @param msgKey
	 *            Message key
	 * @param args
	 *            Optional arguments
	 * @return Internationalized string
	 */
	public static String getMessage(String msgKey, Object... args) {
		return WTMessage.getLocalizedMessage(MountMigrationCLIRB.class.getName(), msgKey, args);
	}
}
