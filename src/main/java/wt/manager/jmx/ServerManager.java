/*
 * Exposes server manager statistics, the registry of other server managers and cache mastership as
 * an MBean, and emits JMX notifications when server managers join, leave or when this JVM's
 * mastership changes. Open types for the per-manager summary are built once in the static
 * initializer and reused by getAllServerManagerInfos and by notification user data. Instances
 * enter the shared smInstances list when started and leave it when stopped; the static
 * registerSlaveServerManager, unregisterSlaveServerManager and mastership listener fan out to
 * every instance in that list. resetAllCaches either resets locally or forwards the same operation
 * to the master server manager over JMX.
 */
package wt.manager.jmx;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.remote.JMXConnector;

import org.apache.log4j.Logger;

import wt.cache.CacheManager;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;
import wt.log4j.LogR;
import wt.manager.CacheMasterNegotiator;
import wt.manager.ServerManagerImpl;
import wt.method.jmx.JmxConnectInfo;
import wt.util.jmx.JmxConnectUtil;

/**
* This is the real implementation of the server manager MBean.
*/
public final class ServerManager extends SelfAwareMBean
                              implements ServerManagerMBean, NotificationEmitter {

    /**
    * Name used in constructing the JMX Object Name.
    */
    public static final String[][] OBJECT_NAME_POSTFIX = {{"wt.type", "ServerManager"}};

    /**
     * Resource accessor for this class.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
            jmxResource.class.getName());


    /**
     * Serves both as the logger name and as the prefix of the composite type name built below.
     */
    private static final String CLASSNAME = ServerManager.class.getName();

    /**
    * Log4j Logger
    */
    private static final Logger logger = LogR.getLogger(CLASSNAME);
    
    
    /**
     * Lists every notification type this MBean can emit; all four constants come from the
     * implemented MBean interface.
     */
    private static final String[] NOTIF_TYPES = {
            ServerManager.SERVER_MANAGER_ADDED_NOTIF,
            ServerManager.SERVER_MANAGER_REMOVED_NOTIF,
            ServerManager.SERVER_MANAGER_BECAME_MASTER_NOTIF,
            ServerManager.SERVER_MANAGER_BECAME_SLAVE_NOTIF};

    /**
     * A single descriptor covers all four types, each sent as a plain Notification; the same array
     * is returned to every caller of getNotificationInfo.
     */
    private static final MBeanNotificationInfo[] notificationInfo = new MBeanNotificationInfo[] {
        new MBeanNotificationInfo(
            NOTIF_TYPES, Notification.class.getName(), RESOURCE.getString("12"))
    };

    
    /**
     * The order of these item names must match the descriptions, the open types and the value
     * array in getServerManagerInfo, since CompositeType and CompositeDataSupport pair them by
     * position.
     */
    private static final String[] SM_INFO_TYPE_ITEMS = { "name", "startDate", "cacheMaster", "jmxServiceURL" };
    
    private static final CompositeType SM_INFO_TYPE;

    private static final ArrayType<CompositeData[]> SM_INFO_ARRAY_TYPE;
    
    static {

        // A local is filled inside the try so the final static field receives exactly one
        // assignment after the try, whether or not construction succeeded.
        CompositeType wksCompType = null;
        try {
            // Items pair as name to STRING, startDate to DATE, cacheMaster to BOOLEAN and
            // jmxServiceURL to STRING; descriptions come from resource keys 53, 61, 54 and 55 in
            // that order.
            wksCompType = new CompositeType(CLASSNAME + ".serverManagerInfo",
                    RESOURCE.getString("52"),
                    ServerManager.SM_INFO_TYPE_ITEMS,
                    new String[] {
                            RESOURCE.getString("53"), RESOURCE.getString("61"), RESOURCE.getString("54"),
                            RESOURCE.getString("55")
                    },
                    new OpenType<?>[] {
                            SimpleType.STRING, SimpleType.DATE, SimpleType.BOOLEAN, SimpleType.STRING
                    }
            );
        }
        catch (OpenDataException e) {
            logger.error("Failed to create SM_INFO_TYPE", e);
            // Failing here aborts class initialization, so the class cannot be used in this JVM
            // and later references fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        SM_INFO_TYPE = wksCompType;

        ArrayType<CompositeData[]> wksArrType = null;
        try {
            // Builds a one-dimensional array type over SM_INFO_TYPE, which relies on that field
            // having been assigned just above.
            wksArrType = new ArrayType<CompositeData[]>(1, ServerManager.SM_INFO_TYPE);
        }
        catch (OpenDataException e) {
            logger.error("Failed to create SM_INFO_ARRAY_TYPE", e);
            throw new ExceptionInInitializerError(e);
        }
        SM_INFO_ARRAY_TYPE = wksArrType;

        // Registered once per class load rather than per instance; the event itself is ignored and
        // each started instance re-reads mastership when it sends.
        CacheMasterNegotiator.addMastershipChangeListener(event -> sendMastershipChangedNotificationStatic());

        // A copy-on-write list lets forEach walk a snapshot while onStart and onStop add or remove
        // instances on other threads.
        smInstances = new CopyOnWriteArrayList<ServerManager>();
    }


    /**
    * Static factory method for constructing a ServerManager instance.
    * No-arg constructor could be used directly, but because constructor can
    * throw a NotCompliantMBeanException, it's easier to call this method that
    * wraps it in an IllegalArgumentException instead.
    */
    public static ServerManager newServerManager() {
        try {
            // Converts the checked exception into an unchecked one so callers need no throws
            // clause.
            return new ServerManager();
        }
        catch (NotCompliantMBeanException e) {
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * Creates the MBean and initializes the server manager registry.
     *
     * @throws NotCompliantMBeanException
     *              If remote interface does not follow MBean naming conventions.
     */
    public ServerManager() throws NotCompliantMBeanException {
        super(ServerManagerMBean.class);
        // Runs after the superclass constructor, so every construction initializes the registry
        // again.
        ServerManagerRegistry.initRegistry();
    }

    @Override
    protected MBeanInfo createMBeanInfo(final MBeanInfo overridenInfo) {
        // The key matches the attribute derived from getAllServerManagerInfos; this map and the
        // superclass-built info are handed to MBeanUtilities.fixOpenMBeanAttrInfo, whose result
        // becomes this MBean's info.
        Map descriptorToOpenTypeMap = Collections.singletonMap(
                "AllServerManagerInfos",
                ServerManager.SM_INFO_ARRAY_TYPE
        );
        return MBeanUtilities.fixOpenMBeanAttrInfo(
                super.createMBeanInfo(overridenInfo),
                descriptorToOpenTypeMap
        );
    }

    /*
     * Suffix used in constructing this MBean's object name.
     */
    public String[][] getObjectNameSuffix() {
        return OBJECT_NAME_POSTFIX;
    }

    /**
    * Time at which the server manager started.
    */
    public java.util.Date getStartDate() {
        return ServerManagerImpl.getStartDate();
    }

    /**
     * These counters are read from ServerManagerImpl statics on every call and not cached here.
     */
    public int getRegisterServerCalls() {
        return ServerManagerImpl.getRegisterServerCalls();
    }

    public int getGetServerCalls() {
        return ServerManagerImpl.getGetServerCalls();
    }

    public int getReportDeadServerCalls() {
        return ServerManagerImpl.getReportDeadServerCalls();
    }

    public int getGetInfoCalls() {
        return ServerManagerImpl.getGetInfoCalls();
    }

    public int getServerLaunchCount() {
        return ServerManagerImpl.getServerLaunchCount();
    }

    public int getSlaveServerManagers() {
        return ServerManagerRegistry.getRegisteredSlaveCount();
    }

    public String[] getSlaveServerManagerNames() {
        return ServerManagerRegistry.getRegisteredSlaveNames();
    }

    public String getMasterServerManagerName() {
        JmxConnectInfo masterSmInfo = ServerManagerRegistry.getMasterServerManagerInfo();
        // Null when the registry knows no master server manager.
        return masterSmInfo != null ? masterSmInfo.getJvmName() : null;
    }
    
    public boolean isCacheMaster() {
        return CacheManager.isMaster();
    }

    /**
     * The master name is read once and compared against every entry, so the entry whose JVM name
     * equals it gets cacheMaster true. Example: registry entries named a and b with master b yield
     * two composites, a with false and b with true. A null or empty registry result returns null,
     * not an empty array.
     */
    public CompositeData[] getAllServerManagerInfos() throws OpenDataException {
        String masterServerManagerName = getMasterServerManagerName();
        final JmxConnectInfo[] allSlaveInfos = ServerManagerRegistry.getAllServerManagerInfos();
        if (allSlaveInfos == null) {
            return null;
        }
        int sz = allSlaveInfos.length;
        if (sz == 0) {
            return null;
        }
        CompositeData[] retval = new CompositeData[allSlaveInfos.length];
        for (int i=0; i<sz; i++) {
            retval[i] = getServerManagerInfo(allSlaveInfos[i], masterServerManagerName);
        }
        return retval;
    }

    private static CompositeData getServerManagerInfo(JmxConnectInfo smInfo,
                                                      String masterServerManagerName)
                                                              throws OpenDataException {
        // A null masterServerManagerName always yields cacheMaster false, which is the case for
        // notification user data.
        String smName = smInfo.getJvmName();
        
        // The start time is stored as epoch milliseconds and wrapped in a Date to match the DATE
        // item type.
        return new CompositeDataSupport(
                SM_INFO_TYPE,
                SM_INFO_TYPE_ITEMS,
                new Object[] {
                    smName,
                    new Date(smInfo.getStartTime()),
                    masterServerManagerName != null && masterServerManagerName.equals(smName) ? Boolean.TRUE : Boolean.FALSE,
                    smInfo.getRemoteJmxUrl()
                }
        );
    }

    public String getName() {
        // Reports the runtime name of the JVM this code runs in.
        RuntimeMXBean rtBean = ManagementFactory.getRuntimeMXBean();
        return rtBean.getName();
    }

    /**
     * Return URL that can be used to connect to this server manager's JMXConnectorServer.
     * @return  URL that can be used to connect to the server manager's JMXConnectorServer.
     */
    public String getJmxServiceURL() {
        // Casts the returned connect info; a value of another type would raise ClassCastException.
        return ((JmxConnectInfo) ServerManagerImpl.getJmxConnectInfo()).getRemoteJmxUrl();
    }

    /**
     * Return number of seconds that elapse between task executions on the slave server manager pinger task.
     * @return  Number of seconds that elapse between task executions on the slave server manager pinger task.
     *
     * @see ServerManagerRegistry#pinger
     */
    public int getSlavePingIntervalSeconds() {
        // Reads and sets act on the registry's single static pinger, so every instance shares one
        // interval.
        return ServerManagerRegistry.pinger.getTaskIntervalSeconds();
    }

    /**
     * Change the number of seconds that elapse between task executions on the slave server manager pinger task.
     *
     * @param intervalSeconds
     *      New time interval for executing the slave server manager pinger task.
     *
     * @see ServerManagerRegistry#pinger
     */
    public void setSlavePingIntervalSeconds(int intervalSeconds) {
        ServerManagerRegistry.pinger.setTaskIntervalSeconds(intervalSeconds);
    }

    /**
     * Holds only started instances, the targets for every notification fan-out.
     */
    private static final Collection<ServerManager> smInstances;

    @Override
    protected void onStart() {
        super.onStart();
        // Added only after the superclass start completes, so an instance is not notified before
        // it has started.
        smInstances.add(this);
    }

    @Override
    protected void onStop() {
        // Removed before the superclass stop runs, so no notification is sent to an instance while
        // it stops.
        smInstances.remove(this);
        super.onStop();
    }

    /** Provide a NotificationEmitter interface. */
    private final NotificationBroadcasterSupport notificationEmitter
            = new NotificationBroadcasterSupport();

    @Override
    public void addNotificationListener(NotificationListener listener,
                                        NotificationFilter filter,
                                        Object handback)
            throws IllegalArgumentException {
        // Listeners are kept per instance in its own broadcaster, so a listener sees only
        // notifications sent by this instance.
        notificationEmitter.addNotificationListener(listener, filter, handback);
    }

    @Override
    public void removeNotificationListener(NotificationListener listener)
            throws ListenerNotFoundException {
        // Removes every registration of this listener, whatever filter or handback it used, and
        // throws if none exists.
        notificationEmitter.removeNotificationListener(listener);
    }

    @Override
    public void removeNotificationListener(NotificationListener listener,
                                            NotificationFilter filter,
                                            Object handback)
            throws ListenerNotFoundException {
        // Removes only the registration matching all three arguments.
        notificationEmitter.removeNotificationListener(listener, filter, handback);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return notificationInfo;
    }

    public void resetAllCaches() throws Exception {
        // A master resets caches locally; a non-master forwards the same operation by name to the
        // master server manager, which then takes this first branch.
        if (isCacheMaster()) {
            CacheManager.resetAllInstances();
        }
        if (! isCacheMaster()) {
            // Try-with-resources closes the JMX connector even when the remote call fails.
            try (JMXConnector connector = JmxConnectUtil.getLocalConnector(
                    ServerManagerRegistry.getMasterServerManagerInfo())) {
                MBeanServerConnection jmxClient = connector.getMBeanServerConnection();
                // Relies on the master registering its MBean under the same object name as this
                // one; the operation takes no arguments, so params and signature are empty.
                jmxClient.invoke(getObjectName(), "resetAllCaches", new Object[0], new String[0]);
            }
        }
    }

    private void sendServerManagerNotification(JmxConnectInfo info,
                                               boolean isRemoval) {
        // The message comes from resource key 14 for removal or 13 for addition, formatted with
        // the JVM name; sequence numbers come from the shared MBeanUtilities counter.
        Notification serverNotif = new Notification(
                isRemoval
                    ? SERVER_MANAGER_REMOVED_NOTIF
                    : SERVER_MANAGER_ADDED_NOTIF, getObjectName(),
                MBeanUtilities.getNotificationSequenceNumber(),
                MBeanUtilities.formatMessage(RESOURCE.getString(
                        (isRemoval ? "14" : "13")),
                        new Object[] {info.getJvmName()}));
        serverNotif.setUserData(getUserDataForNotification(info));
        notificationEmitter.sendNotification(serverNotif);
    }

    private static Object getUserDataForNotification(final JmxConnectInfo info) {
        Object retval = null;
        try {
            retval = ServerManager.getServerManagerInfo(info, null);
        }
        catch (Exception e) {
            // If the composite cannot be built, the plain JVM name string becomes the user data,
            // so listeners must cope with both CompositeData and String.
            retval = info.getJvmName();
        }
        return retval;
    }
    
    private void sendMastershipChangedNotification() {
        // Type and message follow the mastership at send time, not at the moment the change event
        // fired.
        final boolean isMaster = isCacheMaster();
        Notification mastershipNotif = new Notification(
                isMaster
                    ? SERVER_MANAGER_BECAME_MASTER_NOTIF
                    : SERVER_MANAGER_BECAME_SLAVE_NOTIF,
                getObjectName(),
                MBeanUtilities.getNotificationSequenceNumber(),
                RESOURCE.getString(isMaster ? "62" : "63")
        );

        notificationEmitter.sendNotification(mastershipNotif);
    }

    static void registerSlaveServerManager(JmxConnectInfo slaveInfo) {
        // Every started instance sends its own added notification to its own listeners.
        smInstances.forEach(smi->smi.sendServerManagerNotification(slaveInfo, false));
    }

    static void unregisterSlaveServerManager(JmxConnectInfo slaveInfo) {
        // Same fan-out as registration, but with the removed notification type.
        smInstances.forEach(smi->smi.sendServerManagerNotification(slaveInfo, true));
    }
    
    private static void sendMastershipChangedNotificationStatic() {
        // Each started instance sends its own mastership notification.
        smInstances.forEach(ServerManager::sendMastershipChangedNotification);
    }
}
