/*
 * Resolves a client-side handle to a remote server manager and forwards registration, lookup,
 * dead-server reports, info, ping, master and stop requests to it. Each public call goes through
 * remoteInvoke, which takes the cached manager from getServerManager and retries marshalling and
 * other remote failures, replacing the manager where allowed. The manager is found by looking up
 * "ServerManager" in an RMI registry that getRegistry builds from the server's properties, with
 * one form-based login attempt if the lookup comes back with an unexpected content type. Instances
 * are cached per codebase by a factory, and getDefault also caches the default instance in the
 * current WTContext.
 */
package wt.manager;

import com.ptc.fba.FormBasedLogin;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RemoteServer;
import java.util.HashMap;
import java.util.Vector;

import wt.boot.UnsupportedContentTypeException;
import wt.boot.WTRMIClassLoaderSPIUtil;
import wt.log4j.LoggingFacade;
import wt.util.WTContext;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTRemoteException;

/**
 * Holds one cached registry and one cached server manager per instance; the synchronized
 * getServerManager and getRegistry guard their replacement.
 */
public class RemoteServerManager {
    private static final String RESOURCE = "wt.manager.managerResource";
    public static boolean ServerFlag = false;

    private static final LoggingFacade.LoggerFacade logger;
    /**
     * Number of retries after an UnmarshalException or MarshalException; the property defaults to
     * 5.
     */
    private static final int MARSHAL_RETRY;
    /**
     * Number of retries after any other RemoteException; the property defaults to 2.
     */
    private static final int OTHER_RETRY;
    private static final boolean VERBOSE_CLIENT;
    private static final boolean IS_SC_OHIO;
    private static final String defaultServerCodebase;
    private static final RemoteServerManagerFactory rsmFactory;
    /**
     * Null means the default codebase; it selects which server's properties getRegistry reads and
     * which URL the form login uses.
     */
    private URL serverCodebase = null;
    private Registry currentRegistry = null;
    protected ServerManager currentServerManager = null;

    static {
        // Any failure while reading properties below is logged and rethrown as
        // ExceptionInInitializerError, so the class cannot be loaded at all.
        logger = LoggingFacade.getLogger(RemoteServerManager.class.getName());
        final boolean useRMIClassLoaderSPI;
        try {
            final WTProperties logProperties = WTProperties.getLocalProperties();
            MARSHAL_RETRY = logProperties.getProperty("wt.manager.rmi.marshalExceptionRetry", 5);
            OTHER_RETRY = logProperties.getProperty("wt.manager.rmi.otherExceptionRetry", 2);
            VERBOSE_CLIENT = logProperties.getProperty("wt.manager.verboseClient", false);
            IS_SC_OHIO = logProperties.getProperty("wt.isServiceCenterDeployment", false);
            useRMIClassLoaderSPI = logProperties.getProperty("wt.rmi.useWTRmiClassLoaderSpi", true);
            defaultServerCodebase = logProperties.getProperty("wt.server.codebase");
            // A verbose client raises the logger to DEBUG, which enables every debug trace and
            // exception dump in this class.
            if (RemoteServerManager.VERBOSE_CLIENT && !RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                RemoteServerManager.logger.setLevel(LoggingFacade.LoggerFacade.Level.DEBUG);
            }
        } catch (Throwable ex) {
            RemoteServerManager.logger.error("Error initializing " + RemoteServerManager.class.getName(), ex);
            throw new ExceptionInInitializerError(ex);
        }
        if (useRMIClassLoaderSPI) {
            WTRMIClassLoaderSPIUtil.useWTRMIClassLoaderSPI();
        }
        // The factory is created last, so getInstance and getDefault work only after the
        // properties above have loaded.
        rsmFactory = new RemoteServerManagerFactory();
    }

    /**
     * Installs a manager directly; while it is non-null no registry lookup happens until a call
     * reports it as bad.
     */
    void setServerManager(final ServerManager sm) {
        currentServerManager = sm;
    }

    protected RemoteServerManager(final URL serverCodebase) {
        this.serverCodebase = serverCodebase;
    }

    /**
     * Returns the cached instance for this codebase URL, creating it on first request; null maps
     * to the shared default entry.
     */
    public static RemoteServerManager getInstance(final URL url) {
        return rsmFactory.getInstance(url);
    }

    public static RemoteServerManager getDefault() {
        return rsmFactory.getDefault();
    }

    /**
     * Security exceptions are not rethrown here, so they reach the caller wrapped in a
     * RemoteException built from message key "6".
     */
    public void registerServer(final String name, final Remote server) throws RemoteException {
        this.remoteInvoke("Registering ", name, "6", false, true, sm -> {
            sm.registerServer(name, server);
            return null;
        });
    }

    /**
     * Asks for a single server.
     */
    public Remote getServer(final String name) throws RemoteException {
        return this.getServer(name, 1);
    }

    public Remote getServer(final String name, final int count) throws RemoteException {
        return this.remoteInvoke("Getting ", name, "7", true, true, sm -> sm.getServer(name, count));
    }

    public Remote getNextServer(final String name, final Remote currentServer) throws RemoteException {
        return this.remoteInvoke("Getting next ", name, "7", true, true, sm -> sm.getNextServer(name, currentServer));
    }

    public Vector getAllServers(final String name) throws RemoteException {
        return this.remoteInvoke("Getting all ", name, "7", true, true, sm -> sm.getAllServers(name));
    }

    public void reportDeadServer(final String name, final Remote server) throws RemoteException {
        this.reportDeadServer(name, server, null);
    }

    /**
     * Uses a null message key and no retry on server errors, so any failure is logged at most and
     * swallowed, and the call returns normally.
     */
    public void reportDeadServer(final String name, final Remote server, final Exception reason) throws RemoteException {
        this.remoteInvoke("Reporting dead ", name, null, false, false, sm -> {
            sm.reportDeadServer(name, server, reason);
            return null;
        });
    }

    /**
     * Security exceptions and exhausted retries are wrapped in a RemoteException using message key
     * "8".
     */
    public ServerManagerInfo getInfo() throws RemoteException {
        return this.remoteInvoke("Getting server manager info", null, "8", false, true, sm -> sm.getInfo());
    }

    public void ping() throws RemoteException {
        this.remoteInvoke("Pinging server manager", null, "9", false, true, sm -> {
            sm.ping();
            return null;
        });
    }

    /**
     * Pings first so an unreachable manager fails early; any exception from either step becomes a
     * RemoteException with message key "10".
     */
    public void stop() throws RemoteException {
        try {
            RemoteServerManager.logger.debug("Stopping server manager");
            this.ping();
            try {
                // An UnmarshalException here is treated as a successful stop; a normal return also
                // falls through and ends the method without error.
                this.getServerManager(null).stop();
            } catch (UnmarshalException e) {
                // the connection drops while the server manager shuts down
                RemoteServerManager.logger.debug("Server manager stopped.");
                // A RemoteException from this second ping is discarded, so stop returns normally
                // whether the manager still answers or not.
                try {
                    this.ping();
                } catch (RemoteException ex) {
                }
                return;
            }
        } catch (Exception e) {
            final RemoteException re = newRemoteException(this.getMessage("10"), e);
            re.fillInStackTrace();
            throw re;
        }
    }

    /**
     * Passes the given manager as the argument to the remote getMaster call on the current
     * manager.
     */
    ServerManager getMaster(final ServerManager sm) throws RemoteException {
        return this.remoteInvoke("Getting master server manager", null, "7", true, true, sm2 -> sm2.getMaster(sm));
    }

    // Calls the server manager, retrying on marshalling and other remote errors; with a null
    // resourceID failures are swallowed and null is returned.
    private <T> T remoteInvoke(final String msgPrefix, final String msgSuffix, final String resourceID, final boolean throwSecurityException, final boolean retryOnServerError, final ServerManagerCallable<T> callable) throws RemoteException {
        try {
            if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                RemoteServerManager.logger.debug((msgSuffix != null) ? (msgPrefix + msgSuffix) : msgPrefix);
            }
            ServerManager sm = this.getServerManager(null);
            // Both budgets are per call, so every invocation starts with the full retry counts.
            int marshalCount = RemoteServerManager.MARSHAL_RETRY;
            int otherCount = RemoteServerManager.OTHER_RETRY;
            while (true) {
                try {
                    return callable.call(sm);
                } catch (RemoteException e) {
                    if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                        printRemoteException(e);
                    }
                    // When requested, a SecurityException carried in the detail is unwrapped and
                    // rethrown as is; the outer catch lets it through unchanged.
                    if (throwSecurityException && e.detail != null && e.detail instanceof SecurityException) {
                        throw (SecurityException) e.detail;
                    }
                    if (e instanceof UnmarshalException || e instanceof MarshalException) {
                        // With the default of 5 the first four marshalling failures retry the same
                        // manager, the fifth drops the count to 0 and requests a replacement, and
                        // the sixth is thrown.
                        if (marshalCount-- <= 0) {
                            throw e;
                        }
                        RemoteServerManager.logger.debug("retrying...");
                        // The replacement happens only when the final marshal retry is reached;
                        // getServerManager may still return the same object if it is a
                        // RemoteServer.
                        if (marshalCount == 0) {
                            sm = this.getServerManager(sm);
                            continue;
                        }
                        continue;
                    } else {
                        // With the default of 2, each of the first two other failures asks for a
                        // replacement manager and the third is thrown; with retryOnServerError
                        // false the first is thrown.
                        if (!retryOnServerError || otherCount-- <= 0) {
                            throw e;
                        }
                        RemoteServerManager.logger.debug("retrying...");
                        sm = this.getServerManager(sm);
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            // This catch also receives RemoteExceptions rethrown above and any non-remote
            // exception from the callable, which is never retried.
            if (throwSecurityException && e instanceof SecurityException) {
                throw (SecurityException) e;
            }
            // The message key decides between wrapping the failure and silently returning null.
            if (resourceID != null) {
                final RemoteException re = newRemoteException(this.getMessage(resourceID), e);
                re.fillInStackTrace();
                throw re;
            }
            return null;
        }
    }

    /**
     * Synchronized so that concurrent callers share one lookup and one resulting manager.
     */
    protected synchronized ServerManager getServerManager(final ServerManager knownBad) throws RemoteException {
        if (this.shouldAcquireServerManager(knownBad)) {
            this.acquireServerManager(knownBad);
        }
        return this.currentServerManager;
    }

    /**
     * A lookup happens when there is no manager yet, or when the caller reports the current one as
     * bad and it is not a RemoteServer instance, which is kept.
     */
    protected boolean shouldAcquireServerManager(final ServerManager knownBad) {
        return this.currentServerManager == null || (knownBad == this.currentServerManager && !(this.currentServerManager instanceof RemoteServer));
    }

    /**
     * Runs under the lock of getServerManager; on success currentServerManager holds the looked-up
     * stub, and on any non-security failure it is reset to null.
     */
    protected void acquireServerManager(final ServerManager knownBad) throws RemoteException {
        try {
            if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                RemoteServerManager.logger.debug("Looking up ServerManager");
            }
            int marshalCount = RemoteServerManager.MARSHAL_RETRY;
            int otherCount = RemoteServerManager.OTHER_RETRY;
            // Limits form-based login to one attempt per acquisition, so a second content-type
            // failure falls through to the normal retry counting.
            boolean triedFormLogin = false;
            // Passing null reuses the cached registry if one exists.
            Registry reg = this.getRegistry(null);
            while (true) {
                try {
                    this.currentServerManager = (ServerManager) reg.lookup("ServerManager");
                    if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                        RemoteServerManager.logger.debug("Server manager = " + this.currentServerManager);
                    }
                } catch (RemoteException e) {
                    if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                        printRegistryException(e);
                    }
                    // an unexpected content type means the server asked for a login page; try once
                    if (!triedFormLogin && getRootCause(e) instanceof UnsupportedContentTypeException) {
                        // A successful login retries the lookup without using up either retry
                        // budget.
                        if (this.tryFormBasedLogin()) {
                            triedFormLogin = true;
                            continue;
                        }
                        // This exception is wrapped again by the outer catch with message key
                        // "11".
                        throw new RemoteException("Form-based login attempt failed", e);
                    } else {
                        if (e instanceof UnmarshalException || e instanceof MarshalException) {
                            // Marshalling failures retry against the same registry, up to
                            // MARSHAL_RETRY more times.
                            if (marshalCount-- <= 0) {
                                throw e;
                            }
                            RemoteServerManager.logger.debug("retrying...");
                        } else {
                            // Other failures retry up to OTHER_RETRY times, each time with a
                            // rebuilt registry.
                            if (otherCount-- <= 0) {
                                throw e;
                            }
                            RemoteServerManager.logger.debug("retrying...");
                            // Only on a connection failure is WTProperties.reset() called before
                            // the registry is rebuilt.
                            if (e instanceof ConnectException) {
                                WTProperties.reset();
                            }
                            // Passing the failed registry as known-bad forces getRegistry to
                            // rebuild it.
                            reg = this.getRegistry(reg);
                        }
                        continue;
                    }
                } catch (SecurityException e) {
                    throw e;
                }
                break;
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            // Clearing the manager makes the next getServerManager call try the lookup again.
            this.currentServerManager = null;
            final RemoteException re = newRemoteException(this.getMessage("11"), e);
            re.fillInStackTrace();
            throw re;
        }
    }

    /**
     * Follows getCause until an exception has no cause and returns that innermost one; an
     * exception without a cause is returned itself.
     */
    private static Throwable getRootCause(Throwable ex) {
        while (true) {
            final Throwable cause = ex.getCause();
            if (cause == null) {
                return ex;
            }
            ex = cause;
        }
    }

    /**
     * Uses the instance codebase, or the wt.server.codebase property when the instance has none;
     * returns false if that property is missing or not a valid URL.
     */
    private boolean tryFormBasedLogin() {
        final URL url;
        if (this.serverCodebase != null) {
            url = this.serverCodebase;
        } else {
            if (RemoteServerManager.defaultServerCodebase == null) {
                RemoteServerManager.logger.error("No default server codebase specified");
                return false;
            }
            try {
                url = new URL(RemoteServerManager.defaultServerCodebase);
            } catch (MalformedURLException e) {
                RemoteServerManager.logger.error("Malformed default server codebase URL", e);
                return false;
            }
        }
        return FormBasedLogin.login(url);
    }

    private static void printRemoteException(final RemoteException e) {
        RemoteServerManager.logger.error("caught server manager call exception: " + e);
        if (e.detail != null) {
            RemoteServerManager.logger.error("nested exception traceback: ", e.detail);
        }
    }

    private static void printRegistryException(final RemoteException e) {
        RemoteServerManager.logger.error("caught registry lookup exception: " + e);
        if (e.detail != null) {
            RemoteServerManager.logger.error("nested exception traceback: ", e.detail);
        }
    }

    /**
     * Rebuilds the registry when none is cached or when the cached one is the reported bad one;
     * otherwise returns the cached one.
     */
    protected synchronized Registry getRegistry(final Registry knownBad) throws RemoteException {
        if (this.currentRegistry == knownBad || this.currentRegistry == null) {
            try {
                WTProperties p = WTProperties.getServerProperties(this.serverCodebase);
                final WTProperties local = WTProperties.getLocalProperties();
                String localValue = local.getProperty("wt.server.id", "");
                String serverValue = p.getProperty("wt.server.id", "");
                // Compares wt.server.id first and checks wt.server.version only when the ids
                // match, so at most one warning is shown; a missing property on both sides
                // compares as "" and passes, and a mismatch only warns without stopping.
                if (!localValue.equals(serverValue)) {
                    this.reportIncompatibleCodebase(localValue, serverValue);
                } else {
                    localValue = local.getProperty("wt.server.version", "");
                    serverValue = p.getProperty("wt.server.version", "");
                    if (!localValue.equals(serverValue)) {
                        this.reportIncompatibleCodebase(localValue, serverValue);
                    }
                }
                // Host resolution order is the property, then the host of the server properties
                // URL, then the local host name, and finally "localhost" if that lookup throws.
                String hostname = p.getProperty("wt.server.hostname", "").trim();
                if (hostname.length() == 0) {
                    final URL serverURL = p.getURL();
                    if (serverURL != null) {
                        hostname = serverURL.getHost();
                    }
                    if (hostname == null || hostname.length() <= 0) {
                        try {
                            hostname = InetAddress.getLocalHost().getHostName();
                        } catch (Exception ignored) {
                            hostname = "localhost";
                        }
                    }
                }
                // Registry port defaults to 5000 when wt.manager.port is unset.
                final int port = p.getProperty("wt.manager.port", 5000);
                RMIClientSocketFactory factory;
                try {
                    // An empty or unloadable class name throws inside this try and leaves the
                    // factory null, which LocateRegistry treats as the default socket factory.
                    final String classname = p.getProperty("wt.rmi.clientSocketFactory", "").trim();
                    factory = (RMIClientSocketFactory) Class.forName(classname).newInstance();
                } catch (VirtualMachineError vme) {
                    throw vme;
                } catch (Throwable ex) {
                    factory = null;
                }
                // LocateRegistry.getRegistry builds a stub without connecting, so an unreachable
                // host shows up later, at the lookup in acquireServerManager.
                this.currentRegistry = LocateRegistry.getRegistry(hostname, port, factory);
                if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                    RemoteServerManager.logger.debug("Registry = " + this.currentRegistry);
                }
            } catch (SecurityException e) {
                throw e;
            } catch (Exception e) {
                // Clearing the cache makes the next call rebuild the registry; the failure is
                // reported with message key "12".
                this.currentRegistry = null;
                final RemoteException re = newRemoteException(this.getMessage("12"), e);
                re.fillInStackTrace();
                throw re;
            }
        }
        return this.currentRegistry;
    }

    private void reportIncompatibleCodebase(final String localValue, final String serverValue) {
        IncompatibleCodebaseWarning.show(localValue, serverValue);
    }

    /**
     * Builds the exception through WTRemoteException and falls back to a plain RemoteException if
     * that factory throws; callers then call fillInStackTrace so the trace starts in their own
     * frame.
     */
    private static RemoteException newRemoteException(final String message, final Throwable cause) {
        try {
            return WTRemoteException.newRemoteException(message, cause);
        } catch (Exception ignored) {
            return new RemoteException(message, cause);
        }
    }

    /**
     * Looks up the key in the wt.manager.managerResource bundle with no format arguments.
     */
    protected String getMessage(final String key) {
        return WTMessage.getLocalizedMessage("wt.manager.managerResource", key, (Object[]) null);
    }

    /**
     * Initializes the WTContext first, because getDefault caches its instance in the current
     * context.
     */
    public static void main(final String[] args) throws RemoteException {
        WTContext.init(args);
        mainInternal(args, getDefault());
    }

    /**
     * No arguments prints manager statistics, "stop" stops the manager, and any other first
     * argument must parse as an integer call count or Integer.parseInt throws.
     */
    static void mainInternal(final String[] args, final RemoteServerManager rsm) throws RemoteException {
        if (args.length == 0) {
            final ServerManagerInfo info = rsm.getInfo();
            System.out.println("start date = " + info.startDate);
            System.out.println("Number of registerServer calls   = " + info.registerServerCalls);
            System.out.println("Number of getServer calls        = " + info.getServerCalls);
            System.out.println("Number of reportDeadServer calls = " + info.reportDeadServerCalls);
            System.out.println("Number of getInfo calls          = " + info.getInfoCalls);
            System.out.println("Number of servers launched       = " + info.serverLaunchCount);
            System.out.println("Current free memory              = " + info.freeMemory + " bytes");
            System.out.println("Current total memory             = " + info.totalMemory + " bytes");
            System.out.println("RMI client sockets               = " + info.numSockets);
            System.out.println("RMI bytes in                     = " + info.bytesIn);
            System.out.println("RMI bytes out                    = " + info.bytesOut);
        } else if (args[0].equals("stop")) {
            rsm.stop();
            System.out.println(RemoteServerManager.IS_SC_OHIO ? "InService stopped." : "Server Manager stopped.");
        } else {
            final int numberOfCalls = Integer.parseInt(args[0]);
            System.out.println("Performing " + numberOfCalls + " calls...");
            final long startTime = System.currentTimeMillis();
            for (int i = 0; i < numberOfCalls; ++i) {
                rsm.ping();
            }
            final long elapsed = System.currentTimeMillis() - startTime;
            // Throughput is calls times 1000 divided by milliseconds, so 500 pings in 250 ms print
            // 2000 calls/sec; an elapsed time of 0 prints "?".
            System.out.println(Long.toString(elapsed) + " ms - " + ((elapsed > 0L) ? Long.toString(numberOfCalls * 1000 / elapsed) : "?") + " calls/sec");
        }
        // Exits the JVM with status 0 whenever the chosen action finishes without throwing.
        System.exit(0);
    }

    /**
     * Lets remoteInvoke wrap any server manager call; it may throw any Exception, but only
     * RemoteException is retried.
     */
    private interface ServerManagerCallable<T> {
        T call(ServerManager serverManager) throws Exception;
    }

    /**
     * Caches one instance per codebase string in a map shared by all threads, plus a per-context
     * default stored in WTContext under a private key object.
     */
    abstract static class AbstractRemoteServerManagerFactory<T extends RemoteServerManager> {
        private final Object remoteServerManagerKey;
        private final HashMap<String, T> codebaseMap;

        AbstractRemoteServerManagerFactory() {
            remoteServerManagerKey = new Object();
            codebaseMap = new HashMap<>();
        }

        T getDefault() {
            if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                RemoteServerManager.logger.debug("Getting default " + this.getTypeDisplayName());
            }
            final WTContext context = WTContext.getContext();
            // The key object is private to this factory, so no other code can read or replace this
            // entry in the context.
            T rsm = (T) context.get(this.remoteServerManagerKey);
            if (rsm == null) {
                // Contexts without a cached default all get the same shared instance stored under
                // the "default" map entry.
                rsm = this.getInstance((URL) null);
                context.put(this.remoteServerManagerKey, rsm);
            }
            return rsm;
        }

        /**
         * Synchronizing on the map ensures only one instance is created per key even under
         * concurrent first requests.
         */
        T getInstance(final URL server_codebase) {
            if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                RemoteServerManager.logger.debug("Getting remote " + this.getTypeDisplayName() + ", server_codebase = " + ((server_codebase != null)
                        ? server_codebase.toExternalForm() : "null"));
            }
            final T value;
            synchronized (this.codebaseMap) {
                // URLs are compared by their string form, so two URLs that differ only in spelling
                // get separate instances.
                final String key = (server_codebase != null) ? server_codebase.toString() : "default";
                value = this.codebaseMap.get(key);
                if (value == null) {
                    final T rsm = this.createInstance(server_codebase);
                    this.codebaseMap.put(key, rsm);
                    return rsm;
                }
                if (RemoteServerManager.logger.isEnabledFor(LoggingFacade.LoggerFacade.Level.DEBUG)) {
                    RemoteServerManager.logger.debug("Found cached " + this.getTypeDisplayName());
                }
            }
            return value;
        }

        abstract T createInstance(URL serverCodebase);

        abstract String getTypeDisplayName();
    }

    /**
     * Concrete factory whose instances are plain RemoteServerManager objects bound to the given
     * codebase.
     */
    private static class RemoteServerManagerFactory extends AbstractRemoteServerManagerFactory<RemoteServerManager> {
        @Override
        RemoteServerManager createInstance(final URL url) {
            return new RemoteServerManager(url);
        }

        @Override
        String getTypeDisplayName() {
            return "remote server manager";
        }
    }
}
