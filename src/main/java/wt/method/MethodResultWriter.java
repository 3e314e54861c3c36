/*
 * Invokes a server method for a remote call and writes its outcome, either the return value or a
 * wrapped exception, to the client's object stream, followed by JDBC/JNDI call statistics. A
 * static initializer reads server properties once: it may open a CSV access log and start a
 * MethodSummary thread. writeExternal records timestamps on the MethodContext, checks remote
 * access, invokes, and marshals the result. Its finally block always unregisters the context and
 * then feeds timings to the summary, the access log, the statistics log and the timing logger.
 * Fatal VM errors can stop the whole server.
 */
package wt.method;

import com.infoengine.log.LogWriter;
import com.infoengine.log.RequestStatistic;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.WriteAbortedException;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.jmx.core.MBeanUtilities;
import wt.log4j.LogR;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.util.LogOutputStream;
import wt.util.WTException;
import wt.util.WTObjectOutputStream;
import wt.util.WTProperties;
import wt.util.WrappedSocket;
import wt.util.WrappedSocketException;
import wt.verification.CallContext;

class MethodResultWriter implements MethodResultWriterIfc {

    private static final String RESOURCE =
	"wt.method.methodResource";

    private static final boolean SERVER_METHOD_TIMING;
    private static final boolean VERBOSE_SERVER;
    private static final boolean PRINT_CHECKED_EXCEPTIONS;
    private static final boolean STOP_ON_VM_ERROR;
    private static final int METHOD_SUMMARY_INTERVAL;
    private static final boolean ACCESS_LOG_ENABLED;
    private static final String ACCESS_LOG_FILE;
    private static final boolean ACCESS_LOG_APPEND;
    /**
     * Set only by the static initializer: non-null exactly when METHOD_SUMMARY_INTERVAL is
     * positive, and its add method is then called once per finished call.
     */
    private static MethodSummary SUMMARY;
    private static PrintWriter ACCESS_LOG;
    private static final String REMOTE_ACCESS_GROUP;


    static {
	// Any failure here, such as an unopenable access log file, is printed and rethrown as
	// ExceptionInInitializerError, so the class cannot be used at all.
	try {
	    WTProperties p = WTProperties.getLocalProperties();
	    SERVER_METHOD_TIMING = p.getProperty("wt.method.serverMethodTiming",
						 false);
	    VERBOSE_SERVER = p.getProperty("wt.method.verboseServer", false);
	    PRINT_CHECKED_EXCEPTIONS = p.getProperty(
		"wt.method.printCheckedExceptions", false);
	    STOP_ON_VM_ERROR = p.getProperty(
		"wt.method.stopOnVirtualMachineError", true);
	    METHOD_SUMMARY_INTERVAL = p.getProperty(
		"wt.method.methodSummaryInterval", 0);
	    ACCESS_LOG_ENABLED = p.getProperty("wt.method.access.log.enabled",
					       false);
	    ACCESS_LOG_FILE = p.getProperty("wt.method.access.log.file",
					    "access.csv");
	    ACCESS_LOG_APPEND = p.getProperty("wt.method.access.log.append",
					      true);
	    REMOTE_ACCESS_GROUP = p.getProperty("wt.method.remoteAccessGroup");

	    if (ACCESS_LOG_ENABLED) {
		FileOutputStream fos = new FileOutputStream(ACCESS_LOG_FILE,
							    ACCESS_LOG_APPEND);
		// The PrintWriter's second argument enables auto-flush, so each access log line is pushed
		// to the file as it is printed.
		ACCESS_LOG = new PrintWriter(
		    new LogOutputStream(fos, null, false), true);
	    } else {
		ACCESS_LOG = null;
	    }


	    if (METHOD_SUMMARY_INTERVAL > 0) {
		SUMMARY = new MethodSummary(METHOD_SUMMARY_INTERVAL);
		(new Thread(SUMMARY, "MethodSummaryWriter")).start();
	    } else {
		SUMMARY = null;
	    }
	} catch (Throwable t) {
	    System.err.println(
		"Error initializing " + MethodResultWriter.class.getName());
	    t.printStackTrace(System.err);
	    throw new ExceptionInInitializerError(t);
	}
    }

    private static final long NANOS_PER_MILLI_AS_LONG = 1000000;

    /* to round appropriately when converting to integral milliseconds */
    private static final long NANOS_PER_MILLI_AS_LONG_DIV_2 =
	NANOS_PER_MILLI_AS_LONG / 2;

    private static final Logger serverLogger =
	LogR.getLogger("wt.method.server");

    private static final Logger timingLogger =
	LogR.getLogger("wt.method.server.timing");


    static {
	// This block must follow the logger fields so they are initialized; it only raises levels that
	// the properties request and never lowers an existing level.
	if (VERBOSE_SERVER && !serverLogger.isDebugEnabled()) {
	    serverLogger.setLevel(Level.DEBUG);
	}

	if (SERVER_METHOD_TIMING && !timingLogger.isInfoEnabled()) {
	    timingLogger.setLevel(Level.INFO);
	}
    }


    MethodResultWriter() {
    }


    /**
     * @serialData
     *   if MethodArgs.bufferResult == true, the serialized result/exception
     *   is contained within a byte sequence, else it is written directly
     */
    @Override
    public void writeExternal(MethodResult methodResult, ObjectOutput oOut) throws IOException {
	MethodArgs ma = methodResult.args;
	MethodContext context = (MethodContext) ma.methodContext;
	long done_nanos, marshaling_start_nanos = -1L;

	long execution_start_nanos = System.nanoTime();
	context.execution_start_nanos = execution_start_nanos;
	context.execution_start_nanos_set = true;
	String timings = null;
	try {
	    boolean sent_result = false;
	    try {
		// The flag goes to the original stream before any wrapping, so the reader knows how the
		// rest is framed.
		oOut.writeBoolean(ma.bufferResult);
		if (ma.bufferResult) {
		    oOut = new WTObjectOutputStream((OutputStream) oOut);
		}
		context.setResultOutputStream(oOut);

		// A SecurityException thrown by the check is caught below like any invocation failure and
		// returned to the client as a MethodResultException.
		if (REMOTE_ACCESS_GROUP != null) {
		    checkRemoteAccess();
		}

		serverLogger.debug("Invoking target method.");

		context.result = methodResult.targetMethod.invoke(ma.targetObject,
						   ma.argObjects);
		// Cleared once the target returns, so only the target's own execution can use the raw
		// result stream.
		context.setResultOutputStream(null);
		marshaling_start_nanos = System.nanoTime();
		context.marshaling_start_nanos = marshaling_start_nanos;
		context.marshaling_start_nanos_set = true;

		serverLogger.debug("sending result.");
		// Set before writeObject so that a failure partway through writing the result is known to
		// have left a partial result on the stream.
		sent_result = true;
		oOut.writeObject(context.result);
		writeMethodServerStats(oOut, context);
		oOut.flush();
	    } catch (ThreadDeath td) {
		throw td;
	    } catch (Throwable t) {
		context.server_exception = t;
	    }

	    if (context.server_exception != null) {
		context.server_exception =
		    MBeanUtilities.getRootCause(context.server_exception);

		// Authentication failures skip both exception logging and the VM-error shutdown path.
		if (context.server_exception instanceof AuthenticationException) {
		} else {
		    boolean oome =
			(context.server_exception instanceof OutOfMemoryError);
		    try {
			if (PRINT_CHECKED_EXCEPTIONS
			    || context.server_exception instanceof RuntimeException
			    || context.server_exception instanceof Error) 
			{
			    // Exceptions are printed here only when no context monitor is installed.
			    if (MethodContext.monitor == null) {
				printException(context.server_exception, ma);
			    }
			}
			if (oome) {
			    Runtime r = Runtime.getRuntime();
			    serverLogger.fatal("Total memory = " + 
				r.totalMemory());
			    if (!Boolean.getBoolean(
				"wt.skipFreeMemoryReportOnOutOfMemory")) {
				serverLogger.fatal("Free memory = " + 
				    r.freeMemory());
			    }
			    serverLogger.fatal("Active method contexts = " + 
				MethodContext.getActiveCount());
			    serverLogger.fatal("Database connections = " + 
				MethodContext.getTotalConnections());
			    serverLogger.fatal("Wrapped sockets = " + 
				WrappedSocket.getNumSockets());
			}
		    } finally {
			// In a finally block, so the shutdown path runs even if the memory report above
			// throws.
			if ( STOP_ON_VM_ERROR &&
			     (context.server_exception instanceof VirtualMachineError) ) 
			{
			    try {
				MethodContextMonitor monitor = MethodContext.monitor;
				if (monitor != null) {
				    try {
					monitor.logContextError(context);
					// full thread stack dump, unless suppressed for OOME
					if (!oome || !Boolean.getBoolean(
					    "wt.skipFullStackTraceOnOutOfMemoryError")) {
					    serverLogger.fatal(
						MBeanUtilities.getFullStackTraceAsString());
					}
				    } catch (Throwable th) {
					// Interruptions while logging are ignored; any other failure falls back to
					// printing the original exception.
					if ( !(th instanceof InterruptedException) &&
					     !(th instanceof InterruptedIOException) ) 
					{
					    printException(context.server_exception, ma);
					}
				    }
				}
			    } finally {
				try {
				    serverLogger.fatal("Aborting...");
				} finally {
				    // Nested finally ensures the global stop happens even if the fatal log call
				    // itself throws.
				    MethodServerImpl.globalStop(true);
				}
			    }
			}
		    }
		}

		marshaling_start_nanos = System.nanoTime();
		context.marshaling_start_nanos = marshaling_start_nanos;
		context.marshaling_start_nanos_set = true;

		serverLogger.debug("sending server exception.");
		// Once result bytes have been written, an exception object cannot be appended in-band, so
		// the failure is thrown as WriteAbortedException. A non-Exception cause such as an Error
		// is first wrapped in InvocationTargetException.
		if (sent_result) {
		    Throwable cause = context.server_exception;
		    if (!(cause instanceof Exception)) {
			cause = new InvocationTargetException(cause);
		    }
		    throw new WriteAbortedException(null, new MethodResultException(cause));
		} else {
		    // The client reads an exception the same way as a result: the object, then the
		    // statistics block.
		    oOut.writeObject(new MethodResultException(context.server_exception));
		    writeMethodServerStats(oOut, context);
		    oOut.flush();
		}
	    }
	} catch (RuntimeException re) {
	    printException(re, ma);
	    throw re;
	} catch (Error e) {
	    printException(e, ma);
	    throw e;
	} finally {
	    context.unregister();

	    // Adds one for this call, which was unregistered just above and is no longer counted.
	    int active = 1 + MethodContext.getActiveCount();

	    done_nanos = context.done_nanos;
	    // Total time runs from the arguments' marshalingStartNanos to context.done_nanos.
	    long elapsed = done_nanos - ma.marshalingStartNanos;

	    if (timingLogger.isInfoEnabled()) {
		if (!context.marshaling_start_nanos_set) {
		    // If marshaling never began, the execution span extends to done and the stream span is
		    // zero.
		    marshaling_start_nanos = done_nanos;
		}
		long millis = roundNanosToNearestMilli(elapsed),
		     start = roundNanosToNearestMilli(
			execution_start_nanos - ma.marshalingStartNanos),
		     size = roundNanosToNearestMilli(
			marshaling_start_nanos - execution_start_nanos),
		     stream = roundNanosToNearestMilli(
			done_nanos - marshaling_start_nanos);
		// For example, elapsed 12 ms, with execution starting at 2 ms and marshaling at 9 ms,
		// gives ", 12 ms (2/7/3)".
		timings = ", " + millis + " ms (" + start + '/' + size + '/' + stream + ')';
	    }

	    if (METHOD_SUMMARY_INTERVAL > 0) {
		SUMMARY.add(ma.marshalingStartNanos, done_nanos, active);
	    }

	    if (ACCESS_LOG_ENABLED || LogWriter.log.verboseStat) {
		String client = context.getClientHost();
		String type = (context.server_exception == null)
		    ? ((context.result != null) ? context.result.getClass().getName() : "void")
		    : context.server_exception.getClass().getName();
		String detail = context.getAccessLogDetail();
		// A redirect count of Integer.MAX_VALUE is logged as 0.
		int redirects = (ma.redirects < Integer.MAX_VALUE)
		    ? ma.redirects : 0;
		String user = context.getUserName();
		if (user == null) {
		    user = " ";
		}
		if (ACCESS_LOG_ENABLED) {
		    // Elapsed time is written as fractional milliseconds; for example, 2,500,000 ns prints
		    // as 2.5.
		    ACCESS_LOG.println(
			", " + client + ", " + (double) elapsed / 1000000D +
			", " + redirects +
			"," + active +
			", " + ma.targetClass + "." + ma.targetMethod +
			", " + type +
			", " + detail + ", " + user);
		}
		if (LogWriter.log.verboseStat) {
		    LogWriter.log.println(
			"stat",
                        new RequestStatistic(client, roundNanosToNearestMilli(elapsed),
                                redirects, active, ma.targetClass + "." + ma.targetMethod,
					     type, detail, user));
		}
	    }

	    if (timingLogger.isInfoEnabled()) {
		Object id = ma.methodContextId;
		timingLogger.info(
		    "INVOKE: end " + ma.targetClass + '.' + ma.targetMethod +
		    ((id != null) ? (" [" + id + ']') : "") +
		    ((timings != null) ? timings : ""));
	    }
	}
    }

    private static long roundNanosToNearestMilli(final long nanos) {
	// For example, 1,499,999 ns gives 1 ms and 1,500,000 ns gives 2 ms.
	return (nanos + NANOS_PER_MILLI_AS_LONG_DIV_2) /
            NANOS_PER_MILLI_AS_LONG;
    }

    /**
     * Writes a boolean, then, only if it is true, the JDBC count, the JDBC elapsed nanos if that
     * count is positive, the JNDI count, and the JNDI elapsed nanos if that count is positive.
     * With 3 JDBC calls and no JNDI calls, it writes true, 3, the JDBC nanos, 0. Readers must
     * follow the same order.
     */
    private static void writeMethodServerStats(
        final ObjectOutput oOut, final MethodContext context) throws IOException
    {
        final MethodContext.MBean mbean = (MethodContext.MBean) context.mbean;
	final long jdbc = mbean.getJDBCQueryCalls();
	final boolean hasJDBC = (jdbc > 0L);
	final long jndi = mbean.getJNDICalls();
	final boolean hasJNDI = (jndi > 0L);
	final boolean hasStats = hasJDBC || hasJNDI;
	oOut.writeBoolean(hasStats);

	if (hasStats) {
	    oOut.writeLong(jdbc);
	    if (hasJDBC) {
		oOut.writeLong(mbean.getJDBCElapsedNanos());
	    }
	    oOut.writeLong(jndi);
	    if (hasJNDI) {
		oOut.writeLong(mbean.getElapsedJNDINanos());
	    }
	}
    }

    private void printException(Throwable t, MethodArgs ma) {
        // WrappedSocketException is logged at INFO as a one-line message with no stack trace,
        // VirtualMachineError at FATAL, and everything else at ERROR with the throwable attached.
        final boolean informative = (t instanceof WrappedSocketException);

        // ma.targetObject may be null
        final String target =
	    (ma.targetObject != null)
	    ? ma.targetObject.getClass().getName() : ma.targetClass;

        serverLogger.log(
	    informative ? Level.INFO :
	    ((t instanceof VirtualMachineError) ? Level.FATAL : Level.ERROR ),
            (informative ? "Informative: " : "") +
            target + "." + ma.targetMethod +
            " from " + ((MethodContext)ma.methodContext).getClientHost() +
            (informative ? " : " + t.toString() : ""), 
            (informative ? null : t));
    }


    /**
     * Holds the group named by the server property
     * wt.method.remoteAccessGroup.  If that group could not be found,
     * <B>all</B> requests from untrusted RMI calls <B>will be denied</B>.
     */
    private static final class RemoteAccessGroupHolder {

	/**
	 * Built when checkRemoteAccess first reaches it, so the group lookup happens once per server
	 * and the result, even null, is kept for its lifetime.
	 */
	static RemoteAccessGroupHolder instance =
	    new RemoteAccessGroupHolder();

	private final WTGroup remoteAccessGroup;

	private RemoteAccessGroupHolder() {
            WTGroup result;
	    try {
		// The lookup runs with access control bypassed inside a temporary session made
		// administrator, so it does not depend on the caller's rights.
		try (MethodContext.AccessControlByPass context = 
		    new MethodContext.AccessControlByPass())
		{
		    try (SessionContext.TempSessionContext tempContext =
			new SessionContext.TempSessionContext())
		    {
			SessionHelper.manager.setAdministrator();
			result =
			    OrganizationServicesHelper.manager.getGroup(
				REMOTE_ACCESS_GROUP);
		    }
		}
	    } catch (Exception ex) {
		result = null;
		serverLogger.error("Failed to get remote access group;" +
                    " disabling all remote access", ex);
            }
            this.remoteAccessGroup = result;
        }

	boolean isCurrentUserMember() throws WTException {
	    WTPrincipal user = SessionHelper.getPrincipal();
	    // A null group means the lookup failed, so every untrusted call is refused.
	    if (this.remoteAccessGroup == null) {
		if (serverLogger.isDebugEnabled()) {
		    serverLogger.debug(
			"Originally failed to get remote access group, so" +
			" denying all remote access");
		}
		return false;
	    }
	    return OrganizationServicesHelper.manager.isMember(
		this.remoteAccessGroup, user);
	}
    }

    /**
     * Denies an untrusted RMI call unless the current user is a member of
     * the remote access group.
     */
    private static void checkRemoteAccess()
	throws WTException, IOException, SecurityException
    {
	// The && means the group is only looked up and checked for calls CallContext reports as
	// untrusted RMI; other calls pass without the group lookup.
	if (!CallContext.isNotInUntrustedRmiCall(false) &&
	    !RemoteAccessGroupHolder.instance.isCurrentUserMember())
	{
	    throw new SecurityException(
		"User not member of remote method access group; access denied");
	}
    }
}
