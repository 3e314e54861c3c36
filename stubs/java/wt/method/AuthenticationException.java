// Stand-in for the platform's failed authentication of a remote call.
package wt.method;

import wt.util.WTRuntimeException;

public class AuthenticationException extends WTRuntimeException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
