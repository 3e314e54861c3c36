package wt.fv;

import java.io.Serializable;

/**
 * The result of cleaning up the unreferenced files of one folder, sent from the site that holds
 * the folder back to the master: counts, freed size and the run's status (COMPLETED,
 * COMPLETED_WITH_ERRORS, FAILED).
 */
public class RemoteSiteCleanUpStatistics implements Serializable {
	static final long serialVersionUID = 1L;

	private String folderName;
	private String vaultName;
	private String siteName;
	private transient FileFolder folder;
	private String status;
	private long noOfUnreferencedItems;
	private long noOfFilesForCleanup;
	private long noOfCleanedFiles;
	private long noOfFailedFiles;
	private long sizeFreed;

	public RemoteSiteCleanUpStatistics() {
	}

	/**
	 * The statistics of the folder, named by it, its vault and its site.
	 */
	public RemoteSiteCleanUpStatistics(FileFolder folder) {
		this.folder = folder;
		folderName = folder.getName();
		Vault vault = folder.getVault();
		if (vault != null) {
			vaultName = vault.getName();
			siteName = vault.getSite() == null ? null : vault.getSite().getName();
		}
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getVaultName() {
		return vaultName;
	}

	public void setVaultName(String vaultName) {
		this.vaultName = vaultName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public FileFolder getFolder() {
		return folder;
	}

	public void setFolder(FileFolder folder) {
		this.folder = folder;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getNoOfUnreferencedItems() {
		return noOfUnreferencedItems;
	}

	public void setNoOfUnreferencedItems(long noOfUnreferencedItems) {
		this.noOfUnreferencedItems = noOfUnreferencedItems;
	}

	public long getNoOfFilesForCleanup() {
		return noOfFilesForCleanup;
	}

	public void setNoOfFilesForCleanup(long noOfFilesForCleanup) {
		this.noOfFilesForCleanup = noOfFilesForCleanup;
	}

	public long getNoOfCleanedFiles() {
		return noOfCleanedFiles;
	}

	public void setNoOfCleanedFiles(long noOfCleanedFiles) {
		this.noOfCleanedFiles = noOfCleanedFiles;
	}

	public long getNoOfFailedFiles() {
		return noOfFailedFiles;
	}

	public void setNoOfFailedFiles(long noOfFailedFiles) {
		this.noOfFailedFiles = noOfFailedFiles;
	}

	public long getSizeFreed() {
		return sizeFreed;
	}

	public void setSizeFreed(long sizeFreed) {
		this.sizeFreed = sizeFreed;
	}

	/**
	 * The statistics as the cleanup reports them: a preview gives the size that would be freed,
	 * a move or delete the cleaned and failed files and the size freed.
	 *
	 * @param operation ReplicaCleanUp's preview, move or delete operation
	 */
	public String toString(int operation) {
		StringBuilder sb = new StringBuilder();
		sb.append("Site = ").append(siteName).append(", Vault = ").append(vaultName).append(", Folder = ").append(folderName);
		sb.append(", Status = ").append(status);
		sb.append(", Unreferenced Items = ").append(noOfUnreferencedItems);
		sb.append(", Files For Cleanup = ").append(noOfFilesForCleanup);
		if (operation == ReplicaCleanUp.PREVIEW_OPERATION) {
			sb.append(", Size = ").append(sizeFreed);
		}
		else {
			sb.append(", Cleaned Files = ").append(noOfCleanedFiles);
			sb.append(", Failed Files = ").append(noOfFailedFiles);
			sb.append(", Size Freed = ").append(sizeFreed);
		}
		return sb.toString();
	}

	public String toString() {
		return toString(ReplicaCleanUp.MOVE_OPERATION);
	}

	/**
	 * Writes the statistics, one value a line, to the writer (none: nothing is written).
	 */
	public void print(java.io.PrintWriter out) {
		if (out == null) {
			return;
		}
		out.println("Site                   : " + siteName);
		out.println("Vault                  : " + vaultName);
		out.println("Folder                 : " + folderName);
		out.println("Status                 : " + status);
		out.println("Unreferenced items     : " + noOfUnreferencedItems);
		out.println("Files for cleanup      : " + noOfFilesForCleanup);
		out.println("Cleaned files          : " + noOfCleanedFiles);
		out.println("Failed files           : " + noOfFailedFiles);
		out.println("Size freed (bytes)     : " + sizeFreed);
		out.flush();
	}
}
