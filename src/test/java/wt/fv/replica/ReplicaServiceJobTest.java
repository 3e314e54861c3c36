package wt.fv.replica;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fv.FileNameUSNPool;
import wt.fv.StoredItem;
import wt.fv.StreamIdPool;
import wt.fv.contentmover.RemoteVaultItem;
import wt.fv.master.MasterHelper;
import wt.fv.master.ReplicaVault;
import wt.intersvrcom.Site;
import wt.intersvrcom.URLAuthenticator;

/**
 * Job C9: the method server starts the replica service from the settings; the master broadcasts a
 * replica site (on loopback) its vault configuration and stores a stream on it, and the replica
 * serves the stored file to a download request the master signed, over the HTTP gateway.
 */
class ReplicaServiceJobTest {

	@Test
	void replicaStoresTheMastersStreamAndServesTheDownload() throws Exception {
		File home = new File("target/partc2-c9").getAbsoluteFile();
		Site remote = ReplicaSites.replicaSite(ReplicaSites.start(home, "1001", "1500", "1510", "3000", "3010", "6000", "10000", "10001", "10002"));
		ReplicaSites.masterHost();
		File dir = new File(home, "replica-vault");
		ReplicaVault vault = ReplicaSites.replicaVault(remote, dir);
		MasterHelper.service.broadcastConfig(remote);
		ReplicaSites.awaitOnline(remote);

		byte[] bytes = "replicated content".getBytes(StandardCharsets.UTF_8);
		StoredItem item = new RemoteVaultItem(vault, StreamIdPool.getStreamId(), FileNameUSNPool.getNextUniqueSequenceNumber())
				.storeStream(new ByteArrayInputStream(bytes));
		assertEquals(vault, item.getFolder().getVault());
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, item.getName()).toPath()));

		String url = URLAuthenticator.sign(remote.getUrl() + "/wt.fv.replica.StandardReplicaService/doDownload/report.txt?folderId="
				+ PersistenceHelper.getObjectIdentifier(item.getFolder()).getId() + "&fileName=" + item.getName() + "&mime=text%2Fplain", null, null);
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
