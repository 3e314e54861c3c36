// Stand-in for the platform's introspection exception.
package wt.introspection;

import wt.util.WTException;

public class WTIntrospectionException extends WTException {
	private static final long serialVersionUID = 1L;

	public WTIntrospectionException(String message) {
		super(message);
	}

	public WTIntrospectionException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
