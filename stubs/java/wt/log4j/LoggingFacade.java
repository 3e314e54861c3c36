// Stand-in for the platform's logging facade used by code that also runs on clients.
package wt.log4j;

import org.apache.log4j.Logger;

public class LoggingFacade {
	public static LoggerFacade getLogger(String name) {
		return new LoggerFacade(LogR.getLogger(name));
	}

	public static final class LoggerFacade {
		public enum Level {
			ALL(org.apache.log4j.Level.ALL), TRACE(org.apache.log4j.Level.TRACE), DEBUG(org.apache.log4j.Level.DEBUG),
			INFO(org.apache.log4j.Level.INFO), WARN(org.apache.log4j.Level.WARN), ERROR(org.apache.log4j.Level.ERROR),
			FATAL(org.apache.log4j.Level.FATAL), OFF(org.apache.log4j.Level.OFF);

			final org.apache.log4j.Level level;

			Level(org.apache.log4j.Level level) {
				this.level = level;
			}
		}

		private final Logger logger;

		LoggerFacade(Logger logger) {
			this.logger = logger;
		}

		public boolean isEnabledFor(Level level) {
			return logger.isEnabledFor(level.level);
		}

		public void setLevel(Level level) {
			logger.setLevel(level.level);
		}

		public void debug(Object msg) {
			logger.debug(msg);
		}

		public void info(Object msg) {
			logger.info(msg);
		}

		public void warn(Object msg) {
			logger.warn(msg);
		}

		public void error(Object msg) {
			logger.error(msg);
		}

		public void error(Object msg, Throwable t) {
			logger.error(msg, t);
		}
	}
}
