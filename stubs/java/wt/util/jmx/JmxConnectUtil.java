// Stand-in for the platform's JMX connection helper: connects to the JMX connector server whose
// address a JmxConnectInfo carries.
package wt.util.jmx;

import java.io.IOException;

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
}
