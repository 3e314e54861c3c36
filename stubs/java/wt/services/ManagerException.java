// Stand-in for the platform's service start/stop failure.
package wt.services;

import wt.util.WTException;

public class ManagerException extends WTException {
	private static final long serialVersionUID = 1L;

	public ManagerException(String message) {
		super(message);
	}

	public ManagerException(Throwable cause, String message) {
		super(cause, message);
	}

	public ManagerException(Object manager, Throwable cause, String message) {
		super(cause, message);
	}

	public ManagerException(Object manager, Throwable cause) {
		super(cause);
	}

	public ManagerException(Object manager, String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}

	public ManagerException(Throwable cause, Object manager, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}
}
