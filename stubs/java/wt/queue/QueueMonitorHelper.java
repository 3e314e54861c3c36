// Stand-in for the platform's queue monitor helper: finds queues and tells whether a queue is run
// by this server.
package wt.queue;

import wt.util.WTException;

public class QueueMonitorHelper {
	public static WtQueue getWtQueue(String name, Class queueClass) throws WTException {
		return QueueHelper.manager.getQueue(name, queueClass);
	}

	/** True when the queue is enabled and this server's queue service runs (queues are not split among servers here). */
	public boolean thisQueueThisHost(String name, WtQueue queue) throws WTException {
		return queue != null && queue.isEnabled() && StandardQueueService.getDefault().isStarted();
	}
}
