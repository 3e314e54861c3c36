package wt.fv.replica;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The progress of one content a replica pulls and stores for its master (remotePullAndStoreStream),
 * as the master asks for it by sequence number: when it started, when it last changed, how long
 * the master waits, and the store result once there is one.
 */
public class RemoteStatusOfItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long seqNo;
	private final long startMillis;
	private final long timeout;
	private long lastUpdateMillis;
	private Object[] status = null;

	public RemoteStatusOfItem(long seqNo, long startMillis, long timeout) {
		this.seqNo = seqNo;
		this.startMillis = startMillis;
		this.timeout = timeout;
		this.lastUpdateMillis = startMillis;
	}

	public long getSeqNo() {
		return seqNo;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getTimeout() {
		return timeout;
	}

	public long getLastUpdateMillis() {
		return lastUpdateMillis;
	}

	public void setLastUpdateMillis(long lastUpdateMillis) {
		this.lastUpdateMillis = lastUpdateMillis;
	}

	/**
	 * The store result converted for the master; null while the content is not stored yet.
	 */
	public Object[] getStatus() {
		return status;
	}

	public void setStatus(Object[] status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "RemoteStatusOfItem[seqNo=" + seqNo + ", start=" + startMillis + ", lastUpdate=" + lastUpdateMillis
				+ ", timeout=" + timeout + ", status=" + Arrays.toString(status) + "]";
	}
}
