package wt.fv.master;

/**
 * Content whose master copy is stored in a replica vault (uploaded at a replica site).
 */
public class MasteredOnReplicaItem extends wt.fv.StoredItem {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = MasteredOnReplicaItem.class.getName();

	public static final String STREAM_ID = "streamId";
	long streamId;
	public long getStreamId() {
		return streamId;
	}
	public void setStreamId(long _streamId) throws wt.util.WTPropertyVetoException {
		streamId = _streamId;
	}

	public static MasteredOnReplicaItem newMasteredOnReplicaItem() throws wt.util.WTException {
		MasteredOnReplicaItem instance = new MasteredOnReplicaItem();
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
