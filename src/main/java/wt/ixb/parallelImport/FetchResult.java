package wt.ixb.parallelImport;

import java.util.concurrent.CountDownLatch;

/**
 * What the dispatcher answered a fetch with.
 */
public class FetchResult {

	public final FetchStatus fetchStatus;

	private final BatchStatus batchStatus;

	private final CountDownLatch token;

	public FetchResult(FetchStatus fetchStatus, BatchStatus batchStatus, CountDownLatch token) {
		this.fetchStatus = fetchStatus;
		this.batchStatus = batchStatus;
		this.token = token;
	}

	public BatchStatus getBatchStatus() {
		return batchStatus;
	}

	/** Counted down when the thread may fetch again; only set with TokenIssued. */
	public CountDownLatch getToken() {
		return token;
	}
}
