/*
 * Starts both servers with the source service.properties, and adds wt.properties settings that put
 * the HTTP port, local site URL and master URL on a free port with a ping interval of 1. As
 * Administrator it saves three more sites: one with status 2 on this server, one on a second free
 * port where nothing listens, and one at a peer path on this server. Through the server manager's
 * JMX connector it asks the monitor to read the Runtime VmName through each remote site. It then
 * polls SiteStatusInfo until four URLs have a status or 20 seconds pass, and checks the statuses,
 * the remote reads and the unreachable names.
 */
package wt.intersvrcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.manager.Servers;
import wt.manager.jmx.MethodServerMProxyMBean;
import wt.method.RemoteMethodServer;
import wt.util.jmx.JmxConnectUtil;

/**
 * The method server's site service starts the site monitor MBean, which pings every site's
 * URL each ping interval: the local site answers, an offline site is not pinged, a site nobody
 * serves does not respond; a remote site's MBeans are read through its signed JMX proxy URL.
 */
class SiteMonitorJobTest {
	/**
	 * Port 0 lets the system pick a free port; the socket is closed at once, so the port is free
	 * only until something else takes it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static void site(String name, String url, int status) throws Exception {
		Site site = Site.newSite();
		site.setName(name);
		site.setUrl(url);
		site.setStatus(status);
		PersistenceHelper.manager.save(site);
	}

	@Test
	void pingsReportEachSitesStatus() throws Exception {
		try (Servers servers = new Servers()) {
			int port = freePort();
			String local = "http://127.0.0.1:" + port + "/wt";
			Files.copy(Path.of("codebase", "service.properties"), servers.codebase.resolve("service.properties"), StandardCopyOption.REPLACE_EXISTING);
			Files.writeString(servers.codebase.resolve("wt.properties"), "\nwt.wrmf.http.port=" + port + "\nwt.intersvrcom.localSiteURL=" + local
					+ "\nwt.intersvrcom.masterURL=" + local + "\nwt.intersvrcom.pingInterval=1\n", StandardOpenOption.APPEND);
			servers.startBoth();

			RemoteMethodServer.getDefault().setUserName("Administrator");
			String offline = "http://127.0.0.1:" + port + "/offline";
			// A second free port on which nothing is started, so pings to it get no answer.
			String silent = "http://127.0.0.1:" + freePort() + "/wt";
			site("offsite", offline, 2);
			site("silent", silent, 1);
			String peer = "http://127.0.0.1:" + port + "/peer/gw";
			site("peer", peer, 1);

			Map<String, String> status = new HashMap<>();
			CompositeData info = null;
			Map<?, ?> remote;
			try (JMXConnector c = JmxConnectUtil.getDefaultServerManagerLocalConnector()) {
				MethodServerMProxyMBean proxy = MBeanServerInvocationHandler.newProxyInstance(c.getMBeanServerConnection(),
						new ObjectName("com.ptc:wt.processGroup=MethodServers"), MethodServerMProxyMBean.class, false);
				ObjectName monitor = new ObjectName("com.ptc:wt.subsystem=Monitors,wt.monitorType=VaultSites");
				// remote sites' MBeans read through the signed proxy URL of each site (here served by this method server)
				remote = (Map<?, ?>) proxy.invokeInfoOpInAllLocalMethodServers(monitor, "getAttributesFromRemoteSites",
						new Object[] { false, new ObjectName("java.lang:type=Runtime"), new String[] { "VmName" } },
						new String[] { "boolean", ObjectName.class.getName(), String[].class.getName() }).values().iterator().next();
				// Polls every 300 ms for up to 20 s, because the monitor needs at least one ping
				// round before all four sites have a status.
				for (long end = System.currentTimeMillis() + 20000; status.size() < 4 && System.currentTimeMillis() < end; Thread.sleep(300)) {
					Object read = proxy.getAttributesFromAllLocalMethodServers(monitor, new String[] { "SiteStatusInfo" }).values().iterator().next();
					info = (CompositeData) ((Attribute) ((AttributeList) read).get(0)).getValue();
					if (info != null) {
						for (Object row : ((javax.management.openmbean.TabularData) info.get("siteStatusData")).values()) {
							// A later row for the same URL overwrites the earlier one, so the last
							// status read counts.
							status.put((String) ((CompositeData) row).get("url"), (String) ((CompositeData) row).get("lastStatus"));
						}
					}
				}
			}
			assertEquals(Map.of(local, "OK", offline, "OFFLINE", silent, "SITE NOT RESPONDING", peer, "OK"), status);
			assertEquals(System.getProperty("java.vm.name"), ((Attribute) ((AttributeList) remote.get(peer)).get(0)).getValue());
			assertTrue(remote.get(silent) instanceof java.io.IOException, String.valueOf(remote.get(silent)));
			assertEquals(Set.of("offsite", "silent"), Set.of((String[]) info.get("unreachableSiteNames")));
		}
	}
}
