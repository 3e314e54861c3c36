// Stand-in for the platform's exception for a user that is not in the organization data.
package wt.org;

import wt.util.WTException;

public class UserNotFoundException extends WTException {
	private static final long serialVersionUID = 1L;

	public UserNotFoundException(String message) {
		super(message);
	}

	public UserNotFoundException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
