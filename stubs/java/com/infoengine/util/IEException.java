// Stand-in for the maker's integration engine exception.
package com.infoengine.util;

import wt.util.WTMessage;

public class IEException extends Exception {
	private static final long serialVersionUID = 1L;

	public IEException(String resourceBundle, String key, Object[] args) {
		super(WTMessage.getLocalizedMessage(resourceBundle, key, args));
	}

	public IEException(Throwable cause, String message) {
		super(message, cause);
	}

	public IEException(Throwable cause) {
		super(cause);
	}

	public IEException(String message) {
		super(message);
	}

	public Throwable getNestedThrowable() {
		return getCause();
	}
}
