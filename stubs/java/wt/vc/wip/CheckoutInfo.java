// Stand-in for the platform's check-out info of a workable object.
package wt.vc.wip;

import java.io.Serializable;

public class CheckoutInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private WorkInProgressState state = WorkInProgressState.CHECKED_IN;

	public static CheckoutInfo newCheckoutInfo() {
		return new CheckoutInfo();
	}

	public WorkInProgressState getState() {
		return state;
	}

	public void setState(WorkInProgressState state) {
		this.state = state;
	}
}
