package wt.ixb.importPreprocessor;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import wt.facade.ixb.IxbDocument;
import wt.ixb.parallelImport.BatchStatus;
import wt.ixb.parallelImport.Dispatcher;
import wt.ixb.parallelImport.FetchResult;
import wt.ixb.parallelImport.FetchStatus;
import wt.ixb.parallelImport.ImportThread;
import wt.ixb.parallelImport.IxRespositoryStream;

/**
 * Hands the batches of a reservoir to the import threads in buckets of at most bucketSize
 * documents. A batch's buckets go out side by side; a thread that asks while the last buckets of
 * a batch are still being imported gets a token to wait on, released when the batch is done and
 * the next one opens. When all batches are done every fetch says the operation is complete.
 */
public class BatchDispatcher implements Dispatcher {

	private final IxRespositoryStream reservoir;

	private final int bucketSize;

	private int nextBatch;

	private final LinkedList<List<IxbDocument>> pending = new LinkedList<List<IxbDocument>>();

	/** thread -> the bucket it is importing */
	private final Map<ImportThread, List<IxbDocument>> inProgress = new IdentityHashMap<ImportThread, List<IxbDocument>>();

	private CountDownLatch batchDone = new CountDownLatch(1);

	public BatchDispatcher(IxRespositoryStream reservoir, int bucketSize) {
		this.reservoir = reservoir;
		this.bucketSize = Math.max(1, bucketSize);
		openNextBatch();
	}

	public synchronized FetchResult fetch(ImportThread thread) {
		if (pending.isEmpty() && inProgress.isEmpty()) {
			return new FetchResult(FetchStatus.Fetched, BatchStatus.OperationComplete, null);
		}
		if (pending.isEmpty()) {
			return new FetchResult(FetchStatus.TokenIssued, BatchStatus.InProgress, batchDone);
		}
		List<IxbDocument> bucket = pending.removeFirst();
		inProgress.put(thread, bucket);
		thread.setArtifacts(new ArrayList<IxbDocument>(bucket));
		return new FetchResult(FetchStatus.Fetched, BatchStatus.InProgress, null);
	}

	public synchronized void setBucketAsCompleted(ImportThread thread) {
		inProgress.remove(thread);
		if (pending.isEmpty() && inProgress.isEmpty()) {
			openNextBatch();
			CountDownLatch done = batchDone;
			batchDone = new CountDownLatch(1);
			done.countDown();
		}
	}

	public IxRespositoryStream getReservoir() {
		return reservoir;
	}

	/** Splits the next non-empty batch into buckets; none left leaves nothing pending. */
	private void openNextBatch() {
		List<ImportBatch> batches = reservoir.getAllImportBatches();
		while (pending.isEmpty() && nextBatch < batches.size()) {
			List<IxbDocument> docs = batches.get(nextBatch++).getIxbDocuments();
			for (int i = 0; i < docs.size(); i += bucketSize) {
				pending.add(new ArrayList<IxbDocument>(docs.subList(i, Math.min(docs.size(), i + bucketSize))));
			}
		}
	}
}
