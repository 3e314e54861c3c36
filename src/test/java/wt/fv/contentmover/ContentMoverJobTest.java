/*
 * Exercises each content mover against real vaults with the master's services running in this JVM.
 * start brings up the master, a replica site on the master's own port and a separate replica
 * method server, and fills the static fields every test reads. The vault helper creates an enabled
 * vault with one folder mounted at home/name, and stored writes BYTES into it. Each test moves
 * that item, then checks that the result sits in the target vault and that the bytes are on disk
 * there. Tests give their vaults distinct names, so no two share a directory.
 */
package wt.fv.contentmover;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.content.StreamData;
import wt.fc.PersistenceHelper;
import wt.fv.FileFolder;
import wt.fv.FileNameUSNPool;
import wt.fv.FvFolder;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvVault;
import wt.fv.StoredItem;
import wt.fv.StreamIdPool;
import wt.fv.Vault;
import wt.fv.master.MasterHelper;
import wt.fv.master.ReplicaVault;
import wt.fv.master.ReplicatedItem;
import wt.fv.master.ReplicationStatus;
import wt.fv.replica.ReplicaSites;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.manager.Servers;
import wt.util.WTException;
import wt.wrmf.delivery.SiteAddress;

/**
 * Content movers move a stored item from a vault of this site to another vault of this
 * site (LV to LV), to the vault of a replica site on loopback (LV to RV), to another vault of that
 * site (RV to RV on the replica) and back (RV to LV).
 */
class ContentMoverJobTest {
	/**
	 * The content every test stores, compared byte for byte with the file found in the target
	 * vault's directory.
	 */
	private static final byte[] BYTES = "moved content".getBytes(StandardCharsets.UTF_8);
	/**
	 * Absolute root of all vault directories; a file is located as home/vaultName/itemName, which
	 * relies on the vault helper naming the directory after the vault.
	 */
	private static File home;
	/**
	 * Loopback address of the replica site that start serves on the master's own port.
	 */
	private static SiteAddress replica;
	private static Site site;
	private static FvHost host;
	private static Site remote;
	/**
	 * Separate method server, used only by the two-replica test and closed in stop.
	 */
	private static Servers secondReplica;

	@BeforeAll
	static void start() throws Exception {
		// Built before start runs, because replicaServer must be made before the master's services
		// start.
		secondReplica = ReplicaSites.replicaServer();
		home = new File("target/content-mover").getAbsoluteFile();
		// start sets the port and site URL properties and starts the services, so the local site
		// and masterHost below only resolve after it.
		replica = ReplicaSites.start(home);
		site = InterSvrComHelper.service.getLocalSite();
		host = ReplicaSites.masterHost();
		remote = ReplicaSites.replicaSite("replica", replica);
	}

	@AfterAll
	static void stop() throws Exception {
		// Closes the second method server, then stops the master's services and clears their
		// settings, once after all tests.
		ReplicaSites.stop(secondReplica);
	}

	/**
	 * Saves the vault, attaches it to owner, adds a folder named name-folder and mounts it on the
	 * given host at home/name; the returned vault is the site-attached object that tests compare
	 * with assertEquals.
	 */
	private static <V extends Vault> V vault(Site owner, FvHost on, V vault, FileFolder folder, String name) throws Exception {
		vault.setName(name);
		vault.setEnabled(true);
		vault = (V) FvHelper.service.addVaultToSite(owner, (Vault) PersistenceHelper.manager.save(vault));
		folder.setName(name + "-folder");
		folder.setEnabled(true);
		folder = FvHelper.service.addFolder(vault, folder);
		File dir = new File(home, name);
		// The directory must exist before it is mounted; mkdirs returning false because it already
		// exists is harmless here.
		dir.mkdirs();
		FvHelper.service.mountFolder(on, folder, dir.getPath());
		return vault;
	}

	/**
	 * Stores BYTES under a fresh stream id and unique sequence number, then reads the file back
	 * from home/vaultName/itemName, so a failed write shows up before any move is tried.
	 */
	private static StoredItem stored(FvVault vault) throws Exception {
		StoredItem item = new LocalVaultItem(vault, StreamIdPool.getStreamId(), FileNameUSNPool.getNextUniqueSequenceNumber())
				.storeStream(new ByteArrayInputStream(BYTES));
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, vault.getName()), item.getName()).toPath()));
		return item;
	}

	@Test
	void localToLocalMoveWritesTheFileIntoTheTargetVault() throws Exception {
		StoredItem item = stored(vault(site, host, FvVault.newFvVault(), FvFolder.newFvFolder(), "source"));
		FvVault target = vault(site, host, FvVault.newFvVault(), FvFolder.newFvFolder(), "target");

		// LV to LV within this site; the mover returns the item recorded in the target vault.
		StoredItem moved = (StoredItem) new LVToLVMover(item, target).move();
		// The move produces a new persistent item rather than updating the source in place.
		assertNotEquals(PersistenceHelper.getObjectIdentifier(item), PersistenceHelper.getObjectIdentifier(moved));
		assertEquals(target, moved.getFolder().getVault());
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "target"), moved.getName()).toPath()));
		// Reading through the moved item's record checks that it resolves to the same file, not
		// just that a file exists on disk.
		try (InputStream in = new LocalVaultItem(moved).retrieveStream()) {
			assertArrayEquals(BYTES, in.readAllBytes());
		}
	}

	@Test
	void localToRemoteAndBackMovesTheFileThroughTheReplicaSite() throws Exception {
		StoredItem item = stored(vault(site, host, FvVault.newFvVault(), FvFolder.newFvFolder(), "local"));
		// Both replica vaults are created before the configuration is broadcast, so the replica
		// learns about both in one push.
		ReplicaVault target = ReplicaSites.replicaVault(remote, new File(home, "remote"));
		ReplicaVault other = ReplicaSites.replicaVault(remote, new File(home, "remote2"));
		MasterHelper.service.broadcastConfig(remote);
		// Waits up to 20 s for the site monitor to report the replica as OK before any transfer is
		// tried.
		ReplicaSites.awaitOnline(remote);

		StoredItem moved = (StoredItem) new LVToRVMover(item, target).move();
		assertEquals(target, moved.getFolder().getVault());
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "remote"), moved.getName()).toPath()));

		// to another vault of the replica site: the replica copies the file itself
		StoredItem copied = (StoredItem) new RVToRVLocalMover(moved, other).move();
		assertEquals(other, copied.getFolder().getVault());
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "remote2"), copied.getName()).toPath()));

		// and back: the replica's file is pulled into a vault of this site
		FvVault back = vault(site, host, FvVault.newFvVault(), FvFolder.newFvFolder(), "back");
		// The item moved here is the one in remote2, so the file travels through both replica
		// vaults before returning.
		StoredItem returned = (StoredItem) new RVToLVMover(copied, back).move();
		assertEquals(back, returned.getFolder().getVault());
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "back"), returned.getName()).toPath()));
	}

	@Test
	void nonTransferMoverRecordsTheReplicaItemWithoutCopyingTheFile() throws Exception {
		StoredItem item = stored(vault(site, host, FvVault.newFvVault(), FvFolder.newFvFolder(), "kept"));
		ReplicaVault target = ReplicaSites.replicaVault(remote, new File(home, "uncopied"));

		// Only a record is written: the item lands in the replica vault as REPLICATED with the
		// source's stream id.
		ReplicatedItem recorded = (ReplicatedItem) new ContentNonTransferMover(item, target).move();
		assertEquals(target, recorded.getFolder().getVault());
		assertEquals(ReplicationStatus.REPLICATED, recorded.getReplication());
		assertEquals(item.getStreamId(), recorded.getStreamId());
		// An empty target directory shows that no file was copied.
		assertEquals(0, new File(home, "uncopied").list().length);
		// content kept in the database is refused
		assertThrows(WTException.class, () -> new ContentNonTransferMover(StreamData.newStreamData(), target).move());
	}

	@Test
	void remoteToRemoteMoveBetweenTwoReplicaSites() throws Exception {
		StoredItem item = stored(vault(site, host, FvVault.newFvVault(), FvFolder.newFvFolder(), "first"));
		ReplicaVault onFirst = ReplicaSites.replicaVault(remote, new File(home, "onFirst"));
		MasterHelper.service.broadcastConfig(remote);
		ReplicaSites.awaitOnline(remote);
		StoredItem moved = (StoredItem) new LVToRVMover(item, onFirst).move();

		// the second replica site is a method server of its own; it pulls the file from the first
		Site second = ReplicaSites.replicaSite("second", ReplicaSites.freeAddress());
		ReplicaVault onSecond = ReplicaSites.replicaVault(second, new File(home, "onSecond"));
		ReplicaSites.startReplica(secondReplica, second);
		// The move runs from the first replica's vault to the second site's vault.
		StoredItem copied = (StoredItem) new RVToRVMover(moved, onSecond).move();
		assertEquals(onSecond, copied.getFolder().getVault());
		assertArrayEquals(BYTES, Files.readAllBytes(new File(new File(home, "onSecond"), copied.getName()).toPath()));
	}
}
