package wt.fedInfra.collaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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

/** Job I3: the collaboration info service (started by the services handler) finds an object's info by repository type. */
class CollaborationInfoServiceTest {
	public static class Doc extends WTObject {
		private static final long serialVersionUID = 1L;
	}

	private static StandardServicesHandler handler;
	private static boolean serverFlag;

	@BeforeAll
	static void start() throws Exception {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
		Path codebase = Files.createTempDirectory(Path.of("target"), "collab");
		Files.writeString(codebase.resolve("service.properties"),
				"wt.services.service.9020=wt.fedInfra.collaboration.CollaborationInfoService/wt.fedInfra.collaboration.StandardCollaborationInfoService\n");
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
	void infoOfTheLocalObject() throws Exception {
		Doc mine = (Doc) PersistenceHelper.manager.store(new Doc());
		Doc other = (Doc) PersistenceHelper.manager.store(new Doc());
		CollaborationInfo info = CollaborationInfo.newCollaborationInfo();
		info.setLocalObject(mine);
		info.setRepositoryType(RepositoryType.LAST_KNOWN_REPOSITORY);
		info.setRemoteID("R-7");
		PersistenceHelper.manager.store(info);

		CollaborationInfo found = CollaborationInfoHelper.service.getCollaborationInfo(ObjectReference.newObjectReference(mine),
				RepositoryType.LAST_KNOWN_REPOSITORY);
		assertEquals("R-7", found.getRemoteID());
		assertEquals(PersistenceHelper.getObjectIdentifier(found).getStringValue(), found.getIdentity());
		assertNull(CollaborationInfoHelper.service.getCollaborationInfo(ObjectReference.newObjectReference(other),
				RepositoryType.LAST_KNOWN_REPOSITORY));
	}
}
