// Stand-in for the platform's replicated cache: the instance in the server manager JVM is the
// master (the server manager creates it on demand); instances in other JVMs register with it as
// slaves. put/remove go through the master to every peer; a slave's get asks the master.
package wt.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.manager.RemoteServerManager;
import wt.util.RMIServer;

public abstract class CacheManager extends RMIServer implements CacheServer {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogR.getLogger(CacheManager.class.getName());
	private static final CopyOnWriteArrayList<CacheManager> instances = new CopyOnWriteArrayList<>();

	private final transient CacheServerStub stub;
	private final transient CacheServer master;
	private final transient CopyOnWriteArrayList<CacheServer> slaves = new CopyOnWriteArrayList<>();

	protected CacheManager() throws RemoteException {
		super();
		stub = new CacheServerStub((CacheServer) RemoteObject.toStub(this));
		CacheServer m = null;
		if (!isMaster()) {
			m = (CacheServer) RemoteServerManager.getDefault().getServer(getClass().getName());
			if (m != null) {
				m.registerSlave(stub);
			}
		}
		master = m;
		instances.add(this);
	}

	/** True in the JVM of the server manager, which holds the master caches. */
	public static boolean isMaster() {
		return RemoteServerManager.ServerFlag;
	}

	public boolean isMasterCache() {
		return master == null;
	}

	public RemoteStub getStub() {
		return stub;
	}

	public int getDefaultSize() {
		return 100;
	}

	/**
	 * The class of a GuavaCacheFactory (constructor: area, description, single) whose cache holds
	 * this manager's entries; null for the plain map of getDefaultSize() entries that drops the
	 * least recently used one.
	 */
	protected String getCacheFactoryClass() {
		return null;
	}

	private transient java.util.Map cacheMap;
	private static final Object CACHE_MAP_LOCK = new Object();

	/**
	 * The entry map, made on first use. Not synchronized on the cache itself: a subclass may hold
	 * its own monitor while the master calls putLocal back into this JVM.
	 */
	private java.util.Map cacheMap() {
		synchronized (CACHE_MAP_LOCK) {
			return makeCacheMap();
		}
	}

	private java.util.Map makeCacheMap() {
		if (cacheMap == null && getCacheFactoryClass() == null) {
			cacheMap = CacheFactory.createCacheMap(null, getDefaultSize());
		} else if (cacheMap == null) {
			try {
				GuavaCacheFactory f = (GuavaCacheFactory) Class.forName(getCacheFactoryClass())
						.getConstructor(String.class, String.class, boolean.class).newInstance(getClass().getName(), getClass().getName(), true);
				cacheMap = f.createCacheMap();
			} catch (Exception e) {
				throw new IllegalStateException("Cache factory " + getCacheFactoryClass(), e);
			}
		}
		return cacheMap;
	}

	public Object getEntry(Object key) {
		java.util.Map m = cacheMap();
		return m == null ? null : m.get(key);
	}

	protected void putEntry(Object key, Object value) {
		java.util.Map m = cacheMap();
		if (m != null) {
			m.put(key, value);
		}
	}

	/** The keys of the entries held here (this base holds none; a subclass that keeps entries lists them). */
	protected java.util.Iterator getKeys() {
		return java.util.Collections.emptyIterator();
	}

	protected void removeEntry(Object key) {
		java.util.Map m = cacheMap();
		if (m != null) {
			m.remove(key);
		}
	}

	protected void slaveRemoved(CacheServer peer) {
	}

	protected void shutdownInstance() {
	}

	protected void replaceInstance() {
	}

	public Object get(Object key) {
		if (master == null) {
			return getEntry(key);
		}
		try {
			return master.getEntry(key);
		} catch (RemoteException e) {
			logger.error("Cache master unreachable", e);
			return null;
		}
	}

	public void put(Object key, Object value) {
		if (master != null) {
			putEntry(key, value);
			try {
				master.put(key, value);
			} catch (RemoteException e) {
				logger.error("Cache master unreachable", e);
			}
			return;
		}
		putEntry(key, value);
		for (CacheServer s : slaves) {
			try {
				s.putLocal(key, value);
			} catch (RemoteException e) {
				dropSlave(s);
			}
		}
	}

	public void remove(Object key) {
		if (master != null) {
			removeEntry(key);
			try {
				master.remove(key);
			} catch (RemoteException e) {
				logger.error("Cache master unreachable", e);
			}
			return;
		}
		removeEntry(key);
		for (CacheServer s : slaves) {
			try {
				s.removeLocal(key);
			} catch (RemoteException e) {
				dropSlave(s);
			}
		}
	}

	public void putLocal(Object key, Object value) {
		putEntry(key, value);
	}

	public void removeLocal(Object key) {
		removeEntry(key);
	}

	public int registerSlave(CacheServer slave) throws RemoteException {
		if (!slaves.contains(slave)) {
			slaves.add(slave);
		}
		return slaves.size();
	}

	private void dropSlave(CacheServer s) {
		if (slaves.remove(s)) {
			slaveRemoved(s);
		}
	}

	public void ping() {
	}

	public void reset() throws RemoteException {
		if (master == null) {
			for (CacheServer s : slaves) {
				try {
					s.reset();
				} catch (RemoteException e) {
					dropSlave(s);
				}
			}
		}
	}

	/** Resets every cache of this JVM (and, from the master, its slaves). */
	public static void resetAllInstances() throws RemoteException {
		for (CacheManager c : instances) {
			c.reset();
		}
	}

	/** The stub of a cache: a RemoteStub that forwards to the exported cache. */
	static final class CacheServerStub extends RemoteStub implements CacheServer {
		private static final long serialVersionUID = 1L;
		private final CacheServer target;

		CacheServerStub(CacheServer target) {
			super(((RemoteObject) java.lang.reflect.Proxy.getInvocationHandler(target)).getRef());
			this.target = target;
		}

		public Object getEntry(Object key) throws RemoteException {
			return target.getEntry(key);
		}

		public void put(Object key, Object value) throws RemoteException {
			target.put(key, value);
		}

		public void remove(Object key) throws RemoteException {
			target.remove(key);
		}

		public void putLocal(Object key, Object value) throws RemoteException {
			target.putLocal(key, value);
		}

		public void removeLocal(Object key) throws RemoteException {
			target.removeLocal(key);
		}

		public int registerSlave(CacheServer slave) throws RemoteException {
			return target.registerSlave(slave);
		}

		public void ping() throws RemoteException {
			target.ping();
		}

		public void reset() throws RemoteException {
			target.reset();
		}
	}
}
