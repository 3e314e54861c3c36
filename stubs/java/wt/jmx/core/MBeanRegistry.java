// Stand-in for the platform's MBean server access: the JVM's platform MBean server.
package wt.jmx.core;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class MBeanRegistry {
	public static final ObjectName MBEAN_SERVER_DELEGATE_OBJECTNAME;
	static {
		try {
			MBEAN_SERVER_DELEGATE_OBJECTNAME = new ObjectName("JMImplementation:type=MBeanServerDelegate");
		} catch (MalformedObjectNameException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}
}
