// Stand-in for the platform's workflow engine helper: the stored processes whose business object is the one asked for.
package wt.workflow.engine;

import java.util.Enumeration;
import java.util.Vector;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class WfEngineHelper {
	public static final WfEngineService service = new WfEngineService() {
		@Override
		public Enumeration getAssociatedProcesses(Persistable businessObject, WfState state, WTContainerRef context) throws WTException {
			QuerySpec qs = new QuerySpec(WfProcess.class);
			qs.appendWhere(new SearchCondition(WfProcess.class, "businessObjectReference.key", SearchCondition.EQUAL,
					PersistenceHelper.getObjectIdentifier(businessObject)), new int[] { 0 });
			Vector processes = new Vector();
			for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();) {
				WfProcess process = (WfProcess) qr.nextElement();
				if (state == null || state == process.getState()) {
					processes.add(process);
				}
			}
			return processes.elements();
		}
	};
}
