// Stand-in for the platform's ownership exception.
package wt.ownership;

import wt.util.WTException;

public class OwnershipException extends WTException {
	private static final long serialVersionUID = 1L;

	public OwnershipException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
