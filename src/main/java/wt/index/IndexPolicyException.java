/*
 * Wraps a cause, optionally with a resource bundle, key and message arguments, in a WTException
 * subtype for index policy failures.
 */
package wt.index;

import wt.util.WTException;

/**
 * A failure of the index policy service.
 */
public class IndexPolicyException extends WTException {
	private static final long serialVersionUID = 1L;

	public IndexPolicyException(Throwable cause) {
		super(cause);
	}

	public IndexPolicyException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}
}
