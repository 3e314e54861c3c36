// Stand-in for the platform's exception for a principal without the permission.
package wt.access;

import wt.util.WTException;

public class NotAuthorizedException extends WTException {
	private static final long serialVersionUID = 1L;

	public NotAuthorizedException() {
	}

	public NotAuthorizedException(String message) {
		super(message);
	}

	public NotAuthorizedException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}

	public NotAuthorizedException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}
}
