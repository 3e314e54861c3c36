// Stand-in for the platform's exception for navigating from an object that is not stored.
package wt.fc;

import wt.util.WTException;

public class InvalidNavigateSourceException extends WTException {
	private static final long serialVersionUID = 1L;

	public InvalidNavigateSourceException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
