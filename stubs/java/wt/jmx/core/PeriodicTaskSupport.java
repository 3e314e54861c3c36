// Stand-in for the platform's periodic task base: runs createTask()'s task every interval on a
// daemon timer once started.
package wt.jmx.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicTaskSupport {
	private final String name;
	private volatile int intervalSeconds;
	private volatile int firstDelaySeconds = -1;
	private ScheduledExecutorService executor;
	private ScheduledFuture<?> future;

	protected PeriodicTaskSupport(String name, int intervalSeconds) {
		this.name = name;
		this.intervalSeconds = intervalSeconds;
	}

	/** A task named name, every intervalSeconds, the first run after firstDelaySeconds; its thread is a daemon. */
	protected PeriodicTaskSupport(String name, boolean daemon, int intervalSeconds, int firstDelaySeconds, boolean fixedDelay) {
		this(name, intervalSeconds);
		this.firstDelaySeconds = firstDelaySeconds;
	}

	/** Delay of the first run after start (the interval when not set). */
	public void setFirstExecutionDelaySeconds(int seconds) {
		firstDelaySeconds = seconds;
	}

	protected abstract Runnable createTask();

	public synchronized void start() {
		if (future != null || intervalSeconds <= 0) {
			return;
		}
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			});
		}
		future = executor.scheduleWithFixedDelay(createTask(), firstDelaySeconds >= 0 ? firstDelaySeconds : intervalSeconds, intervalSeconds,
				TimeUnit.SECONDS);
	}

	public synchronized void stop() {
		if (future != null) {
			future.cancel(false);
			future = null;
		}
	}

	public int getTaskIntervalSeconds() {
		return intervalSeconds;
	}

	/** A changed interval reschedules a started task (its first run after the first delay). */
	public synchronized void setTaskIntervalSeconds(int seconds) {
		if (seconds == intervalSeconds) {
			return;
		}
		intervalSeconds = seconds;
		if (future != null) {
			stop();
			start();
		}
	}
}
