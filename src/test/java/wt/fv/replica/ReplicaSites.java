package wt.fv.replica;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPairGenerator;

import wt.fc.PersistenceHelper;
import wt.fv.FvClusterHelper;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvHostType;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicaVault;
import wt.httpgw.WTURLEncoder;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.SiteMonitor;
import wt.intersvrcom.StandardInterSvrComService;
import wt.manager.Servers;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.services.PartServices;
import wt.services.StandardServicesHandler;
import wt.session.SessionServerHelper;
import wt.util.WTProperties;
import wt.wrmf.delivery.SiteAddress;

/**
 * Test support: this JVM as a method server started by the services handler with the named
 * services of codebase/service.properties; on its shipping port it is the master site (/wt) and a
 * replica site (/replica) that keeps the master's key.
 */
public final class ReplicaSites {
	private static StandardServicesHandler handler;
	private static MethodContext context;
	private static java.util.Set<Thread> threads;

	/** Starts the services of a master site (stopped by stop); answers the replica site's address. */
	public static SiteAddress start(File home) throws Exception {
		String[] serviceNumbers = { "1001", "1500", "1510", "3000", "3010", "6000", "10000", "10001", "10002" };
		PartServices.home(home.getPath());
		Path codebase = home.toPath().resolve("codebase");
		Files.createDirectories(codebase);
		Files.copy(Path.of("codebase", "wt.properties"), codebase.resolve("wt.properties"));
		Files.writeString(codebase.resolve("service.properties"), String.join("\n", PartServices.services(serviceNumbers)) + "\n");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("wt.codebase.location", codebase.toString());
		System.setProperty("wt.wrmf.http.port", Integer.toString(port));
		// the master (this site) and the replica site are served on this port
		System.setProperty("wt.intersvrcom.localSiteURL", "http://127.0.0.1:" + port + "/wt");
		System.setProperty("wt.intersvrcom.masterURL", "http://127.0.0.1:" + port + "/wt");
		System.setProperty("wt.server.codebase", "http://127.0.0.1:" + port + "/wt");
		System.setProperty("wt.fv.replica.getInterval", "600000");
		System.setProperty("wt.intersvrcom.pingInterval", "1");
		WTProperties.reset();
		// the replica's master is the one whose key file it keeps (the key is read on light installations only)
		File keys = new File(home, "CCSTools/key");
		keys.mkdirs();
		Files.write(new File(keys, WTURLEncoder.encode(StandardInterSvrComService.MASTER_URL) + ".pubkey").toPath(),
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		threads = Thread.getAllStackTraces().keySet();
		context = new MethodContext(null, null);
		SessionServerHelper.manager.setAccessEnforced(false);
		handler = new StandardServicesHandler();
		handler.start();
		// the method server signals ready once its services are started
		java.lang.reflect.Method ready = wt.method.MethodServerImpl.class.getDeclaredMethod("signalReady");
		ready.setAccessible(true);
		ready.invoke(null);
		SiteAddress replica = SiteAddress.newSiteAddress();
		replica.setAddress("http://127.0.0.1:" + port + "/replica");
		return replica;
	}

	/** Stops the replica's method server and the services of start (their shipping server, pools), and drops their settings. */
	public static void stop(Servers replica) throws Exception {
		replica.close();
		handler.stop();
		context.unregister();
		for (String key : new String[] { "wt.home", "wt.codebase.location", "wt.wrmf.http.port", "wt.intersvrcom.localSiteURL",
				"wt.intersvrcom.masterURL", "wt.server.codebase", "wt.fv.replica.getInterval", "wt.intersvrcom.pingInterval" }) {
			System.clearProperty(key);
		}
		WTProperties.reset();
		RemoteMethodServer.ServerFlag = false;
		wt.manager.RemoteServerManager.ServerFlag = false;
		// threads the services left waiting (the replica's configuration fetch sleeps wt.fv.replica.getInterval)
		Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon() && !threads.contains(t)).forEach(Thread::interrupt);
	}

	/** This machine as a node of the master site's cluster; answers the site's default host, which folders are mounted on. */
	public static FvHost masterHost() throws Exception {
		Site site = InterSvrComHelper.service.getLocalSite();
		FvHost node = FvHost.newFvHost();
		node.setHostName("127.0.0.1");
		node.setHostType(FvHostType.CLUSTER_NODE);
		FvHelper.service.addHostToSite(site, FvHelper.service.saveHost(node));
		return FvClusterHelper.getDefaultHost(site);
	}

	/** The replica site as the master stores it (its URL the address), with a host of this machine. */
	public static Site replicaSite(String name, SiteAddress address) throws Exception {
		Site remote = Site.newSite();
		remote.setName(name);
		remote.setUrl(address.getAddress());
		remote.setReplica(true);
		remote.setStatus(Site.ONLINE);
		remote = (Site) PersistenceHelper.manager.save(remote);
		FvHost host = FvHost.newFvHost();
		host.setHostName("127.0.0.1");
		FvHelper.service.addHostToSite(remote, FvHelper.service.saveHost(host));
		return remote;
	}

	/** A vault of the replica site with one folder, mounted on the site's host at dir. */
	public static ReplicaVault replicaVault(Site remote, File dir) throws Exception {
		ReplicaVault vault = ReplicaVault.newReplicaVault();
		vault.setName(dir.getName());
		vault.setEnabled(true);
		vault = (ReplicaVault) FvHelper.service.addVaultToSite(remote, (ReplicaVault) PersistenceHelper.manager.save(vault));
		ReplicaFolder folder = ReplicaFolder.newReplicaFolder();
		folder.setName(dir.getName() + "-folder");
		folder.setEnabled(true);
		dir.mkdirs();
		FvHelper.service.mountFolder((FvHost) FvHelper.service.getAllHosts(remote).nextElement(), FvHelper.service.addFolder(vault, folder), dir.getPath());
		return vault;
	}

	/** A second method server for a replica site; made before the master's services start (it sets the test's settings). */
	public static Servers replicaServer() throws Exception {
		return new Servers(PartServices.services("1001", "3000", "3010", "10000"));
	}

	/**
	 * Starts the replica site's method server from its settings: its URL (the site's), a light
	 * installation keeping this master's public key; waits until it has its configuration, which it
	 * asks the master for at start.
	 */
	public static void startReplica(Servers replica, Site remote) throws Exception {
		File keys = replica.home.resolve("CCSTools/key").toFile();
		keys.mkdirs();
		Files.write(new File(keys, WTURLEncoder.encode(StandardInterSvrComService.MASTER_URL) + ".pubkey").toPath(),
				InterSvrComHelper.service.getSiteSecurity(InterSvrComHelper.service.getLocalSite().getSecurityReference()).getPub().getEncoded());
		Files.writeString(replica.codebase.resolve("wt.properties"), "\nwt.wrmf.http.port=" + new java.net.URL(remote.getUrl()).getPort()
				+ "\nwt.intersvrcom.localSiteURL=" + remote.getUrl() + "\nwt.intersvrcom.masterURL=" + remote.getUrl()
				+ "\nwt.intersvrcom.ultraLight=true\nwt.fv.replica.getInterval=100\n", StandardOpenOption.APPEND);
		Files.writeString(replica.codebase.resolve("log4j.properties"), "\nlog4j.logger.wt.fv.replica=INFO\n", StandardOpenOption.APPEND);
		replica.startBoth();
		for (long end = System.currentTimeMillis() + 20000; !replica.log("MethodServer").contains("Configuration info is ready.")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		if (!replica.log("MethodServer").contains("Configuration info is ready.")) {
			throw new IllegalStateException("the replica got no configuration from the master:\n" + replica.log("MethodServer"));
		}
		awaitOnline(remote);
	}

	/** An address on a free loopback port. */
	public static SiteAddress freeAddress() throws Exception {
		SiteAddress address = SiteAddress.newSiteAddress();
		try (ServerSocket s = new ServerSocket(0)) {
			address.setAddress("http://127.0.0.1:" + s.getLocalPort() + "/wt");
		}
		return address;
	}

	/** Waits until the site monitor has found the site answering. */
	public static void awaitOnline(Site site) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!"OK".equals(SiteMonitor.getInstance().getSiteStatus(site.getUrl())) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}
}
