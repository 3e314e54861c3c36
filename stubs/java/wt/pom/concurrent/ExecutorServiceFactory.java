// Stand-in for the platform's factory of executor services for server work done by several threads.
package wt.pom.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import wt.method.MethodContext;
import wt.session.SessionContext;

public class ExecutorServiceFactory {
	private static final ExecutorServiceFactory DEFAULT = new ExecutorServiceFactory();

	public static ExecutorServiceFactory getDefault() {
		return DEFAULT;
	}

	/**
	 * A pool of the given number of threads; with inheritContexts its tasks run in the caller's
	 * session and with a copy of the caller's method context.
	 */
	public ExecutorService newExecutorService(int threads, boolean inheritContexts) {
		ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, threads));
		return inheritContexts ? new MultipleTransactionConnectionExecutorService(pool, SessionContext.getContext(), MethodContext.getContext()) : pool;
	}

	/** Submits every task and returns their futures in the tasks' order. */
	public static <T> List<Future<T>> submitAll(ExecutorService executor, Collection<? extends Callable<T>> tasks) {
		List<Future<T>> futures = new ArrayList<>(tasks.size());
		for (Callable<T> task : tasks) {
			futures.add(executor.submit(task));
		}
		return futures;
	}
}
