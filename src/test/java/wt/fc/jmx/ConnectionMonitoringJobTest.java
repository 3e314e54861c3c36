/*
 * Runs real queries through the method context's connection and checks what watches them. It
 * checks that the connection pool monitor counts each query, that a registered trace timing logger
 * receives the SQL with its binds, and that a per-connection MBean reports the owning method
 * context until the context is unregistered. It also checks that SQL profiling samples are taken
 * while the SQL adapter is enabled. A second test builds long-statement notifications directly and
 * checks that per-thread connection info is created once per thread and then reused.
 */
package wt.fc.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import wt.fc.profiling.SQLProfilingKey;
import wt.method.MethodContext;
import wt.pom.WTConnection;
import wt.tools.profiler.AdapterListMap;
import wt.util.TraceTimingHelper;

/** The monitors, loggers and profiling keys on the method server's JDBC connections. */
class ConnectionMonitoringJobTest {

	/**
	 * Counts the rows of the table whose LE_Timestamp is more than the given number of days old.
	 * The int days is multiplied by a long literal, so the product is long; for example, 3 days
	 * gives 259,200,000 ms.
	 */
	private static long count(WTConnection c, String table, int days) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM " + table + " WHERE LE_Timestamp < ?")) {
			ps.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis() - days * 86400000L));
			try (ResultSet rs = ps.executeQuery()) {
				// A count query returns exactly one row, so the single next() moves onto it.
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	@Test
	void connectionInfoQueryCountsTraceAndProfilingOfContextConnection() throws Exception {
		List<String> traced = new ArrayList<>();
		// Collects each timing entry as "name: sql binds", so the test can look at the most recent
		// entry.
		AbstractTraceTimingLogger tracer = new AbstractTraceTimingLogger() {
			@Override
			protected void processEntry(String cls, String name, String sql, String binds, long nanos) {
				traced.add(name + ": " + sql + " " + binds);
			}
		};
		tracer.setPropertyMap(AbstractTraceTimingLogger.getDBFilterProperties());
		// Registered before any query so the count below is traced; the finally block removes it
		// so later tests do not feed it.
		TraceTimingHelper.addInstance(tracer);
		MethodContext context = new MethodContext("monitor-test", null);
		try {
			WTConnection c = (WTConnection) context.getConnection();
			ConnectionPoolMonitor monitor = ConnectionPoolMonitor.getInstance();
			// The baseline is read right before the query, so the check is for an increase of
			// exactly one whatever earlier tests ran.
			long queries = monitor.getJdbcQueryCount();
			count(c, "MiscLogEvents", 1);

			assertEquals(queries + 1, monitor.getJdbcQueryCount());
			assertTrue(monitor.getAcquisitionCount() >= 1);
			assertTrue(monitor.getJdbcDriverVersion().contains("PostgreSQL"), monitor.getJdbcDriverVersion());
			assertTrue(DatastoreMonitor.getCurrentThreadConnectionInfo().getJdbcQueryCount() >= 1);
			// The last entry is checked because entries from earlier statements may also be in the
			// list.
			assertTrue(traced.get(traced.size() - 1).startsWith("DB SELECT: SELECT count(*) FROM MiscLogEvents"), traced.toString());

			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			// The MBean for a connection is named by the connection's current session id.
			ObjectName name = new ObjectName("com.ptc:wt.subsystem=Monitors,wt.monitorType=DB Connections,Name="
					+ c.getInfo().getCurrentSessionId());
			assertEquals(context.getId().toString(), server.getAttribute(name, "MethodContextId"));
			assertTrue((Long) server.getAttribute(name, "JdbcQueryCount") >= 1);

			// Profiling is switched on for just the one query and switched off right after; the
			// sample holds the statement text at index 0 and a bracketed value at index 2.
			AdapterListMap.getInstance().setEnabled("SQL", true);
			count(c, "RmiPerfData", 3);
			AdapterListMap.getInstance().setEnabled("SQL", false);
			Object[] sample = SQLProfilingKey.getInstance().getSamples().get(0);
			assertTrue(sample[0].toString().contains("FROM RmiPerfData"));
			assertTrue(sample[2].toString().startsWith("["), String.valueOf(sample[2]));

			// Once the context is unregistered, the connection's MBean no longer reports a method
			// context id.
			context.unregister();
			assertNull(server.getAttribute(name, "MethodContextId"));
		} finally {
			TraceTimingHelper.removeInstance(tracer);
			// Unregistering again in finally releases the context even when an assertion failed
			// earlier in the test.
			context.unregister();
		}
	}

	@Test
	void longStatementNotificationAndOtherThreadsInfo() throws Exception {
		// 61 seconds yields a notification whose message carries the current year, and 59 seconds
		// yields null, so the reporting threshold lies between the two durations.
		long now = System.nanoTime();
		Notification n = ConnectionPoolMonitor.buildSQLStatementNotification(now - 61_000_000_000L, now, 1, null,
				ConnectionPoolMonitor.getInstance(), "SELECT 1");
		assertTrue(n.getMessage().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))), n.getMessage());
		assertNull(ConnectionPoolMonitor.buildSQLStatementNotification(now - 59_000_000_000L, now, 1, null,
				ConnectionPoolMonitor.getInstance(), "SELECT 1"));

		// The thread is never started; its info is created on the first lookup and the same object
		// is returned on the next one.
		Thread other = new Thread(() -> { });
		ConnectionInfo mine = DatastoreMonitor.getCurrentThreadConnectionInfo();
		ConnectionInfo theirs = DatastoreMonitor.getConnectionInfo(other);
		assertSame(theirs, DatastoreMonitor.getConnectionInfo(other));
		assertNotSame(theirs, DatastoreMonitor.getCurrentThreadConnectionInfo());
		assertSame(mine, DatastoreMonitor.getCurrentThreadConnectionInfo());
	}
}
