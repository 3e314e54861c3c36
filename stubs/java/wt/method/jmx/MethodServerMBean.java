// Stand-in for the platform's method server management interface.
package wt.method.jmx;

import java.util.Date;

public interface MethodServerMBean {
	String METHOD_SERVER_READY_NOTIF_TYPE = "wt.method.server.ready";

	String getServiceName();

	String getDisplayName();

	Date getStartDate();

	int getTotalInvokeCalls();

	String getJmxServiceURL();

	int getLocalJvmId();

	int getActiveContexts();

	int getTotalContexts();

	int getDatabaseConnections();

	boolean isReady();
}
