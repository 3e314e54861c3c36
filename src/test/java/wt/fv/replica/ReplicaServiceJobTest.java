package wt.fv.replica;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fv.FvMountStatus;
import wt.fv.StoredItem;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.HostDesc;
import wt.fv.configurator.SiteDesc;
import wt.fv.configurator.VaultDesc;
import wt.httpgw.WTURLEncoder;
import wt.intersvrcom.InterSvrComConstants;
import wt.intersvrcom.StandardInterSvrComService;
import wt.intersvrcom.URLAuthenticator;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.services.StandardServicesHandler;
import wt.session.SessionServerHelper;
import wt.util.WTProperties;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.InputStreamIS;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.PayloadShippingItem;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

/**
 * Job C9: the method server starts the replica service from the settings; a master ships the
 * vault configuration and a stream to the replica site (loopback HTTP), and the replica serves the
 * stored file to a signed download request over the HTTP gateway.
 */
class ReplicaServiceJobTest {
	private static final long VAULT_ID = 7001, FOLDER_ID = 7002;
	private static File home;
	private static File folder;
	private static SiteAddress replica;
	private static MethodContext context;
	private static boolean enforced;

	@BeforeAll
	static void start() throws Exception {
		home = new File("target/partc2-c9").getAbsoluteFile();
		if (home.exists()) {
			try (java.util.stream.Stream<Path> files = Files.walk(home.toPath())) {
				files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		folder = new File(home, "replica-folder");
		folder.mkdirs();
		Path codebase = home.toPath().resolve("codebase");
		Files.createDirectories(codebase);
		Files.copy(Path.of("codebase", "wt.properties"), codebase.resolve("wt.properties"));
		// the services this job needs, as registered in the settings
		String services = Files.readAllLines(Path.of("codebase", "service.properties")).stream()
				.filter(l -> l.matches("wt\\.services\\.service\\.(1001|3000|3010|10000)=.*")).collect(Collectors.joining("\n"));
		Files.writeString(codebase.resolve("service.properties"), services + "\n");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("wt.home", home.getPath());
		System.setProperty("wt.codebase.location", codebase.toString());
		System.setProperty("wt.wrmf.http.port", Integer.toString(port));
		System.setProperty("wt.fv.replica.getInterval", "600000");
		WTProperties.reset();
		// the replica keeps the public key of its master: the master it takes configuration from
		File keys = new File(home, "CCSTools/key");
		keys.mkdirs();
		Files.write(new File(keys, WTURLEncoder.encode(StandardInterSvrComService.MASTER_URL) + "." + InterSvrComConstants.PUBKEY).toPath(),
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		context = new MethodContext(null, null);
		enforced = SessionServerHelper.manager.setAccessEnforced(false);
		new StandardServicesHandler().start();
		replica = SiteAddress.newSiteAddress();
		replica.setAddress("http://127.0.0.1:" + port + "/wt");
	}

	@AfterAll
	static void stop() {
		SessionServerHelper.manager.setAccessEnforced(enforced);
		context.unregister(null);
		RemoteMethodServer.ServerFlag = false;
		wt.manager.RemoteServerManager.ServerFlag = false;
		System.clearProperty("wt.wrmf.http.port");
		System.clearProperty("wt.fv.replica.getInterval");
	}

	private static MethodInvocationDesc call(String method, Class<?>[] types, Serializable... args) throws Exception {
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

	private static SiteDesc config(String masterURL) throws Exception {
		FolderDesc fd = new FolderDesc();
		fd.setId(FOLDER_ID);
		fd.setName("replicaFolder");
		fd.setPath(folder.getPath());
		fd.setEnabled(true);
		fd.setReplicaFolder(true);
		fd.setMountStatus(FvMountStatus.VALID);
		VaultDesc vd = new VaultDesc();
		vd.setId(VAULT_ID);
		vd.setName("replicaVault");
		vd.setEnabled(true);
		vd.getVaultFolders().add(fd);
		HostDesc hd = new HostDesc();
		hd.setHostName(WTProperties.getLocalProperties().getProperty("java.rmi.server.hostname"));
		hd.getHostVaults().add(vd);
		hd.getHostFolders().add(fd);
		SiteDesc sd = new SiteDesc();
		sd.setMasterURL(masterURL);
		sd.setMasterSiteID(1);
		sd.getHosts().add(hd);
		return sd;
	}

	@Test
	void masterShipsConfigurationAndStreamAndReplicaServesTheDownload() throws Exception {
		String masterURL = StandardInterSvrComService.MASTER_URL;
		ActionShippingItem configure = ShippingHelper.service.createActionShippingItem();
		configure.setDesc(call("receiveConfigInfo", new Class<?>[] { String.class, SiteDesc.class, ArrayList.class },
				masterURL, config(masterURL), new ArrayList<Object>()));
		ShippingHelper.service.sendImmediateItem(configure, replica, TransportType.newTransportType());

		byte[] bytes = "replicated content".getBytes(StandardCharsets.UTF_8);
		long usn = 0x1f2e;
		PayloadShippingItem store = ShippingHelper.service.createPayloadShippingItem();
		store.setDesc(call("storeStreamOnReplica", new Class<?>[] { Long.class, Long.class, String.class, Boolean.class },
				usn, VAULT_ID, masterURL, Boolean.FALSE));
		store.setPayload(new InputStreamIS(new ByteArrayInputStream(bytes)));
		Object[] answer;
		try (InputStream in = ShippingHelper.service.sendImmediateItem(store, replica, TransportType.newTransportType(), 1)) {
			new ObjectInputStream(in).readObject();
			answer = (Object[]) new ObjectInputStream(in).readObject();
		}
		assertEquals("wt.fv.master.ReplicaFolder:" + FOLDER_ID, answer[0]);
		assertEquals((long) bytes.length, answer[1]);
		String fileName = StoredItem.buildFileName(usn);
		assertArrayEquals(bytes, Files.readAllBytes(new File(folder, fileName).toPath()));

		String url = URLAuthenticator.sign(replica.getAddress() + "/wt.fv.replica.StandardReplicaService/doDownload/report.txt?folderId="
				+ FOLDER_ID + "&fileName=" + fileName + "&mime=text%2Fplain", null, null);
		HttpURLConnection download = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, download.getResponseCode());
		assertEquals("text/plain", download.getContentType());
		try (InputStream in = download.getInputStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}

		// a request whose signature does not match is refused before any content is sent
		HttpURLConnection refused = (HttpURLConnection) new URL(url.replace("fileName=", "fileName=0")).openConnection();
		assertEquals(401, refused.getResponseCode());
	}
}
