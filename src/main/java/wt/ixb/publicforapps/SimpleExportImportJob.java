package wt.ixb.publicforapps;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One piece of a threaded export or import: the objects (or documents) one thread handles,
 * started once the wait latch is released (the jobs of the group before) and counting down the
 * current latch when done, which releases the next group.
 */
public class SimpleExportImportJob<T> {

	private final CountDownLatch waitLatch;

	private final CountDownLatch currentLatch;

	private final List<T> jobs;

	public SimpleExportImportJob(CountDownLatch waitLatch, CountDownLatch currentLatch, List<T> jobs) {
		this.waitLatch = waitLatch;
		this.currentLatch = currentLatch;
		this.jobs = jobs;
	}

	public CountDownLatch getWaitLatch() {
		return waitLatch;
	}

	public CountDownLatch getCurrentLatch() {
		return currentLatch;
	}

	public List<T> getJobs() {
		return jobs;
	}

	@Override
	public String toString() {
		return "SimpleExportImportJob[" + jobs.size() + " objects, wait=" + waitLatch + ", current=" + currentLatch + "]";
	}
}
