package wt.fc.jmx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.method.MethodContext;
import wt.pom.WTConnection;
import wt.util.BeginTraceTimingEntry;
import wt.util.CallInfo;
import wt.util.TraceTimingDatastoreInfo;
import wt.util.TraceTimingLogger;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

/**
  * The class analyses the life cycle of JDBC calls
  */
public class DatastoreMonitorLogger implements TraceTimingLogger {
    
    /**
     * Localised reference to the current trace timing entry
     */
    private static ThreadLocal<BeginTraceTimingEntry> localCurrentEntry = new ThreadLocal<>();
    
    /**
     * The prefix for JDBC entries
     */
    private static final String JDBC_ENTRY_PREFIX = "DB";
    
    /**
     * The entry name for JDBC SELECT queries
     */
    private static final String JDBC_QUERY_NAME = "DB SELECT";
    
    /**
     * The call type for JDBC calls
     */
    private static final String JDBC_CALL_TYPE = "JDBC";
    
    /**
     * State of call information monitoring
     */
    static volatile boolean callInfoEnabled = true;

    /**
     * Last SQL message per database session id.
     */
    private static final ConcurrentHashMap<String, String> SESSION_SQL_MAP = new ConcurrentHashMap<>();
    
    /**
     * Current session ids which are active within the database.
     */
    private static final ConcurrentHashMap<String, Boolean> SESSION_ACTIVE_MAP = new ConcurrentHashMap<>();
    
    /**
     * Retrieves the last SQL associated with the session id.
     *
     * @return the last SQL or <code>null</code> if none
     */
    public static String getLastSql(String a_sessionId) {
        // Entries are only added, never removed here, so the last statement of a session stays
        // readable after its call ends. Sessions whose id could not be resolved share the keys
        // "-1" and "-2".
        return SESSION_SQL_MAP.get(a_sessionId);
    }
    
    /**
     * Checks whether a session is known by the map which is indication this
     * session is currently active within the database.
     *
     * @return <code>true</code> if current session, <code>false</code> if
     *         session not currently processing database work.
     */
    public static boolean isActive(String a_sessionId) {
        return SESSION_ACTIVE_MAP.containsKey(a_sessionId);
    }
    
    //
    // TraceTimingLogger interface methods
    //

    /**
     * Indicates that the calling thread is starting work on a given process.
     * 
     * @param a_category
     *            short category to group calls, e.g., JDBC
     * 
     * @param a_name
     *            name to uniquely identify the thread calling pair
     * 
     * @param a_info
     *            arbitrary data about the calling process
     * 
     * @see wt.util.TraceTimingLogger#addBeginEntry(java.lang.String,
     *      java.lang.String, Object)
     */
    public void addBeginEntry(String a_category, String a_name, Object a_info) {
        Object result = null;
        // Only names starting with DB, or the getConnection name, are tracked. Anything else,
        // including null, leaves the thread's current entry untouched.
        if (a_name == null || !(a_name.startsWith(JDBC_ENTRY_PREFIX) || "getConnection".equals(a_name))) {
            return;
        }
        long nt = System.nanoTime();
        BeginTraceTimingEntry entry = new BeginTraceTimingEntry(nt, a_category, a_name, a_info);
        // Only the latest begin entry per thread is kept, and a later begin replaces it. In nested
        // pairs, only the innermost end finds a matching entry and is timed.
        localCurrentEntry.set(entry);
        // getConnection is timed but is never pushed to CallInfo or recorded per session.
        if (callInfoEnabled && a_name.startsWith(JDBC_ENTRY_PREFIX)) {
            String message = AbstractTraceTimingLogger.getMessage(a_info, true);
            if (message == null) {
                // Falling back to the entry name means every tracked DB call records something as
                // the session's last SQL.
                message = a_name;
            }
            try {
                String sessionId = getDatabaseSessionId(a_info);
                CallInfo.push(JDBC_CALL_TYPE, nt, sessionId, message);
                if (message != null) {
                    SESSION_SQL_MAP.put(sessionId, message);
                    SESSION_ACTIVE_MAP.put(sessionId, Boolean.TRUE);
                }
            } catch (Exception e) {
                // The entry is already stored, so a failure here still lets the matching end entry
                // be timed. The checked exception reaches the traced caller wrapped.
                throw new WTRuntimeException(e);
            }
        }
    }

    /**
     * Indicates that the calling thread has completed work on a given process.
     * 
     * @param a_category
     *            short category to group calls, e.g., JDBC
     * 
     * @param a_name
     *            name to uniquely identify the thread calling pair
     * 
     * @param a_info
     *            arbitrary data about the calling process
     * 
     * @see wt.util.TraceTimingLogger#addEndEntry(java.lang.String,
     *      java.lang.String, Object)
     */
    public void addEndEntry(String a_category, String a_name, Object a_info) {
        long nt = System.nanoTime();
        BeginTraceTimingEntry entry = localCurrentEntry.get();
        // An end whose name differs from the stored begin is not timed, so no time is recorded
        // without a matching begin.
        if (entry != null && entry.getName().equals(a_name)) {
            Object result = null;
            long startTime = entry.getTimeMillis();
            // The begin side stored a System.nanoTime reading, so time is in nanoseconds, the unit
            // the bean descriptions state.
            long time = nt - startTime;
            if ("getConnection".equals(a_name)) {
                // For getConnection, a_info must be a ConnectionInfo or null; any other type
                // throws ClassCastException.
                DatastoreMonitor.incrementAcquisitionTime(time, (ConnectionInfo) a_info);
            } else {
                CallInfo ci = CallInfo.get();
                if (ci != null) {
                    ci.pop();
                }
                ConnectionInfo ci2 = getConnectionInfo(a_info);
                // ci2 may be null, in which case the session id falls back to the method context.
                SESSION_ACTIVE_MAP.remove(getDatabaseSessionId(ci2));
                DatastoreMonitor.incrementJdbcElapsedTime(time, ci2);
                // Only DB SELECT counts as a query and is reported to the pool monitor; other DB
                // calls add elapsed time only. The SQL text comes from the begin entry's info, not
                // from a_info.
                if (JDBC_QUERY_NAME.equals(a_name)) {
                    // Report the finished query to the pool monitor
                    ConnectionPoolMonitor.getInstance().notifySQLStatement(startTime, nt, ci2, AbstractTraceTimingLogger.getMessage(entry.getInfo(), true));
                    DatastoreMonitor.incrementJdbcQueryCount(1, ci2);
                }
            }
        } else if (a_name != null && a_name.startsWith(JDBC_ENTRY_PREFIX)) {
            CallInfo ci = CallInfo.get();
            if (ci != null) {
                ci.pop();
            }
            SESSION_ACTIVE_MAP.remove(getDatabaseSessionId(getConnectionInfo(a_info)));
        }
    }

    /**
     * @return Returns the propertyMap.
     * 
     * @see wt.util.TraceTimingLogger#getPropertyMap()
     */
    @Override
    public Map getPropertyMap() {
        // Returns null, because this logger keeps no properties.
        return null;
    }

    /**
     * @param a_propertyMap
     *            The propertyMap to set.
     * 
     * @see wt.util.TraceTimingLogger#setPropertyMap(java.util.Map)
     */
    public void setPropertyMap(final Map a_propertyMap) throws WTPropertyVetoException {
        // not currently used
    }

    /**
     * Retrieve <code>ConnectionInfo</code> associated with a_info.
     *
     * @param a_info
     *            the <code>ConnectionInfo</code>, a <code>TraceTimingDatastoreInfo</code>,
     *            or <code>null</code>
     *
     * @return the <code>ConnectionInfo</code>
     */
    private static ConnectionInfo getConnectionInfo(Object a_info) {
        ConnectionInfo result = null;
        if (a_info instanceof ConnectionInfo) {
            result = (ConnectionInfo) a_info;
        } else if (a_info instanceof TraceTimingDatastoreInfo) {
            result = (ConnectionInfo) ((TraceTimingDatastoreInfo) a_info).getConnectionInfo();
        }
        // When a_info carries no ConnectionInfo, the method context's current connection is used.
        // Any failure there, including a missing context, yields null.
        if (result == null) {
            try {
                result = ((WTConnection) MethodContext.getContext().getConnection()).getInfo();
            } catch (Exception ex) {
                // just ignore and return null
            }
        }
        return result;
    }

    /**
     * Retrieve the database session id associated with a_info.
     *
     * @param a_info
     *            the <code>ConnectionInfo</code>, a <code>TraceTimingDatastoreInfo</code>,
     *            or <code>null</code>
     *
     * @return the database session id
     */
    private static String getDatabaseSessionId(Object a_info) {
        ConnectionInfo ci = null;
        if (a_info instanceof ConnectionInfo) {
            ci = (ConnectionInfo) a_info;
        } else if (a_info instanceof TraceTimingDatastoreInfo) {
            ci = (ConnectionInfo) ((TraceTimingDatastoreInfo) a_info).getConnectionInfo();
        }
        String result = null;
        Object id = null;
        if (ci != null && (id = ci.getCurrentSessionId()) != null) {
            result = id.toString();
        }
        if (result == null) {
            // Sentinel ids: "-1" when the context lookup throws, "-2" when it returns null. Every
            // such session shares these keys in the session maps.
            result = "-1";
            try {
                id = MethodContext.getContext().mbean.getCurrentJDBCDatabaseSessionId();
                if (id == null) {
                    // the session id could not be retrieved
                    result = "-2";
                } else {
                    result = id.toString();
                }
            } catch (Exception e) {
                // result stays "-1"
            }
        }
        return result;
    }
}
