// Stand-in for the platform's JMX connection helper: connects to the JMX connector server whose
// address a JmxConnectInfo carries.
package wt.util.jmx;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import wt.manager.RemoteServerManager;
import wt.manager.ServerManagerInfo;
import wt.method.jmx.JmxConnectInfo;

public class JmxConnectUtil {
	public static JMXConnector getLocalConnector(JmxConnectInfo info) throws IOException {
		if (info == null || info.getRemoteJmxUrl() == null) {
			throw new IOException("No JMX connect information");
		}
		return JMXConnectorFactory.connect(new JMXServiceURL(info.getRemoteJmxUrl()));
	}

	/** Connects to the JMX server of the server manager named in the settings. */
	public static JMXConnector getDefaultServerManagerLocalConnector() throws IOException {
		ServerManagerInfo info = RemoteServerManager.getDefault().getInfo();
		return getLocalConnector((JmxConnectInfo) info.jmxConnectInfo);
	}

	/**
	 * Connects to a server of the server manager named in the settings: the method server whose
	 * display name or name is the conceptual key (or, without one, the server key), else the server
	 * manager itself.
	 */
	static JMXConnector getServerConnector(String conceptualKey, String serverConceptualKey) throws Exception {
		String key = conceptualKey != null ? conceptualKey : serverConceptualKey;
		JMXConnector sm = getDefaultServerManagerLocalConnector();
		if (key == null) {
			return sm;
		}
		try {
			MBeanServerConnection c = sm.getMBeanServerConnection();
			for (ObjectName n : c.queryNames(new ObjectName("com.ptc:wt.type=MethodServerData,*"), null)) {
				if (key.equals(c.getAttribute(n, "DisplayName")) || key.equals(c.getAttribute(n, "Name"))) {
					String url = (String) c.getAttribute(n, "RemoteJmxUrl");
					sm.close();
					return JMXConnectorFactory.connect(new JMXServiceURL(url));
				}
			}
		} catch (Exception e) {
			sm.close();
			throw e;
		}
		return sm;
	}

	/** The attributes of one MBean of a server (see getServerConnector). */
	public static AttributeList getAttributesFromServer(String host, String conceptualKey, String serverConceptualKey, Long jmxTimeout,
			ObjectName name, String[] attributeNames) throws Exception {
		try (JMXConnector connector = getServerConnector(conceptualKey, serverConceptualKey)) {
			return connector.getMBeanServerConnection().getAttributes(name, attributeNames);
		}
	}

	/** Per requested name (a pattern matches several MBeans): the requested attributes of each MBean of a server. */
	@SuppressWarnings("unchecked")
	public static Map<ObjectName, AttributeList>[] getAttributesFromServer(String host, String conceptualKey, String serverConceptualKey,
			Long jmxTimeout, ObjectName[] names, QueryExp[] queries, String[][] attributeNames) throws Exception {
		try (JMXConnector connector = getServerConnector(conceptualKey, serverConceptualKey)) {
			return getAttributes(connector.getMBeanServerConnection(), names, queries, attributeNames);
		}
	}

	@SuppressWarnings("unchecked")
	public static Map<ObjectName, AttributeList>[] getAttributes(MBeanServerConnection c, ObjectName[] names, QueryExp[] queries,
			String[][] attributeNames) throws Exception {
		Map<ObjectName, AttributeList>[] result = new Map[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = new LinkedHashMap<>();
			for (ObjectName n : c.queryNames(names[i], queries == null ? null : queries[i])) {
				result[i].put(n, c.getAttributes(n, attributeNames[i]));
			}
		}
		return result;
	}
}
