package wt.facade.cli;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import wt.util.WTMessage;

/**
 * The console logger of the command line tools: what a command reports through it is shown to
 * the user on standard output.
 */
public final class CRLogger {

	private static final CRLogger INSTANCE = new CRLogger();

	private final Logger logger;

	private CRLogger() {
		logger = Logger.getLogger(CRLogger.class.getName());
		logger.setAdditivity(false);
		logger.setLevel(Level.DEBUG);
		if (!logger.getAllAppenders().hasMoreElements()) {
			ConsoleAppender console = new ConsoleAppender();
			console.setLayout(new PatternLayout("%m%n"));
			console.setTarget(ConsoleAppender.SYSTEM_OUT);
			// writes to whatever System.out is at the time of the message
			console.setFollow(true);
			console.activateOptions();
			logger.addAppender(console);
		}
	}

	public static CRLogger getInstance() {
		return INSTANCE;
	}

	public Logger getLogger() {
		return logger;
	}

	public String getMessage(String resource, String key, Object[] args) {
		return WTMessage.getLocalizedMessage(resource, key, args);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(String message) {
		logger.error(message);
	}
}
