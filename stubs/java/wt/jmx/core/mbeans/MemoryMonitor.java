// Stand-in for the platform's memory monitor MBean (com.ptc:wt.subsystem=Monitors,wt.monitorType=Memory,
// registered in every server JVM by its JMX hook): heap and class metadata use from the JVM's memory beans.
package wt.jmx.core.mbeans;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

import javax.management.NotCompliantMBeanException;

import wt.jmx.core.SelfAwareMBean;

public class MemoryMonitor extends SelfAwareMBean implements MemoryMonitorMBean {
	public static final String[][] OBJECT_NAME_POSTFIX = { { "wt.subsystem", "Monitors" }, { "wt.monitorType", "Memory" } };

	public MemoryMonitor() throws NotCompliantMBeanException {
		super(MemoryMonitorMBean.class);
	}

	@Override
	public String[][] getObjectNameSuffix() {
		return OBJECT_NAME_POSTFIX;
	}

	@Override
	public double getHeapPercentUsage() {
		return percent(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
	}

	@Override
	public double getPermGenPercentUsage() {
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			if (pool.getType() == MemoryType.NON_HEAP && (pool.getName().contains("Perm Gen") || pool.getName().equals("Metaspace"))) {
				return percent(pool.getUsage());
			}
		}
		return 0.0;
	}

	private static double percent(MemoryUsage usage) {
		long limit = usage.getMax() > 0 ? usage.getMax() : usage.getCommitted();
		return limit > 0 ? 100.0 * usage.getUsed() / limit : 0.0;
	}
}
