// Stand-in for the platform's exception for an attribute that fails its checks before storing.
package wt.fc;

import wt.util.WTException;

public class InvalidAttributeException extends WTException {
	private static final long serialVersionUID = 1L;

	public InvalidAttributeException(String message) {
		super(message);
	}

	public InvalidAttributeException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}

	public InvalidAttributeException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}
}
