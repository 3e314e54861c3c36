/*
 * Supplies descriptive text and parameter names for FilteredMCLoggerMBean through a
 * ListResourceBundle. Each key names a member, its parameter types and what is described. For
 * example, setLoggerLevel__java_lang_String__param_0__name maps the first parameter of
 * setLoggerLevel(String) to "level", and keys ending __descr hold descriptions. LOCALIZE THIS
 * markers surround the description entries, and the parameter-name entries sit outside them.
 */
package wt.method.jmx;

import java.util.ListResourceBundle;

/**
 * Resource bundle for {@link FilteredMCLoggerMBean}.
 */
public class FilteredMCLoggerMBeanResource extends ListResourceBundle {
    
    //@formatter:off
    static final Object[][] contents = {
            //LOCALIZE THIS
            { "getAccessLogDetailPatternToLog__descr", "Regular expression which method context access log detail must match in order to be logged; when this is null/empty no target method filter will be applied" },
            //END LOCALIZE THIS
            { "setAccessLogDetailPatternToLog__java_lang_String__param_0__name", "accessLogDetailPatternToLog" },
            //LOCALIZE THIS
            { "getLoggerLevel__descr", "Logging level; valid values are ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF (or blank/unspecified)" },
            { "setLoggerLevel__java_lang_String__descr", "Logging level; valid values are ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF (or blank/unspecified)" },
            //END LOCALIZE THIS
            { "setLoggerLevel__java_lang_String__param_0__name", "level" },
            //LOCALIZE THIS
            { "getLoggerName__descr", "Name of logger this MBean uses" },
            { "FilteredMCLoggerMBean__descr", "Allows selective logging of method contexts that match specific criteria." },
            { "getName__descr", "Name of this MBean" },
            { "isEnabled__descr", "Whether this MBean is enabled; when disabled this MBean will not log, irrespective of the LoggerLevel setting" },
            { "setEnabled__boolean__descr", "Whether this MBean is enabled; when disabled this MBean will not log, irrespective of the LoggerLevel setting" },
            { "isLogAsDynamicMBean__descr", "Whether method context data should be logged as a wt.method.MethodContextMBean or instead formatted as specified by the MethodContextMonitor MBean's ContextLogger* attributes (and thus as an AttributeListWrapper). Normally the latter approach is useful in order to allow selection of method context data to log and formatting thereof, but in cases one might wish to log as a MethodContextMBean in order to allow a log4j Appender like wt.log4j.jmx.AsyncJDBCAppender to independently select the data of interest." },
            { "setLogAsDynamicMBean__boolean__descr", "Whether method context data should be logged as a wt.method.MethodContextMBean or instead formatted as specified by the MethodContextMonitor MBean's ContextLogger* attributes (and thus as an AttributeListWrapper). Normally the latter approach is useful in order to allow selection of method context data to log and formatting thereof, but in cases one might wish to log as a MethodContextMBean in order to allow a log4j Appender like wt.log4j.jmx.AsyncJDBCAppender to independently select the data of interest." },
            { "setLogAsDynamicMBean__boolean__param_0__name", "logAsDynamicMBean" },
            { "getTargetClassPatternToLog__descr", "Regular expression which method context target class must match in order to be logged; when this is null/empty no target class filter will be applied" },
            //END LOCALIZE THIS
            { "setTargetClassPatternToLog__java_lang_String__param_0__name", "targetClassPatternToLog" },
            //LOCALIZE THIS
            { "setTargetClassPatternToLog__java_lang_String__descr", "Regular expression which method context target class must match in order to be logged; when this is null/empty no target class filter will be applied" },
            { "getTargetMethodPatternToLog__descr", "Regular expression which method context target method must match in order to be logged; when this is null/empty no target method filter will be applied" },
            //END LOCALIZE THIS
            { "setTargetMethodPatternToLog__java_lang_String__param_0__name", "targetMethodPatternToLog" },
            //LOCALIZE THIS
            { "setTargetMethodPatternToLog__java_lang_String__descr", "Regular expression which method context target method must match in order to be logged; when this is null/empty no target method filter will be applied" },
            { "setAccessLogDetailPatternToLog__java_lang_String__descr", "Regular expression which method context access log detail must match in order to be logged; when this is null/empty no target method filter will be applied" },
            { "getUserNamesToLog__descr", "User names for which requests should be logged; when this is null/empty, no user name filter is applied" },
            //END LOCALIZE THIS
            { "setEnabled__boolean__param_0__name", "enabled" },
            //LOCALIZE THIS
            { "setUserNamesToLog__java_lang_String__descr", "User names for which requests should be logged; when this is null/empty, no user name filter is applied" },
            //END LOCALIZE THIS
            { "setUserNamesToLog__java_lang_String__param_0__name", "userNames" }
    };
    //@formatter:on
    
    /** {@inheritDoc} */
    @Override
    public Object[][] getContents() {
        // Returns the static array itself rather than a copy; ListResourceBundle builds its lookup
        // from these pairs, so each inner array must hold a String key followed by its value.
        return contents;
    }
    
}
