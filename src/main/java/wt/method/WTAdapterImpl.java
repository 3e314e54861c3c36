/*
 * Runs an Info*Engine request, either a single webject or a named task, inside a Windchill
 * MethodContext bound to the requesting user. processRequest finds, resumes (through a SESSION_ID
 * parameter) or creates that context, resolves the user with getUser, switches the session user
 * when it differs, and stores feedback and locale values before dispatching to processWebject or
 * processTask. Its finally block undoes the user switch and then either restores a reused
 * context's earlier values or passes a new context to checkSession. checkSession either
 * unregisters the context or parks it under a ContextManager thread, which rolls back nested
 * transactions and unregisters it after MAX_SESSION_IDLE seconds. A context's thread field marks
 * ownership: a ContextManager owner means the session is idle, and handovers synchronize on the
 * context itself.
 */
package wt.method;

import com.infoengine.au.NamingService;
import com.infoengine.au.PropertyListener;
import com.infoengine.log.LogWriter;
import com.infoengine.object.IeCollection;
import com.infoengine.object.IeMultipartInputStream;
import com.infoengine.object.IeMultipartOutputStream;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Request;
import com.infoengine.object.factory.Task;
import com.infoengine.object.factory.Webject;
import com.infoengine.procunit.IELocaleFinder;
import com.infoengine.procunit.IeCertificateRetriever;
import com.infoengine.procunit.IeMultithreadedProcessor;
import com.infoengine.util.IEException;
import com.infoengine.util.IeContext;
import com.ptc.core.util.feedback.common.FeedbackSpec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.adapter.NestedTransaction;
import wt.adapter.WebjectUser;
import wt.auth.AuthenticationServer;
import wt.federation.StandardFederationService;
import wt.httpgw.LanguagePreference;
import wt.log4j.LogR;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTRuntimeException;

/**
 * Info*Engine processor which executes webjects and tasks within a Windchill method context.
 */
public class WTAdapterImpl implements IeMultithreadedProcessor, IeCertificateRetriever, PropertyListener {
	/**
	 * Resource bundle containing this adapter's internationalized messages.
	 */
	private static final String RESOURCE = "wt.adapter.adapterResource";

	/**
	 * Name of class used to retrieve a delegate for a webject.
	 */
	private static final String DELEGATE_FACTORY = "com.ptc.core.adapter.server.impl.WebjectDelegateFactory";

	/**
	 * Name of class used to invoke a delegate for a webject.
	 */
	private static final String DELEGATE_TYPE = "com.ptc.core.adapter.server.impl.TypeAwareWebjectDelegate";

	/**
	 * Name of context state holding current (thread-specific) Locale object.
	 */
	public static final String LOCALE_KEY = "com.infoengine.locale";

	/**
	 * Name of context state holding current container object.
	 */
	public static final String SESSION_CONTAINER_KEY = "com.infoengine.container";

	/**
	 * Name of context state holding name of authenticated user.
	 */
	public static final String SESSION_USER_KEY = "com.infoengine.user";

	/**
	 * Name of context state holding current transaction for user context.
	 */
	public static final String SESSION_TRANSACTION_KEY = "com.infoengine.trx";

	/**
	 * Number of seconds that a session may remain idle, before being terminated.
	 */
	private static int MAX_SESSION_IDLE;

	/**
	 * Used for all general adapter information.
	 */
	private static final Logger adapterLogger = LogR.getLogger("wt.adapter.verbose");

	/**
	 * Used to log adapter exceptions.
	 */
	private static final Logger exceptionLogger = LogR.getLogger("wt.adapter.exception");

	/**
	 * Used to log verbose adapter session information.
	 */
	private static final Logger sessionLogger = LogR.getLogger("wt.adapter.session");

	/**
	 * Used to log verbose webject definitions.
	 */
	private static final Logger webjectLogger = LogR.getLogger("wt.adapter.webject");

	/**
	 * The default username for non-authenticated requests.
	 */
	private static String DEFAULT_USER;

	/**
	 * Reflective handle for web interface delegate factory method.
	 */
	private static Method factoryMethod;

	/**
	 * Reflective handle for webject invoke delegate method.
	 */
	private static Method invokeMethod;

	/**
	 * Whether this class has been initialized.
	 */
	private static Boolean initialized = new Boolean(false);

	// read adapter properties and resolve the delegate methods once
	static {

		// Any failure here, such as a missing delegate class or method, is rethrown as
		// ExceptionInInitializerError, so the class cannot be loaded and no request can be
		// processed.
		try {
			WTProperties wtProperties = WTProperties.getLocalProperties();
			// When wt.adapter.defaultUser is unset, DEFAULT_USER stays null and requests with no
			// resolvable user run under whatever principal the current session already has.
			DEFAULT_USER = wtProperties.getProperty("wt.adapter.defaultUser", null);
			// The value is in seconds; ContextManager multiplies it by 1000, so the default of 60
			// gives an idle window of 60000 msec.
			MAX_SESSION_IDLE = wtProperties.getProperty("wt.adapter.maxSessionIdleTime", 60);

			// check for verbose logging options
			if (wtProperties.getProperty("wt.adapter.verbose", false))
				adapterLogger.setLevel(Level.ALL);
			if (wtProperties.getProperty("wt.adapter.verboseException", false))
				exceptionLogger.setLevel(Level.ALL);
			if (wtProperties.getProperty("wt.adapter.verboseSession", false))
				sessionLogger.setLevel(Level.ALL);
			if (wtProperties.getProperty("wt.adapter.verboseWebject", false))
				webjectLogger.setLevel(Level.ALL);

			// getDelegate is later invoked with a null target, so it must be a static method of
			// the factory class.
			Class factory = Class.forName(DELEGATE_FACTORY);
			factoryMethod = factory.getMethod("getDelegate", new Class[] { Webject.class });

			// the delegate returned by the factory is a TypeAwareWebjectDelegate
			Class delegate = Class.forName(DELEGATE_TYPE);
			// invokeDelegate is looked up on the factory class, not on the delegate type; it takes
			// the delegate as its first argument and is also invoked statically.
			invokeMethod = factory.getMethod("invokeDelegate", new Class[] { delegate, Task.class });
		} catch (Exception e) {
			e.printStackTrace(System.err);
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Shared instance used to create context managers.
	 */
	private static WTAdapterImpl instance = new WTAdapterImpl();

	/**
	 * Initialize this instance such that it will be notified of Info*Engine property updates.
	 */
	public void initialize(String serviceClassName, LogWriter writer) {
		// The flag keeps repeated initialize calls, including those arriving through the
		// Properties overload, from registering this listener more than once.
		synchronized (initialized) {
			if (!initialized.booleanValue()) {
				NamingService.getIEProperties().registerPropertyListener(this);
				initialized = new Boolean(true);
				adapterLogger.debug("WTAdapter listening for Info*Engine property updates");
			}
		}
	}

	/**
	 * Initialize this instance such that it will be notified of Info*Engine property updates.
	 */
	public void initialize(String serviceClassName, Properties props, LogWriter writer) {
		// The Properties argument is ignored; both overloads share the same one-time listener
		// registration.
		initialize(serviceClassName, writer);
	}

	/**
	 * Refresh properties when notification is received to do so.
	 */
	public void refreshProperties() {

		// Failures are only logged, so this listener callback never throws back to the property
		// notifier.
		try {
			StandardFederationService.setInfoEngineProperties();
			NamingService.getInstance().reinitialize();
			adapterLogger.info("WTAdapter Info*Engine properties updated");
		} catch (Exception exception) {
			exceptionLogger.error("WTAdapter property refresh failed.", exception);
		}
	}

	/**
	 * Processes a request as either a webject or a task, within a method context associated with the requesting
	 * user. An existing session may be resumed through the SESSION_ID webject parameter.
	 */
	public IeRequest processRequest(Request request) throws IEException {
		// These locals sit outside the try so the finally block can undo exactly what the try
		// changed; createdContext starts true and becomes false whenever an existing context is
		// reused.
		MethodContext methodContext = null;
		boolean createdContext = true;
		String name = null;
		String previousFeedbackId = null;
		FeedbackSpec previousFeedbackSpec = null;
		Locale previousLocale = null;
		Locale locale = null;
		long startTime = 0L;
		String webjectName = null;
		SessionContext previousSession = null;
		String previousUser = null;
		Object previousAuthentication = null;
		boolean changedUser = false;

		// startTime stays 0 when info logging is off, and 0 then serves as the "no timing" marker
		// for the setup and total-time log lines.
		if (adapterLogger.isInfoEnabled()) {
			startTime = System.currentTimeMillis();
		}

		try {

			Task task = new Task(request.getRequest());

			// get webject definition from submitted task, if any
			Webject webject = task.getWebject();

			if (webject != null) {
				webjectName = webject.getName();

				// An empty webject name counts as no webject, so the request is dispatched as a
				// task and named by task.getName().
				if (webjectName.equals("")) {
					webjectName = null;
				}
			}

			if (webjectName != null) {
				name = webjectName;
			} else {
				name = task.getName();
			}

			// Feedback id, feedback spec and accept-language are all read from element 0 of the
			// SERVER group; without that group all three stay null.
			Group server = task.getContextGroup("SERVER");
			String feedbackId = null;
			FeedbackSpec feedbackSpec = null;

			if (server != null) {
				feedbackId = (String) server.getAttributeValue(0, "FEDERATED_FEEDBACK_ID");

				if (feedbackId != null && adapterLogger.isInfoEnabled()) {
					adapterLogger.info("WTAdapter " + name + " feedback ID is " + feedbackId);
				}

				feedbackSpec = (FeedbackSpec) server.getAttributeValue(0, "FEEDBACK_SPEC_OBJECT");

				if (feedbackSpec != null && adapterLogger.isInfoEnabled()) {
					adapterLogger.info("WTAdapter " + name + " feedback spec key is " + feedbackSpec.getKey());
				}

				String language = (String) server.getAttributeValue(0, "accept-language");

				if (language != null) {
					// A locale derived from accept-language takes precedence; the thread's
					// WTContext locale is used only as a fallback further down.
					locale = LanguagePreference.getLocale(language);

					if (adapterLogger.isInfoEnabled()) {
						adapterLogger.info("WTAdapter " + name + " locale is " + locale);
					}
				}
			} else if (adapterLogger.isInfoEnabled()) {
				adapterLogger.info("WTAdapter " + name + " no SERVER context group in request");
			}

			Thread current = Thread.currentThread();

			if (webject != null) {
				String sessionId = webject.paramValue("SESSION_ID");

				// An empty SESSION_ID means there is no session to resume, and the thread's own
				// context is used instead.
				if (!sessionId.equals("")) {
					// An id that parses but is no longer registered, for example after a
					// ContextManager expired it, fails with message 15.
					methodContext = MethodContext.getContext(MethodContextId.parse(sessionId));

					if (methodContext == null) {
						throw new IEException(RESOURCE, "15", new Object[] { sessionId });
					}

					// Locking the context serializes this takeover with its ContextManager, which
					// waits on the same monitor.
					synchronized (methodContext) {
						Thread owner = methodContext.thread;

						// A ContextManager owner means the session is idle between requests; any
						// other owner means a thread is actively using it.
						if (owner instanceof ContextManager) {

							// session is idle, take it over from its context manager
							try {
								// A context already held by the current thread is unregistered so
								// the resumed one can take its place; errors while doing so are
								// ignored.
								MethodContext currentContext = MethodContext.getContext();

								if (currentContext != null) {
									currentContext.unregister();
								}
							} catch (RuntimeException e) {
							}

							// Ownership moves to this thread before the user check; on either
							// rejection below it is handed back to the manager, and methodContext
							// is nulled so the finally block leaves it untouched.
							methodContext.setThread(current);
							String user = getUser(webject, task);

							if (user == null) {
								methodContext.setThread(owner);
								methodContext = null;
								throw new IEException(RESOURCE, "17", new Object[] { sessionId });
							}

							// Only the user stored when the session was opened may resume it; a
							// different user fails with message 14.
							if (!user.equals(methodContext.get(SESSION_USER_KEY))) {
								methodContext.setThread(owner);
								methodContext = null;
								throw new IEException(RESOURCE, "14", new Object[] { sessionId, user });
							}

							// Wakes the waiting ContextManager, which then finds it no longer owns
							// the context and exits without expiring the session.
							methodContext.notifyAll();

							if (sessionLogger.isInfoEnabled()) {
								sessionLogger.info("WTAdapter " + name + " session " + sessionId
										+ " re-established for user " + user);
								sessionLogger.info("WTAdapter " + name + " managed context "
										+ methodContext.mbean.getId() + " re-established by " + current);
							}
						} else {

							// A session busy on another thread is rejected with message 16; if
							// this thread already owns it, the call is nested and the context is
							// reused unchanged.
							if (!owner.equals(current)) {
								methodContext = null;
								throw new IEException(RESOURCE, "16", new Object[] { sessionId });
							}

							createdContext = false;

							if (sessionLogger.isInfoEnabled()) {
								sessionLogger.info("WTAdapter " + name + " existing context "
										+ methodContext.mbean.getId() + " continued by " + current);
							}
						}
					}
				}
			}

			// Without a resumed session, the thread's own context is reused, or a new one is built
			// around the current IeContext, or a fresh IeContext if there is none.
			if (methodContext == null) {
				methodContext = MethodContext.getContext(current);

				if (methodContext == null) {
					IeContext ieContext = IeContext.getContext();
					methodContext = new MethodContext(ieContext != null ? ieContext : new IeContext());

					if (sessionLogger.isInfoEnabled()) {
						sessionLogger.info("WTAdapter " + name + " new context " + methodContext.mbean.getId()
								+ " created by " + current);
					}
				} else {
					createdContext = false;

					if (sessionLogger.isInfoEnabled()) {
						sessionLogger.info("WTAdapter " + name + " existing context " + methodContext.mbean.getId()
								+ " being used by " + current);
					}
				}
			}

			// A user already bound to the context, as in a resumed session, takes precedence over
			// credentials carried by the request.
			String user = (String) methodContext.get(SESSION_USER_KEY);

			if (user == null) {
				user = getUser(webject, task);
			}

			if (user == null) {

				if (DEFAULT_USER != null) {

					if (adapterLogger.isInfoEnabled()) {
						adapterLogger.info("WTAdapter " + name + " processing anonymous request as " + DEFAULT_USER);
					}

					user = DEFAULT_USER;
				} else if (adapterLogger.isInfoEnabled()) {
					adapterLogger.info("WTAdapter " + name + " processing unauthenticated request.");
				}
			} else if (adapterLogger.isInfoEnabled()) {
				adapterLogger.info("WTAdapter " + name + " processing authenticated request as " + user);
			}

			if (user != null) {
				String currentUser;

				// If the current principal cannot be read, currentUser becomes null, which never
				// equals user, so the code below switches users.
				try {
					currentUser = ((WTUser) SessionHelper.manager.getPrincipal()).getAuthenticationName();
				} catch (AuthenticationException | WTException e) {

					if (adapterLogger.isInfoEnabled()) {
						adapterLogger.info("WTAdapter " + name + " unable to retrieve current principal");
					}

					if (exceptionLogger.isDebugEnabled()) {
						exceptionLogger.debug("WTAdapter", e);
					}

					currentUser = null;
				}

				// Example: a request for "alice" while the session principal is "bob" opens a
				// nested SessionContext authenticated as alice; the finally block reinstates bob's
				// SessionContext, user name and authentication.
				if (!user.equals(currentUser)) {

					if (adapterLogger.isInfoEnabled()) {
						adapterLogger.info("WTAdapter " + name + " executing user " + user
								+ " different from current user " + currentUser
								+ " creating nested SessionContext and changing user");
					}

					try {
						previousUser = AuthenticationServer.getUserName();
					} catch (AuthenticationException e) {
						previousUser = null;
					}

					previousAuthentication = methodContext.getAuthentication();
					// newContext returns the SessionContext being replaced; the finally block
					// hands it back to setContext.
					previousSession = SessionContext.newContext();
					changedUser = true;
					AuthenticationServer.setUserName(user);
					SessionHelper.manager.setAuthenticatedPrincipal(user);
				} else if (adapterLogger.isInfoEnabled()) {
					adapterLogger.info("WTAdapter " + name + " executing user " + user
							+ " same as from current user " + currentUser);
				}
			} else if (adapterLogger.isInfoEnabled()) {
				adapterLogger.info("WTAdapter " + name + " user unspecified.  Executing within current context.");
			}

			if (locale == null) {
				locale = WTContext.getContext().getLocale();
			}

			// remember state of a reused context so that it can be restored afterwards
			if (!createdContext) {
				previousFeedbackId = (String) methodContext.get("FEDERATED_FEEDBACK_ID");
				previousFeedbackSpec = (FeedbackSpec) methodContext.get("FEEDBACK_SPEC_OBJECT");
				previousLocale = (Locale) methodContext.get(LOCALE_KEY);
			}

			// Only non-null request values are written, so a reused context keeps its existing
			// feedback and locale values when the request supplies none.
			if (feedbackId != null) {
				methodContext.put("FEDERATED_FEEDBACK_ID", feedbackId);
			}

			if (feedbackSpec != null) {
				methodContext.put("FEEDBACK_SPEC_OBJECT", feedbackSpec);
			}

			if (locale != null) {
				methodContext.put(LOCALE_KEY, locale);
				IELocaleFinder.setLocale(locale);
			}

			if (startTime != 0L) {
				adapterLogger.info("WTAdapter " + name + " setup time " + (System.currentTimeMillis() - startTime)
						+ " msec");
			}

			IeRequest ieRequest;

			if (webjectName != null) {
				ieRequest = processWebject(task, webject);
			} else {
				ieRequest = processTask(task);
			}

			return ieRequest;
		} catch (Exception exception) {

			// extract error message
			Throwable error = exception;

			// Unwraps reflection, Info*Engine and Windchill wrappers down to the innermost cause,
			// except that a WTException with its own message ends the descent; e.g.
			// InvocationTargetException → IEException → WTException("x") stops at that
			// WTException.
			while (true) {
				Throwable nested = null;

				if (error instanceof InvocationTargetException) {
					nested = ((InvocationTargetException) error).getTargetException();
				} else if (error instanceof IEException) {
					nested = ((IEException) error).getNestedThrowable();
				} else if (error instanceof WTException) {

					if (error.getMessage() != null) {
						break;
					}

					nested = ((WTException) error).getNestedThrowable();
				} else if (error instanceof WTRuntimeException) {
					nested = ((WTRuntimeException) error).getNestedThrowable();
				}

				if (nested == null) {
					break;
				}

				error = nested;
			}

			// report the error
			exceptionLogger.error("WTAdapterImpl", error);

			// IEExceptions are rethrown as they are; others are wrapped, with WTException messages
			// localized to locale, which is still null if the failure came before the locale was
			// resolved.
			if (error instanceof IEException) {
				throw (IEException) error;
			} else if (error.getMessage() != null) {
				throw new IEException(error, error instanceof WTException
						? ((WTException) error).getLocalizedMessage(locale) : error.getMessage());
			} else {
				throw new IEException(error);
			}
		} finally {

			// A null context here means setup failed before a context was bound or a session
			// takeover was rejected, and nothing needs restoring.
			if (methodContext != null) {

				// The user switch is reverted before the context is checked or restored.
				if (changedUser) {
					SessionContext.setContext(previousSession);
					AuthenticationServer.setUserName(previousUser);
					methodContext.setAuthentication(previousAuthentication);

					if (adapterLogger.isInfoEnabled()) {
						adapterLogger.info("WTAdapter " + name + " reverted to original SessionContext after request");
					}
				}

				// A context created for this request goes to checkSession; a reused one gets back
				// its earlier feedback and locale values, and values it did not have before are
				// removed.
				if (createdContext) {
					checkSession(methodContext);
				} else {

					if (previousFeedbackId != null) {
						methodContext.put("FEDERATED_FEEDBACK_ID", previousFeedbackId);
					} else {
						methodContext.remove("FEDERATED_FEEDBACK_ID");
					}

					if (previousFeedbackSpec != null) {
						methodContext.put("FEEDBACK_SPEC_OBJECT", previousFeedbackSpec);
					} else {
						methodContext.remove("FEEDBACK_SPEC_OBJECT");
					}

					if (previousLocale != null) {
						methodContext.put(LOCALE_KEY, previousLocale);
					} else {
						methodContext.remove(LOCALE_KEY);
					}

					if (sessionLogger.isInfoEnabled()) {
						sessionLogger.info("WTAdapter " + name + " context " + methodContext.mbean.getId()
								+ " restored by " + Thread.currentThread());
					}
				}

				if (startTime != 0L) {
					adapterLogger.info("WTAdapter " + name + " request complete, total time "
							+ (System.currentTimeMillis() - startTime) + " msec");
				}
			}
		}
	}

	/**
	 * Unregister the context if its session has ended, otherwise hand it to a context manager which terminates it
	 * once it has been idle for too long.
	 */
	public static void checkSession(MethodContext context) {

		// A session stays open only while SESSION_USER_KEY is set in the context; without it the
		// context's MBean is unregistered immediately.
		if (context.get(SESSION_USER_KEY) == null) {

			// session was terminated, unregister MBean
			String id = context.mbean.getId();
			context.unregister();

			if (sessionLogger.isInfoEnabled()) {
				sessionLogger.info("WTAdapter context " + id + " unregistered by " + Thread.currentThread());
			}
		} else {

			// set requiresConnectionAffinity flag
			IeContext iectx = IeContext.getContext();

			// Without an IeContext on this thread the affinity flag cannot be set, but the session
			// is still kept open under a context manager.
			if (iectx != null) {

				if (sessionLogger.isInfoEnabled()) {
					sessionLogger.info("Setting requiresConnectionAffinity.");
				}

				iectx.setRequiresConnectionAffinity(true);
			} else {

				if (sessionLogger.isInfoEnabled()) {
					sessionLogger.info(
							"Null IeContext for the current thread, unable to set requiresConnectionAffinity.");
				}
			}

			// session idle, establish a new context manager
			WTAdapterImpl.ContextManager manager = instance.newContextManager(context);
			// The manager becomes owner before it starts, so its run loop finds itself as owner,
			// and processRequest sees the session as idle and resumable.
			context.setThread(manager);
			manager.start();
		}
	}

	/**
	 * ContextManager is an inner class needing an enclosing instance, so the static checkSession
	 * creates managers through the shared instance.
	 */
	private WTAdapterImpl.ContextManager newContextManager(MethodContext context) {
		return new WTAdapterImpl.ContextManager(context);
	}

	/**
	 * Context manager thread terminates a session context which has been inactive for too long.
	 */
	private class ContextManager extends Thread {
		private MethodContext context;
		/**
		 * Absolute deadline in epoch milliseconds, fixed at construction and never extended.
		 */
		private long expiry;

		public ContextManager(MethodContext context) {
			this.context = context;
			expiry = System.currentTimeMillis() + MAX_SESSION_IDLE * 1000;
		}

		@Override
		public void run() {

			synchronized (context) {

				// The loop ends as soon as another thread takes ownership, which processRequest
				// signals with notifyAll after setThread.
				while (this == context.thread) {
					long sleep = expiry - System.currentTimeMillis();

					if (sleep <= 0) {

						// session has expired
						if (sessionLogger.isInfoEnabled()) {
							sessionLogger.info("WTAdapter session " + context.mbean.getId() + " expired");
						}

						// Nested transactions are linked from child to parent; each level is
						// rolled back in turn, and a failed rollback is logged without stopping
						// the rest.
						NestedTransaction nested = (NestedTransaction) context.get(SESSION_TRANSACTION_KEY);

						// roll back any pending nested transactions
						while (nested != null) {

							try {
								nested.getTransaction().rollback();
							} catch (Exception exception) {
								exceptionLogger.error("WTAdapterImpl", exception);
							}

							nested = nested.getParent();
						}

						context.unregister();
						break;
					}

					try {
						// wait releases the monitor so a resuming request can take over;
						// afterwards the loop rechecks ownership and remaining time. An interrupt
						// just loops again, while any other exception ends the manager without
						// expiring the session.
						context.wait(sleep);
					} catch (InterruptedException interrupt) {
					} catch (Exception exception) {
						exceptionLogger.error("WTAdapterImpl", exception);
						break;
					}
				}
			}
		}
	}

	/**
	 * Invokes the named Info*Engine task, passing along the request's streams, VDB and context groups.
	 *
	 * @param task
	 *            The task to invoke.
	 * @return A request holding the resulting VDB.
	 *
	 * @see com.infoengine.SAK.Task
	 */
	private IeRequest processTask(Task task) throws Exception {
		long startTime = 0L;
		if (adapterLogger.isInfoEnabled()) {
			adapterLogger.info("WTAdapter invoking task " + task.getName());
		}

		// The SAK task receives the request's streams and VDB only when they are present, plus the
		// SERVER, FORM, COOKIE and Auth-Map context groups.
		com.infoengine.SAK.Task sakTask = new com.infoengine.SAK.Task(task.getName());
		IeMultipartInputStream is = task.getInputStream();
		IeMultipartOutputStream os = task.getOutputStream();
		if (is != null) {
			sakTask.setInputStream(is);
		}
		if (os != null) {
			sakTask.setOutputStream(os);
		}
		IeCollection ic = task.getVdb();
		if (ic != null) {
			sakTask.setVDB(ic);
		}

		sakTask.setServerGroup(task.getContextGroup("SERVER"));
		sakTask.setFormGroup(task.getContextGroup("FORM"));
		sakTask.setCookieGroup(task.getContextGroup("COOKIE"));
		sakTask.setAuthMapGroup(task.getContextGroup("Auth-Map"));

		if (adapterLogger.isInfoEnabled()) {
			startTime = System.currentTimeMillis();
		}

		// check external access
		sakTask.invokeAndCheckExternalAccess();

		if (startTime != 0L) {
			adapterLogger
					.info("WTAdapter " + task.getName() + " complete, " + (System.currentTimeMillis() - startTime)
							+ " msec");
		}

		IeRequest ieRequest = new IeRequest();
		ieRequest.addCollection(sakTask.getVDB());
		return ieRequest;

	}

	/**
	 * Invokes the webject through the delegate obtained from the webject delegate factory.
	 *
	 * @param task
	 *            The task containing the webject.
	 * @param webject
	 *            The webject to invoke.
	 * @return The request of the task returned by the delegate.
	 * @throws Exception
	 */
	private IeRequest processWebject(Task task, Webject webject) throws Exception {
		long startTime = 0L;
		if (adapterLogger.isInfoEnabled()) {
			adapterLogger.info("WTAdapter invoking webject " + webject.getName());
		}

		if (webjectLogger.isInfoEnabled()) {
			// The webject's text form is logged one line per log entry.
			StringTokenizer tokens = new StringTokenizer(webject.toString(), "\n");

			while (tokens.hasMoreTokens()) {
				webjectLogger.info("WTAdapter " + tokens.nextToken());
			}
		}

		if (adapterLogger.isInfoEnabled()) {
			startTime = System.currentTimeMillis();
		}

		// A null delegate means the factory has no handler for this webject, which fails with
		// message 13 naming the webject and its CLASS parameter.
		Object delegate = factoryMethod.invoke(null, webject);

		if (delegate == null) {
			throw new IEException(RESOURCE, "13", new Object[] { webject.getName(), webject.paramValue("CLASS") });
		} else {
			// Exceptions thrown by the delegate arrive wrapped in InvocationTargetException, which
			// processRequest unwraps.
			Task result = (Task) invokeMethod.invoke(null, delegate, task);

			if (startTime != 0L) {
				long endTime = System.currentTimeMillis();

				adapterLogger
						.info("WTAdapter " + webject.getName() + " complete, " + (endTime - startTime) + " msec");
			}

			// A delegate returning no task is reported as message 1.
			if (result == null) {
				throw new IEException(RESOURCE, "1", new Object[] { webject.getName() });
			}

			return result.getRequest();
		}
	}

	/**
	 * Implementation of IeCertificateRetriever interface.
	 */
	public Certificate retrieveCertificate(String principal) throws IEException {
		Certificate certificate = null;
		MethodContext context = null;
		boolean createdContext = false;

		try {
			// The thread's context is reused if present; only a context created here is
			// unregistered in the finally block.
			context = MethodContext.getContext(Thread.currentThread());

			if (context == null) {
				createdContext = true;
				context = new MethodContext(null, null);
			}

			// The lookup runs as administrator in a nested SessionContext, and the previous one is
			// restored even if the lookup throws; a principal with no matching user yields null.
			SessionContext previous = SessionContext.newContext();

			try {
				SessionHelper.manager.setAdministrator();

				// look up the authenticated user for the principal
				WTUser user = OrganizationServicesHelper.manager.getAuthenticatedUser(principal);

				if (user != null) {
					certificate = user.getCertificate();
				}
			} finally {
				SessionContext.setContext(previous);
			}
		} catch (Exception exception) {
			// Every failure, including context creation, reaches the caller as an IEException.
			throw new IEException(exception);
		} finally {
			if (createdContext && context != null) {
				context.unregister();
			}
		}

		return certificate;
	}

	/**
	 * Return the trusted or validated username, if any.
	 */
	private String getUser(Webject webject, Task task) throws WTException {
		// Access enforcement is turned off for the lookups and its prior setting is restored in
		// the finally block.
		boolean enforced = SessionServerHelper.manager.setAccessEnforced(false);

		try {
			String user = null;

			// check for a trusted auth-user value in the SERVER context group first
			Group server = task.getContextGroup("SERVER");

			if (server != null) {
				String authUser = (String) server.getAttributeValue(0, "auth-user");

				if (authUser != null) {
					WTUser wtuser = OrganizationServicesHelper.manager.getAuthenticatedUser(authUser);

					if (wtuser != null) {

						if (adapterLogger.isInfoEnabled()) {
							adapterLogger.info("WTAdapter received trusted username " + authUser);
						}

						return wtuser.getAuthenticationName();
					}
				}
			}

			if (webject != null) {
				// Otherwise the user comes from the webject's credentials; an empty name is
				// normalized to null, so processRequest treats the request as unauthenticated.
				user = WebjectUser.getUser(webject);

				if ((user != null) && user.equals("")) {
					user = null;
				}

				if ((user != null) && adapterLogger.isInfoEnabled()) {
					adapterLogger.info("WTAdapter validated HTTP username " + user);
				}
			}

			return user;
		} catch (Exception e) {

			// Non-WTException failures are wrapped so that callers only ever see WTException.
			if (e instanceof WTException) {
				throw (WTException) e;
			} else {
				throw new WTException(e);
			}
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforced);
		}
	}
}
