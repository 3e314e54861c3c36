// Stand-in for the platform's management interface of one method server seen from its server
// manager (descriptions in MethodServerDataMBeanResource).
package wt.manager.jmx;

import java.util.Date;

public interface MethodServerDataMBean {
	String getName();

	String getDisplayName();

	String getJvmId();

	Date getStartDate();

	String getRemoteJmxUrl();

	void stopMethodServer() throws Exception;
}
