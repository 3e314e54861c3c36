package wt.fc.jmx;

import java.util.concurrent.atomic.LongAdder;

import wt.util.ThreadedData;

/**
 * Holds process-wide JDBC and connection-acquisition totals, plus a per-thread ConnectionInfo that
 * every increment also updates.
 */
public class DatastoreMonitor {
    
    private static ThreadedData<ConnectionInfo> localConnectionInfo = new ThreadedData<>();
    
    /**
     * LongAdder keeps contended increments cheap. Its longValue sums the cells without locking, so
     * a read taken during updates may miss ones still in flight.
     */
    private static LongAdder jdbcElapsedTime = new LongAdder();
    
    private static LongAdder jdbcQueryCount = new LongAdder();
    
    private static LongAdder acquisitionCount = new LongAdder();
    
    private static LongAdder acquisitionTime = new LongAdder();

    /**
     * Returns the JDBC elapsed time.
     * 
     */
    public static long getJdbcElapsedTime() {
        return jdbcElapsedTime.longValue();
    }

    /**
     * Returns the JDBC query count.
     * 
     */
    public static long getJdbcQueryCount() {
        return jdbcQueryCount.longValue();
    }

    /**
     * Returns the acquisition time.
     * 
     */
    public static long getAcquisitionTime() {
        return acquisitionTime.longValue();
    }

    /**
     * Returns the acquisition count.
     * 
     */
    public static long getAcquisitionCount() {
        return acquisitionCount.longValue();
    }
    
    /**
     * Increments the JDBC query count by an arbitrary amount.
     * 
     * @param a_count
     *            the amount to increment the JDBC query count by
     */
    public static void incrementJdbcQueryCount(long a_count, ConnectionInfo a_connectionInfo) {
        // A zero amount is skipped entirely, so it neither creates the thread's ConnectionInfo nor
        // touches any total. Nonzero amounts, negative ones included, go to the given connection,
        // the current thread and the process total.
        if (a_count != 0) {
            if (a_connectionInfo != null) {
                a_connectionInfo.incrementJdbcQueryCount(a_count);
            }
            DatastoreMonitor.getCurrentThreadConnectionInfo().incrementJdbcQueryCount(a_count);
            jdbcQueryCount.add(a_count);
        }
    }
    
    /**
     * Increments the JDBC elapsed time by an arbitrary amount.
     * 
     * @param a_time
     *            the amount to increment the JDBC elapsed time by
     * 
     * @param a_connectionInfo
     *            The ConnectionInfo instance to increment
     */
    public static void incrementJdbcElapsedTime(long a_time, ConnectionInfo a_connectionInfo) {
        // Same rule as the query count: zero is ignored, and any other value is added in all three
        // places.
        if (a_time != 0) {
            if (a_connectionInfo != null) {
                a_connectionInfo.incrementJdbcElapsedTime(a_time);
            }
            DatastoreMonitor.getCurrentThreadConnectionInfo().incrementJdbcElapsedTime(a_time);
            jdbcElapsedTime.add(a_time);
        }
    }

    /**
     * Increments the acquisition time by an arbitrary amount.
     * 
     * @param a_time
     *            the amount to increment the acquisition time by
     * 
     */
    public static void incrementAcquisitionTime(long a_time, ConnectionInfo a_connectionInfo) {
        ConnectionInfo t_connectionInfo = DatastoreMonitor.getCurrentThreadConnectionInfo();
        // Every call counts as one acquisition, but only a positive time reaches the process
        // total; the connection and thread totals take the value unchanged. For example, calls
        // with 5000 and 0 leave a count of 2 and a total time of 5000.
        acquisitionCount.increment();
        if (a_time > 0) {
            acquisitionTime.add(a_time);
        }
        if (a_connectionInfo != null) {
            a_connectionInfo.incrementAcquisitionTime(a_time);
        }
        t_connectionInfo.incrementAcquisitionTime(a_time);
    }
    
    public static ConnectionInfo getCurrentThreadConnectionInfo() {
        return getConnectionInfo(Thread.currentThread());
    }
    
    /**
     * Never returns null, because a missing entry is created and stored before returning.
     */
    public static ConnectionInfo getConnectionInfo(Thread a_thread) {
        ConnectionInfo t_connectionInfo = localConnectionInfo.get(a_thread);
        if (t_connectionInfo == null) {
            synchronized (localConnectionInfo) {
                t_connectionInfo = localConnectionInfo.get(a_thread);
                if (t_connectionInfo == null) {
                    t_connectionInfo = new ConnectionInfo();
                    localConnectionInfo.set(a_thread, t_connectionInfo);
                }
            }
        }
        return t_connectionInfo;
    }
}
