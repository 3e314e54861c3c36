// Stand-in for the platform's delegate that sends the notification of an event on one target object.
package wt.events.eventNotificationDelegates;

import java.io.Serializable;

import wt.fc.ObjectIdentifier;

public class StandardEventNotificationDelegate implements Serializable {
	private static final long serialVersionUID = 1L;
	private final ObjectIdentifier objectID;

	public StandardEventNotificationDelegate(ObjectIdentifier objectID) {
		this.objectID = objectID;
	}

	/** The id of the event's target object. */
	public ObjectIdentifier getObjectID() {
		return objectID;
	}
}
