// Stand-in for the platform's exception when no implementation or resource is registered for a service.
// (Unchecked: callers catch it around getService, which others call without declaring it.)
package wt.services.applicationcontext;

import wt.util.WTRuntimeException;

public class ServiceNotFoundException extends WTRuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException(String message) {
		super(message);
	}

	public ServiceNotFoundException(Throwable cause, String message) {
		super(cause, message);
	}
}
