/*
 * Checks that IXBOwnershipHelper.takeOwnership gives objects to the session principal and returns
 * a map of each object to its previous owner. releaseOwnership then gives each object back to that
 * owner. users() creates three users as administrator, and stored() persists a Doc owned by one of
 * them. ownerOf() reloads a Doc before reading its owner. The test makes alice own two Docs and
 * bob one, switches to importer, takes all three and releases them.
 */
package wt.ixb.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTValuedMap;
import wt.org.OrganizationServicesHelper;
import wt.org.WTUser;
import wt.ownership.Ownable;
import wt.ownership.Ownership;
import wt.ownership.OwnershipHelper;
import wt.session.SessionHelper;

/** An import takes ownership of objects and gives each back to its own previous owner. */
class IXBOwnershipHelperJobTest {
	/**
	 * A minimal persistable Ownable whose ownership is a plain field.
	 */
	public static class Doc extends WTObject implements Ownable {
		private static final long serialVersionUID = 1L;
		Ownership ownership;

		public Ownership getOwnership() {
			return ownership;
		}

		public void setOwnership(Ownership ownership) {
			this.ownership = ownership;
		}
	}

	private static WTUser alice;
	private static WTUser bob;
	private static WTUser importer;

	@BeforeAll
	static void users() throws Exception {
		// Administrator rights are needed to create the principals.
		SessionHelper.manager.setAdministrator();
		alice = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("alice"));
		bob = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("bob"));
		importer = (WTUser) OrganizationServicesHelper.manager.createPrincipal(WTUser.newWTUser("importer"));
	}

	private static Doc stored(WTUser owner) throws Exception {
		Doc doc = new Doc();
		doc.setOwnership(Ownership.newOwnership(owner));
		return (Doc) PersistenceHelper.manager.store(doc);
	}

	private static WTUser ownerOf(Doc doc) throws Exception {
		// Refreshes first so the owner comes from the stored row, not from the Java object held by
		// the test.
		return (WTUser) OwnershipHelper.getOwner((Ownable) PersistenceHelper.manager.refresh(doc));
	}

	@Test
	void takesAndReleasesOwnershipPerPreviousOwner() throws Exception {
		Doc a1 = stored(alice);
		Doc a2 = stored(alice);
		Doc b1 = stored(bob);
		WTArrayList docs = new WTArrayList();
		docs.add(a1);
		docs.add(a2);
		docs.add(b1);

		// takeOwnership gives the objects to the session principal, so importer must be set first.
		SessionHelper.manager.setPrincipal(importer.getName());
		WTValuedMap previous = IXBOwnershipHelper.takeOwnership(docs);
		assertEquals(importer.getName(), ownerOf(a1).getName());
		assertEquals(importer.getName(), ownerOf(b1).getName());
		// The map value is the very principal object from users(), not a copy.
		assertSame(alice, previous.get(a2));

		// Each object goes back to its own entry, so alice's two Docs and bob's one end with
		// different owners.
		IXBOwnershipHelper.releaseOwnership(previous);
		assertEquals(alice.getName(), ownerOf(a1).getName());
		assertEquals(alice.getName(), ownerOf(a2).getName());
		assertEquals(bob.getName(), ownerOf(b1).getName());
	}
}
