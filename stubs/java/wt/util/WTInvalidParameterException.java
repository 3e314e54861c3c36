// Stand-in for the platform's invalid-parameter exception.
package wt.util;

public class WTInvalidParameterException extends WTRuntimeException {
	private static final long serialVersionUID = 1L;

	public WTInvalidParameterException(String message) {
		super(message);
	}

	public WTInvalidParameterException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(cause, resourceBundle, key, args);
	}

	public WTInvalidParameterException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
