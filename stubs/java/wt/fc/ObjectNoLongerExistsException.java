// Stand-in for the platform's exception for a reference to an object that has been deleted.
package wt.fc;

import wt.util.WTRuntimeException;

public class ObjectNoLongerExistsException extends WTRuntimeException {
	private static final long serialVersionUID = 1L;

	public ObjectNoLongerExistsException(String message) {
		super(message);
	}

	public ObjectNoLongerExistsException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
