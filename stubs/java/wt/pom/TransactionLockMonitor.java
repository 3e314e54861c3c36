// Stand-in for the platform's transaction lock monitor: when enabled, logs the datastore's
// sessions waiting on locks and the locks they wait on (PostgreSQL pg_locks), keeping the most
// recent listings.
package wt.pom;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.apache.log4j.Logger;

import wt.util.WTException;

public class TransactionLockMonitor {
	private static final Logger LOGGER = Logger.getLogger(TransactionLockMonitor.class.getName());
	private static final String LOCKS_SQL = "SELECT l.pid, l.locktype, l.mode, l.granted, a.state, a.query FROM pg_locks l "
			+ "JOIN pg_stat_activity a ON a.pid = l.pid WHERE a.datname = current_database() AND l.pid <> pg_backend_pid() "
			+ "AND (? = FALSE OR NOT l.granted) ORDER BY l.pid";

	public static volatile boolean enabled;
	public static volatile int sessionLockListInfoCacheSize = 10;

	private static final Deque<List<String>> CACHE = new ArrayDeque<>();

	/** Logs the sessions' locks (only those waiting, when activeOnly). */
	public static void logLockedList(boolean activeOnly) {
		if (!enabled) {
			return;
		}
		List<String> lines = new ArrayList<>();
		WTConnection conn = null;
		try {
			conn = WTConnectionPool.obtain();
			try (PreparedStatement ps = conn.prepareStatement(LOCKS_SQL)) {
				ps.setBoolean(1, activeOnly);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						lines.add("session=" + rs.getObject(1) + " lock=" + rs.getString(2) + " mode=" + rs.getString(3) + " granted="
								+ rs.getBoolean(4) + " state=" + rs.getString(5) + " sql=" + rs.getString(6));
					}
				}
			}
		} catch (WTException | SQLException e) {
			LOGGER.error("Transaction locks could not be read", e);
			return;
		} finally {
			if (conn != null) {
				conn.release();
			}
		}
		for (String line : lines) {
			LOGGER.info(line);
		}
		synchronized (CACHE) {
			CACHE.addFirst(lines);
			while (CACHE.size() > Math.max(0, sessionLockListInfoCacheSize)) {
				CACHE.removeLast();
			}
		}
	}

	/** Logs the cached listings. */
	public static void logLockedList() {
		synchronized (CACHE) {
			for (List<String> listing : CACHE) {
				for (String line : listing) {
					LOGGER.info(line);
				}
			}
		}
	}
}
