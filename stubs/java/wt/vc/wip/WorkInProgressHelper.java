// Stand-in for the platform's work-in-progress helper: answers from the object's check-out info.
package wt.vc.wip;

public class WorkInProgressHelper {
	/** The original of a working copy: the checked-out object of the same class and master. */
	public static final WorkInProgressService service = wt.method.HelperServiceFwd.of(WorkInProgressService.class, WorkInProgressHelper.class, workingCopy -> {
		if (!isWorkingCopy(workingCopy)) {
			throw new WorkInProgressException("wt.vc.wip.wipResource", "NOT_WORKING_COPY", new Object[] { workingCopy });
		}
		wt.fc.QueryResult qr = wt.fc.PersistenceHelper.manager.find((wt.pds.StatementSpec) new wt.query.QuerySpec(workingCopy.getClass()));
		while (qr.hasMoreElements()) {
			Workable w = (Workable) qr.nextElement();
			if (w != workingCopy && isCheckedOut(w) && w.getMaster() != null && w.getMaster().equals(workingCopy.getMaster())) {
				return w;
			}
		}
		return null;
	});

	public static boolean isWorkingCopy(Workable workable) {
		return workable.getCheckoutInfo() != null && WorkInProgressState.WORKING.equals(workable.getCheckoutInfo().getState());
	}

	public static boolean isCheckedOut(Workable workable) throws wt.util.WTException {
		return workable.getCheckoutInfo() != null
				&& WorkInProgressState.CHECKED_OUT.equals(workable.getCheckoutInfo().getState());
	}
}
