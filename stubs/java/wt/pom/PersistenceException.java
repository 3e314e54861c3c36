// Stand-in for the platform's persistence exception.
package wt.pom;

import wt.util.WTException;

public class PersistenceException extends WTException {
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}

	public PersistenceException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}

	public PersistenceException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}
}
