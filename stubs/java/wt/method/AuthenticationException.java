// Stand-in for the platform's failed authentication of a remote call.
package wt.method;

import wt.util.WTException;

public class AuthenticationException extends WTException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
