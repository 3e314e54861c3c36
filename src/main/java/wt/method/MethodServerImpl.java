/*
 * Accepts remote method requests over RMI, decides for each whether to send the caller to another
 * server, checks that the target class and method may be called remotely, and returns a
 * MethodResult carrying the resolved Method and the arguments. The static initializer reads every
 * threshold from local properties once, and redirect() and redirectAfterAll() consult those values
 * on each invoke(). stop() drives a graceful shutdown: it sets flags so invoke() redirects new
 * work, throttles or stops servlet connectors, waits a bounded time for foreground requests, then
 * calls globalStop(). A separate ready state, set once by signalReady(), releases threads blocked
 * in waitUntilReadyStatic() and runs queued one-time listeners.
 */
package wt.method;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationFilterSupport;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.jmx.core.MBeanRegistry;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;
import wt.log4j.LogR;
import wt.manager.ManagedServer;
import wt.manager.RemoteServerManager;
import wt.pom.DBProperties;
import wt.servlet.ServletRequestMonitorMBean;
import wt.util.RMIServer;
import wt.util.ThrowableUtils;
import wt.util.WTAppServerPropertyHelper;
import wt.util.WTContext;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WrappedSocket;

public class MethodServerImpl extends RMIServer implements MethodServer, ManagedServer, Unreferenced, Runnable {
    private static final long serialVersionUID = 1L;
    private static final String RESOURCE = "wt.method.methodResource";
    private static final boolean VERBOSE_SERVER;
    private static final boolean PRINT_CHECKED_EXCEPTIONS;
    private static final boolean CHECK_REMOTE_ACCESS;
    private static final String SERVICE_NAME;
    private static final int RMI_OBJ_ID;
    private static final String METHOD_SERVER_JMX_HOOK_CLASSNAME;
    private static final Serializable JMX_CONNECT_INFO;
    private static final int RMI_SOCKETS_FAILOVER;
    /**
     * Hard limit on active method contexts; 0 disables both the hard and the soft active-context
     * checks in redirect().
     */
    private static int ACTIVE_CONTEXT_FAILOVER;
    private static final int SOFT_ACTIVE_CONTEXT_FAILOVER;
    private static final boolean SOFT_ACTIVE_CONTEXT_FAILOVER_ACTIVE;
    private static final double ACTIVE_CONTEXT_LIMIT_RANGE;
    /**
     * Cap on how many times one request may be redirected for load; 0 means no cap, as
     * redirectAfterAll() then always agrees.
     */
    private static final int MAX_REDIRECTS;
    private static final boolean MAX_REDIRECTS_IS_ZERO;
    /**
     * Per-hop drop in redirect probability, used by redirectAfterAll() only for requests that were
     * already redirected at least once.
     */
    private static final double MAX_REDIRECT_RATIO;
    private static final boolean MAX_REDIRECT_RATIO_NON_POSITIVE;
    private static final int SHUTDOWN_GRACE_PERIOD;

    /**
     * Extra redirect rules, consulted in array order after the built-in thresholds; null when none
     * are configured or none could be created.
     */
    private static RedirectStrategy[] REDIRECT_STRATEGIES;
    private static final Logger serverLogger = LogR.getLogger("wt.method.server");
    /**
     * Upper bound on redirects while shutting down, kept apart from MAX_REDIRECTS so a
     * shutting-down server can push a request further along.
     */
    private static int MAX_SHUTDOWN_REDIRECTS;

    private final boolean stopWhenUnreferenced;
    /**
     * Cached next server for redirects; volatile so the unlocked first read in nextMethodServer()
     * sees the value set under the lock, and cleared by run() after a timeout.
     */
    private volatile MethodServer nextServer;
    private final transient Object getNextServerLock = new Object();
    private Random random;

    private static final Date startDate;
    private static final AtomicInteger totalInvokeCalls;

    /**
     * Set once by signalReady() and never reset; read without the lock as a fast path and
     * re-checked under readyLock when waiting.
     */
    private static volatile boolean ready;
    private static final Object readyLock;

    /**
     * Once true, redirect() sends every request elsewhere until its redirect count reaches
     * MAX_SHUTDOWN_REDIRECTS.
     */
    private static volatile boolean shuttingDown;
    private static final int NO_WAIT_STATE = 0;
    private static final int WAITING_STATE = 1;
    private static final int ALREADY_WAITED_STATE = 2;
    /**
     * Moves NO_WAIT_STATE to WAITING_STATE to ALREADY_WAITED_STATE so only one stop() call blocks
     * waiting for foreground requests.
     */
    private static final AtomicInteger foregroundRequestWaitState = new AtomicInteger(NO_WAIT_STATE);
    private static volatile boolean doingGracefulShutdown;
    /**
     * Last client host that passed checkAccess(); repeat calls from that host skip the local-host
     * test.
     */
    private String previousClientHost;
    /**
     * Copy-on-write so signalReady() can iterate the listeners while removeReadyListener() runs on
     * another thread.
     */
    private static final List<Runnable> readyListeners;

    static {
        double randomRedirectFactor;
        String redirectStrategyNames;
        try {
            WTProperties localProperties = WTProperties.getLocalProperties();
            VERBOSE_SERVER = localProperties.getProperty("wt.method.verboseServer", false);
            if (VERBOSE_SERVER && !serverLogger.isDebugEnabled()) {
                serverLogger.setLevel(Level.DEBUG);
            }
            PRINT_CHECKED_EXCEPTIONS = localProperties.getProperty("wt.method.printCheckedExceptions", false);
            CHECK_REMOTE_ACCESS = localProperties.getProperty("wt.method.checkRemoteAccess", true);
            RMI_SOCKETS_FAILOVER = localProperties.getProperty("wt.method.loadbalance.RMISockets", 0);
            SERVICE_NAME = localProperties.getProperty("wt.method.serviceName", "MethodServer");
            // Number of server instances the manager is set to start; it picks the default
            // active-context limit and the shutdown redirect bound.
            int monitorStart = localProperties.getProperty("wt.manager.monitor.start." + SERVICE_NAME, 1);
            final int activeContextLimit = localProperties.getProperty("wt.method.loadbalance.activeContext", -1);
            // A positive property wins; otherwise a single configured instance disables the limit,
            // since there is nowhere to redirect, and several instances fall back to the maximum
            // DB connection count.
            if (activeContextLimit > 0) {
                ACTIVE_CONTEXT_FAILOVER = activeContextLimit;
            } else if (monitorStart <= 1) {
                ACTIVE_CONTEXT_FAILOVER = 0;
            } else {
                ACTIVE_CONTEXT_FAILOVER = DBProperties.MAX_DB_CONNECTIONS;
            }
            // Integer arithmetic, evaluated left to right: with MIN_DB_CONNECTIONS of 10 the
            // default is 1 + 20 / 3 = 1 + 6 = 7.
            SOFT_ACTIVE_CONTEXT_FAILOVER = localProperties.getProperty("wt.method.loadbalance.activeContext.soft", (1 + 2 * DBProperties.MIN_DB_CONNECTIONS / 3));
            // The soft limit is only used when it lies strictly between 0 and the hard limit; a
            // disabled hard limit of 0 therefore also disables it.
            SOFT_ACTIVE_CONTEXT_FAILOVER_ACTIVE = SOFT_ACTIVE_CONTEXT_FAILOVER > 0 && SOFT_ACTIVE_CONTEXT_FAILOVER < ACTIVE_CONTEXT_FAILOVER;
            // Span over which the soft redirect probability climbs from 0 to 1, e.g. hard 20 and
            // soft 7 give 13.
            ACTIVE_CONTEXT_LIMIT_RANGE = (double) ACTIVE_CONTEXT_FAILOVER - SOFT_ACTIVE_CONTEXT_FAILOVER;
            MAX_REDIRECTS = localProperties.getProperty("wt.method.loadbalance.maxRedirects", 1);
            MAX_REDIRECTS_IS_ZERO = MAX_REDIRECTS == 0;
            randomRedirectFactor = getDouble(localProperties, "wt.method.loadbalance.randomRedirectFactor", 0.0);
            redirectStrategyNames = localProperties.getProperty("wt.method.redirect.strategies");
            final String objIdText = localProperties.getProperty("wt.method.rmi.objID", "0").trim();
            // The value "port" yields -1, which the constructor turns into the RMI port as object
            // id; any other non-numeric text throws here and fails class initialization.
            RMI_OBJ_ID = objIdText.equalsIgnoreCase("port") ? -1 : Integer.parseInt(objIdText);
            METHOD_SERVER_JMX_HOOK_CLASSNAME = localProperties.getProperty("wt.method.jmx.hook", "wt.method.jmx.Hook");
            SHUTDOWN_GRACE_PERIOD = localProperties.getProperty("wt.method.shutdownGracePeriod", 8);
            final int maxShutdownRedirectsProp = localProperties.getProperty("wt.method.maxShutdownRedirects", -1);
            // A positive property wins; an unlimited MAX_REDIRECTS or an explicit 0 means no
            // shutdown bound; otherwise e.g. MAX_REDIRECTS 1 and two instances give 1 + 4 + 1 = 6.
            if (maxShutdownRedirectsProp > 0) {
                MAX_SHUTDOWN_REDIRECTS = maxShutdownRedirectsProp;
            } else if (MAX_REDIRECTS_IS_ZERO || maxShutdownRedirectsProp == 0) {
                MAX_SHUTDOWN_REDIRECTS = Integer.MAX_VALUE;
            } else {
                MAX_SHUTDOWN_REDIRECTS = MAX_REDIRECTS + 2 * monitorStart + 1;
            }
        } catch (Throwable e) {
            serverLogger.error("Error initializing " + MethodServerImpl.class.getName(), e);
            if (e instanceof VirtualMachineError) {
                throw (VirtualMachineError) e;
            }
            throw new ExceptionInInitializerError(e);
        }

        // For example a factor of 0.5 with MAX_REDIRECTS 2 gives 0.25; when MAX_REDIRECTS is 0 the
        // quotient is infinite or NaN, but redirectAfterAll() returns before reading it.
        MAX_REDIRECT_RATIO = (randomRedirectFactor / MAX_REDIRECTS);
        MAX_REDIRECT_RATIO_NON_POSITIVE = MAX_REDIRECT_RATIO <= 0.0;


        Object o = null;
        // Calls the named class's static getJmxConnectInfo() by reflection; a missing class is
        // silently ignored and leaves the value null, other failures are logged.
        if (METHOD_SERVER_JMX_HOOK_CLASSNAME != null) {
            try {
                o = Class.forName(METHOD_SERVER_JMX_HOOK_CLASSNAME).getMethod("getJmxConnectInfo").invoke(null);
            } catch (java.lang.ClassNotFoundException e) {
            } catch (Exception e) {
                serverLogger.error("Failed to get and/or use JMX hook method", ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e));
            }
        }

        JMX_CONNECT_INFO = (Serializable) o;

        // Names are whitespace-separated class names, each built with its no-argument constructor;
        // a name that fails to load or instantiate is logged and skipped, and an empty result
        // becomes null so redirect() skips the loop.
        if (redirectStrategyNames != null) {
            String[] strategyNames = redirectStrategyNames.split("\\s+");
            ArrayList<RedirectStrategy> redirectStrategies = new ArrayList<>();

            for (String strategyName : strategyNames) {
                try {
                    redirectStrategies.add((RedirectStrategy) Class.forName(strategyName).newInstance());
                } catch (Exception e) {
                    serverLogger.error("Failed to instantiate" + strategyName, e);
                }
            }

            int size = redirectStrategies.size();
            REDIRECT_STRATEGIES = size > 0 ? redirectStrategies.toArray(new RedirectStrategy[size]) : null;
        } else {
            REDIRECT_STRATEGIES = null;
        }

        startDate = new Date(MBeanUtilities.VM_START_TIME);
        totalInvokeCalls = new AtomicInteger();

        readyLock = new Object();
        // Listeners are run and cleared by signalReady() once the server becomes ready.
        readyListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Hook for custom redirect rules; the first strategy returning true makes redirect() redirect,
     * bypassing the per-request redirect cap that redirectAfterAll() applies to the built-in
     * checks.
     */
    public static interface RedirectStrategy {
        /**
         * Called after the shutdown, active context and RMI socket thresholds are checked.
         *
         * @param localMethodServer   this MethodServerImpl
         * @param args                this MethodArgs
         * @return true to redirect
         */
        boolean shouldRedirect(MethodServer localMethodServer, MethodArgs args);
    }

    /**
     * The object id is the RMI port when configured as "port", else the configured number;
     * stopWhenUnreferenced decides whether unreferenced() shuts the VM down.
     */
    public MethodServerImpl(boolean stopWhenUnreferenced) throws RemoteException {
        super(RMI_OBJ_ID == -1 ? RMIServer.getPort() : RMI_OBJ_ID);
        this.stopWhenUnreferenced = stopWhenUnreferenced;
    }

    @Override
    public void stop() {
        // Throws SecurityException for callers not on the local host before any shutdown state
        // changes.
        checkAccess();

        try {
            // Flag and log sit in a try so the finally block still runs the shutdown steps even if
            // logging fails.
            doingGracefulShutdown = true;
            serverLogger.fatal("Stop call received.");
        } finally {
            //don't allow any new servlet connector requests while shutting down
            try {
                // Set before the connectors are touched so invoke() starts redirecting new work
                // immediately.
                shuttingDown = true;
                if (WTAppServerPropertyHelper.isAppServerDeployment()) {
                    //app server deployments throttle incoming servlet requests instead of stopping connectors
                    throttleAnyIncomingServletRequests();
                } else {
                    //non-app server deployments shut down all servlet engine connectors immediately
                    shutdownServletEngineConnectors();
                }

                // A false result means another stop() thread is already waiting and will reach
                // globalStop(), so this call returns without stopping.
                if (!tryToWaitOutForegroundRequests()) {
                    return; //another thread is already blocking waiting for WTContext.globalStop()
                }
            } catch (Throwable throwable) {
                try {
                    serverLogger.error("Failed to shutdown connectors or wait out foreground requests", throwable);
                } catch (Throwable ignored) {
                }
            }

            globalStop(false);
        }
    }

    public static boolean isDoingGracefulShutdown() {
        return doingGracefulShutdown;
    }

    static void globalStop(boolean useHaltOnExit) {
        // Must be set before globalStop() so WTContext uses halt when exiting.
        if (useHaltOnExit) {
            WTContext.useHaltOnExit();
        }

        try {
            WTContext.globalStop();
        } catch (Throwable throwable) {
            serverLogger.error("WTContext.globalStop() failed", throwable);
        } finally {
            // Exit runs in finally, so the VM exits with -1 even when globalStop() throws.
            WTContext.exit(-1);
        }
    }

    /**
     * Does nothing; a remote call that returns normally shows the server is reachable.
     */
    @Override
    public void ping() {
    }

    /**********************************************************************
     * MethodServer interface implementation
     **********************************************************************/

    /**
     * Invoke the method described by MethodArgs and return a MethodResult
     *
     * @see wt.method.MethodArgs
     * @see wt.method.MethodResult
     */

    @Override
    public MethodResult invoke(MethodArgs args) throws ClassNotFoundException, NoSuchMethodException, ServerLoadException {
        try {
            // Counts every call, including ones later redirected or rejected.
            totalInvokeCalls.incrementAndGet();

            // When no next server is obtained the request simply falls through and is served
            // locally.
            if (redirect(args)) {
                MethodServer nextServer = nextMethodServer();
                if (nextServer != null) {
                    // Marking the context as redirecting lets the graceful-shutdown waiter ignore
                    // it; it is unregistered because the caller will retry on the server carried
                    // by the exception.
                    MethodContext mc = (MethodContext) args.methodContext;
                    mc.redirecting = true;
                    mc.unregister();
                    throw new ServerLoadException(nextServer);
                } // end if (nextServer != null)
            } // end if (redirect(args))

            // May replace args.targetClass and args.targetObject for remote-access proxies, so the
            // method lookup below runs against the declared interface.
            Class<?> target = getTargetClass(args);
            Method method = target.getMethod(args.targetMethod, args.argTypes);
            // Only public methods are found by getMethod; a method marked DisableRemoteAccess is
            // refused, and the SecurityException is then logged and its context unregistered by
            // the RuntimeException handler below.
            if (CHECK_REMOTE_ACCESS && method.isAnnotationPresent(DisableRemoteAccess.class)) {
                throw new SecurityException("Remote access denied for method: " + method);
            }

            // The method is resolved here but not called; the result carries the Method and the
            // arguments.
            MethodResult result = args.newResult();
            result.targetMethod = method;
            result.args = args;
            return result;
        } catch (ClassNotFoundException ex) {
            // Checked failures are logged only when enabled, but the context is always
            // unregistered so it does not stay counted as active.
            if (PRINT_CHECKED_EXCEPTIONS) {
                printException(ex, args);
            }
            ((MethodContext) args.methodContext).unregister();
            throw ex;
        } catch (NoSuchMethodException ex) {
            if (PRINT_CHECKED_EXCEPTIONS) {
                printException(ex, args);
            }
            ((MethodContext) args.methodContext).unregister();
            // Rebuilds the message with the full signature, e.g. a.B.m(java.lang.String,int), or
            // a.B.m() when argTypes is null.
            StringBuilder sb = new StringBuilder();
            sb.append(args.targetClass).append('.').append(args.targetMethod).append('(');
            if (args.argTypes != null) {
                for (int i = 0; i < args.argTypes.length; ++i) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append(args.argTypes[i].getName());
                }
            }
            sb.append(")");
            throw new NoSuchMethodException(sb.toString());
        } catch (RuntimeException | Error ex) { // runtime or error
            // Unchecked failures are always logged, whatever PRINT_CHECKED_EXCEPTIONS says.
            printException(ex, args);
            ((MethodContext) args.methodContext).unregister();
            throw ex;
        } // end try/catch
    } // end of invoke(MethodArgs)

    private Class<?> getTargetClass(MethodArgs args) throws ClassNotFoundException {

        final Class<?> target;

        // A proxy names an interface to check against; the method is later looked up on that
        // interface and invoked on the proxy's real target.
        if (args.targetObject instanceof RemoteAccessProxy) {
            final RemoteAccessProxy wrapper = (RemoteAccessProxy) args.targetObject;
            String remoteInterfaceName = wrapper.getRemoteInterfaceName();
            target = Class.forName(remoteInterfaceName);
            // With checks on, the named type must be an interface carrying the RemoteInterface
            // annotation.
            if (CHECK_REMOTE_ACCESS) {

                if (!target.isInterface()) {
                    throw new SecurityException("Expected an interface, but was: " + remoteInterfaceName);
                }
                if (!target.isAnnotationPresent(RemoteInterface.class)) {
                    throw new SecurityException("Missing the RemoteInterface annotation: " + remoteInterfaceName);
                }
            }
            args.targetClass = remoteInterfaceName;
            args.targetObject = wrapper.getInvocationTarget();

        } else {
            // A null target object means a static call on the named class; otherwise the object's
            // runtime class is used.
            if (args.targetObject == null) {
                target = Class.forName(args.targetClass);
            } else {
                target = args.targetObject.getClass();
            }
            // With checks on, the class must implement RemoteAccess or the call is refused with a
            // localized message.
            if (CHECK_REMOTE_ACCESS && !RemoteAccess.class.isAssignableFrom(target)) {
                Object[] msgArgs = new Object[]{target.getName()};
                throw new SecurityException(WTMessage.getLocalizedMessage(RESOURCE, "5", msgArgs));
            }
        }

        return target;
    }

    public static void validateRemoteInterface(Class<?> target) {

    }

    private boolean redirect(MethodArgs args) {
        // Shutdown redirects skip redirectAfterAll(): they are bounded only by
        // MAX_SHUTDOWN_REDIRECTS, and the unlimited case of Integer.MAX_VALUE admits any smaller
        // count.
        if (shuttingDown && args.redirects < MAX_SHUTDOWN_REDIRECTS) {
            serverLogger.debug("Redirecting due to shutdown in progress");
            return true;
        }

        if (ACTIVE_CONTEXT_FAILOVER != 0) {
            int active = MethodContext.getActiveCount();
            // Above the hard limit a redirect is wanted outright, still subject to
            // redirectAfterAll().
            if (active > ACTIVE_CONTEXT_FAILOVER) {
                if (redirectAfterAll(args)) {
                    serverLogger.debug("Redirecting due to active context threshold");
                    return true;
                }
            } else if (SOFT_ACTIVE_CONTEXT_FAILOVER_ACTIVE && active > SOFT_ACTIVE_CONTEXT_FAILOVER) {
                // Between the soft and hard limits the chance grows linearly: soft 7, range 13 and
                // 10 active contexts give (10 - 7) / 13, about 0.23.
                if (getRandom().nextFloat() <= (active - SOFT_ACTIVE_CONTEXT_FAILOVER) / ACTIVE_CONTEXT_LIMIT_RANGE) {
                    if (redirectAfterAll(args)) {
                        serverLogger.debug("Redirecting due to soft active context threshold");
                        return true;
                    }
                }
            }
        }

        if (RMI_SOCKETS_FAILOVER != 0) {
            // Redirects once the count of open wrapped sockets exceeds the configured limit.
            if (WrappedSocket.getNumSockets() > RMI_SOCKETS_FAILOVER) {
                if (redirectAfterAll(args)) {
                    serverLogger.debug("Redirecting due to RMI sockets threshold");
                    return true;
                }
            }
        }

        // Strategies are asked only when no built-in threshold redirected, and their answer is not
        // passed through redirectAfterAll().
        if (REDIRECT_STRATEGIES != null) {
            for (RedirectStrategy strategy : REDIRECT_STRATEGIES) {
                if (strategy.shouldRedirect(this, args)) {
                    if (serverLogger.isDebugEnabled()) {
                        serverLogger.debug("Redirecting due to redirect stragegy: " + strategy.getClass().getName());
                    }
                    return true;
                }
            }
        }

        return false;
    }

    private boolean redirectAfterAll(MethodArgs args) {
        // A count of Integer.MAX_VALUE marks a request that must never be redirected again.
        int redirects = args.redirects;
        if (redirects == Integer.MAX_VALUE) {
            return false;
        }

        // Unlimited redirects: any hop is allowed.
        if (MAX_REDIRECTS_IS_ZERO) {
            return true;
        }

        // The cap is reached: serve locally.
        if (redirects >= MAX_REDIRECTS) {
            return false;
        }

        if (MAX_REDIRECT_RATIO_NON_POSITIVE) {
            return true;
        }

        // The first hop is always allowed; later hops become less likely.
        if (redirects == 0) {
            return true;
        }

        // Redirect probability is 1 - redirects * ratio: with MAX_REDIRECTS 3 and factor 0.6 the
        // ratio is 0.2, so a second hop happens about 80% of the time and a third about 60%.
        return getRandom().nextFloat() >= redirects * MAX_REDIRECT_RATIO;
    }

    private MethodServer nextMethodServer() {
        // Double-checked lookup: the unlocked volatile read serves the common case, and the
        // re-read under the lock keeps concurrent callers from each asking the server manager.
        MethodServer server = nextServer;	
        if (server == null) {
        	synchronized (getNextServerLock) {
        		server = nextServer;
        		if (server == null) {
        			try {
        				// The manager is given this server so it can return a different instance
        				// of the same service.
        				server = (MethodServer) (RemoteServerManager.getDefault().getNextServer(SERVICE_NAME, this));
        				nextServer = server;
        				// Starts run(), which clears the cached server after a delay so later
        				// redirects choose afresh.
        				new Thread(this, "RedirectTimeout").start();
            		} catch (RemoteException ex) {
            			// On failure nothing is cached, so the next redirect asks again, and this
            			// call returns null so invoke() serves locally.
            			serverLogger.error("Failed to get next " + SERVICE_NAME, ex);
            		}
            	}
			}
		}
        return server;
    }

    private Random getRandom() {
        // Created on first use by the probabilistic redirect checks.
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    @Override
    public void run() {
        try {
            // Keeps the cached redirect target for 5 seconds.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        } finally {
            // Cleared in finally so the cache is reset even if the sleep is interrupted.
            nextServer = null;
        }
    }

    /**********************************************************************
     * ManagedServer interface implementation
     **********************************************************************/
    /**
     * @return a MethodServerInfo object
     */
    public static MethodServerInfo getLocalInfo() {
        try {
            serverLogger.trace("getInfo:");
            // Builds a fresh snapshot on each call from static counters, memory figures and socket
            // statistics.
            MethodServerInfo info = new MethodServerInfo();
            info.startDate = startDate;
            info.totalMethods = totalInvokeCalls.get();
            info.totalContexts = MethodContext.getTotalCount();
            info.activeContexts = MethodContext.getActiveCount();
            Runtime runtime = Runtime.getRuntime();
            // Both memory figures are read under the Runtime object's monitor.
            synchronized(runtime) {
            	info.freeMemory = runtime.freeMemory();
            	info.totalMemory = runtime.totalMemory();
            }
            info.numSockets = WrappedSocket.getNumSockets();
            info.bytesIn = WrappedSocket.getBytesIn();
            info.bytesOut = WrappedSocket.getBytesOut();
            info.totalConnections = MethodContext.getTotalConnections();
            info.jmxConnectInfo = JMX_CONNECT_INFO;
            serverLogger.trace("getInfo done.");
            return info;
        } catch (RuntimeException e) {
            serverLogger.error("getLocalInfo failed", e);
            throw e;
        }
    }

    public static Date getStartDate() {
        return startDate;
    }

    public static Serializable getJmxConnectInfo() {
        return JMX_CONNECT_INFO;
    }

    public static int getTotalInvokeCalls() {
        return totalInvokeCalls.get();
    }

    @Override
    public MethodServerInfo getInfo() {
        return getLocalInfo();
    }

    @Override
    public void unreferenced() {
        serverLogger.debug(SERVICE_NAME + " appears to be unreferenced.");
        // RMI reports no remaining remote references; the VM stops only if requested and the
        // server manager no longer lists this server.
        if (stopWhenUnreferenced) {
            try {
                if (RemoteServerManager.getDefault().getAllServers(SERVICE_NAME).contains(this)) {
                    serverLogger.debug("Still registered with server manager - ignoring call");
                    return;
                }
            } catch (RemoteException e) {
            }
            serverLogger.fatal(SERVICE_NAME + " is unreferenced.");
            globalStop(false);
        }
    }

    /**
     * check access for local host.
     *
     * @exception SecurityException If not coming from the local host
     */
    protected void checkAccess() {
        try {
            // Any failure looking up the caller's host is turned into a SecurityException.
            String host = getClientHost();
            if (host.equals(previousClientHost)) {
                return;
            } else {
                serverLogger.debug("Check access, client host = " + host);
                // Only a local host is accepted and remembered; any other host falls through to
                // the SecurityException after the try.
                if (isLocalHost(host)) {
                    previousClientHost = host;
                    return;
                }
            }
        } catch (Exception e) {
            throw new SecurityException(e.toString());
        }
        throw new SecurityException(WTMessage.getLocalizedMessage(RESOURCE, "6", null));
    }

    static void waitUntilReady() {
        // A zero timeout means wait with no limit.
        waitUntilReadyStatic(0);
    }

    static boolean waitUntilReadyStatic(long timeoutMillis) {
        if (!ready) {
            // The remaining time is recomputed from the start on each wakeup, so interrupts or
            // spurious wakeups do not stretch the total; e.g. a 1000 ms timeout woken after 400 ms
            // waits about 600 ms more.
            if (timeoutMillis > 0) {
                long timerStartNanos = System.nanoTime();
                synchronized (readyLock) {
                    while (!ready) {
                        long remainingTimeoutMillis = timeoutMillis - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timerStartNanos);
                        if (remainingTimeoutMillis > 0) {
                            try {
                                readyLock.wait(remainingTimeoutMillis);
                            } catch (InterruptedException e) {
                                //ignore
                            }
                        } else {
                            // Time is up; the final return reports false if the server is still
                            // not ready.
                            break;
                        }
                    }
                }
            } else {
                synchronized (readyLock) {
                    while (!ready) {
                        // Interrupts are ignored, so this only returns once signalReady() runs.
                        try {
                            readyLock.wait();
                        } catch (InterruptedException e) {
                            //ignore
                        }
                    }
                }
            }
        }
        return ready;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void addReadyListener(Runnable readyOneTimeRunnable) {
        // Under readyLock so the check and the add cannot race the ready flag; once ready, the
        // runnable runs at once in the caller's thread and is not stored.
        synchronized (readyLock) {
            if (ready) {
                readyOneTimeRunnable.run();
            } else {
                readyListeners.add(readyOneTimeRunnable);
            }
        }
    }

    public static void removeReadyListener(Runnable readyOneTimeRunnable) {
        readyListeners.remove(readyOneTimeRunnable);
    }

    static void signalReady() {
        // The flag is set and waiters woken under the lock that waitUntilReadyStatic() waits on.
        synchronized (readyLock) {
            ready = true;
            readyLock.notifyAll();
        }

        //run all added readyListeners once and clear them
        readyListeners.forEach(Runnable::run);
        // Listeners run outside the lock in this thread, then the list is cleared so none runs
        // twice.
        readyListeners.clear();
    }

    /*
     * Stops all servlet engine connectors; used for non-app server deployments.
     */
    private static void shutdownServletEngineConnectors() {
        // Finds every MBean matching the Catalina connector pattern and invokes its stop
        // operation.
        MBeanServer mBeanServer = MBeanRegistry.getMBeanServer();
        ObjectName connectorObjectNamePattern = newObjectName("Catalina:type=Connector,*");
        Set<ObjectName> connectorObjectNames = mBeanServer.queryNames(connectorObjectNamePattern, null);
        connectorObjectNames.forEach(connectorObjectName -> {
            // A failure on one connector is logged and the rest are still stopped.
            try {
                mBeanServer.invoke(connectorObjectName, "stop", null, null);
            } catch (Exception e) {
                serverLogger.error("Error shutting down servlet engine connector: " + connectorObjectName, e);
            }
        });
    }

    /**
     * Wraps the checked exception; callers pass only constant patterns.
     */
    private static ObjectName newObjectName(String objectNameString) {
        try {
            return new ObjectName(objectNameString);
        } catch (MalformedObjectNameException e) {
            //should never occur
            throw new RuntimeException(e);
        }
    }

    /*
     * Throttles all servlet request monitor MBeans, including ones registered
     * later; used for app server deployments.
     */
    private static void throttleAnyIncomingServletRequests() {
        final MBeanServer mBeanServer = MBeanRegistry.getMBeanServer();
        // Pattern covering the servlet request monitor MBean of every web app context.
        final ObjectName servletEngineMonitorObjectNamePattern = newObjectName("com.ptc:wt.servlet.system=WebAppContexts,wt.webAppContext=*,wt.subsystem=Monitors,wt.servlet.subsystem=ServletRequests");

        // Only MBean-registration notifications reach the listener, so monitors registered during
        // shutdown are throttled too.
        NotificationFilterSupport mBeanServerDelegateNotificationFilter = new NotificationFilterSupport();
        mBeanServerDelegateNotificationFilter.enableType("JMX.mbean.registered");
        try {
            // The listener is added before the query below, so a monitor registered in between is
            // still caught.
            mBeanServer.addNotificationListener(MBeanRegistry.MBEAN_SERVER_DELEGATE_OBJECTNAME, (notification, ignoredHandback) -> {
                if (!(notification instanceof MBeanServerNotification)) {
                    return;
                }
                ObjectName newMBeanName = ((MBeanServerNotification) notification).getMBeanName();
                // Ignores newly registered MBeans that do not match the monitor pattern.
                if (!servletEngineMonitorObjectNamePattern.apply(newMBeanName)) {
                    return;
                }

                throttleIncomingServletRequests(mBeanServer, newMBeanName);
            }, mBeanServerDelegateNotificationFilter, null);
        } catch (InstanceNotFoundException e) {
            //should never occur
            serverLogger.error("MBeanServerDelegate MBean not found; should never occur", e);
        }


        //throttle all mBeans which are already registered
        Set<ObjectName> servletEngineMonitorObjectNames = mBeanServer.queryNames(servletEngineMonitorObjectNamePattern, null);
        // Throttles the monitors already registered when shutdown began.
        servletEngineMonitorObjectNames.forEach(servletEngineMonitorObjectName ->
                throttleIncomingServletRequests(mBeanServer, servletEngineMonitorObjectName));
    }

    private static void throttleIncomingServletRequests(MBeanServer mBeanServer, ObjectName monitorObjectName) {
        // Sets ThrottleTimeoutSeconds to 0 and ThrottleMaxConcurrency to 0 on the monitor in one
        // setAttributes call.
        AttributeList throttleControlAttributes = new AttributeList(2);
        throttleControlAttributes.add(new Attribute("ThrottleTimeoutSeconds", 0L));
        throttleControlAttributes.add(new Attribute("ThrottleMaxConcurrency", 0));

        // Failures are logged per monitor so the rest are still throttled.
        try {
            //throttle the mBean
            mBeanServer.setAttributes(monitorObjectName, throttleControlAttributes);
        } catch (InstanceNotFoundException | ReflectionException e) {
            serverLogger.error("Exception occurred attempting to set attributes on " + monitorObjectName, e);
        }
    }

    private static boolean tryToWaitOutForegroundRequests() {
        // A non-positive grace period skips waiting and lets the caller stop at once.
        if (SHUTDOWN_GRACE_PERIOD <= 0) {
            //do not wait at all for any active requests to finish; return true to trigger globalStop
            return true;
        }

        // Only the first caller moves from NO_WAIT_STATE to WAITING_STATE and does the waiting.
        if (!foregroundRequestWaitState.compareAndSet(NO_WAIT_STATE, WAITING_STATE)) {
            //didn't transition to WAITING_STATE; either this is a redundant/excessive stop call or some
            //other thread is already in the WAITING_STATE and that thread will eventually call WTContext.globalStop, so return false
            if (foregroundRequestWaitState.get() == WAITING_STATE) {
                return false; //if already in WAITING_STATE, return false (don't call WTContext.globalStop now, that's being handled by some other thread)
            }
            // After the wait has finished, later stop() calls go straight to globalStop().
            return true; //not in WAITING_STATE; return true to trigger globalStop
        }

        try {
            // Start time also separates contexts that began redirecting after shutdown started.
            long foregroundRequestWaitStartNanos = System.nanoTime();
            Runnable waitForAnyRequestsToFinish = () -> {
                // Deadline for the waiter, e.g. a grace period of 8 seconds gives start +
                // 8,000,000,000 ns.
                long gracePeriodDeadlineNanos = foregroundRequestWaitStartNanos + TimeUnit.SECONDS.toNanos(SHUTDOWN_GRACE_PERIOD);
                final long maxConsecutiveCheckFrequencyMillis = 500;
                final long maxConsecutiveCheckFrequencyNanos = TimeUnit.MILLISECONDS.toNanos(maxConsecutiveCheckFrequencyMillis);
                ObjectName servletRequestObjectNamePattern = newObjectName("com.ptc:wt.servlet.system=WebAppContexts,wt.webAppContext=*,wt.subsystem=Monitors,wt.servlet.subsystem=ServletRequests");

                //find and cache all the active servlet request monitor MBeans to check
                MBeanServer mBeanServer = MBeanRegistry.getMBeanServer();

                // Monitors are collected once; any registered after this point are not checked.
                Set<ObjectName> servletMonitorObjectNames = mBeanServer.queryNames(servletRequestObjectNamePattern, null);
                final List<ServletRequestMonitorMBean> servletMonitors = new ArrayList<>(servletMonitorObjectNames.size());
                servletMonitorObjectNames.forEach(monitorObjectName -> {
                    Object mBean = SelfAwareMBean.getSelfAwareMBean(monitorObjectName);
                    if (mBean instanceof ServletRequestMonitorMBean) {
                        servletMonitors.add((ServletRequestMonitorMBean) mBean);
                    }
                });

                // Loops until nothing is active, the deadline passes, or the thread is
                // interrupted.
                for (; ; ) {
                    if (System.nanoTime() > gracePeriodDeadlineNanos) {
                        return;
                    }
                    boolean timeToWaitMore = false;

                    // Servlet monitors are checked first; method contexts are only scanned when no
                    // monitor shows active requests.
                    for (ServletRequestMonitorMBean servletRequestMonitor : servletMonitors) {
                        if (servletRequestMonitor.getActiveRequests() > 0) {
                            if (serverLogger.isDebugEnabled()) {
                                serverLogger.debug("Servlet request monitor " + ((SelfAwareMBean) servletRequestMonitor).getObjectName() + " still shows active requests");
                            }
                            timeToWaitMore = true;
                            break;
                        }
                    }

                    if (!timeToWaitMore) {
                        //no active requests tracked by any servlet request monitors;
                        //check for active foreground method contexts

                        MethodContext[] currentContexts = MethodContext.getContexts();

                        // Redirecting contexts whose marshaling began after the wait started are
                        // skipped, since their callers are retrying elsewhere.
                        for (MethodContext currentContext : currentContexts) {
                            if (currentContext.redirecting && currentContext.args.marshalingStartNanos > foregroundRequestWaitStartNanos) {
                                continue; //don't treat recently redirecting contexts as if they were active
                            }

                            // A context counts as foreground when it serves an RMI call or a
                            // servlet request.
                            if (currentContext.mbean.isRMICall() || currentContext.mbean.getServletRequestId() != null) {
                                if (serverLogger.isDebugEnabled()) {
                                    serverLogger.debug("Active foreground method context found: " + currentContext.getId());
                                }
                                timeToWaitMore = true;
                                break;
                            }
                        }
                    }

                    if (timeToWaitMore) {
                        // Sleeps at most 500 ms per check and never much past the deadline.
                        long remainingWaitTimeNanos = gracePeriodDeadlineNanos - System.nanoTime();
                        if (remainingWaitTimeNanos > 0) {
                            long waitTimeToCheckAgainMillis = maxConsecutiveCheckFrequencyMillis;
                            // The +1 ms offsets the truncation of toMillis, e.g. 120.4 ms left
                            // gives a 121 ms sleep, so the next check lands past the deadline and
                            // exits.
                            if (maxConsecutiveCheckFrequencyNanos > remainingWaitTimeNanos) {
                                //keep from sleeping past the deadline
                                waitTimeToCheckAgainMillis = Math.min(TimeUnit.NANOSECONDS.toMillis(remainingWaitTimeNanos) + 1, maxConsecutiveCheckFrequencyMillis);
                            }

                            if (serverLogger.isInfoEnabled()) {
                                serverLogger.info("Active servlet requests and/or foreground method contexts remain; will check again in " + waitTimeToCheckAgainMillis + "ms...");
                            }

                            try {
                                Thread.sleep(waitTimeToCheckAgainMillis);
                            } catch (InterruptedException e) {
                                return; //interruption detected; break out of this wait loop immediately
                            }
                        }
                    } else {
                        break; //no active servlet requests or foreground method context requests remain
                    }
                }

                serverLogger.info("No active servlet requests or foreground method contexts remain; continuing with shutdown");
            };

            // The wait runs on a daemon thread so it cannot keep the VM alive, and the caller can
            // stop waiting after the grace period.
            final Thread waitForAnyRequestsToFinishThread = new Thread(waitForAnyRequestsToFinish, "GracefulShutdownWaiter");
            waitForAnyRequestsToFinishThread.setDaemon(true);
            waitForAnyRequestsToFinishThread.start(); //start thread which performs shutdown wait checks

            //block until either
            //1.) no active servlet requests or foreground method context requests remain, OR
            //2.) SHUTDOWN_GRACE_PERIOD has passed without the active requests completing;
            //  in that case the waiter thread is interrupted below
            try {
                // Bounded by the same grace period as the waiter's own deadline.
                waitForAnyRequestsToFinishThread.join(TimeUnit.SECONDS.toMillis(SHUTDOWN_GRACE_PERIOD));
            } catch (InterruptedException e) {
                serverLogger.info("Attempt to join GracefulShutdownWaiter thread interrupted; continuing with shutdown");
            }

            // A waiter still running after the join is interrupted so it stops checking.
            if (waitForAnyRequestsToFinishThread.isAlive()) {
                waitForAnyRequestsToFinishThread.interrupt();
                serverLogger.info("Graceful shutdown timeout reached; no longer waiting for any remaining foreground requests to complete");
            }

            return true; //after blocking here, thread which started this method can now resume at WTContext.globalStop call
        } finally {
            // Always set, even on failure, so later stop() calls proceed to globalStop() instead
            // of returning early.
            foregroundRequestWaitState.set(ALREADY_WAITED_STATE);
        }
    }

    /**
     * Print an exception to the errors log.
     *
     * @param ex   The exception to print
     * @param args The arguments passed to MethodServer
     */
    private static void printException(Throwable ex, MethodArgs args) {
        try {
            String target;
            // Names the static class when there is no target object, otherwise the object's
            // runtime class.
            if (args.targetObject == null) {
                target = args.targetClass;
            } else {
                target = args.targetObject.getClass().getName();
            }
            // Adds the client host from the method context to the logged message.
            String message = target + "." + args.targetMethod + " from " + ((MethodContext) args.methodContext).getClientHost();
            serverLogger.error(message, ex);
        } catch (Exception ignore) {
            // If building the message fails, the original exception is still logged.
            serverLogger.error("Exception occurred", ex);
        } // end try/catch
    }

    private static double getDouble(WTProperties prop, String name, double def) {
        String value = prop.getProperty(name);
        // A missing or unparsable value yields the default; surrounding whitespace is trimmed
        // first.
        if (value == null) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
} // end of class MethodServerImpl
