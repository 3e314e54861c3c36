// Stand-in for the platform's work-in-progress state of a workable object: checked in, checked
// out, or the working copy of a checked-out object.
package wt.vc.wip;

import java.io.Serializable;

public final class WorkInProgressState implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final WorkInProgressState CHECKED_IN = new WorkInProgressState("c/i");
	public static final WorkInProgressState CHECKED_OUT = new WorkInProgressState("c/o");
	public static final WorkInProgressState WORKING = new WorkInProgressState("wrk");
	public static final WorkInProgressState PRIVATE_WORKING = new WorkInProgressState("pwrk");

	private final String value;

	private WorkInProgressState(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WorkInProgressState && ((WorkInProgressState) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
