/*
 * Reads and rewrites file-vault site data with raw JDBC on a Connection supplied by the caller,
 * working on the Site, FvHost and FvVault tables. The read methods list replica sites with their
 * URLs, names and host names, and list host names of the local master site.
 * invalidateReplicaURLsAndHostNames walks the replica rows and, for each one, calls getInvalidURL,
 * updateReplicaUrl and updateHostName on the same connection while its result set is still open.
 * Both update methods switch autocommit off and commit after their single statement, so the
 * connection stays in manual-commit mode afterwards. Every SQLException surfaces as a WTException.
 */
package wt.fv.upgrade;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fv.FvHostType;
import wt.log4j.LogR;
import wt.util.WTException;

public class UpgradeContentHelper {

    /**
     * Parameter 1 is the new URL and parameter 2 is the Site id.
     */
    private static final String UPDATE_URL_QUERY = "UPDATE Site set url= ? where idA2A2 = ?";
    /**
     * The join yields one row per FvHost of a replica Site, so a site with two hosts appears twice
     * and a site with no host does not appear at all.
     */
    private static final String GET_ALL_REPLICAS = "SELECT FvHost.hostName,Site.idA2A2,Site.url,Site.name from FvHost,Site where replica = 1 and FvHost.idA3A5=Site.idA2A2";
    /**
     * EXISTS keeps one row per replica site that at least one FvVault row points to, however many
     * vaults it has.
     */
    private static final String GET_ALL_MASTERED_REPLICAS = "SELECT s.idA2A2,s.url,s.name from Site s where replica = 1 and exists (select fv.idA2A2 from FvVault fv where fv.idA3A5 = s.idA2A2)";
    /**
     * Same rows as GET_ALL_HOSTS but without the host type filter, for schemas that lack the
     * hostType column.
     */
    private static final String GET_ALL_HOSTS_OLD_QUERY = "SELECT FvHost.idA2A2, FvHost.hostName from FvHost,Site where FvHost.idA3A5=Site.idA2A2 and Site.localMaster=1";
    /**
     * The DEFAULT host type is concatenated into the SQL text as a quoted literal when the class
     * loads, so hosts of that type are left out.
     */
    private static final String GET_ALL_HOSTS = "SELECT FvHost.idA2A2, FvHost.hostName from FvHost,Site where FvHost.idA3A5=Site.idA2A2 and Site.localMaster=1 and FvHost.hostType != '" + FvHostType.DEFAULT + "'";
    /**
     * Matches by name rather than by id, so every FvHost row carrying the old name is renamed at
     * once.
     */
    private static final String UPDATE_FVHOST = "UPDATE FvHost set hostName=? where hostName=?";

    private static final Logger logger = LogR.getLogger("wt.fv.upgrade");

    /**
     * Invalidate the replica urls and the host names of their FvHosts.
     */
    public static void invalidateReplicaURLsAndHostNames(Connection connection) throws WTException {

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(GET_ALL_REPLICAS);
            // count numbers the rows from 1, so each replica row gets its own INVALIDHOST number.
            int count = 0;
            String SUFFIX = "_Upgrade";
            while (rs.next()) {
                Long idA2A2 = rs.getLong("idA2A2");
                String url = rs.getString("url");
                String hostName = rs.getString("hostname");

                // A site with two hosts is seen twice; on the second row its stored URL was
                // already rewritten, but rs still holds the old value, so the same site can be
                // renumbered, e.g. INVALIDHOST1 then INVALIDHOST2.
                String invalidURL = getInvalidURL(url, ++count);
                logger.debug("updating replica url for Site " + idA2A2 + " oldurl = " + url + "newurl =" + invalidURL);
                updateReplicaUrl(connection, idA2A2, invalidURL);

                // The suffix check lets a rerun skip hosts already renamed, e.g. h1 becomes
                // h1_Upgrade once and is then left alone.
                if (!hostName.endsWith(SUFFIX)) {
                    logger.debug("updating replica hostname for FvHost " + hostName + "INVALIDHOST");
                    updateHostName(connection, hostName, hostName + SUFFIX);
                } else {
                    logger.debug("The hostname " + hostName + "with the same name has already been updated. Leaving it as is.");
                }

            }
        } catch (SQLException se) {
            throw new WTException(se, "Exception while getting all the replica configuration: ");
        } finally {
            // Assigning the null that safeClose returns clears the locals after closing.
            stmt = safeClose(stmt);
            rs = safeClose(rs);
        }
    }

    /**
     * Returns the urls of all replicas that have mastered vault entries, indexed by Site.idA2A2.
     */
    public static Map<Long, String> getAllMasteredReplicaURLs(Connection connection) throws WTException {

        Statement stmt = null;
        ResultSet rs = null;
        // Empty when no replica owns a vault; keys are Site ids and HashMap gives no iteration
        // order.
        Map<Long, String> returnMap = new HashMap<Long, String>();

        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(GET_ALL_MASTERED_REPLICAS);

            while (rs.next()) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Replica URL: " + rs.getString("url") + "Replica Name " + rs.getString("name"));
                }
                returnMap.put(rs.getLong("idA2A2"), rs.getString("url"));
            }

        } catch (SQLException se) {
            throw new WTException(se, "Exception while getting URLs and name of all replica that have mastred vault entries in the database: ");
        } finally {
            stmt = safeClose(stmt);
            rs = safeClose(rs);
        }

        return returnMap;
    }

    /**
     * Get the replica owing all the vaults indexed by the replica Site.idA2A2
     *
     * @return Map<Long, Object[]> here the first element of the array is the replica name, second is replica url and the third element is the list of hostNames of
     *         the vaults.
     */
    public static Map<Long, Object[]> getReplicaURLsAndHostNames(Connection connection) throws WTException {
        Statement stmt = null;
        ResultSet rs = null;
        Map<Long, Object[]> returnMap = new HashMap<Long, Object[]>();

        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(GET_ALL_REPLICAS);

            while (rs.next()) {
                // Despite its name, this variable holds the Site id used as the map key.
                Long name = rs.getLong("idA2A2");
                String replicaName = rs.getString("name");
                String replicaURL = rs.getString("url");
                String replicaHostName = rs.getString("hostname");

                if (logger.isTraceEnabled()) {
                    logger.trace("Replica Id: " + name + " Replica Name: " + replicaName + " Replica URL: " + replicaURL + "Replica Hostname: " + replicaHostName);
                }

                Object[] siteData;
                // Rows of the same site are folded into one entry: the array and its host list are
                // created on first sight, name and URL are rewritten with the same values, and
                // each row appends its host, e.g. site 7 with hosts h1 and h2 gives {7: [name,
                // url, [h1, h2]]}.
                if (returnMap.containsKey(name)) {
                    siteData = returnMap.get(name);
                } else {
                    siteData = new Object[3];
                    siteData[2] = new ArrayList<String>();
                    returnMap.put(name, siteData);
                }
                siteData[0] = replicaName;
                siteData[1] = replicaURL;
                ((List) siteData[2]).add(replicaHostName);
            }

        } catch (SQLException se) {
            throw new WTException(se, "Exception while getting idA2A2, URLs and HostNames of all replica entries in the database: ");
        } finally {
            stmt = safeClose(stmt);
            rs = safeClose(rs);
        }

        return returnMap;
    }

    /**
     * Update replica url using the replica Site.idA2A2.
     */
    public static void updateReplicaUrl(Connection connection, long replicaId, String url) throws WTException {

        PreparedStatement stm = null;
        try {
            // Autocommit is turned off so the update is committed explicitly; it is not restored,
            // and an id matching no row simply updates zero rows.
            connection.setAutoCommit(false);
            stm = connection.prepareStatement(UPDATE_URL_QUERY);
            stm.setString(1, url);
            stm.setLong(2, replicaId);
            stm.executeUpdate();
            connection.commit();
        } catch (SQLException se) {
            throw new WTException(se, "Exception while updating the replica configuration: ");
        } finally {
            stm = safeClose(stm);
        }
    }

    /**
     * Rewrites the host part of a replica URL to INVALIDHOST plus count, leaving scheme, port and
     * path in place.
     */
    private static String getInvalidURL(String replicaUrl, int count) {
        String invalidUrl = null;
        String hostString = null;
        try {
            hostString = new URL(replicaUrl).getHost();
            // A URL whose host already starts with INVALIDHOST is returned unchanged, which keeps
            // repeated upgrades from stacking replacements.
            if (hostString.startsWith("INVALIDHOST")) {
                logger.debug("Replica URL already contains a INVALIDHOST");
                return replicaUrl;
            }
            // just make the replica urls invalid, we don't want to take any chances.
            invalidUrl = replicaUrl.replace(hostString, "INVALIDHOST" + count);
        } catch (MalformedURLException e) {
            logger.debug("Failed to update url, using dummy url", e);
            // An unparsable URL is replaced by a numbered dummy URL, so the result is still
            // distinct per row.
            invalidUrl = "http://dummyhost" + count + "/dummypath";
        }
        return invalidUrl;
    }

    /** This method gets all HostNames from fvhost for the local master site,
     * excluding hosts of the default type where that column exists */
    public static List<String> getAllFvHostNames(Connection connection) throws WTException {

        Statement stmt = null;
        ResultSet rs = null;
        // Cleared only when a failure message names the HOSTTYPE column, which triggers the
        // fallback query below.
        boolean hostTypeSupported = true; // it is called supported because we assume initially that the field is present.
        ArrayList<String> returnArray = new ArrayList<String>();

        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(GET_ALL_HOSTS);

            while (rs.next()) {
                if (logger.isTraceEnabled()) {
                    logger.trace("HostName entry of FVHost from DB:" + rs.getString("hostname"));
                }
                returnArray.add(rs.getString("hostname"));
            }

        } catch (java.sql.SQLSyntaxErrorException se) {
            String message = se.getMessage();
            if (se.getMessage() != null && message.toUpperCase().contains("HOSTTYPE")) {
                hostTypeSupported = false;
                if (logger.isDebugEnabled()) {
                    logger.debug("FvHost.HOSTTYPE column is not present on this source database.");
                }
            }
            // rethrow unless the failure was caused by the missing HOSTTYPE column.
            if (hostTypeSupported) {
                throw new WTException(se, "Exception while getting hostanames of all FVHost entries in the database: ");
            }
        } catch (java.sql.SQLException se) {
            String message = se.getMessage();
            if (se.getMessage() != null && message.toUpperCase().contains("HOSTTYPE")) {
                hostTypeSupported = false;
                if (logger.isDebugEnabled()) {
                    logger.debug("FvHost.HOSTTYPE column is not present on this source database.");
                }
            }
            // rethrow unless the failure was caused by the missing HOSTTYPE column.
            if (hostTypeSupported) {
                throw new WTException(se, "Exception while getting hostanames of all FVHost entries in the database: ");
            }
        } finally {
            stmt = safeClose(stmt);
            rs = safeClose(rs);
        }

        // the source database does not have the HOSTTYPE column.
        if (!hostTypeSupported) {
            if (logger.isTraceEnabled()) {
                logger.trace("Using query without hostType to retrieve the hosts");
            }
            try {
                stmt = connection.createStatement();
                rs = stmt.executeQuery(GET_ALL_HOSTS_OLD_QUERY);

                while (rs.next()) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("HostName entry of FVHost from DB:" + rs.getString("hostname"));
                    }
                    returnArray.add(rs.getString("hostname"));
                }

            } catch (SQLException se) {
                throw new WTException(se, "Exception while getting hostanames of all FVHost entries in the database: ");
            } finally {
                stmt = safeClose(stmt);
                rs = safeClose(rs);
            }
        }

        return returnArray;
    }

    /**
     * Update host entry.
     */
    public static void updateHostName(Connection connection, String oldHostName, String newHostName) throws WTException {
        PreparedStatement stm = null;
        try {
            connection.setAutoCommit(false);
            // All rows with oldHostName are renamed in one statement and committed; autocommit is
            // left off.
            stm = connection.prepareStatement(UPDATE_FVHOST);
            stm.setString(1, newHostName);
            stm.setString(2, oldHostName);
            stm.executeUpdate();
            connection.commit();
        } catch (SQLException se) {
            throw new WTException(se, "Exception while updating the vault hostnames configuration: ");
        } finally {
            stm = safeClose(stm);
        }
    }

    /**
     * Closes the statement if present, turns a close failure into a WTException, and returns null
     * so the caller can reset its variable in one line.
     */
    private static Statement safeClose(Statement stmt) throws WTException {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                throw new WTException(e);
            }
        }
        stmt = null;
        return stmt;
    }

    private static PreparedStatement safeClose(PreparedStatement preparedStmt) throws WTException {
        // The cast selects the Statement overload; without it the call would resolve to this
        // method and recurse.
        safeClose((Statement) preparedStmt);
        return null;
    }

    /**
     * Same pattern as the Statement version: close if present, wrap failures, return null.
     */
    private static ResultSet safeClose(ResultSet resultSet) throws WTException {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                throw new WTException(e);
            }
        }
        resultSet = null;
        return resultSet;
    }
}
