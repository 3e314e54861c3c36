package wt.manager.jmx;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.method.MethodServer;

/**
 * Methods acting as hooks called at specific points in the operation of the system.
 */
public final class Hook {

    /**
     * Log4j Logger
     */
    private static final Logger logger = LogR.getLogger(Hook.class.getName());

    /**
     * Gives each remover thread a distinct name suffix, starting at 1.
     */
    private static final AtomicLong threadSequence = new AtomicLong();

    /**
     * Register an object in the JMX MBeanServer with a global view of all registered MethodServers.
     *
     * No-op if the supplied server is not an instance of MethodServer.
     *
     * @param serverName
     *      Name of the server being registered.
     * @param serverStub
     *      RMI stub of the server being registered.
     */
    public static void onRegisterServer(String serverName, Remote serverStub) {
        // Stubs of other types are ignored. Both failure types are only logged, so registration
        // errors never reach the caller.
        if (serverStub instanceof MethodServer) {
            try {
                MethodServerMProxy.registerServer(serverName, (MethodServer) serverStub);
            }
            catch (RemoteException e) {
                logger.error("Hook.onRegisterServer: MethodServerMProxy.registerServer() threw RemoteException", e);
            } catch (IOException e) {
                logger.error("Hook.onRegisterServer: MethodServerMProxy.registerServer() threw IOException", e);
            }
        }
    }

    /**
     * Unregister an object in the JMX MBeanServer that provides a global view of registered MethodServers.
     *
     * The removal is performed in a separate daemon thread; this method waits at most
     * 3 seconds for it to finish and then returns regardless.
     *
     * No-op if the supplied server is not an instance of MethodServer.
     *
     * @param serverName
     *      Name of the server being removed.
     * @param serverStub
     *      RMI stub of the server being removed.
     * @param exception
     *      An optional exception indicating server failure. May be null.
     */
    public static void onRemoveServer(String serverName, Remote serverStub, Exception exception) {
        if (!(serverStub instanceof MethodServer)) {
            return;
        }
        // Removal runs on its own thread so a slow removal holds the caller for at most the join
        // timeout below.
        Thread removerThread = new Thread(() -> MethodServerMProxy.removeServer((MethodServer) serverStub),
                "MethodServerMProxyRemover-" + threadSequence.incrementAndGet());
        // Daemon, so a remover that never finishes does not keep the JVM from exiting.
        removerThread.setDaemon(true);
        removerThread.start();
        try {
            removerThread.join(3000L);
        }
        catch (InterruptedException e) {
            // Interruption only ends the wait early; the remover keeps running in the background.
            logger.debug("onRemoveServer(): thread join was interrupted", e);
            Thread.currentThread().interrupt();
        }
        if (removerThread.isAlive() && logger.isDebugEnabled()) {
            logger.debug("Moving on, but MethodServerMProxy.removeServer() is still processing " + serverName);
        }
    }

}
