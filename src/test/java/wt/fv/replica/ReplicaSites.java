package wt.fv.replica;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.stream.Collectors;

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
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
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
	/** Starts the services; answers the replica site's address. */
	public static SiteAddress start(File home, String... serviceNumbers) throws Exception {
		if (home.exists()) {
			try (java.util.stream.Stream<Path> files = Files.walk(home.toPath())) {
				files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Path codebase = home.toPath().resolve("codebase");
		Files.createDirectories(codebase);
		Files.copy(Path.of("codebase", "wt.properties"), codebase.resolve("wt.properties"));
		String numbers = "(" + String.join("|", serviceNumbers) + ")";
		String services = Files.readAllLines(Path.of("codebase", "service.properties")).stream()
				.filter(l -> l.matches("wt\\.services\\.service\\." + numbers + "=.*")).collect(Collectors.joining("\n"));
		Files.writeString(codebase.resolve("service.properties"), services + "\n");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("wt.home", home.getPath());
		System.setProperty("wt.codebase.location", codebase.toString());
		System.setProperty("wt.wrmf.http.port", Integer.toString(port));
		// the master (this site) and the replica site are served on this port
		System.setProperty("wt.intersvrcom.localSiteURL", "http://127.0.0.1:" + port + "/wt");
		System.setProperty("wt.intersvrcom.masterURL", "http://127.0.0.1:" + port + "/wt");
		System.setProperty("wt.fv.replica.getInterval", "600000");
		System.setProperty("wt.intersvrcom.pingInterval", "1");
		WTProperties.reset();
		// the replica keeps the public key of its master: the master it takes configuration from
		File keys = new File(home, "CCSTools/key");
		keys.mkdirs();
		Files.write(new File(keys, WTURLEncoder.encode(StandardInterSvrComService.MASTER_URL) + ".pubkey").toPath(),
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		new MethodContext(null, null);
		SessionServerHelper.manager.setAccessEnforced(false);
		new StandardServicesHandler().start();
		// the method server signals ready once its services are started
		java.lang.reflect.Method ready = wt.method.MethodServerImpl.class.getDeclaredMethod("signalReady");
		ready.setAccessible(true);
		ready.invoke(null);
		SiteAddress replica = SiteAddress.newSiteAddress();
		replica.setAddress("http://127.0.0.1:" + port + "/replica");
		return replica;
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
	public static Site replicaSite(SiteAddress address) throws Exception {
		Site remote = Site.newSite();
		remote.setName("replica");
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

	/** Waits until the site monitor has found the site answering. */
	public static void awaitOnline(Site site) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!"OK".equals(SiteMonitor.getInstance().getSiteStatus(site.getUrl())) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
	}
}
