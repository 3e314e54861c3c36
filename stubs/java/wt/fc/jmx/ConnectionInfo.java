// Stand-in for the platform's JDBC connection info: the database session of a connection and its
// counts (statements, JDBC time, acquisitions), also kept per thread by DatastoreMonitor.
package wt.fc.jmx;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ConnectionInfo {
	private volatile Object currentSessionId;
	private final ArrayList<Object> sessionIds = new ArrayList<>();
	private final AtomicLong jdbcElapsedTime = new AtomicLong();
	private final AtomicLong jdbcQueryCount = new AtomicLong();
	private final AtomicLong acquisitionTime = new AtomicLong();
	private final AtomicLong acquisitionCount = new AtomicLong();
	private volatile DBConnectionData connectionData;

	public ConnectionInfo() {
	}

	public ConnectionInfo(Object sessionId) {
		setCurrentSessionId(sessionId);
	}

	public Object getCurrentSessionId() {
		return currentSessionId;
	}

	public synchronized void setCurrentSessionId(Object sessionId) {
		currentSessionId = sessionId;
		if (sessionId != null && !sessionIds.contains(sessionId)) {
			sessionIds.add(sessionId);
		}
	}

	public synchronized ArrayList<Object> getSessionIds() {
		return new ArrayList<>(sessionIds);
	}

	public long getJdbcElapsedTime() {
		return jdbcElapsedTime.get();
	}

	public long getJdbcQueryCount() {
		return jdbcQueryCount.get();
	}

	public long getAcquisitionTime() {
		return acquisitionTime.get();
	}

	public long getAcquisitionCount() {
		return acquisitionCount.get();
	}

	public void incrementJdbcElapsedTime(long time) {
		jdbcElapsedTime.addAndGet(time);
	}

	public void incrementJdbcQueryCount(long count) {
		jdbcQueryCount.addAndGet(count);
	}

	public void incrementAcquisitionTime(long time) {
		acquisitionCount.incrementAndGet();
		if (time > 0) {
			acquisitionTime.addAndGet(time);
		}
	}

	public DBConnectionData getConnectionData() {
		return connectionData;
	}

	public void setConnectionData(DBConnectionData connectionData) {
		this.connectionData = connectionData;
	}

	@Override
	public String toString() {
		return "ConnectionInfo[session=" + currentSessionId + "]";
	}
}
