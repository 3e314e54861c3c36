package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

/**
 * Base of the command line tools. A tool names its lookup key in cli.properties; the first
 * argument names the command, the rest are its options.
 */
public abstract class WncCMD {

	private static final CRLogger logger = CRLogger.getInstance();

	/**
	 * The key under which cli.properties lists the tool's commands.
	 */
	protected abstract String getLookupKey();

	/**
	 * Parses, validates and executes the command the arguments name, and shows its output. With
	 * no arguments the tool's commands are listed; an invalid command line is reported with the
	 * usage.
	 *
	 * @return the output of the command, null when it did not run
	 */
	public Object execute(String[] args) {
		CRCommandProcessor processor = new CRCommandProcessor(getLookupKey());
		if (args == null || args.length == 0) {
			new CLIPrinter(null, getLookupKey(), System.out).printUsage();
			System.out.println();
			return null;
		}
		Command cmd = null;
		try {
			cmd = processor.processCommand(args);
			Object output = processor.executeCommand(cmd);
			processor.showOutput(cmd, output);
			return output;
		} catch (CommandValidationException e) {
			logger.error(e.getLocalizedMessage());
			new CLIPrinter(cmd, getLookupKey(), System.out).printUsage();
			System.out.println();
		} catch (CommandException e) {
			logger.error(e.getLocalizedMessage());
			logger.getLogger().debug(e.getLocalizedMessage(), e);
		}
		return null;
	}
}
