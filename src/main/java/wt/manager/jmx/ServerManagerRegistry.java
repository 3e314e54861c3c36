package wt.manager.jmx;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;

import org.apache.log4j.Logger;

import wt.cache.CacheManager;
import wt.cache.CacheServer;
import wt.jmx.core.AttributeListWrapper;
import wt.jmx.core.PeriodicTaskSupport;
import wt.log4j.LogR;
import wt.manager.RemoteServerManager;
import wt.manager.ServerManagerImpl;
import wt.method.jmx.JmxConnectInfo;
import wt.util.WTContext;
import wt.util.jmx.JmxConnectUtil;

/**
 * Registry holding {@link JmxConnectInfo}s of all {@linkplain ServerManager JMX server managers} and providing access to them.
 * A single object of this class will be registered as cache object in {@linkplain CacheManager the cache master}.
 * Other JMX server managers will join this instance as cache slaves.
 * 
 */
public final class ServerManagerRegistry extends CacheManager {

    /**
     * Only one registry instance is ever stored; the single cache slot is sized in getDefaultSize.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Interval in seconds used by {@linkplain #pinger}.
     */
    static final int DEFAULT_PING_INTERVAL_SECONDS = 30;

    /**
     * INFO_KEY and ALL_INFOS_KEY are computed in getEntry on each read and never stored. DUMMY_KEY
     * is only written by the pinger.
     */
    private static final String INFO_KEY = "info"; //$NON-NLS-1$
    private static final String DUMMY_KEY = "dummy"; //$NON-NLS-1$
    private static final String ALL_INFOS_KEY = "allInfos"; //$NON-NLS-1$
    private static final String CLASSNAME = ServerManagerRegistry.class.getName();

    private static final Logger logger = LogR.getLogger(CLASSNAME);


    /**
     * Refuses creation outside a server manager. The instance is published in the static field
     * before the shared pinger starts, so the first ping can find it.
     */
    public ServerManagerRegistry() throws RemoteException {
        if(!RemoteServerManager.ServerFlag)
            throw new IllegalStateException("ServerManagerRegistry instances can only be created within server managers");
        
        registry = this;
        pinger.start();
    }
    
    /**
     * Makes sure the registry is obtained via {@linkplain #getRegistry()}.
     */
    static void initRegistry() {
        getRegistry();
    }
    
    /**
     * Gets the registered instance of this class obtained by calling
     * {@linkplain ServerManagerImpl#getLocalInstance()}.{@linkplain ServerManagerImpl#getServer(String) getServer}
     * with the class name of this registry.
     * 
     * @return the registry instance or {@code null}, if none is registered and
     *         could be retrieved from a running cache master
     */
    static ServerManagerRegistry getRegistry() {
        // Inside a server manager the cached instance is used first, then the lookup through
        // ServerManagerImpl. A failed lookup is logged and falls through to the static field.
        if(RemoteServerManager.ServerFlag) {
            // Reads the volatile field once, so the null check and the return see the same value.
            ServerManagerRegistry rtn = registry;
            if(rtn != null) {
                return rtn;
            }
            
            try {
                rtn = (ServerManagerRegistry) (Object) ServerManagerImpl.getLocalInstance().getServer(CLASSNAME);
                return rtn;
            }
            catch(Exception e) {
                logger.error("Failed to obtain registry", e); //$NON-NLS-1$
            }
        }
        // Reached outside a server manager or after a failed lookup; may be null.
        return registry;
    }

    /* (non-Javadoc)
     * @see wt.cache.CacheManager
     */
    @Override
    public int getDefaultSize() {
        /*
         * Only this single instance within a single cache map
         */
        return 1;
    }

    /**
     * {@inheritDoc}
     * <p>
     * {@linkplain #INFO_KEY "info"} is always mapped to the {@linkplain ServerManagerImpl#getJmxConnectInfo
     * own JMX connect info}. {@linkplain #ALL_INFOS_KEY "allInfos"} is handled
     * in {@link #getAllServerManagerInfosInternal()}
     */
    @Override
    public Object getEntry(Object key) {
        // Both keys are answered before the superclass lookup. putEntry stores nothing, so no
        // stored entry can shadow them.
        if(INFO_KEY.equals(key))
            return getInfo();

        if(ALL_INFOS_KEY.equals(key))
            return getAllServerManagerInfosInternal();

        return super.getEntry(key);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Ignore them
     */
    @Override
    protected void putEntry(Object key, Object val) {
        /*
         * No entries allowed
         */
    }

    /**
     * {@inheritDoc}
     * <p>
     * If an {@linkplain JmxConnectInfo info} entry is present for the specified {@code slaveCache} it is
     * {@linkplain ServerManager#registerSlaveServerManager(JmxConnectInfo) registered} and added to {@linkplain #slaveMap}.
     */
    @Override
    public int registerSlave(CacheServer slaveCache) throws RemoteException {
        // The superclass registers the slave first. Its result is returned unchanged, whether or
        // not an info is recorded.
        int rtn = super.registerSlave(slaveCache);

        // Known slaves skip the remote call. When two registrations race past containsKey, only
        // the one whose put finds no previous value registers the server manager.
        if(!slaveMap.containsKey(slaveCache)) {
            JmxConnectInfo info;
            try {
                info = (JmxConnectInfo) slaveCache.getEntry(INFO_KEY);
            }
            catch(RemoteException e) {
                // an unreachable slave is not registered
                info = null;
            }
            // A null info leaves the slave out of the map, so a later registerSlave call asks
            // again.
            if(info != null
                    && slaveMap.put(slaveCache, info) == null) {
                ServerManager.registerSlaveServerManager(info);
            }
        }
        return rtn;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Furthermore, if an {@linkplain JmxConnectInfo info} entry is present for
     * the specified {@code slaveCache} it is removed from {@linkplain #slaveMap}
     * and {@linkplain ServerManager#unregisterSlaveServerManager(JmxConnectInfo) unregistered}.
     */
    @Override
    protected void slaveRemoved(CacheServer peer) {
        super.slaveRemoved(peer);

        // remove returns null for slaves that were never recorded, so only server managers that
        // were registered get unregistered.
        JmxConnectInfo info = slaveMap.remove(peer);
        if(info != null)
            ServerManager.unregisterSlaveServerManager(info);
    }

    
    /**
     * Puts a dummy entry to keep master and slaves in contact.
     */
    void pingMasterAndSlaves() {
        // putEntry ignores the entry, so the ping keeps no state; only the put traffic through the
        // cache matters.
        put(DUMMY_KEY, DUMMY_KEY);
    }

    private int getSlaveCount() {
        return slaveMap.size();
    }

    private String[] getSlaveNames() {
        ArrayList<String> rtn = new ArrayList<>(slaveMap.size());
        // Names come in map iteration order; getRegisteredSlaveNames sorts them.
        slaveMap.values().forEach(info -> rtn.add(info.getJvmName()));
        return rtn.toArray(new String[rtn.size()]);
    }

    /**
     * @return {@link ServerManagerImpl#getJmxConnectInfo()}
     */
    private static JmxConnectInfo getInfo() {
        return (JmxConnectInfo) ServerManagerImpl.getJmxConnectInfo();
    }

    /**
     * @return the individual {@linkplain JmxConnectInfo info}s of the registered
     *         {@linkplain #slaveMap}
     */
    private Collection<JmxConnectInfo> getSlaveInfos() {
        // Returns a copy, so later slave changes do not alter the caller's collection.
        ArrayList<JmxConnectInfo> rtn = new ArrayList<>(slaveMap.size());
        rtn.addAll(slaveMap.values());
        return rtn;
    }
    
    /** 
     * @return {@linkplain #getSlaveCount()} of the {@linkplain #getRegistry() registered registry}
     */
    static int getRegisteredSlaveCount() {
        ServerManagerRegistry registry = getRegistry();
        return registry != null ? registry.getSlaveCount() : 0;
    }

    /**
     * @return {@linkplain #getSlaveNames()} of the {@linkplain #getRegistry() registered registry}
     */
    static String[] getRegisteredSlaveNames() {
        ServerManagerRegistry registry = getRegistry();
        if (registry == null) {
            // null is returned both without a registry and with zero slaves, never an empty array.
            return null;
        }
        String[] rtn = registry.getSlaveNames();
        if (rtn.length == 0) {
            rtn = null;
        }
        else {
            Arrays.sort(rtn);
        }
        return rtn;
    }

    /**
     * @return {@linkplain #getAllServerManagerInfosInternal()} of the {@linkplain #getRegistry() registered registry}
     * or a single element array having the {@linkplain ServerManagerImpl#getJmxConnectInfo() JMX connect info}.
     */
    static JmxConnectInfo[] getAllServerManagerInfos() {
        // Fallbacks: null outside a server manager, otherwise a one-element array holding the own
        // info. An error is logged when this is not the master.
        ServerManagerRegistry registry = getRegistry();
        if (registry == null) {
            if (!RemoteServerManager.ServerFlag) {
                logger.error("getAllServerManagerInfos(): Called from outside server manager! Returning null!"); //$NON-NLS-1$
                return null;
            }

            if (!isMaster()) {
                logger.error("getAllServerManagerInfos(): Registry is null, but we are not in cache master"); //$NON-NLS-1$
            }
            return new JmxConnectInfo[] { getInfo() };
        }
        return registry.getAllServerManagerInfosInternal();
    }

    /**
     * @return an array of the local and all registered slave {@linkplain JmxConnectInfo infos}
     */
    private JmxConnectInfo[] getAllServerManagerInfosInternal() {
        // On the master the array is the slave infos followed by the own info as the last element.
        // With 2 slaves the length is 3 and the own info is at index 2.
        if (isMasterCache()) {
            /* No need to get(ALL_INFOS_KEY), we can just collect the local infos */
            Collection<JmxConnectInfo> slaveInfos = getSlaveInfos();
            int size = slaveInfos.size();
            // The array is one slot larger than the collection, so toArray fills it in place and
            // the last slot is overwritten next.
            JmxConnectInfo[] rtn = slaveInfos.toArray(new JmxConnectInfo[size + 1]);
            rtn[size] = getInfo();
            return rtn;
        }

        // Non-masters fetch the list through the cache. A null answer degrades to the own info
        // alone.
        JmxConnectInfo[] rtn = (JmxConnectInfo[]) get(ALL_INFOS_KEY);
        if (rtn != null) {
            return rtn;
        }
        logger.error(
                "getAllServerManagerInfos(): get(ALL_INFOS_KEY) returned null"); //$NON-NLS-1$
        return new JmxConnectInfo[] { getInfo() };
    }

    /**
     * @return the {@linkplain ServerManagerImpl#getJmxConnectInfo() local JMX
     *         connect info} if this is {@linkplain CacheManager#isMaster() the
     *         master}, else {@linkplain #getRegistry()}.{@linkplain #get(Object)
     *         get({@linkplain #INFO_KEY INFO_KEY})}
     */
    static JmxConnectInfo getMasterServerManagerInfo() {
        // The master answers locally without needing a registry. Elsewhere null is returned when
        // no registry is available.
        if(CacheManager.isMaster()) {
            return getInfo();
        }

        ServerManagerRegistry registry = getRegistry();
        if(registry != null) {
            return (JmxConnectInfo) registry.get(INFO_KEY);
        }

        if(!RemoteServerManager.ServerFlag) {
            logger.error( "getMasterServerManagerInfo(): Called from outside server manager!"); //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Periodic task that is its own {@linkplain PeriodicTaskSupport#createTask() task}
     * and pings master and slaves of the registry.
     */
    private final static class RegistryPinger extends PeriodicTaskSupport implements Runnable {

        /**
         * Sets the {@link ServerManagerRegistry#DEFAULT_PING_INTERVAL_SECONDS}
         */
        RegistryPinger() {
            super("ServerManagerRegistryPinger", DEFAULT_PING_INTERVAL_SECONDS); //$NON-NLS-1$
        }

        /**
         * @return this pinger
         */
        protected Runnable createTask() {
            // The pinger is its own task, so run executes every DEFAULT_PING_INTERVAL_SECONDS (30
            // s).
            return this;
        }

        /**
         * {@inheritDoc}
         * <p>
         * Calls {@linkplain ServerManagerRegistry#pingMasterAndSlaves()} on the
         * {@linkplain ServerManagerRegistry#getRegistry() registry}, if any.
         */
        @Override
        public void run() {
            // The registry is looked up on every run, so a replaced instance is picked up and a
            // missing one only skips this round.
            ServerManagerRegistry registry = getRegistry();
            if(registry != null) {
                registry.pingMasterAndSlaves();
            }
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Stops the {@linkplain #pinger} and sets the {@linkplain #registry}
     * reference to {@code null}
     */
    @Override
    protected void shutdownInstance() {
        // The pinger is static and shared. Stopping it here halts pinging for every instance.
        pinger.stop();
        registry = null;
    }

    /**
     * Calls {@linkplain #initRegistry()}.
     */
    protected void replaceInstance() {
        // When the static field is null, getRegistry falls back to the ServerManagerImpl lookup.
        initRegistry();
    }
    
    public static void main(String [] argv)  throws Exception {
        WTContext.init(argv);
        CompositeData[] allServerMgrInfos;
        // The connector is closed by try-with-resources before printing. The attribute data has
        // already been read by then.
        try (JMXConnector connect = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
            allServerMgrInfos = (CompositeData[]) connect.getMBeanServerConnection().getAttribute(
                    new ObjectName("com.ptc:wt.type=ServerManager"), //$NON-NLS-1$
                    "AllServerManagerInfos"); //$NON-NLS-1$
        }
        // Nothing is printed when the attribute is null.
        if (allServerMgrInfos != null) {
            System.out.println(AttributeListWrapper.defaultRenderObjectAsString(allServerMgrInfos, true));
        }
    }

    /**
     * {@linkplain RegistryPinger Pinger} task,
     * {@linkplain PeriodicTaskSupport#start() started} when this registry is
     * created and
     * {@linkplain PeriodicTaskSupport#stop() stopped} in
     * {@linkplain #shutdownInstance()}
     */
    static final PeriodicTaskSupport pinger = new RegistryPinger();

    /**
     * Set by the constructor and cleared by {@linkplain #shutdownInstance()}
     */
    private static volatile ServerManagerRegistry registry;
    
    /**
     * Slave map by {@linkplain JmxConnectInfo info} maintained by {@linkplain #registerSlave(CacheServer)} and
     * {@linkplain #slaveRemoved(CacheServer)}
     */
    private final ConcurrentHashMap<CacheServer, JmxConnectInfo> slaveMap = new ConcurrentHashMap<>();
}
