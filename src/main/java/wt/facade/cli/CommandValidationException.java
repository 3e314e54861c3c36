package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

/**
 * A command line that names no known command or holds options the command does not accept.
 */
public class CommandValidationException extends CommandException {

	private static final long serialVersionUID = 1L;

	public CommandValidationException(String message) {
		super(message);
	}

	public CommandValidationException(Throwable cause) {
		super(cause);
	}
}
