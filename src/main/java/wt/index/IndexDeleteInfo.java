package wt.index;

import java.io.Serializable;

/**
 * An index entry to remove: the object's reference string (its index id) and, when known, its
 * object id (0 when not).
 */
public class IndexDeleteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String objectReference;
	private final long objectId;

	public IndexDeleteInfo(String objectReference) {
		this(objectReference, 0L);
	}

	public IndexDeleteInfo(String objectReference, long objectId) {
		this.objectReference = objectReference;
		this.objectId = objectId;
	}

	public String getObjectReference() {
		return objectReference;
	}

	public long getObjectId() {
		return objectId;
	}

	@Override
	public String toString() {
		return objectReference;
	}
}
