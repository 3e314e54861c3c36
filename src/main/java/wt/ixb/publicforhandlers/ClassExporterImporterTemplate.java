package wt.ixb.publicforhandlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Base of the class handlers. Export: one document per object, rooted at the handler's tag, filled
 * by {@link #exportAttributes} and handed to the exporter. Import, per batch of elements of one
 * action: find the existing objects (or create new ones), import their attributes, store them,
 * import the attributes that need a stored object, finalize, and remember the old-to-new ids.
 * Each step has a single-object form a handler may override instead of the batch form.
 */
public abstract class ClassExporterImporterTemplate implements ClassExporterImporter {

	protected static final Logger LOGGER = LogR.getLogger(ClassExporterImporterTemplate.class.getName());

	protected static final Logger LOGGER_DEPRECATION = LogR.getLogger("wt.ixb.handlers.deprecationwarning");

	protected static final String IGNORE_ACTION = "Ignore";

	/** Display ids of the elements the action told to ignore; outputLog counts them. */
	protected final Vector<String> ignored = new Vector<String>();

	/** Objects found among the existing ones (not new) in this import. */
	private final Set<Object> foundObjects = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	/** Existing objects this import updates. */
	private final Set<Object> updatedObjects = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	/** Whether the last element looked up was matched with an existing object. */
	private boolean lastObjectFound;

	/** Whether the handler told that the element it imported last was ignored; outputLog counts it so. */
	private boolean objectIgnored;

	// ---------------------------------------------------------------- export

	/** Objects whose import needs others first are exported after them. */
	public int getExportPriority() throws WTException {
		return getImportPriority();
	}

	public boolean hasAdditionalExportPriority() throws WTException {
		return false;
	}

	public int getAdditionalExportPriority(Object object) throws WTException {
		return 0;
	}

	public void prepareForExport(WTCollection objects, Exporter exporter) throws WTException {
	}

	public void exportObject(Object object, Exporter exporter) throws WTException {
		IxbDocument doc = createFileXMLOnExport(exporter);
		exportAttributes(object, doc, exporter);
		storeElement(object, doc, exporter);
	}

	/** The class of the objects this handler exports and imports, as its handler annotation names it; null when it names none. */
	public String getObjectClassName() throws WTException {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType t = c
					.getAnnotation(com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType.class);
			if (t != null && t.className() != Object.class) {
				return t.className().getName();
			}
		}
		return null;
	}

	/** The root tag of the documents this handler writes: by default the short name of its class. */
	protected String getRootTag() throws WTException {
		String className = getObjectClassName();
		if (className == null) {
			throw new WTException("Handler " + getClass().getName() + " names no class of objects");
		}
		return className.substring(className.lastIndexOf('.') + 1);
	}

	protected IxbDocument createFileXMLOnExport(Exporter exporter) throws WTException {
		IxbDocument doc = IxbHelper.newIxbDocument(exporter, getRootTag());
		doc.createRootElement(getRootTag());
		return doc;
	}

	/** Writes the object's attributes into its element; each handler adds its own. */
	protected void exportAttributes(Object object, IxbElement element, Exporter exporter) throws WTException {
	}

	/** The attributes of the object into its document; by default as into any element. */
	protected void exportAttributes(Object object, IxbDocument document, Exporter exporter) throws WTException {
		exportAttributes(object, (IxbElement) document, exporter);
	}

	protected void storeElement(Object object, IxbDocument doc, Exporter exporter) throws WTException {
		exporter.storeDocument(doc);
	}

	/** Writes a contentItem element (id, file name, role) per content item of a content holder. */
	protected void execExportObjectContents(Object object, IxbElement element, Exporter exporter) throws WTException {
		if (!(object instanceof wt.content.ContentHolder)) {
			return;
		}
		wt.content.ContentHolder holder;
		try {
			holder = wt.content.ContentHelper.service.getContents((wt.content.ContentHolder) object);
		} catch (java.beans.PropertyVetoException e) {
			throw new WTException(e);
		}
		for (Object item : wt.content.ContentHelper.getContentListAll(holder)) {
			wt.content.ContentItem content = (wt.content.ContentItem) item;
			IxbElement itemXML = element.addElement("contentItem");
			itemXML.addValue("contentId", content.getPersistInfo().getObjectIdentifier().toString());
			if (content instanceof wt.content.ApplicationData) {
				itemXML.addValue("contentType", "ApplicationData");
				itemXML.addValue("fileName", ((wt.content.ApplicationData) content).getFileName());
			}
			itemXML.addValue("role", String.valueOf(content.getRole()));
		}
	}

	/**
	 * Told when the transaction that stores a batch of imported objects commits: the content holders
	 * among them are read again with their stored content items.
	 */
	public static class ContentHolderCommitListener implements wt.pom.TransactionListener {
		private final WTCollection objects;

		public ContentHolderCommitListener(WTCollection objects) {
			this.objects = objects;
		}

		public void notifyCommit() {
			for (Object o : objects.persistableCollection()) {
				if (o instanceof wt.content.ContentHolder) {
					try {
						wt.content.ContentHelper.service.getContents((wt.content.ContentHolder) o);
					} catch (WTException | java.beans.PropertyVetoException e) {
						LOGGER.warn("Content of " + o + " not read after the import", e);
					}
				}
			}
		}

		/** Nothing was stored, so there is nothing to read again. */
		public void notifyRollback() {
		}
	}

	public void finalizeExport(Exporter exporter) throws WTException {
	}

	public void reset() throws WTException {
		foundObjects.clear();
		updatedObjects.clear();
		ignored.clear();
	}

	// ---------------------------------------------------------------- import: conflicts

	public int getAdditionalImportPriority(IxbElement element) throws WTException {
		return 0;
	}

	public String getObjectDisplayID(IxbElement element, Importer importer) throws WTException {
		String id = element.getValue("ObjectID/localId");
		return element.getTag() + (id == null ? "" : " " + id);
	}

	public void prepareForCheckConflicts(List<IxbElement> elements, Importer importer) throws WTException {
	}

	public void _checkConflicts(IxbDocument document, Importer importer) throws WTException {
		_checkConflicts((IxbElement) document, importer);
	}

	public void _checkConflicts(IxbElement element, Importer importer) throws WTException {
		if (!IGNORE_ACTION.equals(IxbHndHelper.getActionName(element, importer))) {
			checkConflicts(element, importer);
		}
	}

	public void _checkConflicts(List<IxbElement> elements, Importer importer, String action, String tag) throws WTException {
		if (!IGNORE_ACTION.equals(action)) {
			checkConflicts(elements, importer);
		}
	}

	public void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException {
		for (IxbElement element : elements) {
			importer.setCurrentObjId(element);
			checkConflicts(element, importer);
		}
		importer.setCurrentObjId(null);
	}

	/** No conflicts unless a handler looks for them. */
	public void checkConflicts(IxbElement element, Importer importer) throws WTException {
	}

	public void finalizeCheckConflicts(Importer importer) throws WTException {
	}

	// ---------------------------------------------------------------- import

	public void previewElement(IxbElement element, Importer importer) throws WTException {
		if (IGNORE_ACTION.equals(IxbHndHelper.getActionName(element, importer))) {
			ignored.add(getObjectDisplayID(element, importer));
		}
	}

	public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException {
	}

	/** @deprecated use {@link #importElements} */
	@Deprecated
	public Object importElement(IxbElement element, Importer importer) throws WTException {
		List<IxbHndHelper.ElementObjectPair> pairs = importElements(Arrays.asList(element), importer,
				IxbHndHelper.getActionName(element, importer), element.getTag());
		return pairs == null || pairs.isEmpty() ? null : pairs.get(0).object;
	}

	public List importElements(List<IxbElement> elements, Importer importer, String action, String tag) throws WTException {
		if (IGNORE_ACTION.equals(action)) {
			for (IxbElement element : elements) {
				ignored.add(getObjectDisplayID(element, importer));
			}
			return null;
		}
		List<IxbHndHelper.ElementObjectPair> pairs = createObjects(elements, importer);
		List<IxbHndHelper.ElementObjectPair> toStore = new ArrayList<IxbHndHelper.ElementObjectPair>();
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			if (pair.object != null) {
				toStore.add(pair);
			}
		}
		if (toStore.isEmpty()) {
			return toStore;
		}
		toStore = importObjectsAttributes(toStore, importer);
		toStore = storeObjects(toStore, importer);
		toStore = importObjectsAttributesAfterStore(toStore, importer);
		List<IxbHndHelper.ElementObjectPair> newPairs = new ArrayList<IxbHndHelper.ElementObjectPair>();
		List<IxbHndHelper.ElementObjectPair> oldPairs = new ArrayList<IxbHndHelper.ElementObjectPair>();
		for (IxbHndHelper.ElementObjectPair pair : toStore) {
			(isObjectNew(pair.object) ? newPairs : oldPairs).add(pair);
		}
		List<IxbHndHelper.ElementObjectPair> result = new ArrayList<IxbHndHelper.ElementObjectPair>();
		if (!newPairs.isEmpty()) {
			List<IxbHndHelper.ElementObjectPair> done = finalizeImportObjects(true, newPairs, importer);
			rememberNewObjectsInfo(done, true, importer);
			result.addAll(done);
		}
		if (!oldPairs.isEmpty()) {
			List<IxbHndHelper.ElementObjectPair> done = finalizeImportObjects(false, oldPairs, importer);
			rememberNewObjectsInfo(done, false, importer);
			result.addAll(done);
		}
		return result;
	}

	/**
	 * The batch's objects: the pairs the handler's lookup of existing objects gives (a handler may
	 * pair the elements nested in the batch's), each without an object given a new one.
	 */
	public List<IxbHndHelper.ElementObjectPair> createObjects(List<IxbElement> elements, Importer importer) throws WTException {
		List<IxbHndHelper.ElementObjectPair> result = findAmongExistingObjectsInternal(elements, importer);
		for (IxbHndHelper.ElementObjectPair pair : result) {
			if (pair.object == null) {
				importer.setCurrentObjId(pair.element);
				pair.object = createObject(pair.element, importer);
			}
		}
		importer.setCurrentObjId(null);
		return result;
	}

	/** The object of an element that createObjects' lookup found no existing object for: a new one. */
	public Object createObject(IxbElement element, Importer importer) throws WTException {
		lastObjectFound = false;
		return createNewObject(element, importer);
	}

	/**
	 * Makes the new object an element describes (not yet stored). Handlers that make their objects
	 * in createObject do not override it.
	 */
	public Object createNewObject(IxbElement element, Importer importer) throws WTException {
		throw new WTException("Handler " + getClass().getName() + " makes no new objects of " + element.getTag());
	}

	/** Updates the attributes of existing objects; by default as for new ones. */
	public List<IxbHndHelper.ElementObjectPair> updateObjectsAttributes(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer)
			throws WTException {
		return importObjectsAttributes(pairs, importer);
	}

	/** Saves the updated objects and answers them. */
	public wt.fc.collections.WTList updateObjects(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
		wt.fc.collections.WTList updated = new wt.fc.collections.WTArrayList();
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			if (pair.object instanceof Persistable) {
				updated.add(PersistenceHelper.manager.save((Persistable) pair.object));
				addUpdateObject(pair.object);
			}
		}
		return updated;
	}

	/** The existing objects the elements describe (null objects where none). */
	public List<IxbHndHelper.ElementObjectPair> _findAmongExistingObjects(List<IxbElement> elements, Importer importer) throws WTException {
		return findAmongExistingObjectsInternal(elements, importer);
	}

	protected List<IxbHndHelper.ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> elements, Importer importer)
			throws WTException {
		List<IxbHndHelper.ElementObjectPair> result = new ArrayList<IxbHndHelper.ElementObjectPair>();
		for (IxbElement element : elements) {
			importer.setCurrentObjId(element);
			Object existing = findAmongExistingObjectsInternal(element, importer);
			if (existing != null) {
				addFoundObject(existing);
			}
			result.add(new IxbHndHelper.ElementObjectPair(element, existing));
		}
		importer.setCurrentObjId(null);
		return result;
	}

	/** The existing object an element describes; a handler that can match objects overrides this. */
	protected Object findAmongExistingObjectsInternal(IxbElement element, Importer importer) throws WTException {
		return null;
	}

	public void addFoundObject(Object object) {
		if (object != null) {
			foundObjects.add(object);
			lastObjectFound = true;
		}
	}

	public void addUpdateObject(Object object) {
		if (object != null) {
			updatedObjects.add(object);
		}
	}

	/** Whether the object was made by this import (not found among the existing ones). */
	public boolean isObjectNew(Object object) {
		return object != null && !foundObjects.contains(object);
	}

	/** Whether the last element looked up got a new object. */
	public boolean isObjectNew() {
		return !lastObjectFound;
	}

	public boolean isUpdateObject(Object object) {
		return object != null && updatedObjects.contains(object);
	}

	public boolean isObjectIgnored(IxbElement element) throws WTException {
		return ignored.contains(getObjectDisplayID(element, null));
	}

	public List<IxbHndHelper.ElementObjectPair> importObjectsAttributes(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer)
			throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			pair.object = importObjectAttributes(pair.object, pair.element, importer);
		}
		return pairs;
	}

	public Object importObjectAttributes(Object object, IxbElement element, Importer importer) throws WTException {
		return object;
	}

	public List<IxbHndHelper.ElementObjectPair> storeObjects(List<IxbHndHelper.ElementObjectPair> pairs, Importer importer)
			throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			pair.object = storeObject(pair.object, pair.element, importer);
		}
		return pairs;
	}

	/** Stores a new object; an existing one is left as it is. */
	public Object storeObject(Object object, IxbElement element, Importer importer) throws WTException {
		if (object instanceof Persistable && !PersistenceHelper.isPersistent(object)) {
			return PersistenceHelper.manager.store((Persistable) object);
		}
		return object;
	}

	public List<IxbHndHelper.ElementObjectPair> importObjectsAttributesAfterStore(List<IxbHndHelper.ElementObjectPair> pairs,
			Importer importer) throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			pair.object = importObjectAttributesAfterStore(pair.object, pair.element, importer);
		}
		return pairs;
	}

	public Object importObjectAttributesAfterStore(Object object, IxbElement element, Importer importer) throws WTException {
		return object;
	}

	public List<IxbHndHelper.ElementObjectPair> finalizeImportObjects(boolean isNew, List<IxbHndHelper.ElementObjectPair> pairs,
			Importer importer) throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			pair.object = finalizeImportObject(isNew, pair.object, pair.element, importer);
		}
		return pairs;
	}

	public Object finalizeImportObject(boolean isNew, Object object, IxbElement element, Importer importer) throws WTException {
		return object;
	}

	/** Remembers, per old local id of the elements, the object the import gave it. */
	public void rememberNewObjectsInfo(List<IxbHndHelper.ElementObjectPair> pairs, boolean isNew, Importer importer) throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			String localId = pair.element.getValue("ObjectID/localId");
			if (localId != null && pair.object instanceof Persistable) {
				IxbHndHelper.rememberNewObjectInfoForOldObjectId((Persistable) pair.object, isNew, localId, importer);
			}
		}
	}

	protected void setObjectIgnored(boolean objectIgnored) {
		this.objectIgnored = objectIgnored;
	}

	public void outputLog(Object object, Importer importer) throws WTException {
		String displayId = object == null ? null : IxbHndHelper.getDisplayIdentityForIxb(object);
		boolean wasIgnored = objectIgnored;
		objectIgnored = false;
		if (wasIgnored || displayId != null && ignored.contains(displayId)) {
			importer.increaseCountOfIgnoredObjects();
			LogHelper.userLog("109", displayId, 10);
		} else if (isObjectNew(object)) {
			importer.increaseCountOfNewObjects();
			LogHelper.userLog("54", displayId, 10);
		} else if (isUpdateObject(object)) {
			importer.increaseCountOfUpdatedObjects();
			LogHelper.userLog("175", displayId, 10);
		} else {
			importer.increaseCountOfOldObjects();
			LogHelper.userLog("55", displayId, 10);
		}
	}

	public void finalizeImport(Importer importer) throws WTException {
	}
}
