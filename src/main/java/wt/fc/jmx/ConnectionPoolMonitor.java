/*
 * Runs a single JMX monitor for the database connection pool, created and registered by the static
 * initializer and reached through getInstance(). Pool code reports each connection's life through
 * addConnection/removeConnection and connectionObtained/connectionFreed, which keep a
 * per-connection MBean in connectionMap, and notifySQLStatement, which sends a notification when a
 * statement runs longer than the threshold. Privileged mode attaches a DBConnectionData to every
 * mapped connection, and the trace and extended-logging operations need it. Each "InCluster"
 * operation goes through the local JMX server to run its "InMethodServer" twin on every cluster
 * method server.
 */
package wt.fc.jmx;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import wt.dataservice.DataServiceFactory;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;
import wt.manager.RemoteServerManager;
import wt.method.MethodContext;
import wt.method.jmx.JmxConnectInfo;
import wt.pom.DBProperties;
import wt.pom.TransactionLockMonitor;
import wt.pom.WTConnection;
import wt.services.applicationcontext.UnableToCreateServiceException;
import wt.util.WTMessage;

/**
 * JMX monitor for the database connection pool. <BR>
 *
 */
public class ConnectionPoolMonitor extends SelfAwareMBean implements ConnectionPoolMonitorMBean, NotificationEmitter {
  /**
   * Resource bundle name used by WTMessage for the notification text keys "2", "3" and "4".
   */
  private static final String RESOURCE = fcJmxResource.class.getName();

  /**
   * Notification type shared by the notifications built and by the MBeanNotificationInfo
   * advertised, so listeners can filter on the one string.
   */
  private static String LONG_SQLSTATEMENT_NOTIFY_TYPE;

  static {
    LONG_SQLSTATEMENT_NOTIFY_TYPE = ConnectionInfo.class.getName() + ".global" + ".long SQL statement executed";
  }

  /**
   * Key/value pairs added to this MBean's object name; the cluster call in
   * invokeInAllClusterMethodServers names the same pairs literally, so the two must change
   * together.
   */
  protected String[][] OBJECT_NAME_POSTFIX = new String[][] { new String[] { "wt.subsystem", //$NON-NLS-1$
      "Monitors" }, //$NON-NLS-1$
      new String[] {
          "wt.monitorType", //$NON-NLS-1$
          "DB Connections" } //$NON-NLS-1$
  };

  /**
   * Maps each pool ConnectionInfo to its registered MBean; a concurrent map lets the JMX getters
   * iterate while connections are added or removed.
   */
  private final ConcurrentHashMap<ConnectionInfo, ConnectionInfoMBeanImpl> connectionMap = new ConcurrentHashMap<>(
      (DBProperties.MAX_DB_CONNECTIONS + DBProperties.DB_CONNECTION_HARD_LIMIT),
      0.5f);

  /**
   * When true, addConnection attaches connection data to new connections; only a successful
   * credential check in enablePrivilegedDBConnectionsInMethodServer sets it.
   */
  private boolean privileged = false;
  /**
   * In minutes; any value of 0 or less turns off long-SQL notifications.
   */
  private int longSQLThreshold = -1;
  /**
   * Stays null until a connectionObtained call reads the database metadata without error.
   */
  private String jdbcDriverVersion;
  /**
   * Seconds between active-session dumps; 0 or less means no logger thread should run.
   */
  private int transactionLockMonitorActiveSessionsPeriodicInterval = -1;

  private final NotificationBroadcasterSupport notificationEmitter;

  private static ConnectionPoolMonitor instance;

  static {
    // Registration happens at class load, so any failure here stops the class from initializing
    // rather than leaving a half-built monitor.
    try {
      instance = new ConnectionPoolMonitor();
      instance.register();

      // Falls back to -1 when the server property is absent, which leaves the logger thread off.
      final int transactionLockMonitorActiveSessionsPeriodicInterval = DBProperties.getDBProperties()
          .getServerProperty("wt.fc.jmx.transactionLockMonitorActiveSessionsPeriodicInterval", -1);

      if (transactionLockMonitorActiveSessionsPeriodicInterval > 0) {
        instance.setTransactionLockMonitorActiveSessionsPeriodicInterval(
            transactionLockMonitorActiveSessionsPeriodicInterval);
      }
    } catch (IOException | NotCompliantMBeanException e) {
      // The checked exceptions can't leave a static block, so they are wrapped.
      throw new ExceptionInInitializerError(e);
    }
  }

  public ConnectionPoolMonitor() throws NotCompliantMBeanException {
    // Passes the MBean interface so the base class can expose exactly the
    // ConnectionPoolMonitorMBean attributes and operations.
    super(ConnectionPoolMonitorMBean.class);
    this.notificationEmitter = new NotificationBroadcasterSupport();
  }

  public static ConnectionPoolMonitor getInstance() {
    return instance;
  }

  /**
   * Sends the pool-wide notification only if buildSQLStatementNotification returns one, then
   * forwards the timing to the connection's own MBean if that connection is still mapped.
   */
  public void notifySQLStatement(final long startStamp, final long endStamp, final ConnectionInfo info, Object userData) {
    final Notification n = buildSQLStatementNotification(startStamp, endStamp, getLongSQLThreshold(), info, this,
        userData);
    if (n != null) {
      notificationEmitter.sendNotification(n);
    }
    final ConnectionInfoMBeanImpl mbi = find(info);
    if (mbi != null) {
      mbi.notifySQLStatement(startStamp, endStamp, userData);
    }
  }

  /**
   * The entry is put before registration, so callbacks that arrive right after registration can
   * find it; in privileged mode the new connection gets connection data at once, as the ones
   * present at enable time did.
   */
  public void addConnection(final ConnectionInfo info) throws NotCompliantMBeanException {
    final ConnectionInfoMBeanImpl mbi = new ConnectionInfoMBeanImpl();
    mbi.setInfo(info);
    connectionMap.put(info, mbi);
    mbi.register(this);

    if (privileged) {
      addConnectionData(mbi);
    }
  }

  /**
   * Removes ConnectionInfo from map and calls ConnectionInfoMBeanImpl.deregister() to
   * deregister connection mbean from MBeanServer.
   *
   * @param info - ConnectionInfo to remove from map and deregister with MBeanServer.
   */
  public void removeConnection(final ConnectionInfo info) {
    // Removing from the map first means lookups stop finding the MBean before teardown; an unknown
    // or already removed info returns null and nothing else happens.
    final ConnectionInfoMBeanImpl mbi = connectionMap.remove(info);
    if (mbi != null) {
      if (privileged) {
        removeConnectionData(mbi);
      }
      mbi.deregister();
    }
  }

  /**
   * Called when a WTConnection is obtained.
   * Calls DBConnectionData.connectionObtained() when privileged
   * connection data is present.
   *
   * @param conn - the method servers WTConnection
   *
   */
  public void connectionObtained(WTConnection conn) {
    final ConnectionInfo info = conn.getInfo();
    final ConnectionInfoMBeanImpl mbi = find(info);

    if (mbi != null) {
      // Records which method context holds the connection; connectionFreed clears it.
      mbi.setMethodContextId(MethodContext.getContext().getId().toString());
    }

    // Connection data is present only while privileged mode has attached it.
    final DBConnectionData dbConnectionData = info.getConnectionData();
    if (dbConnectionData != null) {
      dbConnectionData.connectionObtained(conn);
    }

    // build the jdbc driver version description once, from the first connection obtained
    if (jdbcDriverVersion == null) {
      // Builds text such as "Connection: datastore=Db(1.0) jdbcVersion=4.2 driver=Drv(2.0)
      // driverVersion=2.0"; if only the minor JDBC version call fails, the major number stays
      // without its ".minor".
      try {
        final DatabaseMetaData dbmd = conn.getConnection().getMetaData();

        final StringBuilder buf = new StringBuilder();
        buf.append("Connection: datastore="); //$NON-NLS-1$
        buf.append(dbmd.getDatabaseProductName());
        buf.append('(').append(dbmd.getDatabaseProductVersion()).append(')');
        buf.append(" jdbcVersion="); //$NON-NLS-1$
        try {
          buf.append(dbmd.getJDBCMajorVersion());
          buf.append('.').append(dbmd.getJDBCMinorVersion());
        } catch (SQLException e) {
          // this method isn't supported by all JDBC drivers
        }
        buf.append(" driver=").append(dbmd.getDriverName()).append('('); //$NON-NLS-1$
        buf.append(dbmd.getDriverVersion()).append(") driverVersion="); //$NON-NLS-1$
        buf.append(dbmd.getDriverMajorVersion()).append('.');
        buf.append(dbmd.getDriverMinorVersion());

        // Set only after every required metadata call succeeds; an outer SQLException leaves it
        // null, so the next obtained connection tries again.
        jdbcDriverVersion = buf.toString();
      } catch (SQLException e) {
      }
    }
  }

  /**
   * Called when a WTConnection is freed.
   * Calls DBConnectionData.connectionFreed() when privileged
   * connection data is present.
   *
   * @param conn - the method servers WTConnection
   *
   */
  public void connectionFreed(WTConnection conn) {
    // Frees connection data before clearing the context id, reversing the order of
    // connectionObtained.
    final ConnectionInfo info = conn.getInfo();
    final DBConnectionData dbConnectionData = info.getConnectionData();

    if (dbConnectionData != null) {
      dbConnectionData.connectionFreed();
    }

    final ConnectionInfoMBeanImpl mbi = find(info);
    if (mbi != null) {
      mbi.setMethodContextId(null);
      // The datastore connection is recorded only when the MBean has none yet.
      if (mbi.getDatastoreConnection() == null) {
        mbi.setDatastoreConnection();
      }
    }
  }

  @Override
  public String getJdbcDriverVersion() {
    return jdbcDriverVersion;
  }

  /**
   * Sums over the connections mapped right now, so totals from removed connections drop out of
   * this and the other three sums.
   */
  @Override
  public long getJdbcElapsedTime() {
    long result = 0L;
    for (final ConnectionInfoMBeanImpl mbi : connectionMap.values()) {
      result += mbi.getInfo().getJdbcElapsedTime();
    }
    return result;
  }

  @Override
  public long getJdbcQueryCount() {
    long result = 0L;
    for (final ConnectionInfoMBeanImpl mbi : connectionMap.values()) {
      result += mbi.getInfo().getJdbcQueryCount();
    }
    return result;
  }

  @Override
  public long getAcquisitionTime() {
    long result = 0L;
    for (final ConnectionInfoMBeanImpl mbi : connectionMap.values()) {
      result += mbi.getInfo().getAcquisitionTime();
    }
    return result;
  }

  @Override
  public long getAcquisitionCount() {
    long result = 0L;
    for (final ConnectionInfoMBeanImpl mbi : connectionMap.values()) {
      result += mbi.getInfo().getAcquisitionCount();
    }
    return result;
  }

  /**
   * Read on every notifySQLStatement call, so a change applies to the next statement reported.
   */
  @Override
  public void setLongSQLThreshold(int minutes) {
    this.longSQLThreshold = minutes;
  }

  @Override
  public int getLongSQLThreshold() {
    return longSQLThreshold;
  }

  @Override
  public boolean getTransactionLockMonitorEnabled() {
    // Reads and writes a static field of TransactionLockMonitor, so the setting is JVM-wide rather
    // than per monitor.
    return TransactionLockMonitor.enabled;
  }

  @Override
  public void setTransactionLockMonitorEnabled(final boolean enabled) {
    TransactionLockMonitor.enabled = enabled;
  }

  @Override
  public int getTransactionLockMonitorSessionCacheSize() {
    return TransactionLockMonitor.sessionLockListInfoCacheSize;
  }

  @Override
  public void setTransactionLockMonitorSessionCacheSize(final int transactionLockMonitorSessionCacheSize) {
    TransactionLockMonitor.sessionLockListInfoCacheSize = transactionLockMonitorSessionCacheSize;
  }

  @Override
  public int getTransactionLockMonitorActiveSessionsPeriodicInterval() {
    return transactionLockMonitorActiveSessionsPeriodicInterval;
  }

  @Override
  public void setTransactionLockMonitorActiveSessionsPeriodicInterval(final int activeSessionsPeriodInterval) {

    // Computed from the old value before it is overwritten: 0→30 starts a thread, 30→60 only
    // changes the running logger's next sleep, and 60→0 makes it stop after its current sleep.
    final boolean start = transactionLockMonitorActiveSessionsPeriodicInterval <= 0
        && activeSessionsPeriodInterval > 0;

    this.transactionLockMonitorActiveSessionsPeriodicInterval = activeSessionsPeriodInterval;

    if (start) {
      // The name uses the count before the new thread increments it; as a daemon the thread
      // doesn't hold the JVM open.
      final String name = "ActiveSessionsLogger-" + ActiveSessionsLogger.count.get(); //$NON-NLS-1$
      final Thread t = new Thread(new ActiveSessionsLogger(), name);
      t.setDaemon(true);
      t.start();
    }
  }

  @Override
  public void dumpTransactionLockMonitorActiveSessions() {
    // The true argument selects the active-sessions dump; dumpTransactionLockMonitorSessionCache
    // uses the no-argument form.
    TransactionLockMonitor.logLockedList(true);
  }

  @Override
  public void dumpTransactionLockMonitorSessionCache() {
    TransactionLockMonitor.logLockedList();
  }

  @Override
  public boolean getCallInfoEnabled() {
    // Static on DatastoreMonitorLogger, so it applies JVM-wide.
    return DatastoreMonitorLogger.callInfoEnabled;
  }

  @Override
  public void setCallInfoEnabled(final boolean callInfoEnabled) {
    DatastoreMonitorLogger.callInfoEnabled = callInfoEnabled;
  }

  public String[][] getObjectNameSuffix() {
    return OBJECT_NAME_POSTFIX;
  }

  private ConnectionInfoMBeanImpl find(ConnectionInfo info) {
    // Returns null for a connection never added or already removed; callers check for it.
    return connectionMap.get(info);
  }

  /**
   * Locks on the MBean so adding and removing data for the same connection can't interleave; data
   * is created from the factory only when absent, but register is called every time.
   */
  private void addConnectionData(ConnectionInfoMBeanImpl connInfoMba) {
    synchronized (connInfoMba) {
      DBConnectionData connData = connInfoMba.getInfo().getConnectionData();
      if (connData == null) {
        connData = (DBConnectionData) DataServiceFactory.getDefault().get(DBConnectionData.class);
        connData.setConnectionInfoMBeanImpl(connInfoMba);
        connInfoMba.getInfo().setConnectionData(connData);
      }
      connData.register(connInfoMba);
    }
  }

  /**
   * Clearing the reference after deregistering stops the obtained/freed callbacks from forwarding
   * and lets a later enable create fresh data.
   */
  private void removeConnectionData(ConnectionInfoMBeanImpl connInfoMba) {
    synchronized (connInfoMba) {
      DBConnectionData connData = connInfoMba.getInfo().getConnectionData();
      if (connData != null) {
        connData.deregister();
        connInfoMba.getInfo().setConnectionData(null);
      }
    }
  }

  @SuppressWarnings("rawtypes")
  private static void invokeInAllClusterMethodServers(String methodName, Object[] params, String[] signature)
      throws Exception {

    // Connects to this server's local JMX URL, taken from the server manager info, and the
    // connector is closed in the finally block even when the call fails.
    final RemoteServerManager rsm = RemoteServerManager.getDefault();
    final JmxConnectInfo jmxConnectInfo = (JmxConnectInfo) rsm.getInfo().jmxConnectInfo;

    JMXConnector jmxc = null;
    try {
      final String jmxUrlStr = jmxConnectInfo.getLocalJmxUrl();
      final JMXServiceURL jmxUrl = new JMXServiceURL(jmxUrlStr);
      jmxc = JMXConnectorFactory.connect(jmxUrl);

      final MBeanServerConnection connection = jmxc.getMBeanServerConnection();

      final ObjectName method = new ObjectName("com.ptc:wt.processGroup=MethodServers"); //$NON-NLS-1$
      // Target passed on to every method server; it must match OBJECT_NAME_POSTFIX.
      final ObjectName cp = new ObjectName(
          "com.ptc:wt.subsystem=Monitors,wt.monitorType=DB Connections"); //$NON-NLS-1$
      // The result maps each key to a TreeMap of per-server results; an entry holding an
      // MBeanException marks a server where the call failed.
      final Map ret = (Map) connection.invoke(method, "invokeInAllClusterMethodServers", //$NON-NLS-1$
          new Object[] { cp, methodName, params, signature }, new String[] { ObjectName.class.getName(),
              String.class.getName(), Object[].class.getName(), String[].class.getName() });

      for (final Object element : ret.entrySet()) {
        final Map.Entry e = (Map.Entry) element;
        final TreeMap serverResults = (TreeMap) e.getValue();

        final Set serverResultsEntries = serverResults.entrySet();
        for (final Object serverResultsEntry : serverResultsEntries) {
          final Map.Entry serverResult = (Map.Entry) serverResultsEntry;
          if (serverResult != null && serverResult.getValue() instanceof MBeanException) {
            // rethrow the first error found
            throw ((MBeanException) serverResult.getValue()).getTargetException();
          }
        }
      }
    } finally {
      if (jmxc != null) {
        jmxc.close();
      }
    }
  }

  /**
   * A factory that can't create DBConnectionData gives an exception naming the datastore class;
   * bad credentials return quietly with privileged left as it was.
   */
  public void enablePrivilegedDBConnectionsInMethodServer(String userName, String password) throws Exception {
    final DataServiceFactory f = DataServiceFactory.getDefault();
    DBConnectionData connData = null;

    try {
      connData = (DBConnectionData) f.get(DBConnectionData.class);
    } catch (UnableToCreateServiceException e) {
      throw new Exception(
          "Privileged DB Connections not supported for " + ((Object) f.getDatastore()).getClass().getName()); //$NON-NLS-1$
    }

    if (connData != null && connData.checkCredentials(userName, password)) {
      // Set before the loop, so a connection added during it still gets data through
      // addConnection.
      privileged = true;
      for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
        addConnectionData(mb);
      }
    }
  }

  public void enablePrivilegedDBConnectionsInCluster(String userName, String password) throws Exception {
    invokeInAllClusterMethodServers("enablePrivilegedDBConnectionsInMethodServer", //$NON-NLS-1$
        new Object[] { userName, password }, new String[] { String.class.getName(), String.class.getName() });
  }

  public void disablePrivilegedDBConnectionsInMethodServer() {
    // Cleared first so connections added while the loop runs are not given new data.
    privileged = false;
    for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
      removeConnectionData(mb);
    }
  }

  public void disablePrivilegedDBConnectionsInCluster() throws Exception {
    invokeInAllClusterMethodServers("disablePrivilegedDBConnectionsInMethodServer", //$NON-NLS-1$
        new Object[] {}, new String[] {});
  }

  /**
   * Each mapped connection must have connection data; the first without it throws after the
   * earlier ones in iteration order have already been changed, and an empty map does nothing.
   */
  public void enableSQLTraceForClientIdInMethodServer(String ClientId) throws Exception {
    for (ConnectionInfoMBeanImpl mba : connectionMap.values()) {
      DBConnectionData connData = mba.getInfo().getConnectionData();
      if (connData != null) {
        connData.enableSQLTracingForClientId(ClientId);
      } else {
        throw new Exception("This Operation Needs A Privileged Connection!");
      }
    }
  }

  /**
   * Runs enableSQLTraceForClientIdInMethodServer on every cluster method server; the first server
   * error found is rethrown.
   */
  public void enableSQLTraceForClientIdInCluster(String ClientId) throws Exception {
    invokeInAllClusterMethodServers("enableSQLTraceForClientIdInMethodServer", //$NON-NLS-1$
        new Object[] { ClientId }, new String[] { String.class.getName() });
  }

  
  /**
   * Same rule as the other per-server trace operations: throws at the first connection without
   * data.
   */
  public void disableSQLTraceForClientIdInMethodServer() throws Exception {
    for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
      final DBConnectionData connData = mb.getInfo().getConnectionData();
      if (connData != null) {
        connData.disableSQLTracingForClientId();
      } else {
        throw new Exception("This Operation Needs A Privileged Connection!");
      }
    }
  }

  
  public void disableSQLTraceForClientIdInCluster() throws Exception {
    invokeInAllClusterMethodServers("disableSQLTraceForClientIdInMethodServer", //$NON-NLS-1$
        new Object[] {}, new String[] {});
  }

  
  /**
   * Turns on tracing for every mapped connection; needs privileged mode, as above.
   */
  public void enableSQLTraceInMethodServer() throws Exception {
    for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
      final DBConnectionData connData = mb.getInfo().getConnectionData();
      if (connData != null) {
        connData.enableSQLTracing();
      } else {
        throw new Exception("This Operation Needs A Privileged Connection!");
      }
    }
  }

  
  public void enableSQLTraceInCluster() throws Exception {
    invokeInAllClusterMethodServers("enableSQLTraceInMethodServer", //$NON-NLS-1$
        new Object[] {}, new String[] {});
  }

  
  /**
   * Turns tracing off connection by connection, throwing at the first one without data.
   */
  public void disableSQLTraceInMethodServer() throws Exception {
    for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
      final DBConnectionData connData = mb.getInfo().getConnectionData();
      if (connData != null) {
        connData.disableSQLTracing();
      } else {
        throw new Exception("This Operation Needs A Privileged Connection!");
      }
    }
  }

  
  public void disableSQLTraceInCluster() throws Exception {
    invokeInAllClusterMethodServers("disableSQLTraceInMethodServer", //$NON-NLS-1$
        new Object[] {}, new String[] {});
  }

  
  /**
   * Unlike the trace operations, connections without data are skipped rather than causing an
   * exception.
   */
  public void setContextLoggerOutputAttributes(String contextLoggerLevels) {
    for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
      final DBConnectionData connData = mb.getInfo().getConnectionData();
      if (connData != null) {
        connData.setContextLoggerOutputAttributes(contextLoggerLevels);
      }
    }
  }

  
  /**
   * Runs enableExtendedLoggingForClientIdInMethodServer on every cluster method server.
   */
  public void enableExtendedLoggingForClientIdInCluster(String ClientId) throws Exception {
    invokeInAllClusterMethodServers("enableExtendedLoggingForClientIdInMethodServer", //$NON-NLS-1$
        new Object[] { ClientId }, new String[] { String.class.getName() });
  }

  
  /**
   * Needs connection data on every mapped connection, like the trace operations.
   */
  public void enableExtendedLoggingForClientIdInMethodServer(String clientId) throws Exception {
    for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
      final DBConnectionData connData = mb.getInfo().getConnectionData();
      if (connData != null) {
        connData.enableExtendedLoggingForClientId(clientId);
      } else {
        throw new Exception("This Operation Needs A Privileged Connection!");
      }
    }
  }

  
  public void disableExtendedLoggingForClientIdInCluster() throws Exception {
    invokeInAllClusterMethodServers("disableExtendedLoggingForClientIdInMethodServer", //$NON-NLS-1$
        new Object[] {}, new String[] {});
  }

  
  /**
   * Throws at the first connection without data, after changing those before it.
   */
  public void disableExtendedLoggingForClientIdInMethodServer() throws Exception {
    for (final ConnectionInfoMBeanImpl mb : connectionMap.values()) {
      final DBConnectionData connData = mb.getInfo().getConnectionData();
      if (connData != null) {
        connData.disableExtendedLoggingForClientId();
      } else {
        throw new Exception("This Operation Needs A Privileged Connection!");
      }
    }
  }

  
  /**
   * Takes a DBConnectionData straight from the factory, not from a connection, and doesn't check
   * the privileged flag.
   */
  public void emailTunerReport(String toAddr, String fromAddr, String subject, String localePreference)
      throws Exception {
    final DBConnectionData connData = (DBConnectionData) DataServiceFactory.getDefault()
        .get(DBConnectionData.class);

    if (connData != null) {
      connData.emailTunerReport(toAddr, fromAddr, subject,
          localePreference);
    }
  }

  
  public void emailTunerReportXSLT(String toAddr, String fromAddr, String xsltFileName,
      String subject, String localePreference) throws Exception {
    final DBConnectionData connData = (DBConnectionData) DataServiceFactory.getDefault()
        .get(DBConnectionData.class);

    if (connData != null) {
      connData.emailTunerReportXSLT(toAddr, fromAddr, xsltFileName, subject,
          localePreference);
    }
  }

  
  /**
   * Returns null when the factory gives no connection data.
   */
  public CompositeDataSupport fetchTunerReport(String ClientId, String c_type, String localePreference)
      throws Exception {
    final DBConnectionData connData = (DBConnectionData) DataServiceFactory.getDefault()
        .get(DBConnectionData.class);

    if (connData != null) {
      return connData.fetchTunerReport(ClientId, c_type, localePreference);
    }
    return null;
  }

  @Override
  public MBeanNotificationInfo[] getNotificationInfo() throws IllegalArgumentException {
    // Advertises the single long-SQL notification type this emitter sends.
    return new MBeanNotificationInfo[] { buildSQLStatementNotificationInfo() };
  }

  @Override
  public void addNotificationListener(final NotificationListener listener, final NotificationFilter filter,
      final Object userData) throws IllegalArgumentException {
    // Listener bookkeeping is delegated to notificationEmitter, the same object that sends in
    // notifySQLStatement.
    notificationEmitter.addNotificationListener(listener, filter, userData);
  }

  @Override
  public void removeNotificationListener(final NotificationListener listener) throws ListenerNotFoundException {
    notificationEmitter.removeNotificationListener(listener);
  }

  @Override
  public void removeNotificationListener(final NotificationListener listener, final NotificationFilter filter,
      final Object userData) throws ListenerNotFoundException {
    notificationEmitter.removeNotificationListener(listener, filter, userData);
  }

  static Notification buildSQLStatementNotification(final long startStamp, final long endStamp,
      final int longSQLThreshold, final ConnectionInfo info, final SelfAwareMBean mba, final Object userData) {
    Notification n = null;
    // Minutes become nanoseconds; the long cast comes before multiplying because one minute,
    // 60,000,000,000 ns, exceeds int range. Example: threshold 2 gives 120,000,000,000 ns, so a
    // 150 s statement notifies.
    if (longSQLThreshold > 0 && (endStamp - startStamp) > (((long) longSQLThreshold) * 60 * 1000000000)) {
      // The stamps come from System.nanoTime; adding the offset between wall-clock and nanoTime
      // nanoseconds, then dividing by 1,000,000, gives epoch milliseconds for Timestamp.
      final long epochOffsetNanos = System.currentTimeMillis() * 1000000 - System.nanoTime();
      final Timestamp start = new Timestamp((startStamp + epochOffsetNanos) / 1000000);
      final Timestamp end = new Timestamp((endStamp + epochOffsetNanos) / 1000000);
      // Without connection info the message has only the start and end times; with it, the session
      // id comes first.
      final String message = info == null
          ? WTMessage.getLocalizedMessage(RESOURCE, "3", new Object[] { start, end }) //$NON-NLS-1$
          : WTMessage.getLocalizedMessage(RESOURCE, "4", //$NON-NLS-1$
              new Object[] { info.getCurrentSessionId().toString(), start, end });
      n = new Notification(LONG_SQLSTATEMENT_NOTIFY_TYPE, mba, MBeanUtilities.getNotificationSequenceNumber(),
          message);
      n.setUserData(userData);
    }
    return n;
  }

  static MBeanNotificationInfo buildSQLStatementNotificationInfo() throws IllegalArgumentException {
    // Describes the one notification type with the localized text under key "2".
    return new MBeanNotificationInfo(new String[] { LONG_SQLSTATEMENT_NOTIFY_TYPE },
        Notification.class.getName(), WTMessage.getLocalizedMessage(RESOURCE, "2", null)); //$NON-NLS-1$
  }

  /**
   * Logs active sessions repeatedly until the interval drops to 0 or less; count is shared by
   * every logger thread.
   */
  private static class ActiveSessionsLogger implements Runnable {
    private static AtomicInteger count = new AtomicInteger(0);
    private static final int MAX_COUNT = 3;

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
      // Ids come from the shared count, so only ids 1 and 2 pass the MAX_COUNT check of 3; a third
      // concurrent thread skips the loop and just decrements.
      final int id = count.incrementAndGet();
      while (id < MAX_COUNT) {
        // Read again on every pass, so setter changes take effect after the current sleep, and 0
        // or less ends the loop.
        final int sleep = instance.getTransactionLockMonitorActiveSessionsPeriodicInterval();
        if (sleep <= 0) {
          break;
        }

        TransactionLockMonitor.logLockedList(true);

        try {
          Thread.sleep(sleep * 1000);
        } catch (InterruptedException e) {
          // unlikely
        }
      }
      // Frees the slot so a later start can run again.
      count.decrementAndGet();
    }
  }
}
