// Stand-in for the platform's dump helper: sets the heap dump path of the HotSpot diagnostic
// MBean to wt.logs.dir (or the temp dir) and returns it.
package wt.jmx.core.mbeans;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.ObjectName;

public class Dumper {
	public static final String[][] OBJECT_NAME_POSTFIX = { { "wt.subsystem", "Dumper" } };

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
}
