/*
 * Hands out unique file-name numbers in blocks to save database trips. Each refresh takes one
 * value from the FileNameUSNSeq sequence and then returns that value plus 0, 1, … up to the pool
 * size minus one before refreshing again. The pool size is the database sequence's increment, read
 * once. One shared instance sits behind a static synchronized method that serializes callers.
 * getUniqueSequenceNumberForTargetItem keeps a number already at or above a configured base and
 * issues a new one otherwise.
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
import wt.util.WTProperties;

/**
 * Dispenses unique sequence numbers for file names from a pool backed by the FILENAMEUSN_SEQ sequence.
 */
public class FileNameUSNPool {
  private static FileNameUSNPool pool = new FileNameUSNPool();
  /**
   * -1 means the increment has not been read yet. It is static and is set by the first successful
   * lookup.
   */
  private static long POOL_SIZE = -1;
  private long offset = -1;
  private long poolValue = -1;
  private static final Logger logger = LogR.getLogger("wt.fv");
  private static final String BASE_USN_PROPERTY_KEY = "wt.fv.baseUniqueSequenceNumber";
  static {
    if (FvProperties.VERBOSE) {
      logger.setLevel(Level.ALL);
    }
  }

  public synchronized static long getNextUniqueSequenceNumber() throws WTException {
    return pool.getnextUSN();
  }

  private long getnextUSN() throws WTException {
    // The initial offset of -1 forces a refresh on the first call. With an increment of 20 and a
    // sequence value of 1000, calls return 1000 through 1019 and the 21st call refreshes. If
    // POOL_SIZE is 0, every call refreshes.
    if ((offset >= POOL_SIZE) || (offset < 0)) {
      refreshPool();
    }
    long ret = poolValue + offset;
    offset++;

    logger.debug("[FileNameUSNPool:getnextUSN] dispenced value ["+ret+"]");
    return ret;
  }

  private void refreshPool() throws WTException {

    WTConnection con = null;
    try {
      // The increment is queried only while POOL_SIZE is still -1, so a failed lookup is tried
      // again at the next refresh. Errors are printed and swallowed, so the sequence fetch below
      // still runs.
      if (POOL_SIZE == -1) {
        con = (WTConnection) MethodContext.getContext().getConnection();
        Datastore dao = DataServiceFactory.getDefault().getDatastore();

        String statementString = null;
        // Get the increment from the sequence
        if (dao instanceof Oracle) {
          statementString = "SELECT INCREMENT_BY FROM ALL_SEQUENCES WHERE SEQUENCE_NAME='FILENAMEUSN_SEQ' AND SEQUENCE_OWNER = '"
              + DBProperties.DB_SCHEMA_USER.toUpperCase() + "' ";
        } else if (dao instanceof SQLServer) {
          statementString = "SELECT IDENT_INCR(TABLE_NAME) AS IDENT_INCR FROM INFORMATION_SCHEMA.TABLES WHERE IDENT_INCR(TABLE_NAME) IS NOT NULL AND TABLE_NAME = 'filenameusn_seq';";
        } else if (dao instanceof PostgreSQL) {
          statementString = "SELECT INCREMENT_BY FROM FILENAMEUSN_SEQ";
        }
        logger.debug( "query = " + statementString);
        // Retrieve the sequence's data
        try (PreparedStatement statement = con.prepareStatement(statementString);
            ResultSet rs = statement.executeQuery()) {
          // If the query returns no row, the increment stays 0.
          long incrementBy = 0;
          if (rs.next()) {
            incrementBy = rs.getLong(1);
          }
          logger.debug( "FILENAMEUSN_SEQ.incrementBy = " + incrementBy);
          POOL_SIZE = incrementBy;
        }
      }
    } catch ( SQLException e ) {
      e.printStackTrace();
    } catch ( Exception e ) {
      e.printStackTrace();
    }
    // This runs whether or not the increment lookup succeeded, and it supplies the base of the new
    // block.
    poolValue = Long.parseLong(PersistenceHelper.manager.getNextSequence(FileNameUSNSeq.class));
    // A connection exists only when this refresh ran the increment query.
    if (con != null) {
      con.release();
    }
    offset = 0;
    logger.debug("[FileNameUSNPool:refreshPool] obtained value ["+poolValue+"]");
  }

  public static long getUniqueSequenceNumberForTargetItem(Long currUSN) throws WTException {
    try {
      // A base of 0, the default, turns the check off, and the given number is returned unchanged.
      long baseUSN = WTProperties.getServerProperties().getProperty(BASE_USN_PROPERTY_KEY, 0);
      if (baseUSN > 0L) {
        // With a base of 5000, a current number of 6000 is kept, while 4000 is replaced by a
        // freshly dispensed number.
        if (currUSN >= baseUSN) {
          return currUSN;
        } else {
          return FileNameUSNPool.getNextUniqueSequenceNumber();
        }
      }
      return currUSN;
    } catch (Exception e) {
      System.err.println(e);
      throw new WTException(e);
    }
  }
}
