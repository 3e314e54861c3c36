package wt.fv.replica;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The status of the contents this replica pulls and stores for its masters, by sequence number.
 */
public final class ReplicationStatusCache {

	private static final ReplicationStatusCache INSTANCE = new ReplicationStatusCache();

	private final ConcurrentHashMap<Long, Object> entries = new ConcurrentHashMap<Long, Object>();

	private ReplicationStatusCache() {
	}

	public static ReplicationStatusCache getInstance() {
		return INSTANCE;
	}

	public Object get(Object seqNo) {
		return seqNo == null ? null : entries.get(Long.valueOf(((Number) seqNo).longValue()));
	}

	public Object put(Object seqNo, Object status) {
		return entries.put(Long.valueOf(((Number) seqNo).longValue()), status);
	}
}
