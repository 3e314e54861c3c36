// Stand-in base of the platform's server monitors: every wt.manager.monitor.pingInterval seconds
// (default 60) it pings the servers registered with the local server manager and reports the
// ones that do not answer.
package wt.manager;

import java.rmi.Remote;

import wt.util.WTProperties;

abstract class ServerMonitor implements Runnable {
	protected final WTProperties props;
	private final int interval;

	ServerMonitor() throws Exception {
		props = WTProperties.getLocalProperties();
		interval = props.getProperty("wt.manager.monitor.pingInterval", 60);
		Thread t = new Thread(this, getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		while (interval > 0) {
			try {
				Thread.sleep(interval * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			ServerManagerImpl sm = ServerManagerImpl.getLocalInstance();
			if (sm != null) {
				for (String name : sm.getServerNames()) {
					for (Object o : sm.getAllServers(name)) {
						if (o instanceof ManagedServer) {
							try {
								((ManagedServer) o).ping();
							} catch (Exception e) {
								sm.reportDeadServer(name, (Remote) o, e);
							}
						}
					}
				}
			}
		}
	}
}
