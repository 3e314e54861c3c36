/*
 * Runs the cleanup audit utility as if inside the method server: class setup turns
 * RemoteMethodServer.ServerFlag on and then off. The test stores two audit log rows with different
 * cleanup types, then calls _deleteRemoveUnferLock twice under a registered MethodContext and a
 * temporary session, expecting one row to be deleted and then none to be found.
 */
package wt.fv.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fv.CleanupType;
import wt.fv.VaultCleanupAuditLogs;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;
import wt.session.SessionContext;

/**
 * The cleanup audit utility run in the method server by an administrator; deleting the
 * removal lock leaves the audit logs alone.
 */
class ContentCleanupLogsTest {

	@BeforeAll
	static void server() {
		// Marks this JVM as the method server for every test, and is cleared after all tests.
		RemoteMethodServer.ServerFlag = true;
	}

	@AfterAll
	static void client() {
		RemoteMethodServer.ServerFlag = false;
	}

	private static void store(CleanupType type) throws Exception {
		// One audit row for siteA with the given type, started now.
		VaultCleanupAuditLogs log = VaultCleanupAuditLogs.newVaultCleanupAuditLogs();
		log.setSiteReference("siteA");
		log.setCleanupType(type);
		log.setExecutionStartTime(new Timestamp(System.currentTimeMillis()));
		PersistenceHelper.manager.store(log);
	}

	private static int count() throws Exception {
		// Counts audit rows of every type, so a drop of one shows only the lock row was removed.
		return PersistenceHelper.manager.find(new QuerySpec(VaultCleanupAuditLogs.class)).size();
	}

	@Test
	void deletingTheRemovalLockKeepsTheAuditLogs() throws Exception {
		store(CleanupType.REMOVE_UR_VAULT);
		// Only this LOCK_REMOVE_UR row should be deleted; the REMOVE_UR_VAULT row must survive.
		store(CleanupType.LOCK_REMOVE_UR);
		int before = count();
		// Registered for the utility's calls and always unregistered in finally.
		MethodContext context = new MethodContext("", null);
		try (SessionContext.TempSessionContext session = new SessionContext.TempSessionContext()) {
			assertEquals("Deleted [1] VaultCleanupAuditLogs lock records successfully.",
					ContentCleanupLogsUtility._deleteRemoveUnferLock());
			assertEquals(before - 1, count());
			// A second call finds no lock left to delete.
			assertTrue(ContentCleanupLogsUtility._deleteRemoveUnferLock().equals("No Records Found"));
		} finally {
			context.unregister();
		}
	}
}
