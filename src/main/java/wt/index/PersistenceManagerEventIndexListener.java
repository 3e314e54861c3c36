/*
 * Registers for the pre-delete and post-delete events. Before the delete it caches, per thread and
 * by object id, an index delete info for each indexable target. After the delete it takes those
 * infos back out and asks the index policy manager to remove them.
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
 * Removes the index entries of objects that are deleted: they are remembered before the delete and
 * removed from the index after it.
 */
public class PersistenceManagerEventIndexListener extends IndexEventListener {

	public PersistenceManagerEventIndexListener(String serviceName, Manager manager) {
		super(serviceName, manager);
	}

	@Override
	protected Set<String> eventsToListenTo() {
		Set<String> events = new TreeSet<>();
		events.add(PersistenceManagerEvent.generateEventKey("PRE_DELETE"));
		events.add(PersistenceManagerEvent.generateEventKey("POST_DELETE"));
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
		// Any event type other than PRE_DELETE takes the removal branch.
		if ("PRE_DELETE".equals(anEvent.getEventType())) {
			addToCache(targets);
		} else {
			java.util.List<IndexDeleteInfo> ids = getObjectsToDeleteFromCache(targets);
			// The result is null when none of the targets was cached on this thread, and then no
			// removal is requested.
			if (ids != null) {
				IndexPolicyHelper.manager.removeIndex(ids, null);
			}
		}
	}
}
