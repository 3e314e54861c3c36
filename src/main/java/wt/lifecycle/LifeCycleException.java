package wt.lifecycle;

import wt.util.WTException;

/**
 * Raised by the lifecycle services when a lifecycle operation cannot be carried out.
 */
public class LifeCycleException extends WTException {
	private static final long serialVersionUID = 1L;

	public LifeCycleException(String message) {
		super(message);
	}

	public LifeCycleException(Throwable cause) {
		super(cause);
	}

	public LifeCycleException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
