// Stand-in for the platform's check-out link: the original copy and its working copy.
package wt.vc.wip;

public class CheckoutLink implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Workable originalCopy;
	private final Workable workingCopy;

	public CheckoutLink(Workable originalCopy, Workable workingCopy) {
		this.originalCopy = originalCopy;
		this.workingCopy = workingCopy;
	}

	public Workable getOriginalCopy() {
		return originalCopy;
	}

	public Workable getWorkingCopy() {
		return workingCopy;
	}
}
