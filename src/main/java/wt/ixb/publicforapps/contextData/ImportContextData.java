package wt.ixb.publicforapps.contextData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

/**
 * Context of an import: the switches a caller sets, the objects already resolved for a ufid in
 * this import, what was found in the target system for each imported object, and the objects
 * whose repository did not match.
 */
public class ImportContextData extends ExpImpContextData {

	private static final long serialVersionUID = 1L;

	private boolean recoverDTDErrors;

	private boolean ignoreSignalPersistenceOf;

	private boolean skipCopyForwardIBAs;

	private boolean checkTypeConstraints;

	private boolean ignoreMissingRoleFailure;

	private boolean populateMissingTypeAttributess;

	private String methodOfImport;

	private boolean partialImport;

	private boolean useContainerFromXML;

	private boolean enableTuning;

	private boolean enableVerificationDataCollection;

	private ObjectReference wtObjectReference;

	private String currentObjectId;

	private transient Map<String, Object> ufidObjects = new HashMap<String, Object>();

	private transient Map<String, ImportContextDataType> objectContext = new HashMap<String, ImportContextDataType>();

	private transient Set<Persistable> otherRepositoryObjects = new HashSet<Persistable>();

	public boolean isRecoverDTDErrors() {
		return recoverDTDErrors;
	}

	public void setRecoverDTDErrors(boolean recoverDTDErrors) {
		this.recoverDTDErrors = recoverDTDErrors;
	}

	public boolean isIgnoreSignalPersistenceOf() {
		return ignoreSignalPersistenceOf;
	}

	public void setIgnoreSignalPersistenceOf(boolean value) {
		this.ignoreSignalPersistenceOf = value;
	}

	public boolean isSkipCopyForwardIBAs() {
		return skipCopyForwardIBAs;
	}

	public void setSkipCopyForwardIBAs(boolean value) {
		this.skipCopyForwardIBAs = value;
	}

	public boolean isCheckTypeConstraints() {
		return checkTypeConstraints;
	}

	public void setCheckTypeConstraints(boolean value) {
		this.checkTypeConstraints = value;
	}

	public boolean isIgnoreMissingRoleFailure() {
		return ignoreMissingRoleFailure;
	}

	public void setIgnoreMissingRoleFailure(boolean value) {
		this.ignoreMissingRoleFailure = value;
	}

	public boolean isPopulateMissingTypeAttributess() {
		return populateMissingTypeAttributess;
	}

	public void setPopulateMissingTypeAttributess(boolean value) {
		this.populateMissingTypeAttributess = value;
	}

	public String getMethodOfImport() {
		return methodOfImport;
	}

	public void setMethodOfImport(String methodOfImport) {
		this.methodOfImport = methodOfImport;
	}

	public boolean isPartialImport() {
		return partialImport;
	}

	public void setPartialImport(boolean partialImport) {
		this.partialImport = partialImport;
	}

	public boolean isUseContainerFromXML() {
		return useContainerFromXML;
	}

	public void setUseContainerFromXML(boolean useContainerFromXML) {
		this.useContainerFromXML = useContainerFromXML;
	}

	public boolean isEnableTuning() {
		return enableTuning;
	}

	public void setEnableTuning(boolean enableTuning) {
		this.enableTuning = enableTuning;
	}

	public boolean isEnableVerificationDataCollection() {
		return enableVerificationDataCollection;
	}

	public void setEnableVerificationDataCollection(boolean enable) {
		this.enableVerificationDataCollection = enable;
	}

	public ObjectReference getWTObjectReference() {
		return wtObjectReference;
	}

	public void setWTObjectReference(ObjectReference wtObjectReference) {
		this.wtObjectReference = wtObjectReference;
	}

	public String getCurrentObjectId() {
		return currentObjectId;
	}

	public void setCurrentObjectId(String currentObjectId) {
		this.currentObjectId = currentObjectId;
	}

	/** Sets the object being imported and remembers it under its ufid. */
	public void setCurrentObject(Object object, String ufid) {
		setCurrentObject(object);
		if (ufid != null) {
			putObjectForUfid(ufid, object);
		}
	}

	public void putObjectForUfid(String ufid, Object object) {
		ufidObjects.put(ufid, object);
	}

	public Object getObjectForUfid(String ufid) {
		return ufidObjects.get(ufid);
	}

	public boolean containsUfid(String ufid) {
		return ufidObjects.containsKey(ufid);
	}

	public void clearUfids() {
		ufidObjects.clear();
	}

	/**
	 * Forgets the ufids under which the objects of these element/object pairs (the handlers'
	 * IxbHndHelper.ElementObjectPair, read through its public "object" field) were remembered.
	 */
	public void clearUfids(List<?> pairs) {
		Set<Object> objects = new HashSet<Object>();
		for (Object pair : pairs) {
			try {
				objects.add(pair.getClass().getField("object").get(pair));
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Not an element/object pair: " + pair, e);
			}
		}
		for (Iterator<Object> it = ufidObjects.values().iterator(); it.hasNext();) {
			if (objects.contains(it.next())) {
				it.remove();
			}
		}
	}

	public void putinObjectContext(ImportContextDataType type, String objectId) {
		objectContext.put(objectId, type);
	}

	public boolean isOfType(ImportContextDataType type, String objectId) {
		return objectId != null && type == objectContext.get(objectId);
	}

	/** Records an object whose collaboration repository is not the one this import comes from. */
	public void setInfoRepositoryFlag(Persistable persistable) {
		otherRepositoryObjects.add(persistable);
	}

	public List<Persistable> getInfoRepositoryObjects() {
		return new ArrayList<Persistable>(otherRepositoryObjects);
	}

	/** The import's own state stays where the import runs: data read from a stream starts with none. */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		ufidObjects = new HashMap<String, Object>();
		objectContext = new HashMap<String, ImportContextDataType>();
		otherRepositoryObjects = new HashSet<Persistable>();
	}

	/** Drops the state of the previous import so the data can serve the next one. */
	public void reinitialize() {
		ufidObjects.clear();
		objectContext.clear();
		otherRepositoryObjects.clear();
		currentObjectId = null;
		setCurrentObject(null);
	}
}
