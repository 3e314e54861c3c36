package wt.fc;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Enumeration;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.queue.QueueHelper;
import wt.queue.ScheduleQueue;
import wt.queue.ScheduleQueueEntry;
import wt.queue.StatusInfo;
import wt.queue.WtQueue;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Manage queue entries for PagingCleanup processing.
 * @see PagingCleanup
 **/
public class PagingQueueDriver implements Serializable {
    /**
     * Entries target PagingCleanup, not this class. The queue query and the new entry both use
     * this name.
     */
    private static final String CLASSNAME = PagingCleanup.class.getName();
    private static final String METHOD = "pagingCleanupMethod";
    // wt.pom.paging: paging logger
    private static final Logger LOGGER = LogR.getLogger("wt.pom.paging");
    // The cleanup method takes a single String argument
    private static final Class[] ARGUMENT_TYPES = { String.class };
    /**
     * The cleanup method's one String argument is always passed as null.
     */
    private static final Object[] ARGUMENTS = { null };

    public static void initialize(WtQueue queue) throws WTException {
	if (LOGGER.isTraceEnabled())
	    LOGGER.trace("PagingQueueDriver.initialize(): queue="+queue);

	// Look for PagingCleanup entries not marked for delete.  A single entry that is
	// ready or waiting to be rescheduled is kept; otherwise all found entries are
	// deleted and a new entry is created.
	QuerySpec qs = new QuerySpec(ScheduleQueueEntry.class);
	qs.appendWhere(
		new SearchCondition(ScheduleQueueEntry.class,
					"targetClass",
					"=",
					CLASSNAME),
		new int[]{0});
	qs.appendAnd();
	qs.appendWhere(
		new SearchCondition(ScheduleQueueEntry.class,
					"thePersistInfo.markForDelete",
					"=",
					0L),
		new int[]{0});

	ScheduleQueueEntry entry = null;
	// Locking the queue and querying it in one transaction keeps two initializers from each
	// creating an entry.
	Transaction transaction = new Transaction();
	try {
	    transaction.start();
	    // Lock queue to prevent concurrent access
	    PersistenceServerHelper.manager.lock(queue,true);

	    QueryResult result = PersistenceServerHelper.manager.query(qs);
	    // Exactly one entry is kept only when its status is READY or RESCHEDULE. A null status
	    // counts as stale. With zero or several entries, all are deleted and one new entry is
	    // created.
	    if (result.size()==1) {
		entry = (ScheduleQueueEntry)result.nextElement();
		// Keep the entry if it is ready or eligible to reschedule.
		StatusInfo info = entry.getStatusInfo();
		if (info==null ||!(info.getCode().equals("READY") || info.getCode().equals("RESCHEDULE")))
		{
		    if (LOGGER.isDebugEnabled())
			LOGGER.debug("PagingQueueDriver.initialize() deleting single: entry="+entry);
		    // delete the entry
		    QueueHelper.manager.deleteEntry(queue, entry);
		    // Make sure remains unassigned
		    entry = null;
		}
		else LOGGER.info("PagingQueueDriver.initialize() found existing");
	    } else {
		// Delete all entries
		for (Enumeration o=result.getEnumeration(); o.hasMoreElements();) {
		    ScheduleQueueEntry staleEntry = (ScheduleQueueEntry)o.nextElement();
		    if (LOGGER.isDebugEnabled())
			LOGGER.debug("PagingQueueDriver.initialize() deleting: entry="+staleEntry);
		    QueueHelper.manager.deleteEntry(queue,staleEntry);
		}
	    }
	    if (entry==null) {
		LOGGER.info("PagingQueueDriver.initialize() creating entry");
		// Admin performs this
		entry = ((ScheduleQueue)queue).addEntry(
		    SessionHelper.manager.getAdministrator(),
		    METHOD,
		    CLASSNAME,
		    ARGUMENT_TYPES,
		    ARGUMENTS,

	            // start in 10 seconds
		    new Timestamp(System.currentTimeMillis()+10*1000));
	    }
	    transaction.commit();
	    // Clearing the reference after commit means the finally block rolls back only when an
	    // exception skipped the commit.
	    transaction = null;
	}
	finally {
	    if (transaction!= null) {
		transaction.rollback();
	    }
	}
	if (LOGGER.isInfoEnabled())
	    LOGGER.info("PagingQueueDriver.initialize(): entry="+entry);
    }

}
