package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

/**
 * Turns command line arguments into a command, executes it and shows its output.
 */
public interface CommandProcessor {

	public Command processCommand(String[] args) throws CommandValidationException;

	public Object executeCommand(Command cmd) throws CommandException;

	public void showOutput(Command cmd, Object output);
}
