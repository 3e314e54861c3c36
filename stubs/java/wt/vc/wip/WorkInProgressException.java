// Stand-in for the platform's work-in-progress exception.
package wt.vc.wip;

public class WorkInProgressException extends wt.util.WTException {
	private static final long serialVersionUID = 1L;

	public WorkInProgressException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
