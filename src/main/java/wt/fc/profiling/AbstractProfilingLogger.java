/*
 * Base for trace-timing loggers holding a caller-supplied property map; getProfilingKey reads the
 * ProfilingKey stored there under PROFILING_KEY and gives null until setPropertyMap supplies a
 * map.
 */
package wt.fc.profiling;

import java.util.Map;

import wt.tools.profiler.ProfilingKey;
import wt.util.TraceTimingLogger;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public abstract class AbstractProfilingLogger implements TraceTimingLogger {
    private Map propertyMap;
    /**
     * A bare Object key, matched only by this exact instance.
     */
    protected static final Object PROFILING_KEY = new Object();

    public ProfilingKey getProfilingKey() throws WTException {
        return propertyMap == null ? null : (ProfilingKey) propertyMap.get(PROFILING_KEY);
    }

    public abstract void addBeginEntry(String profKey, String data, Object moreData);

    public abstract void addEndEntry(String profKey, String data, Object moreData);

    @Override
    public Map getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map map) throws WTPropertyVetoException {
        propertyMap = map;
    }
}
