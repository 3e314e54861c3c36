/*
 * In BeforeAll, sets the server flag, registers a method context and stores two iterations of one
 * part master on branch 77. Iteration 2 is stored first and iteration 1 after it, so the earlier
 * iteration carries the later modify stamp. Tests read modifyStampA2 directly from the WTPart
 * table over the context's JDBC connection and run FixLastModified in report and update modes.
 * AfterAll deletes the parts and the master, unregisters the context and restores the flag.
 */
package wt.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.part.WTPart;
import wt.pom.WTConnection;

/**
 * An earlier iteration whose modify stamp is later than the next one's is reported, and
 * repaired in the WTPart table only in UPDATE mode. Runs as the method server would; the rows are
 * those the persistence service writes for the stored parts.
 */
class FixLastModifiedTest {
	/**
	 * The flag's prior value is kept so AfterAll can put it back.
	 */
	private static boolean serverFlag;
	/**
	 * The raw JDBC connection under the context's WTConnection, used to read stamps exactly as
	 * stored.
	 */
	private static Connection db;
	private static WTPart first;
	private static WTPart second;

	@BeforeAll
	static void storeIterations() throws Exception {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
		new MethodContext(null, null);
		db = ((WTConnection) MethodContext.getContext().getConnection()).getConnection();
		// Order matters: second must be assigned first because iteration() reuses its master. The
		// 5 ms pause gives iteration 1 a strictly later stamp than iteration 2.
		second = iteration("2", true);
		Thread.sleep(5);
		first = iteration("1", false);
	}

	@AfterAll
	static void restore() throws Exception {
		try {
			PersistenceHelper.manager.delete(first);
			PersistenceHelper.manager.delete(second);
			PersistenceHelper.manager.delete(second.getMaster());
		} finally {
			MethodContext.getContext().unregister();
			RemoteMethodServer.ServerFlag = serverFlag;
		}
	}

	private static WTPart iteration(String identifier, boolean latest) throws Exception {
		WTPart part = WTPart.newWTPart("P-1", "bracket");
		// On the first call second is still null, so the part gets a new master; later calls share
		// that master.
		if (second != null) {
			part.setMaster(second.getMaster());
		}
		part.getIterationInfo().setIdentifier(identifier);
		// Both iterations use branch 77 so they are compared as one line of iterations.
		part.getIterationInfo().setBranchId(77);
		part.getIterationInfo().setLatest(latest);
		return (WTPart) PersistenceHelper.manager.store(part);
	}

	private static long id(WTPart part) {
		return part.getPersistInfo().getObjectIdentifier().getId();
	}

	private static Timestamp storedStamp(WTPart part) throws Exception {
		// Reads the column directly from the table, so the check sees what the repair wrote.
		try (PreparedStatement select = db.prepareStatement("SELECT modifyStampA2 FROM WTPart WHERE idA2A2 = ?")) {
			select.setLong(1, id(part));
			try (ResultSet rs = select.executeQuery()) {
				rs.next();
				return rs.getTimestamp(1);
			}
		}
	}

	@Test
	void reportsThenRepairsTheLaterStampOfTheEarlierIteration() throws Exception {
		Timestamp before = storedStamp(first);
		// NOUPDATE only reports, so the stored stamp stays unchanged.
		FixLastModified.fixUpCorruptTimestamps("ALL", "NOUPDATE", "DEBUG", null, null);
		assertEquals(before, storedStamp(first));

		String master = String.valueOf(second.getMaster().getPersistInfo().getObjectIdentifier().getId());
		// MASTER scope with the master class and id limits the run to this part; UPDATE sets
		// iteration 1's stamp to iteration 2's stamp.
		FixLastModified.fixUpCorruptTimestamps("MASTER", "UPDATE", "NODEBUG", "WTPartMaster", master);
		assertEquals(second.getPersistInfo().getModifyStamp(), storedStamp(first));

		// the repaired stamp is what the persistence service hands out, so a new run finds nothing
		assertEquals(storedStamp(first), PersistenceHelper.manager.refresh(first).getPersistInfo().getModifyStamp());
		PrintStream out = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// Standard output is captured to read the report and is restored in finally even if the
		// run throws.
		System.setOut(new PrintStream(report, true));
		try {
			FixLastModified.fixUpCorruptTimestamps("MASTER", "NOUPDATE", "NODEBUG", "WTPartMaster", master);
		} finally {
			System.setOut(out);
		}
		assertTrue(report.toString().contains("Found 0 iterations"), report.toString());
	}

	@Test
	void laterRepairAlsoReachesIterationsRepairedBefore() throws Exception {
		// stamps by identifier: branch 7801 [3rd, 2nd, 4th, 1st], branch 7802 [1st, 3rd, 2nd, 5th, 4th]
		String[][] storeOrder = { { "4", "7801" }, { "1", "7802" }, { "2", "7801" }, { "3", "7802" }, { "1", "7801" },
				{ "2", "7802" }, { "3", "7801" }, { "5", "7802" }, { "4", "7802" } };
		java.util.Map<String, WTPart> parts = new java.util.TreeMap<>();
		// Holds the last stored part; from the second part on, each new part reuses its master.
		WTPart any = null;
		try {
			for (String[] idAndBranch : storeOrder) {
				WTPart part = WTPart.newWTPart("P-2", "bracket");
				if (any != null) {
					part.setMaster(any.getMaster());
				}
				part.getIterationInfo().setIdentifier(idAndBranch[0]);
				part.getIterationInfo().setBranchId(Long.parseLong(idAndBranch[1]));
				// Only the highest identifier of each branch is marked latest: 4 on 7801 and 5 on
				// 7802.
				part.getIterationInfo().setLatest(idAndBranch[0].equals(idAndBranch[1].equals("7801") ? "4" : "5"));
				Thread.sleep(5);
				any = (WTPart) PersistenceHelper.manager.store(part);
				// Keys are "branch-identifier", so the TreeMap orders by branch and then
				// identifier; single-digit identifiers keep string order equal to numeric order.
				parts.put(idAndBranch[1] + "-" + idAndBranch[0], any);
			}
			String master = String.valueOf(any.getMaster().getPersistInfo().getObjectIdentifier().getId());
			FixLastModified.fixUpCorruptTimestamps("MASTER", "UPDATE", "NODEBUG", "WTPartMaster", master);

			Timestamp previous = null;
			String previousKey = null;
			for (java.util.Map.Entry<String, WTPart> e : parts.entrySet()) {
				Timestamp stamp = storedStamp(e.getValue());
				// The first four characters are the branch id, so only neighbours on the same
				// branch are compared. For example, 7801-1 must not be stamped after 7801-2, while
				// 7801-4 and 7802-1 are not compared.
				if (previousKey != null && previousKey.startsWith(e.getKey().substring(0, 4))) {
					assertTrue(!previous.after(stamp), previousKey + " " + previous + " after " + e.getKey() + " " + stamp);
				}
				previous = stamp;
				previousKey = e.getKey();
			}
		} finally {
			// Deletes every part stored so far, then their master, even when an assertion failed
			// part way.
			for (WTPart part : parts.values()) {
				PersistenceHelper.manager.delete(part);
			}
			if (any != null) {
				PersistenceHelper.manager.delete(any.getMaster());
			}
		}
	}

	@Test
	void refusesBadArguments() {
		// "SOME" is not an accepted scope, and "NoSuchMaster" names no master class; both calls
		// throw.
		assertThrows(Exception.class, () -> FixLastModified.fixUpCorruptTimestamps("SOME", "UPDATE", "DEBUG", null, null));
		assertThrows(Exception.class, () -> FixLastModified.fixUpCorruptTimestamps("MASTER", "UPDATE", "DEBUG", "NoSuchMaster", null));
	}
}
