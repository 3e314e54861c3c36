package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

import java.lang.reflect.InvocationTargetException;

/**
 * The Class CRCommandProcessor.
 */
public final class CRCommandProcessor implements CommandProcessor {

	/** The factory. */
	private CommandFactory factory;

	/** The parser. */
	private Parser parser = null;

	/** The logger. */
	private static final CRLogger logger = CRLogger.getInstance();

	/** The wnc cmdrb resource. */
	private static final String CMD_MESSAGE_RESOURCE = WncCMDRB.class.getName();

	/** The lookup key. */
	private String lookupKey;

	/** The printer. */
	private CommandPrinter printer = null;

	/**
	 * Instantiates a new cR command processor.
	 *
	 * @param parser the parser
	 * @param lookupKey the lookup key
	 */
	public CRCommandProcessor(Parser parser, String lookupKey) {

		this.parser = parser;
		this.lookupKey = lookupKey;
		factory = new CommandFactory(lookupKey);
	}

	/**
	 * Instantiates a new cR command processor.
	 *
	 * @param lookupKey the lookup key
	 */
	public CRCommandProcessor (String lookupKey) {
		this.parser = new GetOptParser();
		this.lookupKey = lookupKey;
		factory = new CommandFactory(lookupKey);
	}

	/* (non-Javadoc)
	 * @see wt.facade.cli.CommandProcessor#processCommand(java.lang.String[])
	 */
	@Override
	public Command processCommand(String[] args) throws CommandValidationException {

		String invalidCommandMsg = "";
		// Null or empty input yields null rather than an exception. executeCommand treats a null
		// command as a no-op.
		if ((args == null) || (args.length == 0)) {
			return null;
		}

		String commandName = args[0];
		// args[0] is the command name and the rest go to the parser, e.g. {"run","-a","x"} gives
		// {"-a","x"}.
		String[] parseArgs = getCommandParams(args);
		Command cmd = null;
		try {
			cmd = factory.getCommand(commandName);
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException e) {

			throw new CommandValidationException(e);
		}
		// validate commandName

		if (cmd==null) throw new CommandValidationException(logger.getMessage(CMD_MESSAGE_RESOURCE, 
				"INVALID_COMMAND", new Object[] { commandName }));

		// The parser fills option values into the command in place.
		parser.parse(parseArgs, cmd);
		return cmd;
	}

	/**
	 * Gets the command params.
	 *
	 * @param args the args
	 * @return the command params
	 */
	private String[] getCommandParams(String[] args) {

		if (args.length==0) return null;

		String[] returnParams =  new String[args.length-1];
		for (int i=1; i<args.length; i++) returnParams[i-1] = args[i];

		return returnParams;
	}

	/* (non-Javadoc)
	 * @see wt.facade.cli.CommandProcessor#executeCommand(wt.facade.cli.Command)
	 */
	@Override
	public Object executeCommand(Command cmd) throws CommandException {

		Object output = null;

		if(cmd != null) {
			// A fresh printer on System.out is created per execution. A command that fails
			// validate shows usage and returns null without executing.
			printer = new CLIPrinter(cmd, lookupKey, System.out);
			if (!cmd.validate()) {
				cmd.showUsage(printer);
				return output;
			} else
				output = cmd.execute();
		}

		return output;
	}


	/* (non-Javadoc)
	 * @see wt.facade.cli.CommandProcessor#showOutput(wt.facade.cli.Command, java.lang.Object)
	 */
	@Override
	public void showOutput(Command cmd, Object output) {
		// cmd must be non-null here, since it is dereferenced directly.
		cmd.showOutput(output); 
	}

	/**
	 * Gets the factory.
	 *
	 * @return the factory
	 */
	public CommandFactory getFactory() {
		return factory;
	}

}
