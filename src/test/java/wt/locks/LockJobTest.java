/*
 * Stores a lockable document, gives two users MODIFY on it, and walks one lock through its life.
 * Alice locks and can still modify. Bob is refused modify, lock and unlock. Alice then unlocks,
 * after which a second unlock fails. Finally Bob's modify succeeds. Doc is a minimal Lockable that
 * keeps its Lock in one field and reads the locker, note and date from it.
 */
package wt.locks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AdHocAccessKey;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.services.PartServices;
import wt.session.SessionHelper;

/** The lock service started by the services handler; a lock vetoes another user's modify. */
class LockJobTest {
	public static class Doc extends WTObject implements Lockable {
		private static final long serialVersionUID = 1L;
		Lock lock;
		/**
		 * The one plain attribute, changed to make each modify a real update.
		 */
		String title;

		public String getTitle() {
			return title;
		}

		public Lock getLock() {
			return lock;
		}

		public void setLock(Lock lock) {
			this.lock = lock;
		}

		/**
		 * Locker, note and date read through the held Lock and answer null while the document is
		 * unlocked.
		 */
		public WTPrincipalReference getLocker() {
			return lock == null ? null : lock.getLocker();
		}

		public String getLockNote() {
			return lock == null ? null : lock.getNote();
		}

		public Timestamp getLockDate() {
			return lock == null ? null : lock.getDate();
		}
	}

	private static WTUser alice;
	private static WTUser bob;

	@RegisterExtension
	static final PartServices services = new PartServices("6010");

	/**
	 * Both users are created once, as the administrator, before any test; the test later switches
	 * the session to them by name.
	 */
	@BeforeAll
	static void users() throws Exception {
		SessionHelper.manager.setAdministrator();
		alice = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("alice"));
		bob = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("bob"));
	}

	@Test
	void lockVetoesOthersAndUnlockReleases() throws Exception {
		SessionHelper.manager.setAdministrator();
		Doc doc = new Doc();
		doc.title = "spec";
		doc = (Doc) PersistenceHelper.manager.store(doc);
		// Each user gets MODIFY through an ad hoc permission, so Bob's refusals below come from
		// the lock and not from missing access.
		for (WTUser u : new WTUser[] { alice, bob }) {
			AccessControlServerHelper.manager.addPermission(doc, WTPrincipalReference.newWTPrincipalReference(u), AccessPermission.MODIFY,
					AdHocAccessKey.WNC_ACCESS_CONTROL);
		}

		SessionHelper.manager.setPrincipal("alice");
		// lock returns the locked object, which replaces doc so later steps work on the stored
		// state.
		doc = (Doc) LockHelper.service.lock(doc, "editing");
		assertTrue(LockHelper.isLocked(doc));
		assertEquals("alice", doc.getLocker().getName());
		assertEquals("editing", doc.getLockNote());
		doc.title = "spec v2";
		// The lock holder can still modify the locked document.
		doc = (Doc) PersistenceHelper.manager.modify(doc);

		SessionHelper.manager.setPrincipal("bob");
		// Bob rereads the document, so his copy carries Alice's lock.
		Doc seen = (Doc) PersistenceHelper.manager.refresh(doc);
		seen.title = "bob's";
		// A final copy, so the lambdas below can capture it.
		final Doc attempt = seen;
		assertThrows(LockException.class, () -> PersistenceHelper.manager.modify(attempt));
		assertThrows(LockException.class, () -> LockHelper.service.lock(attempt));
		// bob holds neither the lock nor ADMINISTRATIVE on it
		assertThrows(LockException.class, () -> LockHelper.service.unlock(attempt));

		SessionHelper.manager.setPrincipal("alice");
		// The document is refreshed before unlock, so the call sees the copy that Alice's modify
		// stored.
		doc = (Doc) LockHelper.service.unlock((Lockable) PersistenceHelper.manager.refresh(doc));
		assertFalse(LockHelper.isLocked(doc));
		// A second unlock, on a freshly read copy of the unlocked document, also throws.
		assertThrows(LockException.class, () -> LockHelper.service.unlock((Lockable) PersistenceHelper.manager.refresh(attempt)));

		SessionHelper.manager.setPrincipal("bob");
		Doc free = (Doc) PersistenceHelper.manager.refresh(doc);
		free.title = "bob's";
		// With the lock gone, Bob's modify goes through, and the returned object carries his
		// title.
		assertEquals("bob's", ((Doc) PersistenceHelper.manager.modify(free)).getTitle());
	}
}
