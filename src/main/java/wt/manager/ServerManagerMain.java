/*
 * Boots and runs the server manager process: it loads settings, creates an RMI registry on the
 * configured port, binds a ServerManagerImpl in it and keeps the JVM busy with a periodic garbage
 * collector. A static initializer runs first and prepares logging, RMI id randomization,
 * performance data receiving and deserialization checks. The constructor then reads local
 * properties into final fields that the startup and uncaught-exception paths use. Startup takes
 * one of two paths: main/run for a standalone process, or startEmbeddedServerManager inside a
 * method server. Both share startServerManager_internal, and RemoteMethodServer.ServerFlag picks
 * the socket and handler behaviour.
 */
package wt.manager;

import com.ptc.net.auth.NetAuthenticator;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLConnection;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.auth.Authentication;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;
import wt.jmx.core.mbeans.Dumper;
import wt.jmx.core.mbeans.Emailer;
import wt.log4j.LogR;
import wt.log4j.jmx.AsyncJDBCAppender;
import wt.log4j.jmx.LogPrintStream;
import wt.method.RemoteMethodServer;
import wt.method.RmiPerfDataReceiverInstaller;
import wt.tools.deserialize.DeserializationCheck;
import wt.util.AppletListener;
import wt.util.GarbageCollector;
import wt.util.JvmIdUtils;
import wt.util.RMIServer;
import wt.util.WTAppServerPropertyHelper;
import wt.util.WTContext;
import wt.util.WTProperties;
import wt.util.WTPropertiesWatcher;
import wt.util.WTSystemProperties;
import wt.util.WrappedServerSocket;
import wt.util.WrappedSocket;

/**
 * <p>Main class for ServerManager.</p>
 *
 **/
public class ServerManagerMain implements Runnable, AppletListener
{
    private static final Logger generalLogger
    ;
    private static final Logger startupLogger
    ;
    private static final Logger shutdownLogger
    ;
    /**
     * Socket tracing flags, the port, the socket cap, the GC interval, the class list and the
     * VM-error policy are all read once in the constructor from local properties.
     */
    private final boolean VERBOSE_SOCKET
    ;
    private final boolean VERBOSE_SOCKET_IO
    ;
    private final int PORT
    ;
    private final int MAX_SOCKETS
    ;
    private final int GC_INTERVAL
    ;
    private final String LOAD_OBJECTS
    ;
    private final boolean STOP_ON_VM_ERROR
    ;
    /**
     * Shared by every registry this class creates, so the registry port uses the same socket types
     * as other RMI servers built through RMIServer.
     */
    private static final RMIClientSocketFactory CLIENT_SOCKET_FACTORY
    ;
    private static final RMIServerSocketFactory SERVER_SOCKET_FACTORY
    ;
    
    static {
        // Pausing only works with an attached terminal; System.console() is null otherwise, so the
        // process carries on without waiting.
        if (Boolean.getBoolean("wt.startup.pause")) {
            final Console cons = System.console();
            if (cons != null) {
                cons.writer().println("Paused -- press enter/return to continue.");
                cons.readLine();
            }
        }

        // Set as early as possible so that RMI connections always use random
        // ids.
        System.setProperty("java.rmi.server.randomIDs", "true");

        // Logging properties are initialized before the three loggers below are fetched.
        LogR.initProperties();

        // Always install performance data receiver, regardless of current logging
        // level.
        RmiPerfDataReceiverInstaller.install();
        
        DeserializationCheck.installInstrumentation();
        
        generalLogger = LogR.getLogger("wt.server.manager");
        startupLogger = LogR.getLogger("wt.server.manager.startup");
        shutdownLogger = LogR.getLogger("wt.server.manager.shutdown");
        // Inside an app server deployment these two system properties are not required, so their
        // absence is only reported for a standalone launch.
        if (!WTAppServerPropertyHelper.isAppServerDeployment()) {
            checkSystemProperty("log4j.configuration");
            checkSystemProperty("wt.logs.dir");
        }
        CLIENT_SOCKET_FACTORY = RMIServer.getClientSocketFactory();
        SERVER_SOCKET_FACTORY = RMIServer.getServerSocketFactory();
    }

    /**
     * Logs an error naming the property when it is unset; startup continues either way.
     */
    private static void checkSystemProperty(final String p_pname) {
        if (System.getProperty(p_pname) == null) {
            generalLogger.error(p_pname + " was not specified; check command line options");
        }
    }

    private ServerManagerMain() {
        super();
        
        // Every failure here becomes an ExceptionInInitializerError, which main and run unwrap so
        // that the underlying cause is what gets logged.
        try {
            final WTProperties props = WTProperties.getLocalProperties();

            // Contention monitoring turns on only when the property is exactly the string "true"
            // and the JVM's thread MXBean supports it.
            if ("true".equals(props.get("wt.manager.threadContentionMonitoringEnabled"))
                    && MBeanUtilities.THREAD_MBEAN.isThreadContentionMonitoringSupported()) {
                MBeanUtilities.THREAD_MBEAN.setThreadContentionMonitoringEnabled(true);
            }
            VERBOSE_SOCKET = props.getProperty("wt.manager.rmi.verboseSocket", false);
            VERBOSE_SOCKET_IO = props.getProperty("wt.manager.rmi.verboseSocketIO", false);
            // The registry port defaults to 5000; a socket cap of 0 leaves WrappedSocket
            // unlimited, because the cap is applied only when positive.
            PORT = props.getProperty("wt.manager.port", 5000);
            MAX_SOCKETS = props.getProperty("wt.manager.rmi.maxSockets", 0);
            GC_INTERVAL = props.getProperty("wt.manager.gcInterval", 0);
            // Whitespace- or comma-separated class names; by default a single monitor class is
            // created after startup.
            LOAD_OBJECTS = props.getProperty("wt.manager.loadObjects", "wt.manager.StandardServerMonitor");
            STOP_ON_VM_ERROR = props.getProperty("wt.manager.stopOnVirtualMachineError", true);
            // The global WrappedSocket settings are changed only for a standalone server manager,
            // not when running inside a method server.
            if (!RemoteMethodServer.ServerFlag) {
                WrappedServerSocket.VERBOSE = VERBOSE_SOCKET;
                WrappedSocket.VERBOSE_CLOSE = VERBOSE_SOCKET;
                WrappedSocket.VERBOSE_IO = VERBOSE_SOCKET_IO;
                if (MAX_SOCKETS > 0) {
                    WrappedSocket.setMaxSockets(MAX_SOCKETS);
                }
            }
        }
        catch (final Throwable cause) {
            startupLogger.fatal("Error initializing " + ServerManagerMain.class.getName(),
                    cause);
            throw new ExceptionInInitializerError(cause);
        }
    }
    
    public void start() {}

    public void destroy() {}
    
    /**
     *  Stops the ServerManager. In halt mode, the CacheMasterNegotiator and
     *  the AsyncJDBCAppender are shut down first, in that order.
     */
    public void stop() {
        // Logged at fatal level so the stop message appears at any logging threshold.
        shutdownLogger.fatal("ServerManager stopped.");
        try {
            // The two shutdown calls run only in halt-on-exit mode, and the finally block makes
            // WTContext.exit(1) run even if either of them throws.
            if (WTContext.isUseHaltOnExit()) {
                CacheMasterNegotiator.shutdown();

                AsyncJDBCAppender.shutdown();
            }
        }
        finally {
            WTContext.exit(1);
        }
    }
    
    /**
     * Attempt to stop local {@link ServerManager} in {@code halt} mode, then halt the runtime.
     */
    public static void halt() {
        try {
            // Halt-on-exit mode is set before stopping, so a stop that reaches
            // ServerManagerMain.stop shuts down the negotiator and the JDBC appender first.
            WTContext.useHaltOnExit();
            final ServerManagerImpl svrmgr = ServerManagerImpl.getLocalInstance();
            if (svrmgr != null) {
                svrmgr.stopInternal(false);
            }
        }
        catch (Throwable ignore) {
            generalLogger.error("ServerManager.stop() failed, trying Runtime.halt()", ignore);
        }
        finally {
            // Runs whether the stop succeeded, failed or found no local instance; Runtime.halt
            // skips shutdown hooks and never returns.
            Runtime.getRuntime().halt(-1);
        }
    }

    public static void main(final String[] args) {
        try {
            // Route standard output and error through logging.
            System.setOut(LogPrintStream.newLogPrintStream("wt.system.out"));
            // Both streams are redirected before anything is printed, so the echoed arguments
            // below go to the log rather than the console.
            System.setErr(LogPrintStream.newLogPrintStream("wt.system.err"));
            for (String s : args) System.out.println(s);
            
            // Context initialization precedes the constructor, which reads local properties, and
            // the instance is then registered as the context's applet listener.
            WTContext.init(args, true);
            
            final ServerManagerMain f = new ServerManagerMain();
            WTContext.getContext().addAppletListener(f);
            f.run();
        }
        catch (final Throwable cause1) {
            Throwable cause = cause1;
            // An initializer failure from the constructor or a static block is replaced by its
            // wrapped exception when one exists.
            if (cause instanceof ExceptionInInitializerError) {
                final Throwable exc = ((ExceptionInInitializerError) cause).getException();
                if (exc != null) {
                    cause = exc;
                }
            }
            generalLogger.fatal("ServerManagerMain abort:", cause);
            // A VirtualMachineError such as OutOfMemoryError halts at once without shutdown hooks;
            // any other failure exits with status 1 through System.exit.
            if (cause instanceof VirtualMachineError) {
                Runtime.getRuntime().halt(1);
            }
            else {
                System.exit(1);
            }
        }

    }

    public void run() {
        try {
            final String cpath = System.getProperty("java.class.path");
            final String jvendor = System.getProperty("java.vm.vendor");
            final String jname = System.getProperty("java.vm.name");
            final String jversion = System.getProperty("java.version");
            final String jvmversion = System.getProperty("java.vm.version");
            final String jmodel = System.getProperty("sun.arch.data.model");
            final String osname = System.getProperty("os.name");
            final String osarch = System.getProperty("os.arch");
            final String osversion = System.getProperty("os.version");
            final String newline = System.lineSeparator();
            
            final WTProperties props = WTProperties.getLocalProperties();
            // Holds the heap dump path that was set up, or null, in which case no HeapDumpPath
            // line is logged.
            final String dumppath = Dumper.setupDefaultHeapDumpPath();
            
            WTSystemProperties.install();
            
            if (startupLogger.isInfoEnabled()) {
                System.out.println("-------------------------------------------------------");
                startupLogger.info("Starting ServerManager");
                startupLogger.info("JVM id: " + JvmIdUtils.getJvmId());
                // With jmodel "64" this logs e.g. "JVM: V, N, 17 (17+35), 64-bit"; without
                // sun.arch.data.model the text ends at the closing parenthesis.
                startupLogger.info("JVM: " + jvendor + ", " + jname + ", " +
                        jversion + " (" + jvmversion + (jmodel != null ? "), " + jmodel + "-bit" : ")"));
                startupLogger.info("OS: " + osname + ", " + osarch + ", " + osversion);
                startupLogger.info("Host: " + JvmIdUtils.getJvmHost() + " (" + JvmIdUtils.getCanonicalHostname().toLowerCase() + ')');
                startupLogger.info("java.rmi.server.hostname: " + props.getProperty("java.rmi.server.hostname"));
                startupLogger.info("wt.rmi.server.hostname: " + props.getProperty("wt.rmi.server.hostname"));
                if (dumppath != null) {
                    startupLogger.info("HeapDumpPath: " + dumppath);
                }
                if (cpath != null) {
                    final String head = "Class path =" + newline + "  ";
                    final StringBuilder buf = new StringBuilder(head);
                    // File.pathSeparator is used as a regex, so with ":" the class path
                    // "a.jar:b.jar" is logged as "Class path =" followed by the lines "  a.jar"
                    // and "  b.jar".
                    buf.append(cpath.replaceAll(File.pathSeparator, newline + "  "));
                    startupLogger.info(buf.toString());
                }
            }
            
            // The registry and server manager are up before the properties watcher starts and
            // before any configured objects are created.
            startServerManager_internal();

            WTPropertiesWatcher.start();
            if ((LOAD_OBJECTS != null) && (LOAD_OBJECTS.length() > 0)) {
                // For "a.B, c.D" the delimiters give the tokens "a.B" and "c.D", and each class is
                // created through its public no-argument constructor; a bad name throws and aborts
                // startup through the catch below.
                final StringTokenizer tok = new StringTokenizer(LOAD_OBJECTS, " ,\t\n\r");
                while (tok.hasMoreTokens()) {
                    final String cn = tok.nextToken();
                    startupLogger.info("Creating " + cn);
                    Class.forName(cn).newInstance();
                }
            }
            // Elapsed time is measured from JVM start, not from this method: 12345 ms since VM
            // start is logged as "12.345 secs".
            startupLogger.info("ServerManager ready (in " +
                    ((System.currentTimeMillis() - MBeanUtilities.VM_START_TIME) / 1000.0) + " secs).");

            warnUnlessWCAUsed();
            warnUnlessHasJmxAdministrators();

            // The garbage collector is run on this thread as the last step of startup, using the
            // configured interval (0 by default).
            new GarbageCollector(GC_INTERVAL).run();
        }
        catch (final Throwable cause1) {
            Throwable cause = cause1;
            if (cause instanceof ExceptionInInitializerError) {
                final Throwable exc = ((ExceptionInInitializerError) cause).getException();
                if (exc != null) {
                    cause = exc;
                }
            }
            generalLogger.fatal("ServerManagerMain abort", cause);
            // Failures here go through WTContext instead of System.exit: a VirtualMachineError
            // triggers a global halt and anything else a global stop.
            if (cause instanceof VirtualMachineError) {
                WTContext.globalHalt(); // No jvm exit code available
            }
            else {
                WTContext.globalStop();
            }
        }
    }

    /**
     * <p>
     * Creates a ServerManagerMain and starts the ServerManager without the
     * standalone startup sequence of {@link #run()}.
     * </p>
     **/
    public static void startEmbeddedServerManager() throws Exception {
        // Unlike main, this path registers no applet listener, does not log startup details and
        // creates no configured objects.
        final ServerManagerMain f = new ServerManagerMain();
        f.startServerManager_internal();
    }

    /**
     * @see #startEmbeddedServerManager()
     **/
    private void startServerManager_internal() throws Exception {
        // Marks the process as hosting the server manager before the registry and implementation
        // are created.
        RemoteServerManager.ServerFlag = true;
        URLConnection.setDefaultAllowUserInteraction(false);
        // User interaction is disabled for URL connections and both authenticators, so that
        // authentication never prompts.
        Authentication.setDefaultAllowUserInteraction(false); // Early
                                                              // initialization
        NetAuthenticator.setDefaultAllowUserInteraction(false); // Early
                                                                // initialization

        final Registry registry = LocateRegistry.createRegistry(PORT, CLIENT_SOCKET_FACTORY, SERVER_SOCKET_FACTORY);
        startupLogger.info("Registry created: " + registry);
        // The registry is created on PORT with the shared factories, and RMIServer is given the
        // same port.
        RMIServer.setPort(PORT);
        final ServerManagerImpl server = new ServerManagerImpl();
        startupLogger.info("ServerManager created: " + server);
        // The process-wide exception handler is installed only for a standalone server manager,
        // leaving a method server's handling alone.
        if (!RemoteMethodServer.ServerFlag) {
            setUncaughtExceptionHandler();
        }
        // rebind replaces any existing "ServerManager" binding instead of failing on a duplicate
        // name.
        registry.rebind("ServerManager", server);
        startupLogger.info("ServerManager bound in registry.");
        // The cache master negotiator is started only after the server is bound, and only when HA
        // cluster mastership is enabled.
        if (CacheMasterNegotiator.isHAClusterMastershipEnabled()) {
            CacheMasterNegotiator.start();
            startupLogger.info("CacheMasterNegotiator startup complete.");
        }
        // Enable local calls to the server manager via its implementation.
        RemoteServerManager.getDefault().setServerManager(server);
        // Only inside a method server: the monitor wrapper is created and two MBeans are built by
        // reflective static factory calls (null target), then registered.
        if (RemoteMethodServer.ServerFlag) {
            // wrap methodserver with our monitor wrapper
            new EmbeddedServerMonitor();
            try {
                ((SelfAwareMBean) Class.forName("wt.manager.jmx.ServerManager").getMethod("newServerManager").invoke(null)).register();
                ((SelfAwareMBean) Class.forName("wt.manager.jmx.MethodServerMProxy").getMethod("newMethodServerMProxy").invoke(null)).register();
            }
            catch (final InvocationTargetException x) {
                // The reflection wrapper is stripped so callers see the factory's own Error or
                // Exception; any other Throwable is wrapped in a RuntimeException.
                final Throwable cause = x.getTargetException();
                if (cause instanceof Error) throw (Error) cause;
                else if (cause instanceof Exception) throw (Exception) cause;
                else throw new RuntimeException(cause);
            }
        }
    }

    /**
     * If the Windchill Configuration Assistant (WCA) was not used emit a
     * warning message.
     *
     **/
    private static void warnUnlessWCAUsed() throws IOException {
        final WTProperties props = WTProperties.getLocalProperties();

        // The banner is logged only when the build-date property is missing and
        // wt.intersvrcom.ultraLight is not true.
        if ((props.getProperty("com.ptc.windchill.wca.buildDate") == null)
                && !props.getProperty("wt.intersvrcom.ultraLight", false)) {
            final String newline = System.lineSeparator();
            startupLogger.warn(newline + "-------------------------------------------------------------------------------" +
                    newline + "WINDCHILL CONFIGURATION ASSISTANT (WCA) HAS NOT BEEN USED!" +
                    newline + "PERFORMANCE ISSUES MAY RESULT FROM FAILING TO USE WCA!" +
                    newline + "FOR OPTIMAL PERFORMANCE, WCA SHOULD BE USED PRIOR TO PRODUCT USAGE." +
                    newline + "-------------------------------------------------------------------------------");
        }
    }

    /**
     * If the email distribution list for Windchill JMX administrators
     * (JMX-Administrators) has not been populated then emit a warning message.
     */
    private static void warnUnlessHasJmxAdministrators() {
        // No emailer means no check is made at all.
        final Emailer emailer = Emailer.getInstance(null, false);
        if (emailer != null) {
            final String[] addresses = emailer.getEmailAddressesForList("JMX-Administrators");
            // Warns only when the list resolves to an empty array; a null result is not treated as
            // an empty list.
            if ((addresses != null) && (addresses.length == 0)) {
                final String newline = System.lineSeparator();
                startupLogger.warn(newline + "-------------------------------------------------------------------------------" +
                        newline + "JMX-Administrators EMAIL LIST HAS NOT BEEN POPULATED!" +
                        newline + "SYSTEM HEALTH NOTIFICATIONS WILL NOT BE SENT!" +
                        newline + "-------------------------------------------------------------------------------");
            }
        }
    }

    /**
     * Set a ServerManagerMain specific UncaughtExceptionHandler. This will
     * respond appropriately (with {@link #halt()}) when uncaught
     * VirtualMachineErrors occur (e.g., OutOfMemoryError) or will log all other
     * uncaught exceptions. Afterwards the previous default handler
     * ({@code defaultUncaughtExceptionHandler}) is notified.
     *
     * @see Thread#getDefaultUncaughtExceptionHandler()
     * @see Thread#setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler)
     */
    private void setUncaughtExceptionHandler() {
        // The previous default handler is captured so the new handler can pass exceptions on to
        // it.
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, cause1) -> {

            // Decisions use the root cause, so a VirtualMachineError wrapped in other exceptions
            // still counts as a VM error.
            Throwable cause = MBeanUtilities.getRootCause(cause1);
            // Ordinary exceptions, and every exception when stopOnVirtualMachineError is false,
            // are only logged as warnings.
            if (!STOP_ON_VM_ERROR || !(cause instanceof VirtualMachineError)) {
                generalLogger.warn("Uncaught exception on thread: \"" + thread.getName() + "\" [id=" + thread.getId() + ']', cause);
            }
            else {
                try {
                    try {

                        // Each logging step sits in its own try block, so a failure while memory
                        // is exhausted cannot stop the halt in the finally block.
                        generalLogger.fatal("Uncaught VirtualMachineError on thread: \"" + thread.getName() + "\" [id=" + thread.getId()
                                + "]; Aborting server manager",
                            cause);
                    }
                    catch (Throwable ignore) {
                    }

                    // For OutOfMemoryError, total memory is always logged, while free memory is
                    // logged unless wt.skipFreeMemoryReportOnOutOfMemory is set.
                    final boolean oom = cause instanceof OutOfMemoryError;
                    if (oom) {
                        try {
                            final Runtime rt = Runtime.getRuntime();
                            generalLogger.fatal("Total memory = " + rt.totalMemory());
                            if (!Boolean.getBoolean("wt.skipFreeMemoryReportOnOutOfMemory")) {
                                generalLogger.fatal("Free memory = " + rt.freeMemory());
                            }
                        }
                        catch (final Throwable ignore) {
                        }
                    }
                    // A full stack trace is logged for any VM error except an OutOfMemoryError
                    // with wt.skipFullStackTraceOnOutOfMemoryError set.
                    if (!oom || !Boolean.getBoolean("wt.skipFullStackTraceOnOutOfMemoryError")) {
                        try {
                            generalLogger.fatal(MBeanUtilities.getFullStackTraceAsString());
                        }
                        catch (final Throwable ignore) {
                            try {
                                generalLogger.error("Failed to log full stack trace", ignore);
                            }
                            catch (final Throwable ignore2) {
                            }
                        }
                    }
                }
                finally {
                    // halt ends in Runtime.halt and never returns.
                    halt();
                }
            }

            // Reached only in the warning branch, because the VM-error branch halts first; the
            // previous handler then receives the root cause, not the original throwable.
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(thread, cause);
            }
        });
    }
}
