/*
 * Exercises persistence helpers against five parts, P1 to P5, stored once for all tests while the
 * server flag is set. The tests cover paging sessions (open, fetch, offset, timeout and close),
 * the queue driver that schedules cleanup of expired sessions, batch delete by a LIKE condition,
 * and an ObjectTable together with a search by reference. The flag is set back to false after all
 * tests have run.
 */
package wt.fc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTArrayList;
import wt.method.RemoteMethodServer;
import wt.query.ClassTableExpression;
import wt.query.OrderBy;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/** Paged queries over stored objects, batch delete, the object table, reference search. */
class PagedQueryJobTest {
	/**
	 * The test sets the number and owner fields directly; the getters are the only accessors.
	 */
	public static class Part extends WTObject {
		private static final long serialVersionUID = 1L;
		String number;
		ObjectReference owner;

		public String getNumber() {
			return number;
		}

		public ObjectReference getOwner() {
			return owner;
		}
	}

	private static final List<Part> parts = new ArrayList<>();

	@BeforeAll
	static void store() throws Exception {
		// The server flag is set before anything is stored, and clientAgain clears it once every
		// test has run.
		RemoteMethodServer.ServerFlag = true;
		for (int i = 1; i <= 5; i++) {
			Part p = new Part();
			p.number = "P" + i;
			parts.add((Part) PersistenceHelper.manager.store(p));
		}
	}

	@org.junit.jupiter.api.AfterAll
	static void clientAgain() {
		RemoteMethodServer.ServerFlag = false;
	}

	private static QuerySpec byNumber() throws Exception {
		QuerySpec qs = new QuerySpec(Part.class);
		// With the false flag, P1 comes first, so the order is ascending by number; index 0 is the
		// Part class's position in the query.
		qs.appendOrderBy(new OrderBy(new ClassAttribute(Part.class, "number"), false), new int[] { 0 });
		return qs;
	}

	@Test
	void openFetchFindOffsetExtendAndClose() throws Exception {
		// Offset 0 and page size 2 return P1 and P2 while reporting all 5 rows in the total.
		PagingQueryResult first = PagingSessionHelper.openPagingSession(0, 2, byNumber());
		long id = first.getSessionId();
		assertEquals(5, first.getTotalSize());
		assertEquals("P1", ((Part) first.nextElement()).number);
		assertEquals("P2", ((Part) first.nextElement()).number);
		// The first page holds only its two rows, even though three more exist.
		assertFalse(first.hasMoreElements());

		// Offset 2 with page size 2 continues the same session with P3 and P4.
		PagingQueryResult second = PagingSessionHelper.fetchPagingSession(2, 2, id);
		assertEquals("P3", ((Part) second.nextElement()).number);
		assertEquals("P4", ((Part) second.nextElement()).number);
		assertEquals(5, PagingSessionHelper.getTotalCount(id));

		ObjectIdentifier fourth = PersistenceHelper.getObjectIdentifier(parts.get(3));
		// parts.get(3) is P4, found at zero-based position 3 of the ordered result.
		assertEquals(3, PagingSessionHelper.getOffset(id, new ObjectIdentifier[] { fourth }, 0, false));

		PagingSession session = (PagingSession) PersistenceHelper.manager.refresh(new ObjectIdentifier(PagingSession.class, id));
		Timestamp before = session.getPersistInfo().getModifyStamp();
		// Sleeping 5 ms makes sure the extended modify stamp is strictly later than the one
		// recorded.
		Thread.sleep(5);
		PagingSessionHelper.extendTimeout(id);
		assertTrue(session.getPersistInfo().getModifyStamp().after(before));

		PagingSessionHelper.closePagingSession(id);
		// Once closed, the session is gone: counting fails with ObjectNoLongerExistsException, and
		// fetching fails with WTException.
		assertThrows(ObjectNoLongerExistsException.class, () -> PagingSessionHelper.getTotalCount(id));
		assertThrows(WTException.class, () -> PagingSessionHelper.fetchPagingSession(0, 2, id));
	}

	@Test
	void queueDriverKeepsOneCleanupEntryWhichClosesExpiredSessions() throws Exception {
		wt.queue.StandardQueueService queues = wt.queue.StandardQueueService.newStandardQueueService();
		wt.queue.ScheduleQueue queue = queues.createScheduleQueue(PagingCleanup.QUEUE_NAME, true);
		// Initializing twice must still leave only one cleanup entry, which the query below
		// checks.
		PagingQueueDriver.initialize(queue);
		PagingQueueDriver.initialize(queue);
		QuerySpec entries = new QuerySpec(wt.queue.ScheduleQueueEntry.class);
		entries.appendWhere(new SearchCondition(wt.queue.ScheduleQueueEntry.class, "targetClass", "=", PagingCleanup.class.getName()),
				new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(entries);
		assertEquals(1, qr.size());
		wt.queue.ScheduleQueueEntry entry = (wt.queue.ScheduleQueueEntry) qr.nextElement();
		assertEquals(PagingCleanup.class.getName(), entry.getTargetClass());

		long stale = PagingSessionHelper.openPagingSession(0, 1, byNumber()).getSessionId();
		long fresh = PagingSessionHelper.openPagingSession(0, 1, byNumber()).getSessionId();
		PagingSession old = (PagingSession) PersistenceHelper.manager.refresh(new ObjectIdentifier(PagingSession.class, stale));
		// Backdates the stale session by 2 * 3600 * 1000 = 7,200,000 ms, two hours, so the cleanup
		// treats it as expired while the fresh one stays.
		old.getPersistInfo().setModifyStamp(new Timestamp(System.currentTimeMillis() - 2 * 3600 * 1000L));
		entry.setStatusInfo(wt.queue.StatusInfo.newStatusInfo("READY"));
		// The entry is marked READY and its schedule time is set one second in the past, so
		// runDueEntries picks it up and reports 1.
		wt.query.QueryValues.write(entry, "scheduleTime", new Timestamp(System.currentTimeMillis() - 1000));
		PersistenceServerHelper.manager.update(entry);
		assertEquals(1, queues.runDueEntries());

		assertThrows(WTException.class, () -> PagingSessionHelper.fetchPagingSession(0, 1, stale));
		// The fresh session still returns its single row with page size 1.
		assertEquals(1, PagingSessionHelper.fetchPagingSession(0, 1, fresh).size());
		QueryResult next = PersistenceHelper.manager.find(entries);
		assertEquals(1, next.size());
		// The cleanup entry is still the only one, and it is now scheduled in the future.
		assertTrue(((wt.queue.ScheduleQueueEntry) next.nextElement()).getScheduleTime().getTime() > System.currentTimeMillis());
		PagingSessionHelper.closePagingSession(fresh);
	}

	@Test
	void batchDeleteRemovesOnlyMatchingRows() throws Exception {
		Part a = new Part();
		a.number = "DEL-1";
		Part b = new Part();
		b.number = "KEEP-1";
		// Both parts are stored in one call, so they share the same row layout for the batch
		// delete.
		PersistenceHelper.manager.store(new WTArrayList(List.of(a, b)));
		int n = PersistenceServerHelper.manager.execute(new DeleteBatchSpec(new ClassTableExpression(Part.class),
				new SearchCondition(Part.class, "number", SearchCondition.LIKE, "DEL-%")));
		assertEquals(1, n);
		assertThrows(ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(a));
		// refresh on the kept part returns the same instance.
		assertSame(b, PersistenceHelper.manager.refresh(b));
	}

	@Test
	void objectTableSharesReferencesAndReferenceSearchFindsHolders() throws Exception {
		Part owner = parts.get(0);
		Part holder = new Part();
		holder.number = "H1";
		// The holder refers to P1, and the reference search below looks for exactly that
		// reference.
		holder.owner = ObjectReference.newObjectReference(owner);
		PersistenceHelper.manager.store(holder);

		ObjectTable table = new ObjectTable();
		ObjectReference unknown = ObjectReference.newObjectReference(PersistenceHelper.getObjectIdentifier(parts.get(1)));
		// For an id not yet in the table, getRef returns the reference it was given, and get
		// returns null.
		assertSame(unknown, table.getRef(unknown));
		assertNull(table.get(PersistenceHelper.getObjectIdentifier(parts.get(1))));
		table.put(parts.get(1));
		ObjectReference again = table.getRef(ObjectReference.newObjectReference(PersistenceHelper.getObjectIdentifier(parts.get(1))));
		// After put, a new reference for the same id resolves to the first reference registered,
		// which now carries the stored part.
		assertSame(unknown, again);
		assertSame(parts.get(1), again.getObject());
		assertEquals(1, table.getOidArray().getLength());
		// A part that was never stored has no identifier, and put refuses it with
		// WTRuntimeException.
		assertThrows(wt.util.WTRuntimeException.class, () -> table.put(new Part()));

		ObjectReferenceSearch search = new ObjectReferenceSearch("owner") {
			private static final long serialVersionUID = 1L;
		};
		// The search value is the reference string of P1; only the holder has P1 as owner, so one
		// row is found.
		search.setValue(new ReferenceFactory().getReferenceString(owner));
		QuerySpec qs = new QuerySpec(Part.class);
		qs.appendWhere(search.getSearchCondition(Part.class), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		assertEquals(1, qr.size());
		assertSame(holder, qr.nextElement());
		assertNotNull(search.toString());
	}
}
