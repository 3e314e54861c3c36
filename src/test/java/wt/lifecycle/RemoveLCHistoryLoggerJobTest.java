/*
 * Checks that the logger buffers output under a mode name and, on its first stop, writes it to a
 * mode-prefixed .log file in wt.logs.dir followed by a Writing to file line. The nanoTime suffix
 * makes the mode unique, so files from earlier runs never match the filter.
 */
package wt.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.lifecycle.utility.helper.RemoveLCHistoryLogger;
import wt.util.WTProperties;

/** The remove-history logger writes what it buffered to a log under wt.logs.dir once. */
class RemoveLCHistoryLoggerJobTest {
	@Test
	void logsToFileAndStopsOnlyOnce() throws Exception {
		// mkdirs makes sure the directory exists before the logger writes into it; when it already
		// exists, mkdirs returns false and nothing fails.
		File logs = new File(WTProperties.getLocalProperties().getProperty("wt.logs.dir"));
		logs.mkdirs();
		String mode = "lchistory" + System.nanoTime();
		RemoveLCHistoryLogger logger = new RemoveLCHistoryLogger();
		logger.startLogging(mode);
		logger.output("state=RELEASED objects=2");
		logger.stopLogging();
		// a second stop finds nothing buffered and writes nothing
		logger.stopLogging();

		File[] files = logs.listFiles((d, n) -> n.startsWith(mode + "-") && n.endsWith(".log"));
		assertEquals(1, files.length, Arrays.toString(files));
		String text = Files.readString(files[0].toPath());
		assertTrue(text.startsWith("state=RELEASED objects=2\nWriting to file: "), text);
		// Exactly two lines, the buffered text and the file notice, shows the second stop added
		// nothing.
		assertEquals(2, text.split("\n").length, text);
		// The file is removed so the directory does not gain one log per run.
		files[0].delete();
	}
}
