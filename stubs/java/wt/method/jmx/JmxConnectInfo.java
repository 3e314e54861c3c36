// Stand-in for the platform's JMX connect information of a server JVM.
package wt.method.jmx;

import java.io.Serializable;

public class JmxConnectInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String jvmName;
	private final long startTime;
	private final String remoteJmxUrl;
	private final int localJvmId;

	public JmxConnectInfo(String jvmName, long startTime, String remoteJmxUrl, int localJvmId) {
		this.jvmName = jvmName;
		this.startTime = startTime;
		this.remoteJmxUrl = remoteJmxUrl;
		this.localJvmId = localJvmId;
	}

	public String getJvmName() {
		return jvmName;
	}

	public long getStartTime() {
		return startTime;
	}

	/** The URL to connect to this JVM's MBean server from the same host (the loopback URL). */
	public String getLocalJmxUrl() {
		return remoteJmxUrl;
	}

	public String getRemoteJmxUrl() {
		return remoteJmxUrl;
	}

	public int getLocalJvmId() {
		return localJvmId;
	}

	@Override
	public String toString() {
		return jvmName + " " + remoteJmxUrl;
	}
}
