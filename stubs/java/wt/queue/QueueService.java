// Stand-in for the platform's queue service.
package wt.queue;

import wt.util.WTException;

public interface QueueService {
	WtQueue getQueue(String name, Class queueClass) throws WTException;

	void deleteEntry(WtQueue queue, ScheduleQueueEntry entry) throws WTException;
}
