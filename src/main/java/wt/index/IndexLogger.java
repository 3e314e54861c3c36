package wt.index;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Logs how long the steps of an indexing request take, on the logger "wt.index.performance.<name>":
 * each logPerformance call names a step and the milliseconds since the previous step (or since the
 * logger was made). Steps are logged at INFO when info is set, else at DEBUG.
 */
public class IndexLogger {
	private final Logger logger;
	private final Level level;
	private long last = System.currentTimeMillis();

	public IndexLogger(String name, boolean info) {
		this.logger = LogR.getLogger("wt.index.performance." + name);
		this.level = info ? Level.INFO : Level.DEBUG;
	}

	public void logPerformance(String step) {
		long now = System.currentTimeMillis();
		if (logger.isEnabledFor(level)) {
			logger.log(level, step + ": " + (now - last) + " ms");
		}
		last = now;
	}
}
