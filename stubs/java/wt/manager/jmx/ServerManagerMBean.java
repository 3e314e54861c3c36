// Stand-in for the platform's server manager management interface.
package wt.manager.jmx;

import java.util.Date;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

public interface ServerManagerMBean {
	String SERVER_MANAGER_ADDED_NOTIF = "wt.manager.serverManagerAdded";
	String SERVER_MANAGER_REMOVED_NOTIF = "wt.manager.serverManagerRemoved";
	String SERVER_MANAGER_BECAME_MASTER_NOTIF = "wt.manager.becameMaster";
	String SERVER_MANAGER_BECAME_SLAVE_NOTIF = "wt.manager.becameSlave";

	Date getStartDate();

	int getRegisterServerCalls();

	int getGetServerCalls();

	int getReportDeadServerCalls();

	int getGetInfoCalls();

	int getServerLaunchCount();

	int getSlaveServerManagers();

	String[] getSlaveServerManagerNames();

	String getMasterServerManagerName();

	boolean isCacheMaster();

	CompositeData[] getAllServerManagerInfos() throws OpenDataException;

	String getName();

	String getJmxServiceURL();

	int getSlavePingIntervalSeconds();

	void setSlavePingIntervalSeconds(int intervalSeconds);

	void resetAllCaches() throws Exception;
}
