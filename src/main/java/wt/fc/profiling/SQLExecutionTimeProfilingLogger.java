package wt.fc.profiling;

import java.util.Map;

import wt.tools.profiler.ProfilingKeyAdapter;
import wt.util.TraceTimingDatastoreInfo;
import wt.util.WTException;

/**
 * Records the execution time of each SQL statement run on the method server's JDBC connections as
 * a sample of its profiling key: the statement, the time in nanoseconds and, when bind parameter
 * logging is enabled, the bind parameters.
 */
public class SQLExecutionTimeProfilingLogger extends AbstractProfilingLogger {
    private static final String JDBC_ENTRY_PREFIX = "DB";

    private final ThreadLocal<Long> start = new ThreadLocal<>();

    @Override
    public void addBeginEntry(String profKey, String data, Object moreData) {
        if (data != null && data.startsWith(JDBC_ENTRY_PREFIX)) {
            start.set(System.nanoTime());
        }
    }

    @Override
    public void addEndEntry(String profKey, String data, Object moreData) {
        Long begin = start.get();
        if (begin == null || data == null || !data.startsWith(JDBC_ENTRY_PREFIX)) {
            return;
        }
        start.remove();
        long time = System.nanoTime() - begin;
        String sql = data;
        Object binds = null;
        if (moreData instanceof TraceTimingDatastoreInfo) {
            TraceTimingDatastoreInfo info = (TraceTimingDatastoreInfo) moreData;
            sql = info.getSqlStatement();
            Map map = getPropertyMap();
            if (map != null && Boolean.TRUE.equals(map.get(DatastoreProfilingHelper.BIND_PARAMETER_LOGGING_ENABLE))) {
                binds = info.getBindParameterDisplay();
            }
        }
        try {
            Object key = getProfilingKey();
            if (key instanceof ProfilingKeyAdapter) {
                ((ProfilingKeyAdapter) key).addSample(sql, time, binds);
            }
        } catch (WTException e) {
            // no key: nothing is recorded
        }
    }
}
