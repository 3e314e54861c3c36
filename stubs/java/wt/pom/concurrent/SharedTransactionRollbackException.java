// Stand-in for the platform's exception of a thread whose shared transaction was rolled back by another.
package wt.pom.concurrent;

import wt.util.WTException;

public class SharedTransactionRollbackException extends WTException {
	private static final long serialVersionUID = 1L;

	public SharedTransactionRollbackException(String message) {
		super(message);
	}
}
