// Stand-in for the platform's version control exception.
package wt.vc;

import wt.util.WTException;

public class VersionControlException extends WTException {
	private static final long serialVersionUID = 1L;

	public VersionControlException(String message) {
		super(message);
	}
}
