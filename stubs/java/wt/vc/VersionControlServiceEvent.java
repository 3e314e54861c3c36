// Stand-in for the platform's version control event: NEW_ITERATION and the like, on a collection
// of references to the new iterations.
package wt.vc;

import wt.events.KeyedEvent;

public class VersionControlServiceEvent extends KeyedEvent {
	private static final long serialVersionUID = 1L;
	public static final String NEW_ITERATION = "NEW_ITERATION";

	public VersionControlServiceEvent(Object source, String eventType, Object target) {
		super(source, eventType, target);
	}

	public static String generateEventKey(String eventType) {
		return generateEventKey(VersionControlServiceEvent.class, eventType);
	}
}
