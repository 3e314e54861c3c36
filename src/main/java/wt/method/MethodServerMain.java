package wt.method;

import com.infoengine.au.NamingService;
import com.ptc.net.auth.NetAuthenticator;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import wt.auth.Authentication;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;
import wt.jmx.core.mbeans.Dumper;
import wt.jmx.core.mbeans.Emailer;
import wt.jmx.core.mbeans.MBeanLoader;
import wt.log4j.LogR;
import wt.log4j.jmx.AsyncJDBCAppender;
import wt.log4j.jmx.LogPrintStream;
import wt.manager.RemoteServerManager;
import wt.manager.ServerManagerMain;
import wt.method.wds.EmbeddedWindchillDS;
import wt.tools.deserialize.DeserializationCheck;
import wt.util.AppletListener;
import wt.util.GarbageCollector;
import wt.util.JvmIdUtils;
import wt.util.RMIServer;
import wt.util.ThrowableUtils;
import wt.util.WTAppServerPropertyHelper;
import wt.util.WTContext;
import wt.util.WTProperties;
import wt.util.WTPropertiesWatcher;
import wt.util.WTSystemProperties;
import wt.util.WrappedRMISocketFactory;
import wt.util.WrappedServerSocket;
import wt.util.WrappedSocket;

/**
 * Main application for the method server.
 * main() initializes the environment, creates the instance and calls run(),
 * which creates and registers the method server and starts its services.
 * stop() is called when the method server is to be stopped.
 *
 * wt.properties properties utilized:
 * 	wt.method.verboseServer = false; wt.method.rmi.verboseSocket = false;
 *  wt.method.rmi.verboseSocketIO = false; wt.method.minPort = 0;
 *  wt.method.maxPort = 65535; wt.method.rmi.clientTimeout = 300;
 *  wt.method.rmi.maxSockets = 0; wt.method.gcInterval = 0;
 *  wt.method.services.enabled = true; wt.method.services.handler =
 *     wt.services.StandardServicesHandler
 *  wt.method.timezone = GMT; wt.method.serviceName = MethodServer; wt.method.loadObjects
 *  wt.method.stopOnVirtualMachineError = true
 */
public class
MethodServerMain

implements Runnable, AppletListener
{
    /**
     * Taken after the optional pause below, so that pause is left out of the "ready (in N secs)"
     * figure logged for app server deployments.
     */
    private static final long classLoadTime;

    static {

        //
        // For diagnostic mode ... pause for verification of system property settings (i.e. AWT is headless, etc.)
        //
        if (Boolean.getBoolean("wt.startup.pause")) {
	    // The pause happens only when a console is attached. Without one, startup continues even
	    // if wt.startup.pause is true.
	    Console console = System.console();
	    if (console != null) {
                    console.writer().println("Paused -- press enter/return to continue.");
		    console.readLine();
	    }
        }
        classLoadTime = System.currentTimeMillis();
    }


	/**
	 * log4j logger used by this class for general messages.
	 */
	private static final Logger generalLogger;
	/**
	 * log4j logger used by this class for startup messages.
	 */
	private static final Logger startupLogger;

	/**
	 * log4j logger used by this class for shutdown messages.
	 */
	private static final Logger shutdownLogger;

	/**
	 * Verbose flag passed to the RMI socket factory. Default is false.
	 */
	private final boolean VERBOSE_SERVER;

	/**
	 * Flag controlling verbose logging of server sockets and of socket closing. Default is false.
	 */
	private final boolean VERBOSE_SOCKET;

	/**
	 * Flag controlling verbose logging of socket I/O.
	 * Default is false.
	 */
	private final boolean VERBOSE_SOCKET_IO;

	/**
	 * Lowest port tried for the Method Server. Default is 0.
	 */
	private final int MIN_PORT;

	/**
	 * Highest port tried for the Method Server. If no port up to MAX_PORT can be used, the exception is rethrown. Default is 65535.
	 */
	private final int MAX_PORT;

	/**
	 * Specifies the timeout in seconds for client connections. Default is 300, or 5 minutes.
	 */
	private final int CLIENT_TIMEOUT;

	/**
	 * Maximum number of sockets. Default of zero means no limit is set.
	 */
	private final int MAX_SOCKETS;

	/**
	 * Interval for the periodic garbage collection and cleanup of dead MethodContexts. Default of zero means do not do it.
	 */
	private final int GC_INTERVAL;


	/**
	 * Controls whether this MethodServer will initialize and run "services".
	 */
	private final boolean SERVICES_ENABLED;

	/**
	 * Name of the handler class for "services" run by this MethodServer.
	 */
	private final String SERVICES_HANDLER;

	/**
	 * The Java time zone string to use as the Windchill default. The default is GMT.
	 */
	private final String TIME_ZONE;


	/**
	 * Class names of objects instantiated at startup. Those that are Stoppable are stopped on shutdown.
	 */
	private final String LOAD_OBJECTS;


	/**
	 * The name under which this method server is registered with the ServerManager.
	 */
	private final String SERVICE_NAME;

	/**
	 * Flag controlling whether this Method Server is stopped when an uncaught
	 * virtual machine error (extends java.lang.VirtualMachineError) is detected. Default is true.
	 */
	private final boolean STOP_ON_VM_ERROR;

	private volatile EmbeddedWindchillDS embeddedWindchillDS;

	private volatile boolean exiting;

	private ServicesHandlerIfc servicesHandler;

	private volatile Stoppable[] stoppables;

	private static final String stoppingMessage = "Stopping services...";

	private static void  checkSystemProperty(String key) {
	     if(System.getProperty(key) == null)  {
		 generalLogger.error(key + " was not specified; check command line options");
	     }
	}

	static {
	    // This is set in the static initializer, so it is in place before run() exports the method
	    // server's remote objects.
	    System.setProperty("java.rmi.server.randomIDs", "true");

	    // Configure log4j before any loggers are obtained
	    LogR.initProperties();

	    // This must follow LogR.initProperties(). Installing the receiver initializes
	    // RmiPerfDataReceiver, which obtains its logger through LogR.
	    RmiPerfDataReceiverInstaller.install();
	    CORBACallRegistrar.installInstrumentation();

	    // Install deserialization check if required
	    DeserializationCheck.installInstrumentation();

	    generalLogger = LogR.getLogger("wt.method.server");
	    startupLogger = LogR.getLogger("wt.method.server.startup");
	    shutdownLogger = LogR.getLogger("wt.method.server.shutdown");

        // In an app server deployment these command line properties are not expected, so their
        // absence is not reported.
        if(!WTAppServerPropertyHelper.isAppServerDeployment()) {
	       checkSystemProperty("log4j.configuration");
	       checkSystemProperty("wt.logs.dir");
	       checkSystemProperty("wt.manager.serviceName");
	    }

	}

    /**
     * Enables thread contention monitoring if wt.method.threadContentionMonitoringEnabled is true and reads
     * the configuration properties.
	 */

	private MethodServerMain () {
		// Any failure here is logged and rethrown as ExceptionInInitializerError. abort() in
		// main() then acts on its root cause.
		try {
			WTProperties properties = WTProperties.getLocalProperties();

			// Only the exact string "true" enables monitoring, and only if the JVM supports it.
			if("true".equals(properties.get("wt.method.threadContentionMonitoringEnabled"))) {
				if(MBeanUtilities.THREAD_MBEAN.isThreadContentionMonitoringSupported()) {
					MBeanUtilities.THREAD_MBEAN.setThreadContentionMonitoringEnabled(true);
				}
			}

			VERBOSE_SERVER = properties.getProperty("wt.method.verboseServer", false);
			VERBOSE_SOCKET = properties.getProperty("wt.method.rmi.verboseSocket", false);
			VERBOSE_SOCKET_IO = properties.getProperty("wt.method.rmi.verboseSocketIO", false);
			MIN_PORT = properties.getProperty("wt.method.minPort", 0);
			MAX_PORT = properties.getProperty("wt.method.maxPort", 65535);
			CLIENT_TIMEOUT = properties.getProperty("wt.method.rmi.clientTimeout", 300);
			// A value of 0 or less leaves WrappedSocket's limit untouched.
			MAX_SOCKETS = properties.getProperty("wt.method.rmi.maxSockets", 0);
			GC_INTERVAL = properties.getProperty("wt.method.gcInterval", 0);
			SERVICES_ENABLED = properties.getProperty("wt.method.services.enabled", true);
			SERVICES_HANDLER = properties.getProperty("wt.method.services.handler", "wt.services.StandardServicesHandler");
			TIME_ZONE = properties.getProperty("wt.method.timezone", "GMT");
			// This has no default, so it may be null; run() skips object loading when it is null
			// or empty.
			LOAD_OBJECTS = properties.getProperty("wt.method.loadObjects");
			SERVICE_NAME = properties.getProperty("wt.method.serviceName", "MethodServer");
			STOP_ON_VM_ERROR = properties.getProperty("wt.method.stopOnVirtualMachineError", true);


			// These are static flags, set here before run() installs the RMI socket factory.
			WrappedServerSocket.VERBOSE = VERBOSE_SOCKET;
			WrappedSocket.VERBOSE_CLOSE = VERBOSE_SOCKET;
			WrappedSocket.VERBOSE_IO = VERBOSE_SOCKET_IO;

			if(MAX_SOCKETS > 0) {
				WrappedSocket.setMaxSockets(MAX_SOCKETS);
			}
		} catch(Throwable th) {
			startupLogger.fatal("Error initializing " + MethodServerMain.class.getName(), th);
			throw new ExceptionInInitializerError(th);
		}
	}


	public void start() {
	}

	public void destroy() {
	}

	/**
	 * Shut down the method server.
	 * Does nothing if already shutting down.
	 * Stops the loaded Stoppable objects, the services and the embedded LDAP, then exits with status 1.
	 */
	public void
	stop()
	{
		// exiting is checked and set together before any shutdown step runs, so any later or
		// concurrent call returns here.
		synchronized (this) {
			if (exiting) {
				return;
			}
			exiting = true;
		}
		try {
			// The volatile field is read once, so the null check and the loop see the same array.
			Stoppable[] stoppables = this.stoppables;
			if (stoppables != null) {
				// The array is already in reverse creation order (see run()). A failure is logged
				// and the remaining objects are still stopped.
				for (Stoppable stoppable  : stoppables) {
					try {
						stoppable.stop();
					} catch (Throwable th) {
						try {
							shutdownLogger.error("Failed to stop " + stoppable, th);
						} catch (Throwable ignore) {
							// ignore
						}
					}
				}
			}

			if (servicesHandler != null) {

				try {
					MethodServerMain.shutdownLogger.fatal(stoppingMessage);
				} catch (Throwable th) {
					// ignore
				}

				// The current thread's context is unregistered first, so the context created below
				// is the only one for this thread while services stop.
				MethodContext context = MethodContext.getContext(Thread.currentThread());
				if (context != null) {
					// unregister the MethodContext of the current thread before creating a new one
				    try {
				        context.unregister(new RuntimeException("Stopping method server"));
				    } catch (Throwable th) {
				        generalLogger.error("Exception unregistering previous MethodContext", th);
				    }
				}
				try {
					// This context exists only for the duration of servicesHandler.stop() and is
					// always unregistered.
					MethodContext context2 = new MethodContext((String) null, null);
					try {
						context2.setAccessLogDetail(stoppingMessage);
						servicesHandler.stop();
					} catch (Throwable th) {
						generalLogger.error("Exception while stopping services", th);
					} finally {
						context2.unregister();
					}
				} catch (Throwable th) {
					// ignore
				}
			}

			// The embedded LDAP is shut down after the services, which may still use it while
			// stopping.
			if (embeddedWindchillDS != null) {
				try {
					embeddedWindchillDS.shutdown();
				} catch (Throwable th) {
					try {
						generalLogger.error("Exception while stopping embedded LDAP", th);
					} catch (Throwable ignore) {
						// ignore
					}
				}
			}

			try {
				MethodServerMain.shutdownLogger.fatal("MethodServer stopped");
			} catch (Throwable th) {
				// ignore
			}
		} finally {
			// Whatever happened above, this always ends with status 1. The async JDBC appender is
			// shut down first only when WTContext uses halt on exit.
			try {
				if(WTContext.isUseHaltOnExit()) {
					AsyncJDBCAppender.shutdown();
				}
			} finally {
				WTContext.exit(1);
			}
		}
	}


    /**
     * Main entry point.
     */
	public static void main (String[] args) throws InterruptedException {
	   try {
        //
        // Redirect System.out and System.err to a log
        //
        if(!WTAppServerPropertyHelper.isAppServerDeployment()) {
           // Redirection happens before the arguments are echoed, so the echo goes to the
           // wt.system.out log.
           System.setOut(LogPrintStream.newLogPrintStream("wt.system.out"));
           System.setErr(LogPrintStream.newLogPrintStream("wt.system.err"));
        }

		// Echo the command line arguments
		for (String arg : args) {
			System.out.println(arg);
		}

		NamingService.getIEProperties();
        WTProperties.reset();




		WTContext.setVetoGlobalContextDestruction(true);
		// WTContext is initialized with the arguments before the instance is created and
		// registered as an AppletListener on the context.
		WTContext.init(args, true);
		WTContext.setLenientLookup(false);
		MethodServerMain MSM = new MethodServerMain();
		WTContext.getContext().addAppletListener(MSM);
		MSM.setUncaughtExceptionHandler();
		MSM.run();
	   } catch(Throwable th) {
	      // A startup failure whose root cause is a VirtualMachineError halts the JVM, which runs
	      // no shutdown hooks. Any other failure calls System.exit(1).
	      abort(th, () -> Runtime.getRuntime().halt(1),
	                () -> System.exit(1));
	   }
	}

	private void
	setUncaughtExceptionHandler()
	{
		// The previous default handler is kept and called afterwards, with the root cause rather
		// than the original throwable.
		final Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
			// Report the root cause of the uncaught exception
			final Throwable m = MBeanUtilities.getRootCause(throwable);

			// Each logging step is guarded separately, since logging may itself fail under a
			// VirtualMachineError. globalStop(true) runs in the finally block regardless.
			if (STOP_ON_VM_ERROR && m instanceof VirtualMachineError) {
				try {
				    try {
    					generalLogger.fatal("Uncaught VirtualMachineError on thread: \"" + thread.getName() + "\" [id=" + thread.getId() + "]; Aborting method server", m);
    				} catch (final Throwable ignore) {
					// ignore
    				}
    				final boolean isOutOfMemoryError = m instanceof OutOfMemoryError;
    				if (isOutOfMemoryError) {
    					try {
    						final Runtime runtime = Runtime.getRuntime();
    						generalLogger.fatal("Total memory = " + runtime.totalMemory());
    						if (!Boolean.getBoolean("wt.skipFreeMemoryReportOnOutOfMemory")) {
    							generalLogger.fatal("Free memory = " + runtime.freeMemory());
    						}
    					} catch (final Throwable ignore) {
						// ignore
    					}
    				}
    				// The full stack trace is skipped only for an OutOfMemoryError when
    				// wt.skipFullStackTraceOnOutOfMemoryError is set.
    				if (!isOutOfMemoryError || !Boolean.getBoolean("wt.skipFullStackTraceOnOutOfMemoryError")) {
    					try {
    						generalLogger.fatal(MBeanUtilities.getFullStackTraceAsString());
    					} catch (final Throwable ignore) {
    						try {
    							generalLogger.error("Failed to log full stack trace", ignore);
    						} catch (final Throwable t) {
							// ignore
    						}
    					}
    				}
				} finally {
				    MethodServerImpl.globalStop(true);
				}
			} else {
			    generalLogger.warn("Uncaught exception on thread: \"" + thread.getName() + "\" [id=" + thread.getId() + ']', m);
			}
			if (ueh != null) {
				ueh.uncaughtException(thread, m);
			}
		});
	}

   /**
    * Logs the startup environment, creates and registers the method server, starts the services
    * and the objects listed in wt.method.loadObjects.
    **/

	@Override
	public void
	run()
	{
		try {

			final String classPath = System.getProperty("java.class.path");

        	final String jvmVendor = System.getProperty("java.vm.vendor");
        	final String jvmName = System.getProperty("java.vm.name");
        	final String jvmVersionString = System.getProperty("java.version");
        	final String jvmVendorVersion = System.getProperty("java.vm.version");
        	final String jvmArchDataModel = System.getProperty("sun.arch.data.model");
        	final String osName = System.getProperty("os.name");
        	final String osArch = System.getProperty("os.arch");
        	final String osVersion = System.getProperty("os.version");
        	final String lineSeparator = System.lineSeparator();
        	WTProperties wtProperties = WTProperties.getLocalProperties();

        	// The heap dump path is set up before the startup banner so that it can be logged.
        	final String heapDumpPath = Dumper.setupDefaultHeapDumpPath();
		    WTSystemProperties.install();

			if (MethodServerMain.startupLogger.isInfoEnabled()) {
				System.out.println("------------------------------------------------------");
				MethodServerMain.startupLogger.info("Starting " + SERVICE_NAME);
                MethodServerMain.startupLogger.info("JVM id: " + JvmIdUtils.getJvmId());
				// The "-bit" suffix appears only when sun.arch.data.model is present, e.g.
				// "(25.0-b70), 64-bit".
				MethodServerMain.startupLogger.info("JVM: " + jvmVendor + ", " + jvmName + ", " + jvmVersionString + " (" + jvmVendorVersion + (jvmArchDataModel != null ? "), " + jvmArchDataModel + "-bit" : ")"));
				MethodServerMain.startupLogger.info("OS: " + osName + ", " + osArch + ", " + osVersion);
				MethodServerMain.startupLogger.info("Host: " + JvmIdUtils.getJvmHost() + " (" + JvmIdUtils.getCanonicalHostname().toLowerCase() + ')');
                MethodServerMain.startupLogger.info("java.rmi.server.hostname: " + wtProperties.getProperty("java.rmi.server.hostname"));
                MethodServerMain.startupLogger.info("wt.rmi.server.hostname: " + wtProperties.getProperty("wt.rmi.server.hostname"));
                if(heapDumpPath!=null) {
            		MethodServerMain.startupLogger.info("HeapDumpPath: " + heapDumpPath);
                }
                if (classPath != null) {
					// one class path entry per line
					final String indent = lineSeparator + "  ";
					final StringBuilder sb = new StringBuilder("Class path =");
					sb.append(indent);
					// Each path separator becomes a new indented line, e.g. "a.jar:b.jar" logs as
					// "Class path =", "  a.jar", "  b.jar".
					sb.append(classPath.replaceAll(File.pathSeparator, indent));
					MethodServerMain.startupLogger.info(sb.toString());
				}
                if(WTAppServerPropertyHelper.isAppServerDeployment()) {
                   logWebAppClasspath(wtProperties);
                }
			}



			// The JVM default is captured before TimeZone.setDefault below replaces it. WTContext
			// therefore keeps the original JVM zone, while the JVM default becomes TIME_ZONE.
			TimeZone defaultTimeZone = TimeZone.getDefault();
			WTContext.setDefaultTimeZone(defaultTimeZone);
			// Use the JVM default time zone as the WTContext time zone
			WTContext.getContext().setTimeZone(defaultTimeZone);

			if(!WTAppServerPropertyHelper.isAppServerDeployment()) {

			   // The offset is in hours, e.g. -18000000 ms / 3600000.0 = -5.0.
			   MethodServerMain.startupLogger.info("WTContext time zone set to " + defaultTimeZone.getID() + "; offset: " + ((double) defaultTimeZone.getOffset(System.currentTimeMillis())) / 3600000.0);

			   // TimeZone.getTimeZone returns GMT for an unrecognized ID, so a misspelled
			   // wt.method.timezone silently yields GMT.
			   final TimeZone timeZone = TimeZone.getTimeZone(TIME_ZONE);
			   MethodServerMain.startupLogger.info("Setting default time zone to " + timeZone.getID() + "; offset: " + (((double) timeZone.getOffset(System.currentTimeMillis())) / 3600000.0));
			   TimeZone.setDefault(timeZone);

			   new Date(0, 1, 1, 0, 0, 0);

			   // Seconds are converted to milliseconds, e.g. 300 becomes 300000.
			   WrappedRMISocketFactory.install(CLIENT_TIMEOUT * 1000, VERBOSE_SERVER);
			}

			RemoteMethodServer.ServerFlag = true;

			// Disallow user interaction for URL connections and authentication
			URLConnection.setDefaultAllowUserInteraction(false);
			Authentication.setDefaultAllowUserInteraction(false);
			NetAuthenticator.setDefaultAllowUserInteraction(false);

			WTProperties properties = WTProperties.getLocalProperties();

			// The embedded LDAP is created before the ServerManager and the method server.
			if (properties.getProperty("wt.method.embedWindchillDS", false)) {
				embeddedWindchillDS = new EmbeddedWindchillDS();
			}

			// Embed the ServerManager for app server deployments or if wt.method.embedManager is set
			if (WTAppServerPropertyHelper.isAppServerDeployment() || properties.getProperty("wt.method.embedManager", false)) {

				ServerManagerMain.startEmbeddedServerManager();
			}

			MethodServerImpl methodServerImpl = null;
			// Ports are tried upward from MIN_PORT until construction succeeds. A RemoteException
			// at MAX_PORT is rethrown, and any other exception ends the loop at once. If MIN_PORT
			// exceeds MAX_PORT, only MIN_PORT is tried.
			int port = MIN_PORT;
			while (methodServerImpl == null) {
				RMIServer.setPort(port);
				try {
					methodServerImpl = new MethodServerImpl(true);
					break;
				} catch (final RemoteException remoteException) {
					if (port < MAX_PORT) {
						++port;
					} else {
						throw remoteException;
					}
				}
			}
			// Port 0 is left out of the message.
			MethodServerMain.startupLogger.info(SERVICE_NAME + " created" + (port != 0 ? " - port " + port : "") + ": " + methodServerImpl);
			WTPropertiesWatcher.start();
			SelfAwareMBean loaderContentMbean;
			try {
				// The target exception is unwrapped, so the factory's own failure is what
				// propagates.
				loaderContentMbean = (SelfAwareMBean)Class.forName("wt.method.jmx.MethodServer").getMethod("newMethodServer").invoke(null);
			} catch (InvocationTargetException invocationTargetException) {
				throw invocationTargetException.getTargetException();
			}
			loaderContentMbean.register();

			// For app server deployments, load the MBean configuration of the web application
			if(WTAppServerPropertyHelper.isAppServerDeployment()) {

			    String loaderConfigFileName = WTProperties.getLocalProperties().getProperty("wt.codebase.location")
			          + File.separatorChar + "WEB-INF" + File.separatorChar + "scAppMBeanConfig.xml";

				MethodServerMain.startupLogger.info("Loading MBean configuration from: " + loaderConfigFileName);
				MBeanLoader loader = MBeanLoader.createAndRegisterMBeanLoader(loaderConfigFileName, 180, null, true);
			    MethodServerMain.startupLogger.info("MBean configuration loaded.");

			    loaderContentMbean.setOwnerMBean(loader);

			}

	        if(SERVICES_ENABLED) {
	           final String servicesStartupMessage = "Starting services - class = " + SERVICES_HANDLER;
	           startupLogger.info(servicesStartupMessage);
	           // This context is registered only while the services handler is created and
	           // started, and is always unregistered, even on failure.
	           final MethodContext context = new MethodContext((String) null, null);
	           try {
	              context.setAccessLogDetail(servicesStartupMessage);
	              servicesHandler = (ServicesHandlerIfc) Class.forName(SERVICES_HANDLER).newInstance();
	              servicesHandler.start();
	              startupLogger.info("Services started.");
	           } finally {
	              context.unregister();
	           }
	        }


    		MethodInterruptor.init();

			// Registration follows service startup, so the ServerManager learns of this server
			// only once its services are running.
			RemoteServerManager.getDefault().registerServer(SERVICE_NAME, methodServerImpl);
			MethodServerMain.startupLogger.info(SERVICE_NAME + " registered with ServerManager");

			// Class names are split on spaces, commas, tabs and line breaks, e.g. "a.B, c.D"
			// creates a.B then c.D. Any creation failure aborts startup. Objects that are not
			// Stoppable are not kept.
			if (LOAD_OBJECTS != null && LOAD_OBJECTS.length() > 0) {
				final ArrayList list = new ArrayList();
				for (final StringTokenizer tokenizer = new StringTokenizer(LOAD_OBJECTS, " ,\t\n\r"); tokenizer.hasMoreTokens();) {
					final String className = tokenizer.nextToken();
					MethodServerMain.startupLogger.info("Creating " + className);
					final Object methodServerObject = Class.forName(className).newInstance();
					if (methodServerObject instanceof Stoppable) {
						final Stoppable stoppable = (Stoppable) methodServerObject;
						list.add(stoppable);
					}
				}
				if (!list.isEmpty()) {
				    // Stop in reverse order of creation.
				    Collections.reverse(list);
					// The field is published only when at least one object is Stoppable; otherwise
					// it stays null and stop() skips it.
					this.stoppables = (Stoppable[]) list.toArray(new Stoppable[list.size()]);
				}
			}

	        //
	        // Officially recognize the MethodServer is ready to accept connections
	        //
	        MethodServerImpl.signalReady();

			// App server deployments measure from class load time, others from VM start, e.g.
			// 45230 ms logs as "45.23 secs".
			MethodServerMain.startupLogger.info(SERVICE_NAME + " ready (in "
					+ (   (((double) System.currentTimeMillis()-(WTAppServerPropertyHelper.isAppServerDeployment() ? classLoadTime : MBeanUtilities.VM_START_TIME)) / 1000.0))
					+ " secs)."); // double conversion performed for floating point division & display
			warnUnlessWCAUsed();
			warnUnlessHasJmxAdministrators();


			// When GC_INTERVAL is positive, this thread never returns from run(). When it is 0 or
			// less, run() returns right after startup.
			if (GC_INTERVAL > 0) {
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				final GarbageCollector garbageCollector = new GarbageCollector(GC_INTERVAL);
				while (true) {
					// unregister RegisteredMethodContext instances whose native threads have died
					MethodContext.unregisterDeadContexts();
					garbageCollector.gcAndSleep();
				}
			}
		} catch(Throwable th) {
		   abort(th, () -> MethodServerImpl.globalStop(true), () -> MethodServerImpl.globalStop(false));
		}
	}

	//
	// Logs the root cause and runs vmAction for a VirtualMachineError, nonVmAction otherwise
	//
	private static void abort(Throwable th, Runnable vmAction, Runnable nonVmAction) {
	   // The action runs in the finally block, so it runs even if logging fails. In an app server
	   // deployment it runs on a separate thread named WC-Abort-Startup instead of the calling
	   // thread.
	   final Throwable m = ThrowableUtils.getRootCause(th);

       try {
          MethodServerMain.generalLogger.fatal("MethodServerMain abort", m);
       } finally {
          Runnable action = m instanceof VirtualMachineError ? vmAction : nonVmAction;
       	  if (WTAppServerPropertyHelper.isAppServerDeployment()) {
       	     (new Thread(action, "WC-Abort-Startup")).start();
       	  } else {
       	     action.run();
       	  }
       	}
	}

    //
    // Log warning if WCA was not used for this installation (i.e. property set when using WCA)
    // Skipped if wt.intersvrcom.ultraLight is set
    //
    private static void warnUnlessWCAUsed() throws IOException {
    final WTProperties properties = WTProperties.getLocalProperties();
	   // The warning is logged only when the WCA build date property is absent and
	   // wt.intersvrcom.ultraLight is not true.
	   if (properties.getProperty("com.ptc.windchill.wca.buildDate") == null
	         && !properties.getProperty("wt.intersvrcom.ultraLight", false)) {
	      final String lineSeparator = System.lineSeparator();
	      MethodServerMain.startupLogger.warn(lineSeparator
	            + "-------------------------------------------------------------------------------" + lineSeparator
	            + "WINDCHILL CONFIGURATION ASSISTANT (WCA) HAS NOT BEEN USED!" + lineSeparator
	            + "PERFORMANCE ISSUES MAY RESULT FROM FAILING TO USE WCA!" + lineSeparator
	            + "FOR OPTIMAL PERFORMANCE, WCA SHOULD BE USED PRIOR TO PRODUCT USAGE." + lineSeparator
	            + "-------------------------------------------------------------------------------");
	   }
	}

    //
    // Log warning if the email list of the JMX-Administrators group has not been populated
    //
    private static void warnUnlessHasJmxAdministrators() {
       final Emailer emailer = Emailer.getInstance(null, false);
       if (emailer != null) {
          final String[] emailAddresses = emailer.getEmailAddressesForList("JMX-Administrators");
          // Only an empty array triggers the warning; a null result does not.
          if (emailAddresses != null && emailAddresses.length == 0) {
             final String lineSeparator = System.lineSeparator();
             MethodServerMain.startupLogger.warn(lineSeparator
                   + "-------------------------------------------------------------------------------" + lineSeparator
                   + "JMX-Administrators EMAIL LIST HAS NOT BEEN POPULATED!" + lineSeparator
                   + "SYSTEM HEALTH NOTIFICATIONS WILL NOT BE SENT!" + lineSeparator
                   + "-------------------------------------------------------------------------------");
          }
       }
    }

    private static void logWebAppClasspath(WTProperties wtProperties) {
       String webAppHome = wtProperties.getProperty("wt.codebase.location");
       // Without wt.codebase.location, nothing is logged.
       if(webAppHome==null) {
          return;
       }
       final StringBuilder sb = new StringBuilder("Web Application Classpath:");
       sb.append(System.lineSeparator());
       sb.append("  ");
       sb.append(new File(webAppHome, "WEB-INF" + File.separatorChar + "classes"));
       sb.append(System.lineSeparator());
       File libDir = new File(webAppHome, "WEB-INF" + File.separatorChar + "lib");
	   sb.append("  ");
	   sb.append(libDir);
	   sb.append((File.separatorChar));
	   sb.append("*.jar : ");
	   sb.append(System.lineSeparator());
	   // File.list returns null if the directory does not exist or cannot be read. The names are
	   // sorted so the log order is stable.
	   String[] jarNames = libDir.list((dir, name) -> {
		   return name.endsWith(".jar");
	   });
	   if (jarNames !=null) {
	        Arrays.sort(jarNames);
	        for(String jarName : jarNames) {
	            sb.append("    ");
                sb.append(jarName);
                sb.append(System.lineSeparator());
	        }
        }
	   startupLogger.info(sb.toString());
    }
}
