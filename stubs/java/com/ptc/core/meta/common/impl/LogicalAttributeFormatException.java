// Stand-in for the type model's exception for a logical attribute name a type does not have.
package com.ptc.core.meta.common.impl;

import com.ptc.core.meta.common.IllegalFormatException;

public class LogicalAttributeFormatException extends IllegalFormatException {
	private static final long serialVersionUID = 1L;

	public LogicalAttributeFormatException(String message) {
		super(message);
	}
}
