// Stand-in for the platform's CAD data management logger: a log4j logger named by the class.
package wt.epm.util.log;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public final class EPMLogger {
	private final Logger logger;

	private EPMLogger(Logger logger) {
		this.logger = logger;
	}

	public static EPMLogger getLogger(Class c) {
		return new EPMLogger(LogR.getLogger(c.getName()));
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public void trace(Object message) {
		logger.trace(message);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		logger.debug(message);
	}
}
