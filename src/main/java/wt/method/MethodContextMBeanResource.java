/*
 * Supplies the English description text that the method-context management bean shows for its
 * attributes, operations and operation parameters, as a fixed key-to-text table served through the
 * standard list resource bundle mechanism. Keys are built from a member name plus a suffix:
 * "__descr" for a description, and for an operation with parameters the parameter types are
 * spelled into the key with dots turned into underscores, followed by "__param_N__descr" or
 * "__param_N__name" for the zero-based parameter N. The bean-side lookup therefore has to build
 * exactly the same key strings, or it finds no text.
 */
package wt.method;

import java.util.ListResourceBundle;

/**
 * MBean description properties for MethodContextMBeans.
 */
public class MethodContextMBeanResource extends ListResourceBundle
{
    /**
     * The table of localized resource text.
     */
    static final Object[][] contents = {
        {
            "MethodContextMBean__descr", "Detailed information related to a method server request context." },
        { "dumpStackTrace__descr", "Returns detailed information on the thread running this context (returns null after request has completed)" },
        { "emailStackTrace__java_lang_String__java_lang_String__descr", "E-mails detailed information on the thread running this context (only functions until context is completed)" },
        { "emailStackTrace__java_lang_String__java_lang_String__param_0__descr", "Comma-delimited list of e-mail addresses or name of e-mail list to send e-mail to" },
        { "emailStackTrace__java_lang_String__java_lang_String__param_0__name", "addressesOrEmailList" },
        { "emailStackTrace__java_lang_String__java_lang_String__param_1__descr", "Subject to give e-mail" },
        { "emailStackTrace__java_lang_String__java_lang_String__param_1__name", "subject" },
        { "getAccessLogDetail__descr", "Extra detail on method context beyond target class and method (e.g. path info, command delegate, or the like)" },
        { "getArgTypes__descr", "Types of arguments associated with TargetMethod" },
        { "getArgs__descr", "Arguments provided to TargetMethod" },
        { "getAverageActiveContexts__descr", "Average contexts active during lifespan of this context" },
        { "getBlockedCount__descr", "Number of times context thread was in BLOCKED state" },
        { "getBlockedSeconds__descr", "Approximate time context thread was in BLOCKED state; 0 unless thread contention monitoring is enabled" },
        { "getBlockingCallInfo__descr", "Information on call (to another server process, for example) that this context is currently waiting upon, when the call has been specifically instrumented to register this (which is most often not the case)" },
        { "getBytesAllocated__descr", "Estimated number of bytes allocated within the method context; -1 when this information is not available" },
        { "getCORBACalls__descr", "Number of CORBA calls invoked." },
        { "getClientHost__descr", "Host from which RMI request came in the case of a RMI request" },
        { "getCurrentJDBCDatabaseSessionId__descr", "JDBC database session ID currently in being used." },
        { "getElapsedCORBASeconds__descr", "Total time spent (in seconds) to process CORBA calls." },
        { "getElapsedExecutionSeconds__descr", "Time spent executing in method context" },
        { "getElapsedJDBCSeconds__descr", "Total time spent (in seconds) to process JBC calls." },
        { "getElapsedJNDISeconds__descr", "Total time spent (in seconds) to process JNDI calls." },
        { "getElapsedMarshalSeconds__descr", "Time spent marshaling results (RMI case only)" },
        { "getElapsedRemoteCacheSeconds__descr", "Total time spent (in seconds) performing remote cache calls." },
        { "getElapsedTotalCpuSeconds__descr", "Overall CPU time spent in context" },
        { "getElapsedTotalSeconds__descr", "Total time spent in context" },
        { "getElapsedTotalUserSeconds__descr", "User CPU time spent in context" },
        { "getElapsedUnmarshalSeconds__descr", "Time spent (in seconds) unmarshaling arguments (RMI case only)" },
        { "getExceptionClass__descr", "Class name of exception thrown by context" },
        { "getExceptionMessage__descr", "Message of exception thrown by context" },
        { "getExceptionStackTrace__descr", "Stack trace of exception thrown by context" },
        { "getExecutionPhase__descr", "Phase of execution method context is currently in" },
        { "getId__descr", "Id of method context" },
        { "getIeContextId__descr", "Id of the most recently associated IeContext, if one exists; -1 otherwise" },
        { "getIeContextIds__descr", "Array of associated IeContext Ids, if they exists" },
        { "getJDBCConnectionWaitTimeSeconds__descr", "Time spent (in seconds) waiting to acquire a JDBC connection." },
        { "getJDBCDatabaseSessionIds__descr", "List of JDBC database session IDs used." },
        { "getJDBCQueryCalls__descr", "Total number of JDBC query calls." },
        { "getJNDICalls__descr", "Number of JNDI calls invoked." },
        { "getObjectCounterData__descr", "Data about WTObject allocation associated with this context; no data will be collected unless MethodContextMonitorMBean's ObjectCounterEnabled attribute is true" },
        { "getParentId__descr", "Id of parent method context" },
        { "getPercentageOfElapsedTimeInCORBA__descr", "Percentage of total time spent processing CORBA calls." },
        { "getPercentageOfElapsedTimeInJDBCConnWait__descr", "Percentage of total time spent waiting to acquire a JDBC connection." },
        { "getPercentageOfElapsedTimeInJDBC__descr", "Percentage of total time spent processing JDBC calls." },
        { "getPercentageOfElapsedTimeInJNDI__descr", "Percentage of total time spent processing JNDI calls." },
        { "getPercentageOfElapsedTimeInRemoteCaching__descr", "Percentage of total time spent performing remote cache calls." },
        { "getPercentageOfProcessCpuTime__descr", "Request CPU time as a percent of method server process during lifespan of this context; only meaningful if MethodContextMonitorMBean's ProcessCpuTimeMonitoringEnabled attribute is true" },
        { "getPercentageOfTotalCpuTime__descr", "Context CPU time as a percent of overall during lifespan of this context" },
        { "getProcessPercentageOfTotalCpuTime__descr", "Method server process CPU time as a percent of overall during lifespan of this context; only meaningful if MethodContextMonitorMBean's ProcessCpuTimeMonitoringEnabled attribute is true" },
        { "getRedirects__descr", "Number of times context has been redirected" },
        { "getRemoteAddr__descr", "IP address of remote client, if known" },
        { "getRemoteCacheCallData__descr", "Information on remote cache server calls made within this context; only available if DetailedRemoteCacheCallTracking is true on MethodContextMonitor MBean" },
        { "getRemoteCacheCallReport__descr", "Information on remote cache server calls made within this context; only available if DetailedRemoteCacheCallTracking is true on MethodContextMonitor MBean" },
        { "getRemoteCacheCalls__descr", "Number of remote cache calls invoked." },
        { "getResultClass__descr", "Classname of result" },
        { "getServletRequestId__descr", "Id of associated servlet request, if known" },
        { "getSessionId__descr", "Id of SessionContext associated with method context" },
        { "getStackTrace__descr", "Detailed information on the thread running this context (returns null after request has completed)" },
        { "getStartTime__descr", "Time method context started" },
        { "getSynopsis__descr", "Combination of target class and method, where available, and AccessLogDetail" },
        { "getTargetClass__descr", "Target class of method context" },
        { "getTargetMethod__descr", "Target method of method context" },
        { "getThreadId__descr", "Id of thread last associated with method context" },
        { "getThreadName__descr", "Name of thread last associated with method context" },
        { "getUserName__descr", "Name of user method context is operating on behalf of" },
        { "getWTObjectsConstructed__descr", "Count of WTObjects created by this context; no data will be collected unless MethodContextMonitorMBean's ObjectCounterEnabled attribute is true and if there is no data this attribute's value will be -1" },
        { "getWTObjectsFinalized__descr", "Count of WTObjects created by this context which have been finalized; no data will be collected unless MethodContextMonitorMBean's ObjectCounterEnabled attribute is true and if there is no data this attribute's value will be -1" },
        { "getWaitedCount__descr", "Number of times context thread was in WAITING or TIMED_WAITING state" },
        { "getWaitedSeconds__descr", "Approximate time context thread was in WAITING or TIMED_WAITING state; 0 unless thread contention monitoring is enabled" },
        { "interrupt__descr", "If the method context is not completed, interrupts its thread" },
        { "isCompleted__descr", "Whether method context has completed" },
        { "isError__descr", "Whether an exception (other than an AuthenticationException) occurred in this context" },
        { "isRMICall__descr", "Whether method context is directly due to an RMI call" },
        { "isRedirected__descr", "Whether method context has been (or is being) redirected" },
        };

    /* (non-Javadoc)
     * @see java.util.ListResourceBundle#getContents()
     */
    @Override
    public Object[][] getContents()
    {
        // Hands back the same static array on every call, without copying it; the base bundle
        // class reads it once, on first lookup, to build its key index, so every key in the table
        // needs to be unique to be found reliably.
        return contents;
    }
}
