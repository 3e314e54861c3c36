// Stand-in for the platform's query exception.
package wt.query;

import wt.util.WTException;

public class QueryException extends WTException {
	private static final long serialVersionUID = 1L;

	public QueryException() {
	}

	public QueryException(String message) {
		super(message);
	}

	public QueryException(Throwable cause) {
		super(cause);
	}

	public QueryException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}

	public QueryException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}
}
