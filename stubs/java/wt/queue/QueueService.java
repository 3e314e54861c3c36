// Stand-in for the platform's queue service.
package wt.queue;

import wt.util.WTException;

public interface QueueService {
	WtQueue getQueue(String name, Class queueClass) throws WTException;

	void deleteEntry(WtQueue queue, ScheduleQueueEntry entry) throws WTException;

	ProcessingQueue getQueue(String name) throws WTException;

	ProcessingQueue createQueue(String name) throws WTException;

	ProcessingQueue createQueue(String name, boolean enabled) throws WTException;

	boolean isActive(WtQueue queue) throws WTException;

	void startQueue(WtQueue queue) throws WTException;

	void deleteEntries(WtQueue queue) throws WTException;

	void setInterval(ProcessingQueue queue, long interval) throws WTException;

	void setExceptionRetries(WtQueue queue, String retries) throws WTException;

	/** The entries of the schedule queue. */
	java.util.Enumeration queueEntries(ScheduleQueue queue) throws WTException;
}
