/*
 * Groups the folder statistics of one vault in a TreeMap keyed by folder name, so the names come
 * back sorted.
 */
package wt.fv.tools;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeMap;

/**
 * The folder statistics of one vault, by folder name.
 */
public class WCV_PerVaultStats implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String siteName;
	private final String vaultName;
	private final TreeMap<String, WCV_PerFolderStats> folders = new TreeMap<String, WCV_PerFolderStats>();

	public WCV_PerVaultStats(String siteName, String vaultName) {
		this.siteName = siteName;
		this.vaultName = vaultName;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getVaultName() {
		return vaultName;
	}

	/**
	 * A second stats object with the same folder name replaces the first.
	 */
	public void addFolderStats(WCV_PerFolderStats stats) {
		folders.put(stats.getFolderName(), stats);
	}

	/**
	 * This is the map's live key set in sorted order, so removing a name through it drops that
	 * folder.
	 */
	public Set<String> getFolderNames() {
		return folders.keySet();
	}

	public WCV_PerFolderStats getFolderStats(String folderName) {
		return folders.get(folderName);
	}
}
