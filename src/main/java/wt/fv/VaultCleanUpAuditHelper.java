package wt.fv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.zip.GZIPOutputStream;

import javax.sql.rowset.serial.SerialBlob;

import wt.fc.PersistenceHelper;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Makes the audit record (VaultCleanupAuditLogs) of a content cleanup run: its type, when it
 * started and ended, the site, vault and folder cleaned, and its log file, kept
 * gzip-compressed.
 */
public class VaultCleanUpAuditHelper {

	private final CleanupType type;
	private final Timestamp start;
	private final Timestamp end;
	private final String siteName;
	private final String vaultName;
	private final String folderName;
	private final String logFileName;
	private final boolean inProgress;

	public VaultCleanUpAuditHelper(CleanupType type, WTPrincipalReference principal, Timestamp start, Timestamp end, String siteName,
			String vaultName, String folderName, String logFileName, boolean inProgress) {
		this.type = type;
		this.start = start;
		this.end = end;
		this.siteName = siteName;
		this.vaultName = vaultName;
		this.folderName = folderName;
		this.logFileName = logFileName;
		this.inProgress = inProgress;
	}

	/**
	 * Stores the audit record of the run.
	 *
	 * @return the stored record
	 */
	public VaultCleanupAuditLogs auditVaultCleanup() throws WTException {
		try {
			VaultCleanupAuditLogs audit = VaultCleanupAuditLogs.newVaultCleanupAuditLogs();
			audit.setCleanupType(type);
			audit.setExecutionStartTime(start);
			audit.setExecutionEndTime(end);
			audit.setSiteReference(siteName);
			audit.setVaultReference(vaultName);
			audit.setFolderReference(folderName);
			audit.setInProgress(inProgress);
			audit.setLog(compressedLog());
			return (VaultCleanupAuditLogs) PersistenceHelper.manager.store(audit);
		}
		catch (WTPropertyVetoException | IOException | SQLException e) {
			throw new WTException(e);
		}
	}

	/** The run's log file, gzip-compressed; null when there is none. */
	private SerialBlob compressedLog() throws IOException, SQLException {
		if (logFileName == null || logFileName.isEmpty() || !Files.isRegularFile(Path.of(logFileName))) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(Files.readAllBytes(Path.of(logFileName)));
		}
		return new SerialBlob(bytes.toByteArray());
	}
}
