/*
 * Starts the persisted collection service through PartServices and checks what
 * PersistedCollectionHelper reports for a stored holder. It covers the holder's state, its member
 * delete action, the kinds of holder it counts as, and how setting a delete action and then
 * freezing the collection info change the answers.
 */
package wt.facade.persistedcollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.services.PartServices;

/** The persisted collection service started by the services handler; a holder's state and member delete action. */
class PersistedCollectionHelperJobTest {
	public static class Holder extends WTObject implements PersistedCollectionNestedHolder {
		private static final long serialVersionUID = 1L;
		/**
		 * info starts out null; setMemberDeleteAction is what fills it in this test.
		 */
		PersistedCollectionInfo info;

		public PersistedCollectionInfo getCollectionInfo() {
			return info;
		}

		public void setCollectionInfo(PersistedCollectionInfo info) {
			this.info = info;
		}
	}

	@RegisterExtension
	static final PartServices services = new PartServices("9010");

	@Test
	void stateDeleteActionAndHolderKinds() throws Exception {
		assertNotNull(PersistedCollectionHelper.service);
		Holder holder = (Holder) PersistenceHelper.manager.store(new Holder());
		// A holder that has just been stored, and has no collection info yet, is reported as
		// checked in.
		assertTrue(PersistedCollectionHelper.isCheckedIn(holder));
		// REMOVE is reported before any collection info exists.
		assertEquals(PersistedCollectionDeleteAction.REMOVE, PersistedCollectionHelper.getMemberDeleteAction(holder));
		// Holder implements PersistedCollectionNestedHolder, and allowsNesting answers true for
		// it.
		assertTrue(PersistedCollectionHelper.allowsNesting(holder));
		assertTrue(PersistedCollectionHelper.isPersistedCollectionHolder(ObjectReference.newObjectReference(holder)));
		// The same object counts as a holder but not as something that can be collected.
		assertFalse(PersistedCollectionHelper.isPersistedCollectable(ObjectReference.newObjectReference(holder)));

		// Setting the same REMOVE value still creates the collection info, as the next assertion
		// shows.
		PersistedCollectionHelper.setMemberDeleteAction(holder, PersistedCollectionDeleteAction.REMOVE);
		assertNotNull(holder.getCollectionInfo());
		// The state is changed directly on the info; isFrozen and isCheckedOut read it from there.
		holder.getCollectionInfo().setState(PersistedCollectionState.FROZEN);
		assertTrue(PersistedCollectionHelper.isFrozen(holder));
		assertFalse(PersistedCollectionHelper.isCheckedOut(holder));
		// A null holder gets false rather than an exception.
		assertFalse(PersistedCollectionHelper.isBackgroundRefreshEnabled((PersistedCollectionHolder) null));
	}
}
