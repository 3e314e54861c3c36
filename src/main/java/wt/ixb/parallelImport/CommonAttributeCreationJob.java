package wt.ixb.parallelImport;

import java.util.concurrent.Callable;

/**
 * A task that creates an object shared by the imported objects (a common attribute's target);
 * run by the current import executor in a transaction of its own, or inline without one.
 */
public class CommonAttributeCreationJob<K> implements Callable<K> {

	private final Callable<K> task;

	public CommonAttributeCreationJob(Callable<K> task) {
		this.task = task;
	}

	public K call() throws Exception {
		return task.call();
	}
}
