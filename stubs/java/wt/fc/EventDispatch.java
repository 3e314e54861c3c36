// Part of the persistence stand-in: hands the persistence manager's events to the services'
// event manager, once for the single object and once as a multi-object event.
package wt.fc;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;

final class EventDispatch {
	private EventDispatch() {
	}

	/** A listener's exception is its veto: it stops the operation. */
	static void dispatch(PersistenceManager manager, String eventType, Object target) throws WTException {
		if (target instanceof WTCollection) {
			WTCollection targets = (WTCollection) target;
			for (Object p : targets.persistableCollection()) {
				PersistenceManagerEvent single = new PersistenceManagerEvent(manager, eventType, p);
				ManagerServiceFactory.getDefault().dispatchVetoableEvent(single, single.getEventKey());
			}
			PersistenceManagerEvent multi = new PersistenceManagerEvent(manager, eventType, targets);
			ManagerServiceFactory.getDefault().dispatchVetoableMultiObjectEvent(multi, multi.getEventKey());
			return;
		}
		PersistenceManagerEvent single = new PersistenceManagerEvent(manager, eventType, target);
		ManagerServiceFactory.getDefault().dispatchVetoableEvent(single, single.getEventKey());
		WTArrayList one = new WTArrayList();
		one.add(target);
		PersistenceManagerEvent multi = new PersistenceManagerEvent(manager, eventType, one);
		ManagerServiceFactory.getDefault().dispatchVetoableMultiObjectEvent(multi, multi.getEventKey());
	}
}
