package wt.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.queue.ProcessingQueue;

/**
 * Hands out the queues of one queue map in turn (round robin), so indexing work spreads over them.
 */
public class IndexingQueueSelector {
	private final List<ProcessingQueue> queues;
	private int next;

	public IndexingQueueSelector(Collection<ProcessingQueue> queues) {
		this.queues = new ArrayList<>(queues);
	}

	/** The name of the next queue, or null when there are none. */
	public synchronized String getNext() {
		if (queues.isEmpty()) {
			return null;
		}
		ProcessingQueue queue = queues.get(next);
		next = (next + 1) % queues.size();
		return queue.getName();
	}
}
