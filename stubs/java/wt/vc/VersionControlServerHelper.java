// Stand-in for the platform's server-side version control helper: iterations grouped by branch.
package wt.vc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import wt.fc.ObjectReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class VersionControlServerHelper {
	private VersionControlServerHelper() {
	}

	public static final Service service = new Service();

	/** Server-side version control: iterations appended to a branch. */
	public static class Service {
		/**
		 * Stores the (new) iteration as the latest of the branch: its predecessor is the branch's
		 * latest iteration, which is latest no more, and its identifier the next number.
		 */
		public Iterated appendIteration(long branchId, Iterated iteration) throws WTException {
			Iterated latest = null;
			for (wt.fc.QueryResult qr = VersionControlHelper.service.allIterationsOf(iteration.getMaster()); qr.hasMoreElements();) {
				Iterated i = (Iterated) qr.nextElement();
				if (i.isLatestIteration() && i.getIterationInfo().getBranchId() == branchId) {
					latest = i;
				}
			}
			IterationInfo info = iteration.getIterationInfo();
			info.setBranchId(branchId);
			info.setLatest(true);
			if (latest != null) {
				info.setPredecessor(ObjectReference.newObjectReference(latest));
				info.setIdentifier(String.valueOf(Long.parseLong(latest.getIterationInfo().getIdentifier().getValue()) + 1));
				latest.getIterationInfo().setLatest(false);
				wt.fc.PersistenceServerHelper.manager.update(latest, false);
			}
			return (Iterated) wt.fc.PersistenceHelper.manager.store(iteration);
		}
	}

	/**
	 * The references of the iterations, one list per branch, each ordered from the earliest
	 * iteration to the latest.
	 */
	public static WTArrayList[] groupByBranch(WTCollection iterations) throws WTException {
		Map<Long, List<Iterated>> branches = new TreeMap<>();
		for (Object o : iterations) {
			Iterated it = (Iterated) (o instanceof ObjectReference ? ((ObjectReference) o).getObject() : o);
			branches.computeIfAbsent(it.getIterationInfo().getBranchId(), b -> new ArrayList<>()).add(it);
		}
		WTArrayList[] groups = new WTArrayList[branches.size()];
		int i = 0;
		for (List<Iterated> branch : branches.values()) {
			branch.sort(Comparator.comparingLong(it -> Long.parseLong(it.getIterationInfo().getIdentifier().getValue())));
			WTArrayList group = new WTArrayList();
			for (Iterated it : branch) {
				group.add(ObjectReference.newObjectReference(it));
			}
			groups[i++] = group;
		}
		return groups;
	}
}
