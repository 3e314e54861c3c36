package wt.ixb.parallelImport;

/**
 * A bucket's status; once complete it stays complete.
 */
public class StatusImpl implements Status {

	private volatile boolean complete;

	public void setComplete() {
		complete = true;
	}

	public boolean isComplete() {
		return complete;
	}
}
