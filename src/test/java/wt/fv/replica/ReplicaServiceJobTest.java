package wt.fv.replica;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fv.FileNameUSNPool;
import wt.fv.FvFolder;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvVault;
import wt.fv.StandardFvService;
import wt.fv.StoredItem;
import wt.fv.StreamIdPool;
import wt.fv.contentmover.LocalVaultItem;
import wt.fv.contentmover.RemoteVaultItem;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicaVault;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.StandardInterSvrComService;
import wt.intersvrcom.URLAuthenticator;
import wt.manager.Servers;
import wt.util.EncodingConverter;
import wt.wrmf.delivery.InputStreamIS;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.PayloadShippingItem;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.ShippingItem;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;

/**
 * Job C9: a replica site is a second method server on loopback, started from the settings with the
 * replica service; it keeps the master's public key and asks the master (this JVM, its services
 * started from the settings) for its vault configuration at start. The master stores a stream on
 * it, and the replica serves the stored file to a download request the master signed, over the
 * HTTP gateway.
 */
class ReplicaServiceJobTest {
	private static final byte[] BYTES = "replicated content".getBytes(StandardCharsets.UTF_8);
	private static File home;
	private static Servers replica;
	private static FvHost masterHost;
	private static Site remote;
	private static ReplicaVault vault;

	@BeforeAll
	static void start() throws Exception {
		replica = ReplicaSites.replicaServer();
		home = new File("target/partc2-c9").getAbsoluteFile();
		ReplicaSites.start(home);
		masterHost = ReplicaSites.masterHost();
		remote = ReplicaSites.replicaSite("replica", ReplicaSites.freeAddress());
		vault = ReplicaSites.replicaVault(remote, new File(home, "replica-vault"));
		ReplicaSites.startReplica(replica, remote);
	}

	@AfterAll
	static void stop() throws Exception {
		ReplicaSites.stop(replica);
	}

	private static HttpURLConnection get(String url) throws Exception {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	@Test
	void replicaStoresTheMastersStreamAndServesTheDownload() throws Exception {
		StoredItem item = new RemoteVaultItem(vault, StreamIdPool.getStreamId(), FileNameUSNPool.getNextUniqueSequenceNumber())
				.storeStream(new ByteArrayInputStream(BYTES));
		assertEquals(vault, item.getFolder().getVault());
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "replica-vault"), item.getName()).toPath()));

		String url = URLAuthenticator.sign(remote.getUrl() + "/wt.fv.replica.StandardReplicaService/doDownload/report.txt?folderId="
				+ PersistenceHelper.getObjectIdentifier(item.getFolder()).getId() + "&fileName=" + item.getName() + "&mime=text%2Fplain", null, null);
		HttpURLConnection download = get(url);
		assertEquals(200, download.getResponseCode());
		assertEquals("text/plain", download.getContentType());
		try (InputStream in = download.getInputStream()) {
			assertArrayEquals(BYTES, in.readAllBytes());
		}

		// a request whose signature does not match is refused before any content is sent
		assertEquals(401, get(url.replace("fileName=", "fileName=0")).getResponseCode());
	}

	@Test
	void indirectDownloadPullsTheContentFromTheMasterAndCachesACopy() throws Exception {
		FvVault local = FvVault.newFvVault();
		local.setName("master-vault");
		local.setEnabled(true);
		local = (FvVault) FvHelper.service.addVaultToSite(InterSvrComHelper.service.getLocalSite(), (FvVault) PersistenceHelper.manager.save(local));
		FvFolder folder = FvFolder.newFvFolder();
		folder.setName("master-folder");
		folder.setEnabled(true);
		File dir = new File(home, "master-vault");
		dir.mkdirs();
		FvHelper.service.mountFolder(masterHost, FvHelper.service.addFolder(local, folder), dir.getPath());
		StoredItem item = new LocalVaultItem(local, StreamIdPool.getStreamId(), FileNameUSNPool.getNextUniqueSequenceNumber())
				.storeStream(new ByteArrayInputStream(BYTES));

		// the master's record of the copy the replica is to cache (in transit), as the master's redirect makes it
		ReplicatedItem copy = ReplicatedItem.newReplicatedItem();
		copy.setStreamId(item.getStreamId());
		copy.setUniqueSequenceNumber(FileNameUSNPool.getNextUniqueSequenceNumber());
		copy.setReplication(ReplicationStatus.IN_TRANSIT);
		copy.setFolder(StandardFvService.getActiveFolder(vault));
		copy = (ReplicatedItem) PersistenceHelper.manager.save(copy);

		String content = new LocalVaultItem(item).getURLOfContent(Boolean.FALSE);
		String url = URLAuthenticator.sign(remote.getUrl() + "/wt.fv.replica.StandardReplicaService/doIndirectDownLoad/report.txt?vaultId="
				+ PersistenceHelper.getObjectIdentifier(vault).getId() + "&fileName=" + copy.getUniqueSequenceNumber() + "&riid="
				+ PersistenceHelper.getObjectIdentifier(copy).getId() + "&mime=text%2Fplain&pipe=HttpPipe&AdHocCaching=true&url="
				+ new EncodingConverter().encode(content), null, null);
		HttpURLConnection download = get(url);
		assertEquals(200, download.getResponseCode());
		try (InputStream in = download.getInputStream()) {
			assertArrayEquals(BYTES, in.readAllBytes());
		}
		// ad hoc caching: the replica keeps what it served in its vault and tells the master
		for (long end = System.currentTimeMillis() + 10000; copy.getReplication() != ReplicationStatus.REPLICATED && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			copy = (ReplicatedItem) PersistenceHelper.manager.refresh(copy);
		}
		assertEquals(ReplicationStatus.REPLICATED, copy.getReplication());
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "replica-vault"), copy.getName()).toPath()));
	}

	@Test
	void perHolderReplicationWritesTheStreamAndAnswersTheMastersCallBack() throws Exception {
		long usn = FileNameUSNPool.getNextUniqueSequenceNumber();
		MethodInvocationDesc desc = MethodInvocationDesc.newMethodInvocationDesc();
		desc.setTargetClass(ReplicatePerHolderReplica.class.getName());
		desc.setTargetMethod("doReplicateStreamed");
		desc.setArgTypes(new String[] { Long.class.getName(), Long.class.getName(), String.class.getName() });
		desc.setArgs(new Serializable[] { usn, PersistenceHelper.getObjectIdentifier(vault).getId(), StandardInterSvrComService.MASTER_URL });
		PayloadShippingItem item = ShippingHelper.service.createPayloadShippingItem();
		item.setDesc(desc);
		item.setPayload(new InputStreamIS(new ByteArrayInputStream(BYTES)));
		SiteAddress address = SiteAddress.newSiteAddress();
		address.setAddress(remote.getUrl());
		ShippingItem answer;
		try (InputStream in = ShippingHelper.service.sendImmediateItem(item, address, TransportType.newTransportType(), 1)) {
			answer = (ShippingItem) new ObjectInputStream(in).readObject();
		}
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "replica-vault"), StoredItem.buildFileName(usn)).toPath()));
		MethodInvocationDesc callBack = answer.getDesc();
		assertEquals("wt.fv.master.ReplicatePerHolderMaster.completeReplicationOfTheStreamed", callBack.getTargetClass() + "." + callBack.getTargetMethod());
		ReplicaFolder folder = (ReplicaFolder) FvHelper.service.getAllFolders(remote, vault).get(0);
		assertArrayEquals(new Serializable[] { usn, PersistenceHelper.getObjectIdentifier(folder).getId(), -1L }, callBack.getArgs());
	}
}
