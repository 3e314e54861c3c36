// Stand-in for the type model's exception for a badly formed identifier or value.
package com.ptc.core.meta.common;

import wt.util.WTException;

public class IllegalFormatException extends WTException {
	private static final long serialVersionUID = 1L;

	public IllegalFormatException(String message) {
		super(message);
	}
}
