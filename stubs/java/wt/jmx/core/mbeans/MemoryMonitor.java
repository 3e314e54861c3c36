// Stand-in for the platform's memory monitor MBean: only its object name postfix is used here.
package wt.jmx.core.mbeans;

public class MemoryMonitor {
	public static final String[][] OBJECT_NAME_POSTFIX = { { "wt.subsystem", "Monitors" }, { "wt.monitorType", "Memory" } };
}
