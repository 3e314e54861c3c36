/*
 * Calls three static upgrade helpers directly on a JDBC connection unwrapped from a method
 * context. It inserts a master site and a replica site, each with hosts, plus a vault, all under
 * negative ids. It then reads the replica URLs and master host names and runs the invalidation
 * twice, so the second run can be shown to change nothing. The finally block deletes exactly those
 * ids and commits if needed.
 */
package wt.fv.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import wt.method.MethodContext;
import wt.pom.WTConnection;

/**
 * The upgrade helper renames the replica sites' URLs and hosts with its own SQL, on the
 * schema shipped with the main code (the helper commits its updates, so the rows are removed at
 * the end).
 */
public class UpgradeContentHelperTest {

	/**
	 * Returns the first column of the first row for a one-parameter query, or null when no row
	 * matches.
	 */
	private static String one(Connection c, String sql, long id) throws Exception {
		try (PreparedStatement s = c.prepareStatement(sql)) {
			s.setLong(1, id);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void replicaUrlsAndHostsAreInvalidatedOnceAndMasterHostsListed() throws Exception {
		MethodContext context = new MethodContext("Administrator", null);
		// The helpers take a plain JDBC connection, so the one inside the context's WTConnection
		// is used.
		Connection c = ((WTConnection) context.getConnection()).getConnection();
		try (Statement s = c.createStatement()) {
			// Negative ids let the cleanup delete exactly the rows inserted here.
			s.executeUpdate("INSERT INTO Site (idA2A2, name, url, replica, localMaster) VALUES (-901, 'master', 'http://master.example/wt', 0, 1)");
			s.executeUpdate("INSERT INTO Site (idA2A2, name, url, replica, localMaster) VALUES (-902, 'rep1', 'http://rep1.example/wt', 1, 0)");
			// idA3A5 ties each host and the vault to its site: -901 is the master and -902 the
			// replica.
			s.executeUpdate("INSERT INTO FvHost (idA2A2, hostName, hostType, idA3A5) VALUES (-911, 'mhost', 'CLUSTER_NODE', -901)");
			s.executeUpdate("INSERT INTO FvHost (idA2A2, hostName, hostType, idA3A5) VALUES (-912, 'mdefault', 'DEFAULT', -901)");
			s.executeUpdate("INSERT INTO FvHost (idA2A2, hostName, hostType, idA3A5) VALUES (-913, 'rhost', 'CLUSTER_NODE', -902)");
			s.executeUpdate("INSERT INTO FvVault (idA2A2, name, idA3A5) VALUES (-921, 'rvault', -902)");

			// The map is keyed by the replica site's id.
			Map<Long, String> mastered = UpgradeContentHelper.getAllMasteredReplicaURLs(c);
			assertEquals("http://rep1.example/wt", mastered.get(-902L));

			List<String> hosts = UpgradeContentHelper.getAllFvHostNames(c);
			assertTrue(hosts.contains("mhost"));
			// Only cluster-node hosts of the master site are listed; the master's DEFAULT host and
			// the replica's host are left out.
			assertTrue(!hosts.contains("mdefault") && !hosts.contains("rhost"));

			UpgradeContentHelper.invalidateReplicaURLsAndHostNames(c);
			String url = one(c, "SELECT url FROM Site WHERE idA2A2 = ?", -902);
			// Only the replica URL's host part is replaced; the http prefix and the /wt path
			// remain.
			assertTrue(url.startsWith("http://INVALIDHOST") && url.endsWith("/wt"), url);
			// The replica's host gets the _Upgrade suffix, while the master site and its host are
			// unchanged.
			assertEquals("rhost_Upgrade", one(c, "SELECT hostName FROM FvHost WHERE idA2A2 = ?", -913));
			assertEquals("mhost", one(c, "SELECT hostName FROM FvHost WHERE idA2A2 = ?", -911));
			assertEquals("http://master.example/wt", one(c, "SELECT url FROM Site WHERE idA2A2 = ?", -901));

			// a second run leaves the already invalidated URL and host as they are
			UpgradeContentHelper.invalidateReplicaURLsAndHostNames(c);
			assertEquals(url, one(c, "SELECT url FROM Site WHERE idA2A2 = ?", -902));
			assertEquals("rhost_Upgrade", one(c, "SELECT hostName FROM FvHost WHERE idA2A2 = ?", -913));
		}
		finally {
			try (Statement s = c.createStatement()) {
				// Hosts and the vault are deleted before the sites they reference.
				s.executeUpdate("DELETE FROM FvHost WHERE idA2A2 IN (-911, -912, -913)");
				s.executeUpdate("DELETE FROM FvVault WHERE idA2A2 = -921");
				s.executeUpdate("DELETE FROM Site WHERE idA2A2 IN (-901, -902)");
			}
			// the helper leaves auto-commit off on the connection it was given
			if (!c.getAutoCommit()) {
				c.commit();
			}
			// Releases the method context created at the start.
			context.unregister(null);
		}
	}
}
