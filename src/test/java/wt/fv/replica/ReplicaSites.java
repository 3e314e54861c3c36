package wt.fv.replica;

import java.io.File;
import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.stream.Collectors;

import wt.fv.FvMountStatus;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.HostDesc;
import wt.fv.configurator.SiteDesc;
import wt.fv.configurator.VaultDesc;
import wt.httpgw.WTURLEncoder;
import wt.intersvrcom.StandardInterSvrComService;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.services.StandardServicesHandler;
import wt.session.SessionServerHelper;
import wt.util.WTProperties;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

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

	public static MethodInvocationDesc call(String method, Class<?>[] types, Serializable... args) throws Exception {
		MethodInvocationDesc desc = MethodInvocationDesc.newMethodInvocationDesc();
		desc.setTargetClass(StandardReplicaService.class.getName());
		desc.setTargetMethod(method);
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++)
			names[i] = types[i].getName();
		desc.setArgTypes(names);
		desc.setArgs(args);
		return desc;
	}

	/** The master ships the replica the configuration of one vault with one folder at the path. */
	public static void configure(SiteAddress replica, long vaultId, long folderId, File path) throws Exception {
		FolderDesc fd = new FolderDesc();
		fd.setId(folderId);
		fd.setName("replicaFolder");
		fd.setPath(path.getPath());
		fd.setEnabled(true);
		fd.setReplicaFolder(true);
		fd.setMountStatus(FvMountStatus.VALID);
		VaultDesc vd = new VaultDesc();
		vd.setId(vaultId);
		vd.setName("replicaVault");
		vd.setEnabled(true);
		vd.getVaultFolders().add(fd);
		HostDesc hd = new HostDesc();
		hd.setHostName(WTProperties.getLocalProperties().getProperty("java.rmi.server.hostname"));
		hd.getHostVaults().add(vd);
		hd.getHostFolders().add(fd);
		SiteDesc sd = new SiteDesc();
		sd.setMasterURL(StandardInterSvrComService.MASTER_URL);
		sd.setMasterSiteID(1);
		sd.getHosts().add(hd);
		ActionShippingItem configure = ShippingHelper.service.createActionShippingItem();
		configure.setDesc(call("receiveConfigInfo", new Class<?>[] { String.class, SiteDesc.class, ArrayList.class },
				StandardInterSvrComService.MASTER_URL, sd, new ArrayList<Object>()));
		ShippingHelper.service.sendImmediateItem(configure, replica, TransportType.newTransportType());
	}
}
