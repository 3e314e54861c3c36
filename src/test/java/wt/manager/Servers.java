/*
 * Sets up a throwaway home under target/ whose codebase holds copies of wt.properties and
 * log4j.properties and a generated service.properties. It picks a free port and points this JVM's
 * wt.home, wt.codebase.location and wt.manager.port at them, keeping the earlier values for close
 * to restore. The java method builds each child command line from those same values, so children
 * and this JVM share one setup. start launches a server and waits for its ready line in its log,
 * while run and runWith launch a tool and return its output. Call startBoth and later close, which
 * stops the method server before the manager.
 */
package wt.manager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the server manager and a method server as child JVMs on a free loopback port, with a
 * copy of codebase/ whose service.properties registers the test's StandardEchoService (tests of
 * other parts may use it to run a tool against running servers).
 */
public final class Servers implements AutoCloseable {
	private static final String[] SETTINGS = { "wt.home", "wt.codebase.location", "wt.manager.port" };
	/**
	 * Keeps null for a property that was unset, so close clears it in place of setting it.
	 */
	private final java.util.Map<String, String> previous = new java.util.HashMap<>();
	public final Path home;
	public final Path codebase;
	public final int port;
	public Process manager;
	public Process method;

	public Servers() throws Exception {
		home = Files.createTempDirectory(new File("target").toPath(), "servers");
		codebase = home.resolve("codebase");
		Files.createDirectories(codebase);
		for (String f : new String[] { "wt.properties", "log4j.properties" }) {
			Files.copy(Path.of("codebase", f), codebase.resolve(f), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.writeString(codebase.resolve("service.properties"),
				"wt.services.service.1999=wt.method.EchoService/wt.method.StandardEchoService\n");
		// The port is read from a socket that is closed at once, leaving the port free for the
		// server manager to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		for (String key : SETTINGS) {
			previous.put(key, System.getProperty(key));
		}
		System.setProperty("wt.home", home.toString());
		System.setProperty("wt.codebase.location", codebase.toString());
		System.setProperty("wt.manager.port", Integer.toString(port));
		// Reset so WTProperties reads the new home, codebase and port in this JVM.
		wt.util.WTProperties.reset();
	}

	List<String> java(String mainClass, String... args) {
		// Uses the running JVM's java executable and classpath and passes the settings as -D
		// options. The returned list can be changed, which runWith relies on to insert options.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dwt.home=" + home, "-Dwt.codebase.location=" + codebase,
				"-Dwt.manager.port=" + port, "-Dlog4j.configuration=file:" + codebase.resolve("log4j.properties"),
				"-Dwt.logs.dir=" + home, "-Dwt.manager.serviceName=MethodServer", mainClass));
		cmd.addAll(List.of(args));
		return cmd;
	}

	Process start(String name, String mainClass) throws Exception {
		File log = home.resolve(name + ".log").toFile();
		// Output and errors go to <name>.log in the home folder, the file that the loop below and
		// the log method read.
		Process p = new ProcessBuilder(java(mainClass)).redirectErrorStream(true).redirectOutput(log).start();
		long end = System.currentTimeMillis() + 60000;
		// Polls every 100 ms until the log holds "<name> ready"; it throws with the log text if
		// the process exits or 60 seconds pass first.
		while (!log(name).contains(name + " ready")) {
			if (!p.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException(name + " did not start:\n" + log(name));
			}
			Thread.sleep(100);
		}
		return p;
	}

	public String log(String name) throws IOException {
		Path p = home.resolve(name + ".log");
		// Gives an empty string before the child has created its log, so polling can begin at
		// once.
		return Files.exists(p) ? Files.readString(p, StandardCharsets.UTF_8) : "";
	}

	/** Runs a tool class to its end and gives its output. */
	public String run(String mainClass, String... args) throws Exception {
		Process p = new ProcessBuilder(java(mainClass, args)).redirectErrorStream(true).start();
		// All output is read to end of stream before waiting, so the child never blocks on a full
		// pipe; the wait is then capped at 60 seconds.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		return out;
	}

	public Servers startBoth() throws Exception {
		manager = start("ServerManager", "wt.manager.ServerManagerMain");
		method = start("MethodServer", "wt.method.MethodServerMain");
		return this;
	}

	@Override
	public void close() throws Exception {
		// The method server is stopped before the manager, and each is given up to 10 seconds to
		// exit.
		for (Process p : new Process[] { method, manager }) {
			if (p != null && p.isAlive()) {
				p.destroy();
				p.waitFor(10, TimeUnit.SECONDS);
			}
		}
		previous.forEach((key, value) -> {
			if (value == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, value);
			}
		});
		wt.util.WTProperties.reset();
	}

	/** A copy of codebase/ whose service.properties holds the given lines instead of the echo service. */
	public Servers(String... serviceLines) throws Exception {
		// this() writes the echo service line first; the line below then replaces the whole file.
		this();
		Files.writeString(codebase.resolve("service.properties"), String.join("\n", serviceLines) + "\n");
	}

	/** Runs a tool class to its end with extra JVM options (-Dwt.auth.user=...) and gives its output. */
	public String runWith(List<String> jvmOptions, String mainClass, String... args) throws Exception {
		List<String> cmd = java(mainClass, args);
		// Inserted at index 1, right after the java executable, so they act as JVM options and not
		// as arguments to the main class.
		cmd.addAll(1, jvmOptions);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		// The child's exit code is appended to the output as "exit <code>".
		return out + "exit " + p.exitValue();
	}
}
