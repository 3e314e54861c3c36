// Stand-in for the platform's queue helper.
package wt.queue;

public class QueueHelper {
	public static final QueueService manager = StandardQueueService.getDefault();
}
