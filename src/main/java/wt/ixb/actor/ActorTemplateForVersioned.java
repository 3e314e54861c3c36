package wt.ixb.actor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForVersionedObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.Versioned;

/**
 * What an import action does with the versioned objects of a handler: this base makes a new object
 * for each element, imports its attributes, stores new masters and objects and leaves existing ones
 * as they are. Actions that pick or update existing objects override the steps that differ.
 */
public class ActorTemplateForVersioned {

	public void _checkConflicts(ExpImpForVersionedObject handler, IxbElement element, Importer importer) throws WTException {
		handler.checkConflicts(element, importer);
	}

	public void _checkConflicts(ExpImpForVersionedObject handler, List<IxbElement> elements, Importer importer) throws WTException {
		handler.checkConflicts(elements, importer);
	}

	public void _previewObject(ExpImpForVersionedObject handler, IxbElement element, Importer importer) throws WTException {
		_checkConflicts(handler, element, importer);
	}

	public Object _createObject(ExpImpForVersionedObject handler, IxbElement element, Importer importer) throws WTException {
		return handler.createNewObject(element, importer);
	}

	/** The pairs whose existing objects this action updates; none for this base. */
	public List<IxbHndHelper.ElementObjectPair> _getObjectsToUpdate(ExpImpForVersionedObject handler,
			List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
		return new ArrayList<>();
	}

	/** Attributes are imported into the new objects only. */
	public List<IxbHndHelper.ElementObjectPair> _importObjectsAttributes(ExpImpForVersionedObject handler,
			List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
		List<IxbHndHelper.ElementObjectPair> newPairs = new ArrayList<>();
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			if (pair.object != null && handler.isObjectNew(pair.object)) {
				newPairs.add(pair);
			}
		}
		if (!newPairs.isEmpty()) {
			handler.importObjectsAttributes(newPairs, importer);
		}
		return pairs;
	}

	public List<IxbHndHelper.ElementObjectPair> _updateObjectsAttributes(ExpImpForVersionedObject handler,
			List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
		return handler.updateObjectsAttributes(pairs, importer);
	}

	public List<IxbHndHelper.ElementObjectPair> importObjectsAttributesAfterStore(ExpImpForVersionedObject handler,
			List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
		List<IxbHndHelper.ElementObjectPair> newPairs = new ArrayList<>();
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			if (handler.isObjectNew(pair.object)) {
				newPairs.add(pair);
			}
		}
		if (!newPairs.isEmpty()) {
			handler.importObjectsAttributesAfterStore(newPairs, importer);
		}
		return pairs;
	}

	/** Stores the new objects; the list then holds the stored instances at the same positions. */
	public void _storeObjects(ExpImpForVersionedObject handler, WTArrayList objects, List<IxbHndHelper.ElementObjectPair> pairs,
			Importer importer) throws WTException {
		for (int i = 0; i < objects.size(); i++) {
			Persistable object = objects.getPersistable(i);
			if (object != null && !PersistenceHelper.isPersistent(object)) {
				objects.set(i, PersistenceHelper.manager.store(object));
			}
		}
	}

	/** Stores the master when it is new and not yet stored. */
	public void saveTheMaster(Mastered master, IxbElement element, Importer importer, boolean isMasterNew, boolean isObjectNew,
			boolean isUpdateObject) throws WTException {
		if (master != null && isMasterNew && !PersistenceHelper.isPersistent(master)) {
			PersistenceHelper.manager.store(master);
		}
	}

	public void saveTheMasters(ExpImpForVersionedObject handler, List<IxbHndHelper.ElementObjectPair> pairs, Importer importer)
			throws WTException {
		Set<Mastered> done = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
		for (IxbHndHelper.ElementObjectPair pair : pairs) {
			Mastered master = ((Versioned) pair.object).getMaster();
			if (done.add(master)) {
				saveTheMaster(master, pair.element, importer, handler.isMasterNew(master), handler.isObjectNew(pair.object),
						handler.isUpdateObject(pair.object));
			}
		}
	}

	/** Called for a master that was found, once the iteration of the element is in place. */
	public void postStoreMaster(Mastered master, IxbElement element, Importer importer, boolean isNewObject) throws WTException {
	}

	public List<IxbHndHelper.ElementObjectPair> _finalizeImportObject(ExpImpForVersionedObject handler, boolean isNew,
			List<IxbHndHelper.ElementObjectPair> pairs, Importer importer) throws WTException {
		return pairs;
	}
}
