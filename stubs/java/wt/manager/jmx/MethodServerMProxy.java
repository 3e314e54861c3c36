// Stand-in for the platform's proxy of method servers in the server manager's MBean server: one
// MethodServerData MBean (com.ptc:wt.type=MethodServerData,wt.methodServer=<display name>) per
// registered method server.
package wt.manager.jmx;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import wt.jmx.core.MBeanRegistry;
import wt.jmx.core.SelfAwareMBean;
import wt.method.MethodServer;
import wt.method.MethodServerInfo;
import wt.method.jmx.JmxConnectInfo;

public final class MethodServerMProxy extends SelfAwareMBean implements MethodServerMProxyMBean {
	private static final Map<MethodServer, MethodServerData> servers = new ConcurrentHashMap<>();

	private MethodServerMProxy() throws NotCompliantMBeanException {
		super(MethodServerMProxyMBean.class);
	}

	public static MethodServerMProxy newMethodServerMProxy() {
		try {
			return new MethodServerMProxy();
		} catch (NotCompliantMBeanException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public int getMethodServerCount() {
		return servers.size();
	}

	public String[] getMethodServerNames() {
		ArrayList<String> names = new ArrayList<>();
		servers.values().forEach(d -> names.add(d.getDisplayName()));
		return names.toArray(new String[0]);
	}

	/** Registered as com.ptc:wt.processGroup=MethodServers, the name its clients use. */
	@Override
	public String[][] getObjectNameSuffix() {
		return new String[][] { { "wt.processGroup", "MethodServers" } };
	}

	private interface ServerCall {
		Object call(MBeanServerConnection c) throws Exception;
	}

	/** The call on each method server's MBean server, by display name; a failure is that server's result. */
	private static Map<String, Object> inAllServers(ServerCall call) {
		Map<String, Object> results = new TreeMap<>();
		for (MethodServerData d : servers.values()) {
			Object result;
			try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(d.getRemoteJmxUrl()))) {
				result = call.call(connector.getMBeanServerConnection());
			} catch (Exception e) {
				result = e;
			}
			results.put(d.getDisplayName(), result);
		}
		return results;
	}

	public Map<String, Object> getAttributesFromAllLocalMethodServers(ObjectName name, String[] attributeNames) {
		return inAllServers(c -> {
			if (!name.isPattern()) {
				return c.getAttributes(name, attributeNames);
			}
			Map<String, Object> byName = new TreeMap<>();
			for (ObjectName n : c.queryNames(name, null)) {
				byName.put(n.toString(), c.getAttributes(n, attributeNames));
			}
			return byName;
		});
	}

	public Map<String, Object> getAttributesFromAllClusterMethodServers(ObjectName name, String[] attributeNames) {
		Map<String, Object> results = new TreeMap<>();
		String jvm = java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
		results.put("ServerManager" + jvm.substring(jvm.indexOf('@')), getAttributesFromAllLocalMethodServers(name, attributeNames));
		return results;
	}

	public Map<String, Object> invokeInfoOpInAllLocalMethodServers(ObjectName name, String operationName, Object[] params, String[] signature) {
		return inAllServers(c -> c.invoke(name, operationName, params, signature));
	}

	/** This installation's cluster has the one server manager of the settings: the operation runs here. */
	public Object invokeInfoOpInServerManager(String serverManager, ObjectName name, String operationName, Object[] params, String[] signature)
			throws Exception {
		return MBeanRegistry.getMBeanServer().invoke(name, operationName, params, signature);
	}

	static void registerServer(String serverName, MethodServer server) throws RemoteException, IOException {
		MethodServerInfo info = server.getInfo();
		MethodServerData data;
		try {
			data = new MethodServerData(serverName, server, info);
			data.register();
		} catch (Exception e) {
			throw new IOException(e);
		}
		servers.put(server, data);
	}

	static void removeServer(MethodServer server) {
		MethodServerData data = servers.remove(server);
		if (data != null) {
			try {
				data.unregister();
			} catch (Exception e) {
				// already gone
			}
		}
	}

	static final class MethodServerData extends SelfAwareMBean implements MethodServerDataMBean {
		private final String name;
		private final MethodServer server;
		private final MethodServerInfo info;

		MethodServerData(String name, MethodServer server, MethodServerInfo info) throws NotCompliantMBeanException {
			super(MethodServerDataMBean.class);
			this.name = name;
			this.server = server;
			this.info = info;
		}

		@Override
		public String[][] getObjectNameSuffix() {
			return new String[][] { { "wt.type", "MethodServerData" }, { "wt.methodServer", ObjectName.quote(getDisplayName()) } };
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			JmxConnectInfo jci = (JmxConnectInfo) info.jmxConnectInfo;
			return jci != null && jci.getLocalJvmId() >= 0 ? name + "." + jci.getLocalJvmId() : name + "@" + getJvmId();
		}

		public String getJvmId() {
			JmxConnectInfo jci = (JmxConnectInfo) info.jmxConnectInfo;
			return jci != null ? jci.getJvmName() : null;
		}

		public Date getStartDate() {
			return info.startDate;
		}

		public String getRemoteJmxUrl() {
			JmxConnectInfo jci = (JmxConnectInfo) info.jmxConnectInfo;
			return jci != null ? jci.getRemoteJmxUrl() : null;
		}

		public void stopMethodServer() throws Exception {
			server.stop();
		}
	}
}
