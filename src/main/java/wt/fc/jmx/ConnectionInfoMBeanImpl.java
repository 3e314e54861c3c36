package wt.fc.jmx;

import java.sql.Connection;
import java.util.ArrayList;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

import wt.jmx.core.SelfAwareMBean;
import wt.method.MethodContext;
import wt.pom.WTConnection;

/**
 * The MBean exported for each database connection.
 *
 * @see wt.jmx.core.SelfAwareMBean
 *
 */
public class ConnectionInfoMBeanImpl
extends SelfAwareMBean
        implements ConnectionInfoMBean, NotificationEmitter
{

    /**
     * Internal mechanism for emitting notifications about
     * SQL statements executed by this connection.
     *
     * @see javax.management.NotificationEmitter
     * @see javax.management.NotificationBroadcasterSupport
     *
     */
    private final NotificationBroadcasterSupport notificationEmitter;

    /**
     * ObjectName attributes appended to the name of this MBean;
     * the "Name" value is replaced by the current session ID in setInfo.
     *
     * @see javax.management.ObjectName
     *
     */
    protected String[][] objectNamePostfix = { { "Name", "Connection" } };

    /**
     * The connection information that the getters of this MBean delegate to.
     */
    private ConnectionInfo info = null;

    /**
     * Stores the underlying datastore connection for which this
     * MBean impl is embedded in.
     */
    private Connection datastoreConnection;

    /**
     * Stores the logical method context ID associated with the current session.
     */
    private String methodContextId;

    /**
     * Threshold passed along when building SQL statement notifications.
     */
    private int longSQLThreshold = -1;

    /**
     * Creates an MBean representing a database connection.
     *
     * @throws javax.management.NotCompliantMBeanException
     *
     */
    public ConnectionInfoMBeanImpl()
    throws NotCompliantMBeanException
    {
        // The interface class passed here defines the management interface this MBean exposes.
        super(ConnectionInfoMBean.class);
        // Created with no executor, so listeners are called on the thread that sends the
        // notification.
        this.notificationEmitter = new NotificationBroadcasterSupport();
    }

    /**
     * Returns the ConnectionInfo bean for this ConnectionInfoMBeanImpl.
     * This method is for internal use only.
     *
     * @return the information about this connection
     *
     */
    ConnectionInfo getInfo() {
        // Null until setInfo has been called.
        return this.info;
    }

    /**
     * Sets the ConnectionInfo bean for this ConnectionInfoMBeanImpl.
     *
     * @param aConnectionInfo the information about this connection
     *
     */
    public void setInfo(ConnectionInfo aConnectionInfo) {
        this.info = aConnectionInfo;
        // Overwrites the "Name" attribute with the current session ID. aConnectionInfo must be
        // non-null with a non-null session ID, or this throws. The array is per instance, so other
        // MBeans keep their own names.
        this.objectNamePostfix[0][1] = aConnectionInfo.getCurrentSessionId().toString();
    }

    /**
     * Sets the the logical method context ID associated with the current session.
     *
     * @param aMethodContextId the method context ID
     *
     */
    public void setMethodContextId(String aMethodContextId)
    {
        this.methodContextId = aMethodContextId;
    }

    /**
     * Returns the logical method context ID associated with the current session.
     *
     */
    @Override
    public String getMethodContextId()
    {
        return this.methodContextId;
    }

    /**
     * <p>
     * This method returns the session IDs for this connection.
     * </p>
     * Note: this method is deprecated. Use {@link #getSessionIdStrings()} instead.
     *
     * @return a list of session IDs
     *
     */
    @Override
    @Deprecated
    public ArrayList<Object> getSessionIds() {
        // The field is read once so that the null check and the call use the same reference even
        // if setInfo runs meanwhile.
        ConnectionInfo info = this.info;
        if (info == null) {
            // Null means no info has been set yet, as distinct from an empty list.
            return null;
        }
        return info.getSessionIds();
    }

    /**
     * Returns an array of String representations of the session IDs for this connection.
     * The returned array may include null as an element.
     *
     */
    @Override
    public String[] getSessionIdStrings() {
        ConnectionInfo info = this.info;
        if (info == null) {
            return null;
        }
        ArrayList<Object> sessionIds = info.getSessionIds();
        if (sessionIds == null) {
            return null;
        }
        // One slot per session ID in list order. Null IDs stay null in the array.
        String[] sessionIdStrings = new String[sessionIds.size()];
        int index = 0;
        for (Object element : sessionIds) {
            sessionIdStrings[index] = (element != null) ? element.toString() : null;
            ++index;
        }
        return sessionIdStrings;
    }

    /**
     * Returns the cumulative elapsed time of all SQL queries performed by
     * this connection.
     *
     */
    @Override
    public long getJdbcElapsedTime() {
        // These getters report 0 until setInfo has been called.
        return (this.info == null) ? 0L : this.info.getJdbcElapsedTime();
    }

    /**
     * Returns the number of JDBC queries performed by
     * this connection.
     *
     */
    @Override
    public long getJdbcQueryCount() {
        return (this.info == null) ? 0L : this.info.getJdbcQueryCount();
    }

    /**
     * Returns the cumulative acquisition time for this connection.
     *
     */
    @Override
    public long getAcquisitionTime() {
        return (this.info == null) ? 0L : this.info.getAcquisitionTime();
    }

    /**
     * Returns the number of times that this connection was acquired.
     *
     */
    @Override
    public long getAcquisitionCount() {
        return (this.info == null) ? 0L : this.info.getAcquisitionCount();
    }

    /**
     * Notifies the listeners of the SQL statement being processed and how long it
     * took to process. This is a synchronous pattern, because no thread is spawned.
     *
     * @param anExecutionStartTime the start time for executing the statement
     * @param anExecutionEndTime the end time for executing the statement
     * @param aStatement the <code>String</code> or <code>TraceTimingDatastoreInfo</code>
     *          object representing the statement (with optional bind parameters)
     *
     */
    public void notifySQLStatement(long anExecutionStartTime, long anExecutionEndTime, Object aStatement) {
        // The threshold is passed as stored, so -1 is passed until set. A null result means
        // nothing is sent.
        Notification notification = ConnectionPoolMonitor.buildSQLStatementNotification(
                anExecutionStartTime, anExecutionEndTime, getLongSQLThreshold(), this.info, this, aStatement);
        if (notification != null) {
            this.notificationEmitter.sendNotification(notification);
        }
    }

    /**
     * Returns the notification description for this connection.
     *
     * @see ConnectionPoolMonitor
     */
    @Override
    public MBeanNotificationInfo[] getNotificationInfo()
    throws IllegalArgumentException
    {
        // A new array is built on each call.
        return new MBeanNotificationInfo[] {
                ConnectionPoolMonitor.buildSQLStatementNotificationInfo()
        };
    }

    /**
     * Adding and removing listeners delegates to the broadcaster, so its matching and exception
     * rules apply.
     */
    @Override
    public void addNotificationListener(NotificationListener listener,
            NotificationFilter filter,
            Object       handback)
            throws IllegalArgumentException
    {
        this.notificationEmitter.addNotificationListener(listener, filter, handback);
    }


    @Override
    public void removeNotificationListener(NotificationListener listener)
    throws ListenerNotFoundException
    {
        this.notificationEmitter.removeNotificationListener(listener);
    }


    @Override
    public void removeNotificationListener(NotificationListener listener,
            NotificationFilter filter,
            Object       handback)
            throws ListenerNotFoundException
    {
        this.notificationEmitter.removeNotificationListener(listener,
                filter,
                handback);
    }

    /**
     * Sets the threshold time after which to generate a management
     * notification about a long-running SQL statement.
     *
     * @param aMillis threshold time
     *
     * @see javax.management.NotificationEmitter
     * @see ConnectionPoolMonitor
     *
     */
    @Override
    public void setLongSQLThreshold(int aMillis) {
        this.longSQLThreshold = aMillis;
    }

    /**
     * Returns the threshold time for determining when to emit the notification.
     *
     */
    @Override
    public int getLongSQLThreshold() {
        return this.longSQLThreshold ;
    }

    /**
     * Returns the ObjectName attributes to be appended to the name of this MBean.
     *
     */
    public String[][] getObjectNameSuffix() {
        // Returns the live array rather than a copy. Changes made by a caller alter this MBean's
        // name attributes.
        return this.objectNamePostfix;
    }

    /**
     * Takes the connection from the current thread's method context, so it must run on the thread
     * that holds that context. Any exception, including a cast failure, is only printed, and the
     * previous value is kept.
     */
    void setDatastoreConnection() {
        try {
            WTConnection wtconn = (WTConnection) MethodContext.getContext().getConnection();
            datastoreConnection = wtconn.getConnection();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    Connection getDatastoreConnection() {
        // Null until setDatastoreConnection has succeeded.
        return datastoreConnection;
    }

}
