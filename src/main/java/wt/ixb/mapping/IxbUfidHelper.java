package wt.ixb.mapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wt.facade.ixb.IxbHndCommonHelper;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.ufid.Federatable;
import wt.ufid.FederatableServerHelper;
import wt.util.WTException;

/**
 * The birth ufids of imported objects: when an import (outside a collaboration) makes a local
 * object from an exported one, the exported object's ufid (its birth ufid) is stored against the
 * local object's ufid and the container it went to, so a later import of the same object finds
 * the local one again.
 */
public class IxbUfidHelper {

	/** The birth ufid of one object and the id of the container it was imported into. */
	public static class BirthUfidInfo {
		public String birthUfid;
		public String containerId;
	}

	/** A stored mapping of a local ufid to its birth ufid. */
	public static class BirthUfidMapping extends WTObject {
		private static final long serialVersionUID = 1L;
		public static final String LOCAL_UFID = "localUfid";
		public static final String BIRTH_UFID = "birthUfid";

		private String localUfid;
		private String birthUfid;
		private String containerId;

		public String getLocalUfid() {
			return localUfid;
		}

		public String getBirthUfid() {
			return birthUfid;
		}

		public String getContainerId() {
			return containerId;
		}
	}

	private IxbUfidHelper() {
	}

	/** The birth ufid of the local ufid: the one stored for an imported copy, else the local ufid itself (born here). */
	public static String getBirthUfidByLocalUfid(String localUfid) throws WTException {
		String birthUfid = importedBirthUfid(localUfid);
		return birthUfid != null ? birthUfid : localUfid;
	}

	/** The birth ufid of an imported copy; null for an object born here. */
	private static String importedBirthUfid(String localUfid) throws WTException {
		BirthUfidMapping mapping = find(BirthUfidMapping.LOCAL_UFID, localUfid, null);
		return mapping == null ? null : mapping.birthUfid;
	}

	/** The birth ufids of those local ufids that have one, by local ufid. */
	public static Map<String, String> getBirthUfidsByLocalUfids(Collection localUfids, boolean ignored) throws WTException {
		Map<String, String> result = new HashMap<String, String>();
		for (Object localUfid : localUfids) {
			String birthUfid = importedBirthUfid((String) localUfid);
			if (birthUfid != null) {
				result.put((String) localUfid, birthUfid);
			}
		}
		return result;
	}

	/**
	 * The local object of the birth ufid in the container (any container when null): the copy
	 * imported from it, or the object itself when it was born here; null when there is none.
	 */
	public static Federatable getObjectOfBirthUfid(String birthUfid, WTContainerRef containerRef) throws WTException {
		BirthUfidMapping mapping = find(BirthUfidMapping.BIRTH_UFID, birthUfid, containerId(containerRef));
		if (mapping != null) {
			return FederatableServerHelper.service.findCorrespondingObject(IxbHndCommonHelper.getUfidOfUfidXmlImage(mapping.localUfid));
		}
		if (birthUfid == null || !FederatableServerHelper.isLocalRepository(IxbHndCommonHelper.getUfidOfUfidXmlImage(birthUfid))) {
			return null;
		}
		Federatable born = FederatableServerHelper.service.findCorrespondingObject(IxbHndCommonHelper.getUfidOfUfidXmlImage(birthUfid));
		String containerId = containerId(containerRef);
		if (born == null || containerId == null) {
			return born;
		}
		return born instanceof wt.inf.container.WTContained && containerId.equals(containerId(((wt.inf.container.WTContained) born).getContainerReference()))
				? born : null;
	}

	public static Map<String, Federatable> getObjectsOfBirthUfids(Collection<String> birthUfids, WTContainerRef containerRef)
			throws WTException {
		Map<String, Federatable> result = new HashMap<String, Federatable>();
		for (String birthUfid : birthUfids) {
			Federatable object = getObjectOfBirthUfid(birthUfid, containerRef);
			if (object != null) {
				result.put(birthUfid, object);
			}
		}
		return result;
	}

	/** Stores (or replaces) the birth ufid of the local ufid. */
	public static void storeNewUfidMapping(String localUfid, String birthUfid, String containerId) throws WTException {
		BirthUfidMapping mapping = find(BirthUfidMapping.LOCAL_UFID, localUfid, null);
		if (mapping == null) {
			mapping = new BirthUfidMapping();
			mapping.localUfid = localUfid;
			mapping.birthUfid = birthUfid;
			mapping.containerId = containerId;
			PersistenceHelper.manager.store(mapping);
		} else {
			mapping.birthUfid = birthUfid;
			mapping.containerId = containerId;
			PersistenceHelper.manager.modify(mapping);
		}
	}

	/** Stores the birth ufids given per local ufid ({@link BirthUfidInfo} values). */
	public static void storeNewUfidMapping(Map localUfidsMap) throws WTException {
		for (Object o : localUfidsMap.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			BirthUfidInfo info = (BirthUfidInfo) entry.getValue();
			if (info != null) {
				storeNewUfidMapping((String) entry.getKey(), info.birthUfid, info.containerId);
			}
		}
	}

	private static String containerId(WTContainerRef containerRef) {
		return containerRef == null || containerRef.getContainer() == null ? null
				: containerRef.getContainer().getPersistInfo().getObjectIdentifier().toString();
	}

	private static BirthUfidMapping find(String attribute, String value, String containerId) throws WTException {
		if (value == null) {
			return null;
		}
		QuerySpec qs = new QuerySpec(BirthUfidMapping.class);
		qs.appendWhere(new SearchCondition(BirthUfidMapping.class, attribute, SearchCondition.EQUAL, value), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			BirthUfidMapping mapping = (BirthUfidMapping) qr.nextElement();
			if (containerId == null || containerId.equals(mapping.containerId)) {
				return mapping;
			}
		}
		return null;
	}
}
