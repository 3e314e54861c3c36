package wt.fc.jmx;

import java.util.ArrayList;

/**
 * Management interface of one JDBC connection of the method server: the method context using it,
 * its database sessions and its JDBC counts.
 */
public interface ConnectionInfoMBean {
    public String getMethodContextId();

    @Deprecated
    public ArrayList<Object> getSessionIds();

    public String[] getSessionIdStrings();

    public long getJdbcElapsedTime();

    public long getJdbcQueryCount();

    public long getAcquisitionTime();

    public long getAcquisitionCount();

    public void setLongSQLThreshold(int aMillis);

    public int getLongSQLThreshold();
}
