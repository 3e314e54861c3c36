// Stand-in for the platform's keyed event: an event type on a target, dispatched by its key.
package wt.events;

import java.util.EventObject;

public abstract class KeyedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final String eventType;
	private final Object eventTarget;

	protected KeyedEvent(Object source, String eventType, Object eventTarget) {
		super(source);
		this.eventType = eventType;
		this.eventTarget = eventTarget;
	}

	/** An event whose target is also its source. */
	protected KeyedEvent(String eventType, Object eventTarget) {
		this(eventTarget, eventType, eventTarget);
	}

	public String getEventType() {
		return eventType;
	}

	public Object getEventTarget() {
		return eventTarget;
	}

	/** The key listeners register under: the event class name and the event type. */
	public String getEventKey() {
		return generateEventKey(getClass(), eventType);
	}

	public static String generateEventKey(Class eventClass, String eventType) {
		return eventClass.getName() + "/" + eventType;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + eventType + ", " + eventTarget + "]";
	}
}
