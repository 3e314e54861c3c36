package wt.fv.replica;

import wt.events.KeyedEvent;

/**
 * Dispatched when a content this replica pulls for its master has been stored: the sequence number
 * the master asked for it under and the store result.
 */
public class StatusUpdateEvent extends KeyedEvent {

	private static final long serialVersionUID = 1L;

	private long seqNo = -1;

	private Object[] status = null;

	/**
	 * @param target the object the event is about; may be null
	 */
	public StatusUpdateEvent(Object target) {
		super(StatusUpdateEvent.class, null, target);
	}

	public long getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(long seqNo) {
		this.seqNo = seqNo;
	}

	public Object[] getStatus() {
		return status;
	}

	public void setStatus(Object[] status) {
		this.status = status;
	}
}
