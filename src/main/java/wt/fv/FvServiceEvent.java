package wt.fv;

import wt.events.KeyedEvent;

/**
 * An event of the file vault service, such as OVERFLOW, sent for a saved object whose content
 * could not be placed.
 */
public class FvServiceEvent extends KeyedEvent {
	static final long serialVersionUID = 1L;

	public static final String OVERFLOW = "OVERFLOW";

	public FvServiceEvent(Object source, String eventType, Object target) {
		super(source, eventType, target);
	}

	public static String generateEventKey(String eventType) {
		return KeyedEvent.generateEventKey(FvServiceEvent.class, eventType);
	}
}
