package wt.fv;

import java.io.Serializable;

import wt.events.KeyedEvent;

/**
 * Asks the revaulting mover to move one piece of content: the event type names the move
 * (wt.fv.RevaultElemMover.moveItemVaultToVault, ...), the arguments are the references of the
 * stream, its application data and the target vault, and the session is the revaulting run it
 * belongs to.
 */
public class RevaultingEvent extends KeyedEvent {
	static final long serialVersionUID = 1L;

	private final Serializable[] arguments;
	private final transient RevaultingSession session;

	public RevaultingEvent(Object target, String eventType, Serializable[] arguments, RevaultingSession session) {
		super(target, eventType, target);
		this.arguments = arguments;
		this.session = session;
	}

	/**
	 * An event whose target is the unique id of the content to move.
	 */
	public static RevaultingEvent newRevaultingEvent(String uniqueId, String eventType, Serializable[] arguments, RevaultingSession session) {
		return new RevaultingEvent(uniqueId, eventType, arguments, session);
	}

	public Serializable[] getArguments() {
		return arguments;
	}

	public RevaultingSession getRevaultingSession() {
		return session;
	}

	public static String generateEventKey(String eventType) {
		return KeyedEvent.generateEventKey(RevaultingEvent.class, eventType);
	}
}
