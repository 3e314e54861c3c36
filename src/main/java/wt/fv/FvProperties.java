package wt.fv;

import java.io.File;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTProperties;

/**
 * The file vault settings, read once from wt.properties (wt.fv.* keys).
 */
public class FvProperties {

	private static final WTProperties props = load();

	public static final boolean VERBOSE = bool("wt.fv.verbose", false);

	/** All content goes to the vault of the local site; no policy rules are applied. */
	public static final boolean FORCE_ONE_VAULT = bool("wt.fv.forceContentToVault", false);

	/** Content that no rule sends to a vault is stored in a vault anyway. */
	public static final boolean USE_VAULT_FOR_ALL_CONTENT = bool("wt.fv.useVaultForAllContent", true);

	/** Comma-separated file separators accepted in mount paths. */
	public static final String ALLOWED_FILE_SEPERATOR = str("wt.fv.allowedFileSeperators", "/,\\");

	public static final int CLEANUP_BUF_SIZE = integer("wt.fv.cleanupBufSize", 10000);

	public static final String CLEANUP_TEMP_DIR = str("wt.fv.cleanupTempDir", str("wt.temp", System.getProperty("java.io.tmpdir")));

	/** Folder under which the default vault's "vaults" folder is created. */
	public static final String DEFAULT_VAULT_DIR = str("wt.fv.defaultVaultDir", str("wt.home", ".") + File.separator + "target");

	public static final boolean LOCAL_REPLICA = bool("wt.fv.localReplica", false);

	public static final boolean DISABLEREPLCONTENTCOPY = bool("wt.fv.disableReplContentCopy", false);

	/** File that dumpBackupInfo writes the mounts of every host to. */
	public static final String DUMP_FILE = str("wt.fv.dumpFile", CLEANUP_TEMP_DIR + File.separator + "fvdump.txt");

	/** Content at least this large (bytes) is downloaded directly from a vault. */
	public static final long FILE_SIZE_THRESHOLD = lng("wt.fv.fileSizeThreshold", 0L);

	/** Whether a folder holding FV_FILES_TRESHOLD files is full and made read-only. */
	public static final boolean USE_FV_FILES_TRESHOLD = bool("wt.fv.useFvFileThreshold", true);

	public static final long FV_FILES_TRESHOLD = lng("wt.fv.fvFileThreshold", 50000L);

	/** Key of the method context entry that asks for content events. */
	public static final String NEED_EVENTS_KEY = "wt.fv.needEvents";

	/** Key of the method context entry holding a replicated item's sequence number. */
	public static final String RI_SEQUENCE_NO_KEY = "wt.fv.riSequenceNo";

	/** Minimum age in days of an unreferenced file before cleanup takes it (negative: seconds). */
	public static final int PURGE_UNREFERENCED_FILES_OLDER_THAN = integer("wt.fv.purgeUnreferencedFilesOlderThan", 1);

	public static final boolean PURGE_UNREFERENCED_FVITEMS = bool("wt.fv.purgeUnreferencedFvItems", false);

	/** Days between two purges of unreferenced FvItems. */
	public static final long PURGE_UNREFERENCED_FVITEM_INTERVAL = lng("wt.fv.purgeUnreferencedFvItemInterval", 1L);

	/** Minimum age in days of an unreferenced FvItem before it is purged. */
	public static final long PURGE_UNREFERENCED_FVITEM_OLDER_THAN = lng("wt.fv.purgeUnreferencedFvItemOlderThan", 1L);

	public static final int READ_BUFFER_SIZE = integer("wt.fv.download.buffer_size", 65536);

	/** Read timeout (ms) of calls to a remote site about an item. */
	public static final int REMOTE_ITEM_TIMEOUT = integer("wt.fv.remoteItemTimeout", 60000);

	public static final boolean STATUS_CHECK_OF_REMOTEITEM = bool("wt.fv.replica.status_check", false);

	public static final int STATUS_CHECK_INTERVAL = integer("wt.fv.statusCheckInterval", 5000);

	public static final int STATUS_CHECK_READ_TIMEOUT = integer("wt.fv.statusCheckReadTimeout", 10000);

	/** Seconds a folder stays locked while revaulting moves its content. */
	public static final int REVAULTING_LOCK_TIME = integer("wt.fv.revaultingLockTime", 60);

	public static final boolean REVAULT_ON_CHANGE = bool("wt.fv.revaultOnChange", false);

	public static final int REVAULT_QUERY_SIZE = integer("wt.fv.revaultQuerySize", 1000);

	private static final String MOUNT_TYPES = str("wt.fv.mountTypes", wt.objectstorage.ContentManagerFactory.getDefaultMountType());

	private static final Logger infoLogger = LogR.getLogger("wt.fv.info");

	/**
	 * The mount types a root folder may be mounted with, comma-separated.
	 */
	public static String getMountTypes() {
		return MOUNT_TYPES;
	}

	public static Logger getInfoLogger() {
		return infoLogger;
	}

	private static WTProperties load() {
		try {
			return WTProperties.getLocalProperties();
		}
		catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String str(String key, String def) {
		String v = props.getProperty(key);
		return (v == null || v.trim().length() == 0) ? def : v.trim();
	}

	private static boolean bool(String key, boolean def) {
		return props.getProperty(key, def);
	}

	private static int integer(String key, int def) {
		return props.getProperty(key, def);
	}

	private static long lng(String key, long def) {
		return props.getProperty(key, def);
	}
}
