// Stand-in for the platform's monitor of a Guava cache: its size, and the periodic clean-up that
// evicts expired entries.
package wt.cache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.management.NotCompliantMBeanException;

import com.google.common.cache.Cache;

import wt.jmx.core.SelfAwareMBean;

public class GuavaCacheMonitorMBean extends SelfAwareMBean implements GuavaCacheMonitor {
	private static final ScheduledExecutorService cleaner = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "GuavaCacheCleanup");
		t.setDaemon(true);
		return t;
	});

	private final Cache<?, ?> cache;
	private int cleanupIntervalSeconds;
	private ScheduledFuture<?> cleanup;

	public GuavaCacheMonitorMBean(Cache<?, ?> cache) throws NotCompliantMBeanException {
		super(GuavaCacheMonitor.class);
		this.cache = cache;
	}

	@Override
	public long getSize() {
		return cache.size();
	}

	@Override
	public synchronized int getCleanupIntervalSeconds() {
		return cleanupIntervalSeconds;
	}

	@Override
	public synchronized void setCleanupIntervalSeconds(int seconds) {
		if (cleanup != null) {
			cleanup.cancel(false);
			cleanup = null;
		}
		cleanupIntervalSeconds = seconds;
		if (seconds > 0) {
			cleanup = cleaner.scheduleWithFixedDelay(cache::cleanUp, seconds, seconds, TimeUnit.SECONDS);
		}
	}
}
