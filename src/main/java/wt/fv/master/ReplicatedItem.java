package wt.fv.master;

/**
 * A copy, in a replica vault, of the content of a stream stored at the master; its status tells whether the copy is there.
 */
public class ReplicatedItem extends wt.fv.StoredItem {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = ReplicatedItem.class.getName();

	public static final String STREAM_ID = "streamId";
	long streamId;
	public long getStreamId() {
		return streamId;
	}
	public void setStreamId(long _streamId) throws wt.util.WTPropertyVetoException {
		streamId = _streamId;
	}

	public static final String REPLICATION = "replication";
	ReplicationStatus replication;
	public ReplicationStatus getReplication() {
		return replication;
	}
	public void setReplication(ReplicationStatus _replication) throws wt.util.WTPropertyVetoException {
		replication = _replication;
	}

	public static final String LAST_ACCESSED_TIME_IN_MILLI = "lastAccessedTimeInMilli";
	long lastAccessedTimeInMilli;
	public long getLastAccessedTimeInMilli() {
		return lastAccessedTimeInMilli;
	}
	public void setLastAccessedTimeInMilli(long _lastAccessedTimeInMilli) throws wt.util.WTPropertyVetoException {
		lastAccessedTimeInMilli = _lastAccessedTimeInMilli;
	}

	/** The copy is in its replica folder once its content is moved there: replicated. True when that changed the item. */
	public boolean markMoved(boolean updateEwstoring) throws wt.util.WTPropertyVetoException {
		if (ReplicationStatus.REPLICATED.equals(replication)) {
			return false;
		}
		setReplication(ReplicationStatus.REPLICATED);
		return true;
	}

	public static ReplicatedItem newReplicatedItem() throws wt.util.WTException {
		ReplicatedItem instance = new ReplicatedItem();
		instance.initialize();
		return instance;
	}

	long dbFileSize;

	/** Stores the bytes in this server's cache vault for the holder and returns the item that holds them. */
	public wt.content.Streamed storeStream(wt.content.ContentHolder holder, wt.content.ApplicationData data, java.io.InputStream stream) throws wt.util.WTException {
		return (wt.content.Streamed) storeAdHocStream(stream);
	}

	public java.io.InputStream retrieveStream() throws wt.util.WTException {
		return retrieveStreamCommon(org.apache.log4j.Logger.getLogger(CLASSNAME));
	}

	public void removeStream() throws wt.util.WTException {
		wt.fc.PersistenceHelper.manager.delete(this);
	}

	public long getDbFileSize() {
		return dbFileSize;
	}

	public boolean isQuarantined() {
		return false;
	}
}
