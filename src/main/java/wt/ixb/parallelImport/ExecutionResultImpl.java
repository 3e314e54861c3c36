package wt.ixb.parallelImport;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Futures of tasks run on an executor of their own; closing shuts the executor down (tasks still
 * running finish).
 */
public class ExecutionResultImpl implements ExecutionResultIfc {

	private final ExecutorService executor;

	private final List<Future<Boolean>> futures;

	public ExecutionResultImpl(ExecutorService executor, List<Future<Boolean>> futures) {
		this.executor = executor;
		this.futures = futures;
	}

	public List<Future<Boolean>> getFutures() {
		return futures;
	}

	public void close() {
		if (executor != null) {
			executor.shutdown();
		}
	}
}
