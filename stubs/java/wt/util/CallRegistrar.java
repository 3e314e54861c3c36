// Stand-in for the platform's call statistics: counts calls and their time.
package wt.util;

import java.util.concurrent.atomic.AtomicLong;

public class CallRegistrar {
	private final AtomicLong calls = new AtomicLong();
	private final AtomicLong nanos = new AtomicLong();

	public long startCallNanos() {
		calls.incrementAndGet();
		return System.nanoTime();
	}

	public void endCallNanos(long startNanos) {
		nanos.addAndGet(System.nanoTime() - startNanos);
	}

	public long getCalls() {
		return calls.get();
	}

	public long getElapsedNanos() {
		return nanos.get();
	}
}
