/*
 * Runs a small WncCMD tool end to end. A properties file written under a temporary codebase
 * registers an echo command and a command with a private constructor under KEY. run executes the
 * tool while System.out is captured. The tests check the parsed result of valid command lines, the
 * messages printed for invalid ones, and that a command class that cannot be instantiated is
 * reported as CommandValidationException.
 */
package wt.facade.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.util.WTProperties;

/**
 * A tool finds its commands in cli.properties, parses and validates the options, prints the
 * usage and executes.
 */
class CliFrameworkTest {

	private static final String KEY = "test.cli.Tool";
	private static String savedCodebase;

	/**
	 * -n is required and must carry a value, -h takes its description from the WncCMDRB bundle,
	 * and mutexOptions makes -a and -o refuse to appear together.
	 */
	@CommandAttribute(name = "echo", description = "echo", optionsAttribute = {
			@OptionsAttribute(shortName = "h", longName = "help", description = "HELP_OPTION_DESCRIPTION", rbName = "wt.facade.cli.WncCMDRB"),
			@OptionsAttribute(shortName = "n", longName = "name", description = "name", hasArg = true, isArgValueRequired = true, isRequired = true),
			@OptionsAttribute(shortName = "a", longName = "all", description = "all", mutexOptions = "o"),
			@OptionsAttribute(shortName = "o", longName = "one", description = "one") })
	public static class EchoCommand extends AbstractCommand {
		public EchoCommand() {
			COMMAND_NAME = "echo";
		}

		@Override
		public void prepareCommand(Object object) {
		}

		@Override
		public Object execute() {
			CommandOption all = getDefinition().getOptions().get("a");
			// Takes the first value of -n and appends "+all" when -a is present, so "--name vault1
			// -a" returns "vault1+all".
			return getDefinition().getOptions().get("n").getArgValues()[0] + (all.isPresent() ? "+all" : "");
		}

		@Override
		public void showOutput(Object output) {
		}

		@Override
		public Logger getLogger() {
			return CRLogger.getInstance().getLogger();
		}
	}

	@CommandAttribute(name = "broken", description = "no public constructor")
	public static class BrokenCommand extends EchoCommand {
		/**
		 * A private constructor makes reflective instantiation fail, which is the case
		 * reflectionFailureIsAValidationError checks.
		 */
		private BrokenCommand() {
		}
	}

	static class Tool extends WncCMD {
		@Override
		protected String getLookupKey() {
			// The lookup key has to equal the key written into cli.properties, or the tool finds
			// none of the commands.
			return KEY;
		}
	}

	@BeforeAll
	static void codebase() throws Exception {
		Path dir = Paths.get("target", "test-cli-codebase", "wt", "facade", "cli");
		Files.createDirectories(dir);
		// Writes the line "test.cli.Tool=echo/<class>, broken/<class>", in ISO-8859-1 as
		// properties files are read; each entry pairs a command name with its class.
		Files.write(dir.resolve("cli.properties"), (KEY + "=echo/" + EchoCommand.class.getName() + ", broken/"
				+ BrokenCommand.class.getName() + "\n").getBytes("ISO-8859-1"));
		// The old codebase location is kept so that restore can put it back once all the tests
		// have run.
		savedCodebase = WTProperties.getLocalProperties().getProperty("wt.codebase.location");
		WTProperties.getLocalProperties().setProperty("wt.codebase.location",
				Paths.get("target", "test-cli-codebase").toAbsolutePath().toString());
	}

	@AfterAll
	static void restore() throws Exception {
		WTProperties.getLocalProperties().setProperty("wt.codebase.location", savedCodebase);
	}

	private static String run(Object[] result, String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so everything the tool prints reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			// Execute's return value goes into result[0], because run itself returns the printed
			// text.
			result[0] = new Tool().execute(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	void runsRegisteredCommandWithParsedOptions() {
		Object[] result = new Object[1];
		run(result, "echo", "--name", "vault1", "-a");
		assertEquals("vault1+all", result[0]);
		// The "--name=value" form is parsed too; without -a no suffix is added.
		run(result, "echo", "--name=v2");
		assertEquals("v2", result[0]);
	}

	@Test
	void refusesInvalidCommandLinesWithUsage() {
		Object[] result = new Object[1];
		String out = run(result, "echo", "-a");
		// For each invalid line, execute returns null and prints the reason together with the
		// usage.
		assertNull(result[0]);
		assertTrue(out.contains("Missing required option: -n"), out);
		assertTrue(out.contains("Usage:") && out.contains(" -n <name>"), out);

		out = run(result, "echo", "-n", "x", "-a", "-o");
		assertNull(result[0]);
		assertTrue(out.contains("cannot be used together"), out);

		out = run(result, "echo", "-n", "x", "-z");
		assertNull(result[0]);
		assertTrue(out.contains("Invalid option: -z"), out);

		// An unknown command name prints an error; its result is not checked.
		out = run(result, "nosuch");
		assertTrue(out.contains("Invalid command: nosuch"), out);
	}

	@Test
	void reflectionFailureIsAValidationError() {
		// Called without the Tool, so that the exception reaches assertThrows instead of being
		// printed as the cases above are.
		CRCommandProcessor processor = new CRCommandProcessor(KEY);
		assertThrows(CommandValidationException.class, () -> processor.processCommand(new String[] { "broken" }));
	}
}
