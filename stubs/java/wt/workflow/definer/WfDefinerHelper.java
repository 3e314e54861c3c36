// Stand-in for the platform's workflow definer helper: the latest iteration of a workflow template master is the stored
// template of the master marked latest.
package wt.workflow.definer;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class WfDefinerHelper {
	public static final WfDefinerService service = master -> {
		QuerySpec qs = new QuerySpec(WfProcessTemplate.class);
		qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "masterReference.key", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(master)), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(WfProcessTemplate.class, "iterationInfo.latest", SearchCondition.IS_TRUE), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		return qr.hasMoreElements() ? (WfProcessTemplate) qr.nextElement() : null;
	};
}
