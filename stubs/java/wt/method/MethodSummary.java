// Stand-in for the platform's periodic method call summary: every interval it logs the calls,
// their mean time and the peak of active contexts seen since the last summary.
package wt.method;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

class MethodSummary implements Runnable {
	private static final Logger logger = LogR.getLogger("wt.method.server.summary");
	private final int intervalSeconds;
	private long calls;
	private long nanos;
	private int peakActive;

	MethodSummary(int intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}

	synchronized void add(long startNanos, long doneNanos, int active) {
		calls++;
		nanos += doneNanos - startNanos;
		peakActive = Math.max(peakActive, active);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(intervalSeconds * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				logger.info("Method calls = " + calls + ", mean ms = " + (calls > 0 ? nanos / calls / 1000000.0 : 0.0)
						+ ", peak active contexts = " + peakActive);
				calls = 0;
				nanos = 0;
				peakActive = 0;
			}
		}
	}
}
