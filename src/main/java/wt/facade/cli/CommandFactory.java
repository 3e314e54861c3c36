package wt.facade.cli;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import wt.util.WTProperties;

/**
 * The Class CommandFactory.
 */

public class CommandFactory {

	/** The commands. */
	HashMap<String, CommandContainer> commands;

	/** The cli property file. */
	private String CLI_PROPERTY_FILE = "cli.properties";

	/** The command pair list. */
	private static String commandPairList;

	/** The cli properties. */
	private Properties cliProperties = new Properties();

	/**
	 * Gets the commands.
	 *
	 * @return the commands
	 */
	public HashMap<String, CommandContainer> getCommands() {
		return commands;
	}

	/**
	 * Instantiates a new command factory.
	 *
	 * @param lookupKey the lookup key
	 */
	CommandFactory(String lookupKey) {

		// Every construction re-reads cli.properties from disk and reloads the listed classes.
		commands = new HashMap<String, CommandContainer>();		
		try {
			String wtproperties = getCliPropertiesFilePath();
			// This error, like every other failure in this block, is caught below, printed and
			// rethrown wrapped in ExceptionInInitializerError. Because that is an Error, callers
			// catching Exception do not see it.
			if (!new File(wtproperties).exists()) throw new ExceptionInInitializerError("cli.properties not found.");
			FileInputStream propsFile = new FileInputStream(wtproperties);
			try {
				cliProperties.load(propsFile);
			} finally {
				propsFile.close();
			}
			// commandPairList is static, so the most recently constructed factory overwrites it
			// for all instances.
			commandPairList = cliProperties.getProperty(lookupKey);
			if((commandPairList==null)||commandPairList.isEmpty()) {
				// With no entry for lookupKey the map stays empty, and getCommand returns null for
				// every name.
				System.err.println("No properties declared in wt.properties");
			} else {
				// The value holds comma-separated "name/fully.qualified.Class" pairs, each part
				// trimmed, e.g. "run/pkg.RunCmd, all/pkg.AllCmd" gives two entries. A pair without
				// "/" throws ArrayIndexOutOfBoundsException, which fails the whole factory.
				String [] commandPairs = commandPairList.split(",");
				for (String onePair : commandPairs) {
					String[] singleCommandPair = onePair.split("/");
					String commandName = singleCommandPair[0].trim();
					String qualifiedClassName = singleCommandPair[1].trim();
					// Pairs whose name or class is empty after trimming are skipped. A repeated
					// name keeps the later class.
					if(commandName!=null && !commandName.isEmpty() && qualifiedClassName!=null && !qualifiedClassName.isEmpty()) {
						CommandContainer container = processAnnotations(commandName, qualifiedClassName);
						// Classes without @CommandAttribute are left out silently, so their names
						// later report as invalid commands.
						if(container != null) {
							commands.put(commandName, container);
						}
					}
				}
			}
		} catch (Throwable t) {
			System.err.println("Error initializing " + CommandFactory.class.getName());
			t.printStackTrace(System.err);
			throw new ExceptionInInitializerError(t);

		}
	}

	/**
	 * Gets the cli properties file path.
	 *
	 * @return the cli properties file path
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private String getCliPropertiesFilePath() throws IOException {		
		// Resolves to <wt.codebase.location>/wt/facade/cli/cli.properties.
		String codebase = WTProperties.getLocalProperties().getProperty("wt.codebase.location");
		return codebase + File.separatorChar+ "wt" + File.separatorChar + "facade" + File.separatorChar + "cli" + File.separatorChar + CLI_PROPERTY_FILE;
	}

	/**
	 * Process annotations.
	 *
	 * @param commandName the command name
	 * @param qualifiedClassName the qualified class name
	 * @return the command container
	 * @throws ClassNotFoundException the class not found exception
	 */
	private CommandContainer processAnnotations(String commandName, String qualifiedClassName)
			throws ClassNotFoundException {

		// An unknown class name throws ClassNotFoundException, which fails the whole factory
		// rather than skipping one entry.
		Class<?> class1 = Class.forName(qualifiedClassName);

		Annotation attribute = class1.getAnnotation(CommandAttribute.class);
		HashMap<String, wt.facade.cli.CommandOption> optionsMap = new HashMap<String, wt.facade.cli.CommandOption>();
		if (attribute instanceof CommandAttribute) {
			CommandAttribute command = (CommandAttribute) attribute;
			String[] compositeKey = command.composite();
			// consists composite
			if((compositeKey!=null)&&(compositeKey.length!=0)&&(!compositeKey[0].equals(""))) {
				return new CommandContainer(class1, optionsMap, true, compositeKey);
			}
			OptionsAttribute[] annotatedOptions = command.optionsAttribute();
			for (OptionsAttribute opsAtt : annotatedOptions) {
				wt.facade.cli.CommandOption commandOption = new wt.facade.cli.CommandOption(opsAtt.shortName(), opsAtt.longName(), opsAtt.isRequired(),
						opsAtt.hasArg(),opsAtt.isArgValueRequired(), opsAtt.description(), opsAtt.rbName(),
						tokenize(opsAtt.mutexOptions()));
				// Options are keyed by short name, so two options sharing a short name keep only
				// the later one.
				optionsMap.put(opsAtt.shortName(), commandOption);
			}
			return new CommandContainer(class1, optionsMap, false, compositeKey);
		}

		return null;
	}

	/**
	 * Gets the command.
	 *
	 * @param commandName the command name
	 * @return the command
	 * @throws InstantiationException the instantiation exception
	 * @throws IllegalAccessException the illegal access exception
	 * @throws NoSuchMethodException the no such method exception
	 * @throws SecurityException the security exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws InvocationTargetException the invocation target exception
	 */
	public Command getCommand(String commandName)
			throws InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException,
			IllegalArgumentException, InvocationTargetException {

		// Unknown names and an empty registry both yield null, which CRCommandProcessor reports as
		// an invalid command.
		if (getCommands().size() < 1) return null;
		Command command = null;
		CommandContainer container = getCommands().get(commandName);
		if(container == null) return null;
		if(container.isComposite()) {
			String [] compositeCommandNames = container.getCompositeCommandArray();
			List<Command> individualCommands = new ArrayList<Command>();
			for (String instance : compositeCommandNames) {
				// Every constituent must be registered under the same lookup key. One missing name
				// makes the whole composite unavailable.
				if(commands.containsKey(instance)) {
					CommandContainer contanier = getCommands().get(instance);							
					// Each call creates new instances, so each class needs an accessible
					// no-argument constructor.
					Command individualCommand = (Command) contanier.getClazz().newInstance();
					individualCommand.setOptions(contanier.getCommandHash());
					individualCommands.add(individualCommand);
				} else {
					System.err.println("The indivudual constituent command "+instance+" is not registered");
					return null;
				}
			}	
			// construct the composite command with the individual commands.
			command = (Command) container.getClazz().newInstance();
			((CompositeCommand) command).setIndividualCommands(individualCommands);
			// populate the commands options for composite command
			((CompositeCommand) command).populateCompositeOptions(container.getCommandHash());
		} else {
			command = (Command) container.getClazz().newInstance();
			command.setOptions(container.getCommandHash());
		}

		return command;
	}

	/**
	 * Gets the command names.
	 *
	 * @return the command names
	 */
	public Set<String> getCommandNames() {
		// This is a live view of the registry, not a copy.
		return commands.keySet();
	}

	/**
	 * Tokenize.
	 *
	 * @param mutexOptions the mutex options
	 * @return the string[]
	 */
	private String[] tokenize(String mutexOptions) {
		String[] options = null;
		if ((mutexOptions != null) && (!mutexOptions.isEmpty())) {
			// "b:c" gives {"b","c"}. Null or empty input gives null, which CLIPrinter treats as no
			// mutex group.
			options = mutexOptions.split(":");
		}
		return options;
	}

	/**
	 * The Class CommandContainer.
	 */
	private class CommandContainer {

		/** The clazz. */
		private Class clazz;

		/** The command hash. */
		private HashMap<String, CommandOption> commandHash;

		/** The is composite. */
		private boolean isComposite;

		/** The composite commands. */
		private String[] compositeCommands;

		/**
		 * Instantiates a new command container.
		 *
		 * @param clas the clas
		 * @param commandsHash the commands hash
		 * @param composite the composite
		 * @param compositeCommand the composite command
		 */
		public CommandContainer(Class clas, HashMap<String, CommandOption> commandsHash, boolean composite, String[] compositeCommand) {

			clazz = clas;
			commandHash = commandsHash;
			isComposite = composite;
			compositeCommands = compositeCommand;
		}

		/**
		 * Gets the clazz.
		 *
		 * @return the clazz
		 */
		public Class getClazz() {
			return clazz;
		}
		
		/**
		 * Gets the command hash.
		 *
		 * @return the command hash
		 */
		public HashMap<String, CommandOption> getCommandHash() {
			return commandHash;
		}
		
		/**
		 * Checks if is composite.
		 *
		 * @return true, if is composite
		 */
		public boolean isComposite() {
			return isComposite;
		}

		/**
		 * Gets the composite command array.
		 *
		 * @return the composite command array
		 */
		public String[] getCompositeCommandArray() {
			return compositeCommands;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {

			return "("+clazz.toString()+", "+commandHash.toString()+")";
		}

	}

}
