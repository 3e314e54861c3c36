/*
 * Stores two branches of Lot iterations, each with one non-latest and one latest iteration. Two
 * baselines are also stored, each holding one branch's latest iteration as a floating member. A
 * LotBaselineConfigSpec is then run over Lot queries. The checks confirm that the spec picks only
 * the baselined iteration and leaves the caller's QuerySpec text unchanged. They also show that a
 * second spec over that same query gives its own lot, that a caller's condition is combined with
 * AND, and that a query over another class is refused.
 */
package wt.lotbaseline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTInvalidParameterException;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.Baselineable;
import wt.vc.baseline.FloatingBaselineMember;

/** A lot baseline selects the latest iteration of each branch the baseline holds. */
class LotBaselineConfigSpecTest {

	/**
	 * Each Lot carries its branch and latest flag in its own IterationInfo and has no master.
	 */
	public static class Lot extends WTObject implements Baselineable {
		private static final long serialVersionUID = 1L;
		private final IterationInfo iterationInfo = new IterationInfo();

		Lot(long branch, boolean latest) {
			iterationInfo.setBranchId(branch);
			iterationInfo.setLatest(latest);
		}

		public Mastered getMaster() {
			return null;
		}

		public IterationInfo getIterationInfo() {
			return iterationInfo;
		}

		public boolean isLatestIteration() {
			return iterationInfo.isLatest();
		}
	}

	/**
	 * A baseline with no state of its own; members are linked to it through FloatingBaselineMember
	 * rows.
	 */
	public static class Lots extends WTObject implements Baseline {
		private static final long serialVersionUID = 1L;
	}

	@Test
	void selectsLatestIterationOfBaselinedBranchesOnly() throws Exception {
		// Marks this JVM as the server side, so the persistence calls below run here.
		RemoteMethodServer.ServerFlag = true;
		PersistenceHelper.manager.store(new Lot(1, false));
		Lot latest = (Lot) PersistenceHelper.manager.store(new Lot(1, true));
		PersistenceHelper.manager.store(new Lot(2, false));
		Lot latest2 = (Lot) PersistenceHelper.manager.store(new Lot(2, true));
		Lots baseline = (Lots) PersistenceHelper.manager.store(new Lots());
		PersistenceHelper.manager.store(FloatingBaselineMember.newFloatingBaselineMember(baseline, latest));
		Lots baseline2 = (Lots) PersistenceHelper.manager.store(new Lots());
		PersistenceHelper.manager.store(FloatingBaselineMember.newFloatingBaselineMember(baseline2, latest2));

		LotBaselineConfigSpec spec = LotBaselineConfigSpec.newLotBaselineConfigSpec(baseline);
		QuerySpec query = new QuerySpec(Lot.class);
		String text = query.toString();
		// find gives the rows matching the added criteria, and process narrows them to the one
		// latest iteration of branch 1.
		assertSame(latest, only(spec.process(PersistenceHelper.manager.find(spec.appendSearchCriteria(query)))));
		// The query text is captured before the call and compared after it, which shows that
		// appendSearchCriteria left the given spec untouched.
		assertEquals(text, query.toString(), "the caller's spec is left unchanged");
		// the same spec reused for a second lot gives that lot's rows alone
		LotBaselineConfigSpec spec2 = LotBaselineConfigSpec.newLotBaselineConfigSpec(baseline2);
		// Here the rows from find are used without process, and the criteria alone yield branch
		// 2's latest iteration.
		assertSame(latest2, only(PersistenceHelper.manager.find(spec2.appendSearchCriteria(query))));

		// a caller's plain condition is joined to the baseline group with AND
		QuerySpec branch2 = new QuerySpec(Lot.class);
		branch2.appendWhere(new SearchCondition(Lot.class, "iterationInfo.branchId", "=", 2L), new int[] { 0 });
		// Branch 2 is asked for under the first baseline, whose only member is on branch 1, so the
		// AND of both conditions matches nothing.
		assertEquals(0, PersistenceHelper.manager.find(spec.appendSearchCriteria(branch2)).size());

		// A query whose target is the baseline class, not Lot, is refused as an invalid parameter.
		assertThrows(WTInvalidParameterException.class, () -> spec.appendSearchCriteria(new QuerySpec(Lots.class)));
	}

	/**
	 * Asserts exactly one row and returns it, taking the first column when the row comes back as
	 * an array of selected objects.
	 */
	private static Object only(QueryResult found) {
		assertEquals(1, found.size());
		Object row = found.nextElement();
		return row instanceof Object[] ? ((Object[]) row)[0] : row;
	}
}
