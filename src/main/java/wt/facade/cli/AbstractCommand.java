package wt.facade.cli;

import com.ptc.core.command.common.CommandException;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the commands: keeps the command's name and options and checks the parsed options
 * against their declaration before the command is executed.
 */
public abstract class AbstractCommand implements Command {

	/** The option that asks for the usage instead of running the command. */
	protected static final String HELP_OPTION = "h";

	private static final String CMD_MESSAGE_RESOURCE = WncCMDRB.class.getName();

	/** Name the command is called by; subclasses set it in their constructor. */
	protected String COMMAND_NAME;

	/** Name and options of this command instance. */
	protected CommandDefinition definition = new CommandDefinition();

	@Override
	public CommandDefinition getDefinition() {
		definition.setName(COMMAND_NAME);
		return definition;
	}

	/**
	 * Takes a copy of each declared option, so that the values parsed for this command stay its
	 * own.
	 */
	@Override
	public void setOptions(HashMap<String, CommandOption> options) {
		HashMap<String, CommandOption> own = new HashMap<String, CommandOption>();
		if (options != null) {
			for (Map.Entry<String, CommandOption> entry : options.entrySet()) {
				own.put(entry.getKey(), entry.getValue().copy());
			}
		}
		definition.setOptions(own);
	}

	/**
	 * False, with the reason logged, when help was asked for, a required option or a required
	 * option value is missing, or two options that exclude each other were both given.
	 */
	@Override
	public boolean validate() {
		HashMap<String, CommandOption> options = getDefinition().getOptions();
		CommandOption help = options.get(HELP_OPTION);
		if (help != null && help.isPresent()) {
			return false;
		}
		for (CommandOption option : options.values()) {
			if (!option.isPresent()) {
				if (option.isRequired()) {
					getLogger().error(message("MISSING_REQUIRED_OPTION", "-" + option.getShortName()));
					return false;
				}
				continue;
			}
			if (option.hasArg() && option.isArgValueRequired() && option.getArgValues() == null) {
				getLogger().error(message("MISSING_OPTION_VALUE", "-" + option.getShortName()));
				return false;
			}
			String[] mutex = option.getMutexOptions();
			if (mutex != null) {
				for (String other : mutex) {
					CommandOption otherOption = options.get(other);
					if (otherOption != null && otherOption.isPresent()) {
						getLogger().error(message("MUTEX_OPTIONS", "-" + option.getShortName(), "-" + other));
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void showUsage(CommandPrinter printer) throws CommandException {
		printer.printUsage(System.out, this);
		System.out.println();
	}

	private static String message(String key, Object... args) {
		return CRLogger.getInstance().getMessage(CMD_MESSAGE_RESOURCE, key, args);
	}
}
