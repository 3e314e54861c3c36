/*
 * Stores two objects and attaches collaboration info for the last known repository to only one of
 * them. Looking it up by object reference and repository type then returns that info, whose
 * identity equals its own object identifier string, while the lookup for the other object returns
 * null.
 */
package wt.fedInfra.collaboration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.services.PartServices;

/** The collaboration info service (started by the services handler) finds an object's info by repository type. */
class CollaborationInfoServiceTest {
	/**
	 * A minimal persistable type that serves as the local object of the collaboration info.
	 */
	public static class Doc extends WTObject {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Starts service 9020 for the tests in this class.
	 */
	@RegisterExtension
	static final PartServices services = new PartServices("9020");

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
		// An object without any stored collaboration info yields null rather than an exception.
		assertNull(CollaborationInfoHelper.service.getCollaborationInfo(ObjectReference.newObjectReference(other),
				RepositoryType.LAST_KNOWN_REPOSITORY));
	}
}
