// Stand-in for the platform's life cycle service event (STATE_CHANGE, REASSIGN, ...).
package wt.lifecycle;

import wt.events.KeyedEvent;

public class LifeCycleServiceEvent extends KeyedEvent {
	private static final long serialVersionUID = 1L;

	public LifeCycleServiceEvent(Object source, String eventType, Object target) {
		super(source, eventType, target);
	}

	public static String generateEventKey(String eventType) {
		return generateEventKey(LifeCycleServiceEvent.class, eventType);
	}
}
