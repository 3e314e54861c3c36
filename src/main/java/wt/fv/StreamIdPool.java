/*
 * Hands out stream ids in blocks. Each refresh takes one value from the StreamIDSeq sequence, and
 * calls then return that value plus 0, 1, 2 and so on until the block runs out. The block size is
 * the database sequence's increment, read once from Oracle, SQL Server or PostgreSQL metadata and
 * kept in a static field. The block start and position live in the one shared instance, and
 * callers reach them through the synchronized getStreamId, which serializes every update.
 */
package wt.fv;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.dataservice.DataServiceFactory;
import wt.dataservice.Datastore;
import wt.dataservice.Oracle;
import wt.dataservice.PostgreSQL;
import wt.dataservice.SQLServer;
import wt.fc.PersistenceHelper;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.pom.DBProperties;
import wt.pom.WTConnection;
import wt.util.WTException;

public class StreamIdPool {

    /**
     * Single instance whose offset and poolValue back every id that getStreamId returns.
     */
    private static StreamIdPool pool = new StreamIdPool();

    private static long POOL_SIZE = -1;
    private long offset = -1;
    private long poolValue = -1;

	private static final Logger logger = LogR.getLogger("wt.fv");

	static {
		if (FvProperties.VERBOSE) {
			logger.setLevel(Level.ALL);
		}
	}

    public static synchronized long getStreamId() throws WTException {
        return pool.getnextId();
    }

    long getnextId() throws WTException {
        // offset starts at -1, so the first call refreshes. With an increment of 20 and a fetched
        // value of 1001, calls return 1001 through 1020, and the twenty-first call sees offset 20
        // and refreshes. While POOL_SIZE is -1 or 0, the test holds for every offset, so each call
        // refreshes.
        if (offset >= POOL_SIZE || offset < 0) {
            refreshPool();
        }
        long nextValue = poolValue + offset;
        offset++;
		logger.debug("[StreamIdPool:getStreamId] dispenced value ["+nextValue+"]");
        return nextValue;
    }

    private void refreshPool() throws WTException {
		WTConnection conn = null;
	
		try {
			// The metadata lookup runs only while POOL_SIZE is unset, and a connection is taken
			// only then; the finally below releases it.
			if (POOL_SIZE == -1) {
			    MethodContext wtcontext = MethodContext.getContext();
                conn = (WTConnection)wtcontext.getConnection();
                Datastore datastore = DataServiceFactory.getDefault().getDatastore();
                String query = null;
                if ((datastore instanceof Oracle)) {
                	query = "SELECT INCREMENT_BY FROM ALL_SEQUENCES WHERE SEQUENCE_NAME='STREAMID_SEQ' AND SEQUENCE_OWNER = '"+(DBProperties.DB_SCHEMA_USER).toUpperCase()+"' ";
                }
                else
                if ((datastore instanceof SQLServer)) {
                	query = "SELECT IDENT_INCR(TABLE_NAME) AS IDENT_INCR FROM INFORMATION_SCHEMA.TABLES WHERE IDENT_INCR(TABLE_NAME) IS NOT NULL AND TABLE_NAME = 'streamId_seq';";
                }
                else
                if ((datastore instanceof PostgreSQL)) {
                	query = "SELECT INCREMENT_BY FROM STREAMID_SEQ";
                }
                
                logger.debug("query = " + query);
                
                long incrementedValue;
                try (PreparedStatement pstmt = conn.prepareStatement(query)) {
                    try (ResultSet rs = pstmt.executeQuery()) {
						// If no row matches, the size stays at 0.
						incrementedValue = 0;
                        if (rs.next()) {
                            incrementedValue = rs.getLong(1);
                        }
                    }
                }

				logger.debug("STREAMID_SEQ.incrementBy = " + incrementedValue);
				POOL_SIZE = incrementedValue;
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			poolValue = Long.parseLong(PersistenceHelper.manager.getNextSequence(StreamIDSeq.class));
		}
		finally {
			if (conn != null) {
				conn.release();
			}
		}

		// Reset only after a successful fetch; if getNextSequence throws, offset keeps its old
		// value and the next call refreshes again.
		offset = 0;
		logger.debug("[StreamIdPool:refreshPool] obtained value ["+poolValue+"]");
	}
}
