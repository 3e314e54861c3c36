package wt.facade.cli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The Class CLIPrinter.
 */

public class CLIPrinter implements CommandPrinter {

	/** The Constant SPACE. */
	protected final static String SPACE = " ";

	/** The Constant TAB. */
	protected final static String TAB = "\t";

	/** The cmd. */
	private Command cmd;

	/** The stream. */
	private PrintStream stream;

	/** The lookup key. */
	private String lookupKey;

	/**
	 * Instantiates a new cLI printer.
	 *
	 * @param cmd the cmd
	 * @param lookupKey the lookup key
	 * @param output the output
	 */
	public CLIPrinter(Command cmd, String lookupKey, PrintStream output) {
		// cmd may be null. printUsage() then lists all registered command names instead of one
		// command's syntax.
		this.setCmd(cmd);
		this.setStream(output);
		this.setLookupKey(lookupKey);

	}

	/**
	 * Prints the usage.
	 */
	public void printUsage() {
		if (getCmd() == null) {
			printDefaultUsage();
			return;
		}
		printCommandUsage();
		printOptions();
	}

	/**
	 * Prints the default usage.
	 */
	protected void printDefaultUsage() {
		// Builds a new factory on every call, which re-reads cli.properties and loads every
		// registered command class. Any failure surfaces as ExceptionInInitializerError. Names
		// come from a HashMap key set, so their order is unspecified. For names a and b the line
		// is " a | b", with no trailing newline.
		Set<String> commandNames = new CommandFactory(getLookupKey()).getCommandNames();
		getStream().println("Usage:");
		Iterator<String> itr = commandNames.iterator();
		while (itr.hasNext()) {
			getStream().print(SPACE + itr.next());
			if (itr.hasNext()) {
				getStream().print(" |");
			}
		}
	}

	/**
	 * Prints the usage.
	 *
	 * @param showExample the show example
	 */
	public void printUsage(boolean showExample) {
		// Unlike printUsage(), a null command prints nothing at all here.
		if (getCmd() == null) {
			return;
		}
		printUsage();
		if (showExample) {
			printExample();
		}

	}

	/**
	 * Prints the example.
	 */
	protected void printExample() {
		HashMap<String, CommandOption> options = getCmd().getDefinition().getOptions();
		getStream().println();
		getStream().println("Example:");
		getStream().print(TAB + getCmd().getDefinition().getName());
		for (CommandOption commandOption : options.values()) {
			// Only options that take an argument and declare argument values appear, with the
			// first listed value shown as the sample.
			if (commandOption.hasArg() && (commandOption.getArgValues() != null)) {
				getStream().print(SPACE + "-" + commandOption.getShortName() + SPACE + commandOption.getArgValues()[0]);
			}
		}
		getStream().println();
	}

	/**
	 * Prints the command usage.
	 */
	protected void printCommandUsage() {

		getStream().println("Usage:");
		getStream().print(TAB + getCmd().getDefinition().getName());
		Iterator<CommandOption> itr = getCmd().getDefinition().getOptions().values().iterator();
		ArrayList<String> meOptions = new ArrayList<>();

		while (itr.hasNext()) {
			CommandOption currentOPtion = itr.next();

			// Names recorded from an earlier mutex group are skipped, so each group is printed
			// once. For -a with mutex options b:c and long name alpha, the output is " [-a |-b
			// <alpha> |-c <alpha>]". Which member leads depends on HashMap order.
			if (meOptions.contains(currentOPtion.getShortName())) {
				continue;
			}

			if ((currentOPtion.getMutexOptions() != null) && (currentOPtion.getMutexOptions().length > 0)) {
				addToMeOptions(meOptions, currentOPtion.getMutexOptions());
				showMEOptionHelp(currentOPtion);
			} else if (currentOPtion.isRequired()) {
				getStream().print(SPACE + "-" + currentOPtion.getShortName());
				if (currentOPtion.hasArg()) {
					getStream().print(" <" + currentOPtion.getLongName() + ">");
				}

			} else {
				if (!currentOPtion.isRequired()) {
					getStream().print(" [" + "-" + currentOPtion.getShortName());
					if (currentOPtion.hasArg()) {
						getStream().print(" <" + currentOPtion.getLongName() + ">");
					}
					getStream().print("]");
				}

			}

		}

	}

	/**
	 * Show me option help.
	 *
	 * @param option the option
	 */
	protected void showMEOptionHelp(CommandOption option) {

		getStream().print(" [" + "-" + option.getShortName());
		for (int i = 0; i < option.getMutexOptions().length; i++) {
			String currentOpt = option.getMutexOptions()[i];

			getStream().print(SPACE + "|" + "-" + currentOpt);
			if (option.hasArg()) {
				getStream().print(" <" + option.getLongName() + ">");
			}

		}
		getStream().print("]");

	}

	/**
	 * Adds the to me options.
	 *
	 * @param meOptionList the me option list
	 * @param options the options
	 */
	protected void addToMeOptions(ArrayList<String> meOptionList, String[] options) {

		for (int i = 0; i < options.length; i++) {
			meOptionList.add(options[i]);
		}
	}

	/**
	 * Prints the options.
	 */
	protected void printOptions() {
		// Ends the usage line, which printCommandUsage leaves open because it uses print.
		getStream().println("");
		Iterator<CommandOption> itr = getCmd().getDefinition().getOptions().values().iterator();
		if (itr.hasNext()) {
			getStream().println("Options:");
		}

		while (itr.hasNext()) {
			CommandOption currentOPtion = itr.next();
			// The format pads the option column to 30 characters, e.g. "\t-v | --verbose". Longer
			// entries push the description right instead of truncating.
			String options = TAB + "-" + currentOPtion.getShortName() + " | --" + currentOPtion.getLongName();
			String description = currentOPtion.getDescription();
			getStream().println(String.format("%-30s %-40s", options, description));

		}

	}

	/* (non-Javadoc)
	 * @see wt.facade.cli.CommandPrinter#printUsage(java.io.PrintStream, wt.facade.cli.Command)
	 */
	@Override
	public void printUsage(PrintStream stream, Command cmd) {
		// The stream replaces the stored one for later calls too. The cmd argument only picks the
		// branch; the option text comes from the command held by this printer.
		this.setStream(stream);
		if (cmd == null) {
			printDefaultUsage();
			return;
		}
		printCommandUsage();
		printOptions();
	}

	/**
	 * Gets the cmd.
	 *
	 * @return the cmd
	 */
	public Command getCmd() {
		return cmd;
	}

	/**
	 * Sets the cmd.
	 *
	 * @param cmd the new cmd
	 */
	public void setCmd(Command cmd) {
		this.cmd = cmd;
	}

	/**
	 * Gets the lookup key.
	 *
	 * @return the lookup key
	 */
	public String getLookupKey() {
		return lookupKey;
	}

	/**
	 * Sets the lookup key.
	 *
	 * @param lookupKey the new lookup key
	 */
	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	/**
	 * Gets the stream.
	 *
	 * @return the stream
	 */
	public PrintStream getStream() {
		return stream;
	}

	/**
	 * Sets the stream.
	 *
	 * @param stream the new stream
	 */
	public void setStream(PrintStream stream) {
		this.stream = stream;
	}
}
