// Stand-in for the platform's JMX hook of a server JVM: starts the JVM's RMI JMX connector
// server (once) on the host from the settings, makes the maker's JMX client protocols known, registers
// the JVM's standard MBeans (Dumper, MemoryMonitor; in a method server its MethodContextMonitor) and gives
// its connect information.
package wt.method.jmx;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import wt.jmx.core.MBeanRegistry;
import wt.jmx.core.mbeans.Dumper;
import wt.jmx.core.mbeans.MemoryMonitor;
import wt.util.WTProperties;

public final class Hook {
	private static JMXConnectorServer connectorServer;
	private static JmxConnectInfo info;

	public static synchronized JmxConnectInfo getJmxConnectInfo() throws Exception {
		if (info == null) {
			WTProperties p = WTProperties.getLocalProperties();
			String host = p.getProperty("java.rmi.server.hostname", "127.0.0.1");
			JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi://" + host),
					null, MBeanRegistry.getMBeanServer());
			cs.start();
			connectorServer = cs;
			RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
			info = new JmxConnectInfo(rt.getName(), rt.getStartTime(), cs.getAddress().toString(),
					p.getProperty("wt.jvm.id", -1));
			// the maker's JMX client protocols (service:jmx:ptchttp, com.ptc.jmx.client.ptchttp.ClientProvider)
			if (System.getProperty("jmx.remote.protocol.provider.pkgs") == null) {
				System.setProperty("jmx.remote.protocol.provider.pkgs", "com.ptc.jmx.client");
			}
			// the standard MBeans of every server JVM
			new Dumper().register();
			new MemoryMonitor().register();
			if (wt.method.RemoteMethodServer.ServerFlag) {
				wt.method.MethodContext.monitor = new wt.method.MethodContextMonitor();
				wt.method.MethodContext.monitor.register();
			}
		}
		return info;
	}

	public static synchronized void stop() throws Exception {
		if (connectorServer != null) {
			connectorServer.stop();
			connectorServer = null;
			info = null;
		}
	}
}
