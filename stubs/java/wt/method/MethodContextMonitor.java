// Stand-in for the platform's method context monitor (com.ptc:wt.subsystem=Monitors,wt.monitorType=MethodContexts,
// registered in each method server by its JMX hook): the time the server's method contexts were active, sets of
// captured active contexts, and the error log of a context.
package wt.method;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import wt.jmx.core.SelfAwareMBean;

public class MethodContextMonitor extends SelfAwareMBean implements MethodContextMonitorMBean {
	public static final String[][] OBJECT_NAME_POSTFIX = { { "wt.subsystem", "Monitors" }, { "wt.monitorType", "MethodContexts" } };
	private static final String[] RAW_ITEMS = { "timeMillis", "timeNanos", "totalActiveContextSeconds" };
	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(MethodContextMonitor.class);

	private final Map<Long, MethodContextSet> capturedSets = new ConcurrentHashMap<>();
	private final AtomicLong setIds = new AtomicLong();

	public MethodContextMonitor() throws NotCompliantMBeanException {
		super(MethodContextMonitorMBean.class);
	}

	@Override
	public String[][] getObjectNameSuffix() {
		return OBJECT_NAME_POSTFIX;
	}

	/** The seconds the contexts of this server were active, ended ones and the time so far of running ones. */
	@Override
	public CompositeData getRawStatistics() throws OpenDataException {
		long timeMillis = System.currentTimeMillis();
		long timeNanos = System.nanoTime();
		long activeNanos = MethodContext.getCompletedContextNanos();
		for (MethodContext context : MethodContext.getContexts()) {
			activeNanos += context.mbean.getElapsedTotalNanos();
		}
		CompositeType type = new CompositeType("RawStatistics", "Raw method context statistics", RAW_ITEMS, RAW_ITEMS,
				new OpenType<?>[] { SimpleType.LONG, SimpleType.LONG, SimpleType.DOUBLE });
		return new CompositeDataSupport(type, RAW_ITEMS, new Object[] { timeMillis, timeNanos, activeNanos / 1e9 });
	}

	/** Captures the contexts active now as a set registered beneath this monitor; gives the set's name. */
	@Override
	public ObjectName captureActiveContexts() throws NotCompliantMBeanException {
		long id = setIds.incrementAndGet();
		MethodContextSet set = MethodContextSet.newMethodContextSet(this, id, MethodContext.getContexts());
		capturedSets.put(id, set);
		set.register(this);
		return set.getObjectName();
	}

	/** Drops the captured set of contexts with the given id. */
	public void releaseCapturedContextSet(long id) {
		MethodContextSet set = capturedSets.remove(id);
		if (set != null) {
			set.deregister();
		}
	}

	public void logContextError(MethodContext context) {
		MethodContext.MBean data = context.mbean;
		LOGGER.error("Method context " + data.getId() + " (" + data.getSynopsis() + ", user " + data.getUserName() + ", "
				+ data.getElapsedTotalSeconds() + " s) ended in error", context.server_exception);
	}
}
