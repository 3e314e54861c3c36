// Stand-in for the platform's socket failure.
package wt.util;

import java.net.SocketException;

public class WrappedSocketException extends SocketException {
	private static final long serialVersionUID = 1L;

	public WrappedSocketException(String message) {
		super(message);
	}
}
