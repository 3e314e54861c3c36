/*
 * Stores three items and hands ReferentialDeleteHelperExceptionDelegate a referential integrity
 * exception that points at one of them, as if deleting the whole set had been refused. The
 * callback records what the delegate reports, and the test then checks which rows remain in the
 * database.
 */
package wt.facade.dataops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.conflict.ConflictException;
import wt.conflict.ConflictResolution;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.ReferentialIntegrityException;
import wt.fc.WTObject;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.pom.Transaction;
import wt.services.PartServices;

/** After a referential integrity failure the delegate deletes again only the objects nothing refers to. */
class ReferentialDeleteJobTest {
	/**
	 * A minimal persistable class, needed only so the test can store and query real rows.
	 */
	public static class Item extends WTObject {
		private static final long serialVersionUID = 1L;
	}

	@RegisterExtension
	static final PartServices server = PartServices.serverSide();

	@Test
	void referredObjectIsKeptTheOthersDeleted() throws Exception {
		Item a = (Item) PersistenceHelper.manager.store(new Item());
		Item b = (Item) PersistenceHelper.manager.store(new Item());
		Item c = (Item) PersistenceHelper.manager.store(new Item());
		// The set the delegate works on holds all three items, including the referenced one.
		WTSet set = new WTHashSet(List.of(a, b, c));
		List<Object> log = new ArrayList<>();
		// The callback records the refusal, any exception, and the size of the set that is
		// actually deleted; conflicts and resolutions are ignored.
		DeleteCallbackIfc callback = new DeleteCallbackIfc() {
			public void logReferenceException(ReferentialIntegrityException e) {
				log.add("refused");
			}

			public void logConflict(ConflictException e) {
			}

			public void logResolutions(ConflictResolution[] r) {
			}

			public void logException(Exception e, WTSet s) {
				log.add(e);
			}

			public void logRealDeleteObjectSet(WTHashSet s) {
				log.add(s.size());
			}
		};
		Transaction trx = new Transaction();
		trx.start();
		// The exception's map names b as the object still being referred to through "link".
		ReferentialIntegrityException refused = new ReferentialIntegrityException(Map.of("link", ObjectReference.newObjectReference(b)));
		// The delegate returns true after deleting the items that nothing refers to, within the
		// started transaction.
		assertTrue(new ReferentialDeleteHelperExceptionDelegate().deleteObjExceptionHandler(set, callback, refused, trx));

		// "refused" is logged first, then 2 for a and c, and no exception is logged in between.
		assertEquals(List.of("refused", 2), log);
		wt.fc.QueryResult left = PersistenceHelper.manager.find(new wt.query.QuerySpec(Item.class));
		// Exactly one Item row is left, and it is b.
		assertEquals(1, left.size());
		assertTrue(PersistenceHelper.isEquivalent(b, (Item) left.nextElement()));
	}
}
