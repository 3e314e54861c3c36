package wt.index;

import java.util.Set;

/**
 * What a core manager reports back from indexing one object: the ids of the index operations it
 * started (none when indexing of the core is disabled).
 */
public class IndexFeedback {
	private Set<Long> operationsIds;

	public Set<Long> getOperationsIds() {
		return operationsIds;
	}

	public void setOperationsIds(Set<Long> operationsIds) {
		this.operationsIds = operationsIds;
	}
}
