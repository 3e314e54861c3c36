// Stand-in for the platform's failure to load the service registrations a factory reads.
package wt.services.applicationcontext.implementation;

import wt.util.WTException;

public class UnableToLoadServiceProperties extends WTException {
	private static final long serialVersionUID = 1L;

	public UnableToLoadServiceProperties(Throwable cause) {
		super(cause);
	}
}
