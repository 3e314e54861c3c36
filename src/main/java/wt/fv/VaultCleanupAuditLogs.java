package wt.fv;

import java.sql.Blob;
import java.sql.Timestamp;

import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The audit record of one content cleanup run (automatic vault cleanup, removal of unreferenced
 * files of a vault or folder) or the lock record of a running removal (cleanup type
 * LOCK_REMOVE_UR): the names of the site, vault and folder cleaned, when the run started and
 * ended, whether it is still running, and its log (gzip-compressed or plain text).
 */
public class VaultCleanupAuditLogs extends WTObject {
	static final long serialVersionUID = 1L;

	public static final String EXECUTION_START_TIME = "executionStartTime";
	public static final String IN_PROGRESS = "inProgress";

	Timestamp executionStartTime;
	Timestamp executionEndTime;
	String siteReference;
	String vaultReference;
	String folderReference;
	boolean inProgress;
	CleanupType cleanupType;
	Blob log;

	public static VaultCleanupAuditLogs newVaultCleanupAuditLogs() throws WTException {
		return new VaultCleanupAuditLogs();
	}

	public Timestamp getExecutionStartTime() {
		return executionStartTime;
	}

	public void setExecutionStartTime(Timestamp time) throws WTPropertyVetoException {
		executionStartTime = time;
	}

	public Timestamp getExecutionEndTime() {
		return executionEndTime;
	}

	public void setExecutionEndTime(Timestamp time) {
		executionEndTime = time;
	}

	/** Name of the site cleaned. */
	public String getSiteReference() {
		return siteReference;
	}

	public void setSiteReference(String siteName) throws WTPropertyVetoException {
		siteReference = siteName;
	}

	/** Name of the vault cleaned. */
	public String getVaultReference() {
		return vaultReference;
	}

	public void setVaultReference(String vaultName) throws WTPropertyVetoException {
		vaultReference = vaultName;
	}

	/** Name of the folder cleaned. */
	public String getFolderReference() {
		return folderReference;
	}

	public void setFolderReference(String folderName) throws WTPropertyVetoException {
		folderReference = folderName;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void setInProgress(boolean inProgress) throws WTPropertyVetoException {
		this.inProgress = inProgress;
	}

	public CleanupType getCleanupType() {
		return cleanupType;
	}

	public void setCleanupType(CleanupType type) throws WTPropertyVetoException {
		cleanupType = type;
	}

	public Blob getLog() {
		return log;
	}

	public void setLog(Blob log) throws WTPropertyVetoException {
		this.log = log;
	}
}
