package wt.fc.jmx;

import wt.jmx.annotations.MBeanOperationImpact;
import wt.jmx.core.mbeans.SelfEmailingMBean;

public interface ConnectionPoolMonitorMBean extends SelfEmailingMBean {

  public String getJdbcDriverVersion();

  public long getJdbcElapsedTime();

  public long getJdbcQueryCount();

  public long getAcquisitionTime();

  public long getAcquisitionCount();

  /**
   * The threshold is in minutes. A value of 0 or less turns off long SQL statement notifications.
   */
  public int getLongSQLThreshold();

  public void setLongSQLThreshold(int minutes);

  /**
   * Reports whether the Transaction Lock Monitor is enabled.
   *
   */
  public boolean getTransactionLockMonitorEnabled();

  /**
   * enables/disables the Transaction Lock Monitor.
   *
   */
  public void setTransactionLockMonitorEnabled(boolean transactionLockMonitorEnabled);

  /**
   * Gets the number of cached sessions rows the Transaction Lock Monitor should keep.
   *
   */
  public int getTransactionLockMonitorSessionCacheSize();

  /**
   * Sets the number of cached sessions rows the Transaction Lock Monitor should keep.
   *
   */
  public void setTransactionLockMonitorSessionCacheSize(int transactionLockMonitorSessionCacheSize);

  /**
   * Gets the number of seconds between periodic dumps of the active sessions.<br>
   * When greater than 0 a background thread logs the active sessions at this interval.
   *
   */
  public int getTransactionLockMonitorActiveSessionsPeriodicInterval();

  /**
   * Sets the number of seconds between periodic dumps of the active sessions.<br>
   * When greater than 0 a background thread logs the active sessions at this interval.
   *
   */
  public void setTransactionLockMonitorActiveSessionsPeriodicInterval(int transactionLockMonitorActiveSessionsPeriodicInterval);

  /**
   * Instructs the Transaction Lock Monitor to log its session cache.
   *
   */
  public void dumpTransactionLockMonitorSessionCache();

  /**
   * Instructs the Transaction Lock Monitor to log the active sessions.
   *
   */
  public void dumpTransactionLockMonitorActiveSessions();

  /**
   * Reports if call info collection is enabled.
   *
   */
  public boolean getCallInfoEnabled();

  /**
   * Determines if call info is collected.
   *
   * @param callInfoEnabled - if true enables call info collection.
   */
  public void setCallInfoEnabled(boolean callInfoEnabled);

  /**
   * Runs the MethodServer variant on every cluster server through JMX and rethrows the first error
   * a server reports. Credentials that fail the check leave a server unchanged without an error.
   */
  @MBeanOperationImpact(1)
  public void enablePrivilegedDBConnectionsInCluster(String userName, String password) throws Exception;

  @MBeanOperationImpact(1)
  public void disablePrivilegedDBConnectionsInCluster() throws Exception;

  @MBeanOperationImpact(1)
  public void enablePrivilegedDBConnectionsInMethodServer(String userName, String password) throws Exception;

  @MBeanOperationImpact(1)
  public void disablePrivilegedDBConnectionsInMethodServer() throws Exception;

  /**
   * Fails with an exception as soon as a connection in this server lacks privileged data, so
   * privileged connections must be enabled first.
   */
  @MBeanOperationImpact(1)
  public void enableSQLTraceInMethodServer() throws Exception;

  @MBeanOperationImpact(1)
  public void disableSQLTraceInMethodServer() throws Exception;

  @MBeanOperationImpact(1)
  public void enableSQLTraceInCluster() throws Exception;

  @MBeanOperationImpact(1)
  public void disableSQLTraceInCluster() throws Exception;

  @MBeanOperationImpact(1)
  public void enableSQLTraceForClientIdInMethodServer(String clientId) throws Exception;

  @MBeanOperationImpact(1)
  public void disableSQLTraceForClientIdInMethodServer() throws Exception;

  @MBeanOperationImpact(1)
  public void enableSQLTraceForClientIdInCluster(String clientId) throws Exception;

  @MBeanOperationImpact(1)
  public void disableSQLTraceForClientIdInCluster() throws Exception;

  /**
   * Applies only to connections that have privileged data; other connections are skipped.
   */
  @MBeanOperationImpact(1)
  public void setContextLoggerOutputAttributes(String logLevels) throws Exception;

  @MBeanOperationImpact(1)
  public void enableExtendedLoggingForClientIdInCluster(String clientId) throws Exception;

  @MBeanOperationImpact(1)
  public void disableExtendedLoggingForClientIdInCluster() throws Exception;

  @MBeanOperationImpact(1)
  public void enableExtendedLoggingForClientIdInMethodServer(String clientId) throws Exception;

  @MBeanOperationImpact(1)
  public void disableExtendedLoggingForClientIdInMethodServer() throws Exception;

  /**
   * Does not require privileged connections to be enabled.
   */
  @MBeanOperationImpact(1)
  public void emailTunerReport(String toAddress, String fromAddress, String subjectString, String comment) throws Exception;

  @MBeanOperationImpact(1)
  public void emailTunerReportXSLT(String toAddress, String fromAddress, String xsltFile, String subjectString, String comment) throws Exception;
}
