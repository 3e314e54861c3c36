// Stand-in for the platform's management interface of the memory monitor: memory use in percent.
package wt.jmx.core.mbeans;

public interface MemoryMonitorMBean {
	/** Heap used, in percent of its maximum (of what is committed when there is no maximum). */
	double getHeapPercentUsage();

	/** Class metadata space used (the permanent generation of older JVMs), in percent. */
	double getPermGenPercentUsage();
}
