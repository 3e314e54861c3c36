package wt.maturity;

import wt.util.WTException;

/**
 * Raised by the maturity service when a promotion operation cannot be carried out.
 */
public class MaturityException extends WTException {
	private static final long serialVersionUID = 1L;

	public MaturityException(String message) {
		super(message);
	}

	public MaturityException(Throwable cause) {
		super(cause);
	}

	public MaturityException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
