package wt.filter;

import java.util.Iterator;

import wt.fc.PersistenceManagerEvent;
import wt.fc.collections.WTCollection;
import wt.pom.Transaction;
import wt.services.ServiceEventListenerAdapter;
import wt.util.WTException;

/**
 * Navigation criteria are stored, changed and deleted only through the navigation criteria
 * service: a store or modify of a criteria outside its save, or a delete outside its delete, is
 * vetoed. The service marks its own saves and deletes in the transaction's global map.
 */
public class NavigationCriteriaServicePersistenceEventListener extends ServiceEventListenerAdapter {
	private static final String RESOURCE = filterResource.class.getName();
	public static final String SAVE_NAV_CRITERIA_KEY = "wt.filter.saveNavCriteria";
	public static final String DELETE_NAV_CRITERIA_KEY = "wt.filter.deleteNavCriteria";

	public NavigationCriteriaServicePersistenceEventListener(String serviceId) {
		super(serviceId);
	}

	@Override
	public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
		PersistenceManagerEvent pmEvent = (PersistenceManagerEvent) event;
		String type = pmEvent.getEventType();
		String key;
		if (PersistenceManagerEvent.PRE_STORE.equals(type) || PersistenceManagerEvent.PRE_MODIFY.equals(type)) {
			key = SAVE_NAV_CRITERIA_KEY;
		} else if (PersistenceManagerEvent.PRE_DELETE.equals(type)) {
			key = DELETE_NAV_CRITERIA_KEY;
		} else {
			return;
		}
		WTCollection targets = pmEvent.getTargets();
		for (Iterator it = targets.persistableIterator(NavigationCriteria.class, true); it.hasNext();) {
			Object nc = it.next();
			if (Transaction.getGlobalMap().get(key) == null) {
				throw new WTException(RESOURCE, "NAV_CRITERIA_THROUGH_SERVICE_ONLY", new Object[] { nc, type });
			}
		}
	}
}
