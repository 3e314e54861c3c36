package wt.ixb.parallelImport;

import java.io.Serializable;

import wt.fc.ObjectReference;

/**
 * The object an import gave an old object id: a reference to it and whether this import created
 * it (false when it existed before).
 */
public class ImportObjectInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ObjectReference objectRefrence;

	private final boolean isNew;

	/** An object known from a repository's old-to-new map: it exists already. */
	public ImportObjectInfo(ObjectReference objectRefrence) {
		this(objectRefrence, false);
	}

	public ImportObjectInfo(ObjectReference objectRefrence, boolean isNew) {
		this.objectRefrence = objectRefrence;
		this.isNew = isNew;
	}

	public ObjectReference getObjectRefrence() {
		return objectRefrence;
	}

	public boolean isNew() {
		return isNew;
	}
}
