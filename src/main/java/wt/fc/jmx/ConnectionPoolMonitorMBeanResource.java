/*
 * Supplies the English descriptions and parameter names that a JMX management bean for the
 * connection pool can show for its operations and attributes. It is a ListResourceBundle, so
 * callers reach it through ResourceBundle lookups rather than by calling its members. Each key is
 * built from an operation name followed by its parameter types, with dots turned into underscores
 * and parts joined by double underscores. The key then ends in __descr for the operation text, or
 * in __param_N__name and __param_N__descr for its Nth argument, counted from zero.
 */
package wt.fc.jmx;

import java.util.ListResourceBundle;

/**
  * Resource bundle with the descriptions for the JMX Connection Pool management bean.
  */
public class ConnectionPoolMonitorMBeanResource extends ListResourceBundle {
    
    /**
     * Each row is a {key, value} pair. For example, setLongSQLThreshold(int) owns
     * setLongSQLThreshold__int__descr, setLongSQLThreshold__int__param_0__descr and
     * setLongSQLThreshold__int__param_0__name, which holds "minutes". Row order has no effect
     * because ListResourceBundle loads the rows into a hash map on first lookup. If the same key
     * appears twice, the later row wins. A null key or value makes that first lookup throw
     * NullPointerException. Some parameters, such as a_enabled, have only a __name row. Asking for
     * their __descr key finds nothing here and ends in MissingResourceException unless a parent
     * bundle supplies it.
     */
    static final Object[][] contents = {
            {"ConnectionPoolMonitorMBean__descr",
                    "This interface specifies the methods for the JMX Connection Pool management bean."},

            {"disableExtendedLoggingForClientIdInCluster__descr",
                    "Disable Extended Logging for client id in all MethodServers in cluster"},

            {"disableExtendedLoggingForClientIdInMethodServer__descr",
                    "Disable Extended Logging for client id in this MethodServer"},

            {"disablePrivilegedDBConnectionsInCluster__descr",
                    "Close privileged connections in all MethodServers in cluster"},

            {"disablePrivilegedDBConnectionsInMethodServer__descr",
                    "Close privileged connections in this MethodServer"},

            {"disableSQLTraceForClientIdInCluster__descr",
                    "Disable SQL trace for Windchill client id in all MethodServers in cluster"},

            {"disableSQLTraceForClientIdInMethodServer__descr",
                    "Disable SQL trace for Windchill client id in this MethodServer"},

            {"disableSQLTraceInCluster__descr",
                    "Disable SQL trace for all clients in all MethodServers in Cluster"},

            {"disableSQLTraceInMethodServer__descr",
                    "Disable SQL trace for all clients in this MethodServer"},

            {"dumpTransactionLockMonitorActiveSessions__descr",
                    "Logs the active sessions from the transaction lock monitoring session cache."},

            {"dumpTransactionLockMonitorSessionCache__descr",
                    "Logs the current transaction lock monitoring session cache."},
            
            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__descr",
                    "Email XML RDBMS Tuner Report with XSLT transform"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_0__name",
                    "addressesOrEmailList"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_1__descr",
                    "username of the Acme RDBMS tuner account"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_1__name",
                    "username"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_2__descr",
                    "password of the Acme RDBMS tuner account"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_2__name",
                    "password"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_3__descr",
                    "name of the report to generate"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_3__name",
                    "report"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_4__descr",
                    "name of the XSLT transform to apply to the report"},

            {"emailTunerReportXSLT__java_lang_String__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_4__name",
                    "transform"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__descr", "Email XML RDBMS Tuner Report"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_0__name",
                    "addressesOrEmailList"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_1__descr",
                    "username of the Acme RDBMS tuner account"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_1__name", "username"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_2__descr",
                    "password of the Acme RDBMS tuner account"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_2__name", "password"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_3__descr",
                    "name of the report to generate"},

            {"emailTunerReport__java_lang_String__java_lang_String__java_lang_String__java_lang_String__param_3__name", "report"},

            {"enableExtendedLoggingForClientIdInCluster__java_lang_String__descr",
                    "Enable Extended Logging for client id in all MethodServers in cluster"},

            {"enableExtendedLoggingForClientIdInCluster__java_lang_String__param_0__descr", "WebId of Windchill user to log"},

            {"enableExtendedLoggingForClientIdInCluster__java_lang_String__param_0__name", "clientId"},

            {"enableExtendedLoggingForClientIdInMethodServer__java_lang_String__descr",
                    "Enable Extended Logging for client id in this MethodServer"},

            {"enableExtendedLoggingForClientIdInMethodServer__java_lang_String__param_0__descr", "WebId of Windchill user to log"},

            {"enableExtendedLoggingForClientIdInMethodServer__java_lang_String__param_0__name", "clientId"},

            {"enablePrivilegedDBConnectionsInCluster__java_lang_String__java_lang_String__descr",
                    "Open privileged connections in all MethodServers in cluster"},

            {"enablePrivilegedDBConnectionsInCluster__java_lang_String__java_lang_String__param_0__descr",
                    "Username of privileged db user"},

            {"enablePrivilegedDBConnectionsInCluster__java_lang_String__java_lang_String__param_0__name", "username"},

            {"enablePrivilegedDBConnectionsInCluster__java_lang_String__java_lang_String__param_1__descr",
                    "Password of privileged db user"},

            {"enablePrivilegedDBConnectionsInCluster__java_lang_String__java_lang_String__param_1__name", "password"},

            {"enablePrivilegedDBConnectionsInMethodServer__java_lang_String__java_lang_String__descr",
                    "Open privileged connections in this MethodServer"},

            {"enablePrivilegedDBConnectionsInMethodServer__java_lang_String__java_lang_String__param_0__descr",
                    "Username of privileged db user"},

            {"enablePrivilegedDBConnectionsInMethodServer__java_lang_String__java_lang_String__param_0__name", "username"},

            {"enablePrivilegedDBConnectionsInMethodServer__java_lang_String__java_lang_String__param_1__descr",
                    "Password of privileged db user"},

            {"enablePrivilegedDBConnectionsInMethodServer__java_lang_String__java_lang_String__param_1__name", "password"},

            {"enableSQLTraceForClientIdInCluster__java_lang_String__descr",
                    "Enable SQL trace for Windchill client id in all MethodServers in cluster"},

            {"enableSQLTraceForClientIdInCluster__java_lang_String__param_0__descr", "WebId of Windchill user to trace"},

            {"enableSQLTraceForClientIdInCluster__java_lang_String__param_0__name", "clientId"},

            {"enableSQLTraceForClientIdInMethodServer__java_lang_String__descr",
                    "Enable SQL trace for Windchill client id in this MethodServer"},

            {"enableSQLTraceForClientIdInMethodServer__java_lang_String__param_0__descr", "WebId of Windchill user to trace"},

            {"enableSQLTraceForClientIdInMethodServer__java_lang_String__param_0__name", "clientId"},

            {"enableSQLTraceInCluster__descr", "Enable SQL trace for all clients in all MethodServers in Cluster"},

            {"enableSQLTraceInMethodServer__descr", "Enable SQL trace for all clients in this MethodServer"},

            {"getAcquisitionCount__descr",
                    "Returns the total number of times connections were acquired from this pool."},

            {"getAcquisitionTime__descr",
                    "Returns the elapsed time spent waiting to obtain a connection from this pool in nanoseconds."},

            {"getCallInfoEnabled__descr", "Returns the current enable status for database blocking call monitoring."},

            {"getJdbcDriverVersion__descr", "Returns the version information for the JDBC driver used in the system."},

            {"getJdbcElapsedTime__descr", "Returns the elapsed time spent in JDBC calls in nanoseconds for all connections in this pool."},

            {"getJdbcQueryCount__descr", "Returns the total number of JDBC calls for all connections in this pool."},

            {"getLongSQLThreshold__descr", "Returns the current notification threshold (in minutes) for SQL queries."},

            {"getTransactionLockMonitorActiveSessionsPeriodicInterval__descr",
                    "Returns the current number of seconds for periodically dumping the active session information to the log. If the value is less than or equal to 0, then this feature is disabled."},

            {"getTransactionLockMonitorEnabled__descr", "Returns the current enable status for transaction lock monitoring."},

            {"getTransactionLockMonitorSessionCacheSize__descr",
                    "Returns the current transaction lock monitoring session cache size."},

            {"setCallInfoEnabled__boolean__descr", "Sets the current enable status for database blocking call monitoring."},

            {"setCallInfoEnabled__boolean__param_0__name", "a_enabled"},

            {"setContextLoggerOutputAttributes__java_lang_String__descr",
                    "Set Context Output Attributes on Privleged Connection Data Logger"},

            {"setContextLoggerOutputAttributes__java_lang_String__param_0__descr", "The Privileged Connection OutputAttributes String"},

            {"setContextLoggerOutputAttributes__java_lang_String__param_0__name", "outputAttributes"},

            {"setLongSQLThreshold__int__descr", "Sets the current notification threshold (in minutes) for SQL queries."},

            {"setLongSQLThreshold__int__param_0__descr", "value to set"},

            {"setLongSQLThreshold__int__param_0__name", "minutes"},

            {"setTransactionLockMonitorActiveSessionsPeriodicInterval__int__descr",
                    "Sets the current number of seconds for periodically dumping the active session information to the log. If the value is less than or equal to 0, then this feature is disabled."},

            {"setTransactionLockMonitorActiveSessionsPeriodicInterval__int__param_0__name", "a_seconds"},

            {"setTransactionLockMonitorEnabled__boolean__descr", "Sets the current enable status for transaction lock monitoring."},

            {"setTransactionLockMonitorEnabled__boolean__param_0__name", "a_enabled"},

            {"setTransactionLockMonitorSessionCacheSize__int__descr", "Sets the current transaction lock monitoring session cache size."},

            {"setTransactionLockMonitorSessionCacheSize__int__param_0__name", "a_size"}};

    /**
     * ListResourceBundle calls this once, on the first key lookup, and caches the map it builds
     * from the rows. Later edits to the array are therefore not seen through the bundle.
     */
    @Override
    public Object[][] getContents() {
        // Hands back the shared static array itself, not a copy, so every instance of this bundle
        // reads the same rows.
        return contents;
    }

}
