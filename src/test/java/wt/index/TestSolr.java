package wt.index;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import wt.util.WTProperties;

/**
 * Test support: one Solr server for the test JVM (bin/solr run: Solr 9 in a child JVM, stopped with the test
 * JVM) on a fresh Solr home under target/ and a free loopback port, which is put into the settings
 * (wt.index.solrPort) before the index classes read them. Answers the port.
 */
final class TestSolr {
	private static int port;

	static synchronized int get() throws Exception {
		if (port == 0) {
			WTProperties props = WTProperties.getLocalProperties();
			int free;
			try (ServerSocket s = new ServerSocket(0)) {
				free = s.getLocalPort();
			}
			Path home = Files.createTempDirectory(Files.createDirectories(Path.of("target", "solr-tests")), "home");
			File log = home.resolve("solr.log").toFile();
			ProcessBuilder pb = new ProcessBuilder("bin/solr", "run", home.toString()).redirectErrorStream(true).redirectOutput(log);
			pb.environment().put("WT_JAVA_OPTS", "-Dwt.index.solrPort=" + free);
			Process solr = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(solr::destroy));
			long end = System.currentTimeMillis() + 600_000; // a first run resolves the Solr project with Maven
			while (!Files.readString(log.toPath()).contains("Solr ready")) {
				if (!solr.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException("Solr did not start: " + Files.readString(log.toPath()));
				}
				Thread.sleep(200);
			}
			props.setProperty("wt.index.solrPort", Integer.toString(free));
			port = free;
		}
		return port;
	}
}
