// Part of the JDBC stand-in: the method server's pool of connections to the datastore named in
// the settings. When the first connection of the JVM is made, every codebase/db/*.sql schema file
// is applied once, in name order. Each new connection is announced to the connection pool
// monitor (ConnectionPoolMonitor); taking one is timed as "getConnection".
package wt.pom;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.apache.log4j.Logger;

import wt.util.TraceTimingHelper;
import wt.util.WTException;

public final class WTConnectionPool {
	private static final Logger LOGGER = Logger.getLogger(WTConnectionPool.class.getName());
	private static final Deque<WTConnection> FREE = new ArrayDeque<>();
	private static int open;
	private static boolean schemaApplied;

	private WTConnectionPool() {
	}

	/** A connection from the pool (a new one while fewer than the maximum are open). */
	public static WTConnection obtain() throws WTException {
		TraceTimingHelper.addBeginEntry(WTConnection.CATEGORY, "getConnection", null);
		WTConnection conn = null;
		try {
			conn = take();
			return conn;
		} finally {
			TraceTimingHelper.addEndEntry(WTConnection.CATEGORY, "getConnection", conn == null ? null : conn.getInfo());
			if (conn != null) {
				monitor("connectionObtained", conn);
			}
		}
	}

	private static WTConnection take() throws WTException {
		synchronized (WTConnectionPool.class) {
			while (true) {
				WTConnection c = FREE.poll();
				if (c != null) {
					c.setReleased(false);
					return c;
				}
				if (open < DBProperties.MAX_DB_CONNECTIONS + DBProperties.DB_CONNECTION_HARD_LIMIT) {
					open++;
					break;
				}
				try {
					WTConnectionPool.class.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new DatastoreException(e);
				}
			}
		}
		try {
			Connection physical = DriverManager.getConnection(DBProperties.JDBC_URL, DBProperties.DB_USER, DBProperties.DB_PASSWORD);
			applySchema(physical);
			Object sessionId;
			try (Statement s = physical.createStatement(); ResultSet rs = s.executeQuery("SELECT pg_backend_pid()")) {
				sessionId = rs.next() ? rs.getObject(1) : null;
			}
			WTConnection conn = new WTConnection(physical, sessionId);
			monitor("addConnection", conn.getInfo());
			return conn;
		} catch (SQLException | IOException e) {
			synchronized (WTConnectionPool.class) {
				open--;
			}
			throw new DatastoreException(e, "wt.pom.pomResource", "CONNECTION_FAILED", new Object[] { DBProperties.JDBC_URL });
		}
	}

	/** Makes the pool hold at least the given number of open connections. */
	public static void open(int count) throws WTException {
		java.util.List<WTConnection> taken = new java.util.ArrayList<>();
		try {
			synchronized (WTConnectionPool.class) {
				count -= open;
			}
			for (int i = 0; i < count; i++) {
				taken.add(obtain());
			}
		} finally {
			for (WTConnection c : taken) {
				c.release();
			}
		}
	}

	/** Gives a connection back; one left in a transaction is rolled back first. */
	static void free(WTConnection conn) {
		try {
			Connection c = conn.physical();
			if (!c.getAutoCommit()) {
				c.rollback();
				c.setAutoCommit(true);
			}
		} catch (SQLException e) {
			LOGGER.warn("Connection could not be reset", e);
		}
		conn.setTransactionActive(false);
		monitor("connectionFreed", conn);
		synchronized (WTConnectionPool.class) {
			FREE.push(conn);
			WTConnectionPool.class.notifyAll();
		}
	}

	/** Applies each codebase/db/*.sql file once per JVM, in name order. */
	private static synchronized void applySchema(Connection c) throws SQLException, IOException {
		if (schemaApplied) {
			return;
		}
		File[] files = new File(DBProperties.codebase(), "db").listFiles((d, n) -> n.endsWith(".sql"));
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				LOGGER.info("Applying schema file " + f);
				try (Statement s = c.createStatement()) {
					s.execute(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				}
			}
		}
		schemaApplied = true;
	}

	/** Tells the connection pool monitor about a connection; the SQL profiling key is registered with the first one. */
	private static void monitor(String method, Object arg) {
		try {
			wt.fc.profiling.SQLProfilingKey.register();
			wt.fc.jmx.ConnectionPoolMonitor monitor = wt.fc.jmx.ConnectionPoolMonitor.getInstance();
			switch (method) {
			case "addConnection":
				monitor.addConnection((wt.fc.jmx.ConnectionInfo) arg);
				break;
			case "connectionObtained":
				monitor.connectionObtained((WTConnection) arg);
				break;
			default:
				monitor.connectionFreed((WTConnection) arg);
				break;
			}
		} catch (javax.management.NotCompliantMBeanException | RuntimeException | LinkageError e) {
			LOGGER.warn("Connection pool monitor not told of " + method, e);
		}
	}
}
