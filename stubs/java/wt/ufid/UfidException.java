// Stand-in for the platform's ufid exception (a federation id that cannot be read or resolved).
package wt.ufid;

import wt.util.WTException;

public class UfidException extends WTException {
	private static final long serialVersionUID = 1L;

	public UfidException(String message) {
		super(message);
	}

	public UfidException(Throwable cause) {
		super(cause);
	}
}
