/*
 * Localized messages of the command line framework. Each constant is a lookup key, and its RBEntry
 * is the default text, with {0} and {1} filled from the message arguments. Callers pass the key as
 * a string literal, so each constant's value must stay the same as its name.
 */
package wt.facade.cli;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Messages of the command line framework.
 */
@RBUUID("wt.facade.cli.WncCMDRB")
public class WncCMDRB extends WTListResourceBundle {

	@RBEntry("Invalid command: {0}")
	public static final String INVALID_COMMAND = "INVALID_COMMAND";

	@RBEntry("Invalid option: {0}")
	public static final String INVALID_OPTION = "INVALID_OPTION";

	@RBEntry("Unexpected argument: {0}")
	public static final String UNEXPECTED_ARGUMENT = "UNEXPECTED_ARGUMENT";

	/**
	 * AbstractCommand passes "-" plus the short name; GetOptParser passes the word as typed.
	 */
	@RBEntry("Option {0} requires a value")
	public static final String MISSING_OPTION_VALUE = "MISSING_OPTION_VALUE";

	@RBEntry("Missing required option: {0}")
	public static final String MISSING_REQUIRED_OPTION = "MISSING_REQUIRED_OPTION";

	/**
	 * {0} is the option being checked and {1} the option it excludes, each with a leading "-".
	 */
	@RBEntry("Options {0} and {1} cannot be used together")
	public static final String MUTEX_OPTIONS = "MUTEX_OPTIONS";

	@RBEntry("Prints this help")
	public static final String HELP_OPTION_DESCRIPTION = "HELP_OPTION_DESCRIPTION";

	@RBEntry("The method server is not accessible")
	public static final String SERVER_NOT_ACCESSIBLE = "SERVER_NOT_ACCESSIBLE";

	@RBEntry("Invalid user name")
	public static final String INVALID_USER_NAME = "INVALID_USER_NAME";
}
