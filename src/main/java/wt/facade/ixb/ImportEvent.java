package wt.facade.ixb;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;

/**
 * Sent after an import with the objects it created, updated or skipped; listeners may veto.
 */
public class ImportEvent extends KeyedEvent {

	private static final long serialVersionUID = 1L;

	public static final String NEW_OBJECTS = "NEW_OBJECTS";

	public static final String UPDATED_OBJECTS = "UPDATED_OBJECTS";

	public static final String SKIPPED_OBJECTS = "SKIPPED_OBJECTS";

	public ImportEvent(String eventType, WTCollection objects) {
		super(objects, eventType, objects);
	}

	public WTCollection getObjects() {
		return (WTCollection) getEventTarget();
	}
}
