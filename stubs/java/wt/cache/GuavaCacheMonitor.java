// Stand-in for the platform's management interface of a Guava cache monitor.
package wt.cache;

public interface GuavaCacheMonitor {
	long getSize();

	int getCleanupIntervalSeconds();

	void setCleanupIntervalSeconds(int seconds);
}
