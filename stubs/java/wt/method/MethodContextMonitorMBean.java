// Stand-in for the platform's management interface of the method context monitor.
package wt.method;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

public interface MethodContextMonitorMBean {
	CompositeData getRawStatistics() throws OpenDataException;

	ObjectName captureActiveContexts() throws NotCompliantMBeanException;
}
