/*
 * Exercises three lifecycle pieces against objects stored through a server-side services
 * extension: a template-master lookup by name that is scoped to one container, the URL built by
 * the history action delegate, and the serialization and actor naming of a history record. Two
 * nested classes supply the smallest persistable types the tests need, a lifecycle-managed object
 * and a bare container. The helpers store each object before returning it, so every test compares
 * persisted identifiers rather than transient instances.
 */
package wt.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.WTObject;
import wt.inf.container.AbstractWTContainer;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.services.PartServices;

/** A template master is found by name within its container; the history action's URL; history records. */
class LifeCycleIXHelperJobTest {
	/**
	 * Lifecycle-managed object whose state is always INWORK; each getState call returns a new
	 * LifeCycleState, and setTeamId discards its argument, so getTeamId stays null.
	 */
	public static class Managed extends WTObject implements LifeCycleManaged {
		private static final long serialVersionUID = 1L;

		public State getLifeCycleState() {
			return State.toState("INWORK");
		}

		public LifeCycleState getState() {
			return new LifeCycleState();
		}

		public wt.team.TeamReference getTeamId() {
			return null;
		}

		public void setTeamId(wt.team.TeamReference teamId) {
		}
	}

	/**
	 * Container subclass with no members of its own, which lets the abstract container be
	 * instantiated and stored.
	 */
	public static class Context extends AbstractWTContainer {
		private static final long serialVersionUID = 1L;
	}

	@RegisterExtension
	static final PartServices server = PartServices.serverSide();

	/**
	 * Container info is set before the store, and the reference wraps the object that store
	 * returns, so later lookups see the persisted identity.
	 */
	private static WTContainerRef container(String name) throws Exception {
		Context context = new Context();
		context.setContainerInfo(wt.inf.container.WTContainerInfo.newWTContainerInfo());
		context.setName(name);
		return WTContainerRef.newWTContainerRef((Context) PersistenceHelper.manager.store(context));
	}

	/**
	 * Stores a master under the given name in the given container; the cast relies on store
	 * returning the stored master.
	 */
	private static LifeCycleTemplateMaster master(String name, WTContainerRef ref) throws Exception {
		LifeCycleTemplateMaster m = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		m.setName(name);
		m.setContainerReference(ref);
		return (LifeCycleTemplateMaster) PersistenceHelper.manager.store(m);
	}

	@Test
	void findsMasterByNameInItsContainerOnly() throws Exception {
		WTContainerRef first = container("Org one");
		WTContainerRef second = container("Org two");
		// The name Basic exists in both containers, so a lookup in second that returned the first
		// master would fail the identifier check below.
		master("Basic", first);
		LifeCycleTemplateMaster inSecond = master("Basic", second);

		LifeCycleTemplateMaster found = LifeCycleIXHelper.getLifeCycleTemplateMaster("Basic", second);
		// Identifiers are compared because the lookup may return a different instance of the same
		// stored master.
		assertEquals(PersistenceHelper.getObjectIdentifier(inSecond), PersistenceHelper.getObjectIdentifier(found));
		// A name with no master in the container gives null rather than an exception.
		assertNull(LifeCycleIXHelper.getLifeCycleTemplateMaster("Default", second));
	}

	@Test
	void historyUrlForLifeCycleManagedOnly() throws Exception {
		Managed managed = (Managed) PersistenceHelper.manager.store(new Managed());
		LifeCycleHistoryURLActionDelegate delegate = new LifeCycleHistoryURLActionDelegate();
		String url = delegate.URL(managed);
		String oid = new ReferenceFactory().getReferenceString(managed);
		assertTrue(url.startsWith("http://localhost:8080/wt/"), url);
		// The reference string is URL-encoded as UTF-8 and must close the URL as the oid
		// parameter.
		assertTrue(url.endsWith("oid=" + java.net.URLEncoder.encode(oid, "UTF-8")), url);
		// A plain String is not lifecycle managed, so the delegate throws WTException instead of
		// building a URL.
		assertThrows(WTException.class, () -> delegate.URL("not managed"));
	}

	@Test
	void historyRecordStreamsAndNamesItsActor() throws Exception {
		LifeCycleHistory history = LifeCycleHistory.newLifeCycleHistory();
		history.setAction("Promote");
		history.setActorName("former name");
		history.setState(State.toState("RELEASED"));
		history.setLifeCycleName("Basic");
		history.setPhaseName("In Work");
		history.setComments("ready");
		history.setImported(true);
		// A 31-character action is vetoed, so the action limit is at most 30 characters; the
		// values set above are kept.
		assertThrows(wt.util.WTPropertyVetoException.class, () -> history.setAction("x".repeat(31)));

		// Java serialization round trip through a byte array, checking that every field set above
		// survives.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(history);
		}
		LifeCycleHistory read;
		try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
			read = (LifeCycleHistory) in.readObject();
		}
		assertEquals("Promote", read.getAction());
		assertEquals(State.toState("RELEASED"), read.getState());
		assertEquals("In Work", read.getPhaseName());
		assertEquals("ready", read.getComments());
		assertTrue(read.isImported());
		// With no actor reference set, the actor name given directly survives serialization.
		assertEquals("former name", read.getActorName());

		wt.org.WTUser user = (wt.org.WTUser) PersistenceHelper.manager.store(wt.org.WTUser.newWTUser("actor"));
		// Once a stored user is referenced, getActorName reports that user's name, actor, instead
		// of the stored former name.
		read.setActorReference(wt.org.WTPrincipalReference.newWTPrincipalReference(user));
		assertEquals("actor", read.getActorName());
	}
}
