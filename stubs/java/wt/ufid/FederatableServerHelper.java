// Stand-in for the platform's federation helper: the local repository (guid from wt.ufid.localRepositoryGuid, domain from wt.ufid.localDomain), ufids of local objects (their object id) and of imported copies (as assigned).
package wt.ufid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class FederatableServerHelper {

	public static final FederatableService service = new StandardFederatableService();

	private static final Map<String, Repository> REPOSITORIES = new ConcurrentHashMap<String, Repository>();

	/**
	 * Assigned ufids live only in these two in-memory maps, so they last only while this JVM runs
	 * and are shared by every caller in it. Nothing is written to the database, unlike the
	 * platform service, which persists each assigned ufid so that it survives a restart.
	 */
	private static final Map<Ufid, ObjectReference> ASSIGNED = new ConcurrentHashMap<Ufid, ObjectReference>();

	private static final Map<ObjectReference, Ufid> BY_OBJECT = new ConcurrentHashMap<ObjectReference, Ufid>();

	private static Repository local;

	public static synchronized Repository getLocalRepository() throws WTException {
		if (local == null) {
			try {
				WTProperties p = WTProperties.getLocalProperties();
				local = Repository.newRepository(p.getProperty("wt.ufid.localRepositoryGuid", "local"),
						p.getProperty("wt.ufid.localDomain", p.getProperty("java.rmi.server.hostname", "localhost")));
			} catch (IOException e) {
				throw new WTException(e);
			}
			REPOSITORIES.put(local.getGuid(), local);
		}
		return local;
	}

	public static boolean isLocalRepository(Repository repository) {
		try {
			return repository != null && getLocalRepository().getGuid().equals(repository.getGuid());
		} catch (WTException e) {
			return false;
		}
	}

	public static boolean isLocalRepository(Ufid ufid) {
		return ufid != null && ufid.getRemoteInfo() != null && isLocalRepository(ufid.getRemoteInfo().getBirthRepository());
	}

	/** Whether the object is owned by the local repository (an object without an owning repository is). */
	public static boolean isLocalRepository(Federatable object) throws WTException {
		Repository owner = getOwningRepository(object);
		return owner == null || isLocalRepository(owner);
	}

	/** The repository that owns the object; null when it names none. */
	public static Repository getOwningRepository(Federatable object) throws WTException {
		return object.getFederatableInfo() == null ? null : object.getFederatableInfo().getOwningRepository();
	}

	/** Makes the repository the owner of the object and stores the object. */
	public static void replaceOwningRepository(Federatable object, Repository owner) throws WTException {
		if (object.getFederatableInfo() == null) {
			object.setFederatableInfo(new FederatableInfo());
		}
		object.getFederatableInfo().setOwningRepository(owner);
		if (owner != null && owner.getGuid() != null) {
			REPOSITORIES.putIfAbsent(owner.getGuid(), owner);
		}
		if (PersistenceHelper.isPersistent(object)) {
			PersistenceHelper.manager.modify(object);
		}
	}

	/** The known repository with this guid, or null. */
	public static Repository getRepository(String guid) throws WTException {
		getLocalRepository();
		return guid == null ? null : REPOSITORIES.get(guid);
	}

	static class StandardFederatableService implements FederatableService {

		public Ufid getUfid(Federatable object) throws WTException {
			ObjectReference ref = ObjectReference.newObjectReference(object);
			Ufid assigned = BY_OBJECT.get(ref);
			if (assigned != null) {
				return assigned;
			}
			try {
				return new Ufid(PersistenceHelper.getObjectIdentifier(object).getStringValue(), getLocalRepository());
			} catch (WTPropertyVetoException e) {
				throw new WTException(e);
			}
		}

		public WTKeyedHashMap getUfids(WTCollection objects) throws WTException {
			WTKeyedHashMap map = new WTKeyedHashMap();
			for (Object o : objects.persistableCollection()) {
				if (o instanceof Federatable) {
					map.put(o, getUfid((Federatable) o));
				}
			}
			return map;
		}

		public Federatable findCorrespondingObject(Ufid ufid) throws WTException {
			if (ufid == null) {
				return null;
			}
			ObjectReference ref = ASSIGNED.get(ufid);
			if (ref != null) {
				return (Federatable) PersistenceHelper.manager.refresh(ref.getObjectId());
			}
			if (isLocalRepository(ufid) && ufid.getObjectId() != null) {
				try {
					Persistable p = PersistenceHelper.manager.refresh(ObjectIdentifier.newObjectIdentifier(ufid.getObjectId()));
					return p instanceof Federatable ? (Federatable) p : null;
				} catch (WTException e) {
					return null;
				}
			}
			return null;
		}

		public HashMap<Ufid, Federatable> findCorrespondingObjectSet(Vector<Ufid> ufids) throws WTException {
			HashMap<Ufid, Federatable> result = new HashMap<Ufid, Federatable>();
			for (Ufid u : ufids) {
				Federatable f = findCorrespondingObject(u);
				if (f != null) {
					result.put(u, f);
				}
			}
			return result;
		}

		public void assignAndStoreUfid(WTKeyedHashMap objectToUfid) throws WTException, WTPropertyVetoException {
			for (Object o : objectToUfid.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				Object key = e.getKey() instanceof ObjectReference ? ((ObjectReference) e.getKey()).getObject() : e.getKey();
				assignAndStoreUfid((Federatable) key, (Ufid) e.getValue());
			}
		}

		public void assignAndStoreUfid(Federatable object, Ufid ufid) throws WTException {
			ObjectReference ref = ObjectReference.newObjectReference(object);
			Repository r = ufid.getRemoteInfo() == null ? null : ufid.getRemoteInfo().getBirthRepository();
			if (r != null && r.getGuid() != null) {
				REPOSITORIES.putIfAbsent(r.getGuid(), r);
			}
			ASSIGNED.put(ufid, ref);
			BY_OBJECT.put(ref, ufid);
		}
	}
}
