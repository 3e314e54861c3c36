/*
 * Reads chart datasets from a server manager and method server that are really running, over JMX.
 * datasetsFromTheRunningServers starts both processes with a trimmed list of start objects and
 * finds the method server's display name. It then passes host, process and display-name strings to
 * several DataSources methods and checks series keys and values.
 * capturedContextsAreRegisteredUntilRemoved works in-process: it captures the active method
 * contexts as MBeans and removes them again.
 */
package wt.jfreechart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;

import wt.jmx.core.MBeanRegistry;
import wt.manager.Servers;
import wt.manager.jmx.MethodServerMProxyMBean;
import wt.method.MethodContext;
import wt.method.MethodContextMonitor;
import wt.util.jmx.JmxConnectUtil;

/** Chart datasets read over JMX from the running server manager and method server. */
class DataSourcesJobTest {
	@Test
	void datasetsFromTheRunningServers() throws Exception {
		try (Servers servers = new Servers()) {
			// only the method server's own start objects: the container service is not started here
			java.nio.file.Files.writeString(servers.codebase.resolve("wt.properties"),
				"\nwt.method.loadObjects=wt.method.ClusterMonitor wt.method.jmx.LogTableCleaner\n", java.nio.file.StandardOpenOption.APPEND);
			servers.startBoth();
			String methodServer;
			try (JMXConnector c = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
				MBeanServerConnection mbs = c.getMBeanServerConnection();
				// The first MethodServerData MBean gives the display name that later series keys
				// are built from.
				ObjectName data = mbs.queryNames(new ObjectName("com.ptc:wt.type=MethodServerData,*"), null).iterator().next();
				methodServer = (String) mbs.getAttribute(data, "DisplayName");
				MethodServerMProxyMBean proxy = MBeanServerInvocationHandler.newProxyInstance(mbs,
					new ObjectName("com.ptc:wt.processGroup=MethodServers"), MethodServerMProxyMBean.class, false);
				Map<String, Object> uptimes = proxy.getAttributesFromAllLocalMethodServers(new ObjectName("java.lang:type=Runtime"),
					new String[] { "Uptime" });
				// Exactly one method server is running, so the map has one entry, keyed by its
				// display name.
				assertEquals(1, uptimes.size());
				assertTrue(uptimes.get(methodServer) instanceof javax.management.AttributeList, uptimes.toString());
			}

			// The padded host still gives a SystemLoadAverage series as series 0.
			XYDataset load = DataSources.getSmSystemLoadAverage(new String[] { " 127.0.0.1 " });
			assertEquals("SystemLoadAverage", load.getSeriesKey(0));

			// GC times of the method server: one series per collector and a Total, at the sample's time (start time + uptime)
			TableXYDataset msGc = (TableXYDataset) DataSources.getGCTimeData(new String[] { "127.0.0.1", " ", methodServer, "0" });
			TableXYDataset smGc = (TableXYDataset) DataSources.getGCTimeData(new String[] { "127.0.0.1", "", "", "0" });
			// The last series is Total. At sample 0 it must equal the sum of the collector series
			// before it.
			int last = msGc.getSeriesCount() - 1;
			assertEquals("Total", msGc.getSeriesKey(last));
			double sum = 0;
			for (int i = 0; i < last; i++) {
				sum += msGc.getYValue(i, 0);
			}
			assertEquals(sum, msGc.getYValue(last, 0));
			// The x value is the sample time, start time plus uptime, so it must lie within 60000
			// ms of now.
			assertTrue(Math.abs(System.currentTimeMillis() - smGc.getXValue(0, 0)) < 60000, "sampled now: " + smGc.getXValue(0, 0));

			// through the Dumper and memory monitor MBeans of each method server
			XYDataset cpu = DataSources.getSmMethodServersCpuTime(new String[] { "ServerManager@127.0.0.1" });
			assertEquals(methodServer + "@127.0.0.1:Procs", cpu.getSeriesKey(0));
			// Both processes run on this machine, so the method server reports the same processor
			// count as this JVM.
			assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getYValue(0, 0));
			// The "permGen" argument yields a memory percentage, which must lie above 0 and at
			// most 100.
			TableXYDataset metaspace = (TableXYDataset) DataSources.getSmMethodServersPercMemUsage(new String[] { "ServerManager@127.0.0.1", "permGen" });
			assertEquals(methodServer + "@127.0.0.1", metaspace.getSeriesKey(0));
			assertTrue(metaspace.getYValue(0, 0) > 0 && metaspace.getYValue(0, 0) <= 100, String.valueOf(metaspace.getYValue(0, 0)));

			// the time the method server's contexts were active, from its method context monitor
			XYDataset contexts = DataSources.getSmAverageActiveMethodContexts(new String[] { "ServerManager@127.0.0.1" });
			// Series 1 carries the total active context seconds, which must be positive after
			// start-up.
			assertEquals(methodServer + "@127.0.0.1:totalActiveContextSeconds", contexts.getSeriesKey(1));
			assertTrue(contexts.getYValue(1, 0) > 0, String.valueOf(contexts.getYValue(1, 0)));
		}
	}

	@Test
	void capturedContextsAreRegisteredUntilRemoved() throws Exception {
		// Creating a context ensures at least one is active; the finally block unregisters it even
		// if an assertion fails.
		MethodContext context = new MethodContext((String) null, null);
		try {
			ObjectName set = new MethodContextMonitor().captureActiveContexts();
			MBeanServer mbs = MBeanRegistry.getMBeanServer();
			assertEquals(MethodContext.getActiveCount(), mbs.getAttribute(set, "ContextCount"));
			// The query matches the set's own MBean plus one MBean per active context.
			assertEquals(1 + MethodContext.getActiveCount(), mbs.queryNames(new ObjectName(set + ",*"), null).size(), "the set and its contexts");
			// Removing the set also unregisters every context MBean under it.
			mbs.invoke(set, "remove", null, null);
			assertTrue(mbs.queryNames(new ObjectName(set + ",*"), null).isEmpty());
		} finally {
			context.unregister();
		}
	}
}
