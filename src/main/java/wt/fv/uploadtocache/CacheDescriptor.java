package wt.fv.uploadtocache;

import java.io.Serializable;

/**
 * Where the content files of one holder are uploaded to: the vault (and folder, -1 for the one the
 * vault picks), and for each file the stream id and file name it is stored under, taken in turn.
 */
public class CacheDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long vaultId;

	private final long folderId;

	private final long[] streamIds;

	private final long[] fileNames;

	private int current = -1;

	public CacheDescriptor(long vaultId, long folderId, long[] streamIds, long[] fileNames) {
		this.vaultId = vaultId;
		this.folderId = folderId;
		this.streamIds = streamIds;
		this.fileNames = fileNames;
	}

	public long getVaultId() {
		return vaultId;
	}

	public long getFolderId() {
		return folderId;
	}

	/** Moves to the next file of the holder. */
	public void goToNextFile() {
		current++;
	}

	public long getCurrentFileStreamId() {
		return streamIds[current];
	}

	public long getCurrentFileName() {
		return fileNames[current];
	}
}
