// Stand-in for the maker's command framework exception (com.ptc.core.command.common).
package com.ptc.core.command.common;

import wt.util.WTException;

public class CommandException extends WTException {
	private static final long serialVersionUID = 1L;

	public CommandException() {
		super();
	}

	public CommandException(String message) {
		super(message);
	}

	public CommandException(Throwable cause) {
		super(cause);
	}

	public CommandException(Throwable cause, String message) {
		super(cause, message);
	}

	public CommandException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
