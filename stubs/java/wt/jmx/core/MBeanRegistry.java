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

	/** "k1=v1,k2=v2" of the key/value pairs. */
	public static String getPropString(String[][] props) {
		StringBuilder sb = new StringBuilder();
		for (String[] kv : props) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(kv[0]).append('=').append(kv[1]);
		}
		return sb.toString();
	}

	/** "domain:k=v,..." of the name followed by the given key/value pairs. */
	public static String getPostfixedObjectNameString(ObjectName name, String[][] postfix) {
		StringBuilder sb = new StringBuilder(name.getCanonicalName());
		for (String[] kv : postfix) {
			sb.append(',').append(kv[0]).append('=').append(kv[1]);
		}
		return sb.toString();
	}

	/**
	 * Registers the object under the name, as a standard MBean of its first interface named
	 * "...MBean"; gives the name, or null when registration fails.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ObjectName registerMBean(Object mbean, String name) {
		try {
			ObjectName on = new ObjectName(name);
			Object registered = mbean;
			for (Class<?> c = mbean.getClass(); c != null && registered == mbean; c = c.getSuperclass()) {
				for (Class<?> i : c.getInterfaces()) {
					if (i.getName().endsWith("MBean")) {
						registered = new javax.management.StandardMBean(mbean, (Class) i);
						break;
					}
				}
			}
			return getMBeanServer().registerMBean(registered, on).getObjectName();
		} catch (Exception e) {
			return null;
		}
	}

	public static void unregisterMBean(ObjectName name) {
		if (name == null) {
			return;
		}
		try {
			getMBeanServer().unregisterMBean(name);
		} catch (Exception e) {
			// not registered
		}
	}
}
