package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * A command of a command line tool: built by {@link CommandFactory}, filled by a {@link Parser},
 * validated and executed by a {@link CommandProcessor}.
 */
public interface Command {

	public CommandDefinition getDefinition();

	public void setOptions(HashMap<String, CommandOption> options);

	public boolean validate();

	public void showUsage(CommandPrinter printer) throws CommandException;

	public void prepareCommand(Object object) throws Exception;

	public Object execute() throws CommandException;

	public void showOutput(Object output);

	public Logger getLogger();
}
