package wt.mail;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.method.RemoteMethodServer;
import wt.org.WTPrincipal;
import wt.pom.ObjectIsStaleException;
import wt.pom.UniquenessException;
import wt.queue.QueueHelper;
import wt.queue.ScheduleQueue;
import wt.queue.StandardQueueService;
import wt.queue.StatusInfo;
import wt.services.ManagerServiceFactory;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The MailQueueManager manages queueing methods for the mail tool
 * 
 */
public class MailQueueManager {
	/**
	 * All durations here are in milliseconds.
	 */
	private static long ONE_MINUTE = 60 * 1000;
	private static long ONE_HOUR = 60 * ONE_MINUTE;
	private static long TWO_HOURS = 2 * ONE_HOUR;

	public static final String EMAIL_QUEUE_NAME;
	public static final long EMAIL_QUEUE_TTL;
	public static final String MAIL_HOST;
	public static final String SMTP_USERNAME;
	public static final String SMTP_PASSWORD;

	static final boolean SERVER = RemoteMethodServer.ServerFlag;
	private static final String RESOURCE = "wt.mail.mailResource";
	private static WTProperties properties = null;

	private static final Logger MAIL_LOGGER = LogR.getLogger("wt.mail.message");

	/**
	 * Loads the mail tool settings from wt.properties and the optional
	 * wt.mail.properties file
	 */
	static {
		try {
			properties = new WTProperties(WTProperties.getLocalProperties());
			String props = properties.getProperty("wt.mail.properties");

			if (props != null) {
				// The optional file is loaded into the same properties object after wt.properties.
				// Its keys therefore replace same-named entries.
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(props));
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			}

			EMAIL_QUEUE_NAME = properties.getProperty("wt.mail.queueName", "EMailQueue");
			// The property is in hours. The default 24 gives 24 * 3,600,000 = 86,400,000 ms.
			EMAIL_QUEUE_TTL = properties.getProperty("wt.mail.queueTimeToLive", 24) * ONE_HOUR;

			MAIL_HOST = properties.getProperty("wt.mail.mailhost");
			SMTP_USERNAME = properties.getProperty("wt.mail.smtp.username");
			SMTP_PASSWORD = properties.getProperty("wt.mail.smtp.password");

			// mail.debug is the JavaMail debug switch. It is set JVM-wide, and only in the server
			// process.
			if (properties.getProperty("wt.mail.verboseTransport", false) && SERVER) {
				System.setProperty("mail.debug", "true");
			}
		} catch (Throwable e) {
			e.printStackTrace(System.err);
			// Any setup failure leaves the class unusable. Later references to it fail with
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Places a message in the asynchronous task queue
	 * 
	 * @param methodName
	 *            The name of the method to be reinvoked
	 * @param className
	 *            The email manager class name
	 * @param parameterTypes
	 *            The class parameters
	 * @param parameters
	 *            The method parameters
	 * @param expirationTime
	 *            The latest delivery time
	 * @param consecutiveFailures
	 *            The number of previously failures
	 * @param statusInfoCode
	 *            The code for the queue
	 * @param statusInfoMessage
	 *            The message for the queue
	 * @exception WTException
	 */
	protected static void queueMessage(String methodName, String className, Class[] parameterTypes, Object[] parameters, long expirationTime, int consecutiveFailures, String statusInfoCode, String statusInfoMessage)
			throws WTException {
		// Runs in a fresh session context with the administrator as effective principal. Both are
		// restored in the finally block.
		SessionContext prev = SessionContext.newContext();
		WTPrincipal prevEffective = SessionContext.setEffectivePrincipal(SessionHelper.manager.getAdministrator());

		try {
			WTPrincipal admin = SessionHelper.manager.getAdministrator();
			if (admin == null) {
				throw new WTException(RESOURCE, "10", null);
			}

			ScheduleQueue queue = (ScheduleQueue) QueueHelper.manager.getQueue(EMAIL_QUEUE_NAME, ScheduleQueue.class);
			if (queue == null) {
				if (MAIL_LOGGER.isDebugEnabled()) {
					MAIL_LOGGER.debug("EMailMessage create queue " + EMAIL_QUEUE_NAME);
				}
				try {
					// Another process may create the queue between the lookup and this call.
					// Either exception then means it exists, so it is looked up again.
					queue = ((StandardQueueService) ManagerServiceFactory.getDefault().getManager(StandardQueueService.class)).createScheduleQueue(EMAIL_QUEUE_NAME, true);
				} catch (ObjectIsStaleException e) {
					// queue already exists
					queue = (ScheduleQueue) QueueHelper.manager.getQueue(EMAIL_QUEUE_NAME, ScheduleQueue.class);
				} catch (UniquenessException e) {
					// queue already exists
					queue = (ScheduleQueue) QueueHelper.manager.getQueue(EMAIL_QUEUE_NAME, ScheduleQueue.class);
				}

				// don't retry failures on the email queue
				QueueHelper.manager.setExceptionRetries(queue, "0");
			}

			long executionTime;

			// if latest delivery time has expired, fail this message
			if (System.currentTimeMillis() >= expirationTime) {
				statusInfoCode = "FAILED";
				statusInfoMessage = "Latest delivery time exceeded";
			}

			executionTime = System.currentTimeMillis();

			if ("FAILED".equals(statusInfoCode)) {
				// FAILED entries run one minute from now, whatever the failure count.
				executionTime += ONE_MINUTE;
			} else if (consecutiveFailures > 0) {
				// back off from consecutive failures:
				// one minute per failure, at most two hours
				long backOff = consecutiveFailures * ONE_MINUTE;
				if (backOff > TWO_HOURS) {
					backOff = TWO_HOURS;
				}
				executionTime += backOff;
				if (executionTime > expirationTime) {
					// can't schedule past expiration time
					executionTime = expirationTime;
				}
			}

			Timestamp executionTimestamp = new Timestamp(executionTime);

			StatusInfo statusInfo = null;
			// A StatusInfo is attached only when a code or message is given. A message without a
			// code gets READY.
			if (statusInfoCode != null || statusInfoMessage != null) {
				statusInfo = new StatusInfo();
				if (statusInfoCode != null) {
					statusInfo.setCode(statusInfoCode);
				} else {
					statusInfo.setCode("READY");
				}
				if (statusInfoMessage != null) {
					statusInfo.setMessage(statusInfoMessage);
				}
			}

			queue.addEntry(admin, methodName, className, parameterTypes, parameters, executionTimestamp, statusInfo);
			if (MAIL_LOGGER.isDebugEnabled()) {
				MAIL_LOGGER.debug(methodName + " message added to queue " + EMAIL_QUEUE_NAME);
				if (statusInfoCode != null) {
					MAIL_LOGGER.debug(methodName + "     status: " + statusInfoCode);
				}
				MAIL_LOGGER.debug(methodName + " execute at: " + new Date(executionTime));
				MAIL_LOGGER.debug(methodName + "   deadline: " + new Date(expirationTime) + " (backoff " + consecutiveFailures + ")");
			}
		} catch (Exception exception) {
			// Non-WTException failures are wrapped, so callers see only WTException.
			if (exception instanceof WTException) {
				throw (WTException) exception;
			} else {
				throw new WTException(exception);
			}
		} finally {
			SessionContext.setEffectivePrincipal(prevEffective);
			SessionContext.setContext(prev);
		}
	}
}
