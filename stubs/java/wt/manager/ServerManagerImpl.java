// Stand-in for the platform's server manager: a registry of named remote servers with call
// statistics. Caches asked for by class name are created in this JVM on first request.
package wt.manager;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import wt.cache.CacheManager;
import wt.jmx.core.MBeanUtilities;
import wt.log4j.LogR;
import wt.util.RMIServer;
import wt.util.WTContext;
import wt.util.WrappedSocket;

public class ServerManagerImpl extends RMIServer implements ServerManager {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogR.getLogger("wt.server.manager");
	private static final Date startDate = new Date(MBeanUtilities.VM_START_TIME);
	private static final AtomicInteger registerServerCalls = new AtomicInteger();
	private static final AtomicInteger getServerCalls = new AtomicInteger();
	private static final AtomicInteger reportDeadServerCalls = new AtomicInteger();
	private static final AtomicInteger getInfoCalls = new AtomicInteger();
	private static final AtomicInteger serverLaunchCount = new AtomicInteger();
	private static volatile ServerManagerImpl localInstance;
	private static volatile Serializable jmxConnectInfo;

	private final transient Map<String, List<Remote>> servers = new ConcurrentHashMap<>();
	private final transient AtomicInteger roundRobin = new AtomicInteger();

	public ServerManagerImpl() throws RemoteException {
		super();
		localInstance = this;
		if (!wt.method.RemoteMethodServer.ServerFlag) {
			try {
				wt.manager.jmx.ServerManager.newServerManager().register();
				wt.manager.jmx.MethodServerMProxy.newMethodServerMProxy().register();
			} catch (Exception e) {
				logger.error("Failed to register ServerManager MBeans", e);
			}
		}
	}

	public static ServerManagerImpl getLocalInstance() {
		return localInstance;
	}

	public static Date getStartDate() {
		return startDate;
	}

	public static int getRegisterServerCalls() {
		return registerServerCalls.get();
	}

	public static int getGetServerCalls() {
		return getServerCalls.get();
	}

	public static int getReportDeadServerCalls() {
		return reportDeadServerCalls.get();
	}

	public static int getGetInfoCalls() {
		return getInfoCalls.get();
	}

	public static int getServerLaunchCount() {
		return serverLaunchCount.get();
	}

	static void serverLaunched() {
		serverLaunchCount.incrementAndGet();
	}

	public static synchronized Serializable getJmxConnectInfo() {
		if (jmxConnectInfo == null) {
			try {
				jmxConnectInfo = wt.method.jmx.Hook.getJmxConnectInfo();
			} catch (Exception e) {
				logger.error("Failed to get JMX connect info", e);
			}
		}
		return jmxConnectInfo;
	}

	List<String> getServerNames() {
		return new ArrayList<>(servers.keySet());
	}

	private List<Remote> list(String name) {
		return servers.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>());
	}

	public void registerServer(String name, Remote server) {
		registerServerCalls.incrementAndGet();
		List<Remote> l = list(name);
		if (!l.contains(server)) {
			l.add(server);
		}
		logger.info("Registered " + name + ": " + server);
		wt.manager.jmx.Hook.onRegisterServer(name, server);
	}

	public Remote getServer(String name) throws RemoteException {
		return getServer(name, 1);
	}

	public Remote getServer(String name, int count) throws RemoteException {
		getServerCalls.incrementAndGet();
		List<Remote> l = list(name);
		if (l.isEmpty()) {
			createLocalCache(name);
		}
		if (l.isEmpty()) {
			return null;
		}
		return l.get(Math.floorMod(roundRobin.getAndIncrement(), l.size()));
	}

	/** A cache asked for by its class name is created here, once, as the master. */
	private synchronized void createLocalCache(String name) throws RemoteException {
		List<Remote> l = list(name);
		if (!l.isEmpty()) {
			return;
		}
		Class<?> c;
		try {
			c = Class.forName(name);
		} catch (ClassNotFoundException | LinkageError e) {
			return;
		}
		if (CacheManager.class.isAssignableFrom(c)) {
			try {
				l.add((Remote) c.getConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new RemoteException("Failed to create " + name, e);
			}
		}
	}

	public Remote getNextServer(String name, Remote currentServer) {
		getServerCalls.incrementAndGet();
		List<Remote> l = list(name);
		if (l.isEmpty()) {
			return null;
		}
		int i = l.indexOf(currentServer);
		return l.get((i + 1) % l.size());
	}

	public Vector getAllServers(String name) {
		return new Vector<>(list(name));
	}

	public void reportDeadServer(String name, Remote server, Exception reason) {
		reportDeadServerCalls.incrementAndGet();
		if (server instanceof ManagedServer) {
			try {
				((ManagedServer) server).ping();
				return;
			} catch (Exception e) {
				// dead indeed
			}
		}
		if (list(name).remove(server)) {
			logger.info("Removed dead " + name + ": " + server);
			wt.manager.jmx.Hook.onRemoveServer(name, server, reason);
		}
	}

	public ServerManagerInfo getInfo() {
		getInfoCalls.incrementAndGet();
		ServerManagerInfo info = new ServerManagerInfo();
		info.startDate = startDate;
		info.registerServerCalls = registerServerCalls.get();
		info.getServerCalls = getServerCalls.get();
		info.reportDeadServerCalls = reportDeadServerCalls.get();
		info.getInfoCalls = getInfoCalls.get();
		info.serverLaunchCount = serverLaunchCount.get();
		Runtime rt = Runtime.getRuntime();
		info.freeMemory = rt.freeMemory();
		info.totalMemory = rt.totalMemory();
		info.numSockets = WrappedSocket.getNumSockets();
		info.bytesIn = WrappedSocket.getBytesIn();
		info.bytesOut = WrappedSocket.getBytesOut();
		info.jmxConnectInfo = getJmxConnectInfo();
		return info;
	}

	public void ping() {
	}

	public ServerManager getMaster(ServerManager serverManager) {
		return this;
	}

	/** Stops the managed servers and then this server manager; callers on other hosts are refused. */
	public void stop() {
		try {
			String host = getClientHost();
			if (!isLocalHost(host)) {
				throw new SecurityException("Stop refused for client host " + host);
			}
		} catch (java.io.IOException e) {
			throw new SecurityException("Stop refused for unknown client host");
		} catch (ServerNotActiveException e) {
			// local call
		}
		Thread t = new Thread(() -> stopInternal(true), "ServerManagerStop");
		t.start();
	}

	/** Stops every registered managed server (when asked), then the JVM through WTContext. */
	public void stopInternal(boolean stopServers) {
		if (stopServers) {
			for (Map.Entry<String, List<Remote>> e : servers.entrySet()) {
				for (Remote r : e.getValue()) {
					if (r instanceof ManagedServer && r != this) {
						try {
							((ManagedServer) r).stop();
						} catch (Exception ex) {
							logger.debug("Stopping " + e.getKey() + ": " + ex);
						}
					}
				}
			}
		}
		WTContext.globalStop();
	}
}
