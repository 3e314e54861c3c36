package wt.fv.replica;

import wt.events.KeyedEvent;

/**
 * Dispatched by the replica around a download from a replica folder (PRE_DOWNLOAD and
 * POST_DOWNLOAD). The target is the id of the downloaded ApplicationData.
 */
public class ReplicaServiceEvent extends KeyedEvent {

	private static final long serialVersionUID = 1L;

	public static final String PRE_DOWNLOAD = "PRE_DOWNLOAD";

	public static final String POST_DOWNLOAD = "POST_DOWNLOAD";

	private final long userId;
	private final long fileId;
	private final long folderId;
	private final long vaultId;
	private final long replicatedItemId;

	/**
	 * @param eventType PRE_DOWNLOAD or POST_DOWNLOAD
	 * @param userId id of the principal downloading
	 * @param appDataId id of the ApplicationData downloaded
	 * @param fileId the file's unique sequence number
	 * @param folderId id of the replica folder
	 * @param vaultId id of the replica vault, -1 when not known
	 * @param replicatedItemId id of the ReplicatedItem, -1 when not known
	 */
	public ReplicaServiceEvent(String eventType, Long userId, Long appDataId, Long fileId, Long folderId, Long vaultId,
			Long replicatedItemId) {
		super(ReplicaServiceEvent.class, eventType, appDataId);
		this.userId = value(userId);
		this.fileId = value(fileId);
		this.folderId = value(folderId);
		this.vaultId = value(vaultId);
		this.replicatedItemId = value(replicatedItemId);
	}

	private static long value(Long l) {
		return l == null ? -1 : l.longValue();
	}

	public static String generateEventKey(String eventType) {
		return generateEventKey(ReplicaServiceEvent.class, eventType);
	}

	public long getUserId() {
		return userId;
	}

	public long getFileId() {
		return fileId;
	}

	public long getFolderId() {
		return folderId;
	}

	public long getVaultId() {
		return vaultId;
	}

	public long getReplicatedItemId() {
		return replicatedItemId;
	}
}
