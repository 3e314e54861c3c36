package wt.fv;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Measures the steps of a long vault operation (revaulting): endTimer logs the time since the
 * last startTimer with the step's name.
 */
public class FvTimer {
	private static final Logger logger = LogR.getLogger("wt.fv.FvTimer");

	private long start = System.currentTimeMillis();

	public void startTimer() {
		start = System.currentTimeMillis();
	}

	/**
	 * Logs the step and the milliseconds it took, and returns them.
	 */
	public long endTimer(String step) {
		long elapsed = System.currentTimeMillis() - start;
		logger.info(step + ": " + elapsed + " ms");
		return elapsed;
	}
}
