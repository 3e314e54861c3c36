// Stand-in for the platform's proxy of method servers in the server manager's MBean server: one
// MethodServerData MBean (com.ptc:wt.type=MethodServerData,wt.methodServer=<display name>) per
// registered method server.
package wt.manager.jmx;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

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
