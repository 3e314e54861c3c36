/*
 * Registers through the base constructor for the post-store and post-modify persistence events. It
 * passes each event's target, once the base class has kept only indexable objects, to the index
 * policy manager.
 */
package wt.index;

import java.util.Set;
import java.util.TreeSet;

import wt.events.KeyedEvent;
import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.services.Manager;
import wt.util.WTException;

/**
 * Indexes objects when they are stored or modified.
 */
public class GenericIndexEventListener extends IndexEventListener {

	public GenericIndexEventListener(String serviceName, Manager manager) {
		super(serviceName, manager);
	}

	@Override
	protected Set<String> eventsToListenTo() {
		Set<String> events = new TreeSet<>();
		events.add(PersistenceManagerEvent.generateEventKey("POST_STORE"));
		events.add(PersistenceManagerEvent.generateEventKey("POST_MODIFY"));
		return events;
	}

	@Override
	protected WTCollection getTargetCollection(KeyedEvent anEvent) throws WTException {
		WTArrayList targets = new WTArrayList();
		targets.add(anEvent.getEventTarget());
		return targets;
	}

	@Override
	protected void performAction(KeyedEvent anEvent, WTCollection targets) throws WTException {
		printWTCollection(anEvent, targets);
		// Passes a null queue, with both the recursive and sync flags set to false.
		IndexPolicyHelper.manager.index(targets, null, false, false);
	}
}
