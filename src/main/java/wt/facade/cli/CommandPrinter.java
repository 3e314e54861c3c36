package wt.facade.cli;

import java.io.PrintStream;

/**
 * Prints the usage of a command, or of all commands when none is given.
 */
public interface CommandPrinter {

	public void printUsage(PrintStream stream, Command cmd);
}
