/*
 * Holds the options of one verification run in a single shared instance: parse fills the fields
 * from the arguments, then the checks and report writers read them through the getters. Fields are
 * never reset, so a second parse in the same JVM starts from the values the first one left.
 */
package wt.fv.tools;

/**
 * The command line options of the content verification (WContentVerify), shared by the checks
 * and the report writers. Names are comma-separated lists.
 *
 * <pre>
 * -vaults=&lt;names&gt; -folders=&lt;names&gt; -replicaVaults=&lt;names&gt; -replicaFolders=&lt;names&gt;
 * -existOnly -latestOnly -checkCorrupt -ignoreIntermediateCideIterations -cacheSize=&lt;n&gt;
 * -output=&lt;directory&gt; -user=&lt;name&gt; -password=&lt;password&gt;
 * </pre>
 */
public class WCV_Argument {

	private static final WCV_Argument INSTANCE = new WCV_Argument();

	private String vaults = null;
	private String folders = null;
	private String replicaVaults = null;
	private String replicaFolders = null;
	private boolean fileExistOnly = false;
	private boolean latestOnly = false;
	private boolean checkCorrupt = false;
	private boolean ignoreIntermediateCideIterations = false;
	/**
	 * Replaced only by a -cacheSize value that Integer.parseInt accepts, negative ones included;
	 * "-cacheSize=abc" makes parse return false.
	 */
	private int cacheSize = 9999;
	private String outputDir = null;
	private boolean emailGroupEnabled = false;
	private boolean directEmailEnabled = false;

	public static WCV_Argument getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the options; false when one is unknown or malformed, or when no vault or folder is
	 * named.
	 */
	public boolean parse(String[] args) {
		for (String arg : args) {
			// Split at the first '=': "-cacheSize=500" gives the name "-cacheSize" and the value
			// "500". An argument with no '=', or one that starts with '=', gets a null value and
			// is matched whole as a name.
			String value = arg.indexOf('=') > 0 ? arg.substring(arg.indexOf('=') + 1) : null;
			String name = value == null ? arg : arg.substring(0, arg.indexOf('='));
			// Names match in any case, but each option must take its own form: list and number
			// options need a value and flags must have none, so "-existOnly=true" fails the parse.
			if (name.equalsIgnoreCase("-vaults") && value != null) {
				vaults = value;
			} else if (name.equalsIgnoreCase("-folders") && value != null) {
				folders = value;
			} else if (name.equalsIgnoreCase("-replicaVaults") && value != null) {
				replicaVaults = value;
			} else if (name.equalsIgnoreCase("-replicaFolders") && value != null) {
				replicaFolders = value;
			} else if (name.equalsIgnoreCase("-existOnly") && value == null) {
				fileExistOnly = true;
			} else if (name.equalsIgnoreCase("-latestOnly") && value == null) {
				latestOnly = true;
			} else if (name.equalsIgnoreCase("-checkCorrupt") && value == null) {
				checkCorrupt = true;
			} else if (name.equalsIgnoreCase("-ignoreIntermediateCideIterations") && value == null) {
				ignoreIntermediateCideIterations = true;
			} else if (name.equalsIgnoreCase("-cacheSize") && value != null) {
				try {
					cacheSize = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					return false;
				}
			} else if (name.equalsIgnoreCase("-output") && value != null) {
				outputDir = value;
			} else if (!(name.equals("-user") || name.equals("-password"))) {
				return false;
			}
		}
		// At least one vault or folder list, master or replica, is required; flags alone give
		// false.
		return vaults != null || folders != null || replicaVaults != null || replicaFolders != null;
	}

	public String getVaults() {
		return vaults;
	}

	public String getFolders() {
		return folders;
	}

	public String getReplicaVaults() {
		return replicaVaults;
	}

	public String getReplicaFolders() {
		return replicaFolders;
	}

	public boolean isFileExistOnly() {
		return fileExistOnly;
	}

	public boolean isLatestOnly() {
		return latestOnly;
	}

	public boolean isCheckCorrupt() {
		return checkCorrupt;
	}

	public boolean isIgnoreIntermediateCideIterations() {
		return ignoreIntermediateCideIterations;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public String getOutputDir() {
		return outputDir;
	}

	public boolean isEmailGroupEnabled() {
		return emailGroupEnabled;
	}

	public boolean isDirectEmailEnabled() {
		return directEmailEnabled;
	}
}
