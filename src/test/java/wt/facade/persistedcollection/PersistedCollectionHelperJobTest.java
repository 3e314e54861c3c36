package wt.facade.persistedcollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.method.RemoteMethodServer;
import wt.services.StandardServicesHandler;

/** Job I2: the persisted collection service started by the services handler; a holder's state and member delete action. */
class PersistedCollectionHelperJobTest {
	public static class Holder extends WTObject implements PersistedCollectionNestedHolder {
		private static final long serialVersionUID = 1L;
		PersistedCollectionInfo info;

		public PersistedCollectionInfo getCollectionInfo() {
			return info;
		}

		public void setCollectionInfo(PersistedCollectionInfo info) {
			this.info = info;
		}
	}

	private static StandardServicesHandler handler;
	private static boolean serverFlag;

	@BeforeAll
	static void start() throws Exception {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "percol");
		Files.writeString(codebase.resolve("service.properties"),
				"wt.services.service.9010=wt.facade.persistedcollection.PersistedCollectionService/wt.facade.persistedcollection.StandardPersistedCollectionService\n");
		System.setProperty("wt.codebase.location", codebase.toString());
		wt.util.WTProperties.reset();
		handler = new StandardServicesHandler();
		handler.start();
	}

	@AfterAll
	static void stop() throws Exception {
		handler.stop();
		System.clearProperty("wt.codebase.location");
		wt.util.WTProperties.reset();
		RemoteMethodServer.ServerFlag = serverFlag;
	}

	@Test
	void stateDeleteActionAndHolderKinds() throws Exception {
		assertNotNull(PersistedCollectionHelper.service);
		Holder holder = (Holder) PersistenceHelper.manager.store(new Holder());
		assertTrue(PersistedCollectionHelper.isCheckedIn(holder));
		assertEquals(PersistedCollectionDeleteAction.REMOVE, PersistedCollectionHelper.getMemberDeleteAction(holder));
		assertTrue(PersistedCollectionHelper.allowsNesting(holder));
		assertTrue(PersistedCollectionHelper.isPersistedCollectionHolder(ObjectReference.newObjectReference(holder)));
		assertFalse(PersistedCollectionHelper.isPersistedCollectable(ObjectReference.newObjectReference(holder)));

		PersistedCollectionHelper.setMemberDeleteAction(holder, PersistedCollectionDeleteAction.REMOVE);
		assertNotNull(holder.getCollectionInfo());
		holder.getCollectionInfo().setState(PersistedCollectionState.FROZEN);
		assertTrue(PersistedCollectionHelper.isFrozen(holder));
		assertFalse(PersistedCollectionHelper.isCheckedOut(holder));
		assertFalse(PersistedCollectionHelper.isBackgroundRefreshEnabled((PersistedCollectionHolder) null));
	}
}
