// Stand-in for the platform's periodic garbage collector.
package wt.util;

public class GarbageCollector implements Runnable {
	private final int intervalSeconds;

	public GarbageCollector(int intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}

	/** Collects and sleeps for the interval, forever; returns at once for a non-positive interval. */
	public void run() {
		if (intervalSeconds <= 0) {
			return;
		}
		while (true) {
			gcAndSleep();
		}
	}

	public void gcAndSleep() {
		System.gc();
		try {
			Thread.sleep(intervalSeconds * 1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
