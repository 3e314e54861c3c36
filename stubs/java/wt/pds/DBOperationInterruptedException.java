// Stand-in for the platform's exception of a database operation whose thread was interrupted.
package wt.pds;

import wt.util.WTException;

public class DBOperationInterruptedException extends WTException {
	private static final long serialVersionUID = 1L;

	public DBOperationInterruptedException(Throwable cause) {
		super(cause);
	}
}
