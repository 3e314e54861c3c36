// Part of the persistence stand-in: where the persistence manager hands its events to the
// services' event manager.
package wt.fc;

import wt.events.KeyedEvent;
import wt.util.WTException;

final class EventDispatch {
	private EventDispatch() {
	}

	static void dispatchVetoableEvent(KeyedEvent event, String key) throws WTException {
	}
}
