// Stand-in for the platform's work-in-progress helper: answers from the object's check-out info.
package wt.vc.wip;

public class WorkInProgressHelper {
	public static boolean isWorkingCopy(Workable workable) {
		return workable.getCheckoutInfo() != null && WorkInProgressState.WORKING.equals(workable.getCheckoutInfo().getState());
	}

	public static boolean isCheckedOut(Workable workable) throws wt.util.WTException {
		return workable.getCheckoutInfo() != null
				&& WorkInProgressState.CHECKED_OUT.equals(workable.getCheckoutInfo().getState());
	}
}
