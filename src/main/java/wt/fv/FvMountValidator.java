package wt.fv;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.fc.collections.WTHashSet;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.util.RMIServer;

/**
 * Checks vault mounts: a mount of a host of this machine (or of the site's DEFAULT host, which
 * every node shares) is valid when its path is an existing, writable directory; a mount of
 * another machine's host cannot be checked here and is UNKNOWN. Two mounts of one host on the
 * same path are duplicates.
 */
public class FvMountValidator {

	private static final Logger logger = LogR.getLogger("wt.fv.FvMount");

	private static FvMountValidator instance;

	private volatile boolean configurationChanged = false;

	/** The last validation results of each node: node name to (mount info to statuses). */
	private static final Map<String, Map> statusHash = new java.util.concurrent.ConcurrentHashMap<>();

	private FvMountValidator() {
	}

	public static synchronized FvMountValidator getFvMountValidatorInstance() throws wt.util.WTException {
		if (instance == null) {
			instance = new FvMountValidator();
		}
		return instance;
	}

	/**
	 * Marks the vault configuration as changed, so the mounts are checked again.
	 */
	public void setConfigurationChanged(boolean changed) {
		configurationChanged = changed;
	}

	public boolean isConfigurationChanged() {
		return configurationChanged;
	}

	/**
	 * Logs the mounts of the set at debug level, with the place they were seen.
	 */
	public static void logFvMounts(WTHashSet mounts, String where) {
		if (!logger.isDebugEnabled()) {
			return;
		}
		for (Object o : mounts.persistableCollection()) {
			FvMount m = (FvMount) o;
			logger.debug(where + ": mount " + m.getPath() + " status " + m.getStatus());
		}
	}

	/**
	 * The status of one mount on its host.
	 */
	static FvMountStatus checkMount(String hostName, FvHostType hostType, String path) {
		try {
			if (!FvHostType.DEFAULT.equals(hostType) && !RMIServer.isLocalHost(hostName)) {
				return FvMountStatus.UNKNOWN;
			}
		} catch (java.io.IOException e) {
			return FvMountStatus.UNKNOWN;
		}
		if (path == null) {
			return FvMountStatus.INVALID;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			return FvMountStatus.DOES_NOT_EXISTS;
		}
		if (!dir.isDirectory()) {
			return FvMountStatus.NOT_A_DIRECTORY;
		}
		if (!dir.canWrite()) {
			return FvMountStatus.READ_ONLY;
		}
		return FvMountStatus.VALID;
	}

	/**
	 * Counts the problems of the mounts of each host: duplicate paths of a host and, when
	 * checkPaths, mounts of this machine whose path is not a writable directory.
	 *
	 * @return 0 when all mounts are valid, else the number of problems
	 */
	public static int validateFvMounts(Map<FvHost, List<StandardFvService.MountInfo>> mounts, boolean checkPaths) {
		int problems = 0;
		for (Map.Entry<FvHost, List<StandardFvService.MountInfo>> e : mounts.entrySet()) {
			Set<String> paths = new HashSet<>();
			for (StandardFvService.MountInfo mi : e.getValue()) {
				String path = mi.getMountPath();
				if (path != null && !paths.add(new File(path).getAbsolutePath())) {
					logger.error("Duplicate mount path " + path + " on host " + mi.getHostName());
					problems++;
				}
				if (checkPaths) {
					FvMountStatus status = checkMount(mi.getHostName(), mi.getHost_type(), path);
					if (!FvMountStatus.VALID.equals(status) && !FvMountStatus.UNKNOWN.equals(status)) {
						logger.error("Mount " + path + " of folder " + mi.getFolderName() + " on " + mi.getHostName() + " is " + status);
						problems++;
					}
				}
			}
		}
		return problems;
	}

	/**
	 * The status of each root folder mount given, by its mount info; the statuses are also kept
	 * as this node's results (getStatusHash).
	 */
	public static java.util.HashMap validateRootMount(Site site, Map<FvHost, List<StandardFvService.MountInfo>> hostMounts) {
		HashMap<StandardFvService.MountInfo, FvMountStatus> result = new HashMap<>();
		HashMap<StandardFvService.MountInfo, List<FvMountStatus>> nodeResults = new HashMap<>();
		for (Iterator<List<StandardFvService.MountInfo>> it = hostMounts.values().iterator(); it.hasNext();) {
			for (StandardFvService.MountInfo mi : it.next()) {
				FvMountStatus status = checkMount(mi.getHostName(), mi.getHost_type(), mi.getMountPath());
				result.put(mi, status);
				nodeResults.computeIfAbsent(mi, k -> new java.util.ArrayList<>()).add(status);
			}
		}
		statusHash.put(localNodeName(), nodeResults);
		return result;
	}

	/**
	 * The last validation results by node name.
	 */
	public static Map<String, Map> getStatusHash() {
		return statusHash;
	}

	private static String localNodeName() {
		try {
			return java.net.InetAddress.getLocalHost().getHostName();
		}
		catch (java.net.UnknownHostException e) {
			return "localhost";
		}
	}
}
