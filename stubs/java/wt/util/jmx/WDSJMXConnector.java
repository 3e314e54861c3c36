// Stand-in for the platform's JMX connector to the directory server: connects to the JMX service
// URL of the setting wt.wds.jmx.url; an installation without one has no directory server JMX.
package wt.util.jmx;

import java.io.IOException;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import wt.util.WTProperties;

public class WDSJMXConnector {
	public static JMXConnector getWDSJMXConnector() throws IOException {
		String url = WTProperties.getLocalProperties().getProperty("wt.wds.jmx.url");
		if (url == null) {
			throw new IOException("No directory server JMX URL (wt.wds.jmx.url)");
		}
		return JMXConnectorFactory.connect(new JMXServiceURL(url));
	}
}
