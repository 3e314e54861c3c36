// Stand-in for the platform's conflict resolution: the resolution a caller chose for a conflict
// code, for the given objects (all objects when none are given).
package wt.conflict;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ConflictResolution implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ConflictType conflictCode;
	private final ResolutionType resolverCode;
	private final Collection<Object> objectCollection;

	public ConflictResolution(ConflictType conflictCode, ResolutionType resolverCode, Collection objects) {
		this.conflictCode = conflictCode;
		this.resolverCode = resolverCode;
		this.objectCollection = objects == null ? new ArrayList<Object>() : new ArrayList<Object>(objects);
	}

	public ConflictResolution(ConflictType conflictCode, ResolutionType resolverCode) {
		this(conflictCode, resolverCode, null);
	}

	public ConflictType getConflictCode() {
		return conflictCode;
	}

	public ResolutionType getResolverCode() {
		return resolverCode;
	}

	public Collection<Object> getObjectCollection() {
		return objectCollection;
	}
}
