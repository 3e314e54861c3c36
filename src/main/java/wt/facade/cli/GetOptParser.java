/*
 * Reads a command's arguments in one pass from left to right, marking each option found as present
 * and adding its value. Short options are looked up by key in the command's option map, long ones
 * by scanning long names. The first bad word throws a localized CommandValidationException, so
 * options already read keep their state.
 */
package wt.facade.cli;

import java.util.HashMap;

/**
 * Reads "-x [value]", "--longName [value]" and "--longName=value" into the options of a command.
 * An option that takes an argument takes the next word unless that word is an option itself.
 */
public class GetOptParser implements Parser {

	private static final String CMD_MESSAGE_RESOURCE = WncCMDRB.class.getName();

	private static final CRLogger logger = CRLogger.getInstance();

	@Override
	public void parse(String[] args, Command cmd) throws CommandValidationException {
		// With no arguments or no command, nothing is marked and no error is raised.
		if (args == null || cmd == null) {
			return;
		}
		HashMap<String, CommandOption> options = cmd.getDefinition().getOptions();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// A bare word such as "foo", or "-" alone, is not an option and stops parsing.
			if (!isOption(arg)) {
				throw new CommandValidationException(
						logger.getMessage(CMD_MESSAGE_RESOURCE, "UNEXPECTED_ARGUMENT", new Object[] { arg }));
			}
			String value = null;
			CommandOption option;
			if (arg.startsWith("--")) {
				String name = arg.substring(2);
				// The split is at the first '=', so "--out=a=b" gives name "out" and value "a=b".
				int eq = name.indexOf('=');
				if (eq >= 0) {
					value = name.substring(eq + 1);
					name = name.substring(0, eq);
				}
				option = findByLongName(options, name);
			} else {
				// "-xyz" is looked up as the single key "xyz"; letters are not split into separate
				// options.
				option = options.get(arg.substring(1));
			}
			if (option == null) {
				throw new CommandValidationException(
						logger.getMessage(CMD_MESSAGE_RESOURCE, "INVALID_OPTION", new Object[] { arg }));
			}
			// The option is marked before its argument is checked, so it stays present even when a
			// throw below follows.
			option.setPresent(true);
			if (!option.hasArg()) {
				if (value != null) {
					throw new CommandValidationException(
							logger.getMessage(CMD_MESSAGE_RESOURCE, "UNEXPECTED_ARGUMENT", new Object[] { value }));
				}
				continue;
			}
			// For "-f a -g", "a" is taken and skipped over; for "-f -g" no value is taken, so a
			// value starting with "-" needs "--name=value".
			if (value == null && i + 1 < args.length && !isOption(args[i + 1])) {
				value = args[++i];
			}
			if (value != null) {
				option.addArgValue(value);
			} else if (option.isArgValueRequired()) {
				throw new CommandValidationException(
						logger.getMessage(CMD_MESSAGE_RESOURCE, "MISSING_OPTION_VALUE", new Object[] { arg }));
			}
		}
	}

	private static boolean isOption(String arg) {
		// The length check keeps "-" alone from counting as an option.
		return arg != null && arg.length() > 1 && arg.charAt(0) == '-';
	}

	private static CommandOption findByLongName(HashMap<String, CommandOption> options, String longName) {
		for (CommandOption option : options.values()) {
			if (longName.equals(option.getLongName())) {
				return option;
			}
		}
		return null;
	}
}
