package wt.ixb.publicforhandlers;

import org.apache.log4j.Logger;

import wt.ixb.logging.IxLog4jLogger;
import wt.ixb.logging.IxLoggingIfc;
import wt.ixb.publicforapps.ApplicationExportHandler;
import wt.ixb.publicforapps.ApplicationImportHandler;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Logging of exports and imports. User messages (keys of the ixbResource bundle with their
 * inserts and an importance level) go to the application handler of the log environment the
 * current thread runs in, and to the log; developer messages and exceptions go to the log only.
 * A log environment is started by the outermost export or import on a thread and ended by it;
 * nested starts on the same thread leave the outer one in place.
 */
public class LogHelper {

	public static final String RESOURCE = ixbResource.class.getName();

	/** Importance of a user message given without a level. */
	public static final int DEFAULT_LEVEL = 50;

	public static final int ERROR_LEVEL = 100;

	/** Debugging of import/export (setting wt.ixb.debug): registries are read again on each use. */
	public static final boolean DEBUG = readDebug();

	private static boolean readDebug() {
		try {
			return wt.util.WTProperties.getLocalProperties().getProperty("wt.ixb.debug", false);
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private static final Logger LOGGER = LogR.getLogger("wt.ixb");

	private static final Logger THREAD_LOGGER = LogR.getLogger("wt.ixb.thread");

	private static final ThreadLocal<Object> ENVIRONMENT = new ThreadLocal<Object>();

	private static final ThreadLocal<String> LOG_NAME = new ThreadLocal<String>();

	/** An import/export failure with a message from a resource bundle. */
	public static class IxbException extends WTException {

		private static final long serialVersionUID = 1L;

		public IxbException() {
		}

		public IxbException(String resourceBundle, String key, Object[] args) {
			super(resourceBundle, key, args);
		}

		public IxbException(Throwable cause, String resourceBundle, String key, Object[] args) {
			super(cause, resourceBundle, key, args);
		}
	}

	/** An imported object whose number is already taken by another object. */
	public static class IxbNumberConflictException extends IxbException {

		private static final long serialVersionUID = 1L;

		public IxbNumberConflictException() {
			super(RESOURCE, "number_conflict", null);
		}
	}

	/** A failure reported to the user with a plain message. */
	public static class IxbUserException extends WTException {

		private static final long serialVersionUID = 1L;

		public IxbUserException(String message) {
			super(message);
		}
	}

	/**
	 * Makes the handler the receiver of user messages on this thread.
	 *
	 * @return true if this call started the environment (and must end it), false if one was
	 *         already running
	 */
	public static boolean startIxbLogEnvironment(ApplicationExportHandler handler) {
		return start(handler);
	}

	public static boolean startIxbLogEnvironment(ApplicationImportHandler handler) {
		return start(handler);
	}

	/** As startIxbLogEnvironment(handler), naming the log the messages go to (such as a preview log). */
	public static boolean startIxbLogEnvironment(ApplicationImportHandler handler, String logName) {
		boolean started = start(handler);
		if (started) {
			LOG_NAME.set(logName);
		}
		return started;
	}

	/** The name given to the running log environment, or null. */
	public static String getLogEnvironmentName() {
		return LOG_NAME.get();
	}

	private static boolean start(Object handler) {
		if (ENVIRONMENT.get() != null) {
			return false;
		}
		ENVIRONMENT.set(handler);
		return true;
	}

	/** Ends the environment if the matching start began it. */
	public static void finishIxbLogEnvironment(boolean started) {
		if (started) {
			ENVIRONMENT.remove();
			LOG_NAME.remove();
		}
	}

	public static Object getLogEnvironmentHandler() {
		return ENVIRONMENT.get();
	}

	public static void userLog(String key) throws WTException {
		store(RESOURCE, key, null, DEFAULT_LEVEL);
	}

	/** A message that cannot be handed to the log environment's handler goes to the log only. */
	public static void userLog(String key, String insert) {
		try {
			store(RESOURCE, key, new Object[] { insert }, DEFAULT_LEVEL);
		} catch (WTException e) {
			devExc(e, "userLog " + key);
		}
	}

	public static void userLog(String key, String insert, int level) {
		try {
			store(RESOURCE, key, new Object[] { insert }, level);
		} catch (WTException e) {
			devExc(e, "userLog " + key);
		}
	}

	public static void userLog(String key, String insert1, String insert2, int level) throws WTException {
		store(RESOURCE, key, new Object[] { insert1, insert2 }, level);
	}

	public static void userLog(String resourceBundle, String key, Object[] inserts) {
		try {
			store(resourceBundle, key, inserts, DEFAULT_LEVEL);
		} catch (WTException e) {
			devExc(e, "userLog " + key);
		}
	}

	/**
	 * A message of the given bundle (class or name; this package's bundle when null) or, without
	 * a message id, the key with the text.
	 */
	public static void userLog(String key, Object text, Object resourceBundle, String messageId, Object[] inserts) throws WTException {
		if (messageId == null) {
			store(RESOURCE, key, new Object[] { text }, DEFAULT_LEVEL);
		} else {
			String rb = resourceBundle == null ? RESOURCE
					: resourceBundle instanceof Class ? ((Class) resourceBundle).getName() : resourceBundle.toString();
			store(rb, messageId, inserts, DEFAULT_LEVEL);
		}
	}

	public static void userWarning(String key, Object... inserts) throws WTException {
		store(RESOURCE, key, inserts, DEFAULT_LEVEL);
	}

	public static void userError(String key) throws WTException {
		store(RESOURCE, key, null, ERROR_LEVEL);
	}

	public static void userError(String key, String insert) throws WTException {
		store(RESOURCE, key, new Object[] { insert }, ERROR_LEVEL);
	}

	public static void userError(String key, Object[] inserts) throws WTException {
		store(RESOURCE, key, inserts, ERROR_LEVEL);
	}

	public static void userExc(Exception e, String resourceBundle, String key) throws WTException {
		LOGGER.error(WTMessage.getLocalizedMessage(resourceBundle, key, null), e);
		store(resourceBundle, key, new Object[] { e.getLocalizedMessage() }, ERROR_LEVEL);
	}

	private static void store(String resourceBundle, String key, Object[] inserts, int level) throws WTException {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(WTMessage.getLocalizedMessage(resourceBundle, key, inserts));
		}
		Object handler = ENVIRONMENT.get();
		if (handler instanceof ApplicationExportHandler) {
			((ApplicationExportHandler) handler).storeLogMessage(resourceBundle, key, inserts, level);
		} else if (handler instanceof ApplicationImportHandler) {
			((ApplicationImportHandler) handler).storeLogMessage(resourceBundle, key, inserts, level);
		}
	}

	public static void devLog(String message) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(message);
		}
	}

	public static void devError(String message) {
		LOGGER.error(message);
	}

	public static void threadLog(String message) {
		if (THREAD_LOGGER.isDebugEnabled()) {
			THREAD_LOGGER.debug(message);
		}
	}

	public static void devExc(Throwable e, String where) {
		LOGGER.error(where, e);
	}

	public static void logExc(Throwable e, String where) {
		LOGGER.error(where, e);
	}

	/**
	 * Logs the failure of a whole export or import and tells the user through the handler.
	 */
	public static void devExcFinalize(Throwable e, String where, Object handler) throws WTException {
		LOGGER.error(where, e);
		Object[] inserts = { e.getLocalizedMessage() };
		if (handler instanceof ApplicationExportHandler) {
			((ApplicationExportHandler) handler).storeLogMessage(RESOURCE, "9", inserts, ERROR_LEVEL);
		} else if (handler instanceof ApplicationImportHandler) {
			((ApplicationImportHandler) handler).storeLogMessage(RESOURCE, "9", inserts, ERROR_LEVEL);
		}
	}

	/** Fails when a condition the code relies on does not hold. */
	public static void assertValue(boolean condition) throws WTException {
		if (!condition) {
			throw new WTException("Assertion failed");
		}
	}

	public static void assertTrue(boolean condition) throws WTException {
		assertValue(condition);
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	/** The import/export logger of a class, with sub-loggers by category. */
	public static IxLoggingIfc getLogger(Class c) {
		return new IxLog4jLogger(c.getName());
	}
}
