package wt.fv.replica;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import wt.fv.StoredItem;
import wt.intersvrcom.StandardInterSvrComService;
import wt.intersvrcom.URLAuthenticator;
import wt.wrmf.delivery.InputStreamIS;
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

	@Test
	void masterShipsConfigurationAndStreamAndReplicaServesTheDownload() throws Exception {
		File home = new File("target/partc2-c9").getAbsoluteFile();
		SiteAddress replica = ReplicaSites.start(home, "1001", "3000", "3010", "10000");
		File folder = new File(home, "replica-folder");
		folder.mkdirs();
		ReplicaSites.configure(replica, VAULT_ID, FOLDER_ID, folder);

		byte[] bytes = "replicated content".getBytes(StandardCharsets.UTF_8);
		long usn = 0x1f2e;
		PayloadShippingItem store = ShippingHelper.service.createPayloadShippingItem();
		store.setDesc(ReplicaSites.call("storeStreamOnReplica", new Class<?>[] { Long.class, Long.class, String.class, Boolean.class },
				usn, VAULT_ID, StandardInterSvrComService.MASTER_URL, Boolean.FALSE));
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
