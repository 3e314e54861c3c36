// Stand-in for the platform's server manager statistics record.
package wt.manager;

import java.io.Serializable;
import java.util.Date;

public class ServerManagerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public Date startDate;
	public int registerServerCalls;
	public int getServerCalls;
	public int reportDeadServerCalls;
	public int getInfoCalls;
	public int serverLaunchCount;
	public long freeMemory;
	public long totalMemory;
	public int numSockets;
	public long bytesIn;
	public long bytesOut;
	public Serializable jmxConnectInfo;
}
