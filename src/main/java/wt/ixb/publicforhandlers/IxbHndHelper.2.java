package wt.ixb.publicforhandlers;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import wt.epm.workspaces.EPMWorkspaceHelper;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.inf.container.WTContainerRef;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.clientAccess.IXBHelper;
import wt.ixb.mapping.IxbUfidHelper;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.FederationContextType;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.ufid.FederatableServerHelper;
import wt.ufid.Repository;
import wt.ufid.Ufid;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;

/**
 * Static helpers for import and export handlers. Which ufid is used depends on the
 * "COLLABORATION_INTENT" flag in the thread's MethodContext or on the exporter's and importer's
 * context data, and some methods also branch on archive restore.
 */
public class IxbHndHelper extends IxbHndCommonHelper implements IxbHndHelperConstants {

	private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());

	public static class ElementObjectPair {
		public IxbElement element;
		public Object object;

		public ElementObjectPair() {
			super();
		}

		public ElementObjectPair(IxbElement element, Object object) {
			this.element = element;
			this.object = object;
		}
	}

	public static void checkConflictForAttributeBatch(Class clazz, List<ElementObjectPair> elementObjectPairs,
			Importer importer, ElementImporter targetSAuthority) throws WTException {
		try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + clazz.getName() + "_" + IxbHndHelper.class.getSimpleName()
				+ "_" + "checkConflictForAttributeBatch");) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("checkConflictForAttributeBatch() start: class=" + clazz.getName());
			}
			try {
				AttributeExporterImporter aei = importer.attributeExporterImporterManager.getAttributeExporterImporter(
						clazz);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("checkConflictForAttributeBatch() calling: " + aei);
				}
				aei.checkConflictForAttributeBatch(elementObjectPairs, importer, targetSAuthority);
			} catch (Exception e) {
				LogHelper.devExc(getExceptionForContext(e, importer.getContextData().getIXApplicationContext()),
						"checkConflictForAttribute: " + "class=<" + clazz.getName() + ">");
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("checkConflictForAttributeBatch() end");
			}
		}
	}

	/**
	 * In the PACKAGE context, a client-aborted operation is reported as a new InterruptedException
	 * rather than as the original exception.
	 */
	private static Exception getExceptionForContext(Exception ex, IXApplicationContext context) {
		if (IXApplicationContext.PACKAGE.equals(context)) {
			if (checkOperationAbortedException(ex)) {
				return new InterruptedException();
			} else {
				return ex;
			}
		} else {
			return ex;
		}
	}

	private static boolean checkOperationAbortedException(Exception ex) {
		LogHelper.IxbException ixe = new LogHelper.IxbException(ixbResource.class.getName(), "op_aborted_from_client",
				new Object[0]);
		// Matches by message text against the "op_aborted_from_client" resource. An exception with
		// a null message never matches.
		return ixe.getMessage().equals(ex.getMessage());
	}

	public static Object importAttribute(Class clazz, Object ob, IxbElement theIxb, Importer importer)
			throws WTException {
		try {
			try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + clazz.getName() + "_" + "importAttribute")) {
				return importer.attributeExporterImporterManager.getAttributeExporterImporter(clazz).importAttribute(ob,
						theIxb, importer);
			}
		} catch (Exception ex) {
			LogHelper.devExc(ex, "importAttribute: " + "class=<" + clazz.getName() + ">");
			// Returns null when the per-class handler throws and devExc returns.
			return null;
		}
	}

	public static void importAttributeBatch(Class clazz, List<ElementObjectPair> elementObjectPairs, Importer importer)
			throws WTException {
		try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + clazz.getName() + "_" + IxbHndHelper.class.getSimpleName()
				+ "_" + "importAttributeBatch");) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("importAttributeBatch() start: class=" + clazz.getName());
			}
			try {
				AttributeExporterImporter aei = importer.attributeExporterImporterManager.getAttributeExporterImporter(
						clazz);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("importAttributeBatch() calling: " + aei);
				}
				aei.importAttributeBatch(elementObjectPairs, importer);
			} catch (Exception e) {
				LogHelper.devExc(e, "importAttributeBatch: " + "class=<" + clazz.getName() + ">");
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("importAttributeBatch() end");
			}
		}
	}

	/**
	 * Returns the object's own ufid under collaboration intent, otherwise its birth ufid.
	 */
	public static String getUfidOfObject(Federatable ob) throws WTException {
		final String ufidOfObject;
		if (isCollaborationIntent()) {
			ufidOfObject = IxbHndCommonHelper.getUfidOfObject(ob);
		} else {
			ufidOfObject = getBirthUfidOfObject(ob);
		}
		return ufidOfObject;
	}

	/**
	 * getUfidOfObject and this method delegate to each other, and both branch on the same flag.
	 * Under collaboration intent both end in IxbHndCommonHelper.getUfidOfObject, and otherwise
	 * both end in the branch below. Keep the two conditions identical or the calls will recurse.
	 */
	public static String getBirthUfidOfObject(Federatable ob) throws WTException {
		String birthUfidOfObject;
		if (isCollaborationIntent()) {
			birthUfidOfObject = getUfidOfObject(ob);
		} else {
			try {
				Ufid ufid = FederatableServerHelper.service.getUfid(ob);
				String localUfid = IxbHndCommonHelper.getUfidXmlImage(ufid);
				birthUfidOfObject = IxbUfidHelper.getBirthUfidByLocalUfid(localUfid);
			} catch (Exception ex) {
				LogHelper.devExc(ex, "getBirthUfidOfObject: obj=<" + ob + ">");
				birthUfidOfObject = null;
			}
		}
		return birthUfidOfObject;
	}

	public static WTKeyedHashMap getBirthUfidsOfObjects(WTCollection obj) throws WTException {
		WTKeyedHashMap ufidsOfObjects = getUfidsOfObjectsMap(obj);
		if (isCollaborationIntent()) {
			return ufidsOfObjects;
		} else {
			// Keys are the objects of obj and values their local ufids. If no birth ufid is known
			// for any of them, the local map is returned as is.
			final Map birthUfidsByLocalUfids = IxbUfidHelper.getBirthUfidsByLocalUfids(ufidsOfObjects.values(), false);
			if (birthUfidsByLocalUfids.isEmpty()) {
				return ufidsOfObjects;
			} else {
				final WTKeyedHashMap map = new WTKeyedHashMap();
				for (Object entryObj : ufidsOfObjects.entrySet()) {
					Map.Entry entry = (Map.Entry) entryObj;
					String localUfid = (String) entry.getValue();
					String birthUfid = (String) birthUfidsByLocalUfids.get(localUfid);
					// Mixed result: each object gets its birth ufid where one is mapped and keeps
					// its local ufid where not, so the key set always matches the input.
					map.put(entry.getKey(), birthUfid != null ? birthUfid : localUfid);
				}
				return map;
			}
		}
	}

	public static String getUfidString(Federatable ob, final ExpImporter expImporter) throws WTException {
		String ufid = null;
		if (ArchiveHelper.isArchiveRestoreContext(expImporter)) {
			ufid = getUfidOfObject(ob);
		} else if (isCollaborationIntent()) {
			ufid = getUfidOfObject(ob);
		} else {
			ufid = getBirthUfidOfObject(ob);
		}
		return ufid;
	}

	/**
	 * Archive restore keeps local ufids for the whole collection, without looking at the
	 * collaboration flag.
	 */
	public static WTKeyedHashMap getUfidStrings(WTCollection obj, final ExpImporter expImporter) throws WTException {
		WTKeyedHashMap ufidStrings = null;
		if (ArchiveHelper.isArchiveRestoreContext(expImporter)) {
			ufidStrings = getUfidsOfObjectsMap(obj);
		} else if (isCollaborationIntent()) {
			ufidStrings = getUfidsOfObjectsMap(obj);
		} else {
			ufidStrings = getBirthUfidsOfObjects(obj);
		}
		return ufidStrings;
	}

	/**
	 * The FederatableInfo carried on the object takes precedence over the server lookup. With no
	 * owning repository, the local repository is reported, so null comes back only after a caught
	 * failure.
	 */
	public static String getOwningRepositoryOfObject(Federatable ob) throws WTException {
		try {
			Repository r = null;
			if (ob.getFederatableInfo() == null) {
				r = FederatableServerHelper.getOwningRepository(ob);
			} else {
				r = ob.getFederatableInfo().getOwningRepository();
			}
			if (r == null) {
				r = FederatableServerHelper.getLocalRepository();
			}
			final String owningRepositoryString = getRepositoryXmlImage(r);
			log("getOwningRepositoryOfObject ob=<" + ob + ">, " + "OwningRepository=<" + owningRepositoryString + ">");
			return owningRepositoryString;
		} catch (Exception ex) {
			LogHelper.devExc(ex, "getOwningRepositoryOfObjectString: ob=<" + ob + ">");
			return null;
		}
	}

	/**
	 * Always reports the local repository; ob is used only in the log text.
	 */
	public static String getLastKnownRepositoryforExport(Federatable ob) throws WTException {
		String lastKnownRepositoryString = null;
		try {
			Repository r = FederatableServerHelper.getLocalRepository();
			lastKnownRepositoryString = getRepositoryXmlImage(r);
			log("getLastKnownRepositoryOfObject ob=<" + ob + ">, " + "LastKnownRepository=<" + lastKnownRepositoryString
					+ ">");
		} catch (Exception ex) {
			LogHelper.devExc(ex, "getLastKnownRepositoryOfObject: ob=<" + ob + ">");
		}
		return lastKnownRepositoryString;
	}


	/**
	 * Rejects a Mastered that is not Federatable. Repository paths are added only when the
	 * exporter's context data says collaboration intent, not the MethodContext flag.
	 */
	public static void addMasterUfidInfoToExport(Mastered obj, IxbElement result, Exporter expObj) throws WTException {
		if (obj instanceof Federatable) {
			Federatable obFed = (Federatable) obj;
			String ufid = getUfidString(obFed, expObj);
			result.addValue("masterUfid", ufid);
			if (isCollaborationIntent(expObj)) {
				String owningRepositoryString = getOwningRepositoryOfObject(obFed);
				String lastKnownRepositoryString = getLastKnownRepositoryforExport(obFed);
				result.addValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository", owningRepositoryString);
				result.addValue("ObjectID/FederationInfo/masterRepositoryInfo/lastKnownRepository",
						lastKnownRepositoryString);
			}
		} else {
			log("addMasterUfidInfoToExport ob=<" + obj + ">, " + "object_not_federatable");
			throw new WTException("Object is not an Instance of Federatable");
		}
	}

	public static Federatable getObjectOfUfid(String ufid, boolean fetchFromRemoteDB) throws WTException {
		return getObjectOfUfid(ufid);
	}

	public static Federatable getObjectOfBirthUfid(String birthUfid, WTContainerRef containerRef) throws WTException {
		return IxbUfidHelper.getObjectOfBirthUfid(birthUfid, containerRef);
	}

	public static Map<String, Federatable> getObjectsOfBirthUfids(Collection<String> ufids, WTContainerRef containerRef)
			throws WTException {
		return IxbUfidHelper.getObjectsOfBirthUfids(ufids, containerRef);
	}

	/**
	 * Under archive restore the string is treated as a local ufid; otherwise it is treated as a
	 * birth ufid looked up within containerRef.
	 */
	public static Federatable getObjectOfUfidString(String ufid, final Importer importer, WTContainerRef containerRef)
			throws WTException {
		Federatable result;
		if (ArchiveHelper.isArchiveRestoreContext(importer)) {
			result = getObjectOfUfid(ufid);
		} else {
			result = getObjectOfBirthUfid(ufid, containerRef);
		}
		return result;
	}

	public static Map<String, Federatable> getObjectsOfUfidStrings(Collection<String> ufids, final Importer importer,
			WTContainerRef containerRef) throws WTException {
		Map<String, Federatable> result;
		try (ProfilePoint pp = ProfilePoint.profileAction("ProfAction_" + IxbHndHelper.class.getSimpleName() + "_"
				+ "getObjectsOfUfidStrings")) {
			if (ArchiveHelper.isArchiveRestoreContext(importer)) {
				result = IxbHndHelper.getObjectsOfUfids(ufids);
			} else {
				result = getObjectsOfBirthUfids(ufids, containerRef);
			}
		}
		return result;
	}

	/**
	 * Does nothing without collaboration intent. Any existing FederatableInfo is replaced by a new
	 * one, and parse failures are only logged.
	 */
	public static void setUfidForObject(Federatable ob, String ufidXmlImage, Repository owningRepository,
			Repository lastKnownRepository) throws WTException {
		log("setUfidForObject ob=<" + ob + ">, ufid=<" + ufidXmlImage + ">");

		if (isCollaborationIntent()) {
			try {
				Ufid ufid = getUfidOfUfidXmlImage(ufidXmlImage);

				// A local-repository ufid on an object that is already persistent is not copied
				// onto it.
				if (FederatableServerHelper.isLocalRepository(ufid) && PersistenceHelper.isPersistent(ob)) {
					log("Did not store ufid because it is for local repository");
				} else {
					ob.setFederatableInfo(new FederatableInfo());
					ob.getFederatableInfo().setUfid(ufid);
					ob.getFederatableInfo().setOwningRepository(owningRepository);
					ob.getFederatableInfo().setLastKnownRepository(lastKnownRepository);
				}
			} catch (Exception ex) {
				LogHelper.devExc(ex, "setUfidForObject: ob=<" + ob + ">, " + "ufidXmlImage=<" + ufidXmlImage + '>');
			}
		}
	}

	/**
	 * Clears the ufid from FederatableInfo before handing it to assignAndStoreUfid, so a second
	 * call finds null and does nothing. Errors are logged, not rethrown.
	 */
	public static void storeObjectsUfid(Federatable ob) throws WTException {
		if (ob != null) {
			log("storeObjectsUfid ob=<" + ob + ">");
			try {
				if (ob.getFederatableInfo() != null) {
					Ufid ufid = ob.getFederatableInfo().getUfid();
					if (ufid != null) {
						ob.getFederatableInfo().setUfid(null);
						FederatableServerHelper.service.assignAndStoreUfid(ob, ufid);
					}
				}
			} catch (Exception ex) {
				LogHelper.devExc(ex, "storeObjectsUfid: ob=<" + ob + ">");
			}
		}
	}

	/**
	 * Same hand-over for a collection. Entries that are not Federatable or have no ufid are
	 * skipped, and the map, possibly empty, is still passed to the service. Unlike the
	 * single-object version, failures are rethrown, wrapping WTPropertyVetoException in
	 * WTException.
	 */
	public static void storeObjectsUfid(Collection objects) throws WTException {
		try {
			WTKeyedHashMap mapUfids = new WTKeyedHashMap();
			for (Object ob : objects) {
				log("storeObjectsUfid ob=<" + ob + ">");
				if (ob instanceof Federatable) {
					Federatable obFed = (Federatable) ob;
					if (obFed.getFederatableInfo() != null) {
						Ufid ufid = obFed.getFederatableInfo().getUfid();
						if (ufid != null) {
							obFed.getFederatableInfo().setUfid(null);
							mapUfids.put(obFed, ufid);
						}
					}
				}
			}
			FederatableServerHelper.service.assignAndStoreUfid(mapUfids);
		} catch (WTException ex) {
			LogHelper.devExc(ex, "storeObjectsUfid: objects=<" + objects + ">");
			throw ex;
		} catch (WTPropertyVetoException ex) {
			LogHelper.devExc(ex, "storeObjectsUfid: objects=<" + objects + ">");
			throw new WTException(ex);
		}
	}

	/**
	 * Under collaboration intent, objects of workspace-allowed types are not stored when importing
	 * into a workspace. Otherwise the object's current local ufid is mapped to birthUfid and
	 * container.
	 */
	public static void storeObjectsBirthUfid(Federatable ob, String birthUfid, String container) throws WTException {
		if (isCollaborationIntent()) {
			// objects supported in a workspace are not stored when importing into a workspace
			if (!isImportInWorkspace() || !isSupportedInWorkspace(ob)) {
				storeObjectsUfid(ob);
			}
		} else {
			Ufid ufid = FederatableServerHelper.service.getUfid(ob);
			String localUfid = IxbHndCommonHelper.getUfidXmlImage(ufid);
			IxbUfidHelper.storeNewUfidMapping(localUfid, birthUfid, container);
		}
	}

	/**
	 * Batch form of the method above. Under collaboration intent, the workspace filter is applied
	 * per object before the ufids are stored together.
	 */
	public static void storeObjectsBirthUfid(Map<Federatable, IxbUfidHelper.BirthUfidInfo> ufidMap) throws WTException {
		if (isCollaborationIntent()) {
			final Collection<Federatable> obs = ufidMap.keySet();
			if (isImportInWorkspace()) {
				final ArrayList<Federatable> l = new ArrayList<Federatable>();
				for (Federatable ob : obs) {
					if (!isSupportedInWorkspace(ob)) {
						l.add(ob);
					}
				}
				storeObjectsUfid(l);
			} else {
				storeObjectsUfid(obs);
			}
		} else {

			final WTHashSet obs = new WTHashSet(ufidMap.keySet());
			final Map<WTReference, Ufid> mapUfids = FederatableServerHelper.service.getUfids(obs);
			final HashMap localUfidsMap = new HashMap();
			for (Map.Entry<WTReference, Ufid> entry : mapUfids.entrySet()) {
				WTReference key = entry.getKey();
				Federatable ob = (Federatable) key.getObject();
				String localUfidXmlImage = IxbHndCommonHelper.getUfidXmlImage(entry.getValue());
				// The service returns references, so the birth info is found by getting the object
				// back from the reference and using it as the key into ufidMap.
				localUfidsMap.put(localUfidXmlImage, ufidMap.get(ob));
			}
			IxbUfidHelper.storeNewUfidMapping(localUfidsMap);
		}
	}

	/**
	 * Under collaboration intent an existing ufid is never overwritten. If FederatableInfo is
	 * null, setUfidForObject is called even when masterUfid is absent.
	 */
	public static void storeObjectsBirthUfidForMaster(Object output, IxbElement theIxb, Importer importer) throws WTException {
		final String ufidString = theIxb.getValue("masterUfid");
		if (isCollaborationIntent(importer)) {
			Federatable ob = (Federatable) output;
			if (ob.getFederatableInfo() == null
					|| ((ob.getFederatableInfo() != null) && (ob.getFederatableInfo().getUfid() == null) && (ufidString != null))) {
				IxbHndHelper.setUfidForObject(ob, ufidString, IxbHndHelper
						.getRepositoryOfRepositoryXmlImage(theIxb
								.getValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository")),
						IxbHndHelper.getRepositoryOfRepositoryXmlImage(theIxb
								.getValue("ObjectID/FederationInfo/masterRepositoryInfo/lastKnownRepository")));
			}
			// Runs even when nothing was set above, which hands over any ufid already on the
			// object.
			IxbHndHelper.storeObjectsUfid(ob);
		} else {
			if (ufidString != null) {
				WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(theIxb, importer);
				String containerId = getContainerId(containerRef);
				IxbHndHelper.storeObjectsBirthUfid((Federatable) output, ufidString, containerId);
			}
		}
	}

	/**
	 * objects and ixbElements are parallel lists: element i describes object i, so ixbElements
	 * must be at least as long as objects. Every object must be Federatable or the cast fails.
	 */
	public static void storeObjectsBirthUfidForMaster(ArrayList<Mastered> objects, ArrayList<IxbElement> ixbElements,
			Importer importer) throws WTException {
		if (isCollaborationIntent(importer)) {
			for (int i = 0; i < objects.size(); i++) {
				IxbElement ixb = (IxbElement) ixbElements.get(i);
				final String ufidString = ixb.getValue("masterUfid");
				Federatable ob = (Federatable) objects.get(i);
				// Here, unlike the single-object version, a missing masterUfid always skips
				// setUfidForObject.
				if ((ob.getFederatableInfo() == null
						|| ((ob.getFederatableInfo() != null) && (ob.getFederatableInfo().getUfid() == null)))
						&& (ufidString != null)) {

					IxbHndHelper.setUfidForObject(ob, ufidString, IxbHndHelper
							.getRepositoryOfRepositoryXmlImage(ixb.getValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository")),
							IxbHndHelper.getRepositoryOfRepositoryXmlImage(ixb
									.getValue("ObjectID/FederationInfo/masterRepositoryInfo/lastKnownRepository")));
				}
			}
			IxbHndHelper.storeObjectsUfid(objects);
		} else {
			// Objects without masterUfid are left out of the map, so they get no birth ufid
			// mapping.
			Map<Federatable, IxbUfidHelper.BirthUfidInfo> ufidMap = new HashMap<Federatable, IxbUfidHelper.BirthUfidInfo>();
			for (int i = 0; i < objects.size(); i++) {
				IxbElement ixb = (IxbElement) ixbElements.get(i);
				final String ufidString = ixb.getValue("masterUfid");
				if (ufidString != null) {
					WTContainerRef containerRef = IxbHndHelper.getContainerRefFromImporter(ixb, importer);
					final IxbUfidHelper.BirthUfidInfo birthUfidInfo = new IxbUfidHelper.BirthUfidInfo();
					birthUfidInfo.birthUfid = ufidString;
					birthUfidInfo.containerId = getContainerId(containerRef);
					ufidMap.put((Federatable) objects.get(i), birthUfidInfo);
				}
			}
			IxbHndHelper.storeObjectsBirthUfid(ufidMap);
		}
	}

	public static boolean isCollaborationIntent(final ExpImporter expImporter) throws WTException {
		return expImporter.getContextData().isInFederationContext(FederationContextType.COLLABORATION_INTENT);
	}

	private static boolean isCollaborationIntent() {
		// The flag must be the exact string "COLLABORATION_INTENT"; if it is absent, the result is
		// false.
		String intentName = (String) MethodContext.getContext().get("COLLABORATION_INTENT");
		return intentName != null && intentName.equals("COLLABORATION_INTENT");
	}

	private static boolean isImportInWorkspace() {
		// If the flag is absent, the result is false.
		Boolean isImportInWorkspace = (Boolean) MethodContext.getContext().get("IMPORT_IN_WORKSPACE");
		return isImportInWorkspace != null && isImportInWorkspace.booleanValue();
	}

	public static boolean isSupportedInWorkspace(Object ob) {
		for (Class clazz : (Set<Class>) (Set) EPMWorkspaceHelper.CLS_ALLOWED_IN_WORKSPACE) {
			// isAssignableFrom also accepts subclasses of the allowed classes. ob must not be
			// null.
			if (clazz.isAssignableFrom(ob.getClass())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects "prefix|name" with a non-empty prefix, split at the first '|'. For "A|B|C" the
	 * prefix is "A" and the name is "B|C". Null or empty input gives null, and a malformed image
	 * is logged and gives null.
	 */
	public static Repository getRepositoryOfRepositoryXmlImage(String xmlImage) throws WTException {
		Repository repository = null;
		if ((xmlImage != null) && (!xmlImage.isEmpty())) {
			try {
				int splitPos = xmlImage.indexOf('|');
				LogHelper.assertValue(splitPos > 0);
				String strGuidPrefix = xmlImage.substring(0, splitPos);
				String repositoryName = xmlImage.substring(splitPos + 1);
				String guidPrefix = IxbHndCommonHelper.setGuidPrefix(strGuidPrefix);
				repository = IxbHndCommonHelper.getRepositoryOfString(guidPrefix, repositoryName);
			} catch (Exception ex) {
				LogHelper.devExc(ex, "getUfidOfUfidXmlImage: ufid=<" + xmlImage + ">");
			}
		}
		return repository;
	}

	/**
	 * Returns null for a null reference; otherwise returns the container's object identifier as a
	 * string.
	 */
	public static String getContainerId(WTContainerRef containerRef) {
		String containerId = null;
		if (containerRef != null) {
			containerId = containerRef.getContainer().getPersistInfo().getObjectIdentifier().toString();
		}
		return containerId;
	}

	public static InputStream getRegistryDirectoryContentAsInputStream(String dirName, String fileExtension)
			throws WTException {

		InputStream inputStream = null;
		try {
			// ISO-8859-1 holds one byte per character, so characters above U+00FF cannot be
			// carried by it. On failure this returns null.
			inputStream = IXBHelper.stringToInputStream(getRegistryDirectoryContentAsString(dirName, fileExtension),
					"ISO-8859-1");
		} catch (Exception e) {
			LogHelper.devExc(e, "getRegistryDirectoryContentAsInputStream dirName=" + dirName + ", extension="
					+ fileExtension);
		}
		return inputStream;
	}

	/**
	 * Joins the files of a directory: the content of the other files replaces the BODY marker in the "main" file.
	 */
	public static String getRegistryDirectoryContentAsString(String dirName, String fileExtension) throws WTException {
		String content = null;
		try {
			String relFilePath;
			String relFileContent;
			String mainContent = null;
			String remainingContent = "";
			String stylesheetBeforeStartBody;
			String stylesheetAfterStartBody;
			String stylesheetAll = null;
			String anyTag = "BODY";

			String[] files = getListOfFilesInDir(dirName);

			for (int i = 0; files != null && i < files.length; i++) {
				String file = files[i];
				if (verifiesFileNameExtension(file, fileExtension)) {
					relFilePath = files[i];
					relFileContent = getFileContentAsString(relFilePath, dirName);
					// A file whose name starts with "main" is the main file. If several match, the
					// last one listed wins.
					if (relFilePath.startsWith("main")) {
						mainContent = relFileContent;
					} else {
						// The other files are concatenated in the order the listing returns them.
						remainingContent += relFileContent;
					}
				}
			}

			if (mainContent != null) {
				// Only the first "BODY" is replaced. For example, a main file "<a>BODY</a>" and
				// other files "x" and "y" give "<a>xy</a>".
				int startBody = mainContent.indexOf(anyTag);
				if (startBody >= 0) {
					stylesheetBeforeStartBody = mainContent.substring(0, startBody);
					stylesheetAfterStartBody = mainContent.substring(startBody + anyTag.length());
					stylesheetAll = stylesheetBeforeStartBody + remainingContent + stylesheetAfterStartBody;
				} else {
					// Without the marker, the main file's own text is dropped and only the other
					// files remain.
					stylesheetAll = remainingContent;
				}
				// With no main file (including a null listing), content stays null.
				content = stylesheetAll;
			}
			LogHelper.assertValue(mainContent != null);

		} catch (Exception e) {
			LogHelper.devExc(e, "getDirectoryContent dirName=<" + dirName + ">");
			content = null;
		}
		return content;
	}

}
