package wt.fv.replica;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.fc.ObjectReference;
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
import wt.fv.master.RedirectDownload;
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
 * A replica site is a second method server on loopback, started from the settings with the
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
		System.setProperty("wt.fv.master.adHocCaching", "1");
		System.setProperty("wt.fv.master.replicaToReplicaCaching", "true");
		replica = ReplicaSites.replicaServer();
		home = new File("target/replica-service").getAbsoluteFile();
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
		assertEquals(ReplicationStatus.REPLICATED, ((ReplicatedItem) item).getReplication());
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

	/** The Access-Control-Allow-Origin the replica's upload handler answers a preflight naming the site with. */
	private static String allowedOrigin(String site) throws Exception {
		HttpURLConnection preflight = get(remote.getUrl() + "/wt.fv.uploadtocache.DoUploadToCache_Server/doUploadToChache_Replica?site="
				+ java.net.URLEncoder.encode(site, StandardCharsets.UTF_8));
		preflight.setRequestMethod("OPTIONS");
		assertEquals(200, preflight.getResponseCode());
		return preflight.getHeaderField("Access-Control-Allow-Origin");
	}

	@Test
	void uploadPreflightAllowsTheMasterAsOriginAndNoOtherSite() throws Exception {
		URL master = new URL(StandardInterSvrComService.MASTER_URL);
		assertEquals("http://127.0.0.1:" + master.getPort(), allowedOrigin(master.toString()));
		assertEquals("", allowedOrigin("http://elsewhere.example/page"));
	}

	private static FvVault local;

	/** The content stored in a vault of the master (made with its folder on first use). */
	private static synchronized StoredItem masterItem() throws Exception {
		if (local == null) {
			local = FvVault.newFvVault();
			local.setName("master-vault");
			local.setEnabled(true);
			local = (FvVault) FvHelper.service.addVaultToSite(InterSvrComHelper.service.getLocalSite(), (FvVault) PersistenceHelper.manager.save(local));
			FvFolder folder = FvFolder.newFvFolder();
			folder.setName("master-folder");
			folder.setEnabled(true);
			File dir = new File(home, "master-vault");
			dir.mkdirs();
			FvHelper.service.mountFolder(masterHost, FvHelper.service.addFolder(local, folder), dir.getPath());
		}
		return new LocalVaultItem(local, StreamIdPool.getStreamId(), FileNameUSNPool.getNextUniqueSequenceNumber()).storeStream(new ByteArrayInputStream(BYTES));
	}

	@Test
	void indirectDownloadPullsTheContentFromTheMasterAndCachesACopy() throws Exception {
		StoredItem item = masterItem();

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

	/** A business object holding content. */
	public static class Doc extends wt.enterprise.Simple implements ContentHolder {
		private static final long serialVersionUID = 1L;
	}

	/** The file of a new holder whose stream is the item, as the content service stores it. */
	private static ApplicationData content(StoredItem item) throws Exception {
		Doc doc = (Doc) PersistenceHelper.manager.store(new Doc());
		ApplicationData data = ApplicationData.newApplicationData(doc);
		data.setFileName("report.txt");
		data.setFileSize(BYTES.length);
		data.setStreamData(ObjectReference.newObjectReference(item));
		data.setStreamId(item.getStreamId());
		data = (ApplicationData) PersistenceHelper.manager.store(data);
		data.setHolderLink((HolderToContent) PersistenceHelper.manager.store(HolderToContent.newHolderToContent(doc, data)));
		return (ApplicationData) PersistenceHelper.manager.modify(data);
	}

	/** The master's answer to the administrator's download of the file through the gateway. */
	private static HttpURLConnection redirect(ApplicationData data) throws Exception {
		HttpURLConnection c = get(InterSvrComHelper.service.getLocalSite().getUrl() + "/wt.fv.master.RedirectDownload/redirectDownload/report.txt?HttpOperationItem="
				+ PersistenceHelper.getObjectIdentifier(data) + "&ContentHolder=" + PersistenceHelper.getObjectIdentifier(data.getHolderLink().getContentHolder()));
		c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("Administrator:".getBytes()));
		assertEquals(200, c.getResponseCode());
		return c;
	}

	/** The download URL the redirect page offers first. */
	private static String offered(ApplicationData data) throws Exception {
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href=([^\\s>]+)>").matcher(new String(redirect(data).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(link.find());
		return link.group(1);
	}

	/** The replica, trusted by the administrator and caching in its vault, is the preferred content cache site. */
	private static void preferReplicaCache() throws Exception {
		PersistenceHelper.manager.store(wt.intersvrcom.SiteToSitePrincipalLink.newSiteToSitePrincipalLink(remote, wt.session.SessionHelper.manager.getAdministrator()));
		vault.setForCachedItems(true);
		vault = (ReplicaVault) PersistenceHelper.manager.modify(vault);
		wt.util.WTProperties.getLocalProperties().setProperty("wt.preference./wt/content/contentCacheSite", remote.getName());
	}

	@Test
	void redirectOffersThePreferredReplicaAndTheMasterStreamsTheRest() throws Exception {
		ApplicationData onReplica = content(new RemoteVaultItem(vault, StreamIdPool.getStreamId(), FileNameUSNPool.getNextUniqueSequenceNumber())
				.storeStream(new ByteArrayInputStream(BYTES)));
		StoredItem item = masterItem();
		ApplicationData onMaster = content(item);
		// no preferred site: the master streams the content; a signed direct URL of the master serves it too
		try (InputStream in = redirect(onMaster).getInputStream()) {
			assertArrayEquals(BYTES, in.readAllBytes());
		}
		wt.org.WTPrincipal caller = wt.session.SessionHelper.manager.setAdministrator();
		String direct = RedirectDownload.getSignedDirectMasterURL(onMaster, onMaster.getHolderLink().getContentHolder(), "report.txt");
		wt.session.SessionContext.setEffectivePrincipal(caller);
		try (InputStream in = get(direct).getInputStream()) {
			assertArrayEquals(BYTES, in.readAllBytes());
		}
		assertEquals(401, get(direct.replace("fileName=", "fileName=0")).getResponseCode());

		preferReplicaCache();
		try {
			String url = offered(onReplica);
			assertTrue(url.startsWith(remote.getUrl() + "/wt.fv.replica.StandardReplicaService/doDownload/"), url);
			try (InputStream in = get(url).getInputStream()) {
				assertArrayEquals(BYTES, in.readAllBytes());
			}
			// content only on the master: the replica pulls it, serves it, keeps a copy and tells the master, which offers the copy next
			url = offered(onMaster);
			assertTrue(url.startsWith(remote.getUrl() + "/wt.fv.replica.StandardReplicaService/doIndirectDownLoad/"), url);
			try (InputStream in = get(url).getInputStream()) {
				assertArrayEquals(BYTES, in.readAllBytes());
			}
			for (long end = System.currentTimeMillis() + 10000; !offered(onMaster).contains("/doDownload/") && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
			}
			assertTrue(offered(onMaster).startsWith(remote.getUrl() + "/wt.fv.replica.StandardReplicaService/doDownload/"));
		} finally {
			wt.util.WTProperties.getLocalProperties().remove("wt.preference./wt/content/contentCacheSite");
		}
	}

	@Test
	void aCleanedCopyFoundAfterTheReplicatedOneKeepsTheDirectDownload() throws Exception {
		StoredItem item = masterItem();
		ApplicationData data = content(item);
		for (ReplicationStatus status : new ReplicationStatus[] { ReplicationStatus.REPLICATED, ReplicationStatus.CLEANED }) {
			ReplicatedItem copy = ReplicatedItem.newReplicatedItem();
			copy.setStreamId(item.getStreamId());
			copy.setUniqueSequenceNumber(FileNameUSNPool.getNextUniqueSequenceNumber());
			copy.setReplication(status);
			copy.setFolder(StandardFvService.getActiveFolder(vault));
			PersistenceHelper.manager.save(copy);
		}
		preferReplicaCache();
		try {
			String url = offered(data);
			assertTrue(url.startsWith(remote.getUrl() + "/wt.fv.replica.StandardReplicaService/doDownload/"), url);
		} finally {
			wt.util.WTProperties.getLocalProperties().remove("wt.preference./wt/content/contentCacheSite");
		}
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
