package wt.fv.uploadtocache;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Logging of the upload-to-cache classes: development traces and errors go to the
 * "wt.fv.uploadtocache" logger, exceptions with the place they were caught.
 */
public class LogHelper {
	private static final Logger logger = LogR.getLogger("wt.fv.uploadtocache");

	/** Whether the upload-to-cache classes log their development traces. */
	public static final boolean VERBOSE = logger.isDebugEnabled();

	public static void devLog(String msg) {
		if (logger.isDebugEnabled()) {
			logger.debug(msg);
		}
	}

	public static void devError(String msg) {
		logger.error(msg);
	}

	public static void devExc(Throwable t, String msg) {
		logger.debug(msg, t);
	}

	public static void logExc(Throwable t, String msg) {
		logger.error(msg, t);
	}

	public static void userExc(Throwable t, String msg) {
		logger.error(msg, t);
	}

	/**
	 * Logs an error reported to the user with a bundle key and its arguments.
	 */
	public static void userExc(Throwable t, String resource, String key) {
		logger.error(new wt.util.WTMessage(resource, key, null).getLocalizedMessage(), t);
	}

	/**
	 * Stops the request (an IllegalStateException, logged) when a condition the upload code relies on does not hold.
	 */
	public static void assertTrue(boolean condition) {
		if (!condition) {
			IllegalStateException failed = new IllegalStateException("Assertion failed");
			logger.error("Assertion failed", failed);
			throw failed;
		}
	}
}
