/*
 * Runs as a schedule-queue entry that cleans up paging data and then schedules its own next run.
 * It closes the paging sessions not modified within the session timeout, deletes in one batch the
 * page rows whose session is no longer stored, and finally adds an entry on the configured queue
 * that calls this method again after the interval.
 */
package wt.fc;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import wt.fc.batch.DeleteBatchSpec;
import wt.log4j.LogR;
import wt.pom.DBProperties;
import wt.query.ArrayExpression;
import wt.query.ClassTableExpression;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.queue.QueueHelper;
import wt.queue.ScheduleQueue;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Queue processing of paging sessions (see PagingQueueDriver): closes the sessions not used for
 * longer than the paging session timeout, removes the page rows left by closed sessions, and puts
 * the next run on the paging queue.
 */
public class PagingCleanup {
    private static final Logger LOGGER = LogR.getLogger("wt.pom.paging");
    /** The schedule queue the cleanup runs on. */
    public static final String QUEUE_NAME = DBProperties.getDBProperties().getServerProperty("wt.pom.paging.queueName", "PagingQueue");
    /** Seconds between runs. */
    public static final int INTERVAL = DBProperties.getDBProperties().getServerProperty("wt.pom.paging.cleanupInterval", 600);

    public static void pagingCleanupMethod(String unused) throws WTException {
        // The timeout is in seconds; with a timeout of 3600, a run at time T closes the sessions
        // last modified before T minus one hour.
        long cutoff = System.currentTimeMillis() - DBProperties.PAGING_SESSION_TIMEOUT * 1000L;
        QuerySpec qs = new QuerySpec(PagingSession.class);
        qs.appendWhere(new SearchCondition(PagingSession.class, "thePersistInfo.modifyStamp", SearchCondition.LESS_THAN,
                new Timestamp(cutoff)), new int[] { 0 });
        QueryResult expired = PersistenceServerHelper.manager.query(qs);
        while (expired.hasMoreElements()) {
            long sessionId = ((PagingSession) expired.nextElement()).getSessionId();
            LOGGER.info("PagingCleanup: closing expired paging session " + sessionId);
            PagingSessionHelper._closePagingSession(sessionId);
        }
        // This scan runs after the closes, so it sees the datastore as they left it; the contains
        // check keeps each id once, e.g. rows of sessions 5, 5 and 9, with 9 still stored, give
        // [5].
        List<Long> orphans = new ArrayList<>();
        QueryResult rows = PersistenceServerHelper.manager.query(new QuerySpec(PageResults.class));
        while (rows.hasMoreElements()) {
            long sessionId = ((PageResults) rows.nextElement()).getSessionId();
            if (!orphans.contains(sessionId)
                    && !StandardPersistenceManager.datastore().contains(ObjectIdentifier.newObjectIdentifier(PagingSession.class, sessionId))) {
                orphans.add(sessionId);
            }
        }
        if (!orphans.isEmpty()) {
            long[] ids = new long[orphans.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = orphans.get(i);
            }
            try {
                // One delete with an IN list of all collected ids; a veto while building the spec
                // is rethrown as WTException.
                int n = PersistenceServerHelper.manager.execute(new DeleteBatchSpec(new ClassTableExpression(PageResults.class),
                        new SearchCondition(new wt.query.ClassAttribute(PageResults.class, "sessionId"), "IN", new ArrayExpression(ids))));
                LOGGER.info("PagingCleanup: removed " + n + " page rows of closed sessions");
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        }
        // Rescheduling comes last, so an exception in an earlier step ends the chain, and with no
        // such queue nothing is scheduled; with the default interval of 600 the next run is ten
        // minutes after now.
        ScheduleQueue queue = (ScheduleQueue) QueueHelper.manager.getQueue(QUEUE_NAME, ScheduleQueue.class);
        if (queue != null) {
            queue.addEntry(SessionHelper.manager.getAdministrator(), "pagingCleanupMethod", PagingCleanup.class.getName(),
                    new Class[] { String.class }, new Object[] { null }, new Timestamp(System.currentTimeMillis() + INTERVAL * 1000L));
        }
    }
}
