// Stand-in for the maker's integration engine: no service (directory entry) of that name.
package com.infoengine.au;

import com.infoengine.util.IEException;

public class NoSuchServiceException extends IEException {
	private static final long serialVersionUID = 1L;

	public NoSuchServiceException(String message) {
		super(message);
	}
}
