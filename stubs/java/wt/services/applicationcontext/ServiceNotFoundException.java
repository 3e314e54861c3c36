// Stand-in for the platform's exception when no implementation or resource is registered for a service.
package wt.services.applicationcontext;

import wt.util.WTException;

public class ServiceNotFoundException extends WTException {
	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException(String message) {
		super(message);
	}
}
