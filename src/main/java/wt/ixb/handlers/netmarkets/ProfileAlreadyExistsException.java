package wt.ixb.handlers.netmarkets;

import wt.util.WTException;

/**
 * A profile loaded from the UI without merge already exists.
 */
public class ProfileAlreadyExistsException extends WTException {
	private static final long serialVersionUID = 1L;

	public ProfileAlreadyExistsException() {
		super();
	}
}
