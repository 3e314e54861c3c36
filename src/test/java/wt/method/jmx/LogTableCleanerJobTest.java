/*
 * Checks LogTableCleaner's age-based purge and its daily schedule against real log tables. Rows
 * are tagged with MARK so the inserts, deletes and counts touch only this test's rows. System
 * properties under PREFIX override a table's age limit: 0 empties the table and a negative value
 * skips it. The second test checks that one schedule item exists for the cleaner, fires it once it
 * is due, and that the queue runs the resulting entry. ServerFlag and the overrides are reset
 * after each test.
 */
package wt.method.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.jmx.core.MBeanUtilities;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.pom.WTConnection;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.queue.ScheduleQueueEntry;
import wt.queue.StandardQueueService;
import wt.scheduler.ScheduleItem;
import wt.scheduler.StandardSchedulingService;
import wt.util.WTProperties;

/** LogTableCleaner purges log-table rows older than their age limit, now and on its schedule. */
class LogTableCleanerJobTest {
	private static final String MARK = "cleaner-test";
	private static final String PREFIX = LogTableCleaner.class.getName() + ".table.";

	/**
	 * The timestamp is daysOld days plus one extra minute in the past, so the row lies just beyond
	 * the day boundary. For example, 16 gives 16 days and 1 minute old, which is past a 15-day
	 * limit.
	 */
	private static void insert(Connection c, String table, int daysOld) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " (LE_Timestamp, data) VALUES (?, ?)")) {
			ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld) - 60000));
			ps.setString(2, MARK);
			ps.executeUpdate();
		}
	}

	/**
	 * Counts only the marked rows, so other data in the table does not change the result.
	 */
	private static int rows(Connection c, String table) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM " + table + " WHERE data = ?")) {
			ps.setString(1, MARK);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@AfterEach
	void resetSettings() {
		RemoteMethodServer.ServerFlag = false;
		System.clearProperty(PREFIX + "CacheStatistics.maxAgeInDays");
		System.clearProperty(PREFIX + "ServletRequests.maxAgeInDays");
		WTProperties.reset();
	}

	@Test
	void purgeKeepsRowsYoungerThanEachTablesLimit() throws Throwable {
		RemoteMethodServer.ServerFlag = true;
		System.setProperty(PREFIX + "CacheStatistics.maxAgeInDays", "0");
		System.setProperty(PREFIX + "ServletRequests.maxAgeInDays", "-1");
		WTProperties.reset();
		// The method context supplies the JDBC connection used for setup and checks; it is
		// unregistered in the finally block.
		MethodContext context = new MethodContext("cleaner", null);
		try {
			Connection c = ((WTConnection) context.getConnection()).getConnection();
			// Removes marked rows left by earlier runs so the counts below start from a known
			// state.
			for (String table : new String[] { "MiscLogEvents", "TopSQLStats", "ServerManagerInfo", "ServletRequests" }) {
				try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE data = ?")) {
					ps.setString(1, MARK);
					ps.executeUpdate();
				}
			}
			insert(c, "MiscLogEvents", 16);      // verbose table: 15 days
			insert(c, "MiscLogEvents", 14);
			insert(c, "TopSQLStats", 5);         // very verbose table: 4 days
			insert(c, "TopSQLStats", 3);
			insert(c, "ServerManagerInfo", 121); // general: 120 days
			insert(c, "ServerManagerInfo", 119);
			insert(c, "CacheStatistics", 0);     // 0: truncated
			insert(c, "ServletRequests", 400);   // negative: left alone

			LogTableCleaner.purgeOldEntries();

			// MiscLogEvents keeps the 14-day row and loses the 16-day row; TopSQLStats keeps 3
			// days and loses 5; ServerManagerInfo keeps 119 and loses 121.
			assertEquals(1, rows(c, "MiscLogEvents"));
			assertEquals(1, rows(c, "TopSQLStats"));
			assertEquals(1, rows(c, "ServerManagerInfo"));
			// The override 0 removes even the row that is only a minute old.
			assertEquals(0, rows(c, "CacheStatistics"));
			// The override -1 leaves the 400-day row in place.
			assertEquals(1, rows(c, "ServletRequests"));
		} finally {
			context.unregister();
		}
	}

	@Test
	void recurringTaskIsScheduledOnceAndRunsThePurgeThroughTheQueue() throws Exception {
		RemoteMethodServer.ServerFlag = true;
		StandardQueueService queues = StandardQueueService.newStandardQueueService();
		// The schedule queue the cleaner's task is expected to use must exist before the task
		// fires.
		queues.createScheduleQueue("commonScheduleQueue", true);
		new LogTableCleaner();
		// The query below expects exactly one item of this name.
		LogTableCleaner.ensureRecurringTask();

		QuerySpec byName = new QuerySpec(ScheduleItem.class);
		byName.appendWhere(new SearchCondition(ScheduleItem.class, ScheduleItem.ITEM_NAME, "=", "LogTableCleanerScheduledTask"), new int[] { 0 });
		QueryResult items = PersistenceServerHelper.manager.query(byName);
		assertEquals(1, items.size());
		ScheduleItem item = (ScheduleItem) items.nextElement();
		// The first run is set one day (86,400,000 ms) after tomorrow's midnight in the context
		// time zone, that is, midnight of the day after tomorrow.
		assertEquals(MBeanUtilities.getMidnightTomorrowMorning(wt.util.WTContext.getContext().getTimeZone()) + 86400000L,
				item.getNextTime().getTime());

		// The next time is moved one second into the past so the item is due now.
		item.setNextTime(new Timestamp(System.currentTimeMillis() - 1000));
		PersistenceServerHelper.manager.update(item);
		assertEquals(1, StandardSchedulingService.newStandardSchedulingService().fireDueItems());
		// Firing reschedules the item to a future time.
		assertTrue(item.getNextTime().getTime() > System.currentTimeMillis());
		// The queue runs the one entry that firing created; afterwards no entries for the cleaner
		// class remain.
		assertEquals(1, queues.runDueEntries());
		QuerySpec entries = new QuerySpec(ScheduleQueueEntry.class);
		entries.appendWhere(new SearchCondition(ScheduleQueueEntry.class, "targetClass", "=", LogTableCleaner.class.getName()), new int[] { 0 });
		assertEquals(0, PersistenceHelper.manager.find(entries).size());
	}
}
