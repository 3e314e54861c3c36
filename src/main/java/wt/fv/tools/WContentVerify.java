package wt.fv.tools;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.CommandLineLoginUtil;
import wt.fv.FvFolder;
import wt.fv.FvVault;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicaVault;
import wt.fv.master.ReplicatedItem;
import wt.log4j.LogR;
import wt.method.RemoteAccess;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.LightweightServiceHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Content verification of the file vaults: checks that the files the content of the system
 * references exist in their vault folders (and have the recorded size, and on replicas the
 * master's checksum), and writes an XML report of what is missing or wrong.
 *
 * <pre>
 * WContentVerify {-vaults=&lt;names&gt; | -folders=&lt;names&gt; | -replicaVaults=&lt;names&gt; | -replicaFolders=&lt;names&gt;}
 *     [-existOnly] [-latestOnly] [-checkCorrupt] [-ignoreIntermediateCideIterations] [-cacheSize=&lt;n&gt;]
 *     [-output=&lt;directory&gt;] [-user=&lt;name&gt; -password=&lt;password&gt;]
 * </pre>
 */
public class WContentVerify implements RemoteAccess {

	private static final String CLASSNAME = WContentVerify.class.getName();

	private static final Logger logger = LogR.getLogger("wt.fv.tools");

	/** The folder statistics a replica site sent back last. */
	private static WCV_PerFolderStats lastReplicaStats = null;

	public static void main(String[] args) {
		WTContext.init(new String[0]);
		try {
			String report = run(args);
			if (report == null) {
				usage();
				System.exit(1);
			}
			System.exit(0);
		} catch (WTException e) {
			System.out.println(e.getLocalizedMessage());
			logger.debug(e.getLocalizedMessage(), e);
			System.exit(1);
		}
	}

	/**
	 * Checks the named vaults and folders and writes the report.
	 *
	 * @return the report's path, null when the arguments are not valid
	 */
	public static String run(String[] args) throws WTException {
		WCV_Argument arguments = WCV_Argument.getInstance();
		if (!arguments.parse(args)) {
			return null;
		}
		CommandLineLoginUtil.checkAdminUser(args);

		@SuppressWarnings("unchecked")
		Vector<FvFolder> masterFolders = (Vector<FvFolder>) LightweightServiceHelper.invoke("_server_findFolders",
				CLASSNAME, new Class[] { String.class, String.class, Boolean.class },
				new Object[] { arguments.getVaults(), arguments.getFolders(), Boolean.FALSE });
		@SuppressWarnings("unchecked")
		Vector<ReplicaFolder> replicaFolders = (Vector<ReplicaFolder>) LightweightServiceHelper.invoke(
				"_server_findFolders", CLASSNAME, new Class[] { String.class, String.class, Boolean.class },
				new Object[] { arguments.getReplicaVaults(), arguments.getReplicaFolders(), Boolean.TRUE });

		WCV_ReportSummary summary = new WCV_ReportSummary();
		WCV_BasicMasterFolderCheck.doBasicChecks(masterFolders, replicaFolders, arguments.isLatestOnly(),
				arguments.isFileExistOnly(), arguments.isIgnoreIntermediateCideIterations(), summary,
				arguments.getCacheSize());

		String dir = arguments.getOutputDir();
		if (dir == null) {
			try {
				dir = WTProperties.getLocalProperties().getProperty("wt.logs.dir", "logs");
			} catch (java.io.IOException e) {
				throw new WTException(e);
			}
		}
		new File(dir).mkdirs();
		String reportFile = new File(dir, "WContentVerify_" + System.currentTimeMillis() + ".xml").getAbsolutePath();
		WCV_Info2XMLConverter converter = new WCV_Info2XMLConverter();
		converter.init(reportFile);
		converter.createXML(summary, arguments.getVaults(), arguments.getFolders(), arguments.getReplicaVaults(),
				arguments.getReplicaFolders(), arguments.isFileExistOnly(), arguments.isLatestOnly(),
				arguments.isCheckCorrupt());

		System.out.println("Missing files: " + summary.getTotalFilesMissing());
		System.out.println("File size mismatches: " + summary.getTotalFilesWrongSize());
		System.out.println("Checksum mismatches: " + summary.getTotalFilesCorrupt());
		System.out.println("Missing business objects: " + summary.getTotalDocsMissing());
		System.out.println("Affected documents: " + summary.getTotalAffectedDocs());
		System.out.println("Report: " + reportFile);
		return reportFile;
	}

	private static void usage() {
		System.out.println("Usage: java wt.fv.tools.WContentVerify {-vaults=<names> | -folders=<names> | "
				+ "-replicaVaults=<names> | -replicaFolders=<names>} [-existOnly] [-latestOnly] [-checkCorrupt] "
				+ "[-ignoreIntermediateCideIterations] [-cacheSize=<n>] [-output=<directory>] "
				+ "[-user=<name> -password=<password>]");
	}

	/**
	 * The folders named, and those of the vaults named; master (file vault) folders or replica
	 * folders. An unknown name fails the run.
	 */
	public static Vector<Object> _server_findFolders(String vaultNames, String folderNames, Boolean replica)
			throws WTException {
		_server_checkAdminUser();
		Class<?> folderClass = replica.booleanValue() ? ReplicaFolder.class : FvFolder.class;
		Class<?> vaultClass = replica.booleanValue() ? ReplicaVault.class : FvVault.class;
		LinkedHashMap<Long, Object> found = new LinkedHashMap<Long, Object>();
		for (String name : names(vaultNames)) {
			Object vault = findByName(vaultClass, name);
			QuerySpec qs = new QuerySpec(folderClass);
			qs.appendWhere(new SearchCondition(folderClass, "vaultReference.key.id", SearchCondition.EQUAL,
					PersistenceHelper.getObjectIdentifier((wt.fc.Persistable) vault).getId()), new int[] { 0 });
			QueryResult qr = PersistenceHelper.manager.find(qs);
			while (qr.hasMoreElements()) {
				wt.fc.Persistable folder = (wt.fc.Persistable) qr.nextElement();
				found.put(PersistenceHelper.getObjectIdentifier(folder).getId(), folder);
			}
		}
		for (String name : names(folderNames)) {
			wt.fc.Persistable folder = (wt.fc.Persistable) findByName(folderClass, name);
			found.put(PersistenceHelper.getObjectIdentifier(folder).getId(), folder);
		}
		return new Vector<Object>(found.values());
	}

	private static Object findByName(Class<?> type, String name) throws WTException {
		QuerySpec qs = new QuerySpec(type);
		qs.appendWhere(new SearchCondition(type, "name", SearchCondition.EQUAL, name), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		if (!qr.hasMoreElements()) {
			throw new WTException("No " + type.getSimpleName() + " named " + name);
		}
		return qr.nextElement();
	}

	private static Vector<String> names(String list) {
		Vector<String> names = new Vector<String>();
		if (list != null) {
			for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens();) {
				String name = st.nextToken().trim();
				if (!name.isEmpty()) {
					names.add(name);
				}
			}
		}
		return names;
	}

	/**
	 * The server side checks may only be run by an administrator from a trusted host.
	 */
	public static void _server_checkAdminUser() throws WTException {
		CommandLineLoginUtil._server_checkAdminUser();
	}

	/**
	 * An info for a content of a holder, with the flags of the status given.
	 */
	public static WCV_Info createWCVInfo(ContentHolder holder, ApplicationData appData, ReplicatedItem replicatedItem,
			WCV_Status status) throws WTException {
		WCV_DocInfo docInfo = new WCV_DocInfo(holder, appData);
		WCV_ContentInfo contentInfo = replicatedItem == null ? new WCV_ContentInfo(appData)
				: new WCV_ContentInfo(appData, replicatedItem);
		WCV_Info info = new WCV_Info(docInfo, contentInfo);
		if (status != null) {
			info.addStatus(status);
		}
		return info;
	}

	/**
	 * An info for a content whose holder is not known (missing link or deleted holder).
	 */
	public static WCV_Info createWCVInfo(ApplicationData appData, ReplicatedItem replicatedItem) throws WTException {
		return createWCVInfo(null, appData, replicatedItem, null);
	}

	/**
	 * Keeps the info under its key; an info already there for the same content takes over the new
	 * flags. A null info is left out.
	 */
	public static void putInfoInMap(HashMap<String, WCV_BaseInfo> map, WCV_BaseInfo info) {
		if (info == null) {
			return;
		}
		WCV_BaseInfo known = map.get(info.getKey());
		if (known != null && known != info) {
			WCV_Status flags = new WCV_Status();
			flags.setLinkMissing(info.isLinkMissing());
			flags.setDocMissing(info.isDocMissing());
			flags.setContentMissing(info.isContentMissing());
			flags.setFileSizeMismatch(info.isFileSizeMismatch());
			flags.setChecksumMismatch(info.isChecksumMismatch());
			flags.setChecksumPending(info.isChecksumPending());
			known.addStatus(flags);
			return;
		}
		map.put(info.getKey(), info);
	}

	/**
	 * Drops the duplicates the results of several pages or sites may hold for one content, so
	 * that every content of a document is reported once.
	 */
	public static void _server_fixDocInfosForRepl(WCV_PerFolderStats stats) {
		LinkedHashMap<String, WCV_BaseInfo> unique = new LinkedHashMap<String, WCV_BaseInfo>();
		for (WCV_BaseInfo info : stats.getInfos()) {
			if (info != null && !unique.containsKey(info.getKey())) {
				unique.put(info.getKey(), info);
			}
		}
		stats.setInfos(new Vector<WCV_BaseInfo>(unique.values()));
	}

	/**
	 * Called by a replica site with the statistics of a folder it checked.
	 */
	public static void getPerFolderStatsComplete(WCV_PerFolderStats stats) {
		lastReplicaStats = stats;
		logger.debug("Received folder statistics of " + stats.getFolderName() + " from " + stats.getSiteName());
	}

	public static WCV_PerFolderStats getLastReplicaStats() {
		return lastReplicaStats;
	}
}
