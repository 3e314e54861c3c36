// Stand-in for the platform's events of the services framework itself (e.g. ALL_SERVICES_STARTED,
// sent by the services handler once every registered service has started).
package wt.services;

import wt.events.KeyedEvent;

public class StandardManagerServiceEvent extends KeyedEvent {
	private static final long serialVersionUID = 1L;
	public static final String ALL_SERVICES_STARTED = "ALL_SERVICES_STARTED";

	public StandardManagerServiceEvent(ManagerService source, String eventType) {
		super(source, eventType, source);
	}

	public static String generateEventKey(String eventType) {
		return KeyedEvent.generateEventKey(StandardManagerServiceEvent.class, eventType);
	}
}
