/*
 * Holds the event key, the id of the event's target and the notification delegate for a deferred
 * notification. Each field has a property-name constant and a getter and setter that store the
 * value as given.
 */
package wt.notify;

import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.ObjectIdentifier;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The generated base of DeferredEventNotification: the event key, the id of the event's target
 * and the delegate that sends the notification (kept as a blob).
 */
public abstract class _DeferredEventNotification extends WTObject {
	static final long serialVersionUID = 1;

	public static final String EVENT_KEY = "eventKey";
	public static final String EVENT_TARGET_OID = "eventTargetOID";
	public static final String EVENT_DELEGATE = "eventDelegate";

	private String eventKey;
	private ObjectIdentifier eventTargetOID;
	/**
	 * The delegate is held as an object field, alongside the event's key and the target's id.
	 */
	private StandardEventNotificationDelegate eventDelegate;

	protected void initialize() throws WTException {
	}

	public String getEventKey() {
		return eventKey;
	}

	/**
	 * The setter declares WTPropertyVetoException but checks nothing, so any value, null included,
	 * is stored; the other two setters work the same way.
	 */
	public void setEventKey(String eventKey) throws WTPropertyVetoException {
		this.eventKey = eventKey;
	}

	public ObjectIdentifier getEventTargetOID() {
		return eventTargetOID;
	}

	public void setEventTargetOID(ObjectIdentifier eventTargetOID) throws WTPropertyVetoException {
		this.eventTargetOID = eventTargetOID;
	}

	public StandardEventNotificationDelegate getEventDelegate() {
		return eventDelegate;
	}

	public void setEventDelegate(StandardEventNotificationDelegate eventDelegate) throws WTPropertyVetoException {
		this.eventDelegate = eventDelegate;
	}
}
