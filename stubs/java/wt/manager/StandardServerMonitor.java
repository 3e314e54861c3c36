// Stand-in for the platform's standard server monitor (default wt.manager.loadObjects): launches
// wt.manager.monitor.start.<service> servers for every service named in
// wt.manager.monitor.services and pings the registered servers.
package wt.manager;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class StandardServerMonitor extends ServerMonitor {
	private static final Logger logger = LogR.getLogger("wt.server.manager.monitor");

	public StandardServerMonitor() throws Exception {
		super();
		String services = props.getProperty("wt.manager.monitor.services", "");
		for (StringTokenizer t = new StringTokenizer(services, " ,"); t.hasMoreTokens();) {
			String service = t.nextToken();
			int count = props.getProperty("wt.manager.monitor.start." + service, 1);
			for (int id = 1; id <= count; id++) {
				BaseServerLauncher launcher = new BaseServerLauncher(service);
				logger.info("Launching " + service + " " + id);
				launcher.launch(id);
				ServerManagerImpl.serverLaunched();
			}
		}
	}
}
