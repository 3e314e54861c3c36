/*
 * Gathers per-folder statistics into per-vault statistics, indexed by vault name and by site, and
 * derives the report totals from them. Folders enter only through addFolderStatsToVaultStats. The
 * totals and getAllInfos walk every vault and folder on each call, so they reflect whatever has
 * been added so far. Missing-link infos are kept apart because they belong to no folder.
 */
package wt.fv.tools;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Results of a content verification run: the statistics of every checked folder, grouped by site
 * and vault, the infos of all problems found and their totals.
 */
public class WCV_ReportSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TreeMap<String, TreeSet<String>> vaultsPerSite = new TreeMap<String, TreeSet<String>>();
	/**
	 * Keyed by vault name alone, so vaults of the same name on two sites share one entry, which
	 * keeps the site name of the first.
	 */
	private final TreeMap<String, WCV_PerVaultStats> vaults = new TreeMap<String, WCV_PerVaultStats>();
	private final Vector<WCV_Info> missingLinkInfos = new Vector<WCV_Info>();

	public void addMissingLinkInfos(Collection<WCV_Info> infos) {
		if (infos != null) {
			missingLinkInfos.addAll(infos);
		}
	}

	public void addFolderStatsToVaultStats(WCV_PerFolderStats stats) {
		String siteName = stats.getSiteName();
		String vaultName = stats.getVaultName();
		WCV_PerVaultStats vaultStats = vaults.get(vaultName);
		if (vaultStats == null) {
			vaultStats = new WCV_PerVaultStats(siteName, vaultName);
			vaults.put(vaultName, vaultStats);
		}
		vaultStats.addFolderStats(stats);
		TreeSet<String> siteVaults = vaultsPerSite.get(siteName);
		if (siteVaults == null) {
			siteVaults = new TreeSet<String>();
			vaultsPerSite.put(siteName, siteVaults);
		}
		siteVaults.add(vaultName);
	}

	public Set<String> getSiteNames() {
		return vaultsPerSite.keySet();
	}

	public Set<String> getVaultNamesForSite(String siteName) {
		TreeSet<String> names = vaultsPerSite.get(siteName);
		// An unknown site gives a new empty set, not null; adding to that set changes nothing
		// here.
		return names == null ? new TreeSet<String>() : names;
	}

	public WCV_PerVaultStats getVaultStats(String vaultName) {
		return vaults.get(vaultName);
	}

	/**
	 * The infos of the missing links, then those of every folder; an info found twice is listed
	 * once.
	 */
	public Vector<WCV_Info> getAllInfos() {
		// Insertion order puts missing links first. Keying by getKey keeps the first info for a
		// key: a missing link and a folder info for holder id 42, content 7 both key as
		// "<class>:42:7", and only the missing link stays.
		LinkedHashMap<String, WCV_Info> all = new LinkedHashMap<String, WCV_Info>();
		for (WCV_Info info : missingLinkInfos) {
			all.put(info.getKey(), info);
		}
		for (WCV_PerVaultStats vaultStats : vaults.values()) {
			for (String folderName : vaultStats.getFolderNames()) {
				for (WCV_BaseInfo info : vaultStats.getFolderStats(folderName).getInfos()) {
					// Folder infos that are not WCV_Info, such as WCV_Status, are left out.
					if (info instanceof WCV_Info && !all.containsKey(info.getKey())) {
						all.put(info.getKey(), (WCV_Info) info);
					}
				}
			}
		}
		return new Vector<WCV_Info>(all.values());
	}

	public long getTotalLinkMissing() {
		// This counts list entries, not distinct keys, so an info added twice counts twice here
		// but is listed once by getAllInfos.
		return missingLinkInfos.size();
	}

	public long getTotalFilesMissing() {
		// The per-folder counts are summed with no check across folders.
		long total = 0;
		for (WCV_PerFolderStats stats : allFolderStats()) {
			total += stats.getFilesMissing();
		}
		return total;
	}

	public long getTotalDocsMissing() {
		long total = 0;
		for (WCV_PerFolderStats stats : allFolderStats()) {
			total += stats.getDocsMissing();
		}
		return total;
	}

	public long getTotalFilesWrongSize() {
		long total = 0;
		for (WCV_PerFolderStats stats : allFolderStats()) {
			total += stats.getFilesWrongSize();
		}
		return total;
	}

	public long getTotalFilesCorrupt() {
		long total = 0;
		for (WCV_PerFolderStats stats : allFolderStats()) {
			total += stats.getFilesCorrupt();
		}
		return total;
	}

	/**
	 * Documents referencing content with errors, each counted once, missing links included.
	 */
	public long getTotalAffectedDocs() {
		// A document is identified by class name plus id, without the content id, so two contents
		// of one document give one entry.
		TreeSet<String> docs = new TreeSet<String>();
		for (WCV_Info info : getAllInfos()) {
			docs.add(info.getDocInfo().getDocClassname() + ":" + info.getDocInfo().getDocId());
		}
		return docs.size();
	}

	/**
	 * Flattened in vault-name order, then folder-name order, and rebuilt on each call.
	 */
	private Vector<WCV_PerFolderStats> allFolderStats() {
		Vector<WCV_PerFolderStats> all = new Vector<WCV_PerFolderStats>();
		for (WCV_PerVaultStats vaultStats : vaults.values()) {
			for (String folderName : vaultStats.getFolderNames()) {
				all.add(vaultStats.getFolderStats(folderName));
			}
		}
		return all;
	}
}
