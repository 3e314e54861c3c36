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
}
