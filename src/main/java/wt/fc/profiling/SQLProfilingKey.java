/*
 * Registers one SQL profiling entry with AdapterListMap, and the object serves as both the key and
 * its own enable listener. getInstance stays null until register has run. Enabling builds an
 * SQLExecutionTimeProfilingLogger whose property map turns on bind-parameter logging and points
 * back to this key, then adds that logger to TraceTimingHelper. Disabling removes and drops the
 * logger, so isEnabled just reports whether it exists.
 */
package wt.fc.profiling;

import java.util.HashMap;

import wt.tools.profiler.AdapterListMap;
import wt.tools.profiler.ProfilingKeyAdapter;
import wt.tools.profiler.ProfilingListener;
import wt.util.TraceTimingHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class SQLProfilingKey extends ProfilingKeyAdapter implements ProfilingListener {

    public static final String PROFILING_EXECUTION_TIME = "Execution Time";
    public static final String PROFILING_ROW_COUNT = "Row Count";
    public static final String PROFILING_BIND_PARAMETERS = "Bind Parameters";

    private static final String PROFILING_DISPLAY_NAME = "SQL";
    private transient volatile SQLExecutionTimeProfilingLogger logger = null;
    private static volatile SQLProfilingKey instance = null;

    public static SQLProfilingKey getInstance() {
        return instance;
    }

    /**
     * Synchronized with the null check so concurrent callers create and register only one
     * instance.
     */
    public static synchronized void register() {
        if (instance == null) {
            instance = new SQLProfilingKey();
            AdapterListMap.getInstance().regProfOperation(instance, instance);
        }
    }

    private SQLProfilingKey() {
        this.setDispName(PROFILING_DISPLAY_NAME);
        this.setCostName(PROFILING_EXECUTION_TIME);
        this.setDataName(PROFILING_BIND_PARAMETERS);
    }

    public boolean isEnabled() {
        return logger != null;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void setEnabled(final boolean isEnabled) throws WTException {
        if (isEnabled) {
            // Enabling twice keeps the existing logger instead of adding a second one to
            // TraceTimingHelper.
            if (logger == null) {
                logger = new SQLExecutionTimeProfilingLogger();
                HashMap map = new HashMap();
                map.put(DatastoreProfilingHelper.BIND_PARAMETER_LOGGING_ENABLE, Boolean.TRUE);
                // Lets AbstractProfilingLogger.getProfilingKey return this key from inside the
                // logger.
                map.put(AbstractProfilingLogger.PROFILING_KEY, this);
                try {
                    logger.setPropertyMap(map);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                TraceTimingHelper.addInstance(logger);
            }
        } else if (logger != null) {
            TraceTimingHelper.removeInstance(logger);
            logger = null;
        }
    }
}
