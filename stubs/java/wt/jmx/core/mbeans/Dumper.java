// Stand-in for the platform's dump helper MBean (com.ptc:wt.subsystem=Dumper, registered in every
// server JVM by its JMX hook): sets the heap dump path of the HotSpot diagnostic MBean to
// wt.logs.dir (or the temp dir); reads the attributes of several MBeans in one call.
package wt.jmx.core.mbeans;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.AttributeList;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.QueryExp;

import wt.jmx.core.MBeanRegistry;
import wt.jmx.core.SelfAwareMBean;
import wt.util.jmx.JmxConnectUtil;

public class Dumper extends SelfAwareMBean implements DumperMBean {
	public static final String[][] OBJECT_NAME_POSTFIX = { { "wt.subsystem", "Dumper" } };

	public Dumper() throws NotCompliantMBeanException {
		super(DumperMBean.class);
	}

	@Override
	public String[][] getObjectNameSuffix() {
		return OBJECT_NAME_POSTFIX;
	}

	public static String setupDefaultHeapDumpPath() {
		String dir = System.getProperty("wt.logs.dir", System.getProperty("java.io.tmpdir"));
		try {
			ObjectName hs = new ObjectName("com.sun.management:type=HotSpotDiagnostic");
			ManagementFactory.getPlatformMBeanServer().invoke(hs, "setVMOption", new Object[] { "HeapDumpPath", dir },
					new String[] { String.class.getName(), String.class.getName() });
			return new File(dir).getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/** Per name (a pattern matches several MBeans, narrowed by the query of the same index): each MBean's attributes. */
	@Override
	public Map<ObjectName, AttributeList>[] getAttributes(ObjectName[] names, QueryExp[] queries, String[][] attributeNames) throws Exception {
		return JmxConnectUtil.getAttributes(MBeanRegistry.getMBeanServer(), names, queries, attributeNames);
	}
}
