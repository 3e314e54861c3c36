// Stand-in for the platform's baseline helper: a baseline holds an iteration through a stored BaselineMember link; adding one it
// already holds changes nothing.
package wt.vc.baseline;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class BaselineHelper {
	public static final BaselineService service = new BaselineService() {
		@Override
		public Baseline addToBaseline(Baselineable item, Baseline baseline) throws WTException {
			QuerySpec qs = new QuerySpec(BaselineMember.class);
			qs.appendWhere(new SearchCondition(BaselineMember.class, "roleAObjectRef.key", SearchCondition.EQUAL,
					PersistenceHelper.getObjectIdentifier(baseline)), new int[] { 0 });
			qs.appendAnd();
			qs.appendWhere(new SearchCondition(BaselineMember.class, "roleBObjectRef.key", SearchCondition.EQUAL,
					PersistenceHelper.getObjectIdentifier(item)), new int[] { 0 });
			QueryResult qr = PersistenceHelper.manager.find(qs);
			if (!qr.hasMoreElements()) {
				PersistenceHelper.manager.store(BaselineMember.newBaselineMember(baseline, item));
			}
			return baseline;
		}
	};
}
