/*
 * Runs ReplicaCleanUp as a separate tool against a started server pair to check its preview, move
 * and delete modes and its refusals. The test first configures a cluster-node host, vault v1 and
 * folder f1 over RMI as Administrator. Folder f1 is mounted at vault/f1 under the servers' home,
 * and a guest user is stored. The test then writes files two days old into that directory. Preview
 * leaves them in place, move shifts the vault-named ones into the folder's .unreferenced
 * subfolder, and delete by vault removes them. The output of each run ends with its exit code.
 */
package wt.fv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.intersvrcom.Site;
import wt.manager.Servers;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;

/**
 * ReplicaCleanUp, run as a tool against the method server, previews, moves and deletes the
 * files of a vault folder that no stored item references; it refuses a non-administrator and an
 * unknown folder. The vault is configured through FvHelper.service over RMI.
 */
class ReplicaCleanUpJobTest {
	/**
	 * Passed to each tool run so that it authenticates as Administrator; the refusal check passes
	 * the guest user instead.
	 */
	private static final List<String> ADMIN = List.of("-Dwt.auth.user=Administrator");

	/** A file of the folder, last changed two days ago (older than the one day cleanup waits). */
	private static Path old(Path dir, String name) throws Exception {
		Path f = Files.writeString(dir.resolve(name), name);
		// 2 * 86400000 ms is 48 hours, so each file is a full day past the one-day wait and
		// cleanup considers it.
		Files.setLastModifiedTime(f, FileTime.fromMillis(System.currentTimeMillis() - 2 * 86400000L));
		return f;
	}

	@Test
	void previewMoveDeleteAndRefusals() throws Exception {
		try (Servers servers = new Servers("wt.services.service.1001=wt.fc.PersistenceManager/wt.fc.StandardPersistenceManager",
				"wt.services.service.1500=wt.queue.QueueService/wt.queue.StandardQueueService",
				"wt.services.service.1510=wt.scheduler.SchedulingService/wt.scheduler.StandardSchedulingService",
				"wt.services.service.6000=wt.inf.container.WTContainerService/wt.inf.container.StandardWTContainerService",
				"wt.services.service.10000=wt.intersvrcom.InterSvrComService/wt.intersvrcom.StandardInterSvrComService",
				"wt.services.service.10001=wt.fv.FvService/wt.fv.StandardFvService",
				"wt.services.service.10002=wt.fv.master.MasterService/wt.fv.master.StandardMasterService")) {
			Files.createDirectories(servers.home.resolve("target").resolve("tmp")); // wt.temp
			servers.startBoth();
			// ServerFlag is saved and set to false so that the configuration calls below go
			// through RemoteMethodServer to the started server. The finally block restores the
			// flag and clears the user name; later tool runs authenticate through their own system
			// property.
			boolean flag = RemoteMethodServer.ServerFlag;
			RemoteMethodServer.ServerFlag = false;
			RemoteMethodServer.getDefault().setUserName("Administrator");
			Path dir = Files.createDirectories(servers.home.resolve("vault").resolve("f1"));
			try {
				Site site = (Site) PersistenceHelper.manager.find(new QuerySpec(Site.class)).nextElement();
				FvHost node = FvHost.newFvHost();
				node.setHostName("127.0.0.1");
				node.setHostType(FvHostType.CLUSTER_NODE);
				FvHelper.service.addHostToSite(site, FvHelper.service.saveHost(node));
				FvVault vault = FvVault.newFvVault();
				vault.setName("v1");
				vault.setEnabled(true);
				vault = (FvVault) FvHelper.service.addVaultToSite(site, (FvVault) PersistenceHelper.manager.save(vault));
				FvFolder folder = FvFolder.newFvFolder();
				folder.setName("f1");
				folder.setEnabled(true);
				// The folder is mounted on the site's default host at dir, the directory the tool
				// scans when it is given -folder f1 or -vault v1.
				FvHelper.service.mountFolder(FvClusterHelper.getDefaultHost(site), FvHelper.service.addFolder(vault, folder), dir.toString());
				// The guest user exists so that the refusal run further down is checked for a real
				// user who is not an administrator.
				PersistenceHelper.manager.store(wt.org.WTUser.newWTUser("guest"));
			} finally {
				RemoteMethodServer.getDefault().setUserName(null);
				RemoteMethodServer.ServerFlag = flag;
			}
			Path a = old(dir, "00000000000a01");
			Path b = old(dir, "00000000000a02");
			// notes.txt is old enough to be considered, but its name is not of the vault-file
			// form, so the move must leave it where it is.
			Path notes = old(dir, "notes.txt");
			String tool = ReplicaCleanUp.class.getName();
			String out = servers.runWith(ADMIN, tool, "-preview", "-folder", "f1");
			System.out.println(out);
			assertTrue(out.contains("Folder Name = f1") && out.endsWith("exit 0"), out);
			assertTrue(Files.exists(a) && Files.exists(b));
			out = servers.runWith(ADMIN, tool, "-move", "-folder", "f1");
			System.out.println(out);
			// Move keeps the file under a .unreferenced subfolder of the same folder, under its
			// original name, rather than deleting it.
			assertTrue(Files.exists(dir.resolve(".unreferenced").resolve(a.getFileName())), out);
			assertFalse(Files.exists(a));
			assertTrue(Files.exists(notes), "not a vault file name");
			Path c = old(dir, "00000000000a03");
			// Delete is selected by vault name, and it reaches folder f1 through vault v1.
			out = servers.runWith(ADMIN, tool, "-delete", "-vault", "v1");
			System.out.println(out);
			assertFalse(Files.exists(c), out);
			out = servers.runWith(List.of("-Dwt.auth.user=guest"), tool, "-preview", "-folder", "f1");
			System.out.println(out);
			assertTrue(out.contains("Administrators group") && out.endsWith("exit 255"), out);
			out = servers.runWith(ADMIN, tool, "-preview", "-folder", "nope");
			assertTrue(out.contains("RemoteFolder with name [nope] does not exist.") && out.endsWith("exit 255"), out);
		}
	}
}
