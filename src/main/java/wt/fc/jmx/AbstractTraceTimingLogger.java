package wt.fc.jmx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import wt.util.BeginTraceTimingEntry;
import wt.util.TraceTimingDatastoreInfo;
import wt.util.TraceTimingLogger;
import wt.util.WTPropertyVetoException;

/**
 * Abstract <code>TraceTimingLogger</code> providing support for the following: <ul> <li>begin/end processing and
 * timing of statement/method tracing</li> <li>filtering of statement/method tracing</li> </ul>
 */
public abstract class AbstractTraceTimingLogger
        implements TraceTimingLogger {

    // Holds the begin entry last recorded on the current thread, or null if none was recorded.
    private static ThreadLocal<BeginTraceTimingEntry> localCurrentEntry = new ThreadLocal<BeginTraceTimingEntry>();
    private static final String DELIMITER = ",";
    private static final String PROPERTY_PREFIX = "wt.pom.traceTiming";
    public static final String DB_NO_FETCH_FILTER_KEY = PROPERTY_PREFIX + ".dbNoFetchFilter";
    public static final String NAME_PREFIX_FILTER_KEY = PROPERTY_PREFIX + ".namePrefixFilter";
    public static final String CLASSNAME_PREFIX_FILTER_KEY = PROPERTY_PREFIX + ".classNamePrefixFilter";
    public static final String NAME_FILTER_KEY = PROPERTY_PREFIX + ".nameFilter";
    public static final String CLASSNAME_FILTER_KEY = PROPERTY_PREFIX + ".classNameFilter";
    public static final String NAME_EXCLUDE_KEY = PROPERTY_PREFIX + ".nameExclude";
    public static final String CLASSNAME_EXCLUDE_KEY = PROPERTY_PREFIX + ".classNameExclude";
    /**
     * Starts as an empty read-only map, so property lookups never see a null map and every name
     * and class filter rejects until setPropertyMap supplies filter values.
     */
    private Map properties = Collections.unmodifiableMap(new HashMap());
    private boolean dbNoFetchFilter = false;


    /**
     * Returns a new mutable map on each call that holds only the DB no-fetch switch. Passing it to
     * setPropertyMap turns on DB-only mode and drops every other filter key.
     */
    public static HashMap getDBFilterProperties() {
        HashMap map = new HashMap();
        map.put(DB_NO_FETCH_FILTER_KEY, Boolean.TRUE);
        return map;
    }

    /**
     * Records the start of the <em>Begin/End</em> tracing
     * @param aClassName the class performing the tracing
     * @param aMethodName the method that is being traced
     * @param anInfo an <code>Object</code> representing info about the method
     */
    public void addBeginEntry(String aClassName, String aMethodName, Object anInfo) {

        int filterStatus = 0;
        boolean addEntry = false;
        // In DB-only mode the name and class filters and excludes are ignored. Only method names
        // starting with "DB" are recorded, and a null method name records nothing.
        if (dbNoFetchFilter) {
            addEntry = aMethodName != null && aMethodName.startsWith("DB");
        }
        else {
            addEntry = filter(aClassName, aMethodName);
        }
        if (addEntry) {
            BeginTraceTimingEntry currentEntry =
                    new BeginTraceTimingEntry(System.nanoTime(), aClassName, aMethodName, anInfo);
            // Only one begin entry is kept per thread. A nested begin replaces the outer one, so
            // the outer end no longer matches and is not reported.
            localCurrentEntry.set(currentEntry);
        }
    }

    /**
     * Records the end of the <em>Begin/End</em> tracing
     * @param aClassName the class performing the tracing
     * @param aMethodName the method that is being traced
     * @param anInfo an <code>Object</code> representing info about the method
     */
    public void addEndEntry(String aClassName, String aMethodName, Object anInfo) {
        BeginTraceTimingEntry currentEntry = localCurrentEntry.get();

        // An end with no begin recorded on this thread is ignored.
        if (currentEntry != null) {

            long beginTime = currentEntry.getTimeMillis();
            long endTime = System.nanoTime();
            // The end must name the same class and method as the begin. Otherwise the pair is
            // dropped without calling processEntry.
            if (currentEntry.getClassName().equals(aClassName) && currentEntry.getName().equals(aMethodName)) {
                String sql = null;
                String bindParameters = null;
                Object info = currentEntry.getInfo();
                if (info instanceof TraceTimingDatastoreInfo) {
                    TraceTimingDatastoreInfo datastoreInfo = (TraceTimingDatastoreInfo) info;
                    sql = datastoreInfo.getSqlStatement();
                    bindParameters = datastoreInfo.getBindParameterDisplay();
                }
                else if (info instanceof String) {
                    sql = (String) info;
                }
                // The message from the begin info wins. The end info is used only when the begin
                // gave neither datastore info with SQL nor a String. Bind parameters only ever
                // come from the begin info.
                if (sql == null) {
                    sql = getMessage(anInfo);
                }
                // Entries with no message from either the begin or the end are never passed on.
                if (sql != null) {
                    processEntry(aClassName, aMethodName, sql, bindParameters, endTime - beginTime);
                }
            }
        }
    }

    /**
     * Gets the map of property values that are configuration settings for the logger.
     * @return the <code>Map</code> of property name/value pairs
     */
    @Override
    public Map getPropertyMap() {
        return properties;
    }

    /**
     * Sets the map of property values that are configuration settings for the logger.
     * @param aMap the <code>Map</code> of property name/value pairs
     */
    public void setPropertyMap(Map aMap) throws WTPropertyVetoException {
        // Copies the caller's map, so later changes to it have no effect here. A null map clears
        // all settings.
        HashMap map = new HashMap();
        if (aMap != null) {
            map.putAll(aMap);
        }
        properties = Collections.unmodifiableMap(map);

        Object value = properties.get(DB_NO_FETCH_FILTER_KEY);
        // Only a Boolean TRUE value enables DB-only mode. The String "true" leaves it off.
        dbNoFetchFilter = Boolean.TRUE.equals(value);
    }

    /**
     * Processes a completed trace entry.
     * @param aClassName the class performing tracing
     * @param aMethodName the name of the method that was traced
     * @param aMessage the logging message
     * @param aBindParameters the bind parameters in display format
     * @param aTimeInNanos the total tracing time in nanoseconds, i.e., (nanoTime(End) - nanoTime(Begin))
     */
    protected abstract void processEntry(String aClassName, String aMethodName, String aMessage,
            String aBindParameters, long aTimeInNanos);

    private boolean filter(String aClassName, String aMethodName) {
        // An entry is kept if any of the four include lists matches. Name and class excludes are
        // checked only after that, and they override any include match.
        boolean result =
                (filter(aMethodName, properties.get(NAME_PREFIX_FILTER_KEY), true)
                || filter(aClassName, properties.get(CLASSNAME_PREFIX_FILTER_KEY), true)
                || filter(aMethodName, properties.get(NAME_FILTER_KEY), false)
                || filter(aClassName, properties.get(CLASSNAME_FILTER_KEY), false));
        if (result) {
            result = !exclude(aMethodName, properties.get(NAME_EXCLUDE_KEY));
            if (result) {
                result = !exclude(aClassName, properties.get(CLASSNAME_EXCLUDE_KEY));
            }
        }
        return result;
    }

    /**
     * The value is a comma-separated list whose items are trimmed. For example, the prefix list
     * "wt.fc, wt.pom" matches "wt.pom.Foo". In prefix mode an empty item matches every name, so an
     * empty property value includes everything. A null name or null value never matches.
     */
    private boolean filter(String aStringToFilter, Object aValue, boolean aPrefixFlag) {
        boolean found = false;
        if (aStringToFilter != null) {
            String[] items = (aValue == null) ? null : aValue.toString().split(DELIMITER);
            int itemCount = (items == null) ? 0 : items.length;
            int i = 0;
            while (!found && i < itemCount) {
                String item = items[i].trim();
                found = (aPrefixFlag) ? aStringToFilter.startsWith(item) : aStringToFilter.equals(item);
                i++;
            }
        }
        return found;
    }

    /**
     * Excludes use exact matches only, never prefixes.
     */
    private boolean exclude(String aStringToFilter, Object aValue) {
        boolean found = false;
        if (aStringToFilter != null) {
            String[] items = (aValue == null) ? null : aValue.toString().split(DELIMITER);
            int itemCount = (items == null) ? 0 : items.length;
            int i = 0;
            while (!found && i < itemCount) {
                String item = items[i].trim();
                found = aStringToFilter.equals(item);
                i++;
            }
        }
        return found;
    }

    /**
     * Returns the SQL or String alone, without bind parameters.
     */
    static String getMessage(Object aValue) {
        return getMessage(aValue, false);
    }

    /**
     * The display form of the bind parameters is preferred, with the raw parameters' toString as a
     * fallback. An already bracketed value is appended directly, so "SELECT 1" and "[x]" give
     * "SELECT 1[x]". Otherwise it is wrapped, so "x, y" gives "SELECT 1 [x, y]". Anything that is
     * neither datastore info nor a String yields null.
     */
    static String getMessage(Object anInfo, boolean anAppendBindParametersFlag) {
        String result = null;
        if (anInfo instanceof TraceTimingDatastoreInfo) {
            TraceTimingDatastoreInfo info = (TraceTimingDatastoreInfo) anInfo;
            result = info.getSqlStatement();
            if (anAppendBindParametersFlag && result != null) {
                String bindParameters = info.getBindParameterDisplay();
                if (bindParameters == null && info.getBindParameters() != null) {
                    bindParameters = info.getBindParameters().toString();
                }
                if (bindParameters != null) {
                    StringBuilder b = new StringBuilder();
                    b.append(result);
                    if (bindParameters.trim().startsWith("[")) {
                        b.append(bindParameters);
                    }
                    else {
                        b.append(" [").append(bindParameters).append("]");
                    }
                    result = b.toString();
                }
            }
        }
        else if (anInfo instanceof String) {
            result = (String) anInfo;
        }
        return result;
    }
}
