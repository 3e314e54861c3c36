package wt.ixb.publicforapps;

import java.util.HashMap;
import java.util.Map;

/**
 * The state one import thread keeps: the id of the object it imports now, the per-object flags
 * of the objects it imported (keyed by object id), the deferred-IBA flag and the container
 * references it looked up (a failed lookup is kept as null).
 */
class ThreadedImporterData {

	private String currentObjId;

	private boolean deferredIBAImport;

	private final Map<String, ObjectImportData> objectImportData = new HashMap<String, ObjectImportData>();

	private final Map<Object, Object> containerRefs = new HashMap<Object, Object>();

	ThreadedImporterData() {
	}

	/** Forgets everything this thread kept. */
	void init() {
		currentObjId = null;
		deferredIBAImport = false;
		objectImportData.clear();
		containerRefs.clear();
	}

	String getCurrentObjId() {
		return currentObjId;
	}

	void setCurrentObjId(String currentObjId) {
		this.currentObjId = currentObjId;
	}

	boolean isDeferredIBAImport() {
		return deferredIBAImport;
	}

	void setDeferredIBAImport(boolean deferredIBAImport) {
		this.deferredIBAImport = deferredIBAImport;
	}

	/** The flags of the object, made on first use. */
	ObjectImportData getObjectImportData(String objId) {
		ObjectImportData data = objectImportData.get(objId);
		if (data == null) {
			data = new ObjectImportData();
			objectImportData.put(objId, data);
		}
		return data;
	}

	boolean doesContainerKeyExist(Object key) {
		return containerRefs.containsKey(key);
	}

	Object getContainerRefForKey(Object key) {
		return containerRefs.get(key);
	}

	void putContainerRefForKey(Object key, Object containerRef) {
		containerRefs.put(key, containerRef);
	}

	/** What the import of one object decided about it. */
	static class ObjectImportData {
		private boolean createOperation;
		private boolean mustImportLifeCycle;
		private boolean importLifeCycleAfterStore;
		private boolean lifeCycleAlreadyImported;
		private boolean updateMasterAttribute;

		boolean isCreateOperation() {
			return createOperation;
		}

		void setCreateOperation(boolean createOperation) {
			this.createOperation = createOperation;
		}

		boolean isMustImportLifeCycle() {
			return mustImportLifeCycle;
		}

		void setMustImportLifeCycle(boolean mustImportLifeCycle) {
			this.mustImportLifeCycle = mustImportLifeCycle;
		}

		boolean isImportLifeCycleAfterStore() {
			return importLifeCycleAfterStore;
		}

		void setImportLifeCycleAfterStore(boolean importLifeCycleAfterStore) {
			this.importLifeCycleAfterStore = importLifeCycleAfterStore;
		}

		boolean isLifeCycleAlreadyImported() {
			return lifeCycleAlreadyImported;
		}

		void setLifeCycleAlreadyImported(boolean lifeCycleAlreadyImported) {
			this.lifeCycleAlreadyImported = lifeCycleAlreadyImported;
		}

		boolean isUpdateMasterAttribute() {
			return updateMasterAttribute;
		}

		void setUpdateMasterAttribute(boolean updateMasterAttribute) {
			this.updateMasterAttribute = updateMasterAttribute;
		}
	}
}
