// Stand-in for the platform's enterprise service event: copy events of business objects; the
// POST_COPY target maps each new copy to its original.
package wt.enterprise;

import wt.events.KeyedEvent;

public class EnterpriseServiceEvent extends KeyedEvent {
	private static final long serialVersionUID = 1L;
	public static final String POST_COPY = "POST_COPY";

	public EnterpriseServiceEvent(Object source, String eventType, Object target) {
		super(source, eventType, target);
	}

	public static String generateEventKey(String eventType) {
		return generateEventKey(EnterpriseServiceEvent.class, eventType);
	}
}
