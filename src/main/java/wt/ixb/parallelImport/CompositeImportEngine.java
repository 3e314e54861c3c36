package wt.ixb.parallelImport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import wt.ixb.publicforapps.ImportExecutor;
import wt.ixb.publicforapps.PriorityTransactionRepositories;
import wt.method.MethodContext;
import wt.util.WTException;

/**
 * Imports the repository streams of each priority in turn: the streams of one priority run side
 * by side on at most bucketSize import paths (an {@link ImportEngineImpl} each), the next priority
 * starts when they are all done. Each path calls the complete callback when it is done.
 */
public class CompositeImportEngine implements ImportEngine {

	private final List<PriorityTransactionRepositories> priorityRepositories;

	private final ImportExecutor importExecutor;

	private final boolean singleTransaction;

	private final CompleteCallback completeCallback;

	private final int bucketSize;

	private volatile boolean running;

	private CompositeFuture<Boolean> future;

	public CompositeImportEngine(List<PriorityTransactionRepositories> priorityRepositories, ImportExecutor importExecutor,
			boolean singleTransaction, CompleteCallback completeCallback, int bucketSize) {
		this.priorityRepositories = priorityRepositories;
		this.importExecutor = importExecutor;
		this.singleTransaction = singleTransaction;
		this.completeCallback = completeCallback;
		this.bucketSize = Math.max(1, bucketSize);
	}

	public Boolean call() throws Exception {
		running = true;
		boolean result = true;
		ExecutorService paths = Executors.newFixedThreadPool(bucketSize);
		try {
			for (PriorityTransactionRepositories ptr : priorityRepositories) {
				if (!running) {
					break;
				}
				List<Future<Boolean>> done = new ArrayList<Future<Boolean>>();
				for (IxRespositoryStream stream : ptr.getRepositoryStreams()) {
					final ImportEngineImpl engine = new ImportEngineImpl(stream, importExecutor, singleTransaction, completeCallback, null,
							MethodContext.getContext());
					engine.setParentFuture(future);
					done.add(paths.submit(engine));
				}
				for (Future<Boolean> f : done) {
					result &= Boolean.TRUE.equals(f.get());
				}
			}
		} finally {
			running = false;
			paths.shutdown();
		}
		return result;
	}

	public void stop() throws WTException {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void setParentFuture(CompositeFuture<Boolean> future) {
		this.future = future;
	}
}
